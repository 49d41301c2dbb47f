/*
 * Turns a Base64 string back into text: it decodes the string, runs AES over the bytes with the
 * fixed key in KEY (taken as UTF-8 bytes), and reads the result as UTF-8. Each call builds its own
 * Cipher, so calls share no cipher state.
 */
package com.zenbetix.android.moviestime;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses the server's encryption: AES over the data, sent as Base64 text.
 */
public class Decryption {

    public static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    public static final String KEY = "Zx7mT2qLp9Vc4RbN";

    /**
     * Returns null, logged, when the text does not decrypt.
     */
    public static String decrypt(String text) {
        try {
            // Bad Base64 text, a wrong key and bad padding all end in this catch, so every caller
            // must handle a null result.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        }
        catch (Exception ex) {
            Log.e("Decryption", ex.toString());
            return null;
        }
    }
}
