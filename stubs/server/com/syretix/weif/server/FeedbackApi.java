package com.syretix.weif.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend stand-in's feedback endpoint (CommonData.FEEDBACK_URL): takes the app's
 * AES-encoded JSON feedback and keeps each one with non-empty content in memory; replies with
 * status 1 when kept, 0 when refused.
 */
public class FeedbackApi {
    /** One feedback as the server keeps it. */
    public static class Feedback {
        public final String content;
        public final int type;
        public final String contact;
        public final List<byte[]> pictures;

        Feedback(String content, int type, String contact, List<byte[]> pictures) {
            this.content = content;
            this.type = type;
            this.contact = contact;
            this.pictures = pictures;
        }
    }

    private static final List<Feedback> stored = new CopyOnWriteArrayList<>();

    /** The feedback kept so far, oldest first. */
    public static List<Feedback> stored() {
        return stored;
    }

    static void install(Backend b) {
        b.route("/feedback", exchange -> {
            JsonObject json = JsonParser.parseString(Backend.decrypt(Backend.body(exchange))).getAsJsonObject();
            String content = json.has("content") ? json.get("content").getAsString() : "";
            int status = 0;
            if (!content.isEmpty()) {
                List<byte[]> pictures = new ArrayList<>();
                for (JsonElement picture : json.getAsJsonArray("pictures")) {
                    pictures.add(Base64.getDecoder().decode(picture.getAsString()));
                }
                stored.add(new Feedback(content, json.get("type").getAsInt(), json.get("contact").getAsString(), pictures));
                status = 1;
            }
            Backend.reply(exchange, 200, Backend.encrypt("{\"status\":" + status + "}"));
        });
    }
}
