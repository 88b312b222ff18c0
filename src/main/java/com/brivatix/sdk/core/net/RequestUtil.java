package com.brivatix.sdk.core.net;

import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * URL assembly, the SDK's User-Agent and the signed request headers.
 */
public class RequestUtil {

    private static final String SDK_VERSION = "1.0";
    private static final String HMAC_SHA1 = "HmacSHA1";

    private static final String HEADER_ACCESS_KEY = "Accesskey";
    private static final String HEADER_TIMESTAMP = "Timestamp";
    private static final String HEADER_NONCE = "Nonce";
    private static final String HEADER_SIGNATURE = "Signature";

    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * SDK version, Android release and device model. Characters outside printable ASCII are
     * dropped because header values must be ASCII.
     */
    public static String getAppUA() {
        String ua = "EVSdk/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
        // For example, non-ASCII letters in a model name are dropped. Spaces stay, since 0x20 is
        // inside the range.
        return ua.replaceAll("[^\\x20-\\x7e]", "");
    }

    /**
     * Appends params to url as URL-encoded k=v pairs joined by "&". A url that already ends with
     * "?" or "&" (or an empty url, for building a bare query string) is appended to directly;
     * otherwise "?" or "&" is inserted. Null params give the url unchanged, and a null value is
     * sent as an empty value.
     */
    public static String assembleUrlWithParams(String url, Map<String, String> params) {
        // A null url is treated as "".
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (params == null || params.isEmpty()) {
            return sb.toString();
        }
        int len = sb.length();
        if (len > 0 && sb.charAt(len - 1) != '?' && sb.charAt(len - 1) != '&') {
            sb.append(sb.indexOf("?") >= 0 ? '&' : '?');
        }
        // Pairs keep the map's iteration order. Only the signature sorts them.
        sb.append(encodeParams(params));
        return sb.toString();
    }

    /**
     * Headers of a signed request: the access key, a timestamp in seconds, a random nonce, and
     * the HMAC-SHA1 (hex) with the secret over method, the params sorted by name, key, timestamp
     * and nonce, one per line. Without a secret no signature can be made and the Signature
     * header is left out.
     */
    public static Map<String, String> getSafeHeaders(String method, Map<String, String> params, String key, String secret) {
        // A null key is sent and signed as an empty one.
        String accessKey = key == null ? "" : key;
        // In seconds, not ms: 1234567 ms gives "1234".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Hex of a random long, 1 to 16 chars with no leading zeros. A negative long gives all 16.
        String nonce = Long.toHexString(sRandom.nextLong());

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_ACCESS_KEY, accessKey);
        headers.put(HEADER_TIMESTAMP, timestamp);
        headers.put(HEADER_NONCE, nonce);

        if (!TextUtils.isEmpty(secret)) {
            // The TreeMap sorts by name, so the signed text does not depend on the order of the
            // caller's map.
            Map<String, String> sorted = new TreeMap<>();
            if (params != null) {
                sorted.putAll(params);
            }
            // For example, method GET, params {b=2, a=1} and key k give "GET\na=1&b=2\nk\n"
            // followed by the timestamp, "\n" and the nonce.
            String content = method + "\n" + encodeParams(sorted) + "\n" + accessKey + "\n" + timestamp + "\n" + nonce;
            headers.put(HEADER_SIGNATURE, hmacSha1Hex(secret, content));
        }
        return headers;
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns a space into "+", and a null key or value into "".
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always provides UTF-8, so this is not expected to be thrown.
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha1Hex(String secret, String content) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), HMAC_SHA1));
            byte[] digest = mac.doFinal(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so the 20-byte SHA-1 digest gives 40
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
