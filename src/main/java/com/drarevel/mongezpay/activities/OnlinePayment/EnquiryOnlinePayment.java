/*
 * Asks for a service-specific number, posts an invoice enquiry, and on success opens
 * PaymentOnlinePayment with the invoice figures, the service id and name, and the entered number.
 * assign picks the field's label, and for some ids a digits-only keyboard, from the ServiceID
 * extra; it also loads the agent id and token from the userinfo preferences. A tap checks
 * connectivity and a non-empty field, locks the button and shows a progress dialog, then
 * getInvoice posts through a lazily created Volley queue. Any response or error unlocks the button
 * and hides the dialog before it is handled. An invalid-key error overwrites the stored
 * credentials and opens Login.
 */
package com.drarevel.mongezpay.activities.OnlinePayment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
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

public class EnquiryOnlinePayment extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView textToolbar;
    private TextView textName;
    private EditText txtNum;
    private Button show_res;
    private ProgressDialog progressDialog;
    /**
     * Phone holds whatever the field contains, whichever label the ServiceID selected.
     */
    private String userID, ServiceID, ServiceName, Phone;
    private SharedPreferences preferences;
    private String token;
    /**
     * Created on the first enquiry and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Runs before setContentView so the inflated layout picks up the stored locale.
loadLanguage();
        setContentView(R.layout.activity_enquiry_online_payment);
init();
onClick();
    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_onlinePay);
        textToolbar = findViewById(R.id.serviceName);
        textName = findViewById(R.id.textName);

        show_res = findViewById(R.id.show_res);
        txtNum = findViewById(R.id.txtNum);

        assign();
    }

    private void assign() {

        progressDialog = new ProgressDialog(this);
        ServiceID = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        // The ServiceID extra must be present, because equals is called on it. "237", "238" and
        // "239" also switch the keyboard to digits; "248" and "247" only change the label; any
        // other id keeps the layout's label and input type.
        if(ServiceID.equals("237"))
        {
            textName.setText(getResources().getString(R.string.mobile_num));
            txtNum.setInputType(InputType.TYPE_CLASS_NUMBER);

        }else if(ServiceID.equals("238"))
        {
            textName.setText(getResources().getString(R.string.registrationNumber));
            txtNum.setInputType(InputType.TYPE_CLASS_NUMBER);

        }
        else if (ServiceID.equals("239"))
        {
            textName.setText(getResources().getString(R.string.fawryCode));
            txtNum.setInputType(InputType.TYPE_CLASS_NUMBER);

        }
        else if (ServiceID.equals("248"))
        {
            textName.setText(getResources().getString(R.string.payNum));

        }
        else if (ServiceID.equals("247"))
        {
            textName.setText(getResources().getString(R.string.orderNum));

        }

        // Any code other than "en", including the default "ar", gets the right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        textToolbar.setText(ServiceName);

        // Mode 0 is MODE_PRIVATE; a missing token or id reads as "0" and is sent as-is.
        preferences = getSharedPreferences("userinfo", 0);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation opens the category screen without any extras.
                Intent intent = new Intent(EnquiryOnlinePayment.this, CategoryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        });
        show_res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if the network is available
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // An empty field shows a toast and sends nothing; whitespace-only text still
                    // counts as input.
                    if (txtNum.getText().toString().isEmpty()) {
                        Toast.makeText(EnquiryOnlinePayment.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button stays unclickable until a response or error arrives, so
                        // repeated taps cannot send duplicate enquiries.
                        show_res.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        Phone = txtNum.getText().toString();
                        getInvoice();

                    }
                } else {
                    Toast.makeText(EnquiryOnlinePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private void getInvoice() {
        if (requestQueue == null) {
            // A HurlStack built with the socket factory from VolleyNetwork; the null argument
            // means no URL rewriter.
            requestQueue = Volley.newRequestQueue(this,
                    new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", Phone);


        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            show_res.setClickable(true);

        }
        // Unlike the list variant, no query parameter is appended; only the JSON body identifies
        // the request.
        String url = "https://payments-api.example//api/v2/InqueryMobServices/GetInvoce";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlocking the button and hiding the dialog before parsing means every outcome,
                // including a parse failure, leaves the screen usable.
                show_res.setClickable(true);
                progressDialog.HideProgressDialog();
                try {
                    Log.e("** response", response.toString());
                    String res = response.getString("Response");
                    // Only "Success" and "Error" are handled; any other Response value shows
                    // nothing.
                    if (res.equals("Success"))


                    {
                        // All six fields are read before the intent is built, so a missing one
                        // jumps to the catch without navigating.
                        String  AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String  ServiceCost = response.getString("ServiceCost");

                        String  Commission = response.getString("Commission");
                        String  EndUserPay = response.getString("EndUserPay");
                        Boolean  BalancePayable = response.getBoolean("BalancePayable");
                        String  Name = response.getString("CustomerName");



                        Intent intent = new Intent(EnquiryOnlinePayment.this, PaymentOnlinePayment.class);
                        intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                        intent.putExtra("ServiceCost",ServiceCost);

                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",EndUserPay);
                        // The customer name goes under "Name" and the number under "Number", which
                        // differ from the keys the list variant uses.
                        intent.putExtra("Name",Name);
                        intent.putExtra("BalancePayable",BalancePayable);

                        intent.putExtra("ServiceID",ServiceID);
                        intent.putExtra("ServiceName",ServiceName);
                        intent.putExtra("Number",Phone);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (res.equals("Error")) {

                        // Message is read only in the Error branch, so a Success response does not
                        // need it.
                        String msg = response.getString("Message");
                        // The match is on the exact text, including the trailing space; any other
                        // wording is shown as a toast.
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", 0);
                            // The token and id become "x" and credit becomes "0", through three
                            // separate apply calls, before Login is opened.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i = new Intent(EnquiryOnlinePayment.this, Login.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(EnquiryOnlinePayment.this, msg, Toast.LENGTH_SHORT).show();

                        }

                    }


                } catch (JSONException e) {
                    // A parse failure is only logged; the dialog is already hidden and the button
                    // already unlocked.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                show_res.setClickable(true);

                // The exact class is compared, so a ClientError, which extends ServerError, falls
                // to the generic try_again message.
                if (error.getClass() == TimeoutError.class) {
                    Toast.makeText(EnquiryOnlinePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass() == ServerError.class) {
                    Toast.makeText(EnquiryOnlinePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(EnquiryOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 20-second timeout with a retry count of -1, so the first failure is reported
        // without a retry; a zero backoff keeps the timeout fixed.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // Stays null if no enquiry was sent, so stop runs only when a queue exists.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void loadLanguage() {

        String lang = getLangCode();
        // The locale is built from the stored code, with "ar" used when nothing is saved.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the resources' configuration makes later getString calls and inflation use this
        // locale; setDefault also changes the process-wide default locale.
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
