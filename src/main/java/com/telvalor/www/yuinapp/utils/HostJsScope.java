/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.telvalor.www.yuinapp.utils;

public class HostJsScope {
}
