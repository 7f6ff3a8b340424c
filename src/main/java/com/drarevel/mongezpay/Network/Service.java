package com.drarevel.mongezpay.Network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app, for the routes in Api. They live on the same payments host
 * the Volley requests use.
 */
public class Service {
    /**
     * Written with the double slash of the app's Volley addresses. Routes starting with "/" in Api
     * resolve from the host root; the relative AirEcharge route resolves under this path.
     */
    private static final String  BASE_URL = "https://payments.example//";
    private static Service       service;
    private Api                  api;

    private Service() {
    }

    public static Service getService() {
        if (service == null) {
            service = new Service();
        }
        return service;
    }

    // Built on first use and shared afterwards, so every screen reuses one connection pool.
    public Api creatRetrofite() {
        if (api == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new CustomInterceptor())
                    // A payment reply can take as long as the 50 s the Volley payment requests wait.
                    .readTimeout(50, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    // Gson maps the replies onto the models and encodes the @Body requests.
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers reach the screens on the main thread, where they touch their views;
                    // Retrofit does this by itself only when it finds itself on Android's own VM.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            api = retrofit.create(Api.class);
        }
        return api;
    }
}
