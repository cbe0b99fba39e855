/*
 * Provides a static SHA-256 helper that returns the digest as hex text; the class cannot be
 * instantiated.
 */
package com.mivaren.apis.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests used by the SDK.
 */
public final class TLDigest {
    private TLDigest() {
    }

    /**
     * The SHA-256 digest of the UTF-8 bytes of value, as 64 lower-case hex digits.
     */
    public static String Sha256(String value) {
        try {
            // A null value throws NullPointerException from getBytes.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as "ff" and
                // each byte always takes two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this path is not expected to
            // run.
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }
}
