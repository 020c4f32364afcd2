package com.telvalor.www.yuinapp.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析URL中的请求参数
 */
public class CRequest {

    /**
     * The name=value pairs of the URL's query, names in their own case and values as they stand in the URL
     * (still encoded). A name without "=" maps to "". Never null.
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            return mapRequest;
        }
        for (String param : url.substring(start + 1).split("&")) {
            int eq = param.indexOf('=');
            if (eq < 0) {
                mapRequest.put(param, "");
            } else {
                mapRequest.put(param.substring(0, eq), param.substring(eq + 1));
            }
        }
        return mapRequest;
    }
}
