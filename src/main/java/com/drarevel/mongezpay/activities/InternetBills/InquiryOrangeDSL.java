/*
 * Runs a bill inquiry for an internet line identified by a governorate code plus a phone number,
 * then opens the payment screen with the quoted figures. onCreate applies the saved language,
 * inflates the layout, binds views and session values in init/assign, and wires listeners in
 * onClick. A button press checks connectivity and the three inputs, then calls inquiry, which
 * POSTs agent credentials and the combined phone with service id "31" and the amount in the query
 * string. The response either forwards amounts to Internet_bills_pay, logs the user out on an
 * invalid-key message, or shows an error. The request queue created in assign is stopped in
 * onDestroy.
 */
package com.drarevel.mongezpay.activities.InternetBills;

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
 * Single inquiry screen; the button is disabled while a request is in flight and re-enabled by
 * every error path.
 */
public class InquiryOrangeDSL extends AppCompatActivity {
    Toolbar toolbar;
    TextView title;
    EditText textView_gov,textView_phone,textView_amount;
    Button btn_inquiry;
    /**
     * Session token from the "userinfo" preferences, sent as SecretKey in each inquiry; it is "0"
     * when nothing is stored.
     */
    String token;
    String titles,userID,credit="";
    Locale locale;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale must be applied before setContentView so the layout inflates with the chosen
        // language's resources.
        loadLanguage();
        setContentView(R.layout.activity_internet_orange_dsl);
        // init must run before onClick because the listeners are attached to views that init looks
        // up.
        init();
        onClick();
    }
    private void init(){
        toolbar=findViewById(R.id.toolbar_internet_bill);
        title=findViewById(R.id.toolbar_title);
        textView_gov=findViewById(R.id.govern_code);
        textView_phone =findViewById(R.id.tel_num);
        textView_amount=findViewById(R.id.amountOrange);
        btn_inquiry=findViewById(R.id.show_res);
        // assign runs last in init since it sets the toolbar icon and title text on views found
        // just above.
        assign();
    }
    private void assign(){
        progressDialog=new ProgressDialog(this);
        // One queue per activity, built on a HurlStack using the socket factory from
        // VolleyNetwork.
        requestQueue= Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
        token=preferences.getString("usertoken", "0");
        userID= preferences.getString("userid", "0");
        credit= preferences.getString("credit", "0");
        // Any stored code other than "en", including the "ar" default, gets the right-pointing
        // arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // The incoming title is shown here and also forwarded as the "Title" extra to the payment
        // screen.
        titles=getIntent().getStringExtra("title");
        title.setText(titles);
    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InquiryOrangeDSL.this, Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog and button lock come only after the online check and the
                // non-empty check both pass, so a rejected tap leaves the screen usable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!textView_amount.getText().toString().isEmpty() && !textView_gov.getText().toString().isEmpty() && !textView_phone.getText().toString().isEmpty()){
                        progressDialog.ShowProgressDialog(false);
                        // Blocks repeat taps; it is re-enabled only by the error and parse-failure
                        // paths below.
                        btn_inquiry.setClickable(false);
                        inquiry("31", textView_amount.getText().toString());
                    }else{
                        Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(InquiryOrangeDSL.this,getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void loadLanguage(){
        String language = getLangCode();
        locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return sharedPreferences.getString("key_lang", "ar");
    }
    /**
     * Builds the JSON body from the session fields and the governorate and phone inputs, posts it,
     * and routes the reply to the matching screen or message.
     */
    private void inquiry(final String serviceID, String Amount){
        JSONObject object=new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceID);
            // Governorate code and number are joined with a hyphen, e.g. gov "2" and phone
            // "12345678" give "2-12345678".
            object.put("Phone", textView_gov.getText().toString()+"-"+textView_phone.getText().toString());
            object.put("CustomerPhone","");

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        // The amount text is appended unencoded to the query string, not sent in the JSON body.
        String URL="https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+Amount;
        final JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // getString throws JSONException when a key is missing, which sends control to
                    // the catch block below.
                    String Response=response.getString("Response");
                    String message=response.getString("Message");
                    // Only "Success" and "Error" are handled; for any other value neither branch
                    // runs, so the dialog and the disabled button are left as they are.
                    if (Response.equals("Success")){
                        String AmountInServiceProvider=response.getString("AmountInServiceProvider");
                        String ServiceCost=response.getString("ServiceCost");
                        String Commission=response.getString("Commission");
                        String EndUserPay=response.getString("EndUserPay");
                        String WillBeDeducted=response.getString("WillBeDeducted");
                        String LasttCredit=response.getString("LasttCredit");
                        // org.json's getBoolean accepts a JSON boolean or the strings
                        // "true"/"false"; anything else throws.
                        Boolean BalancePayable=response.getBoolean("BalancePayable");

                        Intent intent=new Intent(InquiryOrangeDSL.this, Internet_bills_pay.class);
                        intent.putExtra("Amount",AmountInServiceProvider);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",EndUserPay);
                        intent.putExtra("EndUserPay",EndUserPay);
                        intent.putExtra("WillBeDeducted",WillBeDeducted);
                        intent.putExtra("LasttCredit",LasttCredit);
                        // Name, mobNum, To and From are sent as empty strings; phone and gov go as
                        // the raw field values.
                        intent.putExtra("Name","");
                        intent.putExtra("phone",textView_phone.getText().toString());
                        intent.putExtra("gov",textView_gov.getText().toString());
                        intent.putExtra("serviceID",serviceID);
                        intent.putExtra("Title",titles);
                        intent.putExtra("BalancePayable",BalancePayable);
                        intent.putExtra("mobNum","");
                        intent.putExtra("To","");
                        intent.putExtra("From","");
                        // The button is not re-enabled here because this screen is replaced by the
                        // payment screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        progressDialog.HideProgressDialog();
                    }else if(Response.equals("Error")){
                        // Only an exact match of this message string, trailing space included,
                        // triggers logout; any other error text is just shown.
                        if (message.equals("Invalied SecretKey ")){
                            preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Token and user id are overwritten with "x" and credit reset to "0"
                            // before Login opens in a cleared new task.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(InquiryOrangeDSL.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else{
                            Toast.makeText(InquiryOrangeDSL.this,message,Toast.LENGTH_LONG).show();
                        }
                        // Both Error outcomes end by hiding the dialog and unlocking the button.
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    // Missing or malformed fields in the reply land here and show the generic
                    // try-again message.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    Log.e("** err Json", e.toString());
                    btn_inquiry.setClickable(true);
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry", error.toString());
                // Exact class comparison, so subclasses of TimeoutError or ServerError and other
                // types such as NoConnectionError fall to the generic message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(InquiryOrangeDSL.this,getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(InquiryOrangeDSL.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30-second timeout; with a max retry count of -1 Volley makes no retry after the first
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // requestQueue is null only if onCreate did not reach assign; stopping halts its
        // dispatchers.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
