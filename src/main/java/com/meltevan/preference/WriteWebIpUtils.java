/*
 * Splits a comma-separated list of web IPs into an array, and returns null for a null or empty
 * input.
 */
package com.meltevan.preference;

import android.text.TextUtils;


public class WriteWebIpUtils {
    /**
     * 解析webIP
     *
     * @param webIp
     *            多个webIp用逗号隔开
     */
    public static String[] parseWebIp(String webIp) throws Exception {
        if (TextUtils.isEmpty(webIp)) {
            return null;
        }
        if (webIp.contains(",")) {
            // split drops trailing empty parts but keeps spaces: "a, b," gives "a" and " b".
            return webIp.split(",");
        } else {
            return new String[] { webIp };
        }
    }
}
