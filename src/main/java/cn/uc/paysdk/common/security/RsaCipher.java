/*
 * Each call builds a fresh key from its Base64 text and a fresh Cipher, so calls share no state,
 * and a bad key, bad Base64 or oversize input surfaces as a thrown exception.
 */
package cn.uc.paysdk.common.security;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

    private static final String ALGORITHM = "RSA";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Encrypts the UTF-8 text with a Base64 X.509 public key; gives Base64.
     */
    public static String encrypt(String plainText, String publicKey)
            throws Exception {
        PublicKey key = KeyFactory.getInstance(ALGORITHM)
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
        // With PKCS#1 v1.5 padding one RSA block carries at most the modulus size minus 11 bytes,
        // for example 245 UTF-8 bytes for a 2048-bit key; ECB does not chain blocks, so longer
        // text makes doFinal throw.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")));
    }

    /**
     * Decrypts encrypt's Base64 output with a Base64 PKCS#8 private key.
     */
    public static String decrypt(String text, String privateKey)
            throws Exception {
        PrivateKey key = KeyFactory.getInstance(ALGORITHM)
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(text)), "UTF-8");
    }

}
