/*
 * Sends every request through post. post form-encodes the fields, sends them with 10 s connect and
 * read timeouts, and reads the reply as UTF-8 text. The named methods only build the field map, in
 * a fixed order, using fields(). authority copies the build config instead. insertUserFun is the
 * only call that returns without waiting for the reply.
 */
package com.mj.sdk.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's client of its server: each method posts its arguments as form fields to
 * {@code <server>/<method name>} and returns the reply's text, or null when the call fails.
 * {@code <server>} is the system property {@code mj.server}.
 */
public class MJsdkManager {

    public static String server() {
        // Read on every call, so a changed property redirects later requests. The default ends
        // with a slash because post appends the method name directly.
        return System.getProperty("mj.server", "http://localhost:8080/");
    }

    /** Signs the device in with the build's config; answers the session and the user's id. */
    public static String authority(Map<String, Object> apkData, String deviceId) {
        // Copying leaves the caller's map unchanged and keeps apkData's order ahead of deviceId.
        Map<String, Object> fields = new LinkedHashMap<>(apkData);
        fields.put("deviceId", deviceId);
        return post("authority", fields);
    }

    public static String user(String apkType, String channelType, String JSESSIONID) {
        return post("user", fields("apkType", apkType, "channelType", channelType, "JSESSIONID", JSESSIONID));
    }

    public static String findProduct(String apkType, String channelType) {
        return post("findProduct", fields("apkType", apkType, "channelType", channelType));
    }

    public static String topics(String topicsId, String apkType, String channelType, String JSESSIONID) {
        return post("topics", fields("topicsId", topicsId, "apkType", apkType, "channelType", channelType,
                "JSESSIONID", JSESSIONID));
    }

    public static String course(String zhztinfoid, String pageNO, String pageSize, String JSESSIONID) {
        return post("course", fields("zhztinfoid", zhztinfoid, "pageNO", pageNO, "pageSize", pageSize,
                "JSESSIONID", JSESSIONID));
    }

    public static String sendVCode(String userId, String operatetype, String mobilephone) {
        return post("sendVCode", fields("userId", userId, "operatetype", operatetype, "mobilephone", mobilephone));
    }

    public static String verifyPhoneNum(Map<String, String> params) {
        // Passed through as given; null values are dropped in post like any other field.
        return post("verifyPhoneNum", params);
    }

    public static String initUserGameData(String apkType, String channelType, String JSESSIONID) {
        return post("initUserGameData", fields("apkType", apkType, "channelType", channelType, "JSESSIONID", JSESSIONID));
    }

    public static String lottery(String apkType, String channelType, String JSESSIONID) {
        return post("lottery", fields("apkType", apkType, "channelType", channelType, "JSESSIONID", JSESSIONID));
    }

    /** Sends the Fun TV account on a thread of its own; the answer is not used. */
    public static void insertUserFun(String gameLoginId, String gameLoginPwd, String funUserName, String JSESSIONID) {
        final Map<String, Object> fields = fields("gameLoginId", gameLoginId, "gameLoginPwd", gameLoginPwd,
                "funUserName", funUserName, "JSESSIONID", JSESSIONID);
        // The caller returns at once. post's null on failure is discarded, so failures go unseen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post("insertUserFun", fields);
            }
        }).start();
    }

    /**
     * Arguments alternate key, value: ("a", 1, "b", null) gives {a=1, b=null}. An odd count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String fails the cast.
     */
    private static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return fields;
    }

    private static String post(String method, Map<String, ?> fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, ?> field : fields.entrySet()) {
                // A null value leaves its field out of the body; it is not sent as the text
                // "null". For example, a null session sends no JSESSIONID field.
                if (field.getValue() != null) {
                    // "&" goes before every field but the first, and keys and values are both
                    // URL-encoded: {a=x y, b=1} becomes a=x+y&b=1.
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server() + method).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body must be written before getResponseCode, because that call completes the
            // request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Any status but 200, including other 2xx codes, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
