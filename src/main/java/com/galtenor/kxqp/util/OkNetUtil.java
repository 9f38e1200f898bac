package com.galtenor.kxqp.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** HTTP helper: requests run in the background and their callback runs on the main thread. */
public class OkNetUtil {
    private static final OkNetUtil INSTANCE = new OkNetUtil();
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();

    public interface Callback {
        void onSuccess(String response);

        void onFailed(String info);
    }

    public static OkNetUtil getInstance() {
        return INSTANCE;
    }

    /** Posts the body as text. */
    public void post(String url, String body, Callback callback) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(TEXT, body)).build(), callback);
    }

    public void get(String url, Callback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    private void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AsyncRunner.runOnMainThread(() -> callback.onFailed(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    AsyncRunner.runOnMainThread(() -> callback.onSuccess(body));
                } else {
                    AsyncRunner.runOnMainThread(() -> callback.onFailed("HTTP " + response.code()));
                }
            }
        });
    }
}
