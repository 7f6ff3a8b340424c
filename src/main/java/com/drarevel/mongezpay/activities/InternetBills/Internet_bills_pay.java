/*
 * Shows the details of a bill passed in through the launching Intent and lets the agent pay it,
 * then print or share a receipt. onCreate sets the locale, binds views, reads stored credentials
 * and printer type, and fills the screen from the Intent; for service "36" the costs are fetched
 * from the server first. A tap on pay sends one of three payment requests, chosen by serviceID,
 * and each success path opens the print/share dialog. Printing goes either straight to the
 * built-in printer or to a Bluetooth printer through PrinterUtils, whose callback draws a receipt
 * bitmap; sharing saves a PNG and hands it to a chooser, and both paths end by opening the Result
 * screen.
 */
package com.drarevel.mongezpay.activities.InternetBills;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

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
import com.drarevel.mongezpay.Network.Service;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.PrinterBluetooth.TextUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.Utils.AppUtils;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.PayBill;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.model.api;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import static android.widget.Toast.LENGTH_LONG;
import static android.widget.Toast.LENGTH_SHORT;

/**
 * Implements PrinterUtils.InterfacePrinter so the Bluetooth printing path can call back into
 * printImage once PrinterUtils is ready; the listener is registered in assign.
 */
public class Internet_bills_pay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private Button pay;
    /**
     * Views for the credit, bill amounts, client name and billing period; lin_clientName is a
     * TextView field but is only hidden, never written.
     */
    private TextView t_credit, amount, name_t, bill_start, bill_end, Serv_cost, Comm_Cost, Total_Amount , lin_clientName;
    private SharedPreferences preferences;
    private String token, userID;
    /**
     * Single progress dialog shared by every request; each response and error path is expected to
     * hide it.
     */
    private ProgressDialog progress;
    private Toolbar toolbar;
    private ImageView refresh;
    private api api;
    /**
     * Bill data read from the Intent; NoteTheDateOfPayment is compared with the text "null", so a
     * missing date must arrive as that string.
     */
    private String serviceID, phone, gov,
            NoteTheDateOfPayment, Title;
    /**
     * Amounts as strings straight from the Intent; TotalAmount is replaced by serviceCost for
     * service "36".
     */
    private String Amount, ServiceCost, Commission, TotalAmount;
    /**
     * Filled only by a successful serviceCost response and read by EtisalatPayInvoice, so for
     * service "36" the cost lookup must finish before paying.
     */
    private Double Service_Cost_etislat, Commission_etislat, Total_Amount_etisalt;
    private TextView bill_duration;
    private LinearLayout lin_duration, lin_end, lin_start;
    /**
     * From the Intent extra of the same name, default false; false hides the pay button.
     */
    private Boolean BalancePayable;
    private String To, From;
    private String credit;
    private String mobNum;
    /**
     * Reference number returned by the pay API; set only for service "3" and printed only for that
     * service, so it stays empty otherwise.
     */
    private String TranactionNumber="";

    private PrinterUtils printerUtils;
    /**
     * Printer kind from the "printer_shared" preferences: "wireless" or "bluetooth"; any other
     * value makes the print button do nothing.
     */
    private String type;
    /**
     * Created lazily by getRequestQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Singleton handle to the built-in printer used by printReciept2 and printPhoto.
     */
    private Printer p = Printer.getInstance();
    /**
     * Set from the "Name" extra only for services 3, 33, 125, 126, 127 and 129; other services
     * keep the empty default.
     */
    private String billerName ="";

    /**
     * Greyscale receipt bitmap handed from generateImage to BitmapWorkerTask.
     */
    private Bitmap b2;
    /**
     * Set once the Bluetooth print task has run, so later print taps in the same activity send
     * nothing.
     */
    private boolean checkIsPrint = false;

    String centerName;

    /**
     * Invoice id from a successful payBillRetrofit response; the JSON payment paths leave it
     * empty.
     */
    String operationID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and strings inflate under the saved language.
        loadLanguage();
        setContentView(R.layout.activity_bill__informations);
        // init binds views and then chains into assign, getIntentData and displayData, so the
        // views exist before any data is written to them.
        init();
        onClick();
    }

    private void init() {
        api = new api(this);
        progress = new ProgressDialog(this);
        toolbar = findViewById(R.id.bill_info_toolbar);
        refresh = findViewById(R.id.refresh_internet);
        lin_clientName = findViewById(R.id.lin_clientName);
        lin_end = findViewById(R.id.lin_bill_end);
        lin_start = findViewById(R.id.lin_billstart);
        t_credit = findViewById(R.id.creditUser_info);
        pay = findViewById(R.id.paybill);
        lin_duration = findViewById(R.id.lin_duration);
        bill_duration = findViewById(R.id.bill_duration);
        amount = findViewById(R.id.bill_amount);
        name_t = findViewById(R.id.client_name);
        bill_start = findViewById(R.id.bill_start);
        bill_end = findViewById(R.id.bill_end);
        Serv_cost = findViewById(R.id.serv_cost);
        Comm_Cost = findViewById(R.id.comm_cost);
        Total_Amount = findViewById(R.id.total_amount);
        assign();
    }

    private void assign() {
        SharedPreferences settings = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless" when no printer was chosen yet.
        type = settings.getString("printerType", "wireless");
        preferences = getSharedPreferences("userinfo", 0);
        // Credentials default to "0"; the logout paths overwrite them with "x".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName" , "0");
        // The returned string is shown immediately; t_credit is also passed in to api.getCredit.
        credit = api.getCredit(userID, token, t_credit);
        t_credit.setText(credit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);
        // Any language other than "en" (the default is "ar") gets the right-pointing back arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        printerUtils = new PrinterUtils(this);
        // Registers this activity for the printImage callback used by the Bluetooth path.
        printerUtils.setListner(this);
        getIntentData();
    }

    private void getIntentData() {
        Amount = getIntent().getStringExtra("Amount");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        TotalAmount = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        gov = getIntent().getStringExtra("gov");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("Title");
        // Decides whether the pay button is shown at all; for service "36" serviceCost can later
        // override it.
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        mobNum = getIntent().getStringExtra("mobNum");
        To = getIntent().getStringExtra("To");
        From = getIntent().getStringExtra("From");
        NoteTheDateOfPayment = getIntent().getStringExtra("NoteTheDateOfPayment");

        Log.e("** service id", serviceID);
        if (!BalancePayable) {
            pay.setVisibility(View.GONE);
        } else {
            pay.setVisibility(View.VISIBLE);
        }
        displayData();
    }

    private void displayData() {

        // Services 33, 125 and 126 show the name and a start or end date, hiding each date row
        // whose value is the text "null" or empty; e.g. From "null" and To "2023" hide the start
        // row and show the end row.
        if (serviceID.equals("33")||serviceID.equals("126")||serviceID.equals("125")) {
            billerName = getIntent().getStringExtra("Name");
            name_t.setText(billerName);
            if (!From.equals("null") &&!From.equals("")){
                bill_start.setText(From);
            }else{
                lin_start.setVisibility(View.GONE);
            }
            if (!To.equals("null") && !To.equals("")){
                bill_end.setText(To);
            }else{
                lin_end.setVisibility(View.GONE);
            }
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);

        } else if (serviceID.equals("3")) {
            billerName = getIntent().getStringExtra("Name");
            name_t.setText(billerName);

            if (NoteTheDateOfPayment.equals("null")) {
                lin_end.setVisibility(View.VISIBLE);
                lin_start.setVisibility(View.VISIBLE);
                bill_end.setText(To);
                bill_start.setText(From);

            } else {
                lin_duration.setVisibility(View.VISIBLE);
                bill_duration.setText(NoteTheDateOfPayment);
                lin_end.setVisibility(View.GONE);
                lin_start.setVisibility(View.GONE);
            }
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        } else if (serviceID.equals("36")) {
            name_t.setVisibility(View.GONE);
            lin_clientName.setVisibility(View.GONE);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            progress.ShowProgressDialog(false);
            serviceCost(serviceID);
        } else if (serviceID.equals("127")||serviceID.equals("129")) {
            billerName = getIntent().getStringExtra("Name");
            name_t.setText(billerName);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);

        } else {
            name_t.setVisibility(View.GONE);
            lin_clientName.setVisibility(View.GONE);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        }


    }

    /**
     * Posts user id, amount and service id to the cost endpoint with the token in the path. The
     * response is parsed two ways: if it has a "status" field it is an error ("tookeen not found"
     * logs the user out, anything else shows a token error); if reading "status" throws, the body
     * is taken as cost data.
     */
    public void serviceCost(final String operator) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid", userID);
            jsonObject.put("Amount", Amount);
            jsonObject.put("ServiceID", operator);
            RequestQueue requestQueue = getRequestQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example//api/servicesapi/getserviceCost/" + token, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        Log.e("** response service", response.toString());
                        String status = response.getString("status");
                        // Stored credentials are overwritten with "x" and the credit with "0"
                        // before the Login screen is opened with CLEAR_TOP, so this activity
                        // leaves the back stack.
                        if (status.equals("tookeen not found")) {
                            preferences = getSharedPreferences("userinfo", 0);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(Internet_bills_pay.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            progress.HideProgressDialog();
                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(Internet_bills_pay.this, "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (final JSONException e) {
                        // no "status" field: the response carries the cost data
                        try {
                            // Total = Cost + Amount; e.g. Amount "100" and Cost 2.5 give 102.5,
                            // stored as TotalAmount "102.5". The "returns" value is only shown as
                            // commission and is not added.
                            Service_Cost_etislat = response.getDouble("Cost");
                            Commission_etislat = response.getDouble("returns");
                            double f2 = Double.parseDouble(Amount);
                            Total_Amount_etisalt = Service_Cost_etislat + f2;
                            TotalAmount = "" + String.valueOf(Total_Amount_etisalt);
                            amount.setText(Amount);
                            Serv_cost.setText("" + String.valueOf(Service_Cost_etislat));
                            Comm_Cost.setText("" + String.valueOf(Commission_etislat));
                            Total_Amount.setText("" + String.valueOf(Total_Amount_etisalt));
                            // Only the exact text "0" hides the pay button; "0.0" would still show
                            // it.
                            if (Amount.equals("0")) {
                                pay.setVisibility(View.GONE);
                            } else {
                                pay.setVisibility(View.VISIBLE);
                            }
                            progress.HideProgressDialog();
                        } catch (JSONException e1) {
                            // A body with neither "status" nor "Cost"/"returns" just closes the
                            // progress dialog with no message.
                            progress.HideProgressDialog();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.HideProgressDialog();
                    Log.e("** err service", error.toString());
                    // Volley timeouts get the no-connection message; every other error gets the
                    // generic retry message.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), LENGTH_LONG).show();
                    }
                }
            });
            jsonObjectRequest.setShouldCache(false);
            // Twenty-second timeout; a retry count of -1 means Volley never retries after the
            // first attempt, and with backoff 0 the timeout does not grow.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow returns to the categories screen with CLEAR_TOP instead of
                // finishing, so activities above it are removed.
                Intent intent = new Intent(Internet_bills_pay.this, Internet_bills_categories.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes only the credit display through getPoints; the bill itself is not
                // reloaded.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    getPoints(userID, token);
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), LENGTH_SHORT).show();
                }
            }
        });


        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    // Disabled before the request starts so a second tap cannot send a second
                    // payment while this one is running.
                    pay.setEnabled(false);
                    // Routes by service: "36" and "33" use their own JSON endpoints; every other
                    // service goes through the Retrofit pay call.
                    if (serviceID.equals("36")) {
                        Log.e("** distributer", "done");
                        EtisalatPayInvoice();
                    } else if (serviceID.equals("33")) {
                        Log.e("** distributer tedate", "done");
                        tedatePay_renew();
                    } else {
                        payBillRetrofit(serviceID);
                        Log.e("** distributer", "cancle");
                    }
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), LENGTH_SHORT).show();
                }
            }
        });

    }

    /* TE Data invoice */
    private void tedatePay_renew() {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Gov", gov);
            jsonObject.put("SecretKey", token);
            jsonObject.put("Phone", phone);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Voucher", "");
            // Amount carries the customer total, including service cost, while
            // AmountInServiceProvider carries the bare bill amount.
            jsonObject.put("Amount", TotalAmount);
            jsonObject.put("CustomerName", billerName);
            jsonObject.put("AgentCommetion", Commission);
            jsonObject.put("InvoiceFrom", From);
            jsonObject.put("InvoiceTo", To);
            jsonObject.put("AmountInServiceProvider", Amount);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.toString());
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example//api/DisterMob/PayRenewInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response te date", response.toString());
                    // Success is read from "State"; only when it is not "Done" is "Response" read,
                    // and a missing key there throws into the catch below.
                    if (response.getString("State").equals("Done")) {
                        progress.HideProgressDialog();
                        Toast.makeText(Internet_bills_pay.this, R.string.paiddone, LENGTH_LONG).show();
                        dialogSharePrint();
                    } else if (response.getString("Response").equals("Error")) {
                        // The error text is read from the key "Messsage", spelled with three s's;
                        // a body without that key goes to the catch.
                        Toast.makeText(Internet_bills_pay.this, response.getString("Messsage"), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** error response", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** err", error.toString() + "");

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), LENGTH_LONG).show();
                } else if (error.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), LENGTH_LONG).show();
                }

            }
        });
        // Two-minute timeout (2 * 60000 ms), no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void EtisalatPayInvoice() {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Phone", phone);
            jsonObject.put("Gov", gov);
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            // These values exist only after serviceCost succeeded; Android's JSONObject.put with a
            // null value removes the key instead of adding it.
            jsonObject.put("Amount", Total_Amount_etisalt);
            jsonObject.put("AgentCommetion", Commission_etislat);
            jsonObject.put("AmountInServiceProvider", Amount);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example//api/EtisalatMob/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response etislat ", response.toString());

                    // A missing "Response" key throws and is handled by the catch, which only
                    // hides the dialog.
                    String Response = response.getString("Response");

                    if (Response.equals("Done")) {
                        progress.HideProgressDialog();
                        Toast.makeText(Internet_bills_pay.this, R.string.paiddone, LENGTH_LONG).show();
                        dialogSharePrint();
                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        Toast.makeText(Internet_bills_pay.this, Message, LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    }
                    // Read after both branches, so a success body without "Message" still throws
                    // into the catch after the share/print dialog has already opened.
                    Log.e("** message ", response.getString("Message"));

                    progress.HideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** error response", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** fail response", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), LENGTH_LONG).show();
                } else if (error.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), LENGTH_LONG).show();
                }

            }
        });
        // Fifty-second timeout (5 * 10000 ms), no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 10000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Sends every other service through the Retrofit pay call. The date is only filled for service
     * "3": To when the payment note is "null", otherwise the note; all other services send an
     * empty date.
     */
    private void payBillRetrofit(final String serviceID) {
        String date="";
        if (serviceID.equals("3")) {
            if (NoteTheDateOfPayment.equals("null")) {
                date = To;
            }else
                date=NoteTheDateOfPayment;
        }
        String phoneNumber;
        // Services 127 and 129 send the phone as is; the rest prefix the governorate code, e.g.
        // gov "02" and phone "12345678" give "02-12345678".
        if (serviceID.equals("127")||serviceID.equals("129"))
            phoneNumber= phone;
        else
            phoneNumber =gov + "-" + phone;

        Service.getService().creatRetrofite().
                payBill(userID, token, serviceID, phoneNumber, mobNum, Amount, TotalAmount, Commission, billerName, date)
                .enqueue(new Callback<PayBill>() {
                    @Override
                    public void onResponse(Call<PayBill> call, retrofit2.Response<PayBill> response) {
                        Log.e("** response pay", String.valueOf(response.body()));
                        // The dialog is hidden at once for every response, so the later hide calls
                        // repeat it.
                        progress.HideProgressDialog();
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                String Response = response.body().getResponse();
                                // On "Success" the invoice id and, for service "3", the
                                // transaction number are kept for the receipt before the
                                // print/share dialog opens.
                                if (Response.equals("Success")) {
                                    operationID = response.body().getInvoiceId();
                                    if (serviceID.equals("3")){
                                        TranactionNumber=response.body().getTranactionNumber();
                                    }
                                    progress.HideProgressDialog();
                                    Toast.makeText(Internet_bills_pay.this, R.string.paiddone, LENGTH_LONG).show();
                                    dialogSharePrint();
                                } else if (Response.equals("Error")) {
                                    String Message = response.body().getMessage();
                                    // Only this exact message, with its trailing space, logs the
                                    // user out; any other error text is shown as a toast.
                                    if (Message.equals("Invalied SecretKey ")) {
                                        preferences = getSharedPreferences("userinfo", 0);
                                        preferences.edit().putString("usertoken", "x").apply();
                                        preferences.edit().putString("userid", "x").apply();
                                        preferences.edit().putString("credit", "0").apply();
                                        Intent intent = new Intent(Internet_bills_pay.this, Login.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(Internet_bills_pay.this, Message, Toast.LENGTH_SHORT).show();
                                        progress.HideProgressDialog();
                                    }
                                }
                            } else {
                                progress.HideProgressDialog();
                                Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.pleaseTryagain), LENGTH_LONG).show();
                            }
                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.pleaseTryagain), LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<PayBill> call, Throwable t) {
                        Log.e("** err pay", t.toString());
                        progress.HideProgressDialog();
                        // Retrofit failures are sorted by exception type; a socket timeout gets
                        // the no-connection message.
                        if (t instanceof SocketTimeoutException) {
                            Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), LENGTH_LONG).show();
                        } else if (t instanceof com.android.volley.ServerError) {
                            Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void loadLanguage() {
        String language = getLangCode();
        // Replaces both the JVM default locale and the resources configuration; the default is
        // "ar" from getLangCode.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", 0);
        String languageToLoad = prefs.getString("key_lang", "ar");
        return languageToLoad;
    }

    /**
     * Prints the receipt on the built-in printer and returns a status string that no caller reads.
     * No paper, printer error and low battery return early and stay on this screen; any other
     * paper status, or an exception after the error dialog, falls through to the Result screen.
     */
    private String printReciept2() {
        try {
            int paperstatus = p.getPaperStatus();
            // 0: no paper, 2: printer error, 1: ready to print
            if (paperstatus == 0) {
                progress.Diaolg_erro(this);
                return "No paper";
            }
            if (paperstatus == 2) {
                progress.Diaolg_erro(this);
                return "Printing error";
            }
            if (paperstatus == 1) {
                // Low battery returns without any dialog, unlike the paper checks.
                if (!p.voltageCheck()) {
                    return "Low baterry";
                } else {
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    String TitleR = Title;
                    // The logo is printed before any text so it heads the receipt.
                    printPhoto(R.drawable.logo_mobiwire);
                    // Text judged Arabic is printed as is; other text is reversed with reverse
                    // before printing, as are the fixed phone and website lines.
                    if (AppUtils.isProbablyArabic(TitleR)) {
                        p.printText("         " + TitleR, true);
                    } else {
                        p.printText("         " + reverse(TitleR), true);
                    }

                    // A "Name" extra that is the text "null" is left off the receipt.
                    if(!billerName.equals("null")) {
                        if (AppUtils.isProbablyArabic(billerName))
                            p.printText(billerName, true);
                        else
                            p.printText( reverse(billerName), true);
                    }

                    p.printText(" رقم التليفون : " + phone + "-" + gov, true);
                    p.printText(" قيمة الفاتورة : " + Amount, true);
                    p.printText(" اجمالي التكلفة : " + TotalAmount, true);
                    // operationID is only set by payBillRetrofit, so JSON-paid receipts print this
                    // line with an empty value.
                    if(!operationID.equals("null"))
                        p.printText(" رقم العملية : " + operationID, true);
                    if(serviceID.equals("3"))
                        p.printText(" الرقم المرجعي : " + TranactionNumber, true);

                    p.printText("-------------------------------", true);
                    p.printText("الوقت                       " + time, true);
                    p.printText("التاريخ                 " + date, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("-------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    // Services 3, 8 and 129 get an extra centred footer line.
                    if(serviceID.equals("3") || serviceID.equals("8") || serviceID.equals("129"))
                        p.printTextCenter(reverse("Powered by bee"), true);
                    if(serviceID.equals("3"))
                        p.printTextCenter("عملية ناجحة", false);
                    p.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);
                    // Three empty lines feed the paper past the tear edge.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                }
            }
        } catch (Exception e) {
            progress.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }

        // Reached after printing or after a caught exception, so the Result screen opens either
        // way.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "4");
        intent.putExtra("typeR", Title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        return "success";
    }


    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps the digits and format fixed even when loadLanguage has set an Arabic
        // default locale; the pattern gives year-month-day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(date.getTime());
    }

    public String GetCurrentTime() {
        Date date = new Date();
        // 24-hour hours and minutes, e.g. "14:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(date.getTime());
    }

    /**
     * Reverses the string byte by byte in the platform default charset, e.g. "ab12" becomes
     * "21ba".
     */
    public String reverse(String s) {
        byte[] words = s.getBytes();
        byte[] words2 = new byte[words.length];
        for (int i = 0; i < words.length; i++) {
            int j = words.length - i - 1;
            words2[i] = words[j];
        }
        return (new String(words2));
    }

    /**
     * Decodes a drawable resource and sends it to the built-in printer as bytes from
     * Utils.decodeBitmap together with its pixel width and height.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                byte[] sendData = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int width = mBitmap.getWidth();

                p.printImage(sendData, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Fetches the account credit. As in serviceCost, a "status" field means an error; when it is
     * absent the "cridet1" value is stored in preferences and shown, e.g. 150 becomes "150.0".
     */
    private void getPoints(final String usId, final String tok) {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", usId);
            jsonObject.put("tooken", tok);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String status = response.getString("status");
                    // An expired token clears the stored credentials and returns to Login.
                    if (status.equals("tookeen not found")) {
                        progress.HideProgressDialog();
                        preferences = getSharedPreferences("userinfo", 0);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(Internet_bills_pay.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Internet_bills_pay.this, "there exists error", LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }

                } catch (final JSONException e) {
                    // no "status" field: the response carries the account credit
                    try {
                        String credit = String.valueOf(response.getDouble("cridet1"));
                        preferences = getSharedPreferences("userinfo", 0);
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);
                        progress.HideProgressDialog();
                        Log.e("**credit**", credit);
                    } catch (JSONException e1) {

                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        progress.HideProgressDialog();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), LENGTH_LONG).show();
                } else if (error.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), LENGTH_LONG).show();
                }
            }
        });
        // No retry policy is set, so Volley's default timeout and retries apply.
        requestQueue.add(jsonObjectRequest);
    }




    public void generateImage() {
        Bitmap btMap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int w = btMap.getWidth();
        Bitmap btmp = Bitmap.createBitmap(w, 900,
                Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(btmp);
        TextUtils textUtils = new TextUtils(cv, this);

        textUtils.initCanvas(btmp);
        //draw image on start top
        textUtils.drawImage(btmp.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String TitleR = Title;
        int y ;
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(TitleR, 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + phone, 220);
        textUtils.drawTextRight("قيمة الشحن : " + Amount, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, 320);
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);
        // Service "3" adds the reference line, shifting everything below by 50; e.g. its separator
        // sits at 470 instead of 420.
        if(serviceID.equals("3"))
        {
            textUtils.drawTextRight("الرقم المرجعي : " + TranactionNumber, 420);
            y=470;
        }
        else
        {
            y=420;
        }
        textUtils.drawTextCenter("-----------------------------------------", y);
        y=y+40;
        textUtils.drawTextRight("الوقت : " + time, y);
        y=y+40;
        textUtils.drawTextRight("التاريخ : " + date, y);
        y=y+40;
        textUtils.drawTextRight("اسم المركز : "+ centerName,y);
        y=y+40;
        textUtils.drawTextCenter("-----------------------------------------", y);
        y=y+40;
        textUtils.drawTextCenter("خدمة العملاء", y);
        y=y+40;
        textUtils.drawTextCenter(Info.Phone, y);
        y=y+40;
        textUtils.drawTextCenter(Info.Website, y);
        y=y+50;
        // For service "3" the lines end at 800, then 850, and the success line at 900, the
        // bitmap's full height, so any extra line needs a taller bitmap.
        if(serviceID.equals("3") || serviceID.equals("8") || serviceID.equals("129")) {
            textUtils.drawTextCenter("Powered by bee", y);
            y=y+50;
        }
        textUtils.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", y);
        y=y+50;
        if(serviceID.equals("3"))
            textUtils.drawTextCenter("عملية ناجحة", y);


        // The greyscale copy is what gets printed; the drawn bitmap is not sent directly.
        b2 = printerUtils.convertGreyImg(btmp);
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask();
        // Printing runs off the UI thread in BitmapWorkerTask.
        bitmapWorkerTask.execute();
    }


    /**
     * InterfacePrinter callback from PrinterUtils on the Bluetooth path; it just builds and prints
     * the receipt image.
     */
    @Override
    public void printImage() {
        generateImage();
    }


    /**
     * Builds one queue per activity on a HurlStack with the socket factory from VolleyNetwork, and
     * reuses it for every Volley request here.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its worker threads; clearing the field lets getRequestQueue
        // build a new one if needed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        try {
            // unbindService throws IllegalArgumentException when the service was never bound, as
            // when no Bluetooth print took place, so the failure is caught.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws when the receiver was not registered, which the catch
            // absorbs.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after every successful payment so the agent can print or share the receipt; the dialog
     * is not dismissed by either button.
     */
    private void dialogSharePrint() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();

        Button print = dialog.findViewById(R.id.print);
        Button share = dialog.findViewById(R.id.share);

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The built-in printer prints straight away; the Bluetooth path first goes through
                // PrinterUtils, which later calls printImage.
                if (type.equals("wireless"))
                    printReciept2();
                else if (type.equals("bluetooth")) {
                    printerUtils.setBluetooth();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard();
            }
        });
    }

    /**
     * Prints the greyscale bitmap b2 on a background thread, and only on the first run in this
     * activity.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }

    /**
     * Without write permission only the request (code 100) is made and generateImageShare is not
     * called in this branch.
     */
    public void shareCard(){
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,100);
        }
        else{
            generateImageShare();
        }
    }

    /**
     * Draws the share card over the newimage background: logo centred at the top, then six centred
     * lines. Text size and line step depend on the screen width in pixels: under 450 px gives size
     * 16 and 40 px steps, otherwise size 20 and 55 px steps.
     */
    private void generateImageShare(){
        Bitmap btMap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap btMap2 = Bitmap.createBitmap(btMap.getWidth(), btMap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(btMap2);

        String operationNumber = "رقم العملية  :  "+operationID;
        String operator = Title;
        String cardValue = "قيمة الشحن : "+ Amount;
        String phoneNumber = "رقم التليفون : " + phone;
        String serviceCostStr = "تكلفة الخدمة  :  "+ ServiceCost;
        String total = "اجمالي التكلفة  :  " + TotalAmount;

        cv.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        int screenWidth = getScreenWidth();
        if (screenWidth < 450)
            paint.setTextSize(16.0f);
        else
            paint.setTextSize(20.0f);
        cv.drawBitmap(btMap, 0, 0, null);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);
        // The first text baseline sits 10 px above the logo's bottom edge; e.g. a 120 px logo puts
        // the title at y = 110 and the phone line at 170.
        int y = bitmap.getHeight() - 10;
        try {
            // The logo is centred by offsetting half the width difference, e.g. a 600 px card and
            // 200 px logo give x = 200.
            cv.drawBitmap(bitmap, (btMap.getWidth() - bitmap.getWidth()) / 2, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float measureText = paint.measureText(operator);
        // Each line is centred the same way, from its measured width with the current paint.
        cv.drawText(operator, (float) ((btMap.getWidth() - measureText) / 2), y, paint);

        y+=60;
        measureText = paint.measureText(phoneNumber);
        cv.drawText(phoneNumber, (float) ((btMap.getWidth() - measureText) / 2), y, paint);

        if (getScreenWidth() < 450){
            y+=40;
        }else{
            y+=55;
        }
        measureText = paint.measureText(cardValue);
        cv.drawText(cardValue, (float) ((btMap.getWidth() - measureText) / 2), y, paint);
        if (getScreenWidth() < 450){
            y+=40;
        }else{
            y+=55;
        }
        measureText = paint.measureText(serviceCostStr);
        cv.drawText(serviceCostStr, (float) ((btMap.getWidth() - measureText) / 2), y, paint);
        if (getScreenWidth() < 450){
            y+=40;
        }else{
            y+=55;
        }
        measureText = paint.measureText(total);
        cv.drawText(total, (float) ((btMap.getWidth() - measureText) / 2), y, paint);
        if (getScreenWidth() < 450){
            y+=40;
        }else{
            y+=55;
        }
        measureText = paint.measureText(operationNumber);
        cv.drawText(operationNumber, (float) ((btMap.getWidth() - measureText) / 2), y, paint);
        if (getScreenWidth() < 450){
            y+=40;
        }else{
            y+=55;
        }
        measureText = paint.measureText("_____________________________");
        cv.drawText("_____________________________", (float) ((btMap.getWidth() - measureText) / 2), y, paint);

        if (getScreenWidth() < 450)
            y+=40;
        else
            y+=50;


        try{
            // The card is saved under the public Downloads folder in a folder named after the app
            // name plus "Cards".
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +"/"+ getResources().getString(R.string.app_name) +"Cards");
            if(!file.exists()){
                file.mkdirs();
                Log.e("** IsCreated", "False");

            }
            // The file name uses only the phone number, so a later card for the same phone
            // overwrites the earlier one.
            FileOutputStream out = new FileOutputStream(new File(file + "/card" + phone + ".png" ));
            btMap2.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Only called after the PNG is fully written and the stream closed.
            shareImage(file + "/card" + phone + ".png");
        }catch (IOException e){
            Log.e("** err", e.toString());
        }
    }

    private void shareImage(String path){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File file = new File(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.drarevel.mongezpay.provider", file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Request code 100 lets onActivityResult send the user to the Result screen when the
        // chooser returns.
        startActivityForResult(Intent.createChooser(shareIntent, "Share card with"), 100);

    }

    /**
     * Width in physical pixels of the default display, used by generateImageShare for its 450 px
     * threshold.
     */
    private int getScreenWidth(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        return screenWidth;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires when the share chooser returns, whatever the result code, and opens the Result
        // screen with the same extras as printReciept2.
        if (requestCode == 100){
            Intent intent = new Intent(this, Result.class);
            intent.putExtra("keyR", "4");
            intent.putExtra("typeR", Title);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

}
