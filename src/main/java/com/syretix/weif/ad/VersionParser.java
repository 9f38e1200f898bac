/*
 * Reads the whole update-check reply stream as UTF-8 JSON, closing the stream when done, and maps
 * its six fields into a VersionInfo.
 */
package com.syretix.weif.ad;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads the update check's JSON reply. */
public class VersionParser {
    private static final VersionParser INSTANCE = new VersionParser();

    public static VersionParser getInstance() {
        return INSTANCE;
    }

    public VersionInfo parse(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (InputStream is = in) {
            // All bytes are collected before decoding, so a multi-byte character split across
            // reads stays intact.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        JSONObject o = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        // Absent fields become empty strings, so a reply without versionCode reads as no release.
        return new VersionInfo(o.optString("versionCode"), o.optString("versionName"), o.optString("apkUrl"),
                o.optString("md5"), o.optString("content"), o.optString("size"));
    }
}
