package com.syretix.weif.net;

/** URLs of the backend. */
public class UrlHelper {
    /** The URL to request; the app's URLs already name the server it talks to. */
    public static String build(String url) {
        return url;
    }
}
