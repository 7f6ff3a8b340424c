/*
 * Runs the landline bill screen: it looks up a bill, pays it, and then prints or shares a receipt.
 * The enquiry button posts a JSON request through Volley. A successful reply fills the amount
 * fields, locks the inputs and shows the pay button when the bill is payable. The pay button sends
 * those same stored values through Retrofit. A successful payment saves the invoice and
 * transaction numbers and opens a dialog that either prints straight to the built-in printer or
 * hands a greyscale bitmap to PrinterUtils, or else renders and shares a PNG-named image. Any
 * reply that reports an expired session overwrites the stored credentials and restarts at Login,
 * and the refresh icon re-reads the agent's credit.
 */
package com.drarevel.mongezpay.activities.LandPhone;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.drarevel.mongezpay.activities.Home;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements InterfacePrinter and registers itself with PrinterUtils in initData, so PrinterUtils
 * can call printImage back when a Bluetooth print is wanted.
 */
public class Land_phone_bill extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    EditText phone_num, government;
    Button btn_enquiry, pay;
    LinearLayout bill, lin_land, lin_comm, lin_cost, lin_totalCost, lin_name;
    TextView result, txt_bill_landPhone, t_credit, service_available, txt_cost, txt_comm, txt_totalCost, txt_userName;
    Toolbar toolbar;
    ImageView refresh;
    SharedPreferences preferences;
    String userID, type, token, code, air, date, time, ph, valueCh, totalach, header, clientName;
    api obj_api;
    ScrollView scroll;
    /**
     * Boxed flag taken from the last successful enquiry. It is null until one succeeds and is
     * auto-unboxed when the pay button's visibility is chosen.
     */
    Boolean BalancePayable;
    ProgressDialog progress;
    Locale locale;
    private Bitmap greyBitmap;
    /**
     * These fields hold the last successful enquiry's values, stored as the server sent them.
     * payRetrofit, both receipt printers and the share image read them, so they stay null until an
     * enquiry succeeds.
     */
    String phone, gov_code, credit, LasttCredit, billerName, Commission, ServiceCost, EndUserPay, WillBeDeducted, AmountInServiceProvider, centerName;

    /**
     * Starts empty and is filled only by a successful payment, together with operationID. The
     * receipts print whatever value they hold at the time.
     */
    String TranactionNumber = "";

    /**
     * One-shot guard for BitmapWorkerTask. It is set to true on the first print and nothing in
     * this class clears it.
     */
    private boolean checkIsPrint = false;
    private PrinterUtils printerUtils;
    Printer printer = Printer.getInstance();
    String operationID = "";
    /**
     * Created lazily by getRequestQueue and shared by the enquiry and credit requests; onDestroy
     * stops it.
     */
    private RequestQueue volleyQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView, so the layout inflates with strings
        // and direction for the stored language.
        loadLanguage();

        setContentView(R.layout.activity_land_phone_bill);
        initData();
        // A view keeps only one click listener, so this call replaces the one set in initData. The
        // toolbar's back arrow therefore opens CategoryLandPhone, not Home.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Land_phone_bill.this, CategoryLandPhone.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    phone = phone_num.getText().toString();
                    gov_code = government.getText().toString();
                    // Drops the first character of the government code, so "02" becomes "2"; an
                    // empty code stays empty because substring is skipped.
                    code = gov_code.length() > 0 ? gov_code.substring(1, gov_code.length()) : gov_code;
                    // Hides the previous result, pay button and bill panel before each new
                    // enquiry, so stale amounts are never shown next to a new number.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    // Only numbers longer than eight characters are rejected here; there is no
                    // lower bound, so an empty number still goes to the server.
                    if (phone.length() > 8) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.check_land_num));
                    } else {
                        // The dialog shown here is hidden again by the enquiry's callbacks or its
                        // JSON error handlers.
                        progress.ShowProgressDialog(false);
                        inquiry("1");
                    }

                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }


            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling the button stops a second payment request while one is in flight.
                    // Both Retrofit callbacks make it clickable again.
                    pay.setClickable(false);
                    progress.ShowProgressDialog(false);
                    payRetrofit();
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    // Uses the id and token read once in initData, not values re-read from
                    // preferences.
                    getPoints(userID, token);
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Pays service "1" for the account "gov_code-phone" and sends the amount, total and commission
     * from the last enquiry. gov_code and phone were captured when enquiry was tapped, and the
     * inputs are locked after a successful enquiry, so the account paid matches the one enquired.
     */
    private void payRetrofit() {
        Service.getService().creatRetrofite().payBill(userID, token, "1",
                gov_code + "-" + phone, "", AmountInServiceProvider, EndUserPay, Commission, billerName, "")
                .enqueue(new Callback<PayBill>() {
                    @Override
                    public void onResponse(Call<PayBill> call, Response<PayBill> response) {
                        progress.HideProgressDialog();
                        pay.setClickable(true);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                String response1 = response.body().getResponse();
                                if (response1.equals("Success")) {
                                    // The invoice and transaction numbers are stored before the
                                    // dialog opens, because the print and share paths read these
                                    // fields.
                                    operationID = response.body().getInvoiceId();
                                    TranactionNumber = response.body().getTranactionNumber();
                                    // Hides the data panel and clears both inputs once the payment
                                    // is accepted.
                                    lin_land.setVisibility(View.GONE);
                                    phone_num.setText("");
                                    government.setText("");
                                    Toast.makeText(Land_phone_bill.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                    dialogSharePrint();


                                } else if (response1.equals("Error")) {
                                    String err = response.body().getMessage();
                                    // The match is exact, trailing space included; any other
                                    // message is just shown as a toast. On a match, the token and
                                    // id are overwritten with "x" and the credit with "0", and
                                    // Login opens in a cleared task so Back cannot return here.
                                    if (err.equals("Invalied SecretKey ")) {
                                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                        preferences.edit().putString("usertoken", "x").apply();
                                        preferences.edit().putString("userid", "x").apply();
                                        preferences.edit().putString("credit", "0").apply();

                                        Intent intent = new Intent(Land_phone_bill.this, Login.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(Land_phone_bill.this, err, Toast.LENGTH_SHORT).show();
                                        progress.HideProgressDialog();
                                        pay.setClickable(true);
                                    }

                                } else {
                                    // Response values other than Success and Error are only
                                    // logged.
                                    Log.e("** response3", response1);
                                    progress.HideProgressDialog();
                                }
                            } else {
                                progress.HideProgressDialog();
                                Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<PayBill> call, Throwable t) {
                        Log.e("** err", String.valueOf(t.getMessage()));
                        progress.HideProgressDialog();
                        pay.setClickable(true);
                        // A SocketTimeoutException shows the not-connected message; other
                        // throwables fall through to the later branches, ending with the generic
                        // try-again message.
                        if (t instanceof SocketTimeoutException) {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (t instanceof ServerError) {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Asks the server for the invoice of the typed number under the given service id and fills the
     * bill panel from the reply. Volley delivers both callbacks on the main thread, so they can
     * touch views directly.
     */
    private void inquiry(String seivceId) {

        SSLSocketFactory sslSocketFactory = VolleyNetwork.createSslSocketFactory();

        // The enquiry uses the activity's single request queue, built on first use with the SSL
        // socket factory from VolleyNetwork.
        RequestQueue queue = getRequestQueue(sslSocketFactory);


        // enquiry
        JSONObject js = new JSONObject();
        try {
            js.put("AgentId", userID);
            js.put("SecretKey", token);
            js.put("ServiceId", seivceId);
            // Built from the live field text as code, hyphen, number; for example "02" and
            // "1234567" give "02-1234567", the same form payRetrofit sends.
            js.put("Phone", government.getText().toString() + "-" + phone_num.getText().toString());
            js.put("CustomerPhone", "");
        } catch (JSONException e2) {
            e2.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err Json", e2.toString());
        }
        JsonObjectRequest Jor = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/v2/InqueryMobServices/GetInvoce", js,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response inquiry", response.toString());

                            //initialization object variable
                            String Massage = response.getString("Response");
                            // Both keys are read before branching, so a reply missing either one
                            // throws into the catch below, which only hides the dialog.
                            String error = response.getString("Message");


                            if (Massage.equals("Success")) {

                                // Every amount is kept as the server's string and shown verbatim;
                                // nothing here parses or sums them.
                                AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                EndUserPay = response.getString("EndUserPay");
                                WillBeDeducted = response.getString("WillBeDeducted");
                                LasttCredit = response.getString("LasttCredit");
                                BalancePayable = response.getBoolean("BalancePayable");
                                billerName = response.getString("CustomerName");

                                if (BalancePayable == false) {
                                    pay.setVisibility(View.GONE);
                                } else {
                                    pay.setVisibility(View.VISIBLE);
                                }
                                //make some component visible
                                bill.setVisibility(View.VISIBLE);
                                lin_cost.setVisibility(View.VISIBLE);
                                lin_totalCost.setVisibility(View.VISIBLE);
                                // Repeats the payable check above with the same result: the pay
                                // button shows only when BalancePayable is true.
                                pay.setVisibility(BalancePayable ? View.VISIBLE : View.GONE);
                                lin_name.setVisibility(View.VISIBLE);

                                // set data in component
                                txt_bill_landPhone.setText(AmountInServiceProvider);
                                result.setText(error);
                                txt_comm.setText(Commission);
                                txt_cost.setText(ServiceCost);
                                txt_totalCost.setText(EndUserPay);
                                // org.json's getString turns a JSON null into the text "null", so
                                // that literal is filtered out and the name view keeps its
                                // previous text.
                                if (!billerName.equals("null"))
                                    txt_userName.setText(billerName);

                                //fix edit text when request is success
                                phone_num.setFocusable(false);
                                phone_num.setClickable(false);
                                government.setClickable(false);
                                government.setFocusable(false);


                                progress.sendScroll(scroll);
                                progress.HideProgressDialog();
                            } else if (Massage.equals("Error")) {
                                // Handles session expiry with the same credential reset and Login
                                // redirect as the payment path.
                                if (error.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(Land_phone_bill.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(Land_phone_bill.this, error, Toast.LENGTH_LONG).show();
                                }

                                progress.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.HideProgressDialog();
                            Log.e("** err Json", e.toString());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                // The comparison is by exact class, so subclasses of TimeoutError or ServerError
                // get the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        //to avoid time out exceptions
        Jor.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        // The policy above allows a single attempt with a 30-second timeout. Volley increments the
        // retry count before checking it, and a count of 1 already exceeds the limit of -1, so a
        // timeout goes straight to onErrorResponse.
        queue.add(Jor);


    }


    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout. It
     * also reads printer type and session values once for the activity's lifetime.
     */
    private void initData() {
        toolbar = findViewById(R.id.toolbar_land_phone_bill);
        btn_enquiry = findViewById(R.id.enquiry_land_phone_bill);
        phone_num = findViewById(R.id.phone_land_bill);
        government = findViewById(R.id.code_gov_land_bill);
        result = findViewById(R.id.result_landBill);
        pay = findViewById(R.id.pay_bill_land);
        bill = findViewById(R.id.bill_landBill);
        txt_bill_landPhone = findViewById(R.id.txt_bill_land);
        t_credit = findViewById(R.id.creditUser_L);
        refresh = findViewById(R.id.refresh_landBill);
        lin_land = findViewById(R.id.linear_data_landBill);
        obj_api = new api(this);
        service_available = findViewById(R.id.service_available);
        scroll = findViewById(R.id.scroll_landBill);
        progress = new ProgressDialog(this);

        lin_cost = findViewById(R.id.cost_landPhone_lin);
        txt_cost = findViewById(R.id.txt_cost_landPhone);
        lin_comm = findViewById(R.id.commision_landPhone_lin);
        txt_comm = findViewById(R.id.txt_commison_landPhone);
        lin_totalCost = findViewById(R.id.totalCost_landPhone_lin);
        txt_totalCost = findViewById(R.id.totalCost_landPhone);
        lin_name = findViewById(R.id.userName_landPhone_lin);
        txt_userName = findViewById(R.id.txt_userName_landPhone);

        // Any language other than "en", including the default "ar", gets the right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // onCreate replaces this listener immediately after initData returns.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Land_phone_bill.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        /******************** variable of share *********************/
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة شحن تليفون أرضي";
        header = "منجز للدفع الالكتروني";
        clientName = "اسم العميل";
        /**************** end variable of share ********************/

        SharedPreferences sh = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless". The print button acts only on "wireless" and "bluetooth"; any
        // other value does nothing.
        type = sh.getString("printerType", "wireless");

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Both default to "0" when nothing is stored; after a forced logout they hold "x".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        credit = obj_api.getCredit(userID, token, t_credit);

        // The listener link lets PrinterUtils call printImage on this activity.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
    }


    /**
     * The socket factory is used only on the first call; later calls return the existing queue and
     * ignore their argument.
     */
    private RequestQueue getRequestQueue(SSLSocketFactory sslSocketFactory) {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this, new HurlStack(null, sslSocketFactory));
        }
        return volleyQueue;
    }

    private void loadLanguage() {
        // Also changes the process-wide default Locale, which would affect default-locale
        // formatting elsewhere. That is why the date and time helpers pin Locale.US.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences pre = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been chosen.
        return pre.getString("key_lang", "ar");
    }

    public String GetCurrentDate() {
        Date dNow = new Date();
        // Locale.US keeps the digits Western in the "yyyy-MM-dd" form, even after loadLanguage has
        // set an Arabic default.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return (ft.format(dNow.getTime()));
    }

    public String GetCurrentTime() {
        Date dNow = new Date();
        // Uses a 24-hour clock, so a quarter past two in the afternoon prints as 14:15.
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm", Locale.US);
        return (ft.format(dNow.getTime()));
    }

    /**
     * Prints the receipt on the built-in printer, then opens Result. The click handler ignores the
     * returned string.
     */
    private String printReciept2() {
        int status = 0;
        try {
            // Reads paper status first; the case labels below give 1 as ready, 0 as out of paper
            // and 2 as overheated.
            status = printer.getPaperStatus();
            switch (status) {
                case 1: // printer ok
                    //*********************** VOLTAGE CHECK
                    if (!printer.voltageCheck()) {
                        // A failed voltage check returns before anything is printed and without
                        // opening Result.
                        return "Low baterry";
                    }


                    /////////////////////  GET CURRENT DATE AND TIME  ///////////////////

                    String currentDate = GetCurrentDate();
                    String currentTime = GetCurrentTime();


                    /////////////////////  Print Logo  ////////////////////
                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText("            ".concat("فاتورة تليفون أرضي"), true);
                    printer.printText("رقم التليفون : " + phone + "-" + gov_code, true);
                    printer.printText("قيمة الفاتورة : " + AmountInServiceProvider, true);
                    printer.printText("تكلفة الخدمة : " + ServiceCost, true);

                    printer.printText("اجمالي التكلفة : "+EndUserPay,true);
                    // An invoice id equal to the literal "null" leaves out the operation-number
                    // line.
                    if (!operationID.equals("null"))
                        printer.printText(" رقم العملية : "+operationID,true);
                    printer.printText(" الرقم المرجعي : "+TranactionNumber,true);

                    printer.printText("-------------------------------", true);
                    printer.printText("الوقت                     " + currentTime, true);
                    printer.printText("التاريخ               " + currentDate, true);
                    printer.printText("اسم المركز : " + centerName, true);


                    printer.printText("-------------------------------", true);
                    printer.printText("             خدمة العملاء", true);
                    // Only these three lines pass through reverse; generateImage draws the same
                    // values unreversed.
                    printer.printText("           " + reverse(Info.Phone), true);
                    printer.printText("         " + reverse(Info.Website), true);
                    printer.printTextCenter(reverse("Powered by bee"), true);

                    printer.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);

                    printer.printTextCenter("عملية ناجحة",false);


                    // Three empty lines advance the paper after the last text.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;
                // Paper-out and overheat are the only cases that return early. Both show the error
                // dialog and stay on this screen.
                case 0: // paper out
                    progress.Diaolg_erro(this);
                    return "No paper";
                case 2: // overheat
                    progress.Diaolg_erro(this);
                    return "Printing error";
                // Any status other than 0, 1 or 2 prints nothing but still falls through to open
                // Result.
                default:
                    break;
            }

        } catch (Exception ex) {
            // After a caught exception the error dialog is shown, but control still continues to
            // Result and returns "success".
            progress.Diaolg_erro(this);
            Log.e("**err", ex.toString());
        }
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "3");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";

    }

    /**
     * Reverses the bytes of the default-charset encoding. For ASCII each byte is one character, so
     * "bee" becomes "eeb".
     */
    public String reverse(String source) {
        byte[] sourceByte = source.getBytes();
        byte[] reverseByte = new byte[sourceByte.length];
        for (int i = 0; i < sourceByte.length; i++) {
            reverseByte[i] = sourceByte[sourceByte.length - i - 1];
        }
        return new String(reverseByte);
    }

    /**
     * Decodes a drawable and sends it to the printer as raster bytes together with its pixel size.
     * If the resource cannot be decoded, or an exception occurs, it only logs, so the text lines
     * that follow still print.
     */
    public void printPhoto(int id) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                printer.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Fetches the agent's credit and stores it. In this reply shape, a "status" key means failure,
     * and its absence means the credit is present.
     */
    private void getPoints(String id, String token2) {

        RequestQueue requestQueue = getRequestQueue(VolleyNetwork.createSslSocketFactory());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", id);
            jsonObject.put("tooken", token2);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/servicesapi/ACCOUNTDATA", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String status = response.getString("status");

                    // An expired token clears the stored credentials and opens Login in a new
                    // cleared task, as the payment and enquiry paths do.
                    if (status.equals("tookeen not found")) {
                        progress.HideProgressDialog();
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(Land_phone_bill.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Any other status value only shows a fixed English toast.
                        Toast.makeText(Land_phone_bill.this, "there exists error", Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {

                    try {
                        // Reached when the reply has no "status". The credit is read as a double,
                        // so a value of 150 is stored and shown as "150.0".
                        String cridet1 = String.valueOf(response.getDouble("cridet1"));
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("credit", cridet1).apply();
                        t_credit.setText(cridet1);
                        progress.HideProgressDialog();
                        Log.e("**credit**", cridet1);

                    } catch (JSONException e1) {
                        // If "cridet1" is also missing, only the outer exception is logged, and
                        // the stored credit is left unchanged.
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        progress.HideProgressDialog();
                    }

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                progress.HideProgressDialog();


                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        });


        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns a new list copied from the stored privilege set, or an empty list when none is
     * stored. The order follows the set's iteration, which a Set does not guarantee.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences sh = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> set = sh.getStringSet("arr_priviliage", null);
        ArrayList<String> listFromSet = new ArrayList<>();

        if (set != null)
            listFromSet = new ArrayList<String>(set);

        return listFromSet;
    }

    /**
     * Builds the Bluetooth receipt bitmap and queues it for printing. Rows are placed at fixed y
     * positions from 170 to 950, fifty pixels apart and then forty, so all of them fit inside the
     * 1000 px canvas.
     */
    public void generateImage() {

        // The canvas takes its width from this resource, but its height is fixed at 1000 px.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width, height;
        height = 1000;
        width = bitmap.getWidth();
        Bitmap conv_bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(conv_bm);
        TextUtils textUtils = new TextUtils(canvas, this);

        textUtils.initCanvas(conv_bm);
        textUtils.drawImage(conv_bm.getWidth());

        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();

        /*********************** name of service ****************************/
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فاتورة تليفون أرضي", 170);
        textUtils.setTextSize(25);

        /********************* phone number ********************/
        textUtils.drawTextRight("رقم التليفون : " + phone, 220);
        /********************* value of invoice ****************/
        textUtils.drawTextRight("قيمة الفاتورة : " + AmountInServiceProvider, 270);

        textUtils.drawTextRight("تكلفة الخدمة : " + ServiceCost, 320);
        /********************* total of invoice ****************/
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, 370);
        /**************** operation number ****************/
        textUtils.drawTextRight("رقم العملية : " + operationID, 420);
        textUtils.drawTextRight("الرقم المرجعي : " + TranactionNumber, 470);
        textUtils.drawTextCenter("-----------------------------------------", 520);
        /********************* date and time ****************************/
        textUtils.drawTextRight("الوقت : " + currentTime, 560);
        textUtils.drawTextRight("التاريخ : " + currentDate, 600);
        textUtils.drawTextRight("اسم المركز : " + centerName, 640);


        textUtils.drawTextCenter("-----------------------------------------", 680);
        textUtils.drawTextCenter("خدمة العملاء", 720);
        textUtils.drawTextCenter(Info.Phone, 760);
        textUtils.drawTextCenter(Info.Website, 800);
        textUtils.drawTextCenter("Powered by bee", 850);
        textUtils.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", 900);
        textUtils.drawTextCenter("عملية ناجحة", 950);

        // The grey copy must be in the field before the task starts, because doInBackground reads
        // greyBitmap rather than taking a parameter.
        greyBitmap = printerUtils.convertGreyImg(conv_bm);

        // AsyncTask runs doInBackground off the main thread, so the print call does not block the
        // UI.
        new BitmapWorkerTask().execute();


    }

    @Override
    public void printImage() {
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue halts its dispatchers after the activity is gone.
        if (volleyQueue != null) {
            volleyQueue.stop();
        }

        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // for example when no Bluetooth print happened, so the exception is caught and logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws when the receiver is not registered, so the failure is
            // only logged.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown after a successful payment. Nothing here dismisses it, so it stays open behind
     * printing or sharing.
     */
    private void dialogSharePrint() {
        final Dialog dialog = new Dialog(Land_phone_bill.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();
        Button print = (Button) dialog.findViewById(R.id.print);
        Button share = (Button) dialog.findViewById(R.id.share);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "wireless" prints synchronously on the built-in printer; "bluetooth" hands off
                // to PrinterUtils, which can call printImage on this activity.
                if (type.equals("wireless")) {
                    printReciept2();

                } else if (type.equals("bluetooth")) {
                    printerUtils.setBluetooth();

                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCard();
            }
        });
    }

    public void shareCard() {
        // When the storage permission is not yet granted, this call only asks for it, with request
        // code 100, and builds no image.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            generateImageShare();
        }
    }

    /**
     * Draws a share card the size of the background drawable. The logo sits at the top and every
     * text line is centred horizontally.
     */
    private void generateImageShare() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap conv_bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(conv_bm);
        String ta7scel = "رقم العملية  :  " + operationID;
        String amount = "قيمة الشحن : " + AmountInServiceProvider;
        String pho = "رقم التليفون : " + phone;
        String chare = "تكلفة الخدمة  :  " + ServiceCost;
        String totalcha = "اجمالي التكلفة  :  " + EndUserPay;

        // The white fill shows through wherever the background drawable is transparent.
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        if (getScreenWidth() < 450)
            paint.setTextSize(16);
        else
            paint.setTextSize(20);

        canvas.drawBitmap(bitmap, 0, 0, null);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_bluetooth);
        int icH = 0;
        int icW = 0;
        icH = icon.getHeight();
        icW = icon.getWidth();
        // The title's baseline sits 10 px above the logo's bottom edge.
        int y = icH - 10;
        try {
            // Centres by halving the spare width; a 600 px background and a 200 px logo give x =
            // 200. The same formula centres each text line below.
            int xDraw = (bitmap.getWidth() - icW) / 2;
            canvas.drawBitmap(icon, xDraw, 0, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        float x = paint.measureText("فاتورة التليفون الارضي");
        float xDraw = (bitmap.getWidth() - x) / 2;
        canvas.drawText("فاتورة التليفون الارضي", xDraw, y, paint);
        // The title is followed by a 60 px gap. Each later line adds 40 px on screens narrower
        // than 450 px and 55 px otherwise.
        int space = 60;
        y += space;
        /****************************/
        x = paint.measureText(pho);
        xDraw = (bitmap.getWidth() - x) / 2;
        canvas.drawText(pho, xDraw, y, paint);
        /**********************/
        if (getScreenWidth() < 450)
            y += space - 20;
        else
            y += space - 5;
        x = paint.measureText(amount);
        xDraw = (bitmap.getWidth() - x) / 2;
        canvas.drawText(amount, xDraw, y, paint);
        /*************************************************/
        if (getScreenWidth() < 450)
            y += space - 20;
        else
            y += space - 5;
        x = paint.measureText(chare);
        xDraw = (bitmap.getWidth() - x) / 2;
        canvas.drawText(chare, xDraw, y, paint);
        /*************************************************/
        if (getScreenWidth() < 450)
            y += space - 20;
        else
            y += space - 5;
        x = paint.measureText(totalcha);
        xDraw = (bitmap.getWidth() - x) / 2;
        canvas.drawText(totalcha, xDraw, y, paint);
        /*****************************************************/
        if (getScreenWidth() < 450)
            y += space - 20;
        else
            y += space - 5;
        x = paint.measureText(ta7scel);
        xDraw = (bitmap.getWidth() - x) / 2;
        canvas.drawText(ta7scel, xDraw, y, paint);
        /*****************************************************/
        if (getScreenWidth() < 450)
            y += space - 20;
        else
            y += space - 5;
        x = paint.measureText("_____________________________");
        xDraw = (bitmap.getWidth() - x) / 2;
        canvas.drawText("_____________________________", xDraw, y, paint);


        // This last step moves y, but nothing is drawn after it.
        if (getScreenWidth() < 450)
            y += space + 10;
        else
            y += space - 5;

        try {
            // Saves into a folder named after the app with "Cards" appended, inside the public
            // Downloads directory, creating it on first use.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name) + "Cards");
            if (!file.exists()) {
                file.mkdirs();
                Log.e("** IsCreated", "False");
            }


            // The file name depends only on the phone number, and FileOutputStream truncates an
            // existing file, so paying the same number again overwrites the earlier card.
            FileOutputStream stream = new FileOutputStream(new File(file + "/" + "card" + phone + ".png"));

            conv_bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();


            // The path passed here is the same string used to write the file just above.
            shareImage(file + "/" + "card" + phone + ".png");  // to share the single image


        } catch (IOException e) {
            Log.e("** err", e.toString());
        }
    }

    /**
     * Offers the saved image to any app that accepts image sends.
     */
    private void shareImage(String path) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        File imageFile = new File(path);
        Uri imageUri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie under one of its configured paths, or getUriForFile throws. The read grant
            // lets the receiving app open the content URI.
            imageUri = FileProvider.getUriForFile(this, "com.drarevel.mongezpay.provider", imageFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            // Before Android N a plain file URI can be shared without a provider.
            imageUri = Uri.fromFile(imageFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        }


        // Request code 100 routes the chooser's result to onActivityResult.
        startActivityForResult(Intent.createChooser(shareIntent, "Share card with"), 100);
    }

    /**
     * Returns the display's current width in physical pixels; it is compared against 450 to choose
     * the text size and line spacing.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        return width;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from request 100 moves on to Result; any other outcome stays on this
        // screen.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, Result.class);
            intent.putExtra("keyR", "3");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Sends the prepared grey bitmap to the Bluetooth printer on a background thread.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // The flag is set before printing and never reset, so only the first task in this
            // activity instance prints; later prints are skipped.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(greyBitmap);
            }
            return null;
        }
    }
}
