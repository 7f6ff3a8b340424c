/*
 * Lets an agent look up a mobile bill by an 11-digit phone number, pay it from the agent's balance
 * and print a receipt. onCreate binds the views in initDate, reads the saved agent id and token,
 * fetches the balance through getPoints and wires the buttons in onclick. The enquiry button calls
 * inquiry, whose success fills the amount, cost, commission and total fields that pay_bill later
 * sends back. A successful payment stores the invoice id and opens a dialog whose print button
 * either prints directly through the Printer singleton in printReciept2 or hands off to
 * PrinterUtils, which calls printImage back to render and print the receipt bitmap. All three
 * requests share one lazily built Volley queue, and a rejected token clears the saved credentials
 * and starts Login.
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

public class MobileBillsOrange extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    LinearLayout bill;
    Toolbar toolbar;
    Button enquiry, pay;
    EditText phone_num;
    ImageView refresh;
    TextView result, txt_bill_orange, txt_com, txt_cost, txt_totalCost, t_credit;
    LinearLayout lin_orange, lin_com, lin_cost, lin_totalCost;
    CardView card_details;
    String userID,centerName, token;
    /**
     * txt_phone_num is set by the enquiry button; the other four come from a successful inquiry
     * response, stay null until then, and are read again by pay_bill, printReciept2 and
     * generateImage.
     */
    String txt_phone_num, amount, ServiceCost, Commission, totalAmount;
    /**
     * Printer singleton used by the direct print path for paper status, voltage check, text lines
     * and the logo image.
     */
    Printer p = Printer.getInstance();
    String WillBeDeducted, LasttCredit, ServiceName, NewServiceId;
    /**
     * Filled by inquiry; BalancePayable alone decides whether the pay button is shown. Both stay
     * null until an enquiry succeeds.
     */
    Boolean BalancePayable, InvoiceIsPending;
    /**
     * ServiceID is the fixed service id sent in both the invoice lookup and the payment request.
     */
    String credit,ServiceID="791";
    ProgressDialog progess, progressNewValue;
    Locale locale;
    ScrollView scrollView;
    SharedPreferences preferences;
    /**
     * Holds the InvoiceId of the last successful payment; printReciept2 skips its line when it
     * equals the text "null".
     */
    String operationID = "";
    /**
     * Printer kind read from the "printer_shared" preferences in initDate, defaulting to
     * "wireless"; dialogSharePrint branches on it.
     */
    String type;
    private PrinterUtils printerUtils;
    private RequestQueue requestQueue;
    /**
     * Grey-converted receipt bitmap handed from generateImage to BitmapWorkerTask.
     */
    private Bitmap b2;
    /**
     * Set once by BitmapWorkerTask before printing; nothing in this class resets it, so at most
     * one background print runs per activity instance.
     */
    private boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bills_orange);
        // initDate has to run first because getPoints and onclick use the views and the progress
        // dialogs it creates.
        initDate();
        preferences = getSharedPreferences("userinfo", 0);
        ServiceName = getApplicationContext().getResources().getString(R.string.renewOrangeBundles);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Passing false means no progress dialog was opened for this first balance fetch, so
        // getPoints skips every hide call.
        getPoints(userID, token, false);
        onclick();

    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button here only clears the phone field; it does not close the
                // screen.
                phone_num.setText("");
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Hides the previous result, bill and pay button before a new lookup so stale
                    // details do not stay on screen.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    // Only the length is checked; for example "0123456789" (10 characters) shows
                    // the message and sends no request.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();

                    } else {
                        progess.ShowProgressDialog(false);
                        inquiry(ServiceID);
                    }

                } else {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }

            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    // true tells getPoints to hide the progress dialog opened on the line above
                    // once the reply arrives.
                    getPoints(userID, token, true);
                } else {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling pay blocks a second payment while the request is pending; pay_bill
                    // re-enables it only on its error and parse-failure paths.
                    pay.setEnabled(false);
                    progess.ShowProgressDialog(false);
                    pay_bill();
                } else {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    private void initDate() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_orangeBills);
        this.phone_num = (EditText) findViewById(R.id.phone_num_orange_bill);
        this.enquiry = (Button) findViewById(R.id.enquiry_orange);
        this.refresh = (ImageView) findViewById(R.id.refresh_orange);
        card_details = (CardView) findViewById(R.id.cardDetailsOrange);
        progressNewValue = new ProgressDialog(this);
        // Arrow direction follows the saved language: "en" gets the left arrow, any other code
        // (the default is "ar") gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        result = (TextView) findViewById(R.id.result_orange);
        pay = (Button) findViewById(R.id.pay_bill_orange);
        bill = (LinearLayout) findViewById(R.id.bill_orange);
        txt_bill_orange = (TextView) findViewById(R.id.txt_bill_orange);
        txt_com = (TextView) findViewById(R.id.txt_re_orange);
        txt_cost = (TextView) findViewById(R.id.txt_cost_orange);
        lin_com = (LinearLayout) findViewById(R.id.re_orange_lin);
        lin_cost = (LinearLayout) findViewById(R.id.cost_orange_lin);
        lin_totalCost = (LinearLayout) findViewById(R.id.totalCost_orange_lin);
        txt_totalCost = (TextView) findViewById(R.id.totalCost_re_orange);
        t_credit = (TextView) findViewById(R.id.creditUser);
        lin_orange = (LinearLayout) findViewById(R.id.linear_data_orange);
        scrollView = (ScrollView) findViewById(R.id.scroll_orange);
        this.progess = new ProgressDialog(this);
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", 0);
        type = sharedPreferences.getString("printerType", "wireless");

        // Registering this activity as listener is what routes PrinterUtils' printImage callback
        // back here.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
    }

    /**
     * Builds the queue on first use and reuses it for all three requests; the HurlStack gets its
     * SSL socket factory from VolleyNetwork, and onDestroy stops the queue.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MobileBillsOrange.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    private String getLangCode() {
        SharedPreferences lang = getSharedPreferences("lang", 0);
        return lang.getString("key_lang", "ar");
    }

    /**
     * Posts the agent id, token, service id and phone, and on success shows the bill details that
     * pay_bill will send back unchanged.
     */
    private void inquiry(final String serviceId) {
        RequestQueue rs = getQueue();
        final JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceId);
            object.put("Phone", txt_phone_num);
            object.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.POST, "https://paygate.example//api/v2/InqueryMobServices/GetInvoce", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    String responseResponse = response.getString("Response");
                    String message = response.getString("Message");
                    // The "Response" field picks the branch: "Success" fills the fields and shows
                    // the bill, "Error" handles the message.
                    if (responseResponse.equals("Success")) {
                        amount = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        BalancePayable = response.getBoolean("BalancePayable");
                        InvoiceIsPending = response.getBoolean("InvoiceIsPending");
                        NewServiceId = response.getString("NewServiceId");
                        // When the balance cannot cover the bill, only the details are shown and
                        // the pay button stays hidden.
                        if (!BalancePayable) {
                            pay.setVisibility(View.GONE);
                        } else {
                            pay.setVisibility(View.VISIBLE);
                        }
                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        bill.setVisibility(View.VISIBLE);
                        txt_bill_orange.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        card_details.setVisibility(View.VISIBLE);
                        // Locks the phone field after a successful lookup so the number stays as
                        // inquired; nothing in this class makes it editable again.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        progess.sendScroll(scrollView);
                        progess.HideProgressDialog();

                    } else if (responseResponse.equals("Error")) {
                        // Matched exactly, trailing space included. On a match the saved token and
                        // id become "x" and credit "0", and Login starts with the back stack
                        // cleared.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", 0);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(MobileBillsOrange.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(MobileBillsOrange.this, message, Toast.LENGTH_LONG).show();
                        }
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
                // Compares exact classes, so a subclass of TimeoutError or ServerError would get
                // the generic try-again message.
                Class cls = error.getClass();
                if (cls.equals(TimeoutError.class)) {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (cls.equals(ServerError.class)) {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // 30-second timeout; with a retry count of -1 Volley makes no retry, and the 0 backoff
        // multiplier leaves the timeout unchanged.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        rs.add(jsonObjectRequest);

    }

    /**
     * Sends the values stored by the last successful inquiry together with the fixed ServiceID, so
     * it relies on inquiry having succeeded first.
     */
    private void pay_bill() {
        RequestQueue rs = getQueue();
        final JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
            object.put("Phone", txt_phone_num);
            object.put("CustomerPhone", "");
            object.put("AmountInServiceProvider", amount);
            object.put("ActualAmount", totalAmount);
            object.put("Commission", Commission);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progess.HideProgressDialog();

        }
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.POST, "https://paygate.example//api/PaymentMobServices/PayInvoice", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String respon = response.getString("Response");
                    // On success the form is hidden, the phone is cleared and the invoice id is
                    // kept for the receipt before the print dialog opens; pay stays disabled.
                    if (respon.equals("Success")) {
                        progess.HideProgressDialog();
                        Toast.makeText(MobileBillsOrange.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        lin_orange.setVisibility(View.GONE);
                        phone_num.setText("");
                        operationID = response.getString("InvoiceId");
                        dialogSharePrint();

                    } else if (respon.equals("Error")) {
                        String message = response.getString("Message");
                        // Same token-rejection handling as in inquiry: credentials reset and Login
                        // started.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", 0);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(MobileBillsOrange.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(MobileBillsOrange.this, message, Toast.LENGTH_SHORT).show();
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
                Class cls = error.getClass();
                if (cls.equals(TimeoutError.class)) {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (cls.equals(ServerError.class)) {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // 50-second timeout with no retries, longer than the lookup's 30 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        rs.add(jsonObjectRequest);

    }

    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps Western digits in the "yyyy-MM-dd" result whatever the device language
        // is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(date.getTime());
    }

    public String GetCurrentTime() {
        Date date = new Date();
        // 24-hour clock, for example "14:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return dateFormat.format(date.getTime());
    }

    /**
     * Paper status 0 shows the error dialog and returns "No paper", 2 returns "Printing error",
     * and 1 goes on to the voltage check before printing. Low battery also returns early. Every
     * other path, including a caught exception or another status value, ends by opening Result and
     * returning "success".
     */
    public String printReciept2() {
        try {
            int status = p.getPaperStatus();
            if (status != 0) {
                if (status == 2) {
                    progess.Diaolg_erro(MobileBillsOrange.this);
                    return "Printing error";
                }
            } else {
                progess.Diaolg_erro(MobileBillsOrange.this);
                return "No paper";
            }
            if (status == 1) {
                // check the Voltage
                if (!p.voltageCheck()) {

                    return "Low baterry";

                } else {
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    String name = ServiceName;

                    // The logo is printed first so it sits above the service name.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("          " + name, true);

                    p.printText("رقم التليفون : " + txt_phone_num, true);
                    p.printText("قيمة الشحن : " + amount, true);
                    p.printText("اجمالي التكلفة : " + totalAmount, true);
                    // The operation line is left off when the stored id is the text "null".
                    if (!operationID.equals("null")) {
                        p.printText(" رقم العملية : " + operationID, true);
                    }

                    p.printText("--------------------------------", true);

                    p.printText("الوقت                        " + time, true);
                    p.printText("التاريخ                  " + date, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);

                    // Phone and website pass through reverse before printing; generateImage draws
                    // them as they are.
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    p.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);
                    // Three empty lines feed paper past the last printed text.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);


                }

            }

        } catch (Exception e) {
            progess.Diaolg_erro(MobileBillsOrange.this);
            Log.e("**err", e.toString());
        }
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "6");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Reverses the byte order of the default-charset encoding and decodes it back; for example
     * "123" becomes "321".
     */
    public String reverse(String sentence) {
        byte reversedSentenceByte[] = sentence.getBytes();
        byte tempArray[] = new byte[reversedSentenceByte.length];
        for (int i = 0; i < reversedSentenceByte.length; i++) {
            tempArray[i] = reversedSentenceByte[reversedSentenceByte.length - i - 1];
        }
        String reversedSentence = new String(tempArray);
        return reversedSentence;
    }

    /**
     * Decodes the drawable, turns it into printer command bytes with Utils.decodeBitmap and sends
     * them with the bitmap's width and height. A missing resource or any exception is only logged,
     * so the text after it still prints.
     */
    public void printPhoto(int img) {
        try {

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();

                p.printImage(command, w, h);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * show says whether the caller opened progess; every path hides the dialog only when show is
     * true.
     */
    private void getPoints(final String id, final String toke, final Boolean show) {
        RequestQueue rs = getQueue();
        final JSONObject object = new JSONObject();
        try {
            object.put("Id", id);
            object.put("tooken", toke);

        } catch (JSONException e) {
            e.printStackTrace();
            if (show) {
                progess.HideProgressDialog();
            }
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://paygate.example//api/servicesapi/ACCOUNTDATA", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply's shape decides the branch. A "status" field means an error:
                    // "tookeen not found" logs out and any other status shows a generic toast.
                    // Without "status", getString throws and the catch reads the balance from
                    // "cridet1" as a double, so 1500 becomes "1500.0", which is saved to
                    // preferences and shown.
                    String error = response.getString("status");
                    if (error.equals("tookeen not found")) {
                        preferences = getSharedPreferences("userinfo", 0);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent i = new Intent(MobileBillsOrange.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else {
                        Toast.makeText(MobileBillsOrange.this, "there exists error", Toast.LENGTH_SHORT).show();
                        if (show) {
                            progess.HideProgressDialog();
                        }

                    }
                } catch (JSONException e) {
                    try {
                        credit = String.valueOf(response.getDouble("cridet1"));
                        preferences = getSharedPreferences("userinfo", 0);
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);
                        if (show) {
                            progess.HideProgressDialog();
                        }
                        Log.e("**credit**", credit);

                    } catch (JSONException e1) {
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        if (show) {
                            progess.HideProgressDialog();
                        }
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                if (show) {
                    progess.HideProgressDialog();
                }
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(MobileBillsOrange.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Uses Volley's default retry policy, unlike the two payment requests.
        rs.add(jsonObjectRequest);
    }


    /**
     * Draws the receipt onto a bitmap as wide as the newimage drawable and 900 pixels tall, with
     * each line at a fixed y position from 170 to 750. The bitmap is then grey-converted and
     * printed on a background task.
     */
    public void generateImage() {

        Bitmap bmped = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap bit = Bitmap.createBitmap(bmped.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bit);

        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bit);
        int x = bit.getWidth();

        textUtils.drawImage(x);
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String name = ServiceName;

        // Title at size 30; every following line uses size 25.
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(name, 170);

        textUtils.setTextSize(25);

        textUtils.drawTextRight("رقم التليفون : " + txt_phone_num, 220);
        textUtils.drawTextRight("قيمة الشحن : " + amount, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + totalAmount, 320);
        // Unlike printReciept2, the operation line is drawn even when the id is the text "null".
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);

        textUtils.drawTextCenter("-----------------------------------------", 420);

        textUtils.drawTextRight("الوقت : " + time, 460);
        textUtils.drawTextRight("التاريخ : " + date, 500);
        textUtils.drawTextRight("اسم المركز : " + centerName, 540);

        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("خدمة العملاء", 620);
        textUtils.drawTextCenter(Info.Phone, 660);
        textUtils.drawTextCenter(Info.Website, 700);

        textUtils.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", 750);


        // b2 must be set before the task starts because doInBackground reads it.
        b2 = printerUtils.convertGreyImg(bit);
        new BitmapWorkerTask().execute();
    }


    /**
     * Callback from PrinterUtils for the Bluetooth path; it renders the receipt and starts
     * printing.
     */
    @Override
    public void printImage() {
        generateImage();
    }


    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        BitmapWorkerTask() {
        }

        /**
         * Runs off the UI thread. The flag is set before printPicCode, so a repeated callback in
         * the same activity instance prints nothing.
         */
        protected Void doInBackground(Void... voids) {
            if (!MobileBillsOrange.this.checkIsPrint) {
                MobileBillsOrange.this.checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared queue's dispatchers along with the activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            // Unbinds the PrinterUtils service connection; the exception raised when it was never
            // bound is only logged.
            MobileBillsOrange.this.unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregisters the PrinterUtils receiver on every stop; if it was never registered, the
            // exception is caught and logged.
            MobileBillsOrange.this.unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the print-choice dialog after a successful payment. Its print button prints directly
     * for "wireless", starts Bluetooth setup for "bluetooth", and does nothing for any other type
     * value.
     */
    private void dialogSharePrint() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();
        Button print = dialog.findViewById(R.id.print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("wireless")) {
                    printReciept2();
                } else if (type.equals("bluetooth")) {
                    printerUtils.setBluetooth();
                }

            }
        });
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 leads to the same Result screen, with keyR "6", that the wireless print
        // path opens.
        if (requestCode == 100) {
            Intent intent = new Intent(this, Result.class);
            intent.putExtra("keyR", "6");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

}
