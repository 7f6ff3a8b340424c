/*
 * Fetches the current Firebase token on the service's worker thread and saves it under token in
 * the sharedToken preferences. The token_sent flag is cleared when the starting intent carries
 * refreshed set to true.
 */
package com.drarevel.mongezpay.Notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class FCMRegistrationService extends IntentService {
    SharedPreferences preferences;
    public FCMRegistrationService() {
        super("school");
    }

    public FCMRegistrationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        preferences = getSharedPreferences("sharedToken", 0);
        FirebaseApp.initializeApp(this);
        // getToken can return null before a token exists; the log line then shows "null".
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("** token ********** ", token + "");
        if (intent.getExtras() != null && intent.getExtras().getBoolean("refreshed"))
            preferences.edit().putBoolean("token_sent", false).apply();
        preferences.getBoolean("token_sent", false);
        preferences.edit().putString("token", token).apply();
    }
}
