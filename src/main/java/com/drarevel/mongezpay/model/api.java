package com.drarevel.mongezpay.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.activities.Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's credit for the pay screens: the last known value at once, then the fresh one from
 * the server into the given view.
 */
public class api {
    private Context           context;
    private SharedPreferences preferences;
    private static RequestQueue queue;

    public api(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * Returns the credit stored at the last refresh, so the screen has a value to show and check
     * against right away, and asks the server for the current one. When it arrives it is stored
     * and written into t_credit.
     */
    public String getCredit(String userID, String token, final TextView t_credit) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        JSONObject params = new JSONObject();
        try {
            params.put("Id", userID);
            params.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/servicesapi/ACCOUNTDATA", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply with "status" means the token was rejected; a good reply carries only
                // the credit.
                if (response.has("status")) {
                    if (response.optString("status").equals("tookeen not found")) {
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(context, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                    return;
                }
                try {
                    // Stored as the text of a double ("25.0"), the same form the other screens use.
                    String credit = String.valueOf(response.getDouble("cridet1"));
                    preferences.edit().putString("credit", credit).apply();
                    t_credit.setText(credit);
                } catch (JSONException e) {
                    Log.e("** err credit", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The stored credit stays on screen; the pay screens report their own errors.
                Log.e("** err credit", error.toString());
            }
        });
        queue.add(request);

        return preferences.getString("credit", "0");
    }
}
