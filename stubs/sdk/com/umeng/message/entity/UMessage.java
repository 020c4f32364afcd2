/*
 * Stand-in for Umeng push's message: the fields a tapped push hands over.
 */
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
    public String url;
}
