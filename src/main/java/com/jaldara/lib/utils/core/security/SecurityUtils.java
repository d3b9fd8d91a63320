/*
 * Turns plain bytes into the AES form used for server traffic and local caches and back again, and
 * makes hex MD5 signatures. Each call builds its own Cipher or MessageDigest, so the only thing
 * the methods share is the constant key. Checked library failures come back out as
 * IllegalStateException, so callers need no throws clause but can still catch one unchecked type.
 */
package com.jaldara.lib.utils.core.security;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's cipher for server requests and responses, the GPK manifest and the dictionary cache:
 * AES/ECB/PKCS5Padding with the shared 128-bit key below; MD5 for signing.
 */
public class SecurityUtils {

    /**
     * Sixteen bytes, so SecretKeySpec gives AES-128; a length other than 16, 24 or 32 would make
     * cipher.init fail.
     */
    private static final byte[] KEY = { 'j', 'a', 'l', 'd', 'a', 'r', 'a', '.', 'h', 'e', 'l', 'p', 'e', 'r', '.', 'k' };

    public static byte[] encrypt(byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, data);
    }

    /**
     * Reverses Base.encode(encrypt(UTF-8 bytes)).
     */
    public static String decodeResponse(String response) {
        try {
            // Base64 is undone first, then the cipher, the reverse of how the text was built; a
            // damaged cipher text ends as IllegalStateException from crypt (bad padding), a
            // malformed Base64 text as the decoder's IllegalArgumentException.
            return new String(decrypt(Base.decode(response)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the text's bytes in charset.
     */
    public static String getMd5(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; masking with 0xf drops the
                // sign bits of negative bytes, so 0xA3 (-93) gives "a3" and the result is always
                // 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            // With PKCS5 padding the output is the input rounded up to the next multiple of 16: 20
            // bytes encrypt to 32, and an exact 16 still gains a full padding block.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
