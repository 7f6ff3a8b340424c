/*
 * Takes a number from the user, posts it with the stored agent credentials for the chosen service,
 * and on success forwards the quoted amounts, customer name and dynamic field list to
 * GeneralFacilitiesPay. onCreate applies the saved language, inflates the layout, then init finds
 * the views and assign creates the request queue and reads the intent extras and credentials;
 * onClick attaches listeners last. While a request is running, the input field and button are
 * disabled and the progress dialog is shown. Each callback path undoes that, except an invalid-key
 * error, which clears the stored credentials and opens Login. The category id and name are carried
 * through so that back navigation and the payment screen keep the same context.
 */
package com.drarevel.mongezpay.activities.GeneralFacilities;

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
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFacilitiesEnquiry extends AppCompatActivity {

    /**
     * Holds the "serviceID" extra, which is sent as the shhipping_val query parameter of the
     * invoice request, not as the ServiceId body field.
     */
    String serviceId = "";
    /**
     * The category id: it is sent as ServiceId in the request body and passed back to the
     * companies screen or forward to payment.
     */
    private String billsID = "";
    private String billsName = "";

    Toolbar toolbar;
    EditText edit_num;
    Button btn_enquiry;
    SharedPreferences preferences;
    String token, userID;
    Locale locale;
    RequestQueue requestQueue;
    TextView textView_title;
    String serviceName;
    /**
     * Shown while an invoice request runs and hidden again on every outcome.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_electricity_enquiry);

        init();

        onClick();
    }

    @Override
    protected void onDestroy() {
        // requestQueue is created in assign during onCreate, so it is set by the time the activity
        // is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }


    private void init() {
        toolbar = findViewById(R.id.toolbar_electricityBills_enquiry);
        edit_num = findViewById(R.id.num_elect);
        btn_enquiry = findViewById(R.id.enquiry_elect);
        textView_title = findViewById(R.id.title_elct);

        assign();
    }

    private void assign() {
        // One queue per activity, reused by every enquiry from this screen.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        progressDialog = new ProgressDialog(this);
        // title and serviceID come from moveDonation on the companies screen; billsID and
        // billsName are kept only to pass along.
        serviceName = getIntent().getStringExtra("title");
        serviceId = getIntent().getStringExtra("serviceID");
        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");


        textView_title.setText(serviceName);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // When no login is stored, "0" is sent for both AgentId and SecretKey.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        Log.e("** service id", serviceId);


    }


    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The companies screen needs billsID and billsName to pick its URL and title, so
                // both are passed back.
                Intent intent = new Intent(GeneralFacilitiesEnquiry.this, GeneralFacilitiesCompanies.class);
                intent.putExtra("billsID", billsID);
                intent.putExtra("billsName", billsName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(GeneralFacilitiesEnquiry.this.getApplicationContext()).isOnline()) {
                    // Only emptiness is checked; any non-empty text, spaces included, is sent as
                    // Phone.
                    if (edit_num.getText().toString().isEmpty()) {
                        Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabling the field and button blocks a second submission while the
                        // request runs; each callback re-enables them except the invalid-key
                        // branch.
                        edit_num.setEnabled(false);
                        btn_enquiry.setClickable(false);
                        progressDialog.ShowProgressDialog(true);
                        getInvoice(edit_num.getText().toString(), serviceId);
                    }
                } else {
                    Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");

    }


    private void getInvoice(String Phone, String Service_ID) {

        JSONObject object = new JSONObject();
        try {
            // If a put fails, the failure is only logged, and the request is still sent with the
            // fields added before it.
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", billsID);
            object.put("Phone", Phone);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
        }
        // The URL carries Service_ID, while the body's ServiceId carries billsID.
        String url = "https://payments-api.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + Service_ID;
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST,
                        url, object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response", response.toString());
                        try {
                            // Message is read before the branch, so a response without it throws
                            // even on success and ends in the catch.
                            String Response = response.getString("Response");
                            String Message = response.getString("Message");
                            if (Response.equals("Success")) {
                                String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                String Commission = response.getString("Commission");
                                String EndUserPay = response.getString("EndUserPay");
                                String CustomerName = response.getString("CustomerName");
                                String ServiceCost = response.getString("ServiceCost");
                                // getBoolean accepts a JSON boolean or the strings "true" and
                                // "false"; any other value throws.
                                Boolean BalancePayable = response.getBoolean("BalancePayable");


                                JSONArray jsonArray_DynamicList = response.getJSONArray("DynamicList");
                                ArrayList<DynamicListItem> dynamicListItems = new ArrayList<>();
                                // Each entry must have a string Name and a lowercase "value" key;
                                // one bad entry aborts the whole success path.
                                for (int i = 0; i < jsonArray_DynamicList.length(); i++) {
                                    DynamicListItem item = new DynamicListItem();
                                    JSONObject object1 = jsonArray_DynamicList.getJSONObject(i);
                                    String Name = object1.getString("Name");
                                    String value = object1.getString("value");
                                    item.setName(Name);
                                    item.setValue(value);
                                    dynamicListItems.add(item);
                                }


                                // The amounts are forwarded as the strings received, with no
                                // parsing here.
                                Intent intent = new Intent(GeneralFacilitiesEnquiry.this, GeneralFacilitiesPay.class);
                                intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                                intent.putExtra("Commission", Commission);
                                intent.putExtra("EndUserPay", EndUserPay);
                                intent.putExtra("CustomerName", CustomerName);
                                intent.putExtra("ServiceCost", ServiceCost);
                                intent.putExtra("BalancePayable", BalancePayable);
                                intent.putExtra("number", Phone);
                                intent.putExtra("title", serviceName);
                                intent.putExtra("serviceId", Service_ID);
                                intent.putExtra("billsID", billsID);
                                intent.putExtra("billsName", billsName);
                                // The list goes through the Serializable overload of putExtra, so
                                // DynamicListItem must stay serializable for the intent to be
                                // delivered.
                                intent.putExtra("DynamicList", dynamicListItems);

                                startActivity(intent);
                                // The dialog is hidden and the form re-enabled after the payment
                                // screen starts, so returning here finds the form usable.
                                progressDialog.HideProgressDialog();
                                edit_num.setEnabled(true);
                                btn_enquiry.setClickable(true);

                            } else if (Response.equals("Error")) {

                                // The comparison is exact, spelling and trailing space included;
                                // any other error text only shows the message.
                                if (Message.equals("Invalied SecretKey ")) {
                                    // session is no longer valid: clear credentials and go back to login
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    // Each edit is applied separately; later reads of the token
                                    // and id in these screens get "x" rather than the "0" default.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    // The form is not re-enabled here, since this path leaves for
                                    // Login.
                                    Intent intent = new Intent(GeneralFacilitiesEnquiry.this, Login.class);
                                    startActivity(intent);
                                    progressDialog.HideProgressDialog();

                                } else {
                                    Toast.makeText(GeneralFacilitiesEnquiry.this, Message, Toast.LENGTH_LONG).show();
                                    progressDialog.HideProgressDialog();
                                    edit_num.setEnabled(true);
                                    btn_enquiry.setClickable(true);

                                }

                            } else {
                                // Any Response value other than "Success" or "Error" is handled
                                // like an ordinary error and shows Message.
                                Toast.makeText(GeneralFacilitiesEnquiry.this, Message, Toast.LENGTH_LONG).show();
                                progressDialog.HideProgressDialog();
                                edit_num.setEnabled(true);
                                btn_enquiry.setClickable(true);

                            }


                        } catch (JSONException e) {
                            // A missing or mistyped field anywhere in the response lands here; the
                            // form is re-enabled, but no toast is shown.
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progressDialog.HideProgressDialog();
                            edit_num.setEnabled(true);
                            btn_enquiry.setClickable(true);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("** err", error.toString());

                        // Input is restored before the message so the user can retry right away.
                        edit_num.setEnabled(true);
                        btn_enquiry.setClickable(true);
                        progressDialog.HideProgressDialog();
                        // The class comparison is exact, so subclasses fall through to the generic
                        // message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(GeneralFacilitiesEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                });

        // 50-second timeout, -1 maximum retries and no backoff: Volley retries only while its
        // retry count stays at or below the maximum, so the request is attempted just once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

}
