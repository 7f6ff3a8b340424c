/*
 * Shows an internet bill passed in by the launching Intent, lets the user re-quote the amount, pay
 * it, and then print or share a receipt. onCreate applies the saved language and inflates the
 * layout, then init chains to assign, getIntentData and displayData before onClick wires the
 * buttons. Update reveals an amount field, and Inquiry posts that amount through Volley and
 * overwrites the Amount, Commission and TotalAmount fields. Pay sends those fields through
 * Retrofit, and on success it stores the invoice and transaction numbers and opens a print/share
 * dialog. Printing uses the built-in printer or Bluetooth through PrinterUtils, sharing renders a
 * PNG for a share chooser, and both lead to the Result screen; every call that gets an
 * expired-session reply clears the saved login and opens Login.
 */
package com.drarevel.mongezpay.activities.InternetBills;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.adapter.adapter_packages_we;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements PrinterUtils.InterfacePrinter so the PrinterUtils created in assign, which registers
 * this activity with setListner, can call printImage when a Bluetooth print is due.
 */
public class WePayment extends AppCompatActivity implements PrinterUtils.InterfacePrinter
{
    Toolbar toolbar;
    ImageView refresh;
    TextView t_credit;
    Button pay, updateBill, inquiry;
    TextView amount, name_t, Serv_cost, Comm_Cost, Total_Amount, offerName, price, startBill, endBill, total, used, result, creditPackage, status;
    SharedPreferences preferences;
    ProgressDialog progress;
    Bitmap codeBitmap;
    /**
     * Set from the payment response's transaction number; it starts empty, so a receipt built
     * before a payment shows a blank reference.
     */
    String TranactionNumber = "";
    /**
     * Built-in printer used by printReciept2 when the saved printer type is "wireless".
     */
    private Printer printer = Printer.getInstance();
    /**
     * Amount, ServiceCost, Commission and TotalAmount start as Intent extras, and a successful
     * inquiry in serviceCostWe overwrites all but ServiceCost; payBillRetrofit and the receipts
     * read these fields, so they carry the latest quote. operationID starts empty and becomes the
     * invoice id after a successful payment.
     */
    String Amount, ServiceCost, Commission, TotalAmount, phone, gov, serviceID, token, userID, operationID = "", type, Title, NoteTheDateOfPayment, ph, mobNum;
    private String centerName;
    LinearLayout linBill, layoutPackages, layoutDetailsNewWe;
    EditText textWeBill;
    RecyclerView recyclePackages;
    String NewServiceId;
    private PrinterUtils printerUtils;
    /**
     * Guards BitmapWorkerTask so a Bluetooth print is sent at most once per activity instance; it
     * is set to true and never cleared.
     */
    private boolean checkIsPrint = false;
    private String CPRID;
    private String billerName = "";
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Returns one Volley queue per activity, building it on first use with a HurlStack whose SSL
     * socket factory comes from VolleyNetwork; serviceCostWe and getPoints both send through it.
     */
    private RequestQueue getRequestQueue()
    {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        return requestQueue;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout and its strings inflate
        // in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_we_payemnt);
        // init fills the views and data through assign, getIntentData and displayData; onClick
        // runs afterwards, so every listener sees populated fields.
        init();
        onClick();

    }

    private void init()
    {
        toolbar = findViewById(R.id.bill_info_toolbar);
        refresh = findViewById(R.id.refresh_internet);
        t_credit = findViewById(R.id.creditUser_info);
        pay = findViewById(R.id.paybill);
        amount = findViewById(R.id.bill_amount);
        name_t = findViewById(R.id.client_name);
        Serv_cost = findViewById(R.id.serv_cost);
        Comm_Cost = findViewById(R.id.comm_cost);
        Total_Amount = findViewById(R.id.total_amount);
        linBill = findViewById(R.id.linBill);
        textWeBill = findViewById(R.id.textWeBill);
        layoutPackages = findViewById(R.id.layoutPackages);
        recyclePackages = findViewById(R.id.recyclePackages);
        updateBill = findViewById(R.id.updateBill);
        inquiry = findViewById(R.id.inquiry);
        offerName = findViewById(R.id.offerName);
        price = findViewById(R.id.price);
        startBill = findViewById(R.id.startBill);
        endBill = findViewById(R.id.endBill);
        total = findViewById(R.id.total);
        used = findViewById(R.id.used);
        result = findViewById(R.id.result);
        creditPackage = findViewById(R.id.creditPackage);
        status = findViewById(R.id.status);
        layoutDetailsNewWe = (LinearLayout) findViewById(R.id.detailsNewWe);

        assign();
    }

    private void assign()
    {
        progress = new ProgressDialog(this);
        // The printer type decides what the Print button in dialogSharePrint does; with no saved
        // value it falls back to "wireless", the built-in printer.
        SharedPreferences preferencesPrinter = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = preferencesPrinter.getString("printerType", "wireless");
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing session values default to "0"; the logout branches below overwrite token and id
        // with "x" when the server rejects the session.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        // The returned credit text is shown at once; getCredit is also handed the credit view.
        String credit = new api(this).getCredit(userID, token, t_credit);
        t_credit.setText(credit);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);

        // Any language other than "en", Arabic by default, gets the right-pointing back arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        else toolbar.setNavigationIcon(R.drawable.right__arrow);


        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        getIntentData();

    }

    private void getIntentData()
    {
        Amount = getIntent().getStringExtra("Amount");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        TotalAmount = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        gov = getIntent().getStringExtra("gov");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("Title");
        // Without the BalancePayable extra the flag is false and Pay stays hidden until an inquiry
        // shows enough credit.
        boolean getbalance_l = getIntent().getBooleanExtra("BalancePayable", false);
        mobNum = getIntent().getStringExtra("mobNum");

        NoteTheDateOfPayment = (getIntent().getStringExtra("NoteTheDateOfPayment"));
        CPRID = getIntent().getStringExtra("CPRID");
        if (!getbalance_l)
        {
            pay.setVisibility(View.GONE);
        } else
        {
            pay.setVisibility(View.VISIBLE);
        }

        displayData();

    }

    /**
     * Reads the remaining extras and fills the views. Offers and packages are parsed in separate
     * try blocks, so a malformed or incomplete array leaves its own section partly filled but does
     * not stop the bill amounts at the end from being shown.
     */
    private void displayData()
    {
        billerName = getIntent().getStringExtra("Name");
        NewServiceId = getIntent().getStringExtra("NewServiceId");
        String statusGet = getIntent().getStringExtra("status");
        String creditGet = getIntent().getStringExtra("preamount");
        status.setText(statusGet);
        creditPackage.setText(creditGet);
        //offers
        try
        {
            JSONArray offers = new JSONArray(getIntent().getStringExtra("Offers"));
            // An empty offers array hides the section; otherwise setOffers fills the list.
            if (offers.length() == 0)
                layoutPackages.setVisibility(View.GONE);
            else
            {
                layoutPackages.setVisibility(View.VISIBLE);
                setOffers(offers);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        //details offer
        try
        {
            JSONArray packages = new JSONArray(getIntent().getStringExtra("packages"));
            if (packages.length() == 0)
                layoutDetailsNewWe.setVisibility(View.GONE);
            else
            {
                layoutDetailsNewWe.setVisibility(View.VISIBLE);
                // Only the first package is shown; any further packages in the array are ignored.
                JSONObject object = packages.getJSONObject(0);

                String packagePrice = object.getString("Amount");
                String offerNameC = object.getString("OfferName");
                String startBillC = object.getString("EffectiveTime");
                String endBillC = object.getString("ExpireTime");
                // Cota is a nested object; a missing key here throws JSONException and leaves the
                // remaining package views unset.
                JSONObject Cota = object.getJSONObject("Cota");
                String totalC = Cota.getString("TotalInitialAmount");
                String resultC = Cota.getString("Result");
                String totalUnusedAmount = Cota.getString("TotalUnusedAmount");

                total.setText(totalC);
                result.setText(resultC);
                // Used quota is initial minus unused: TotalInitialAmount "10240" and
                // TotalUnusedAmount "4096" give 6144.0, shown with the ".0" that a double produces
                // as text.
                double totalUsed = Double.parseDouble(totalC) - Double.parseDouble(totalUnusedAmount);
                used.setText(new StringBuilder().append(totalUsed).toString());
                price.setText(packagePrice);
                offerName.setText(offerNameC);
                startBill.setText(startBillC);
                endBill.setText(endBillC);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        name_t.setText(billerName);
        amount.setText(Amount);
        Serv_cost.setText(ServiceCost);
        Comm_Cost.setText(Commission);
        Total_Amount.setText(TotalAmount);
        // Update is always offered so the amount can be re-quoted.
        updateBill.setVisibility(View.VISIBLE);
    }

    private void onClick()
    {
        // The back arrow opens the categories screen; CLEAR_TOP removes the activities above it
        // when it is already in the task.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(WePayment.this, Internet_bills_categories.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                );
                startActivity(i);
            }
        });


        //Refresh
        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AppStatus.getInstance(getApplicationContext()).isOnline())
                {
                    // The dialog opened here is hidden by getPoints' callbacks on every outcome.
                    progress.ShowProgressDialog(true);
                    getPoints(userID, token);
                } else
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });

        pay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (AppStatus.getInstance(getApplicationContext()).isOnline())
                {
                    progress.ShowProgressDialog(false);
                    // Pay is disabled before the request, so further taps do nothing while the
                    // payment is pending. The service id sent is the Intent's serviceID, while the
                    // inquiry uses NewServiceId.
                    pay.setEnabled(false);
                    payBillRetrofit(serviceID);
                } else
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }

        });
        inquiry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!textWeBill.getText().toString().isEmpty())
                {

                    // Amounts below 5 are rejected before any request is sent. A decimal such as
                    // the "105.0" that Update fills in is accepted.
                    if (Double.parseDouble(textWeBill.getText().toString()) < 5)
                        Toast.makeText(WePayment.this, getResources().getString(R.string.validate5), Toast.LENGTH_SHORT).show();
                    else
                    {
                        // The button and the amount field are locked during the request;
                        // serviceCostWe unlocks them only on its error paths, because on success
                        // the Inquiry button is hidden.
                        inquiry.setEnabled(false);
                        progress.ShowProgressDialog(true);
                        textWeBill.setEnabled(false);
                        serviceCostWe(textWeBill.getText().toString());
                    }
                } else
                    Toast.makeText(WePayment.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
            }
        });
        updateBill.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches to edit mode: hides Pay and the bill summary and pre-fills the field
                // with the current Amount, so a new successful inquiry is needed before Pay
                // appears again.
                updateBill.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                inquiry.setVisibility(View.VISIBLE);
                textWeBill.setVisibility(View.VISIBLE);
                textWeBill.setText(Amount);
                amount.setVisibility(View.GONE);
                linBill.setVisibility(View.GONE);
            }
        });


    }

    //update details we
    public void serviceCostWe(final String weBillAmount)
    {
        // Posts the user id, the typed amount and NewServiceId to getserviceCost with the token in
        // the URL path. The reply is read in two stages: a "status" field means an error, and its
        // absence throws into the catch, where Cost and returns are read as the quote.
        JSONObject obBody = new JSONObject();
        try
        {
            obBody.put("usid", userID);
            obBody.put("Amount", weBillAmount);
            obBody.put("ServiceID", NewServiceId);
            RequestQueue reQueue = getRequestQueue();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://paygate.example//api/servicesapi/getserviceCost/" + token, obBody, new com.android.volley.Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {

                    try
                    {
                        Log.e("** response service", response.toString());
                        String status = response.getString("status");
                        // Session-expired reply: token and id become "x", credit "0", and Login
                        // opens; the same reset appears in payBillRetrofit and getPoints. Any
                        // other status shows a generic token error.
                        if (status.equals("tookeen not found"))
                        {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(WePayment.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION
                            );
                            startActivity(i);
                            progress.HideProgressDialog();
                        } else
                        {
                            progress.HideProgressDialog();
                            Toast.makeText(WePayment.this, "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e)
                    {
                        // no "status" field means the cost was returned
                        try
                        {
                            double cost = response.getDouble("Cost");
                            double returns = response.getDouble("returns");
                            // Total is amount plus cost: typing "100" with Cost 5.0 gives
                            // TotalAmount "105.0" while Amount stays "100"; returns becomes
                            // Commission, for example "1.5".
                            double totalWe = Double.parseDouble(weBillAmount) + cost;

                            TotalAmount = totalWe + "";
                            Amount = weBillAmount;
                            Commission = returns + "";

                            amount.setText(Amount);
                            Serv_cost.setText(cost + "");
                            Comm_Cost.setText(Commission + "");
                            Total_Amount.setText(TotalAmount + "");
                            linBill.setVisibility(View.VISIBLE);
                            inquiry.setVisibility(View.GONE);

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Credit is the value cached in preferences, for example by getPoints;
                            // with none saved it reads 0 and Pay is not shown.
                            double credit = Double.parseDouble(preferences.getString("credit", "0"));

                            // The match is textual, so only the literal "0" hides Pay here.
                            if (!Amount.equals("0"))
                            {
                                // Needs credit strictly greater than Amount, the bill value
                                // without cost: credit 100 with Amount "100" shows the
                                // not-enough-credit toast instead of Pay.
                                if (credit > Double.parseDouble(Amount))
                                    pay.setVisibility(View.VISIBLE);
                                else
                                    Toast.makeText(WePayment.this, getResources().getString(R.string.notenough_credit), Toast.LENGTH_SHORT).show();
                            } else pay.setVisibility(View.GONE);

                            progress.HideProgressDialog();
                        } catch (JSONException e2)
                        {
                            // A reply with neither status nor Cost and returns unlocks the inputs
                            // so the user can retry.
                            progress.HideProgressDialog();
                            textWeBill.setEnabled(true);
                            inquiry.setEnabled(true);
                            Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                        }
                    }

                }

            }, new com.android.volley.Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    progress.HideProgressDialog();
                    textWeBill.setEnabled(true);
                    inquiry.setEnabled(true);
                    Log.e("** err service", error.toString());
                    // Only an error of exactly the TimeoutError class gets the no-connection text;
                    // every other error gets the generic retry text.
                    if (error.getClass().equals(TimeoutError.class))
                        Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            });


            // Caching is off so every inquiry reaches the server.
            request.setShouldCache(false);
            // 20-second timeout with backoff multiplier 0; Volley's DefaultRetryPolicy retries
            // only while its count is at most the maximum, so -1 allows no retry of this POST.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, -1, 0f));
            reQueue.add(request);
        } catch (JSONException e)
        {
            e.printStackTrace();
            // Reached only if building the body fails; the request is then never queued.
            progress.HideProgressDialog();
        }
    }

    //payBILL
    private void payBillRetrofit(String serviceIDd)
    {
        // The quote fields sent below are the re-quoted values after an inquiry, otherwise the
        // ones from the Intent.
        String notDate = NoteTheDateOfPayment;
        // gov and phone are joined with a hyphen: gov "02" and phone "12345678" give
        // "02-12345678"; the Bluetooth receipt prints this same ph.
        ph = gov + "-" + phone;


        Call<PayBill> call = Service.getService().creatRetrofite().payBillCPRID(userID, token, serviceIDd, ph, mobNum, Amount, TotalAmount, Commission, billerName, notDate, CPRID);
        call.enqueue(new Callback<PayBill>()
        {
            @Override
            public void onResponse(Call<PayBill> call, final retrofit2.Response<PayBill> response)
            {
                // The dialog is hidden for every response before the body is examined; the later
                // hide calls repeat it.
                progress.HideProgressDialog();

                if (response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        String status = response.body().getResponse();
                        // Success stores the invoice id and transaction number that every receipt
                        // reads, then offers print or share. A status other than "Success" or
                        // "Error" produces no message.
                        if (status.equals("Success"))
                        {

                            operationID = response.body().getInvoiceId();
                            TranactionNumber = response.body().getTranactionNumber();
                            progress.HideProgressDialog();

                            Toast.makeText(WePayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                            dialogSharePrint();

                        } else if (status.equals("Error"))
                        {
                            String msg = response.body().getMessage();
                            // The message must match exactly, trailing space included, to log out;
                            // any other error message is shown as received.
                            if (msg.equals("Invalied SecretKey "))
                            {

                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(WePayment.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                                );
                                startActivity(i);
                            } else
                            {
                                Toast.makeText(WePayment.this, msg, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                            }
                        }
                    } else
                    {
                        progress.HideProgressDialog();
                        Toast.makeText(WePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    progress.HideProgressDialog();
                    Toast.makeText(WePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, final Throwable t)
            {
                Log.e("** err pay", t.toString());
                progress.HideProgressDialog();
                // A SocketTimeoutException gets the no-connection text; other failures fall to the
                // later branches.
                if (t instanceof SocketTimeoutException)
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                else if (t instanceof ServerError)
                    Toast.makeText(WePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                else Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    //method change language
    private void loadLanguage()
    {
        // Applies the saved code, "ar" when none is saved, as the default Locale and to the
        // resources' configuration.
        String langCode = getLangCode();
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode()
    {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    //print the receipt on the built-in printer
    private String printReciept2()
    {
        try
        {
            // Status 0 or 2 shows the error dialog and returns before Result opens; 1 prints; any
            // other value skips printing but still opens Result.
            int status = printer.getPaperStatus();
            switch (status)
            {
                case 0:
                    progress.Diaolg_erro(this);
                    return "No paper";
                case 2:
                    progress.Diaolg_erro(this);

                    return "Printing error";
                case 1:
                    // A failed voltage check returns "Low baterry" with no dialog and without
                    // opening Result.
                    boolean bl = printer.voltageCheck();
                    if (!bl)
                    {
                        return "Low baterry";
                    }
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    String title = Title;
                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printTextCenter(title, false);
                    printer.printText("رقم التليفون : " + phone + "-" + gov, true);
                    printer.printText("قيمة الفاتورة : " + Amount, true);
                    printer.printText("اجمالي التكلفة : " + TotalAmount, true);
                    // The operation line is left out when the invoice id is the text "null".
                    if (!operationID.equals("null"))
                        printer.printText("رقم العملية : " + operationID, true);

                    printer.printText("الرقم المرجعي : " + TranactionNumber, true);
                    printer.printText("-------------------------------", true);
                    printer.printText("الوقت                       " + time, true);
                    printer.printText("التاريخ                 " + date, true);
                    printer.printText("اسم المركز : " + centerName, true);
                    printer.printText("-------------------------------", true);
                    printer.printText("             " + "خدمة العملاء", true);
                    // The footer lines pass through reverse before being printed centred.
                    printer.printTextCenter(reverse(Info.Phone), true);
                    printer.printTextCenter(reverse(Info.Website), true);
                    printer.printTextCenter(reverse("Powered by bee"), true);
                    printer.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);
                    // Three empty lines add space below the last printed line.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
            }
        } catch (Exception e)
        {
            progress.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        // Reached after a printed receipt, an unlisted paper status, or an exception; Result opens
        // with key "4" and the service title.
        Intent intent = new Intent(this, com.drarevel.mongezpay.activities.Result.class);
        intent.putExtra("keyR", "4");
        intent.putExtra("typeR", Title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate()
    {
        Date date = new Date();
        // Fixed to Locale.US so the digits do not follow the default locale that loadLanguage
        // sets.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String Crrentdate = dateFormat.format(date.getTime());
        return Crrentdate;
    }

    public String GetCurrentTime()
    {
        Date date = new Date();
        // 24-hour hours and minutes, fixed to Locale.US for the same reason.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String Crrentdate = dateFormat.format(date.getTime());
        return Crrentdate;
    }

    public String reverse(String value)
    {
        // Reverses the string's bytes in the platform default charset and decodes them again; for
        // ASCII text such as "abc" the result is "cba".
        byte[] mValue = value.getBytes();
        byte[] mReverse = new byte[mValue.length];
        for (int i = 0; i < mValue.length; i++)
        {
            mReverse[i] = mValue[mValue.length - i - 1];
        }
        return new String(mReverse);
    }

    public void printPhoto(int img)
    {
        try
        {
            // Decodes a drawable, converts it with Utils.decodeBitmap and sends it with its pixel
            // width and height to the built-in printer; a resource that cannot be decoded is only
            // logged.
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null)
            {
                byte[] mData = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                printer.printImage(mData, w, h);
            } else
            {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //user Data
    private void getPoints(final String id, final String tooken)

    {
        // Posts the id and token to ACCOUNTDATA. As in serviceCostWe, an error reply carries a
        // "status" field and a normal reply lacks it and is handled in the catch.
        com.android.volley.RequestQueue reQueue = getRequestQueue();
        JSONObject obBody = new JSONObject();
        try
        {
            obBody.put("Id", id);
            obBody.put("tooken", tooken);
        } catch (JSONException e)
        {
            e.printStackTrace();
            // A failure here hides the dialog, but the request is still sent with whatever fields
            // were set.
            progress.HideProgressDialog();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://paygate.example//api/servicesapi/ACCOUNTDATA", obBody, new com.android.volley.Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject resp)
            {

                try
                {

                    String status_err = resp.getString("status");
                    if (status_err.equals("tookeen not found"))
                    {
                        progress.HideProgressDialog();
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent i = new Intent(WePayment.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                        );
                        startActivity(i);

                    } else
                    {
                        Toast.makeText(WePayment.this, "there exists error", Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e)
                {
                    // no "status" field means the account data was returned
                    try
                    {
                        // "cridet1" is read as a double, so a value of 250 becomes "250.0" before
                        // it is cached and shown.
                        String credit = String.valueOf(resp.getDouble("cridet1"));

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        // This cached credit is what serviceCostWe compares against the amount.
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);
                        progress.HideProgressDialog();
                    } catch (JSONException exc)
                    {
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        progress.HideProgressDialog();
                    }

                }
            }

        }, new com.android.volley.Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("**err", error.toString());
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(WePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(WePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }

        });
        reQueue.add(request);
    }

    private void setOffers(JSONArray offers)
    {
        // Copies the offers, skipping entries whose text is "null", and hands them to
        // adapter_packages_we in a vertical list; a JSONException stops the copy, but the entries
        // gathered so far are still shown.
        ArrayList objectsList = new ArrayList<>();
        try
        {
            for (int i = 0; i < offers.length(); i++)
            {
                if (!offers.get(i).toString().equals("null"))
                    objectsList.add(offers.get(i));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        adapter_packages_we adapter = new adapter_packages_we(objectsList, this);
        recyclePackages.setLayoutManager(new LinearLayoutManager(this));
        recyclePackages.setAdapter(adapter);
    }

    public void generateImage()
    {

        // Draws the Bluetooth receipt on a bitmap as wide as the newimage drawable and 900 pixels
        // tall, with text at fixed heights from 170 to 850, so long values are not wrapped.
        Bitmap bitmapImage = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap b = Bitmap.createBitmap(bitmapImage.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(b);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(b);
        textUtils.drawImage(b.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String title = Title;
        textUtils.setTextSize(30);

        //info
        textUtils.drawTextCenter(title, 170);

        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + ph, 220);

        textUtils.drawTextRight("قيمة الشحن : " + Amount, 270);

        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, 320);

        textUtils.drawTextRight("رقم العملية : " + operationID, 370);

        textUtils.drawTextRight("الرقم المرجعي : " + TranactionNumber, 420);

        textUtils.drawTextCenter("-----------------------------------------", 470);
        textUtils.drawTextRight("الوقت : " + time, 510);

        textUtils.drawTextRight("التاريخ : " + date, 550);

        textUtils.drawTextRight("اسم المركز : " + centerName, 590);

        textUtils.drawTextCenter("-----------------------------------------", 630);
        textUtils.drawTextCenter("خدمة العملاء", 670);
        textUtils.drawTextCenter(Info.Phone, 710);
        textUtils.drawTextCenter(Info.Website, 750);
        textUtils.drawTextCenter("Powered by bee", 800);
        textUtils.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", 850);
        // codeBitmap is the hand-off to BitmapWorkerTask, which reads it off the UI thread.
        codeBitmap = printerUtils.convertGreyImg(b);

        new BitmapWorkerTask().execute();

    }

    @Override
    public void printImage()
    {
        // Called by PrinterUtils through InterfacePrinter; it only builds the receipt and starts
        // the background print.
        generateImage();
    }

    // Class AsyncTask
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Prints once: later printImage calls still build the image, but this check keeps them
            // from printing.
            if (!checkIsPrint)
            {
                checkIsPrint = true;
                printerUtils.printPicCode(codeBitmap);
            }
            return null;
        }


    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the queue only if one was created, then unbinds the printer service; unbindService
        // throws IllegalArgumentException when nothing is bound, which the catch absorbs.
        if (requestQueue != null)
            requestQueue.stop();
        try
        {
            unbindService(PrinterUtils.conn);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch keeps onStop from crashing in that case.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dialogSharePrint()
    {
        // Opened after a successful payment. Print calls printReciept2 for "wireless" or asks
        // PrinterUtils to start Bluetooth for "bluetooth"; any other saved type does nothing.
        // Share calls shareCard.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();
        Button btnPrint = (Button) dialog.findViewById(R.id.print);
        Button btnShare = (Button) dialog.findViewById(R.id.share);
        btnPrint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (type.equals("wireless"))
                {
                    printReciept2();

                } else if (type.equals("bluetooth"))
                {
                    printerUtils.setBluetooth();
                }
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareCard();
            }
        });
    }


    public void shareCard()
    {
        int permissionCheck = ContextCompat.checkSelfPermission(WePayment.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without storage permission it only requests it with code 100, so the card is generated
        // only on a tap made while permission is already held.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(WePayment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        else
        {
            generateImageShare();
        }
    }

    private void generateImageShare()
    {
        // Paints the share card on a bitmap the size of newimage: the background, a centred logo,
        // then six lines, each centred by measuring its width with the Paint. The result is saved
        // as a PNG and passed to shareImage.
        Bitmap bImage = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap b = Bitmap.createBitmap(bImage.getWidth(), bImage.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(b);
        int my = 0;
        String opNumber = "رقم العملية  :  " + operationID;
        String titleC = Title;
        String amountC = "قيمة الشحن : " + Amount;
        String numberC = "رقم التليفون : " + phone;

        String servicCostC = "تكلفة الخدمة  :  " + ServiceCost;
        String totalCostC = "اجمالي التكلفة  :  " + TotalAmount;

        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Screens narrower than 450 pixels get 16-pixel text and 40-pixel line steps; wider
        // screens get 20 and 55.
        if (getScreenWidth() < 450)
            paint.setTextSize(16);
        else paint.setTextSize(20);
        canvas.drawBitmap(bImage, 0, 0, null);
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);
        my = logo.getHeight();
        // The first baseline sits 10 pixels above the logo's bottom. With a 100-pixel logo on a
        // wide screen: title at 90, phone 150, amount 205, service cost 260, total 315, operation
        // 370, rule 425.
        my -= 10;
        try
        {
            canvas.drawBitmap(logo, ((bImage.getWidth() - logo.getWidth()) / 2), 0, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        float widthT = paint.measureText(titleC);
        canvas.drawText(titleC, (bImage.getWidth() - widthT) / 2, my, paint);
        my += 60;
        float widthK = paint.measureText(numberC);
        canvas.drawText(numberC, (bImage.getWidth() - widthK) / 2, my, paint);
        if (getScreenWidth() < 450)
            my += 40;
        else my += 55;
        float widthD = paint.measureText(amountC);
        canvas.drawText(amountC, (bImage.getWidth() - widthD) / 2, my, paint);
        if (getScreenWidth() < 450)
            my += 40;
        else my += 55;
        float widthA = paint.measureText(servicCostC);
        canvas.drawText(servicCostC, (bImage.getWidth() - widthA) / 2, my, paint);
        if (getScreenWidth() < 450)
            my += 40;
        else my += 55;

        float widthAy = paint.measureText(totalCostC);
        canvas.drawText(totalCostC, (bImage.getWidth() - widthAy) / 2, my, paint);

        if (getScreenWidth() < 450)
            my += 40;
        else my += 55;
        float widthOP = paint.measureText(opNumber);
        canvas.drawText(opNumber, (bImage.getWidth() - widthOP) / 2, my, paint);
        if (getScreenWidth() < 450)
            my += 40;
        else my += 55;
        float widthL = paint.measureText("_____________________________");
        canvas.drawText("_____________________________", (bImage.getWidth() - widthL) / 2, my, paint);
        if (getScreenWidth() < 450)
            my += 25;
        else my += 40;

        try
        {
            // Cards go to Downloads in a folder named after the app followed by "Cards"; mkdirs
            // runs only when the folder is missing.
            File file = new File(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DOWNLOADS) + "/"
                    + (getResources().getString(R.string.app_name)) + "Cards");
            if (!file.exists())
            {
                file.mkdirs();
                Log.e("** IsCreated", "False");
            }

            // The name is "card" plus the phone, so a later card for the same number replaces the
            // earlier file.
            FileOutputStream out = new FileOutputStream(new File(file + "/card" + phone + ".png"));
            try
            {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally
            {
                // The stream is closed in finally even if compress throws; any IOException shows
                // the retry toast and skips sharing.
                out.close();
            }
            shareImage(file + "/card" + phone + ".png");

        } catch (IOException e)
        {
            Log.e("** err", e.toString());
            Toast.makeText(WePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

        }
    }


    private void shareImage(String file)
    {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("image/*");
        File imageFileToShare = new File(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.drarevel.mongezpay.provider", imageFileToShare));
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileToShare));
        // Request code 100 makes onActivityResult open the Result screen once the chooser returns.
        startActivityForResult(Intent.createChooser(whatsappIntent, "Share card with"), 100);
    }

    private int getScreenWidth()
    {
        DisplayMetrics dm = new DisplayMetrics();
        // Width in pixels of the default display, used for the text size and spacing choices
        // above.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 100, the share chooser, is handled; resultCode is ignored, so a cancelled
        // share also moves on to Result.
        if (requestCode == 100)
        {

            Intent intent = new Intent(WePayment.this, com.drarevel.mongezpay.activities.Result.class);
            intent.putExtra("keyR", "4");
            intent.putExtra("typeR", Title);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        }
    }

}
