package com.galtenor.kxqp.network;

import android.content.Context;

import com.galtenor.kxqp.model.LocalAppDefendBean;
import com.google.gson.Gson;

/** The app-defend config: the server's copy is kept as JSON in the "app_defend" prefs. */
public class AppDefendApi {
    /** The kept config, or null when none was kept. */
    public static LocalAppDefendBean getLocalAppDefendBean(Context context) {
        String json = context.getSharedPreferences("app_defend", Context.MODE_PRIVATE).getString("local_bean", null);
        // Malformed stored JSON makes fromJson throw JsonSyntaxException rather than return null.
        return json != null ? new Gson().fromJson(json, LocalAppDefendBean.class) : null;
    }
}
