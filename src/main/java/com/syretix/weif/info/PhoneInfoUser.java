package com.syretix.weif.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/** Device and network information. */
public class PhoneInfoUser {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The device in one object: brand, model, Android version, Android id and screen size. */
    public static JSONObject getPhoneInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", getDeviceBrand()).put("model", getModel()).put("api", Build.VERSION.SDK_INT);
            if (context != null) {
                info.put("androidId", getAndroidId(context)).put("screen", getScreenSize(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /** Width x height in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
