/*
 * Stand-in for the UPAds string helpers (com.up.ads.tool.utils.StringUtils).
 */
package com.up.ads.tool.utils;

import org.json.JSONObject;

import java.util.Map;

public class StringUtils {
    public static String convertMapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
