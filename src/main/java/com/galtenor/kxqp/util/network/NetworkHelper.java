package com.galtenor.kxqp.util.network;

import org.json.JSONObject;

/** Network stack hooks: the source of the extra JSON that requests carry. */
public class NetworkHelper {
    private static ExtraJsonProvider extraJsonProvider;

    public interface ExtraJsonProvider {
        JSONObject getExtraJson();
    }

    public static void setExtraJsonProvider(ExtraJsonProvider provider) {
        extraJsonProvider = provider;
    }
}
