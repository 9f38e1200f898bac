package com.syretix.weif.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's account endpoints: the SMS code for getting back a password
 * (CommonData.SMS_CODE_URL) and the password change (CommonData.GETBACKPWD_URL), which takes the
 * texted code or the current password as proof. It keeps the accounts (phone number to password)
 * and the code last issued to each phone in memory, and prints each code it "texts" instead of
 * sending an SMS.
 */
public class UserApi {
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** Opens an account (sign-up is no built job). */
    public static void addAccount(String phone, String password) {
        passwords.put(phone, password);
    }

    public static String password(String phone) {
        return passwords.get(phone);
    }

    /** The code last texted to the phone, as its owner reads it there. */
    public static String textedCode(String phone) {
        return codes.get(phone);
    }

    static void install(Backend b) {
        b.route("/user/sms_code", exchange -> {
            String phone = request(Backend.body(exchange)).get("phoneNum").getAsString();
            String reply = "{\"status\":1,\"flag\":2}";
            if (passwords.containsKey(phone)) {
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                reply = "{\"status\":1,\"flag\":0,\"code\":\"" + code + "\"}";
            }
            Backend.reply(exchange, 200, Backend.encrypt(reply));
        });
        b.route("/user/password/reset", exchange -> {
            JsonObject req = request(Backend.body(exchange));
            String phone = req.get("phoneNum").getAsString();
            String pwd = req.get("pwd").getAsString();
            String old = passwords.get(phone);
            // The change needs proof of the account: the code last texted to the phone (getting a
            // password back) or the current password (changing it).
            boolean proven = req.has("code") && req.get("code").getAsString().equals(codes.get(phone))
                    || req.has("oldPwd") && req.get("oldPwd").getAsString().equals(old);
            if (old != null && !proven) {
                Backend.reply(exchange, 200, "{\"status\":0}");
                return;
            }
            int flag = old == null ? 2 : old.equals(pwd) ? 3 : 1;
            if (flag == 1) {
                passwords.put(phone, pwd);
                codes.remove(phone);
            }
            Backend.reply(exchange, 200, "{\"status\":1,\"flag\":" + flag + "}");
        });
    }

    private static JsonObject request(String body) {
        return JsonParser.parseString(Backend.decrypt(body)).getAsJsonObject();
    }
}
