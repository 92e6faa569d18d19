package org.telegram.tgnet.helper.extra;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherTool {
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    CipherTool(String seed, String salt, String key) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        this.encryptCipher = this.createCipher(Cipher.ENCRYPT_MODE, seed, salt, key);
        this.decryptCipher = this.createCipher(Cipher.DECRYPT_MODE, seed, salt, key);
    }

    private Key deriveKey(String salt, String key) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        KeySpec spec = new PBEKeySpec(key.toCharArray(), this.toUtf8Bytes(salt), 1000, 128);
        SecretKey tmp = factory.generateSecret(spec);
        return new SecretKeySpec(tmp.getEncoded(), "AES");
    }

    private Cipher createCipher(int mode, String seed, String salt, String key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, this.deriveKey(salt, key), new IvParameterSpec(this.toUtf8Bytes(seed)));
        return cipher;
    }

    private byte[] toUtf8Bytes(String source) throws UnsupportedEncodingException {
        return source.getBytes("UTF-8");
    }

    public byte[] encrypt(String src) {
        byte[] encrypt = null;
        try {
            encrypt = this.encryptCipher.doFinal(this.toUtf8Bytes(src));
        } catch (Throwable e) {

        }
        return encrypt;
    }

    public String decrypt(String src) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        byte[] decrypt = this.decryptCipher.doFinal(Base64.decode(this.toUtf8Bytes(src), Base64.DEFAULT));
        return new String(decrypt);
    }
}
