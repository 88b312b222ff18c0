package com.brivatix.stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parameters of one request to the stand-in for the app's servers: the query string, an
 * url-encoded form body, or a multipart body whose file part is kept as {@link #file}.
 */
final class Params {

    private final Map<String, String> values = new HashMap<>();
    byte[] file;
    String fileType;

    static Params parse(String rawQuery, String contentType, byte[] body) {
        Params p = new Params();
        p.addEncoded(rawQuery);
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            int at = type.indexOf("boundary=");
            if (at >= 0) {
                String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
                p.addMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return p;
    }

    /** Adds the fields of an url-encoded form body (not done for the SDK's JSON bodies). */
    void addForm(byte[] body) {
        addEncoded(new String(body, StandardCharsets.ISO_8859_1));
    }

    private void addEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            values.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Reads the parts of a multipart body. Text parts become values; the part that carries a
     * filename becomes the file (the upload sends the image twice, once without a filename).
     */
    private void addMultipart(byte[] body, byte[] boundary) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length + 2;
            int next = indexOf(body, boundary, headStart);
            if (next < 0 || headStart >= body.length) {
                return;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2);
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerAttribute(head, "name");
            String type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (headerAttribute(head, "filename") != null || (file == null && type.startsWith("image/"))) {
                file = data;
                fileType = type;
            } else if (name != null && !type.startsWith("image/")) {
                values.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttribute(String head, String attribute) {
        for (String piece : head.split("[;\r\n]")) {
            String t = piece.trim();
            if (t.startsWith(attribute + "=")) {
                return t.substring(attribute.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The value, or null when the parameter was not sent. */
    String get(String name) {
        return values.get(name);
    }

    /** The value, or "" when the parameter was not sent. */
    String opt(String name) {
        String v = values.get(name);
        return v == null ? "" : v.trim();
    }

    /** The non-empty value; a missing one is answered with E_PARAM_VALID and the given message. */
    String need(String name, String message) {
        String v = opt(name);
        if (v.isEmpty()) {
            throw new ApiError("E_PARAM_VALID", message);
        }
        return v;
    }

    int integer(String name, int fallback) {
        try {
            return Integer.parseInt(opt(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
