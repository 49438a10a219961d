package com.galtenor.appmanager.util;

import com.galtenor.kxqp.pay.PayHandleUtil;

/**
 * Encodes request bodies for the app's servers and decodes their replies: the text's UTF-8 bytes are
 * XORed with every byte of the key and carried as Base64, the scheme PayUtil.xorEncodeBase64 /
 * xorDecodeBase64 and PayHandleUtil use. Requests use {@link CommonData#AESKey}, the key the callers
 * decode the replies with.
 */
public class EncryptUtil {

    public static String encrypt(String content) {
        return PayHandleUtil.encrypt(content, CommonData.AESKey);
    }

    public static String decrypt(String content, String key) {
        return PayHandleUtil.decrypt(content, key, "utf-8");
    }
}
