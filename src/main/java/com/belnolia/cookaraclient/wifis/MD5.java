/*
 * Hashes a string into fixed-width hex and turns the checked algorithm exception into an unchecked
 * one.
 */
package com.belnolia.cookaraclient.wifis;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes, 32 characters.
     */
    public static String md5string(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the value positive, and %032x puts back the leading zero digits that
            // BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
