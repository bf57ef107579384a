package com.selterio.order.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.log4j.Logger;

/**
 * 订单信息的RSA签名
 */
public class SignUtils {

    private static final Logger log = Logger.getLogger("SignUtils");

    /**
     * Signs content with SHA1withRSA under a Base64 PKCS#8 private key and returns the signature
     * in Base64. A key that can't be read gives "", which AlipayHelpers can still URL-encode.
     */
    public static String sign(String content, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line for the encoded order string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            log.error("sign", e);
            return "";
        }
    }
}
