/*
 * Lets an agent look up the amount due for a customer's phone number, optionally change that
 * amount, pay it from the agent's balance and print a receipt. onCreate reads the saved token and
 * id and fetches the balance through getPoints. The enquiry button runs inquiry, which fills the
 * shared amount, cost, commission and total fields; the edit dialog (getServiceCost), pay_bill and
 * both receipt builders read those fields later, so an inquiry has to succeed before those steps
 * make sense. Every request goes through one Volley queue that is built on first use and stopped
 * in onDestroy. After a payment, dialogSharePrint sends printing either to the built-in printer
 * through printReciept2 or to the Bluetooth path, where PrinterUtils calls back printImage to draw
 * and send a bitmap.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.PrinterBluetooth.TextUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PrinterUtils.InterfacePrinter so that PrinterUtils can hand control back through
 * printImage, which draws the bitmap receipt.
 */
public class OrangeCompanies extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    Toolbar toolbar;
    EditText phone_num;
    Button enquiry, pay;
    ImageView refresh;
    /**
     * Saved login token, "0" when none is stored; it is sent as SecretKey, as tooken, and as the
     * last path segment of the cost URL.
     */
    String token;
    TextView result;
    /**
     * Phone number captured when the enquiry button is pressed; pay_bill and both receipts use
     * this copy, not the live text of phone_num.
     */
    String txt_phone_num;
    /**
     * Total computed locally by getServiceCost as the entered amount plus the returned Cost;
     * inquiry does not set it.
     */
    Double TotalAmount;

    TextView t_credit;

    /**
     * Read from the "userinfo" preferences in onCreate; credit stays null until a getPoints
     * response arrives and then holds String.valueOf of a double, so 150 becomes "150.0".
     */
    String userID, centerName, credit;

    LinearLayout bill;
    TextView txt_bill_orange;
    TextView txt_cost, txt_com;
    TextView txt_totalCost;
    SharedPreferences preferences;
    LinearLayout lin_com, lin_cost, lin_totalCost;

    LinearLayout lin_orange;
    ProgressDialog progess;

    Locale locale;
    Dialog dialog;
    ProgressDialog progressNewValue;
    Button updateBill;
    /**
     * returns and cost hold the returns and Cost numbers from the last getServiceCost response.
     */
    Double returns;
    Double cost;
    /**
     * Amount typed in the edit dialog; getServiceCost adds it to the cost with Integer.parseInt,
     * so it has to be a whole number.
     */
    String amountDialog = "";
    CardView card_details;
    ScrollView scrollView;

    /**
     * Set by a successful inquiry; pay_bill posts CPRID back unchanged.
     */
    String WillBeDeducted, LasttCredit, CPRID;
    /**
     * BalancePayable from the inquiry decides whether the pay button is shown.
     */
    Boolean BalancePayable, InvoiceIsPending;
    /**
     * Strings shared by inquiry, getServiceCost, pay_bill and the receipt builders; whichever of
     * inquiry or the cost lookup succeeded last decides what is paid and printed. type is the
     * printer kind from the "printer_shared" preferences.
     */
    String ServiceCost, Commission, totalAmount, amount, type;
    /**
     * NewServiceId comes from inquiry and is the service sent to the cost lookup; operationID
     * holds the InvoiceId of a completed payment and stays empty until then.
     */
    String NewServiceId, operationID = "";
    /**
     * Fixed service id posted by both inquiry and pay_bill; the edit dialog's cost lookup uses
     * NewServiceId instead.
     */
    String ServiceID = "483";
    /**
     * Title printed at the top of both receipts, read from string resources in onCreate.
     */
    String ServiceName;


    //Share Bill
    Printer printer = Printer.getInstance();
    /**
     * Greyscale receipt image produced by generateImage and consumed by BitmapWorkerTask.
     */
    private Bitmap convertedBitmap;
    /**
     * Set by the first BitmapWorkerTask and never cleared in this class, so at most one Bluetooth
     * print runs per activity instance.
     */
    private boolean checkIsPrint = false;

    private PrinterUtils printerUtils;

    /**
     * Created lazily by getRequestQueue and stopped in onDestroy; all four request methods share
     * it.
     */
    private RequestQueue sharedQueue;


    /**
     * initDate runs first because onclick and the getPoints callbacks use the views and progress
     * dialog it creates. The startup getPoints passes false because no progress dialog is shown
     * for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orange_companies);
        initDate();
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        ServiceName = getApplicationContext().getResources().getString(R.string.renewOrangeBundles);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        getPoints(userID, token, false);
        onclick();
    }

    /**
     * Binds the views, creates the two progress dialogs, picks the back arrow direction from the
     * saved language, and reads the printer type, which defaults to "wireless" when none was
     * saved.
     */
    private void initDate() {
        toolbar = findViewById(R.id.toolbar_orangeBills);
        phone_num = findViewById(R.id.phone_num_orange_bill);
        enquiry = findViewById(R.id.enquiry_orange);
        refresh = findViewById(R.id.refresh_orange);
        card_details = findViewById(R.id.cardDetailsOrange);
        progressNewValue = new ProgressDialog(this);
        updateBill = findViewById(R.id.updateBill);
        // Only the exact code "en" gets the left arrow; "ar", which is the default, and any other
        // code get the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        result = findViewById(R.id.result_orange);
        pay = findViewById(R.id.pay_bill_orange);
        bill = findViewById(R.id.bill_orange);
        txt_bill_orange = findViewById(R.id.txt_bill_orange);

        txt_com = findViewById(R.id.txt_re_orange);
        txt_cost = findViewById(R.id.txt_cost_orange);

        lin_com = findViewById(R.id.re_orange_lin);

        lin_cost = findViewById(R.id.cost_orange_lin);

        lin_totalCost = findViewById(R.id.totalCost_orange_lin);
        txt_totalCost = findViewById(R.id.totalCost_re_orange);

        t_credit = findViewById(R.id.creditUser);

        lin_orange = findViewById(R.id.linear_data_orange);
        scrollView = findViewById(R.id.scroll_orange);
        progess = new ProgressDialog(this);

        //printer
        SharedPreferences preferences1 = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = preferences1.getString("printerType", "wireless");

        // Registering this activity as the listener is what lets PrinterUtils call printImage
        // here.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
    }



    /**
     * Wires the five controls; each network action first checks AppStatus and only shows a toast
     * when the device is offline.
     */
    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone_num.setText("");
                Intent i = new Intent(OrangeCompanies.this, Financial_transactions_category.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // A new enquiry first hides any earlier result, pay button and bill details.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);

                    txt_phone_num = phone_num.getText().toString();

                    // Whitespace-only input counts as empty, so "   " shows the fill-all-fields
                    // message and sends nothing.
                    if (txt_phone_num.trim().isEmpty()) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.fill_all_f));
                        Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The progress dialog shown here is hidden by inquiry's callbacks once the
                        // server answers.
                        progess.ShowProgressDialog(false);
                        inquiry(ServiceID);
                    }
                } else
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Unlike startup, a manual refresh shows a progress dialog, so getPoints gets
                    // true and hides the dialog when the response arrives.
                    progess.ShowProgressDialog(false);
                    getPoints(userID, token, true);
                } else
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling pay before the request stops a second tap from sending another
                    // payment; pay_bill enables it again only on its failure paths.
                    pay.setEnabled(false);
                    progess.ShowProgressDialog(false);
                    pay_bill();
                } else
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

        updateBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog's cost lookup relies on NewServiceId, which only a previous
                // successful inquiry sets.
                if (AppStatus.getInstance(getApplicationContext()).isOnline())
                    showDialogEdit();
                else
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    //section dialog
    private void showDialogEdit() {
        // Builds a fresh dialog on each press and keeps it in the dialog field so that
        // getServiceCost can dismiss it after a successful cost lookup.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();

        Button btnNewValue = dialog.findViewById(R.id.btnNewValue_orange);
        EditText edit_newValue = dialog.findViewById(R.id.editNewValue_orange);

        btnNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed through raw, with no check here for blank or decimal input.
                amountDialog = edit_newValue.getText().toString();

                progressNewValue.ShowProgressDialog(false);
                getServiceCost(amountDialog, NewServiceId);

            }
        });
    }

    /**
     * Asks the server for the cost and commission of a new amount, then recomputes the total
     * locally. A reply that has a status field is handled as an error. A reply without one makes
     * getString("status") throw JSONException, and the catch block then reads it as cost data.
     * Example: amountDialog "50" with Cost 2.5 gives TotalAmount 52.5, which is shown as "52.5".
     */
    private void getServiceCost(final String amountDialog, String newServiceId) {
        RequestQueue requestQueue;
        // Requests share one queue built with the app's SSL socket factory.
        requestQueue = getRequestQueue();

        JSONObject params = new JSONObject();
        try {
            params.put("usid", userID);
            params.put("ServiceID", newServiceId);
            params.put("Amount", amountDialog);
        } catch (JSONException e) {
            e.printStackTrace();
            progressNewValue.HideProgressDialog();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments-api.example//api/servicesapi/getserviceCost/" + token, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    // On an unknown token, the saved token and id are overwritten with "x" before
                    // Login opens; this path leaves the progress dialog showing.
                    if (status.equals("tookeen not found")) {
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        Intent i = new Intent(OrangeCompanies.this, Login.class);
                        startActivity(i);

                    } else {
                        Toast.makeText(OrangeCompanies.this, "token error", Toast.LENGTH_SHORT).show();
                        progressNewValue.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    // no "status" field means the response carries the cost data
                    try {
                        cost = response.getDouble("Cost");
                        returns = response.getDouble("returns");
                        // Integer.parseInt rejects decimals and blanks, so "50.5" throws
                        // NumberFormatException. The catch below then hides the progress dialog
                        // but leaves the edit dialog open.
                        TotalAmount = Integer.parseInt(amountDialog) + cost;
                        progressNewValue.HideProgressDialog();
                        dialog.dismiss();
                        //data
                        amount = amountDialog;
                        ServiceCost = "" + cost;
                        Commission = "" + returns;
                        totalAmount = "" + TotalAmount;

                        txt_bill_orange.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);

                        card_details.setVisibility(View.VISIBLE);
                        updateBill.setVisibility(View.VISIBLE);

                        Log.e("** credit", "" + credit);

                        // Pay stays hidden while the balance is unknown or below the new total:
                        // with credit "100.0", a total of 52.5 shows pay and a total of 120.0
                        // hides it.
                        if (credit == null || TotalAmount > Double.parseDouble(credit))
                            pay.setVisibility(View.GONE);
                        else
                            pay.setVisibility(View.VISIBLE);

                    } catch (JSONException | NumberFormatException e1) {
                        e1.printStackTrace();
                        progressNewValue.HideProgressDialog();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** error cost", error.toString());
                progressNewValue.HideProgressDialog();
                // The exact class comparison means subclasses of TimeoutError or ServerError fall
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(request);

    }

    /**
     * Builds the queue on first use with an HurlStack that uses the app's SSL socket factory, then
     * returns that same instance on every later call.
     */
    private RequestQueue getRequestQueue() {
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(OrangeCompanies.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        return sharedQueue;
    }

    /**
     * Reads the saved UI language, defaulting to "ar".
     */
    private String getLangCode() {
        SharedPreferences preferences1;
        preferences1 = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences1.getString("key_lang", "ar");
    }

    /**
     * Fetches the bill for txt_phone_num under service x. On "Success" it stores every returned
     * field in the shared strings, shows the details card and locks the phone field. Response and
     * Message are both read before branching, so a reply missing either one goes to the
     * JSONException handler.
     */
    private void inquiry(String x) {
        RequestQueue requestQueue;
        requestQueue = getRequestQueue();
        JSONObject params = new JSONObject();

        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", x);
            params.put("Phone", txt_phone_num);
            params.put("CustomerPhone", "");

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments-api.example//api/v2/InqueryMobServices/GetInvoce", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());

                    String Response = response.getString("Response");
                    String Message = response.getString("Message");
                    if (Response.equals("Success")) {
                        amount = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        BalancePayable = response.getBoolean("BalancePayable");
                        InvoiceIsPending = response.getBoolean("InvoiceIsPending");
                        NewServiceId = response.getString("NewServiceId");
                        CPRID = response.getString("CPRID");


                        // Hiding enquiry and making phone_num unfocusable keeps the details on
                        // screen tied to the number that pay_bill will send.
                        enquiry.setVisibility(View.GONE);

                        // Whether paying is offered here depends on the server's BalancePayable
                        // flag, not on a local comparison with credit.
                        if (!BalancePayable)
                            pay.setVisibility(View.GONE);
                        else
                            pay.setVisibility(View.VISIBLE);


                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        bill.setVisibility(View.VISIBLE);
                        txt_bill_orange.setText(amount);

                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        card_details.setVisibility(View.VISIBLE);
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        progess.sendScroll(scrollView);
                        progess.HideProgressDialog();
                    } else if (Response.equals("Error")) {
                        // The match is exact, including the trailing space in the server text; any
                        // other error message is shown as a toast.
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            // Unlike getServiceCost's logout path, this one also resets the saved
                            // credit to "0" and starts Login in a new, cleared task.
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(OrangeCompanies.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else
                            Toast.makeText(OrangeCompanies.this, Message, Toast.LENGTH_LONG).show();
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err Json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // Sets a 30 second timeout with a negative retry count. Volley allows a retry only while
        // its retry count is at most the maximum, so with -1 the request is sent once and no
        // backoff applies.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(request);
    }

    /**
     * Posts the payment with the shared amount, total, commission and CPRID, so whichever of
     * inquiry or getServiceCost ran last sets what is charged; the service id posted is always the
     * fixed ServiceID. On success it hides the form, keeps the invoice id for the receipts and
     * opens the print choice.
     */
    private void pay_bill() {
        RequestQueue requestQueue;
        requestQueue = getRequestQueue();
        JSONObject params = new JSONObject();

        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
            params.put("Phone", txt_phone_num);
            params.put("CustomerPhone", "");
            params.put("AmountInServiceProvider", amount);
            params.put("ActualAmount", totalAmount);
            params.put("Commission", Commission);
            params.put("CPRID", CPRID);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progess.HideProgressDialog();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments-api.example//api/PaymentMobServices/PayInvoice", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        progess.HideProgressDialog();
                        Toast.makeText(OrangeCompanies.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        lin_orange.setVisibility(View.GONE);
                        phone_num.setText("");
                        // getString turns a JSON null into the text "null", which printReciept2
                        // checks for before printing the operation line.
                        operationID = response.getString("InvoiceId");

                        //share
                        dialogSharePrint();


                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(OrangeCompanies.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(OrangeCompanies.this, Message, Toast.LENGTH_SHORT).show();
                            pay.setEnabled(true);
                            progess.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    pay.setEnabled(true);
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());
                pay.setEnabled(true);
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // Uses the same single-attempt policy as inquiry but with a longer 50 second timeout, so
        // Volley does not resend a slow payment.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(request);
    }

    //printing
    public String GetCurrentDate() {
        // Locale.US keeps the digits ASCII whatever the device language, in the form yyyy-MM-dd.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final String formattedDate = simpleDateFormat.format(date.getTime());
        return formattedDate;
    }

    /**
     * Gives 24-hour time such as 14:05, formatted with Locale.US for the same reason.
     */
    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        final String formattedTime = simpleDateFormat.format(date.getTime());
        return formattedTime;
    }

    /**
     * Prints the receipt on the built-in printer after checking paper and battery. Statuses 0 and
     * 2 show the error dialog and return without leaving the screen, and a low battery returns
     * without any dialog. A finished print, an exception, or any other status falls through to the
     * Result screen with keyR "6".
     */
    public String printReciept2() {
        try {
            int status = printer.getPaperStatus();
            switch (status) {

                case 0:
                    progess.Diaolg_erro(this);

                    return "No paper";

                case 1:
                    boolean os = printer.voltageCheck();
                    if (!os) {
                        return "Low baterry";
                    }
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    //data


                    String reID = operationID;
                    String ser = ServiceName;

                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText("          " + ser, true);
                    printer.printText("الرقم  : " + txt_phone_num, true);
                    printer.printText("قيمة الفاتورة : " + amount, true);
                    printer.printText("اجمالي التكلفة : " + totalAmount, true);

                    // Skips the operation line only when the invoice id came back as JSON null; an
                    // empty operationID still prints the line.
                    if (!reID.equals("null"))
                        printer.printText(" رقم العملية : " + reID, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("الوقت                        " + time, true);
                    printer.printText("التاريخ                  " + date, true);
                    printer.printText("اسم المركز : " + centerName, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("             خدمة العملاء", true);
                    // Phone and website go through reverse only here; generateImage draws them as
                    // stored.
                    printer.printText("           " + reverse(Info.Phone), true);
                    printer.printText("         " + reverse(Info.Website), true);

                    printer.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);

                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);


                    break;
                case 2:
                    progess.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err", e.toString());

        }
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "6");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";

    }

    /**
     * Reverses the bytes of the default-charset encoding, so "123" becomes "321"; for characters
     * encoded in more than one byte, those bytes are reordered too.
     */
    public String reverse(String s) {
        byte[] b = s.getBytes();
        byte[] result = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            result[i] = b[b.length - i - 1];
        }
        return new String(result);
    }

    /**
     * Decodes a drawable resource and sends it to the printer; a resource that does not decode to
     * a bitmap is logged and skipped.
     */
    public void printPhoto(int data) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), data);
            if (bitmap == null) {
                Log.e("Print Photo error", "the file isn't exists");
                return;
            }
            printer.printImage(Utils.decodeBitmap(bitmap), bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Fetches the agent's balance, then shows and saves it. flag says whether the caller showed
     * the progress dialog, and the callbacks hide that dialog only when flag is true. As in
     * getServiceCost, a reply with no status field is taken as a data reply.
     */
    private void getPoints(String userID, String token, final Boolean flag) {
        final RequestQueue requestQueue;
        requestQueue = getRequestQueue();
        JSONObject params = new JSONObject();
        try {
            params.put("Id", userID);
            params.put("tooken", token);

        } catch (JSONException e) {
            e.printStackTrace();
            if (flag)
                progess.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments-api.example//api/servicesapi/ACCOUNTDATA", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("tookeen not found")) {
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent i = new Intent(OrangeCompanies.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        Toast.makeText(OrangeCompanies.this, "there exists error", Toast.LENGTH_SHORT).show();
                        if (flag)
                            progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    // no "status" field means the response carries the account data
                    try {
                        // The balance is saved in "userinfo" under "credit" and also kept in the
                        // field that getServiceCost compares against.
                        credit = String.valueOf(response.getDouble("cridet1"));
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);
                        if (flag)
                            progess.HideProgressDialog();
                        Log.e("**credit**", credit);

                    } catch (JSONException e1) {
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        if (flag)
                            progess.HideProgressDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                if (flag)
                    progess.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(OrangeCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Draws the receipt onto a canvas as wide as the template image and 900 pixels tall, converts
     * it to greyscale and hands it to BitmapWorkerTask. Rows start at y 170 and step down by 50 or
     * 40: the phone row is at 220, the first divider at 420, and the last line at 750, so rows
     * added past 900 would fall off the canvas.
     */
    public void generateImage() {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        int multi = 900;
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), multi, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(newBitmap);

        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(newBitmap);

        int y = 170, WidthCanvas = bitmap.getWidth();

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        String ser = ServiceName;

        textUtils.drawImage(WidthCanvas);
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(ser, y);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + txt_phone_num, y += 50);
        textUtils.drawTextRight("قيمة الشحن : " + amount, y += 50);
        textUtils.drawTextRight("اجمالي التكلفة : " + totalAmount, y += 50);
        textUtils.drawTextRight("رقم العملية : " + operationID, y += 50);
        textUtils.drawTextCenter("-----------------------------------------", y += 50);
        // Rows in this block step by 40 instead of 50: time at 460, date at 500, centre name at
        // 540.
        textUtils.drawTextRight("الوقت : " + time, y += 40);
        textUtils.drawTextRight("التاريخ : " + date, y += 40);
        textUtils.drawTextRight("اسم المركز : " + centerName, y += 40);
        textUtils.drawTextCenter("-----------------------------------------", y += 40);
        textUtils.drawTextCenter("خدمة العملاء", y += 40);
        textUtils.drawTextCenter(Info.Phone, y += 40);
        textUtils.drawTextCenter(Info.Website, y += 40);
        textUtils.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", y += 50);

        convertedBitmap = printerUtils.convertGreyImg(newBitmap);
        new BitmapWorkerTask().execute();
    }

    /**
     * Prints off the main thread. checkIsPrint is set before printing, so later executions on the
     * same activity return without printing.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(convertedBitmap);
            }
            return null;
        }
    }

    /**
     * Callback from PrinterUtils for the Bluetooth path; it rebuilds the receipt bitmap from the
     * current shared fields.
     */
    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Stops the shared queue so that it dispatches no further requests, then unbinds the printer
     * service. unbindService throws when nothing is bound, and that failure is caught and logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sharedQueue != null)
            sharedQueue.stop();
        try {
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was not registered, so
     * the failure is caught rather than ending onStop with a crash.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers printing after a payment: "wireless" goes to printReciept2, "bluetooth" goes to
     * PrinterUtils.setBluetooth, and any other saved type does nothing. The local dialog hides the
     * dialog field, so the edit dialog kept by showDialogEdit is left untouched.
     */
    private void dialogSharePrint() {
        Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();

        Button print = dialog.findViewById(R.id.print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("wireless"))
                    printReciept2();
                else if (type.equals("bluetooth"))
                    printerUtils.setBluetooth();
            }
        });
    }

    /**
     * Returns the width in pixels of the default display.
     */
    private int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * A result for request code 100 opens the same Result screen, with keyR "6", as a finished
     * print does, whatever resultCode holds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            Intent intent = new Intent(this, Result.class);
            intent.putExtra("keyR", "6");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
