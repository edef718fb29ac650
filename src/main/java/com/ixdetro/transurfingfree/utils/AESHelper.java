package com.ixdetro.transurfingfree.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the download token: AES/ECB/PKCS5Padding over the UTF-8 text with the UTF-8 key bytes as
 * the 128-bit key. The ciphertext travels as an ISO-8859-1 string into Base64.encode, whose '+',
 * '/' and '=' are then percent-encoded for the query string.
 */
public class AESHelper {

    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.ISO_8859_1);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isSpecialCharacter(char c) {
        return c == '+' || c == '/' || c == '=';
    }

    /**
     * Two upper-case hex digits of the character code, e.g. '+' gives "2B".
     */
    public static String charToHex(char c) {
        return String.format("%02X", (int) c);
    }
}
