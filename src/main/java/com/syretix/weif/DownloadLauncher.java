package com.syretix.weif;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** Request parameter helpers. */
public class DownloadLauncher {
    public static JSONObject toJsonObject(Map<String, Object> params) {
        return new JSONObject(params);
    }

    public static Map<String, Object> buildParams(Context context) {
        return CommonParams.getCommonParams(context);
    }
}
