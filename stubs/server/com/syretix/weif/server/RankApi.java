package com.syretix.weif.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend stand-in's ranking of apps (CommonData.RANK_LIST_URL), which the home suggests for
 * cloning. The ranking is the one in the file it is given (the {@code weif.rank} setting, by
 * default stubs/server/rank.json), most popular first; tests may set their own.
 */
public class RankApi {
    private static final List<JsonObject> ranking = new CopyOnWriteArrayList<>();

    /** Ranks the apps (package, name, package, name, ...) in this order. */
    public static void setRanking(String... pkgAndName) {
        ranking.clear();
        for (int i = 0; i < pkgAndName.length; i += 2) {
            JsonObject app = new JsonObject();
            app.addProperty("packageName", pkgAndName[i]);
            app.addProperty("name", pkgAndName[i + 1]);
            ranking.add(app);
        }
    }

    static void install(Backend b) {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("weif.rank", "stubs/server/rank.json")))) {
            new Gson().fromJson(in, JsonArray.class).forEach(app -> ranking.add(app.getAsJsonObject()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        b.route("/app/rank", exchange -> {
            JsonArray data = new JsonArray();
            ranking.forEach(data::add);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 1);
            reply.add("data", data);
            Backend.reply(exchange, 200, reply.toString());
        });
    }
}
