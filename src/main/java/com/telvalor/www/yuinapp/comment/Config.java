/*
 * Groups string keys and app-wide settings as static members of nested holder classes.
 */
package com.telvalor.www.yuinapp.comment;

public class Config {

    public static class Key {
        public static final String METHOD_NAME = "method";
        public static final String USER_TOKEN = "userToken";
        public static final String REFERSH = "refersh";
    }

    public static class Static {
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String CONTENT = "content";
        public static final String URL = "url";
    }

    /**
     * These fields are mutable statics except DESCRIPTOR, so a change at runtime reaches every
     * later reader; Define.getCacheDir appends WEB_CACHE_DIR to the internal files directory.
     */
    public static class Configurable {
        public static String WEB_CACHE_DIR = "/webcache";
        public static int DEFAULT_SIZE = 10;
        public static String APP_ID = "YOUR_WECHAT_APP_ID";
        public static int MAX_TIME_OF = 1;
        public static final String DESCRIPTOR = "com.umeng.share";

    }

}
