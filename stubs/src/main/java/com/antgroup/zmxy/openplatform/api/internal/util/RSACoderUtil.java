/*
 * Stand-in for the Zhima open platform SDK: RSA with JDK crypto. Keys are Base64 of PKCS8 (private)
 * or X509 (public) encodings; cipher text and signatures are Base64.
 */
package com.antgroup.zmxy.openplatform.api.internal.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSACoderUtil {

    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String SIGN = "SHA1withRSA";

    public static String encrypt(String data, String publicKey, String charset) throws Exception {
        PublicKey key = publicKey(publicKey);
        // PKCS#1 padding takes 11 bytes of each block
        byte[] out = crypt(Cipher.ENCRYPT_MODE, key, data.getBytes(charset), blockSize(key) - 11);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String data, String privateKey, String charset) throws Exception {
        PrivateKey key = privateKey(privateKey);
        return new String(crypt(Cipher.DECRYPT_MODE, key, decode(data), blockSize(key)), charset);
    }

    public static String sign(String content, String privateKey, String charset) throws Exception {
        Signature signature = Signature.getInstance(SIGN);
        signature.initSign(privateKey(privateKey));
        signature.update(content.getBytes(charset));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    public static boolean verifySign(String sign, String content, String publicKey, String charset) throws Exception {
        Signature signature = Signature.getInstance(SIGN);
        signature.initVerify(publicKey(publicKey));
        signature.update(content.getBytes(charset));
        return signature.verify(decode(sign));
    }

    private static byte[] crypt(int mode, Key key, byte[] in, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return out.toByteArray();
    }

    /** Modulus length in bytes: 128 for a 1024-bit key. */
    private static int blockSize(Key key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static PrivateKey privateKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decode(base64)));
    }

    private static PublicKey publicKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(base64)));
    }

    // MIME decoder: line breaks in PEM-style keys are skipped
    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }
}
