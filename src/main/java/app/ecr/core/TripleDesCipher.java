/*
 * Runs 3DES (DESede) in ECB mode with no padding, using one key held for the object's life.
 * Encrypt and decrypt each build a fresh Cipher, so input must already be a multiple of 8 bytes,
 * which EcrClient ensures by padding requests with spaces. Cipher failures are logged and rethrown
 * as unchecked exceptions.
 */
package app.ecr.core;

import android.os.Debug;
import android.util.Log;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher implements Thread.UncaughtExceptionHandler {
    private byte[] key;

    public TripleDesCipher(byte[] key) {
        this.key = key;
    }

    /**
     * Null input gives an empty string. The plaintext bytes become a String in the platform
     * default charset, and any padding the sender added stays in the result.
     */
    public String decrypt(byte[] src) {
        if (src == null) {
            return "";
        }
        try {
            SecretKey skey = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            byte[] dec = cipher.doFinal(src);
            return new String(dec);
        } catch (Exception e) {
            Log.e(EcrClient.TAG, "Error:" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Null input gives null. Raw cipher bytes are returned, and the hex form is built only for the
     * debug log.
     */
    public byte[] encrypt(byte[] src) {
        if (src == null) {
            return null;
        }
        try {
            SecretKey skey = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            byte[] enc = cipher.doFinal(src);
            String shex = HexUtils.toHex(enc);
            Log.d(EcrClient.TAG, "Encrypted String:" + shex);
            return enc;
        } catch (Exception e) {
            Log.e(EcrClient.TAG, "Error:" + e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // An OutOfMemoryError triggers a heap dump to ERR.txt before logging; any other throwable
        // is only logged.
        if (ex.getClass().equals(OutOfMemoryError.class)) {
            try {
                Debug.dumpHprofData("ERR.txt");
            } catch (IOException e) {
                Log.d(EcrClient.TAG, "ERR: " + e.toString());
            }
        }
        Log.d(EcrClient.TAG, "ERR: " + ex.toString());
    }
}
