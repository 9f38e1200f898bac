package com.galtenor.kxqp.network.interceptor;

import com.galtenor.kxqp.util.CommonData;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Sends every request to the backend the settings name, keeping its path and query. */
public class DomainInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Parsed per request; HttpUrl.get throws IllegalArgumentException when SERVER is not an
        // http or https URL.
        HttpUrl server = HttpUrl.get(CommonData.SERVER);
        HttpUrl url = chain.request().url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
