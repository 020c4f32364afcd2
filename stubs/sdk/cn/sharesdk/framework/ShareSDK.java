/*
 * Stand-in for ShareSDK's entry point (ShareSDK is not served): hands out a platform by its name.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
