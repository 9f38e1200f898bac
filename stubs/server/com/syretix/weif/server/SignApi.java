package com.syretix.weif.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signature endpoint: names the official signing certificate (its hex SHA-256) of a package,
 * from the table its operator fills with {@link #putSign}; "" for a package it does not know.
 */
public class SignApi {
    private static final Map<String, String> signs = new ConcurrentHashMap<>();

    static void install(Backend b) {
        b.route("/app/sign", SignApi::sign);
    }

    public static void putSign(String pkg, String sha256) {
        signs.put(pkg, sha256);
    }

    private static void sign(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || !query.startsWith("pkg=")) {
            Backend.reply(exchange, 400, "pkg missing");
            return;
        }
        String pkg = URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8);
        try {
            JSONObject data = new JSONObject().put("pkg", pkg).put("sign", signs.getOrDefault(pkg, ""));
            Backend.reply(exchange, 200, new JSONObject().put("code", 1).put("data", data).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
