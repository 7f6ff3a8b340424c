/*
 * Runs a balance inquiry for one fixed paid-TV service on the user's phone number, then hands the
 * result to the payment screen. The chain runs onCreate, then loadLanguage, then the layout, then
 * init, then assign and onClick. A button tap posts a JSON request through a Volley queue built in
 * assign, using the agent id and secret key read from the "userinfo" preferences. On "Success" the
 * parsed fields are forwarded as extras to BeinSportPay. On "Error", or on a network failure, the
 * dialog is closed, a message is shown and the button is re-enabled.
 */
package com.drarevel.mongezpay.activities.Channels;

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
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeinSportInquiry extends AppCompatActivity {
    Toolbar toolbar;
    TextView channel_name;
    EditText textView_phone;
    Button btn_inquiry;

    ProgressDialog progressDialog;
    /**
     * Localized service name, set in assign; it is shown in the header and forwarded to the pay
     * screen as "Title".
     */
    String titles;
    RequestQueue requestQueue;
    Locale locale;
    SharedPreferences preferences;
    /**
     * Secret key read once in assign, defaulting to "0" when absent, and sent as "SecretKey" with
     * each inquiry.
     */
    String token;
    String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage must run before setContentView so the layout is inflated with the stored
        // locale.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_bein_sport_inquiry);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads when the screen closes.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    private void init(){
        toolbar = findViewById(R.id.toolbar_internet_bill);
        textView_phone = findViewById(R.id.phoneNum_Bein);
        btn_inquiry = findViewById(R.id.show_res_Bein);
        channel_name = findViewById(R.id.channel_name);
        assign();

    }
    private void assign(){
        progressDialog = new ProgressDialog(this);
        // The queue uses a HurlStack with the project's SSL socket factory, so every request from
        // this screen goes through that socket setup.
        requestQueue = Volley.newRequestQueue(this,new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid", "0");

        // Any stored language other than "en", including the "ar" default, gets the right-pointing
        // back arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        titles = getResources().getString(R.string.beinSport);
        channel_name.setText(titles);
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BeinSportInquiry.this, Home.class);
                // Back navigation restarts Home with clear flags rather than calling finish.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three gates apply in order: connectivity, a non-empty phone field, then the
                // request; only the last one shows the dialog.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    if (textView_phone.getText().toString().isEmpty()){
                        Toast.makeText(BeinSportInquiry.this,getResources().getString(R.string.fill_all_f),Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog.ShowProgressDialog(false);
                        // Disabling the button stops repeat taps from queuing duplicate inquiries
                        // while one is in flight; the response and error paths below re-enable it.
                        btn_inquiry.setClickable(false);
                        // The service id is a fixed literal passed to inquiry, which echoes it
                        // back to the pay screen as "serviceID".
                        inquiry("127");}
                }else {
                    Toast.makeText(BeinSportInquiry.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces the default locale and the resources' configuration with the language code saved
     * under "lang"/"key_lang".
     */
    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",MODE_PRIVATE);
        // Falls back to "ar" when no language has been chosen yet.
        return preferences.getString("key_lang","ar");
    }

    private void inquiry(final String serviceID ){
        JSONObject body = new JSONObject();
        // Empty strings for the blank fields are sent as empty JSON string values.
        try {
            body.put("AgentId",userID);
            body.put("SecretKey",token);
            body.put("ServiceId",serviceID);
            body.put("Phone",textView_phone.getText().toString());
            body.put("CustomerPhone","");

        }catch (JSONException e){
            // If building the body throws, the request below is still sent with whatever fields
            // were put before the failure.
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json",e.toString());
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/v2/InqueryMobServices/GetInvoce", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry",response.toString());
                    // "Response" and "Message" are read before branching, so a reply missing
                    // either one goes straight to the JSONException handler.
                    String r = response.getString("Response");
                    String msg = response.getString("Message");

                    if (r.equals("Success")) {
                        String amount = (response.getString("AmountInServiceProvider"));
                        String serviceCost = response.getString("ServiceCost");
                        String commission = response.getString("Commission");
                        String endUserPay = response.getString("EndUserPay");
                        String willBeDeduct = response.getString("WillBeDeducted");
                        String lastCredit = response.getString("LasttCredit");
                        // BalancePayable is read as a boolean and forwarded with the same key, so
                        // the pay screen must read it as a boolean extra.
                        Boolean balance = response.getBoolean("BalancePayable");
                        String serviceType = response.getString("ServiceType");
                        String ProgramName = response.getString("ProgramName");
                        String Description = response.getString("Description");

                        JSONArray DynamicList = response.getJSONArray("DynamicList");
                        ArrayList<DynamicListItem> lists = new ArrayList<>();


                        // Each DynamicList entry needs a "Name" and a lowercase "value" key. An
                        // empty array gives an empty list, and a malformed entry aborts the whole
                        // success branch through the catch below.
                        for (int i=0; i<DynamicList.length(); i++) {
                            DynamicListItem dynamicListItem = new DynamicListItem();
                            JSONObject json = DynamicList.getJSONObject(i);
                            String name = json.getString("Name");
                            String value = json.getString("value");
                            dynamicListItem.setName(name);
                            dynamicListItem.setValue(value);
                            lists.add(dynamicListItem);
                        }
                        // Most extra keys mirror the response field names, except "Amount", which
                        // carries AmountInServiceProvider. The keys "mobNum", "To" and "From" are
                        // always sent empty from this screen.
                        Intent intent = new Intent(BeinSportInquiry.this,BeinSportPay.class);
                        intent.putExtra("Amount",amount);
                        intent.putExtra("ServiceCost",serviceCost);
                        intent.putExtra("Commission",commission);
                        intent.putExtra("EndUserPay",endUserPay);
                        intent.putExtra("EndUserPay",endUserPay);
                        intent.putExtra("WillBeDeducted",willBeDeduct);
                        intent.putExtra("LasttCredit",lastCredit);
                        intent.putExtra("phone",textView_phone.getText().toString());
                        intent.putExtra("serviceID",serviceID);
                        intent.putExtra("Title",titles);
                        intent.putExtra("BalancePayable",balance);
                        intent.putExtra("mobNum","");
                        intent.putExtra("To","");
                        intent.putExtra("From","");
                        intent.putExtra("ServiceType",serviceType);
                        intent.putExtra("ProgramName",ProgramName);
                        intent.putExtra("Description",Description);
                        intent.putExtra("DynamicList",lists);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // The button is left disabled on this path because the activity is leaving
                        // for the pay screen.
                        progressDialog.HideProgressDialog();

                    } else if (r.equals("Error")){

                        // The logout branch runs only when the message equals this exact string,
                        // trailing space included; any other error text is shown in a toast.
                        if (msg.equals("Invalied SecretKey ")){
                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                            // Stored credentials are overwritten with "x" and credit with "0",
                            // then Login starts in a new cleared task so the user must sign in
                            // again.
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(BeinSportInquiry.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }else {
                            Toast.makeText(BeinSportInquiry.this,msg,Toast.LENGTH_LONG).show();
                        }
                        progressDialog.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    btn_inquiry.setClickable(true);
                    Log.e("** err Json",e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_inquiry.setClickable(true);
                Log.e("** err inquiry",error.toString());
                // Error types are matched by exact class. Timeouts and server errors get their own
                // messages; every other failure, such as no connection or a parse error, gets the
                // generic retry text.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(BeinSportInquiry.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(BeinSportInquiry.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BeinSportInquiry.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30-second socket timeout. With a negative retry count no further attempt is made, so a
        // single timeout ends in the error listener above.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 0.0F));
        requestQueue.add(objectRequest);

    }
}
