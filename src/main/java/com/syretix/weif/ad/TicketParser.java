/*
 * Turns the coupon reply text into a TicketResult with the page address and one Ticket per array
 * entry.
 */
package com.syretix.weif.ad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the coupon reply: {"url": ..., "tickets": [{"used": .., "endTime": ms}, ...]}. */
public class TicketParser {
    public static TicketResult parse(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        List<Ticket> tickets = new ArrayList<>();
        JSONArray array = data.optJSONArray("tickets");
        // Without a "tickets" array the list is empty. A missing "used" reads false and a missing
        // "endTime" reads 0, so that coupon counts as expired.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject t = array.getJSONObject(i);
            tickets.add(new Ticket(t.optBoolean("used"), t.optLong("endTime")));
        }
        return new TicketResult(data.optString("url"), tickets);
    }
}
