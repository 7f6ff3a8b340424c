/*
 * Takes a national ID, posts an invoice inquiry for the service picked on the previous screen and,
 * on a successful answer, hands the invoice figures to the pay screen. onCreate applies the stored
 * language before inflating the layout. init and assign then find the views, read the intent
 * extras and load the stored user credentials, and onClick wires the back arrow and the inquiry
 * button. The button handler checks connectivity and input, locks itself, shows the progress
 * dialog and calls enquiry; both network callbacks hide the dialog and unlock the button before
 * reporting.
 */
package com.drarevel.mongezpay.activities.ScholasticExpenses;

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
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityExpensesInquiry extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView textToolbar;
    private Button enq;
    private EditText txtNationalID;
    private SharedPreferences preferences;
    /**
     * Both fall back to "0" when the "userinfo" preferences hold no value, so the request is still
     * sent with that placeholder.
     */
    private String userID, token;
    /**
     * Filled only from a successful response and forwarded unchanged as string extras to the pay
     * screen.
     */
    private String AmountInServiceProvider, Commission, EndUserPay, ServiceCost;
    private Boolean BalancePayable;
    private String ServiceName, ServiceID,NationalID;
    private ProgressDialog progressDialog;
    private RequestQueue queue;


    /**
     * loadLanguage must run before setContentView so the inflated layout resolves its strings in
     * the stored locale; init must follow setContentView because findViewById returns null until a
     * layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_university_expenses_inquiry);
        init();
        onClick();
    }

    /**
     * Stops the queue's dispatcher threads so they do not outlive the screen; queue stays null if
     * no inquiry was ever made, hence the check.
     */
    @Override
    protected void onDestroy() {
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }

    private void init(){
        toolbar= findViewById(R.id.toolbar_expenses);
        textToolbar = findViewById(R.id.serviceName);
        enq = findViewById(R.id.enquiry);
        txtNationalID = findViewById(R.id.nationalID);
        assign();
    }

    /**
     * Depends on init having found textToolbar and toolbar first, since it writes to both.
     */
    private void assign(){
        Intent intent = getIntent();
        ServiceName = intent.getStringExtra("ServiceName");
        ServiceID = intent.getStringExtra("ServiceID");

        textToolbar.setText(ServiceName);
        // Only the code "en" gets the left arrow; any other code, including the default "ar", gets
        // the right arrow, matching the reading direction.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        progressDialog = new ProgressDialog(this);
    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back by starting the category screen with clear-top and clear-task flags
                // rather than by finishing this activity.
                Intent intent = new Intent(UniversityExpensesInquiry.this,UniversityExpensesCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        enq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the field, so when offline the user sees the
                // internet message even if the ID is empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Only a truly empty field is rejected; an ID of spaces passes and is sent as
                    // typed.
                    if (txtNationalID.getText().toString().isEmpty()){
                        Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else {
                        // Locking the button keeps a second tap from queuing a duplicate request;
                        // both callbacks in enquiry unlock it. NationalID is captured here because
                        // enquiry reads the field, not the EditText.
                        enq.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        NationalID = txtNationalID.getText().toString();
                        enquiry(ServiceID);
                    }
                }
                else
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.internet_bills), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void enquiry(String serviceID){
        // One queue is built on the first inquiry and reused, using the socket factory from VolleyNetwork.
        if (queue == null)
            queue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        // serviceID is appended by plain concatenation, so a missing ServiceID extra would become
        // the text "null" in the path.
        String URL = "https://billing-gateway.example//api/v2/InqueryMobServices/GetInvoce/"+serviceID;
        JSONObject jsonBody = new JSONObject();
        JsonObjectRequest jsonObjReq = null;
        try {
            // The stored agent ID and token authenticate the inquiry, and the national ID travels
            // under the "Phone" key.
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", "293");
            jsonBody.put("Phone", NationalID);
            jsonBody.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts directly.
        jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** res", response.toString());
                progressDialog.HideProgressDialog();
                enq.setClickable(true);
                try {
                    // getString throws if a key is missing; that lands in the catch, which logs
                    // and shows a generic message. Only the exact, case-sensitive "Success"
                    // opens the pay screen.
                    String responseCode = response.getString("Response");
                    String message = response.getString("Message");
                    if (responseCode.equals("Success")) {
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        ServiceCost = response.getString("ServiceCost");
                        // Android's JSONObject.getBoolean also accepts the strings "true" and
                        // "false"; any other value throws and ends in the catch below.
                        BalancePayable = response.getBoolean("BalancePayable");
                        String note = response.getString("Notes");
                        JSONArray jsonArray = response.getJSONArray("InvoiceDetails");

                        Intent intent = new Intent(UniversityExpensesInquiry.this, UniversityExpensesPay.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                        intent.putExtra("Commission", Commission);
                        intent.putExtra("EndUserPay", EndUserPay);
                        intent.putExtra("ServiceCost", ServiceCost);
                        intent.putExtra("BalancePayable", BalancePayable);
                        // The array travels as JSON text because an Intent cannot carry a
                        // JSONArray, so the pay screen has to parse it back.
                        intent.putExtra("InvoiceDetails", jsonArray.toString());
                        intent.putExtra("NationalID", NationalID);
                        intent.putExtra("ServiceID", ServiceID);
                        intent.putExtra("ServiceName", ServiceName);
                        intent.putExtra("note",note);
                        startActivity(intent);
                    }else
                        Toast.makeText(UniversityExpensesInquiry.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** er", e.toString());
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                enq.setClickable(true);
                Log.e("** err", error.toString());
                // getClass().equals matches the exact class only, so a subclass of either error
                // type falls through to the generic message; a timeout, for example, shows
                // notConnect, and an HTTP error status shows err_try.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(UniversityExpensesInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjReq);
    }


    /**
     * Sets both the JVM default locale and the resources configuration, so strings and
     * locale-aware formatting follow the stored code; with no stored code, "ar" is applied.
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Reads the "lang" preferences; when "key_lang" has never been written the result is "ar".
        return getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }
}
