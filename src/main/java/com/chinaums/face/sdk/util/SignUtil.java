/*
 * Provides hashing, HMAC and RSA signing helpers, plus helpers for random digit strings and
 * timestamps. splitJointString turns sorted parameters into a key=value string. sign or sign2Hex
 * signs it with SHA256withRSA using a Base64 PKCS#8 private key, and verify checks such a
 * signature against a Base64 X.509 public key. Binary results come back either as Base64 without
 * line breaks or as lowercase hex through bytes2Hex.
 */
package com.chinaums.face.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {
    /** 指定生成RSA密钥 */
    private static final String KEY_ALGORITHM = "RSA";

    /** 指定签名算法为SHA256withRSA */
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    static final String TAG = "SignUtil";


    /**
     * 通过SHA512加密
     *
     * @param content
     * @return
     * @throws Exception
     */
    public static String encodeSha512(String content) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        // The input must itself be Base64. Its decoded bytes are hashed, and the 64-byte digest
        // comes back as 88 Base64 characters.
        byte[] digest = md.digest(Base64.decode(content,Base64.NO_WRAP));
        return Base64.encodeToString(digest,Base64.NO_WRAP);
    }

    /**
     * 通过HmacSHA256算法加密
     *
     * @param content
     * @param key
     * @return
     * @throws Exception
     */
    public static String hmacSHA256(String content, String key) throws Exception {
        // Key and content are read as UTF-8, and the 32-byte MAC becomes 44 Base64 characters.
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secretKey);
        byte[] doFinal = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(doFinal,Base64.NO_WRAP);
    }

    /**
     * 按键排序拼接非空参数
     *
     * @param params
     * @return
     */
    public static String splitJointString(TreeMap<String, String> params) {
        // An empty map, or one with only null values, leaves the builder empty, and cutting the
        // last character then throws StringIndexOutOfBoundsException.
        StringBuilder contentBuilder = new StringBuilder();
        Set<String> keySet = params.keySet();
        // TreeMap iterates keys in natural order and null values are skipped. So {b=2, a=1,
        // c=null} gives a=1&b=2 once the trailing & is cut.
        for (String key : keySet) {
            if (params.get(key) != null) {
                contentBuilder.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        // 除掉最后的１个&
        String content = contentBuilder.substring(0, contentBuilder.length() - 1);
        LogUtil.d("SignUtil_", "SignUtil_:" + "content:" + content);
        return content;
    }

    /**
     * base64编码签名
     *
     * @param content
     * @param privateKey
     * @return
     * @throws Exception
     */
    public static String sign(String content, String privateKey) throws Exception {
        // privateKey is Base64 of a PKCS#8 DER key. Content is signed as bytes in the platform
        // default charset, so signer and verifier must use the same charset for non-ASCII text.
        byte[] keyBytes = Base64.decode(privateKey,Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey priKey = keyFactory.generatePrivate(keySpec);

        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);

        signature.initSign(priKey);
        signature.update(content.getBytes());
        byte[] signed = signature.sign();

        // A 2048-bit RSA key yields 256 signature bytes, or 344 Base64 characters.
        return Base64.encodeToString(signed,Base64.NO_WRAP);
    }

    /**
     * base64解码验签
     *
     * @param srcData
     * @param publicKey
     * @param sign
     * @return
     * @throws Exception
     */
    public static boolean verify(String srcData, String publicKey, String sign)
            throws Exception {
        // publicKey is Base64 of an X.509 SubjectPublicKeyInfo key. A mismatching signature
        // returns false, while a malformed key or bad Base64 throws.
        byte[] keyBytes = Base64.decode(publicKey,Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey pubKey = keyFactory.generatePublic(keySpec);

        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(srcData.getBytes());

        return signature.verify(Base64.decode(sign,Base64.NO_WRAP));
    }

    /**
     * 16进制编码RSA签名
     *
     * @param content
     * @param privateKey
     * @return
     * @throws Exception
     */
    public static String sign2Hex(String content, String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey,Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey priKey = keyFactory.generatePrivate(keySpec);

        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);

        signature.initSign(priKey);
        signature.update(content.getBytes());
        byte[] signed = signature.sign();

        // This is the same signature as sign, rendered as hex: 256 bytes give 512 characters.
        return bytes2Hex(signed);
    }

    /**
     * 16进制解码验签,未实现,始终返回false
     *
     * @param content
     * @param publicKey
     * @param sign
     * @return
     * @throws Exception
     */
    public static boolean verifyHex(String content, String publicKey, String sign) throws Exception {
        return false;
    }

    public static String shaEncrypt(String strObj) {
        // 产生一个sha加密类
        try {
            // Hashes the bytes in the platform default charset; the 32-byte digest becomes 64 hex
            // characters. Null is returned only if SHA-256 is unavailable.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(strObj.getBytes());
            return bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 将字节转化为字符串
     *
     * @param bytes
     * @return
     */
    public static String bytes2Hex(byte[] bytes) {
        String result = "";
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255. For example, -1 gives ff, and
            // 10 gives a, which is padded to 0a.
            hex = Integer.toHexString(bytes[i] & 0xFF);
            // 不足两位时补0
            if (hex.length() == 1) {
                result += "0";
            }
            result += hex;
        }
        return result;
    }

    /**
     * 生成随机数字串
     */
    public static String getRandomString(int length) {
        // Each character is picked by an index from 0 to 9 into a ten-digit string, so every digit
        // is equally likely. A length of 0 or less gives an empty string.
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(10);
            sb.append("1234567890".charAt(number));
        }
        return sb.toString();
    }

    public static String getTimestamp() {
        // Gives 14 digits, from year to second, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

}
