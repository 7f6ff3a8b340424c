/*
 * Shows the credit balance of each center linked to the logged-in agent. On creation it applies
 * the saved language, reads the stored user id and token, shows a spinner dialog and posts both
 * values to the agents-credit endpoint. The "MyAgentsCredit" array in the reply becomes
 * credit_agent items, which adapter_credit_agent binds to a vertical RecyclerView. The empty-list,
 * list, "Error", parse-failure and network-error paths each dismiss the shared progress dialog.
 */
package com.drarevel.mongezpay.activities.SellerService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.adapter.adapter_credit_agent;
import com.drarevel.mongezpay.model.credit_agent;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditAgents extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    adapter_credit_agent adapter_agent;
    Locale locale;
    /**
     * Rebuilt on every "Done" response, with its capacity set to the array's length.
     */
    ArrayList<credit_agent> credit_agentArrayList;
    SharedPreferences preferences;
    String token, userID;
    /**
     * Shown in assign() before the request starts and dismissed by the response handlers.
     */
    ProgressDialog progressDialog;
    /**
     * Created in show_credit() and stopped in onDestroy().
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be set before setContentView so the layout inflates with strings in
        // the saved language.
        loadLanguage();
        setContentView(R.layout.activity_credit_agents);
        init();
        onclick();
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped after the superclass teardown, so its dispatcher threads do not
        // outlive the screen.
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_credit_agent);
        recyclerView = findViewById(R.id.recycle_credit_agent);
        assign();
    }

    private void assign() {
        // English gets a left-pointing back arrow and Arabic a right-pointing one; any other code
        // sets no navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing credentials fall back to "0" and are sent unchanged; the server's reply decides
        // what follows.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog is shown before the request so it covers the whole network round trip.
        progressDialog.show();
        show_credit(userID, token);

    }

    private void onclick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditAgents.this, Home.class);
                // Clearing the task leaves Home as the only activity, so Back cannot return to
                // this list.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


    }


    private void show_credit(String userID, String token) {
        // A new queue is built on each call; assign() calls show_credit() once per activity
        // creation.
        queue = Volley.newRequestQueue(CreditAgents.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        JSONObject parms = new JSONObject();
        try {
            parms.put("AgentId", userID);
            parms.put("SecretKey", token);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Log.e("** err json 1", e.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.paycenter.example//api/Agents/GetMyAgentsCredit", parms, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String err = response.getString("Response");
                    // Only "Done" and "Error" are handled; a "Done" reply carries its rows under
                    // "MyAgentsCredit".
                    if (err.equals("Done")) {
                        JSONArray jsonArray_user = new JSONArray();
                        jsonArray_user = response.getJSONArray("MyAgentsCredit");
                        JSONObject jsonObject;
                        Log.e("** user", "" + jsonArray_user);
                        credit_agentArrayList = new ArrayList<>(jsonArray_user.length());
                        // An empty array shows a no-credit toast and leaves the RecyclerView
                        // without an adapter.
                        if (jsonArray_user.length() == 0) {
                            Toast.makeText(CreditAgents.this, getResources().getString(R.string.not_credit), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else {
                            Log.e("** response", "enter");
                            for (int i = 0; i < jsonArray_user.length(); i++) {
                                jsonObject = (JSONObject) jsonArray_user.get(i);
                                credit_agent c = new credit_agent();
                                c.setCenterName(jsonObject.getString("CenterName"));
                                // getInt accepts a number or a numeric string, so "CenterNumber":
                                // "12" gives 12; any other value throws JSONException and jumps to
                                // the catch below.
                                c.setCenterNumber(jsonObject.getInt("CenterNumber"));
                                c.setCreadit(jsonObject.getInt("creadit"));
                                credit_agentArrayList.add(c);
                            }
                            // The adapter and layout manager are attached only after the loop
                            // finishes, so a parse error partway through leaves no rows shown; 3
                            // array entries give 3 rows in array order.
                            adapter_agent = new adapter_credit_agent(CreditAgents.this, credit_agentArrayList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(CreditAgents.this, RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter_agent);
                            progressDialog.dismiss();
                        }

                    } else if (err.equals("Error")) {
                        // The server's message is shown exactly as sent, without a localized
                        // string.
                        Toast.makeText(CreditAgents.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Log.e("** err json 2", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are matched by exact class, so a subclass of TimeoutError or ServerError
                // falls through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CreditAgents.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                Log.e("** err", error.toString());
                progressDialog.dismiss();
            }
        });
        // Each attempt waits up to 50 seconds, and the zero backoff multiplier keeps that timeout
        // fixed.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        queue.add(request);

    }

    private void loadLanguage() {
        // The locale is set both as the JVM default and in the resources configuration, so
        // getString calls and inflated layouts agree.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to Arabic when nothing has been saved; preferences are read on every call,
        // and assign() can call it twice.
        String code = preferences.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }
}
