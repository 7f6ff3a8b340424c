/*
 * Loads the donation providers for a fixed service id and shows them in a list; choosing one opens
 * Donation2Enquiry. onCreate applies the stored language and inflates the layout. Then init binds
 * the views and assign reads the token and agent id, calling getProviders only when online.
 * getProviders swaps in a new request queue and sends a GET with service id, token and agent id in
 * the path. On success it fills arrayListProviders and sets a new adapter_elect, which receives
 * this activity as its clickItem listener, whose moveDonation starts the next screen. The progress
 * row is hidden after offline detection, any reply and any error.
 */
package com.drarevel.mongezpay.activities.Donation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.adapter.adapter_elect;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Electricity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the donation providers under service 183. Picking one opens Donation2Enquiry, which loads
 * that provider's donation types from the same endpoint.
 */
public class Donation2 extends AppCompatActivity implements adapter_elect.clickItem {

    /**
     * The donation service Donation2Enquiry enquires and pays; its children are the providers.
     */
    private String ServiceId = "183";
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayout linProgressDonation;
    SharedPreferences preferences;
    /**
     * Rebuilt from scratch on each successful reply and never appended to, so a repeated load
     * cannot duplicate entries.
     */
    ArrayList<Electricity> arrayListProviders;
    String token, userID;
    Locale locale;
    /**
     * Null until getProviders first runs, which is why both onDestroy and getProviders check it
     * before calling stop.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_donation2);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_donation2List);
        recyclerView = findViewById(R.id.recycleDonation2);
        linProgressDonation = findViewById(R.id.linProgressDonation2);
        assign();
    }

    private void assign() {
        // Only "en" gets the left arrow; "ar", the default, and any other code get the right
        // arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" is used when nothing is stored, and it then goes into the request path as is.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // When offline no request is made, the list stays empty, and nothing in this screen tries
        // again.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getProviders();
        } else {
            linProgressDonation.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Donation2.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void getProviders() {
        // Any earlier queue is stopped before a new one replaces the field, so this screen never
        // keeps two live queues.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        // Path segments go in the order service id, token, agent id, each appended as a plain
        // string.
        String url = "https://api.example//api/InqueryMobServices/ServiceInDonations/" + ServiceId + "/" + token + "/" + userID;
        // A GET with a null body; everything the server needs is in the path.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                linProgressDonation.setVisibility(View.GONE);
                try {
                    // Only an exact "Success" builds the list; any other value shows Message, and
                    // a missing Response or Message key lands in the catch with try_again.
                    if (response.getString("Response").equals("Success")) {
                        JSONArray serviceList = response.getJSONArray("ServiceList");
                        arrayListProviders = new ArrayList<>();
                        for (int i = 0; i < serviceList.length(); i++) {
                            // Each entry must have Name and ServiceId; one missing key throws out
                            // of the loop, so no adapter is set and the list stays blank.
                            JSONObject object = serviceList.getJSONObject(i);
                            Electricity provider = new Electricity();
                            provider.setServiceName(object.getString("Name"));
                            provider.setServiceId(object.getString("ServiceId"));
                            arrayListProviders.add(provider);
                        }
                        // The layout manager and adapter are set on every success; an empty
                        // ServiceList gives an empty list with no message.
                        recyclerView.setLayoutManager(new LinearLayoutManager(Donation2.this));
                        recyclerView.setAdapter(new adapter_elect(Donation2.this, arrayListProviders));
                    } else {
                        Toast.makeText(Donation2.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Donation2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linProgressDonation.setVisibility(View.GONE);
                Log.e("** err providers", error.toString());
                // The exact class is compared, so subclasses of these errors get the generic
                // try_again toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Donation2.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Donation2.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Donation2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * data1 is the provider's ServiceId and data2 its name, the two extras Donation2Enquiry reads.
     */
    @Override
    public void moveDonation(String data1, String data2) {
        Intent intent = new Intent(this, Donation2Enquiry.class);
        intent.putExtra("ServiceProviderID", data1);
        intent.putExtra("ServiceProviderName", data2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void loadLanguage() {
        // Kept in a field, though only this method uses it.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Returns "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");
    }
}
