/*
 * Both directions build their cipher through cipher(), so the key and transformation must stay as
 * they are for values stored earlier to decrypt. Any failure, including bad Base64 or padding, is
 * rethrown as IllegalStateException.
 */
package com.novoda.oyster.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the stored password: AES with a fresh IV kept in front of the cipher
 * text, all in Base64. Null stays null, so cleared credentials stay cleared.
 */
public class PasswordEncrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES takes only 16, 24 or 32 key bytes; any other length makes cipher() fail in both
     * directions.
     */
    private static final byte[] KEY = "com.novoda.oyst!".getBytes();
    /**
     * This is the AES block size, which CBC requires as the IV length.
     */
    private static final int IV_LENGTH = 16;

    public static String encrypt(String password) {
        if (password == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV per call makes the same password encrypt differently each time.
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes("UTF-8"));
            // E.g. an 8-byte password pads to 16 cipher bytes, so 32 bytes are stored, which
            // become 44 Base64 characters.
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] stored = Base64.decode(encrypted, Base64.NO_WRAP);
            byte[] iv = new byte[IV_LENGTH];
            // Input that decodes to under 16 bytes fails here and is rethrown. A wrong key or
            // damaged text usually fails the padding check in doFinal.
            System.arraycopy(stored, 0, iv, 0, IV_LENGTH);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

}
