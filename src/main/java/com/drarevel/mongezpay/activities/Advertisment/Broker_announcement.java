/*
 * Sends a broker announcement for the signed-in agent. assign reads the agent id and key from the
 * "userinfo" preferences and takes the service id and title from the key_broker extra. The send
 * button checks connectivity and that all three fields are filled, then send posts them as JSON
 * through a Volley queue built on first use with the app's SSL socket factory. A "Done" reply
 * returns to Broker, the expired-key reply wipes the stored credentials and opens Login, and any
 * other outcome unlocks the button for another try.
 */
package com.drarevel.mongezpay.activities.Advertisment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for one of Broker's two entries: the customer's name, phone and announcement text are sent
 * under that entry's service id (23 for the Alexandria-only broker, 24 for the announcement).
 */
public class Broker_announcement extends AppCompatActivity {
    Toolbar  toolbar;
    TextView title;
    EditText edit_name, edit_phone, edit_text;
    Button   btn_send;
    /**
     * token and userID fall back to "0" when the preferences hold nothing, and that value is sent
     * as it is; ServiceID is fixed once in assign and sent with every request from this screen.
     */
    String   token, userID, ServiceID;
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    Locale   locale;
    /**
     * Null until the first send, then reused by later taps; onDestroy stops it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView: the resources are switched to the stored locale first,
        // so the inflated layout and every later getString use that language.
        loadLanguage();
        setContentView(R.layout.activity_broker_announcement);
        // init finds the views and then calls assign, which needs toolbar and title; onClick comes
        // after because its listeners use the same views.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_brokerAnnouncement);
        title = findViewById(R.id.title_brokerAnnouncement);
        edit_name = findViewById(R.id.name_announcement);
        edit_phone = findViewById(R.id.phone_announcement);
        edit_text = findViewById(R.id.text_announcement);
        btn_send = findViewById(R.id.send_announcement);
        assign();
    }

    private void assign() {
        progressDialog = new ProgressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Only "en" reads left to right, so only it gets the left arrow; every other code,
        // including the default "ar", gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // key_broker follows Broker's entries, whose privileges are 23 and 24.
        if (getIntent().getIntExtra("key_broker", 0) == 1) {
            ServiceID = "23";
            title.setText(getResources().getString(R.string.brokerAlexOnly));
        } else {
            ServiceID = "24";
            title.setText(getResources().getString(R.string.brokerAnnouncement));
        }
    }

    private void onClick() {
        // Back reopens Broker; CLEAR_TOP closes any screens stacked above an existing Broker
        // instead of adding another copy.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Broker_announcement.this, Broker.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The text is not trimmed, so a field holding only spaces counts as filled;
                    // the phone's format is not checked here.
                    if (!edit_name.getText().toString().isEmpty() && !edit_phone.getText().toString().isEmpty() && !edit_text.getText().toString().isEmpty()) {
                        // Locked while the request is in flight so one tap sends one announcement.
                        btn_send.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        send();
                    } else {
                        Toast.makeText(Broker_announcement.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the body from the stored credentials, the chosen service id and the three fields as
     * typed, and queues one POST.
     */
    private void send() {
        // The queue is created once, on the first send, and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("CustomerName", edit_name.getText().toString());
            jsonObject.put("Phone", edit_phone.getText().toString());
            jsonObject.put("Note", edit_text.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply must carry both Response and Message; if either is missing, getString throws
        // and the catch below unlocks the button.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/Advertisment/Add", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden before the branches so that every outcome of a parsed reply ends with the
                // dialog closed.
                progressDialog.HideProgressDialog();
                try {
                    String res = response.getString("Response");
                    String msg = response.getString("Message");
                    // On success the button stays locked because the screen is left straight away.
                    if (res.equals("Done")) {
                        Toast.makeText(Broker_announcement.this, msg, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Broker_announcement.this, Broker.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (res.equals("Error") && msg.equals("Invalied SecretKey")) {
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(Broker_announcement.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Broker_announcement.this, msg, Toast.LENGTH_LONG).show();
                        btn_send.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_send.setClickable(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure always unlocks the button, because no announcement was
                // confirmed.
                progressDialog.HideProgressDialog();
                btn_send.setClickable(true);
                Log.e("** err announcement", error.toString());
                // getClass().equals matches only the exact class, so a subclass of TimeoutError or
                // ServerError gets the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // One attempt only, so the same announcement is never posted twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        // The request runs on Volley's worker threads, while both listeners are delivered on the
        // main thread, so they can touch views and start activities.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // stop shuts down the queue's dispatcher threads; the null check covers a screen that was
        // left without any send.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Sets the JVM default locale and pushes a configuration that holds only that locale into the
     * resources.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * The "lang" preferences decide the language; when nothing is stored the screen runs in
     * Arabic.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
}
