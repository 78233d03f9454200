/*
 * String helpers: random 10-character codes, file Uri to path, regex extraction, an emptiness
 * test, MD5 hex digests, and pattern checks for email, http(s) URLs and 11-digit numbers starting
 * with 1. extractGroup keeps compiled patterns in a static concurrent map. The key is the pattern
 * text for case-sensitive matching and the text plus "true" for case-insensitive matching, so a
 * pattern is usually compiled once. isEmpty treats the literal "null" as empty; md5, extractGroup
 * and isValidUrl rely on it.
 */
package com.evdavan.sdk.util;

import android.net.Uri;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil2 {
    private static final ConcurrentHashMap<String, Pattern> patternCache
            = new ConcurrentHashMap<String, Pattern>();

    // 生成10位随机字母数字串
    public static String randomAlphanumeric() {
        StringBuffer randomStr = new StringBuffer();
        String string = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int len = string.length();
        // Each of the 10 characters is drawn uniformly from the 62 letters and digits.
        Random rand = new Random();
        for (int i = 0; i < 10; i++) {
            int n = rand.nextInt(len);
            char ch = string.charAt(n);
            randomStr.append(ch);
        }
        return randomStr.toString();
    }

    public static String uriToPath(Uri uri) {
        return uri == null ? null : uri.toString().replaceAll("file://", "");
    }

    /**
     * 根据正则表达式，在源字符串中获取目标内容 注意，该方法区分大小写，如需忽略大小写，请使用 {@link #extractGroup(String,String,boolean)}
     *
     * @param pattern 正则表达式
     * @param input 源字符串
     * @return 目标内容
     */
    public static String matchFirst(final String pattern, final String input) {
        return extractGroup(pattern, input, false);
    }

    /**
     * 根据正则表达式，在源字符串中获取目标内容
     *
     * @param pattern 正则表达式
     * @param input 源字符串
     * @param isCaseSensitive 为 true 时忽略大小写
     * @return 目标内容
     */
    public static String extractGroup(final String pattern, final String input,
            final boolean isCaseSensitive) {
        String res = "";
        if (!isEmpty(input)) {
            Pattern p = null;
            final Matcher m;
            final String cacheKey = isCaseSensitive ? pattern + isCaseSensitive : pattern;
            if (patternCache.containsKey(cacheKey)) {
                p = patternCache.get(cacheKey);
            } else {
                if (isCaseSensitive) {
                    p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                    patternCache.put(pattern + isCaseSensitive, p);
                } else {
                    p = Pattern.compile(pattern);
                    patternCache.put(pattern, p);
                }
            }
            m = p.matcher(input);
            // Only the first match counts: with capture groups the result is group 1, so
            // "id=(\\d+)" on "a id=42 id=7" gives "42". Without groups it is the whole match. No
            // match or empty input gives "".
            if (m.find()) {
                if (m.groupCount() > 0) {
                    res = m.group(1);
                } else {
                    res = m.group();
                }
            }
        }
        return res;
    }

    public static boolean isEmpty(String str) {
        // The text "null" counts as empty, so values stringified from a null object read as
        // missing.
        if (str == null || str.length() == 0 || str.equals("null")) {
            return true;
        }
        return false;
    }

    public static String md5(String str) {

        if (isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte bytes[] = str.getBytes(Charset.forName("UTF-8"));

			byte[] md5 = digester.digest(bytes);
			StringBuilder sb = new StringBuilder();
			for(byte b : md5){
				// Masking with 0xff maps the signed byte to 0-255. Values below 16 get a leading
				// zero, so each byte is two hex digits and the digest is 32 characters.
				int value = b &0xff;
				if (value < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(value));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
        }

		return "";
    }
    
    /**
     * 判断邮箱是否合法
     */
    public static boolean isEmail(String email){
    	
    	Pattern p1 = Pattern.compile("^[0-9a-zA-Z._]+@(([0-9a-zA-Z]+)[.])+[a-z]{2,4}$");
		Matcher m1 = p1.matcher(email);
    	return m1.matches();
    }
    
    /**
     * 判断是否为 http/https 地址
     */
    public static boolean isValidUrl(String url) {
        return !isEmpty(url) && Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE).matcher(url).matches();
    }

    /**
     * 判断手机号是否合法
     */
    public static boolean isPhone(String phone){
		// Exactly 11 digits with a leading 1, such as "10000000000"; spaces or a "+" prefix fail.
		Pattern p2 = Pattern.compile("^1\\d{10}$");
		Matcher m2 = p2.matcher(phone);
		return m2.matches();
    }
}
