/*
 * Converts between byte arrays and hex text and pads strings to a fixed length. EcrClient uses
 * fromHex to turn the key and the response-file line into bytes, toHex to render cipher output,
 * and pad to fill requests out to the 8-byte cipher block.
 */
package app.ecr.core;

import android.util.Log;

public class HexUtils {

    /**
     * Maps one hex digit to its value 0-15 in either case; characters outside the checked ranges
     * give 0 rather than an error.
     */
    public static int hexValue(char c) {

        int v = 0;
        if ( (c >= '0' && c <= '9') || c == '=')
            v = c - '0';
        else if (c >= 'a' && c <= 'f')
            v = 10 + (c - 'a');
        else if (c >= 'A' && c <= 'F')
            v = 10 + (c - 'A');
        return v;

    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        String hex = "";
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0-255, so -1 becomes "ff" instead of
            // "ffffffff"; a single digit gets a leading zero so each byte always takes two
            // characters.
            String digits = Integer.toHexString(b & 0xff);
            if (digits.length() == 1) {
                digits = "0" + digits;
            }
            hex += digits;
        }
        return hex.toUpperCase().trim();
    }

    public static byte[] fromHex(String hex) {
        if (hex == null || hex.length() == 0) {
            return new byte[] { 0 };
        }
        hex = hex.replace(" ", "");
        int n = hex.length();
        // An odd digit count is completed with a trailing zero, so "ABC" decodes to the bytes AB
        // and C0.
        if (n % 2 == 1) {
            hex = hex + "0";
            n++;
        }
        byte[] b = new byte[n / 2];
        for (int i = 0; i < hex.length();) {
            char d1 = hex.charAt(i++);
            char d2 = hex.charAt(i++);
            int digit1 = hexValue(d1);
            int digit2 = hexValue(d2);
            int x = digit1 * 16 + digit2;
            // i has already moved past both digits, so (i - 2) / 2 is the index of the byte just
            // read.
            b[(i - 2) / 2] = (byte) x;
        }
        return b;
    }

    /**
     * Type 2 appends c on the right and type 1 prepends it on the left until the result is len
     * long; a string already at least len long comes back unchanged. EcrClient passes type 2, so a
     * 13-character request with len 16 gains three trailing spaces.
     */
    public static String pad(String s, char c, int len, int type) {
        try {
            if (s.length() >= len) {
                return s;
            }
            if (1 > type && type > 2) {
                return s;
            }
            StringBuilder builder = new StringBuilder();
            if (type == 2) {
                builder.append(s);
                while (builder.length() < len) {
                    builder.append(c);
                }
            }
            if (type == 1) {
                while (builder.length() < len - s.length()) {
                    builder.append(c);
                }
                builder.append(s);
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e(EcrClient.TAG, e + "");
            return s;
        }
    }
}
