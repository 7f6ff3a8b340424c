/*
 * Lets a signed-in user open a support ticket with a title and a description. init sets up the
 * toolbar, reads the stored user id and token, and wires the add button. The button sends only
 * when the device is online and both fields are non-empty. addTicket creates the Volley queue on
 * first use, posts the fields and acts on the reply's status. A saved ticket returns to Home, an
 * unknown token wipes the stored credentials and opens Login, and any other status shows a failure
 * toast.
 */
package com.drarevel.mongezpay.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_newTicket extends Fragment {

    Toolbar toolbar;
    ProgressDialog progress;
    SharedPreferences preferences;
    String token, userID;
    EditText address,description;
    Button add;
    Locale locale;
    /**
     * Stays null until the first submission. addTicket then creates it, and onDestroy stops it and
     * clears it.
     */
    RequestQueue rq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflating, so the layout's strings come out in the stored
        // language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_new_ticket, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stopped in onDestroy rather than onDestroyView, so the queue survives view recreation
        // for as long as the fragment lives. Clearing it lets addTicket build a fresh one if it is
        // needed again.
        if (rq != null) {
            rq.stop();
            rq = null;
        }
        super.onDestroy();
    }
    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_newTicket);
        progress = new ProgressDialog(getActivity());

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            // Any code other than "en", including the default "ar", gets the right-pointing arrow.
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        // Both fall back to "0" when nothing is stored, and that value is sent as is.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        address=view.findViewById(R.id.title_ticket);
        description=view.findViewById(R.id.details_ticket);
        add=view.findViewById(R.id.addTicket);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()){

                    // Only empty text is rejected; a field made of spaces still counts as filled.
                    if (!address.getText().toString().isEmpty() && !description.getText().toString().isEmpty()){
                        addTicket();
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }

                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    private void loadLanguage()
    {


        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        String code = sharedPreferences.getString("key_lang", "ar");
        return code;
    }

    private void addTicket() {

        // Shown before the request is built. Every branch of both callbacks hides it again,
        // including the JSON catch.
        progress.ShowProgressDialog(true);

        // The request queue is created on the first submission and reused afterwards.
        if (rq == null) {
            rq = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }

        JSONObject json = new JSONObject();

        try {
            // These keys are what the endpoint receives, so keep them exactly as written when
            // editing.
            json.put("usid", userID);
            json.put("tooken", token);
            json.put("Title", address.getText().toString());
            json.put("Des", description.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , "https://payments.example//api/servicesapi/addTicket"
                , json
                , new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String status = response.getString("status");
                    // Both capitalisations count as success. The user is sent to Home with the
                    // task cleared.
                    if (status.equals("saved") || status.equals("Saved")) {
                        progress.HideProgressDialog();
                        Toast.makeText(getActivity(), getResources().getString(R.string.addTicket), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(),Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (status.equals("tookeen not found")) {

                        // This status ends the session. Token and id are overwritten with "x" and
                        // credit with "0", then Login opens in a new task, so the stored
                        // credentials no longer hold a usable token.
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);

                        progress.HideProgressDialog();

                    }
                    else {
                        // Any other status value shows a generic failure toast.
                        Toast.makeText(getActivity(), getResources().getString(R.string.failAdd), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();

                }

            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                // Errors are matched by exact class. Subclasses get the generic try-again message.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });


        // Caching is off, so each submission reaches the server and no stored reply is reused.
        jsonObjectRequest.setShouldCache(false);

        // Each attempt gets 20000 ms with no backoff. A negative retry count means the first
        // failure is not retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                -1,
                0.0F));

        rq.add(jsonObjectRequest);
    }
}
