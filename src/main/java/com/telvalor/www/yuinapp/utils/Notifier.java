/*
 * Callback contract through which one component passes an integer value to another.
 */
package com.telvalor.www.yuinapp.utils;

public interface Notifier {
    // 通知其他组件的方法
    void notice(int value);
}
