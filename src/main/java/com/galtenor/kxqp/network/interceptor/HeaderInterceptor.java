/*
 * An OkHttp interceptor that stamps each outgoing request with the package name, version code, and
 * main and sub channel ids. DualaidApkInfoUser reads these anew for every request.
 */
package com.galtenor.kxqp.network.interceptor;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Adds the app's package, version and channel to every request. */
public class HeaderInterceptor implements Interceptor {
    private final Context context;

    public HeaderInterceptor(Context context) {
        // Keeps the application context when there is one, so the interceptor does not hold an
        // activity alive; otherwise it keeps the given context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any earlier value of the same name. A missing channel meta-data entry
        // is sent as 0.
        return chain.proceed(chain.request().newBuilder()
                .header("pkg", context.getPackageName())
                .header("vc", String.valueOf(DualaidApkInfoUser.getApkVersion(context)))
                .header("chid", String.valueOf(DualaidApkInfoUser.getApkMainCh(context)))
                .header("subchid", String.valueOf(DualaidApkInfoUser.getApkSubCh(context)))
                .build());
    }
}
