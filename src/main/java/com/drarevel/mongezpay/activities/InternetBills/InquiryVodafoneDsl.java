/*
 * Runs a bill inquiry for an internet line identified by a mobile number and customer name, then
 * opens the payment screen with the quoted figures. onCreate applies the saved language, inflates
 * the layout, binds views and session values through init and assign, and wires listeners in
 * onclick. A button press checks connectivity, that all three fields are filled, and that the
 * amount is a whole multiple of 5 before calling inquiry with service id "129". inquiry POSTs the
 * agent credentials and phone, with the amount in the query string, and the reply either forwards
 * amounts to Internet_bills_pay, logs out on an invalid-key message, or leaves the user on this
 * screen. The request queue built in assign is stopped in onDestroy.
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
 * Single inquiry screen; the button stays disabled while a request is pending and is re-enabled by
 * every non-success path.
 */
public class InquiryVodafoneDsl extends AppCompatActivity {
    Toolbar toolbar;
    TextView title;
    EditText textView_amount,textView_name,textView_phone;
    Button btn_inquiry;
    String token;
    String titles,userID,credit="";
    /**
     * Fixed service id passed to inquiry and forwarded as the "serviceID" extra.
     */
    String ServiceID="129";
    Locale locale;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Created in assign; shown before each request and hidden on every handled outcome.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        // loadLanguage runs before this call so the inflated views use the chosen locale.
        setContentView(R.layout.activity_inquiry_vodafone_dsl);

        init();
        onclick();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not reach assign; stop halts the queue's dispatchers.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
    private void init(){
        toolbar=findViewById(R.id.toolbar_internet_bill);
        title=findViewById(R.id.toolbar_title);
        textView_amount=findViewById(R.id.amountDsl);
        textView_name=findViewById(R.id.clientName);
        textView_phone =findViewById(R.id.mobileNum);
        btn_inquiry=findViewById(R.id.show_res);
        // assign is called last because it sets the toolbar icon and title on the views found
        // above.
        assign();
    }
    private void assign(){
        progressDialog=new ProgressDialog(this);
        // Separate queue per activity on a HurlStack with the VolleyNetwork socket factory.
        requestQueue= Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
        token=preferences.getString("usertoken", "0");
        userID= preferences.getString("userid", "0");
        credit= preferences.getString("credit", "0");
        // Anything other than "en", including the "ar" default, gets the right-pointing arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Shown in the toolbar and also passed on as the "Title" extra.
        titles=getIntent().getStringExtra("title");
        title.setText(titles);
    }
    private void onclick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InquiryVodafoneDsl.this, Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Checks run in order: connectivity, all three fields non-empty, then amount
                    // validity; each failure shows its own toast and sends nothing.
                    if (!textView_amount.getText().toString().isEmpty() && !textView_name.getText().toString().isEmpty() && !textView_phone.getText().toString().isEmpty()){
                        if (!isValidAmount(textView_amount.getText().toString())){
                            Toast.makeText(InquiryVodafoneDsl.this,getResources().getString(R.string.enterValidAmount),Toast.LENGTH_LONG).show();
                        }else{
                            // Locks the button before the request so repeated taps cannot queue
                            // duplicate inquiries.
                            btn_inquiry.setClickable(false);
                            progressDialog.ShowProgressDialog(false);
                            // The phone is read now and passed in, while the name is read later
                            // when the reply arrives.
                            inquiry(ServiceID, textView_amount.getText().toString(),textView_phone.getText().toString());
                        }

                    }else{
                        Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(InquiryVodafoneDsl.this,getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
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
    /**
     * True only for an int that is a multiple of 5: "25" and "-10" pass, "12" fails, and "12.5",
     * "abc" or a value beyond int range throw NumberFormatException and return false.
     */
    private boolean isValidAmount(String amount){
        try {
            return Integer.parseInt(amount)%5 == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Defaults to "ar" when no language has been stored.
        return sharedPreferences.getString("key_lang", "ar");
    }
    /**
     * Builds the JSON body from session fields and the given phone, posts it, and dispatches on
     * the "Response" field of the reply.
     */
    private void inquiry(final String serviceID, String Amount, String phone){
        JSONObject object=new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceID);
            // Phone goes exactly as typed; there is no governorate prefix for this service.
            object.put("Phone", phone);
            object.put("CustomerPhone","");

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        // Amount is appended to the query string as raw text, not placed in the JSON body.
        String URL="https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+Amount;
        final JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // A missing "Response" or "Message" key throws JSONException and ends in the
                    // catch block below.
                    String Response=response.getString("Response");
                    String message=response.getString("Message");
                    // Read at reply time, so any edit made to the name while the request was
                    // pending is what gets forwarded.
                    String Name=textView_name.getText().toString();
                    // Only "Success" and "Error" are handled; any other value runs neither branch,
                    // leaving the dialog and locked button as they are.
                    if (Response.equals("Success")){
                        String AmountInServiceProvider=response.getString("AmountInServiceProvider");
                        String ServiceCost=response.getString("ServiceCost");
                        String Commission=response.getString("Commission");
                        String EndUserPay=response.getString("EndUserPay");
                        String WillBeDeducted=response.getString("WillBeDeducted");
                        String LasttCredit=response.getString("LasttCredit");
                        // getBoolean accepts a JSON boolean or the strings "true"/"false"; other
                        // values throw.
                        Boolean BalancePayable=response.getBoolean("BalancePayable");

                        Intent intent=new Intent(InquiryVodafoneDsl.this, Internet_bills_pay.class);
                        intent.putExtra("Amount",AmountInServiceProvider);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",EndUserPay);
                        intent.putExtra("EndUserPay",EndUserPay);
                        intent.putExtra("WillBeDeducted",WillBeDeducted);
                        intent.putExtra("LasttCredit",LasttCredit);
                        intent.putExtra("Name",Name);
                        intent.putExtra("phone",phone);
                        // gov, mobNum, To and From are sent as empty strings since this service
                        // uses only name and phone.
                        intent.putExtra("gov","");
                        intent.putExtra("serviceID",serviceID);
                        intent.putExtra("Title",titles);
                        intent.putExtra("BalancePayable",BalancePayable);
                        intent.putExtra("mobNum","");
                        intent.putExtra("To","");
                        intent.putExtra("From","");
                        // No unlock on success because this screen is replaced by the payment
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        progressDialog.HideProgressDialog();
                    }else if(Response.equals("Error")){
                        // Exact string match, trailing space included; any other error message is
                        // shown as a toast instead.
                        if (message.equals("Invalied SecretKey ")){
                            preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Session values are overwritten with "x" and credit set to "0", then
                            // Login opens as a new cleared task.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(InquiryVodafoneDsl.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else{
                            Toast.makeText(InquiryVodafoneDsl.this,message,Toast.LENGTH_LONG).show();
                        }
                        // Both Error outcomes end by hiding the dialog and unlocking the button.
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs here: the dialog closes and the button unlocks,
                    // but no toast is shown.
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    btn_inquiry.setClickable(true);
                    Log.e("** err Json", e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry", error.toString());
                // Compares exact classes, so subclasses and other errors such as NoConnectionError
                // get the generic try-again toast.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(InquiryVodafoneDsl.this,getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(InquiryVodafoneDsl.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30-second timeout; a max retry count of -1 means Volley never retries after the first
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }
}
