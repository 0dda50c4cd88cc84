/*
 * Hashes a password string to hex with SHA-1 and no salt, so equal inputs always give equal
 * 40-character outputs.
 */
package com.cyvetia.photostars.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    /** Lowercase hex SHA-1 of the UTF-8 bytes of the password. */
    public static String get_SHA_1_SecurePassword(String passwordToHash) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // A null password throws NullPointerException here, before any hashing.
            byte[] bytes = md.digest(passwordToHash.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff. %02x
                // pads small values, so 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
