/*
 * Hands out one HttpService and rebuilds it whenever UrlUtils reports a different service url, so
 * a changed url applies from the next call. Bodies go through Gson, and each enqueue callback is
 * posted to the main looper.
 */
package com.garvanex.rest.core;

import android.os.Handler;
import android.os.Looper;

import com.garvanex.live.util.UrlUtils;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the backend service on the current service url (rebuilt when that url changes); callbacks
 * arrive on the main thread.
 */
public class RestFactory {

    private static final RestFactory instance = new RestFactory();
    private String baseUrl;
    private HttpService httpService;

    public static RestFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads seeing a new url cannot both build a service or read a
     * half-updated baseUrl.
     */
    public synchronized HttpService getHttpService() {
        String url = UrlUtils.getServiceUrl();
        // Example: calls while the url is A reuse one service. Once the url becomes B, a new
        // service is built, while a Call already made keeps targeting A.
        if (httpService == null || !url.equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            httpService = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(HttpService.class);
            // Set only after build succeeds; if Retrofit rejects the url, the old service and
            // baseUrl stay and the rebuild is tried again on the next call.
            baseUrl = url;
        }
        return httpService;
    }
}
