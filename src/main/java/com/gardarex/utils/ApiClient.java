/*
 * Builds Retrofit service proxies for the fixed API base, turning JSON into models with Gson and
 * running call callbacks on the main thread through a Handler. Each generateService call makes a
 * new Retrofit instance.
 */
package com.gardarex.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static final String BASE_URL = "https://videos.example/api/";

    public static <S> S generateService(Class<S> serviceClass) {
        Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread.
                .callbackExecutor(handler::post)
                .build()
                .create(serviceClass);
    }
}
