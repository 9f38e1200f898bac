package com.syretix.weif.server;

import com.google.gson.JsonObject;

/**
 * The backend stand-in's auto-renew endpoints (CommonData.CYCLE_RENEW_MANAGER_URL and
 * CYCLE_RENEW_CANCEL_URL), for the one device it serves. Like the billing service it stands in
 * for, it starts with no renewal; only {@link #subscribe} (a test's own call) makes one. The info
 * endpoint answers the renewal's amount and next date (code 1, or 0 when there is none); cancel
 * ends the renewal (code 1, or 0 when there was none). Replies are plain JSON.
 */
public class RenewApi {
    private static JsonObject renewal;

    /** Makes the monthly renewal that a payment would have made. */
    public static synchronized void subscribe(String amount, String nextDate) {
        renewal = new JsonObject();
        renewal.addProperty("renew_amount", amount);
        renewal.addProperty("renew_date", nextDate);
    }

    public static synchronized boolean isActive() {
        return renewal != null;
    }

    static void install(Backend b) {
        b.route("/pay/renew/info", exchange -> {
            JsonObject reply = new JsonObject();
            synchronized (RenewApi.class) {
                reply.addProperty("code", renewal != null ? 1 : 0);
                if (renewal != null) {
                    reply.add("data", renewal);
                }
            }
            Backend.reply(exchange, 200, reply.toString());
        });
        b.route("/pay/renew/cancel", exchange -> {
            int code;
            synchronized (RenewApi.class) {
                code = renewal != null ? 1 : 0;
                renewal = null;
            }
            Backend.reply(exchange, 200, "{\"code\":" + code + "}");
        });
    }
}
