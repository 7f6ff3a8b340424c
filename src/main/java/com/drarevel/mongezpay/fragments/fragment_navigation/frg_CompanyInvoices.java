/*
 * Lets the agent enter a phone number, asks the server for the company invoice tied to it, and
 * opens CompanyInvoicesPay with the returned amounts. init binds views, reads the agent id and
 * token, and creates the one request queue that getInovoice reuses for every enquiry.
 * onDestroyView cancels whatever is still pending and stops that queue. The phone field is
 * disabled while a request runs and re-enabled on each failure path except the credential reset,
 * while a success moves on to the payment screen. An "Invalied SecretKey" message wipes the stored
 * credentials and restarts at Login.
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
import com.drarevel.mongezpay.activities.CompanyInvoices.CompanyInvoicesPay;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_CompanyInvoices extends Fragment {
    Toolbar toolbar;
    EditText phone;
    Locale locale;
    SharedPreferences preferences;
    Button enquiry;
    String token, userID;
    ProgressDialog progressDialog;
    /**
     * Shared by every enquiry on this view; it lives from init until onDestroyView.
     */
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_companyinvoices, container, false);
        init(v);
        onClick();
        return v;
    }

    @Override
    public void onDestroyView() {
        if (requestQueue != null) {
            // The filter returns true for every request, so all pending enquiries are cancelled
            // and Volley delivers none of their callbacks to the destroyed view.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
        // Called after the cleanup so the queue is released before the view hierarchy goes away.
        super.onDestroyView();
    }

    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_companyInvoices);
        phone = v.findViewById(R.id.phone_company);
        enquiry = v.findViewById(R.id.enquiry_invoice);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getActivity());
        // Built once per view here, unlike a queue created inside each request method.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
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
        Log.e("**code", lang);
        return lang;
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {


                    // Only emptiness is checked; any non-empty text, e.g. "12", is sent to the
                    // server unchanged.
                    if (phone.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {

                        // Disabled so the number cannot change while the enquiry is in flight; it
                        // stays disabled after a success.
                        phone.setEnabled(false);
                        progressDialog.ShowProgressDialog(false);
                        getInovoice(phone.getText().toString());


                    }


                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    private void getInovoice(String txt_phone) {
        // Request body carries the stored agent id, secret key and the entered phone number.
        JSONObject user_data = new JSONObject();
        try {
            user_data.put("AgentId", userID);
            user_data.put("SecretKey", token);
            user_data.put("Phone", txt_phone);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.paygate.example//api/CompanyInvoices/get", user_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("** repsonse", response.toString());
                try {
                    if (response.getString("Response").equals("Success")) {
                        // Each getString throws JSONException if its key is absent, sending
                        // control to the catch block without opening the payment screen.
                        String txt_amount_in_service_provider=response.getString("AmountInServiceProvider");
                        String txt_service_cost=response.getString("ServiceCost");
                        String txt_Commission=response.getString("Commission");
                        String txt_EndUserPay=response.getString("EndUserPay");
                        // Read but discarded: these calls only require the three keys to be
                        // present, since a missing one throws.
                        response.getString("WillBeDeducted");
                        response.getString("BalancePayable");
                        response.getString("LasttCredit");

                        // Passes the four amounts and the phone number as string extras under the
                        // same names the response used.
                        Intent intent=new Intent(getActivity(),CompanyInvoicesPay.class);
                        intent.putExtra("AmountInServiceProvider",txt_amount_in_service_provider);
                        intent.putExtra("ServiceCost",txt_service_cost);
                        intent.putExtra("Commission",txt_Commission);
                        intent.putExtra("EndUserPay",txt_EndUserPay);
                        intent.putExtra("phone",txt_phone);
                        startActivity(intent);
                        progressDialog.HideProgressDialog();

                    } else {
                        // Any non-"Success" response lands here; a missing "Message" key also
                        // throws into the catch block.
                        if (response.getString("Message").equals("Invalied SecretKey")) {
                            progressDialog.HideProgressDialog();
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            // Other server errors show the server's own message and let the user
                            // edit the number again.
                            progressDialog.HideProgressDialog();
                            phone.setEnabled(true);
                            Toast.makeText(getActivity(), response.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    }

                } catch (JSONException e) {
                    // A malformed response shows no toast; it only hides the dialog and re-enables
                    // the field.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    phone.setEnabled(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                phone.setEnabled(true);
                Log.e("** err api", error.toString());
                progressDialog.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        });
        // 30 second timeout; with a maximum retry count of -1 and no backoff, the policy allows no
        // retries, so a timed-out enquiry goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);

    }


}
