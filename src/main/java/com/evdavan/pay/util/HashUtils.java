/*
 * Stateless helper whose hash builds a new MessageDigest on each call, so concurrent callers never
 * share a digest.
 */
package com.evdavan.pay.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    /**
     * 签名和deviceId用的哈希：UTF-8字节的MD5，32位小写十六进制。
     */
    public static String hash(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(Charset.forName("UTF-8")));
            // %032x restores the leading zeros that BigInteger drops, so the output is always 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
