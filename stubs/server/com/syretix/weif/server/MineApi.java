package com.syretix.weif.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The Mine tab's endpoints, for the one device the stand-in serves: the user's coupons
 * (MY_TICKET_URL) and messages (MESSAGE_LIST_URL), the customer-service info
 * (CUSTOMER_SERVICE_URL), and the update check (UPDATE_URL) with the download of the released
 * APK. It starts with no coupon, no message, no customer-service info ("{}") and no release; its
 * operator (a test) gives them. Requests of the first three are AES-encoded JSON and so are their
 * replies; the update check and the download are plain GETs.
 */
public class MineApi {
    private static String tickets = "[]";
    private static String messages = "[]";
    private static String customerService = "{}";
    private static Map<String, String> release;
    private static File releaseApk;

    /** The device's coupons, a JSON array of {"used": .., "endTime": ms}. */
    public static synchronized void setTickets(String json) {
        tickets = json;
    }

    /** The device's messages, a JSON array of {"title": .., "readStatus": 0 unread / 1 read}. */
    public static synchronized void setMessages(String json) {
        messages = json;
    }

    public static synchronized void setCustomerService(String json) {
        customerService = json;
    }

    /** Releases the APK file as the version: the update check offers it and the download serves it. */
    public static synchronized void release(int versionCode, String versionName, String content, File apk) throws Exception {
        release = new HashMap<>();
        release.put("versionCode", String.valueOf(versionCode));
        release.put("versionName", versionName);
        release.put("content", content);
        release.put("size", String.valueOf(apk.length()));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        release.put("md5", md5.toString());
        releaseApk = apk;
    }

    static void install(Backend b) {
        b.route("/user/tickets", exchange -> encrypted(exchange, () -> "{\"tickets\":" + tickets + "}"));
        b.route("/user/messages", exchange -> encrypted(exchange, () -> "{\"messages\":" + messages + "}"));
        b.route("/user/customer_service", exchange -> encrypted(exchange, () -> customerService));
        b.route("/app/update", exchange -> {
            JsonObject reply = new JsonObject();
            synchronized (MineApi.class) {
                if (release != null) {
                    release.forEach(reply::addProperty);
                    reply.addProperty("apkUrl", System.getProperty("weif.server") + "/app/apk");
                }
            }
            Backend.reply(exchange, 200, reply.toString());
        });
        b.route("/app/apk", exchange -> {
            File apk;
            synchronized (MineApi.class) {
                apk = releaseApk;
            }
            if (apk == null) {
                Backend.reply(exchange, 404, "no release");
                return;
            }
            exchange.sendResponseHeaders(200, apk.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(apk.toPath(), out);
            }
        });
    }

    /** Replies AES-encoded once the request is found to be the app's AES-encoded JSON. */
    private static void encrypted(HttpExchange exchange, Supplier<String> reply) throws IOException {
        JsonParser.parseString(Backend.decrypt(Backend.body(exchange))).getAsJsonObject();
        String text;
        synchronized (MineApi.class) {
            text = reply.get();
        }
        Backend.reply(exchange, 200, Backend.encrypt(text));
    }
}
