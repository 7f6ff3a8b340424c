/*
 * Shows a form for a governorate and a phone number, posts them with the stored agent credentials
 * to a pending-proforma endpoint, and hands the returned invoice and package details to
 * PerformaPay. onCreate applies the saved language before inflating the layout, wires the views
 * and listeners, then may hide a card based on stored privilege entries. A click on the enquiry
 * button checks connectivity and input, disables the button, shows a progress dialog and calls
 * enquiry, whose callbacks hide the dialog and re-enable the button on failure. An invalid secret
 * key clears the stored session and sends the user to Login.
 */
package com.drarevel.mongezpay.activities.Performa;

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
import androidx.cardview.widget.CardView;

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

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformaInquiry extends AppCompatActivity {

    Toolbar toolbar;
    EditText edit_gov, edit_tele;
    Button btn_enq;
    RequestQueue requestQueue;

    CardView cardView;

    SharedPreferences preferences;
    String token, userID;
    /**
     * Turn and serviceID are scratch values reused by each pass of the privilege loop in onCreate;
     * txt_gov and txt_tele keep the submitted input so the response handler can forward it.
     */
    String txt_gov, txt_tele, Turn, serviceID;
    ProgressDialog progressDialog;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView so the layout is inflated with the saved locale's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_performa_inquiry);

        // init must come first because the loop below uses progressDialog, which assign creates.
        init();
        onClick();


        // The order of entries follows the stored Set, so it is unspecified; the outcome does not
        // depend on it.
        ArrayList<String> ArrayList = getListFromPreference();

        for(int i = 0; i< ArrayList.size(); i++) {
            // Each entry is passed as a key to progressDialog.getString to read its on/off flag.
            Turn = progressDialog.getString(ArrayList.get(i));
            // Keeps only the digits of the entry, so an entry such as "srv60" yields "60".
            serviceID = ArrayList.get(i).replaceAll("[^0-9]","");

            // If any entry's digits are exactly "60" and its flag is the string "false", the card
            // is hidden; other entries leave it visible.
            if (serviceID.equals("60") && Turn.equals("false")) {
                cardView.setVisibility(View.GONE);

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after init ran; stopping it halts its dispatch threads once the
        // screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarPerforma);
        edit_gov = findViewById(R.id.gov_performa);
        edit_tele = findViewById(R.id.tele_performa);
        btn_enq = findViewById(R.id.enq_performa);
        cardView =findViewById(R.id.cardOfView);
        // Runs after the views are bound because it sets the toolbar icon.
        assign();
    }

    private void assign() {
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));

        progressDialog = new ProgressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Both credentials default to "0" when nothing is stored; they are sent as SecretKey and
        // AgentId in enquiry.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        String languageCode = getLangCode();
        // Only "en" gets the left arrow; any other code, including the "ar" default, gets the
        // right arrow.
        if (languageCode.equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PerformaInquiry.this, Home.class);
                // Clearing the task makes Home the only screen, so back from Home does not return
                // here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        btn_enq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!edit_gov.getText().toString().isEmpty() && !edit_tele.getText().toString().isEmpty()) {

                        // Blocks repeat submissions while a request is pending; only the failure
                        // paths in enquiry set it clickable again.
                        btn_enq.setClickable(false);
                        progressDialog.ShowProgressDialog(false);

                        txt_gov = edit_gov.getText().toString();
                        txt_tele = edit_tele.getText().toString();
                        enquiry();

                    } else {
                        Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void loadLanguage() {
        String languageCode = getLangCode();
        // Sets both the JVM default locale and the resource configuration so later string lookups
        // use the saved language.
        locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language was ever saved.
        return preferences.getString("key_lang", "ar");
    }

    private void enquiry() {
        // Request body; token and userID come from assign, the text fields from the click handler.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Phone",txt_tele);
            jsonObject.put("Gov",txt_gov);
            jsonObject.put("SecretKey",token);
            jsonObject.put("AgentId",userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/DisterMob/GetPendingProforma", jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** res", response.toString());

                    // A missing "Response" key throws JSONException and lands in the catch block,
                    // which restores the button.
                    String messageResponse = response.getString("Response");

                    if (messageResponse.equals("Done")){
                        // Missing invoice or customer keys, or an empty CustomerDetails array,
                        // also throw JSONException and end in the catch path.
                        JSONObject inquiry = response.getJSONObject("InvoiceDetails");

                        String AmountInServiceProvider = inquiry.getString("AmountInServiceProvider");
                        String ServiceCost = inquiry.getString("ServiceCost");
                        String Commission = inquiry.getString("Commission");
                        String EndUserPay = inquiry.getString("EndUserPay");
                        Boolean BalancePayable = inquiry.getBoolean("BalancePayable");

                        JSONArray arrayDetails = response.getJSONArray("CustomerDetails");
                        // Only the first customer entry is used; any further entries are ignored.
                        JSONObject objectDetails = (JSONObject) arrayDetails.get(0);

                        String packagenetamount = objectDetails.getString("packagenetamount");
                        String packadgename = objectDetails.getString("packadgename");
                        String packadgeid = objectDetails.getString("packadgeid");
                        String proformanumber = objectDetails.getString("proformanumber");
                        String proformadate = objectDetails.getString("proformadate");


                        Intent intent =new Intent(PerformaInquiry.this , PerformaPay.class);
                        // Clearing the task means back from PerformaPay does not return to this
                        // form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("Commission" ,Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        // Sent as a boolean extra, unlike the other values, which stay strings.
                        intent.putExtra("BalancePayable", BalancePayable);
                        intent.putExtra("gov", txt_gov);
                        intent.putExtra("phone", txt_tele);

                        intent.putExtra("packagenetamount", packagenetamount);
                        intent.putExtra("packadgename", packadgename);
                        intent.putExtra("packadgeid", packadgeid);
                        intent.putExtra("proformanumber", proformanumber);
                        intent.putExtra("proformadate", proformadate);

                        startActivity(intent);

                        progressDialog.HideProgressDialog();


                    } else if (messageResponse.equals("Error")){
                        String mess = response.getString("Message");
                        // Matches the server's message text exactly, so any difference in spelling
                        // or case falls to the toast branch.
                        if(mess.equals("Invalied SecretKey")){
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Overwrites the session so the stored token and id no longer hold the
                            // rejected values; credit is reset to "0".
                            preferences.edit().putString("usertoken" , "x").apply();
                            preferences.edit().putString("userid" , "x").apply();
                            preferences.edit().putString("credit" , "0").apply();

                            Intent i = new Intent(PerformaInquiry.this, Login.class);
                            // NEW_TASK together with both clear flags makes Login the only
                            // activity in the new task.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(PerformaInquiry.this,mess,Toast.LENGTH_LONG).show();

                            progressDialog.HideProgressDialog();
                            btn_enq.setClickable(true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progressDialog.HideProgressDialog();
                    btn_enq.setClickable(true);
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                progressDialog.HideProgressDialog();
                btn_enq.setClickable(true);
                // Compares exact classes, so a subclass of TimeoutError or ServerError falls to
                // the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PerformaInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 50000 ms timeout with a retry limit of -1; Volley counts the first retry as 1, which
        // already exceeds -1, so the request is sent once and never retried.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1, 0.0f));

        requestQueue.add(objectRequest);


    }


    /**
     * Returns an empty list, never null, when the privilege set was never stored.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> arr = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> ar = new ArrayList<>();
        if (arr != null) {
            ar = new ArrayList<>(arr);
        }
        return ar;
    }
}
