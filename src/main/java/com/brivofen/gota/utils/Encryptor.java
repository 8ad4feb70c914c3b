/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and exchanges the
 * ciphertext as Base64 text. getInstance builds the cipher, key and IV once and keeps them in
 * static fields, so it must run before encrypt or decrypt. Both methods reuse that one cipher,
 * re-initialise it on every call, and return null when the cipher rejects the key, IV or data.
 */
package com.brivofen.gota.utils;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
    public static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    private static Encryptor encryptor;

    static IvParameterSpec ivSpec;
    static SecretKeySpec keySpec;
    static Cipher cipher;

    public Encryptor() {
    }

    public static Encryptor getInstance() throws NoSuchPaddingException,
            NoSuchAlgorithmException {
        if (encryptor == null) {
            encryptor = new Encryptor();
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is left zero-filled at the cipher's block length and shared by every call,
            // which is what lets decrypt reverse encrypt.
            byte[] iv = new byte[cipher.getBlockSize()];
            ivSpec = new IvParameterSpec(iv);
            // AES key is the first 16 bytes of the SHA-256 digest of KEY
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(KEY.getBytes());
            byte[] keyBytes = new byte[16];
            System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
            keySpec = new SecretKeySpec(keyBytes, "AES");
        }
        return encryptor;

    }

    public String encrypt(String text) {
        try {
            // Mode 1 is Cipher.ENCRYPT_MODE. The text becomes bytes in the platform default
            // charset, and Base64.DEFAULT output wraps long results with line breaks.
            cipher.init(1, keySpec, ivSpec);
            String encrypted = Base64.encodeToString(
                    cipher.doFinal(text.getBytes()), Base64.DEFAULT);
            return encrypted;
        } catch (BadPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            return null;
        }
    }

    public String decrypt(String text) {
        try {
            // Mode 2 is Cipher.DECRYPT_MODE. Malformed Base64 makes Base64.decode throw
            // IllegalArgumentException, which is not caught here and reaches the caller.
            cipher.init(2, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(text,
                    Base64.DEFAULT));
            String result = new String(decrypted);
            return result;
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            return null;
        }
    }

}
