package com.drarevel.mongezpay.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a connected network before a screen sends a request.
 */
public class AppStatus {
    private static AppStatus instance = new AppStatus();
    private Context          context;

    public static AppStatus getInstance(Context context) {
        // The application context is kept so the shared instance never holds on to a screen.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
