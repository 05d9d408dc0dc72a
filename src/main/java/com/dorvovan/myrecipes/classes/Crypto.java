/*
 * Encrypts and decrypts strings with AES in CBC mode under one key made in the constructor.
 * encrypt draws a fresh 16-byte IV on each call, writes it before the cipher text and
 * Base64-encodes the whole; decrypt splits the decoded bytes at that same point. Checked security
 * exceptions from the cipher classes are rethrown as IllegalStateException.
 */
package com.dorvovan.myrecipes.classes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps a string unreadable in the local database: AES/CBC with a random IV, which is stored in
 * front of the cipher text; the result is Base64 text. decrypt(encrypt(s)) gives s back.
 */
public class Crypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Sixteen bytes, the AES block size, which is the IV length CBC needs.
     */
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec mKey;
    private final SecureRandom mRandom = new SecureRandom();

    public Crypto() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("com.dorvovan.myrecipes.user".getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of SHA-256's 32 bytes are kept, giving a 128-bit AES key.
            mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV, then the cipher text; e.g. a 5-byte UTF-8 string pads to one
            // 16-byte block, so out is 32 bytes and its Base64 text 44 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalStateException on text that encrypt did not make with this key.
     */
    public String decrypt(String encoded) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
            // The cipher text starts right after the IV, so its length is the decoded length minus
            // 16 bytes.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
