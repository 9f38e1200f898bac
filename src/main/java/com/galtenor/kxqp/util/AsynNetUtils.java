package com.galtenor.kxqp.util;

/** Posts a body and hands the reply, or "" when the request failed, to one callback. */
public class AsynNetUtils {
    private static final AsynNetUtils INSTANCE = new AsynNetUtils();

    public interface Callback {
        void onResponse(String response);
    }

    public static AsynNetUtils getInstance() {
        return INSTANCE;
    }

    public void post(String url, String body, Callback callback) {
        // The callback is called on whichever thread OkNetUtil calls back on.
        OkNetUtil.getInstance().post(url, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailed(String info) {
                // The failure info is dropped, so an empty reply and a failed request look the
                // same to the callback.
                callback.onResponse("");
            }
        });
    }
}
