/*
 * Appends each map entry as an encoded query parameter after any the URL already has. Values are
 * turned into text by String.valueOf, so a null value becomes "null".
 */
package com.galtenor.kxqp.network.url;

import android.net.Uri;

import java.util.Map;

/** Adds query parameters to a URL. */
public class UrlBuilder {
    public static String build(String url, Map<String, Object> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }
}
