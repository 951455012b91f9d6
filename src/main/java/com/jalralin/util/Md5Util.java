/*
 * Computes the MD5 of a string and renders it as 32 lowercase hex characters.
 */
package com.jalralin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    public static String md5(String val) {
        final char hex[] = "0123456789abcdef".toCharArray();
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset, and a null val throws.
            messageDigest.update(val.getBytes(), 0, val.getBytes().length);
            byte[] md = messageDigest.digest();
            if (md == null) {
                return result;
            }
            final StringBuffer hexString = new StringBuffer(md.length * 2);
            int i;
            for (i = 0; i < md.length; i++) {
                byte b = md[i];
                // Each byte yields two digits, high nibble first; masking with 0xf keeps negative
                // bytes correct, so -1 (0xFF) becomes "ff".
                hexString.append(hex[(b>>4) & 0xf]).append(hex[b & 0xf]);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and the result is then an empty string.
        return result;

    }

}
