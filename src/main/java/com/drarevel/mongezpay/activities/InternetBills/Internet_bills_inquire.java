/*
 * Looks up an internet bill for the service picked on the previous screen and forwards the result
 * to a payment screen. init reads the stored agent token and id and the title extra. The button
 * handler maps that title to a service id and one of three inquiry methods, and each of them posts
 * JSON through one shared Volley queue. A successful reply becomes Intent extras for
 * Internet_bills_pay or, for service "195", WePayment. The renew path first asks serviceCost for a
 * cost quote, so its customer details wait in fields between the two requests, and the progress
 * dialog shown before a request is hidden by the handlers that finish the flow.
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
import android.widget.LinearLayout;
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
import com.drarevel.mongezpay.Utils.AppUtils;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are hand-off state: values read from the form or from a reply are kept here so
 * the Volley callbacks, which run later on the main thread, can still reach them.
 */
public class Internet_bills_inquire extends AppCompatActivity {

    /**
     * phone_number is captured on each button press; userName, startDate and endDate are filled
     * only by the renew reply and read afterwards by serviceCost.
     */
    String titles, phone_number,userName,startDate,endDate;
    /**
     * Assigned only the empty string in this class, in the initializer and in the 125/126 branch,
     * and forwarded to the next screen as the mobNum extra.
     */
    String mobileNum="";
    /**
     * Set from the amount field only for the manual title, then appended to the inquiry URL as a
     * query parameter.
     */
    String amountWe="";
    ProgressDialog progress;
    EditText tel_num, govern_code,txt_amountWe;
    TextView title;
    Button showResults;
    Bundle b;
    Toolbar toolbar;
    Locale locale;
    SharedPreferences preferences;
    /**
     * Read from the userinfo preferences in init, defaulting to "0" when nothing is stored; token
     * is sent as SecretKey or as the last path segment of the cost URL.
     */
    String token,userID;
    /**
     * Set by the click handler just before a request and read by the callbacks, so it reflects the
     * latest press.
     */
    String serviceID;
    LinearLayout linNewWe;
    /**
     * Built lazily by getRequestQueue and stopped in onDestroy; all four request methods share it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so that the layout and the string
        // lookups below use the saved language.
        loadLanguage();
        setContentView(R.layout.activity_bills);
        // init must run before onClick because the listener uses the views and the title that init
        // looks up.
        init();
        onClick();

    }

    private void init() {

        progress = new ProgressDialog(Internet_bills_inquire.this);

        // Mode 0 is MODE_PRIVATE; this is the same store the error handlers later overwrite with
        // "x" values when they send the user back to login.
        preferences =  getSharedPreferences("userinfo", 0);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");

        toolbar = findViewById(R.id.toolbar_internet_bill);
        // Only "en" gets the left arrow; any other saved code, including the default "ar", gets
        // the right arrow for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent internet = new Intent(Internet_bills_inquire.this, Internet_bills_categories.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing categories screen in
                // the back stack instead of stacking a new copy on top.
                internet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(internet);
            }
        });
        title = findViewById(R.id.toolbar_title);
        govern_code = findViewById(R.id.govern_code);
        tel_num = findViewById(R.id.tel_num);
        showResults = findViewById(R.id.show_res);
        txt_amountWe = findViewById(R.id.amountWe);
        linNewWe = findViewById(R.id.linNewWe);

        // The title extra must be present; it sets the toolbar text and decides which service the
        // button will query.
        b = getIntent().getExtras();
        titles = b.getString("title");

        title.setText(titles);

        // The extra amount row is shown only for the manual title, matching the click branch that
        // alone requires that field.
        if (titles.equals(getResources().getString(R.string.manualNewWe))) {
            linNewWe.setVisibility(View.VISIBLE);
        } else {
            linNewWe.setVisibility(View.GONE);
        }

    }
    private void onClick() {
        showResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                phone_number = tel_num.getText().toString();

                // The connectivity check comes first; when offline only a toast is shown and no
                // field is validated.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Titles are matched against string resources in the current locale, so the
                    // extra must carry the same localized text; a title that matches none of the
                    // branches makes the button do nothing beyond reading the number.
                    if (titles.equals(getResources().getString(R.string.etisalat))){
                        // Each branch requires the area code and the number to be non-empty; text
                        // made only of spaces passes this check.
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            Log.e("** etislat net","renew");
                            progress.ShowProgressDialog(false);
                            // The service id is stored before the call because the callbacks read
                            // serviceID, or the servid passed along, to fill the next screen's
                            // extras.
                            serviceID="36";
                            // This title uses its own endpoint, with Phone and Gov sent as
                            // separate fields instead of the combined number that inquiry_internet
                            // builds.
                            inquiry_etislat();
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.linkdotnet)))
                    {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            progress.ShowProgressDialog(false);
                            serviceID="8";
                            inquiry_internet(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.tedata)))
                    {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            Log.e("** tedata","sys");
                            progress.ShowProgressDialog(false);
                            serviceID="3";
                            inquiry_internet(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.tedata_dis)))
                    {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            Log.e("** tedata","dis");
                            progress.ShowProgressDialog(false);
                            serviceID="33";
                            // This title goes through the renew lookup, which chains into
                            // serviceCost before any payment screen opens.
                            tedateInquiry_renew(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.etislat_kh)))
                    {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            Log.e("** etislat net","kh");
                            progress.ShowProgressDialog(false);
                            serviceID="2";
                            inquiry_internet(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.adsl_nor)))
                    {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            progress.ShowProgressDialog(false);
                            serviceID="126";
                            inquiry_internet(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.distrubutor_nor)))
                    {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            progress.ShowProgressDialog(false);
                            serviceID="125";
                            inquiry_internet(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.newWe)))
                    {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            progress.ShowProgressDialog(false);
                            serviceID="195";
                            inquiry_internet(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.manualNewWe)))
                    {
                        // The manual title also requires the amount field and copies it into
                        // amountWe before the request builds its URL.
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") && !txt_amountWe.getText().toString().equals(""))
                        {
                            amountWe = txt_amountWe.getText().toString();
                            progress.ShowProgressDialog(false);
                            serviceID="196";
                            inquiry_internet(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (titles.equals(getResources().getString(R.string.alfager)))
                    {
                        if (!govern_code.getText().toString().equals("") && !tel_num.getText().toString().equals("") )
                        {
                            progress.ShowProgressDialog(false);
                            serviceID="211";
                            inquiry_internet(serviceID);
                        }else {
                            Toast.makeText(Internet_bills_inquire.this, R.string.fill_all_f, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Posts the number and area code with the agent credentials, and on a Success reply opens
     * Internet_bills_pay with the amount, the entered number and fixed empty cost fields.
     */
    private void inquiry_etislat() {
        // One queue is built on first use and shared by all requests, using a HurlStack with the
        // socket factory from VolleyNetwork.
        RequestQueue requestQueue1 = getRequestQueue();

        JSONObject jsonObject = new JSONObject();

        try {
            // Phone is the value captured when the button was pressed, while Gov is read from the
            // field again here.
            jsonObject.put("Phone",phone_number);
            jsonObject.put("Gov",govern_code.getText().toString());
            jsonObject.put("SecretKey",token);
            jsonObject.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject",e.getMessage());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://billing-service.example//api/EtisalatMob/GetInvoice",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response",response.toString());
                            // Response decides the outcome: "Success" leads to the payment screen
                            // and "Error" shows the server's Message as a long toast.
                            String bool = response.getString("Response");
                            if (bool.equals("Success")){
                                // A decimal amount such as 12.75 is kept, and a whole one is
                                // passed without ".0", so a zero bill is still "0". The cost
                                // fields are passed empty for this service.
                                String amount = AppUtils.amountText(response.getDouble("Amount"));
                                response.getString("Message");
                                Intent internet_intent_pay = new Intent(Internet_bills_inquire.this, Internet_bills_pay.class);
                                internet_intent_pay.putExtra("Amount", amount + "");
                                internet_intent_pay.putExtra("ServiceCost","");
                                internet_intent_pay.putExtra("Commission", "");
                                internet_intent_pay.putExtra("EndUserPay","");
                                internet_intent_pay.putExtra("EndUserPay","");
                                internet_intent_pay.putExtra("WillBeDeducted", "");
                                internet_intent_pay.putExtra("LasttCredit", "");
                                internet_intent_pay.putExtra("Name","");
                                // phone and gov are read from the fields again when the reply
                                // arrives, so whatever the fields hold at that moment is
                                // forwarded.
                                internet_intent_pay.putExtra("phone",tel_num.getText().toString());
                                internet_intent_pay.putExtra("gov",govern_code.getText().toString());
                                internet_intent_pay.putExtra("serviceID",serviceID);
                                internet_intent_pay.putExtra("Title",titles);
                                // This path always marks the balance as payable, unlike the renew
                                // path, which derives it from the amount.
                                internet_intent_pay.putExtra("BalancePayable",true);
                                internet_intent_pay.putExtra("mobNum",mobileNum);
                                internet_intent_pay.putExtra("To", "");
                                internet_intent_pay.putExtra("From","");
                                internet_intent_pay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(internet_intent_pay);
                                // The dialog is hidden only after startActivity, so it stays up
                                // until the next screen has been requested.
                                progress.HideProgressDialog();
                            }else if (bool.equals("Error"))
                            {
                                String err_msg = response.getString("Message");
                                Toast.makeText(Internet_bills_inquire.this, err_msg, Toast.LENGTH_LONG).show();
                                progress.HideProgressDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** error response",e.getMessage());
                            progress.HideProgressDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** error", error.toString());
                // getClass().equals matches the exact class only, so a subclass of TimeoutError or
                // ServerError falls through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 50-second timeout; with a negative retry count Volley's DefaultRetryPolicy makes no
        // second attempt, so the 1.0 backoff never takes effect.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                -1, 1.0f));

        requestQueue1.add(jsonObjectRequest);
    }

    /**
     * Generic inquiry used by most titles: posts AgentId, SecretKey and ServiceId with the
     * combined phone, then sends the reply's cost breakdown to a payment screen chosen by service
     * id.
     */
    private void inquiry_internet(String servid) {
        RequestQueue requestQueue1 = getRequestQueue();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",servid);
            // Area code "02" and number "12345678" are sent as "02-12345678"; CustomerPhone is
            // always sent empty from this method.
            jsonObject.put("Phone",govern_code.getText().toString()+"-"+tel_num.getText().toString());
            jsonObject.put("CustomerPhone","");
        }catch (JSONException e)
        {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err Json",e.toString());
        }

        String url;
        // The newWe title and the fallback use the same URL; only the manual title differs by
        // adding the typed amount, so amountWe "150" ends the URL with "?shhipping_val=150".
        if (titles.equals(getResources().getString(R.string.newWe))) {
            url = "https://billing-service.example//api/v2/InqueryMobServices/GetInvoce";
        }else if (titles.equals(getResources().getString(R.string.manualNewWe))) {
            url = "https://billing-service.example//api/v2/InqueryMobServices/GetInvoce" + "?shhipping_val=" + amountWe ;
        }else {
            url = "https://billing-service.example//api/v2/InqueryMobServices/GetInvoce";
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                jsonObject ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response inquiry",response.toString());
                            String amount,serviceCost,commission,endUserPay,willBeDeducted,lasttCredit,res_Msg;
                            String name="";
                            String to="";
                            String from="";
                            // Response and Message must both be present in every reply; if either
                            // is missing, the catch below only hides the dialog and logs.
                            String status = response.getString("Response");
                            res_Msg = response.getString("Message");
                            JSONArray pakages;
                            String note_date = "";
                            if (status.equals("Success"))
                            {
                                // These six fields and BalancePayable are required on success;
                                // getString turns numeric values into text, so the amounts travel
                                // on as strings.
                                amount = response.getString("AmountInServiceProvider");
                                serviceCost = response.getString("ServiceCost");
                                commission = response.getString("Commission");
                                endUserPay = response.getString("EndUserPay");
                                willBeDeducted = response.getString("WillBeDeducted");
                                lasttCredit = response.getString("LasttCredit");
                                // getBoolean also accepts the strings "true" and "false"; any
                                // other value throws and ends in the catch.
                                Boolean isBalance = response.getBoolean("BalancePayable");

                                // Services 125 and 126 also return a customer name and a To/From
                                // period.
                                if (servid.equals("125") || servid.equals("126")) {
                                    name = response.getString("CustomerName");
                                    to = response.getString("To");
                                    from = response.getString("From");
                                    mobileNum = "";
                                }
                                // For service 3 the period is read only when the payment-date note
                                // is JSON null, which getString returns as the text "null";
                                // otherwise To and From stay empty and the note itself is
                                // forwarded.
                                if (servid.equals("3"))
                                {
                                    name = response.getString("CustomerName");
                                    note_date = response.getString("NoteTheDateOfPayment");
                                    if (note_date.equals("null"))
                                    {
                                        to = response.getString("To");
                                        from = response.getString("From");
                                    }

                                }
                                // Services 195 and 8 add only the customer name; the remaining ids
                                // leave the name empty.
                                if (servid.equals("195") || servid.equals("8")) {
                                    name = response.getString("CustomerName");
                                }

                                Intent intent;

                                // Service 195 opens WePayment and requires CPRID; every other id
                                // opens Internet_bills_pay.
                                if (servid.equals("195")) {
                                    intent  = new Intent(Internet_bills_inquire.this,WePayment.class);
                                    String cpr_id = response.getString("CPRID");
                                    intent.putExtra("CPRID",cpr_id);
                                }else {
                                    intent = new Intent(Internet_bills_inquire.this, Internet_bills_pay.class);

                                }
                                intent.putExtra("Amount", amount + "");
                                intent.putExtra("ServiceCost",serviceCost);
                                intent.putExtra("Commission", commission);
                                intent.putExtra("EndUserPay",endUserPay);
                                intent.putExtra("EndUserPay",endUserPay);
                                intent.putExtra("WillBeDeducted", willBeDeducted);
                                intent.putExtra("LasttCredit", lasttCredit);
                                intent.putExtra("Name",name);
                                intent.putExtra("phone",tel_num.getText().toString());
                                intent.putExtra("gov",govern_code.getText().toString());
                                intent.putExtra("serviceID",servid);
                                intent.putExtra("Title",titles);
                                intent.putExtra("BalancePayable",isBalance);
                                intent.putExtra("mobNum",mobileNum);
                                intent.putExtra("To", to);
                                intent.putExtra("From",from);
                                intent.putExtra("NoteTheDateOfPayment",note_date);
                                // Extra data for WePayment: Offers and Packages fall back to an
                                // empty array when absent or not arrays, but NewServiceId, Status
                                // and PrePayment are required and a missing one aborts through the
                                // outer catch before any screen opens.
                                if (servid.equals("195")) {
                                    String newServId = response.getString("NewServiceId");
                                    JSONArray offers;
                                    try {
                                        offers = response.getJSONArray("Offers");
                                    }catch (Exception e)
                                    {
                                        offers = new JSONArray();
                                    }
                                    intent.putExtra("NewServiceId", newServId);
                                    // Arrays are passed as JSON text because a JSONArray is
                                    // neither Parcelable nor Serializable; the receiving screen
                                    // must parse the text back.
                                    intent.putExtra("Offers", offers.toString());

                                    try {

                                        pakages = response.getJSONArray("Packages");
                                    } catch (Exception e) {
                                        pakages = new JSONArray();
                                    }
                                    String status2 = response.getString("Status");
                                    String preamount = response.getString("PrePayment");
                                    intent.putExtra("packages", pakages.toString());
                                    intent.putExtra("status", status2);
                                    intent.putExtra("preamount", preamount);
                                }
                                // CLEAR_TOP with SINGLE_TOP reuses a payment screen already in the
                                // back stack rather than stacking another.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                progress.HideProgressDialog();
                            }else if (status.equals("Error"))
                            {
                                // The message must equal "Invalied SecretKey " exactly, trailing
                                // space included, to reset the saved credentials; any other error
                                // text is shown as a toast.
                                if (res_Msg.equals("Invalied SecretKey "))
                                {
                                    // The stored token and id are replaced with "x" and credit
                                    // with "0" before the login screen opens, so a later init of
                                    // this screen reads "x" instead of the old credentials.
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent intent = new Intent(Internet_bills_inquire.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);

                                }else {
                                    Toast.makeText(Internet_bills_inquire.this, res_Msg, Toast.LENGTH_LONG).show();
                                }
                                progress.HideProgressDialog();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.HideProgressDialog();
                            Log.e("** err Json",e.toString());

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** err inquiry",error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // 30-second timeout with a single attempt, since the negative retry count gives up after
        // the first failure.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1, 0.0f));
        requestQueue1.add(jsonObjectRequest);

    }

    /**
     * Renew lookup: a "Done" reply carries CustomerDetails whose name and dates are kept in fields
     * and whose Amount goes to serviceCost, so the dialog stays visible across both requests.
     */
    private void tedateInquiry_renew(String servid) {
        RequestQueue requestQueue1 = getRequestQueue();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Gov",govern_code.getText().toString());
            jsonObject.put("SecretKey",token);
            // The number and area code are sent as separate fields here, and Voucher is always
            // sent empty.
            jsonObject.put("Phone",phone_number);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Voucher","");

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject",e.getMessage());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://billing-service.example//api/DisterMob/GetRenewInvoice",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("Response");
                            Log.e("** response",response.toString());
                            // This endpoint signals success with "Done" rather than "Success"; any
                            // other value shows the reply's Message as a short toast.
                            if (status.equals("Done"))
                            {
                                JSONObject jsonObject1 = response.getJSONObject("CustomerDetails");
                                userName = jsonObject1.getString("Name");
                                startDate = jsonObject1.getString("StartDate");
                                endDate = jsonObject1.getString("EndDate");
                                String amount = jsonObject1.getString("Amount");
                                // The dialog is not hidden here; serviceCost's handlers hide it
                                // once the quote arrives or fails.
                                serviceCost(servid,amount);

                            }else
                            {
                                String res_msg = response.getString("Message");
                                Toast.makeText(Internet_bills_inquire.this, res_msg, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.HideProgressDialog();
                            Log.e("** error response",e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** error", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 60-second timeout with a single attempt; the backoff multiplier only matters on a retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                -1, 1.0f));

        requestQueue1.add(jsonObjectRequest);
    }

    /**
     * A null first argument to HurlStack means request URLs are not rewritten; after onDestroy
     * clears the field, a later call would build a fresh queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this,new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads; clearing the field lets getRequestQueue
        // rebuild it if anything asks again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Applies the saved language both as the default Locale and to this activity's resource
     * configuration, so string lookups and layout inflation use it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }
    /**
     * Reads key_lang from the lang preferences, falling back to "ar" when none is saved.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");

    }

    /**
     * Second step of the renew flow: posts the agent id, amount and service id for a cost quote,
     * then opens Internet_bills_pay with amount, cost, commission and total plus the name and
     * dates kept by tedateInquiry_renew.
     */
    public void serviceCost(final String servid, final String Amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid", userID);
            jsonObject.put("Amount", Amount);
            jsonObject.put("ServiceID", servid);

            RequestQueue requestQueue = getRequestQueue();
            // The token goes into the URL path here instead of the request body.
            JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(Request.Method.POST,
                    "https://billing-service.example//api/servicesapi/getserviceCost/" + token, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("** response service",response.toString());
                                // A reply that carries status is treated as an error: "tookeen not
                                // found" resets the credentials and opens login, and any other
                                // status shows a fixed "token error" toast.
                                String tokenError = response.getString("status");
                                if (tokenError.equals("tookeen not found")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent intent = new Intent(Internet_bills_inquire.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    progress.HideProgressDialog();

                                } else {
                                    progress.HideProgressDialog();
                                    Toast.makeText(Internet_bills_inquire.this, "token error", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // No "status" field: the response carries the cost details
                                try {
                                    // The total is the fee plus the bill: Cost 5.0 and Amount
                                    // "120" give EndUserPay "125.0", while Commission carries the
                                    // returns value.
                                    Double cost = response.getDouble("Cost");
                                    Double returns = response.getDouble("returns");
                                    Double amo = Double.parseDouble(Amount);
                                    Double total = cost + amo;

                                    Intent intent = new Intent(Internet_bills_inquire.this, Internet_bills_pay.class);
                                    intent.putExtra("Amount", Amount);
                                    intent.putExtra("ServiceCost", cost + "");
                                    intent.putExtra("Commission", returns + "");
                                    intent.putExtra("EndUserPay", total + "");
                                    intent.putExtra("WillBeDeducted", "");
                                    intent.putExtra("LasttCredit", "");
                                    intent.putExtra("Name",userName);
                                    intent.putExtra("phone",tel_num.getText().toString());
                                    intent.putExtra("gov",govern_code.getText().toString());
                                    intent.putExtra("serviceID",servid);
                                    intent.putExtra("Title",titles);
                                    intent.putExtra("mobNum","");
                                    // The renew dates map the end date to To and the start date to
                                    // From.
                                    intent.putExtra("To", endDate);
                                    intent.putExtra("From",startDate);
                                    // BalancePayable is false only for the exact text "0"; an
                                    // amount written as "0.0" or "00" counts as payable.
                                    if (Amount.equals("0"))
                                    {
                                        intent.putExtra("BalancePayable",false);
                                    }else
                                    {
                                        intent.putExtra("BalancePayable",true);
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    progress.HideProgressDialog();
                                } catch (JSONException e1) {
                                    // If Cost or returns is missing as well, the reply fits
                                    // neither shape and only the dialog is hidden.
                                    progress.HideProgressDialog();
                                    Log.e("** err response", e1.toString());

                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.HideProgressDialog();
                    Log.e("** err service",error.toString());
                    // Unlike the inquiry handlers, server errors get the generic try-again message
                    // here.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Internet_bills_inquire.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Caching is turned off so each quote comes from the server, not from Volley's cache.
            jsonObjectRequest1.setShouldCache(false);
            // 20-second timeout with a single attempt.
            jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    -1, 0.0f));
            requestQueue.add(jsonObjectRequest1);

        } catch (JSONException e) {
            // Reached only when building the body fails, in which case no request is queued.
            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

}
