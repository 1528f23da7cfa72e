/*
 * Maps IP addresses to country names using a GeoLite2 country database loaded from the classpath.
 * init must run before either getCountry method, because both look the address up in the reader it
 * builds.
 */
package com.velbedor;

import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.model.CountryResponse;

import java.net.InetAddress;

/**
 * ip==>国家映射表
 */
public final class IPUtil {
    private static final String IP_DB_PATH = "assets/GeoLite2-Country.mmdb";
    private static DatabaseReader reader;

    public static void init() {
        try {
            // The database is read as a class-loader resource, and any failure is caught here
            // silently.
            reader = new DatabaseReader.Builder(
                    IPUtil.class.getClassLoader().getResourceAsStream(IP_DB_PATH)).build();
        } catch (Exception e) {
        }
    }

    /**
     * 获取国家中文名
     */
    public static String getCountry(String ip) throws Exception {
        CountryResponse response = reader.country(InetAddress.getByName(ip));
        return response.getCountry().getNames().get("zh-CN");
    }

    public static String getCountry(String ip, String lang) throws Exception {
        CountryResponse response = reader.country(InetAddress.getByName(ip));
        // lang must match a key of the names map, such as en or zh-CN; a missing key makes Map.get
        // return null.
        return response.getCountry().getNames().get(lang);
    }
}
