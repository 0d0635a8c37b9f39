package com.android.custom.dianchang.util;

import android.util.Base64;

import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals the parameters of a signed request into the single ywParameter value.
 */
public final class AppSecurityUtil {

    private AppSecurityUtil() {
    }

    /**
     * Returns base64url(JSON) + "." + hex(HMAC-SHA256(token, JSON)). The JSON object holds the
     * params in TreeMap order with their values exactly as given (the URL-encoded form values);
     * the Base64 has no padding or line breaks and the hex is lowercase.
     */
    public static String buildEncryptData(String token, TreeMap<String, String> params) throws Exception {
        byte[] json = new GsonBuilder().disableHtmlEscaping().create().toJson(params).getBytes(StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(json)) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(json, flags) + "." + hex;
    }
}
