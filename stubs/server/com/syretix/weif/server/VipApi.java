package com.syretix.weif.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The VIP endpoints: the rights dialog's offer and the free-trial request. Like the billing
 * service it stands in for, it grants nothing: no device gets a discount ticket or a trial. It
 * counts each device's trial requests (by its Android id).
 */
class VipApi {
    private final Map<String, Integer> trialRequests = new HashMap<>();

    static void install(Backend b) {
        VipApi api = new VipApi();
        b.route("/vip/rights_dialog", api::rightsDialog);
        b.route("/vip/free_trial", api::freeTrial);
    }

    /** Reads the AES-encoded JSON request; null (after a 400 reply) when it is not one. */
    private static JSONObject request(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(Backend.decrypt(Backend.body(exchange)));
        } catch (IllegalArgumentException | JSONException e) {
            Backend.reply(exchange, 400, "bad request");
            return null;
        }
    }

    /** The offer shown in the rights dialog, in plain JSON: no discount ticket (dialogStatus 0). */
    private void rightsDialog(HttpExchange exchange) throws IOException {
        JSONObject req = request(exchange);
        if (req == null) {
            return;
        }
        if (!req.has("showType")) {
            Backend.reply(exchange, 400, "showType missing");
            return;
        }
        Backend.reply(exchange, 200, "{\"code\":1,\"data\":{\"dialogStatus\":0}}");
    }

    /** The trial answer, AES-encoded: status 2, refused. */
    private void freeTrial(HttpExchange exchange) throws IOException {
        JSONObject req = request(exchange);
        if (req == null) {
            return;
        }
        synchronized (trialRequests) {
            trialRequests.merge(req.optString("androidId"), 1, Integer::sum);
        }
        Backend.reply(exchange, 200, Backend.encrypt("{\"code\":1,\"data\":{\"status\":2}}"));
    }
}
