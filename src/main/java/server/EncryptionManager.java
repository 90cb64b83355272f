/*
 * Encrypts and decrypts strings with AES-GCM under one fixed key, so text from getEncrypted in one
 * run can be read by getDecrypted in another. Each call draws a fresh random IV, so the same text
 * encrypts differently every time.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionManager {
    private static final SecretKeySpec key = new SecretKeySpec("ChatServerAppKey".getBytes(StandardCharsets.UTF_8), "AES");
    /**
     * 12-byte IV, the length GCM takes without extra hashing; both methods rely on this one value
     * to split the stored bytes.
     */
    private static final int ivLength = 12;

    // AES-GCM; the random IV is put before the cipher text, and the whole is Base64 text
    public static String getEncrypted(String text) throws Exception {
        byte[] iv = new byte[ivLength];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Grows the IV into the full-length buffer, so the cipher text and tag go right after it:
        // a 5-byte text gives 12 + 5 + 16 = 33 bytes.
        byte[] result = Arrays.copyOf(iv, ivLength + encrypted.length);
        System.arraycopy(encrypted, 0, result, ivLength, encrypted.length);
        return Base64.getEncoder().encodeToString(result);
    }

    public static String getDecrypted(String text) throws Exception {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read back from the first 12 bytes; doFinal throws if the 128-bit tag does not
        // match, so altered or wrongly keyed data fails rather than decrypting to garbage.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, ivLength));
        return new String(cipher.doFinal(data, ivLength, data.length - ivLength), StandardCharsets.UTF_8);
    }
}
