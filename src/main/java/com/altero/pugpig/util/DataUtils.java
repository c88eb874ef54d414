package com.altero.pugpig.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataUtils {

    /** The 32-byte SHA-256 digest of the data. */
    public static byte[] SHA256Digest(final byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android platform provides SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
