// Stand-in for Bamboo's SecretEncryptionService: AES/GCM with a random key made when the host starts; its output is
// a prefix and the base64 of IV and cipher text, so isEncrypted knows its own output.
package stubs.bamboo;

import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class HostEncryptionService implements SecretEncryptionService {
    private static final String PREFIX = "BAMSCRT@0@0@";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();
    private final SecretKey key;

    public HostEncryptionService() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, random);
            // The key lives only in memory for this instance, so text encrypted before the host
            // restarts can no longer be decrypted, unlike Bamboo, whose instance key persists
            // across restarts.
            key = generator.generateKey();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String encrypt(String plainText) {
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(iv);
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, iv, plainText.getBytes(StandardCharsets.UTF_8), 0);
        return PREFIX + Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array());
    }

    @Override
    public String decrypt(String cipherText) {
        if (!isEncrypted(cipherText)) {
            throw new IllegalArgumentException("Not encrypted by this service");
        }
        byte[] data = Base64.getDecoder().decode(cipherText.substring(PREFIX.length()));
        return new String(cipher(Cipher.DECRYPT_MODE, data, data, IV_BYTES), StandardCharsets.UTF_8);
    }

    @Override
    public boolean isEncrypted(String data) {
        if (data == null || !data.startsWith(PREFIX)) {
            return false;
        }
        try {
            return Base64.getDecoder().decode(data.substring(PREFIX.length())).length >= IV_BYTES + TAG_BITS / 8;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /** Runs AES/GCM over input from offset on, the IV being the first IV_BYTES of iv. */
    private byte[] cipher(int mode, byte[] iv, byte[] input, int offset) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, key, new GCMParameterSpec(TAG_BITS, iv, 0, IV_BYTES));
            return cipher.doFinal(input, offset, input.length - offset);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("AES/GCM failed: " + ex.getMessage(), ex);
        }
    }
}
