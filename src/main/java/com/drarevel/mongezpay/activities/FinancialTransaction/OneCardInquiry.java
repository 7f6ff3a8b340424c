/*
 * Collects an account number, phone and amount, and asks the server for a quote on a fixed service
 * id. On success it starts OneCardPay with the quoted figures plus the entered fields. onCreate
 * sets the language and layout, init binds the fields and button, and assign creates the progress
 * dialog, request queue and stored credentials that inquiry sends. The button fires only when
 * online and all three fields are non-empty; it then locks itself and shows progress, which the
 * listeners in inquiry release on error replies and failures. An Error reply carrying the
 * invalid-key message overwrites the stored credentials and opens Login.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the OneCard account number, the customer's phone and the charge amount, asks the invoice
 * endpoint for the cost, and hands the quote to OneCardPay.
 */
public class OneCardInquiry extends AppCompatActivity {
    Toolbar  toolbar;
    EditText textView_numAcc, textView_phone, textView_amount;
    Button   btn_inquiry;
    String   token, userID;
    /**
     * Fixed service id; OneCardPay pays the same one.
     */
    String   ServiceID = "27";
    Locale   locale;
    /**
     * Created in assign and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    SharedPreferences preferences;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_one_card_inquiry);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Here super.onDestroy runs first and the queue is stopped after; the null check covers a
        // destroy before assign set the field.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_oneCardInquiry);
        textView_numAcc = findViewById(R.id.numAcc_oneCardInquiry);
        textView_phone = findViewById(R.id.phone_oneCardInquiry);
        textView_amount = findViewById(R.id.amount_oneCardInquiry);
        btn_inquiry = findViewById(R.id.show_res);
        assign();
    }

    private void assign() {
        progressDialog = new ProgressDialog(this);
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Falls back to "0" when nothing is stored; these values go into the request body
        // unchanged.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OneCardInquiry.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Emptiness is the only local check, so whitespace or a non-numeric amount
                    // reaches the server as typed.
                    if (!textView_numAcc.getText().toString().isEmpty() && !textView_phone.getText().toString().isEmpty() && !textView_amount.getText().toString().isEmpty()) {
                        // Locked while the request is in flight; the error paths unlock it.
                        btn_inquiry.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        // The amount is passed as text, while inquiry reads the phone straight
                        // from its field.
                        inquiry(textView_amount.getText().toString());
                    } else {
                        Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The amount travels in the query string like the other charge inquiries; the account number
     * is only needed when paying, where OneCardPay sends it as cType.
     */
    private void inquiry(String Amount) {
        // CustomerPhone is always sent as an empty string; the entered phone goes under Phone.
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
            object.put("Phone", textView_phone.getText().toString());
            object.put("CustomerPhone", "");
        } catch (JSONException e) {
            // Only the dialog is hidden on a JSON failure; the request is still built and sent
            // below, and the button stays locked until a listener releases it.
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }
        // The amount is appended as typed; an amount of 50 ends the URL with shhipping_val=50.
        String URL = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + Amount;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // Both keys are read before branching, so a missing one sends control to the
                    // catch, which hides the dialog and unlocks the button.
                    String Response = response.getString("Response");
                    String message = response.getString("Message");
                    if (Response.equals("Success")) {
                        // OneCardPay reads these keys, and BalancePayable as a boolean.
                        Intent intent = new Intent(OneCardInquiry.this, OneCardPay.class);
                        // Android's JSONObject.getString coerces numbers to text, so numeric
                        // figures arrive at OneCardPay as strings; getBoolean likewise accepts
                        // "true" or "false" strings.
                        intent.putExtra("AmountInServiceProvider", response.getString("AmountInServiceProvider"));
                        intent.putExtra("ServiceCost", response.getString("ServiceCost"));
                        intent.putExtra("Commission", response.getString("Commission"));
                        intent.putExtra("EndUserPay", response.getString("EndUserPay"));
                        intent.putExtra("BalancePayable", response.getBoolean("BalancePayable"));
                        intent.putExtra("phone", textView_phone.getText().toString());
                        intent.putExtra("serviceID", ServiceID);
                        intent.putExtra("num_acc", textView_numAcc.getText().toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // On success only the dialog is hidden; the button is not unlocked on this
                        // path.
                        progressDialog.HideProgressDialog();
                    } else if (Response.equals("Error")) {
                        // The message is compared exactly, trailing space included; any other
                        // Error message is shown as a long toast.
                        if (message.equals("Invalied SecretKey ")) {
                            // The store is reopened, then token and id become "x" and credit "0",
                            // each through its own apply, before Login starts in a new, cleared
                            // task.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(OneCardInquiry.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(OneCardInquiry.this, message, Toast.LENGTH_LONG).show();
                        }
                        // Both Error branches end here, so the dialog is hidden and the button
                        // unlocked after the logout too.
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    btn_inquiry.setClickable(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry", error.toString());
                // The exact class is compared, so subclasses of these errors fall to the generic
                // try_again toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OneCardInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // One attempt only: an inquiry that times out is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        // Stored in a field and set as the process default before the layout is inflated in
        // onCreate.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Returns "ar" when no language has been saved.
        return sharedPreferences.getString("key_lang", "ar");
    }
}
