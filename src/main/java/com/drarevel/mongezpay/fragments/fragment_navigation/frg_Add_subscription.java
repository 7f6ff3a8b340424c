/*
 * Fetches the service providers available to the logged-in agent and lists them in a RecyclerView.
 * onCreateView applies the saved language, then init binds views and reads the agent id and token
 * from "userinfo". The toolbar back action is wired next, and getSubscribe starts only if
 * AppStatus reports a connection. A successful response is parsed into Data items for
 * adapter_subscription. An error naming an unknown agent or a bad key wipes the stored credentials
 * and restarts at Login. Each handled outcome (providers, none, known error, parse failure,
 * network failure) hides the progress dialog shown before the request.
 */
package com.drarevel.mongezpay.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.adapter.adapter_subscription;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.subscription.Data;
import com.drarevel.mongezpay.model.subscription.Subscription;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frg_Add_subscription extends Fragment {
    Toolbar toolbar;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    String token, userID;
    Locale locale;
    frg_speed frgSpeed;
    Subscription subscription;
    adapter_subscription adapterSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_add_subscription, container, false);
        init(v);
        onClick();
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            progressDialog.ShowProgressDialog(true);
            getSubscribe();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

        return v;
    }


    private void getSubscribe() {
        // Builds a new queue for this one request, on a HurlStack using VolleyNetwork's SSL socket
        // factory; both callbacks stop it once the answer arrives.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        // Agent id and token are sent as path segments; both are "0" if nothing was saved at
        // login.
        String url = "https://api.paygate.example//api/GetServicesProvider/" + userID + "/" + token;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stopped first because this queue exists only for this single request.
                requestQueue.stop();
                try {
                    // Only "Success" and "Error" are handled; any other value leaves the progress
                    // dialog showing and the list empty.
                    if (response.getString("Response").equals("Success")) {

                        JSONArray jsonArray = response.getJSONArray("Data");
                        ArrayList<Data> subscriptionList = new ArrayList<>();
                        // Every element must carry Id, Name and Notes; one missing key throws
                        // JSONException, which drops the whole list and toasts the exception
                        // message.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Data data = new Data();
                            JSONObject j = jsonArray.getJSONObject(i);
                            data.setId(j.getString("Id"));
                            data.setName(j.getString("Name"));
                            data.setNotes(j.getString("Notes"));
                            subscriptionList.add(data);
                        }
                        // A successful response with an empty Data array is treated as "no
                        // provider" rather than showing an empty list.
                        if (subscriptionList.size() == 0) {
                            progressDialog.HideProgressDialog();
                            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            adapterSubscription = new adapter_subscription(getActivity(), subscriptionList);
                            // Vertical and not reversed; the layout manager and adapter are set
                            // only once a non-empty list has arrived.
                            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(manager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapterSubscription);
                            progressDialog.HideProgressDialog();
                        }

                    } else if (response.getString("Response").equals("Error")) {
                        String errorMSG = response.getString("Message");
                        // Compared exactly, trailing space included, so a message without that
                        // space falls to the plain toast branch.
                        if (errorMSG.equals("Agent Not Found ") || errorMSG.equals("Invalied Secret Key , Try Again Later ")) {

                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Replaces token and id with "x" and credit with "0", so later screens
                            // reading "userinfo" no longer get the old credentials.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            // Clears the current task so Back cannot return to this screen after
                            // being sent to Login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progressDialog.HideProgressDialog();
                        } else {
                            Toast.makeText(getActivity(), errorMSG, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err api", error.toString());
                requestQueue.stop();
                progressDialog.HideProgressDialog();
                // Matches exact classes, so a subclass of TimeoutError or ServerError gets the
                // generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_subscription);
        recyclerView = v.findViewById(R.id.recycle_subscription);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getActivity());
        // "0" defaults apply when no login has stored these keys; they are then sent as-is in the
        // request URL.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Only "en" and "ar" set an icon; any other saved code leaves the toolbar without a
        // navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        frgSpeed = new frg_speed();
    }


    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration con = new Configuration();
        con.locale = locale;
        getResources().updateConfiguration(con, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String lang = prefs.getString("key_lang", "ar");
        // Logs the language code at error level on every call, including the two calls in init.
        Log.e("**code", lang);
        return lang;
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to Home, clearing the activities above it.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
