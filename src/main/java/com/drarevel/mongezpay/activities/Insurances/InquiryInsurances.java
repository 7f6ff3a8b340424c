/*
 * Takes an account or payment number for one insurance service, posts an invoice inquiry to the
 * backend and, when the inquiry succeeds, hands the invoice details to a payment screen. The
 * caller supplies "ServiceID" and "ServiceName" as intent extras. The agent's token, ID and name
 * come from the "userinfo" preferences. Tapping the button checks connectivity and input, locks
 * the input and shows a progress dialog, then calls inquiry. Every response path unlocks the input
 * and hides the dialog again. A success with NewServiceId 420 also carries a bill list and goes to
 * PayMasrDocumentsInsurance, and any other success goes to PayInsurances. A "Invalied SecretKey "
 * error overwrites the stored credentials and sends the user to Login.
 */
package com.drarevel.mongezpay.activities.Insurances;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.android.volley.RetryPolicy;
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
import com.drarevel.mongezpay.model.BILModelList;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryInsurances extends AppCompatActivity {

    /**
     * These hold the last response's values so they can be copied into the payment intent. CPRID
     * starts empty and is set only for service 420, so the other payment screen receives an empty
     * string.
     */
    String centerName ,token , userID , InsuranceNumber, ServiceCost,AmountInServiceProvider,Commission,
            EndUserPay,CustomerName,CPRID="" ;
    EditText editInsuranceNumber ;
    Button btnInquiry ;
    Locale locale ;
    SharedPreferences preferences ;
    /**
     * BalancePayable is boxed and is assigned only on a successful response, before it is put into
     * the intent.
     */
    Boolean BalancePayable ;
    Toolbar toolbar ;
    ProgressDialog progressDi ;
    private ArrayList<DynamicListItem> list ;
    private String ServiceId , ServiceName ;
    private List<BILModelList> bilModelList ;
    TextView insuranceLabel, titleName ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();

        setContentView(R.layout.activity_inquiry_insurances);
        init() ;
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_insurances) ;
        editInsuranceNumber = findViewById(R.id.insuranceNumber) ;
        btnInquiry = findViewById(R.id.show_details_inqInsurances);
        titleName = findViewById(R.id.titleName) ;
        insuranceLabel = findViewById(R.id.insuranceLabel) ;
        assign() ;
    }

    private void assign() {
        progressDi = new ProgressDialog(this) ;
        preferences = getSharedPreferences("userinfo" , MODE_PRIVATE) ;
        // When the user is not logged in, the stored values fall back to "0" and are sent as they
        // are. The server's reply decides what happens next.
        token = preferences.getString("usertoken" , "0") ;
        userID = preferences.getString("userid" , "0") ;
        centerName = preferences.getString("userName" , "0") ;

        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        ServiceId = getIntent().getStringExtra("ServiceID") ;
        ServiceName = getIntent().getStringExtra("ServiceName") ;
        titleName.setText(ServiceName);

        // Only services 814 to 819 change the field label to the electronic payment number. Every
        // other ID keeps the label from the layout.
        switch (ServiceId){
            case "814":
            case "815":
            case "816":
            case "817":
            case "818":
            case "819":
                insuranceLabel.setText(getResources().getString(R.string.electronicPaymentNumber));
                break ;
        }
    }

    private void onClick() {
       // Back navigation returns to the category menu with clear-top and clear-task flags instead
       // of finishing this screen.
       toolbar.setNavigationOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(InquiryInsurances.this, CategoryInsurances.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
               startActivity(intent);
           }
       });
        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check comes before validation, so an offline user sees only the
                // no-connection message.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (editInsuranceNumber.getText().toString().isEmpty() ) {
                        Toast.makeText(InquiryInsurances.this,
                                InquiryInsurances.this.getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {

                        InsuranceNumber = editInsuranceNumber.getText().toString();
                        // The button and the field stay locked until a response or an error
                        // arrives, which blocks a second inquiry while one is in flight. Each path
                        // in inquiry unlocks them.
                        btnInquiry.setClickable(false);
                        editInsuranceNumber.setEnabled(false);
                        progressDi.ShowProgressDialog(false);
                        inquiry();
                    }
                }

                else {

                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * A single static queue serves every instance of this screen. It is built from the application
     * context, which outlives any one activity.
     */
    private static RequestQueue queue ;

    private void inquiry() {
        // One queue is built on first use and shared, using the app's SSL socket factory for HTTPS.
        if (queue == null) {
            queue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The number the user typed is sent under the key "Phone", and the stored token is
            // sent as "SecretKey".
            jsonObject.put("Phone" , InsuranceNumber);
            jsonObject.put("SecretKey" , token);
            jsonObject.put("ServiceId" ,ServiceId);
            jsonObject.put("AgentId" , userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/v2/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** res" ,response.toString());
                try {
                    // "Message" is read before the result is checked. If either key is missing, a
                    // JSONException is thrown and the catch block unlocks the screen without
                    // showing a toast.
                    String responseResult = response.getString("Response");
                    String ErrorMassage = response.getString("Message");

                    if (responseResult.equals("Success")) {
                        // Unlocking happens before the fields are parsed. If a later key is
                        // missing, the catch block repeats the unlock and no payment screen opens.
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);

                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        Commission= response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        ServiceCost= response.getString("ServiceCost");
                        BalancePayable= response.getBoolean("BalancePayable");
                        CustomerName = response.getString("CustomerName") ;
                        // Each DynamicList entry becomes a name/value item. Note that the value
                        // key is lowercase "value" while the name key is "Name".
                        JSONArray array = response.getJSONArray("DynamicList");
                        list = new ArrayList<>() ;
                        for(int i = 0; i < array.length(); i++){
                            DynamicListItem item = new DynamicListItem() ;
                            JSONObject arrObject = array.getJSONObject(i);
                            String Name =arrObject.getString("Name");
                            String Value =arrObject.getString("value");
                            item.setName(Name);
                            item.setValue(Value);
                            list.add(item) ;
                        }

                        // Service 420 carries a bill list and is paid on a separate screen
                        int NewServiceId = response.getInt("NewServiceId") ;
                        if (NewServiceId == 420){
                            JSONArray array2 = response.getJSONArray("BIL") ;
                            Log.e("** response" ,array2.toString());
                            // CPRID and the BIL array are read only for 420, so other services do
                            // not need them in the response.
                            CPRID = response.getString("CPRID") ;
                            bilModelList = new ArrayList<>() ;
                            for (int i =0 ; i < array2.length() ; i++){
                                JSONObject jsonObject = array2.getJSONObject(i) ;
                                BILModelList modelList = new  BILModelList() ;

                                modelList.setaVSA(jsonObject.getString("aVSA"));
                                modelList.setBillRefNumber(jsonObject.getString("BillRefNumber"));
                                modelList.setbNM(jsonObject.getString("BNM"));
                                modelList.setdUE(jsonObject.getString("DUE"));
                                modelList.setnME(jsonObject.getString("NME"));
                                modelList.setnUM(jsonObject.getString("NUM"));


                                bilModelList.add(modelList) ;
                            }
                        }


                        Intent InvoiceIntent ;
                        if (NewServiceId == 420){
                            InvoiceIntent = new Intent(InquiryInsurances.this,
                                    PayMasrDocumentsInsurance.class);
                            // The cast holds because bilModelList is always created as an
                            // ArrayList in the 420 branch just above.
                            InvoiceIntent.putParcelableArrayListExtra("BIL", (ArrayList<? extends Parcelable>) bilModelList);
                        }else {
                            InvoiceIntent = new Intent(InquiryInsurances.this,
                                    PayInsurances.class);
                        }
                        // Both payment screens receive the same extras. Only the 420 screen also
                        // gets the BIL list.
                        InvoiceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        InvoiceIntent.putExtra( "AmountInServiceProvider",AmountInServiceProvider);
                        InvoiceIntent.putExtra( "Commission",Commission);
                        InvoiceIntent.putExtra( "EndUserPay",EndUserPay);
                        InvoiceIntent.putExtra( "ServiceCost",ServiceCost);
                        InvoiceIntent.putExtra( "BalancePayable",BalancePayable);
                        InvoiceIntent.putExtra( "CustomerName",CustomerName);
                        InvoiceIntent.putExtra( "InsuranceNumber",InsuranceNumber);
                        InvoiceIntent.putExtra( "ServiceName",ServiceName);
                        InvoiceIntent.putExtra( "ServiceID" , ServiceId);
                        InvoiceIntent.putExtra("CPRID", CPRID);
                        InvoiceIntent.putExtra( "DynamicList" ,list);
                        startActivity(InvoiceIntent);
                    }

                    else if (responseResult.equals("Error")){
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);
                        // The comparison is exact, trailing space included. Any other error
                        // message is only shown as a toast.
                        if (ErrorMassage.equals("Invalied SecretKey ")){
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // The token and user ID are overwritten with "x" and the credit with
                            // "0" before Login starts with a fresh task. This clears the back
                            // stack, so the user cannot return to this screen.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent mainIntent = new Intent(InquiryInsurances.this, Login.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainIntent);
                        }else {
                            Toast.makeText(InquiryInsurances.this, ErrorMassage, Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        // Any result other than "Success" or "Error" is shown to the user through
                        // the server's message.
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editInsuranceNumber.setEnabled(true);

                        Toast.makeText(InquiryInsurances.this, ErrorMassage, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDi.HideProgressDialog();
                    btnInquiry.setClickable(true);
                    editInsuranceNumber.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDi.HideProgressDialog();
                btnInquiry.setClickable(true);
                editInsuranceNumber.setEnabled(true);
                Log.e("** err inquiry" ,error.toString());
                // Exact class comparison: only TimeoutError itself gets the no-connection message,
                // and only ServerError itself gets the server message. Every other error,
                // including subclasses, falls through to the generic retry message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(InquiryInsurances.this,
                            getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(InquiryInsurances.this, getResources().getString(R.string.try_again)
                            , Toast.LENGTH_LONG).show();
                }
            }
        });

        int socketTimeout = 10000;
        // The socket timeout is 10000 ms, which is 10 seconds. A retry limit of -1 means Volley
        // never retries, and the 0.0 backoff keeps the timeout from growing. A timeout therefore
        // reaches the error listener after one attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0F);
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);

    }
    /**
     * Runs before setContentView so that both the layout and the toast strings use the stored
     * language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode()) ;
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Uses the same "lang" preference and "ar" default as the category screen, so the two screens
     * always agree on language.
     */
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang","ar") ;
    }
}
