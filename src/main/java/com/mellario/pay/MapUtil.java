/*
 * Static helpers for parsing ampersand-separated key=value text and for converting dp to pixels.
 */
package com.mellario.pay;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtil {

    /**
     * 解析"key=value&key=value"格式的字符串，没有"="的部分被忽略
     * 
     * @return 键值表，输入为null时为null
     */
    public static Map<String, String> parseMap(String str) {
        if (str == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : str.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pieces with no '=' and pieces that start with '=' (an empty key). A
            // value may be empty or hold more '=' signs. A repeated key keeps its latest value but
            // its first position, so "a=1&b&=2&a=3" gives {a=3}.
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
