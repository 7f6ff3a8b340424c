/*
 * Collects a number for the chosen service, posts an invoice enquiry to the payments API, and on
 * success forwards the returned invoice figures plus the incoming extras to
 * PaymentListOnlinePayment. onCreate applies the stored locale, binds the views, and reads
 * ServiceID, ServiceName, Key and Value from the launching intent and the agent id and token from
 * the userinfo preferences. A tap on the button checks connectivity and a non-empty field, then
 * locks the button and shows a progress dialog before getInvoice sends the request on a lazily
 * created Volley queue. Every response and error path hides the dialog. An invalid-key error
 * overwrites the stored credentials and opens Login.
 */
package com.drarevel.mongezpay.activities.OnlinePayment;

import android.content.Context;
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

public class EnquiryListOnlinePayment extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView txtToolbar;
    private Button btn;
    private ProgressDialog progressDialog;
    /**
     * Both come from the launching intent and are passed on in both directions: back to the
     * category list and forward to the payment screen.
     */
    private String ServiceID, ServiceName;
    /**
     * Also read from the intent; Value is appended to the request URL, and both are forwarded
     * unchanged on success.
     */
    private String Key, Value;
    /**
     * Captured from the field at tap time, so the request body and the forwarded "number" extra
     * carry the same text.
     */
    private String Number;
    SharedPreferences preferences;
    String token;
    String userID;
    private EditText editTextNum;
    /**
     * Created on the first enquiry and reused for later ones; stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();// apply the saved locale before inflating the layout
        setContentView(R.layout.activity_enquiry_list_online_payment);
        init();
        onClick();

    }

    @Override
    protected void onDestroy() {
        // Stays null if no enquiry was ever sent, so the queue is only stopped when one exists.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_onlinePay);
        txtToolbar = findViewById(R.id.serviceName);
        btn = findViewById(R.id.show_res);
        editTextNum = findViewById(R.id.txtNum);
        assign();

    }

    private void assign() {
        progressDialog = new ProgressDialog(this);

        // Any code other than "en", including the default "ar", gets the right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        ServiceID = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        Key = getIntent().getStringExtra("Key");
        Value = getIntent().getStringExtra("Value");
        // Mode 0 is MODE_PRIVATE; a missing token or id reads as "0" and is sent as-is.
        preferences = getSharedPreferences("userinfo", 0);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        Log.e("** service", "ss" + ServiceName);
        txtToolbar.setText(ServiceName);


    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation carries ServiceID and ServiceName to the category list.
                Intent intent = new Intent(EnquiryListOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", ServiceID);
                intent.putExtra("ServiceName", ServiceName);
                startActivity(intent);
            }

        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if the network is available
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // An empty field shows a toast and sends nothing; whitespace-only text is not
                    // empty and is sent.
                    if (editTextNum.getText().toString().isEmpty()) {
                        Toast.makeText(EnquiryListOnlinePayment.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button stays unclickable until a listener re-enables it, so repeated
                        // taps cannot queue duplicate enquiries while one is in flight.
                        btn.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        Number = editTextNum.getText().toString();
                        getInvoice();
                    }
                } else {
                    Toast.makeText(EnquiryListOnlinePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    private void getInvoice() {

        String url;

        if (requestQueue == null) {
            // A HurlStack built with the socket factory from VolleyNetwork; the null argument
            // means no URL rewriter.
            requestQueue = Volley.newRequestQueue(this,
                    new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);
            jsonBody.put("Phone", Number);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        url = "https://payments-api.example//api/v2/InqueryMobServices/GetInvoce";

        // Value is appended raw as the shhipping_val query parameter; for example, Value "5" gives
        // ".../GetInvoce?shhipping_val=5".
        String s = url + "?shhipping_val=" + Value;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                s, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());

                try {
                    // Both keys are required; if either is absent, getString throws into the catch
                    // below, which shows try_again and unlocks the button.
                    String res = response.getString("Response");
                    String msg = response.getString("Message");

                    // The comparison is exact and case-sensitive; any Response other than
                    // "Success" or "Error" just shows Message.
                    if (res.equals("Success")) {
                        // All six fields are read before the intent is built, so a missing field
                        // aborts into the catch without navigating.
                        String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        String CustomerName = response.getString("CustomerName");
                        String ServiceCost = response.getString("ServiceCost");
                        Boolean BalancePayable = response.getBoolean("BalancePayable");


                        Intent i = new Intent(EnquiryListOnlinePayment.this, PaymentListOnlinePayment.class);
                        i.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                        i.putExtra("Commission", Commission);
                        i.putExtra("EndUserPay", EndUserPay);
                        i.putExtra("CustomerName", CustomerName);
                        i.putExtra("ServiceCost", ServiceCost);
                        i.putExtra("BalancePayable", BalancePayable);

                        // The entered number goes under the lowercase key "number", alongside the
                        // extras this screen itself received.
                        i.putExtra("number", Number);
                        i.putExtra("Key", Key);
                        i.putExtra("Value", Value);
                        i.putExtra("ServiceID", ServiceID);
                        i.putExtra("ServiceName", ServiceName);
                        startActivity(i);
                        // The dialog is hidden and the button re-enabled after startActivity, so
                        // the screen is usable again when the user comes back.
                        progressDialog.HideProgressDialog();
                        btn.setClickable(true);

                    } else if (res.equals("Error")) {
                        // The match is on the exact text, including the trailing space; any other
                        // wording falls to the toast branch.
                        if (msg.equals("Invalied SecretKey ")){
                            preferences = getSharedPreferences("userinfo", 0);
                            // The token and id become "x" and credit becomes "0", through three
                            // separate apply calls, before Login is opened.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i = new Intent(EnquiryListOnlinePayment.this, Login.class);
                            startActivity(i);
                            progressDialog.HideProgressDialog();
                        }else {
                            Toast.makeText(EnquiryListOnlinePayment.this, msg, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btn.setClickable(true);
                        }
                    } else {
                        Toast.makeText(EnquiryListOnlinePayment.this, msg, Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();
                        btn.setClickable(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    Toast.makeText(EnquiryListOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    btn.setClickable(true);

                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                btn.setClickable(true);
                progressDialog.HideProgressDialog();
                // The exact class is compared, so subclasses fall through. For example, a
                // ClientError, which extends ServerError, does not match here and shows try_again.
                if (error.getClass() == TimeoutError.class) {
                    Toast.makeText(EnquiryListOnlinePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass() == ServerError.class) {
                    Toast.makeText(EnquiryListOnlinePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(EnquiryListOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Sets a 60-second timeout with a retry count of -1, so the first failure is reported
        // without a retry; a zero backoff keeps the timeout fixed.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);


    }

    private void loadLanguage() {

        String lang = getLangCode();
        // The locale is built from the stored code, with "ar" used when nothing is saved.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the resources' configuration makes later getString calls and layout inflation
        // use this locale; setDefault also changes the process-wide default locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());


    }

    /**
     * Reads "key_lang" from the private "lang" preferences file.
     */
    private String getLangCode() {
        SharedPreferences myshratedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return myshratedPreferences.getString("key_lang", "ar");//ar is the defaultlang

    }
}
