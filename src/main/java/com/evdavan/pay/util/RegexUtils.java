/*
 * Returns the first regex match in a string, preferring its first capture group, and caches each
 * compiled pattern in a concurrent map keyed by its source text, so a repeated expression is
 * compiled once.
 */
package com.evdavan.pay.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {

    private static final ConcurrentHashMap<String, Pattern> patternCache = new ConcurrentHashMap<String, Pattern>();

    public static String extract(final String regEx, final String source) {
        // A null or empty source returns "" before any pattern is compiled.
        if (isEmpty(source)) { return ""; }

        Pattern pattern = null;
        if (patternCache.containsKey(regEx)) {
            pattern = patternCache.get(regEx);
        } else {
            pattern = Pattern.compile(regEx);
            patternCache.put(regEx, pattern);
        }
        Matcher m = pattern.matcher(source);
        if (m.find()) {
            int count = m.groupCount();
            // For example, "id=(\\d+)" on "x id=42" returns "42". A pattern without groups returns
            // the whole match.
            return count > 0 ? m.group(1) : m.group();
        } else {
            return "";
        }
    }

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }

}
