/*
 * Stand-in for the service's and the devices' side of the app's psl library (stubs/psl/psl.c), the
 * same scheme: AES-256-CBC with PKCS#7 padding, a message is a random 16-byte IV followed by the
 * cipher text. The service key is SHA-256(bytes of src/main/assets/app.key || UTF-8 of the salt App
 * passes); a device key is SHA-256 of the key text (getdeviceinfo's RsaPublicKey / EcdsaPublicKey).
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Psl {
    static final String SALT = "aaaaaaaa1111111123";
    private static final SecureRandom RANDOM = new SecureRandom();
    static byte[] serverKey;

    static void init(String stubsDir) throws Exception {
        byte[] key = Files.readAllBytes(Paths.get(stubsDir, "..", "src", "main", "assets", "app.key"));
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(key);
        serverKey = sha.digest(SALT.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] deviceKey(String keyText) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] encrypt(byte[] key, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = c.doFinal(plain);
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    static byte[] decrypt(byte[] key, byte[] msg, int len) throws GeneralSecurityException {
        if (len < 32 || len % 16 != 0) throw new GeneralSecurityException("not a psl message");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(msg, 0, 16));
        return c.doFinal(msg, 16, len - 16);
    }
}
