package com.meltevan.preference;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WriteWebIpUtils {
    /**
     * 解析webIP
     *
     * @param webIp
     *            多个webIp用逗号隔开
     */
    public static String[] parseWebIp(String webIp) throws Exception {
        // Returns null, not an empty array, for null or empty input. Because split drops trailing
        // empty pieces, "a,b," gives two entries.
        if (TextUtils.isEmpty(webIp)) {
            return null;
        }
        List<String> webIps = new ArrayList<String>();
        if (webIp.contains(",")) {
            String[] webIps2 = webIp.split(",");

            return webIps2;
        } else {
            return new String[] { webIp };
        }
    }
}
