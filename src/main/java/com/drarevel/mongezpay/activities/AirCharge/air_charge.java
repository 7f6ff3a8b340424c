/*
 * Runs the airtime top-up screen. The user enters an 11-digit phone number and an amount. Once
 * checks pass, getinvoce asks the server for an invoice and shows its costs in a confirm dialog.
 * Confirming calls pay, and a successful payment opens a choice to print the receipt (built-in
 * printer or bluetooth) or share it as an image. The invoice reply fills valueCharge, ServiceCost,
 * Commision and TotalAmount, pay fills operationID, and every receipt builder reads these same
 * fields, so the order must be getinvoce, then pay, then print or share.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.provider.ContactsContract;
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

import androidx.annotation.NonNull;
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
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.PrinterBluetooth.TextUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Priniting;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the PrinterUtils listener. PrinterUtils calls back printImage, and this activity
 * renders the bluetooth receipt there.
 */
public class air_charge extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    Toolbar toolbar;
    android.app.Dialog myDialog;
    Button no, yes,show_details;
    EditText Phone_number, Charging_value;
    TextView t_type, txt_bill, txt_commision, txt_serviceCost, txt_totalCost, txt_phone;
    LinearLayout lin_phone;
    /**
     * key is the network code from the launching intent (1 to 4). network_code copies it and
     * drives the prefix check and the receipt titles.
     */
    int network_code, key ;
    String title;
    Priniting printing;
    String type;
  /**
   * Holds the phone numbers of the chosen contact while the pick dialog is open, so its click
   * callback can index into them.
   */
  private   String Numbers[];
    /**
     * Request code for the contact picker. onActivityResult matches on it, and request code 100 is
     * kept for the share chooser.
     */
    private final int PICK_CONTACT = 0;
    ImageView contact;
    ArrayList arr_date;
    ProgressDialog progess;

    String token, userID,centerName;
    SharedPreferences preferences;

    String numberPhone, valueCharge;
    ArrayList values, ValueChargelist;
    String Commision, ServiceCost, TotalAmount;

    String ServiceID = "";
    /**
     * Printer singleton used for the built-in ("wireless") receipt path in printReciept2 and
     * printPhoto.
     */
    Printer p = Printer.getInstance();

    /**
     * Stays empty until pay succeeds, when it takes the InvoiceId from the reply. Every receipt
     * format prints it.
     */
    String operationID = "";
    private PrinterUtils printerUtils;
    /**
     * Created lazily by getRequestQueue, so both server calls share one queue. onDestroy stops it.
     */
    private RequestQueue sharedQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and strings inflate in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_air_charge);
        init();
        onClick();


    }

    public void init() {
        toolbar = findViewById(R.id.toolbar_item_air_charging);
        contact = findViewById(R.id.contact);
        Phone_number = findViewById(R.id.airch_phnum);
        Charging_value = findViewById(R.id.airch_val);
        show_details = findViewById(R.id.show_details_airCharging);
        t_type = findViewById(R.id.type_charge);
        // assign reads views bound just above, so it has to follow the findViewById calls.
        assign();
    }

    /**
     * A stored language of "en" gets the left arrow. Any other code, including the default "ar",
     * gets the right arrow.
     */
    private void assign() {
    if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

       // The intent's key selects the service ID sent to the server and the title shown. For
       // example, key 3 gives ServiceID "39". A key outside 1 to 4 leaves ServiceID empty and
       // title null.
       key = getIntent().getIntExtra("key", 0);
        network_code = key;
        if (key == 1) {
            ServiceID = "7";
            title = getResources().getString(R.string.charge_vod);
        } else if (key == 2) {
            ServiceID = "37";
            title = getResources().getString(R.string.charge_orange);

        } else if (key == 3) {
            ServiceID = "39";
            title = getResources().getString(R.string.charge_etisalt);
        } else if (key == 4) {
            ServiceID = "38";
            title = getResources().getString(R.string.charge_we);
        }
        t_type.setText(title);
        arr_date = new ArrayList();
        values = new ArrayList();
        ValueChargelist = new ArrayList();
        progess = new ProgressDialog(air_charge.this);
        // The session's agent ID and secret key come from "userinfo" with "0" as the default. Both
        // are sent in every request body.
        preferences = getSharedPreferences("userinfo", 0);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        printing = new Priniting();
        // This local variable has the same name as the field but reads a different file,
        // "printer_shared". The field keeps pointing at "userinfo". printerType defaults to
        // "wireless".
        SharedPreferences preferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = preferences.getString("printerType", "wireless");
        // A caller can pre-fill the phone field through the "phoneN" extra.
        if(getIntent().getStringExtra("phoneN")!=null){
            Phone_number.setText(getIntent().getStringExtra("phoneN"));
        }
        // Registers this activity as the callback target, so printerUtils can later call
        // printImage.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);




    }

    /**
     * Wires the toolbar back button, the contact icon and the details button. The details button
     * runs all input checks before any network call.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to category_airCharge with the clear-top and clear-task flags.
                Intent intent = new Intent(air_charge.this, category_airCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_showContact();
            }
        });
        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check stops at the first failure with its own toast. The order is
                // connectivity, then both fields non-empty, then length, then amount range, then
                // network prefix.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!Phone_number.getText().toString().equals("") && !Charging_value.getText().toString().equals("")) {
                        // The number must be exactly 11 characters. "0101234567" (10 characters)
                        // is rejected.
                        if (Phone_number.getText().toString().length() != 11) {
                            Toast.makeText(air_charge.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
                        } else {
                            // The amount is parsed as an int and must lie in 5 to 200 inclusive.
                            // So 5 and 200 pass, while 4 and 201 fail.
                            if (Integer.parseInt(Charging_value.getText().toString()) < 5 || Integer.parseInt(Charging_value.getText().toString()) > 200) {
                                Toast.makeText(air_charge.this, getResources().getString(R.string.check_valueCharge), Toast.LENGTH_LONG).show();

                            } else {
                                // These fields are kept because getinvoce, pay and the receipt
                                // builders read them later.
                                valueCharge = Charging_value.getText().toString();
                                numberPhone = Phone_number.getText().toString();
                                network_code = key;
                                // Each network code expects one prefix: 1 needs "010", 2 needs
                                // "012", 3 needs "011" and 4 needs "015". For example, key 2 with
                                // "01012345678" fails and opens dialogAttention, where the user
                                // can still continue.
                                if ((network_code == 1 && !numberPhone.startsWith("010")) || (network_code == 2 && !numberPhone.startsWith("012")) || (network_code == 3 && !numberPhone.startsWith("011")) || (network_code == 4 && !numberPhone.startsWith("015"))) {
                                    dialogAttention();
                                } else {
                                    // The progress dialog stays up until getinvoce's response or
                                    // error handler hides it.
                                    progess.ShowProgressDialog(false);
                                    getinvoce(valueCharge,ServiceID);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(air_charge.this, "" + getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Builds the queue on first use over a HurlStack that takes its SSL socket factory from
     * VolleyNetwork. Later calls return the same instance.
     */
    private RequestQueue getRequestQueue() {
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(air_charge.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        return sharedQueue;
    }

    /**
     * Asks the server to price a top-up. The agent credentials and service ID go in the JSON body,
     * and the amount goes in the query string. On success it fills the cost fields and shows the
     * confirm dialog, whose yes button calls pay.
     */
    private void getinvoce(String amount,String serviceID) {
        RequestQueue requestQueue = getRequestQueue();
        // If a put fails, the request is still sent with whatever fields were set.
        JSONObject obj = new JSONObject();
        try {
            obj.put("AgentId", userID);
            obj.put("SecretKey", token);
            obj.put("ServiceId", serviceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }
        // The request is a POST with a JSON body. The handler branches on the "Response" field
        // being exactly "Success" or "Error".
        final JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount, obj, response -> {
            try {
                Log.e("** response", "" + response.toString());
                String Status = response.getString("Response");
                if (Status.equals("Success")) {
                    response.getString("Message");
                    // The server's amount overwrites the typed one. So valueCharge, not the text
                    // field, is what pay sends and what the receipts print.
                    valueCharge = response.getString("AmountInServiceProvider");
                    ServiceCost = response.getString("ServiceCost");
                    Commision = response.getString("Commission");
                    TotalAmount = response.getString("EndUserPay");
                    // BalancePayable tells whether the agent can afford TotalAmount. It is used
                    // below to decide whether the confirm button is shown.
                    Boolean balancePayable = response.getBoolean("BalancePayable");
                    myDialog = new Dialog(this);
                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.setContentView(R.layout.diaolg_aircharge);
                    txt_bill = myDialog.findViewById(R.id.passport_bill);
                    txt_commision = myDialog.findViewById(R.id.passport_commision);
                    txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                    txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                    txt_phone = myDialog.findViewById(R.id.phone_number_air);
                    lin_phone = myDialog.findViewById(R.id.lin_phone);
                    lin_phone.setVisibility(View.VISIBLE);
                    yes = myDialog.findViewById(R.id.yes);
                    no = myDialog.findViewById(R.id.no);
                    txt_bill.setText("" + valueCharge);
                    txt_totalCost.setText("" + TotalAmount);
                    txt_commision.setText("" + Commision);
                    txt_serviceCost.setText("" + ServiceCost);
                    txt_phone.setVisibility(View.VISIBLE);
                    txt_phone.setText(numberPhone);
                    myDialog.show();
                    // Without enough balance the confirm button is removed and the cancel button
                    // is relabelled. The dialog then only allows backing out.
                    if (balancePayable == false){
                        yes.setVisibility(View.GONE);
                        no.setText(getResources().getString(R.string.notenough_credit));
                    }

                    // Disabling yes before calling pay stops a second tap from sending a second
                    // payment while the first is in flight.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // push Data
                            if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                yes.setEnabled(false);
                                progess.ShowProgressDialog(false);
                                myDialog.dismiss();
                                pay(serviceID);
                            } else {
                                Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //cancel
                            myDialog.dismiss();
                        }
                    });


                    // Hidden only after the dialog is built, so the spinner covers the whole
                    // success path.
                    progess.HideProgressDialog();


                } else if (Status.equals("Error")) {
                    String MessageE = response.getString("Message");
                    // The match is exact, including the trailing space. On a match the stored
                    // token and user ID become "x" and credit becomes "0" before Login opens,
                    // which ends the session.
                    if (MessageE.equals("Invalied SecretKey ")) {
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(this, Login.class);
                        startActivity(intent);

                    } else {
                        Toast.makeText(air_charge.this, MessageE, Toast.LENGTH_SHORT).show();

                        progess.HideProgressDialog();

                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
                progess.HideProgressDialog();

            }

        }, error -> {
            progess.HideProgressDialog();
            if (error.getClass().equals(TimeoutError.class)) {
                Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
            } else if (error.getClass().equals(ServerError.class)) {
                Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }

        });
        // A 20-second socket timeout. The negative retry count leaves Volley no retry attempts, so
        // a timeout shows the notConnect toast after a single try.
        jsonOblect.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(jsonOblect);
    }
    /**
     * Sends the payment using the fields set by getinvoce. So getinvoce must have succeeded first,
     * or TotalAmount and Commision are still null.
     */
    private void pay(String serviceId) {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject obj = new JSONObject();
        try {
            obj.put("AgentId", userID);
            obj.put("SecretKey", token);
            obj.put("ServiceId", serviceId);
            // Phone is the number being topped up, and CustomerPhone is sent empty.
            // AmountInServiceProvider, ActualAmount and Commission echo the invoice reply.
            obj.put("Phone", numberPhone);
            obj.put("CustomerPhone", "");
            obj.put("AmountInServiceProvider", valueCharge);
            obj.put("ActualAmount", TotalAmount);
            obj.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        // Success and failure are again read from the "Response" field of the reply.
        final JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice", obj, response -> {
            try {
                String Status = response.getString("Response");
                if (Status.equals("Success")) {
                    String Message = response.getString("Message");
                    // The invoice ID becomes operationID, which printReciept2, generateImage and
                    // generateImageShare all print.
                    operationID = response.getString("InvoiceId");
                    // Resetting the flag lets BitmapWorkerTask send exactly one bluetooth print
                    // for this new payment.
                    checkIsPrint = false;
                    progess.HideProgressDialog();
                    Toast.makeText(air_charge.this, Message, Toast.LENGTH_LONG).show();

                    // Inputs are cleared after payment. numberPhone and valueCharge still hold
                    // this payment's values for the receipts.
                    Phone_number.setText("");
                    Charging_value.setText("");
                    // Opens the print/share choice, which is the only path to a receipt.
                    dialogSharePrint();


                } else if (Status.equals("Error")) {
                    String MessageE = response.getString("Message");
                    // Same session-reset rule as in getinvoce. Here Login opens in a new, cleared
                    // task.
                    if (MessageE.equals("Invalied SecretKey ")) {

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(air_charge.this, Login.class);
                        // With NEW_TASK added, CLEAR_TASK wipes the back stack, so back cannot
                        // return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(air_charge.this, MessageE, Toast.LENGTH_SHORT).show();

                        progess.HideProgressDialog();

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progess.HideProgressDialog();
            }


        }, error -> {
            progess.HideProgressDialog();
            Log.e("** err pay", "" + error.toString());
            if (error.getClass().equals(TimeoutError.class)) {
                Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
            } else if (error.getClass().equals(ServerError.class)) {
                Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // The payment gets a 120-second socket timeout, six times the invoice lookup, again with
        // no retry attempts.
        jsonOblect.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        requestQueue.add(jsonOblect);
    }

    // load language
    private void loadLanguage() {
        // Builds the locale from the stored code, makes it the JVM default and pushes it into the
        // resource configuration.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates the resources in place with the current display metrics, so later getString
        // calls use this locale.
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences, falling back to "ar".
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    // print
    @SuppressLint("SimpleDateFormat")
    public String GetCurrentDate() {
        // Formats the current date as yyyy-MM-dd with US digits regardless of the app language,
        // for example 2024-03-07 style.
        String formattedDate;
        Date newDate = new Date();
        formattedDate = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US).format(newDate.getTime());
        return formattedDate;
    }

    /**
     * Returns the current 24-hour time as HH:mm with US digits, for example 14:05.
     */
    @SuppressLint("SimpleDateFormat")
    public String GetCurrentTime() {
        String formattedTime;
        Date newDate = new Date();
        formattedTime = new SimpleDateFormat("HH:mm", Locale.US).format(newDate.getTime());

        return formattedTime;
    }

    /**
     * Prints the receipt on the built-in printer, then opens Result. It returns a short status
     * string, which the caller ignores.
     */
    @SuppressLint("SimpleDateFormat")
    public String printReciept2() {
        try {
            // Status 0 and 2 show the error dialog and return before Result opens. Status 1
            // proceeds. Any other value skips printing but still falls through to Result.
            int i = p.getPaperStatus();
            switch (i) {
                case 0:
                    progess.Diaolg_erro(this);
                    return "No paper";

                case 1:
                    break;
                case 2:
                    progess.Diaolg_erro(this);
                    return "Printing error";
            }
            // any other paper status skips printing
            if (i == 1) {
                // A failed voltage check returns at once, so no receipt is printed and Result is
                // not opened.
                if (!p.voltageCheck()) {
                    return "Low baterry";
                }

                // date , time
                String date = GetCurrentDate();
                String time = GetCurrentTime();
                String title="";
                // The title follows network_code 1 to 4. Any other code prints an empty title.
                if (network_code == 1) {
                    title = "شحن هوا فودافون";
                } else if (network_code == 2) {
                    title = "شحن هوا أورنج";
                } else if (network_code == 3) {
                    title = "شحن هوا اتصالات";
                } else if (network_code == 4) {
                    title = "شحن هوا وي";
                }
                // The logo is printed before any text so it heads the slip.
                printPhoto(R.drawable.logo_mobiwire);

                p.printText("         " + title, true);
                p.printText("رقم التليفون           " + numberPhone, true);
                p.printText("قيمة الشحن                   " + valueCharge, true);
                p.printText("اجمالي التكلفة                 " + TotalAmount, true);
                // getString yields the text "null" when the server sends a JSON null InvoiceId,
                // and in that case the operation line is left out.
                if (!operationID.equals("null")) {
                    p.printText("رقم العملية : " + operationID, true);
                }
                p.printText("--------------------------------", true);
                p.printText("الوقت                        " + time, true);
                p.printText("التاريخ                  " + date, true);
                p.printText("اسم المركز : " + centerName, true);
                p.printText("--------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // reverse flips the byte order of these support details before printing, for
                // example "ab12" becomes "21ba".
                p.printText("           " + reverse(Info.Phone), true);
                p.printText("         " + reverse(Info.Website), true);
                p.printTextCenter(reverse("Powered by bee"), true);
                // Blank lines feed paper past the printed text.
                p.printText("", true);
                p.printText("", true);

                p.printText("", true);
            }


        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err", "" + e.toString());
        }
        // Also reached after an exception, so Result opens even when printing threw, with "keyR"
        // set to "1" and the network code in "typeR".
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "1");
        intent.putExtra("typeR", key);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    /**
     * Decodes a drawable resource and sends it to the built-in printer as a byte command from
     * Utils.decodeBitmap, together with its width and height.
     */
    public void printPhoto(final int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);

            // A null bitmap is logged and nothing is printed. Exceptions are logged too, so a
            // failed logo never stops the text that follows.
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
     * Reverses the string byte by byte, using the platform default encoding to get the bytes and
     * to rebuild the string. Example: "123" becomes "321". An empty string returns empty.
     */
    public String reverse(String price) {
        byte[] ignoreArr = price.getBytes();
        byte[] nums = new byte[ignoreArr.length];

        // Position i takes the byte from the mirrored index length - i - 1. For length 3, index 0
        // gets byte 2, index 1 gets byte 1 and index 2 gets byte 0.
        for (int i = 0; i < ignoreArr.length; i++) {
            byte res = ignoreArr[ignoreArr.length - i - 1];
            nums[i] = res;
        }

        return new String(nums);

    }

    /**
     * Shown when the number's prefix does not match the chosen network. The user can continue
     * anyway or leave.
     */
    private void dialogAttention() {
        Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        myDialog.setContentView(R.layout.dialog_attention);
        myDialog.show();

        Button yes = (Button) myDialog.findViewById(R.id.yesContinue);
        Button no = (Button) myDialog.findViewById(R.id.noContinue);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing skips the prefix check and requests the invoice with the same amount
                // and service ID.
                myDialog.hide();
                progess.ShowProgressDialog(false);
                getinvoce(valueCharge,ServiceID);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(air_charge.this, category_airCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
    }




    /**
     * Holds the greyscale receipt bitmap built by generateImage until BitmapWorkerTask sends it to
     * the bluetooth printer.
     */
    private Bitmap b2;

    /**
     * Draws the bluetooth receipt onto a canvas 900 pixels tall, as wide as the newimage drawable.
     * It converts the result to greyscale and hands it to a background task for printing.
     */
    public void generateImage() {

        // The newimage drawable is decoded only to read its width. ARGB_4444 uses 2 bytes per
        // pixel, so a 384-pixel-wide canvas takes 384 × 900 × 2 = 691,200 bytes.
        Bitmap createGeneratedBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.newimage).getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(createGeneratedBitmap);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(createGeneratedBitmap);
        // drawImage gets the canvas width before any text is drawn, so the text rows start at y =
        // 170 below it.
        textUtils.drawImage(createGeneratedBitmap.getWidth());
        // date , time
        @SuppressLint("SimpleDateFormat")
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String title="";
        if (network_code == 1) {
            title = "شحن هوا فودافون";
        } else if (network_code == 2) {
            title = "شحن هوا أورنج";
        } else if (network_code == 3) {
            title = "شحن هوا اتصالات";
        } else if (network_code == 4) {
            title = "شحن هوا وي";
        }
        String phone = "رقم التليفون : " + numberPhone;
        String value = "قيمة الشحن : " + valueCharge;
        String total= "اجمالي التكلفة : "+TotalAmount;
        String operation = "رقم العملية : " + operationID;
        String lines = "-----------------------------------------";

        String branchtt = "اسم المركز : " +centerName;
        String timeTxt = "الوقت : " + time;
        String dateText = "التاريخ : " + date;

        String service = "خدمة العملاء";
        String line = "-----------------------------------------";


        // The title is drawn at size 30 and centred. The rest is size 25, right-aligned or
        // centred, on fixed baselines from 220 to 750 mostly 40 to 50 apart, which keeps
        // everything inside the 900-pixel height.
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(title, 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight(phone, 220);
        textUtils.drawTextRight(value, 270);
        textUtils.drawTextRight(total, 320);
        textUtils.drawTextRight(operation, 370);
        textUtils.drawTextCenter(lines, 420);
        textUtils.drawTextRight(timeTxt, 460);
        textUtils.drawTextRight(dateText, 500);
        textUtils.drawTextRight(branchtt, 540);

        textUtils.drawTextCenter(line, 580);
        textUtils.drawTextCenter(service, 620);
        textUtils.drawTextCenter(Info.Phone, 660);
        textUtils.drawTextCenter(Info.Website, 700);
        textUtils.drawTextCenter("Powered by bee", 750);

        // The greyscale copy is stored in b2, the field the worker task reads.
        b2 = printerUtils.convertGreyImg(createGeneratedBitmap);
        // Printing runs on an AsyncTask background thread, so the bluetooth write stays off the UI
        // thread.
        new BitmapWorkerTask().execute();
    }

    /**
     * Sends b2 to the bluetooth printer in the background. onPostExecute does nothing.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // checkIsPrint is set here and cleared when a payment succeeds. Only the first bluetooth
            // print after each payment reaches the printer.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Read and set on the worker thread and cleared on the main thread by pay's success handler.
     */
    private boolean checkIsPrint = false;

    /**
     * The InterfacePrinter callback from PrinterUtils. It builds the receipt image and queues it
     * for printing.
     */
    @Override
    public void printImage() {
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so no pending Volley callback runs against a destroyed activity.
        if (sharedQueue != null)
            sharedQueue.stop();
        try {
            // Unbinding fails with an exception if the printer service was never bound. That
            // exception is caught and logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The printer broadcast receiver may not be registered, so the exception from
            // unregistering is caught.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // get number
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two results: a contact from the picker (PICK_CONTACT) and the return from the
        // share chooser (100).
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("** ee", "enter2");
        switch (requestCode) {
            case (PICK_CONTACT):
                // Only an OK result is used. The returned data URI is queried as a contacts row,
                // from which the _ID and HAS_PHONE_NUMBER columns are read.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is read as a string, and only "1" leads to the phone
                        // lookup.
                        if (hasNumber.equalsIgnoreCase("1")) {
                            // Collects every phone row whose CONTACT_ID equals the contact's ID,
                            // then closes the cursor.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            ArrayList<String> list = new ArrayList<>();
                            while (phones.moveToNext()) {
                                list.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            }
                            phones.close();
                            // Two or more numbers open a pick dialog, and exactly one is used
                            // directly. With none, the field is left unchanged.
                            if (list.size() >= 2) {
                                Numbers = new String[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    Numbers[i] = list.get(i);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("Pick a Number");
                                builder.setItems(Numbers, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String number = Numbers[which];
                                        // Spaces are removed so the result fits the 11-digit
                                        // check. For example, "010 1234 5678" becomes
                                        // "01012345678".
                                        number = number.replace(" ", "");
                                        Phone_number.setText(number);
                                    }
                                });
                                builder.show();

                            } else if (list.size() == 1) {
                                String number = (list.get(0).toString());
                                number = number.replace(" ", "");
                                Phone_number.setText(number);
                            }
                        }
                    }
                }
                break;
            // Returning from the share chooser opens Result with the same extras as printReciept2,
            // whatever the result code.
            case 100:
                Intent intent = new Intent(this, Result.class);
                intent.putExtra("keyR", "1");
                intent.putExtra("typeR", key);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }


    /**
     * Starts add_contact when READ_CONTACTS is granted. Otherwise it requests the permission with
     * code 500.
     */
    private void permission_showContact() {
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request, so the rationale flag does not change
            // behaviour.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
            }
        } else {
            startActivityForResult(new Intent(this, add_contact.class).putExtra("key", key), PICK_CONTACT);
        }
    }

    /**
     * Code 500 starts the contact picker after a grant. Code 100 comes from shareCard.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, add_contact.class).putExtra("key", key), PICK_CONTACT);
            } else {
                Log.e("** permision", "can't take it");
            }
        }else  if(requestCode == 100 ){
            // generateImageShare runs here without checking grantResults.
            generateImageShare();
        }
    }
    /**
     * Shown after a successful payment. The dialog stays open, so it can be used repeatedly.
     */
    private void dialogSharePrint() {
        Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        myDialog.setContentView(R.layout.dialog_choose);
        myDialog.show();

        Button print = (Button) myDialog.findViewById(R.id.print);
        Button share = (Button) myDialog.findViewById(R.id.share);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "wireless" prints right away on the built-in printer. "bluetooth" goes through
                // printerUtils.setBluetooth, which leads to the printImage callback. Any other
                // type does nothing.
                if(type.equals("wireless")){
                    printReciept2();
                }else if(type.equals("bluetooth")){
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
     * Asks for WRITE_EXTERNAL_STORAGE with code 100 if it is missing. Otherwise it builds and
     * shares the image at once.
     */
    public void shareCard(){
        int permission = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},100);

        } else {
           generateImageShare();
        }
    }
    /**
     * Draws a shareable receipt over the newimage drawable, with the bluetooth logo centred at the
     * top and each line centred below it. It saves the image under Downloads and passes the path
     * to shareImage.
     */
    private void generateImageShare() {
        Bitmap bgimg = null;
        Bitmap bmp = null;
        Canvas c = null;

        // The output bitmap copies the background's width and height, so the receipt keeps that
        // drawable's size.
        bgimg = BitmapFactory.decodeResource(this.getResources(), R.drawable.newimage);
        bmp = Bitmap.createBitmap(bgimg.getWidth(), bgimg.getHeight(), Bitmap.Config.ARGB_4444);
        c = new Canvas(bmp);

        // y is the text baseline and moves down after each line.
        int y = 0;

        String title = "";
        if (network_code == 1) {
            title = "شحن هوا فودافون";
        } else if (network_code == 2) {
            title = "شحن هوا أورنج";
        } else if (network_code == 3) {
            title = "شحن هوا اتصالات";
        } else if (network_code == 4) {
            title = "شحن هوا وي";
        }
        String operation = "رقم العملية" + "  :  " + operationID;
        String phone = "قيمة الشحن : " + valueCharge;
        String value = "رقم التليفون : " + numberPhone;
        String serviceCost = "تكلفة الخدمة" + "  :  " + ServiceCost;
        String total = "اجمالي التكلفة" + "  :  " + TotalAmount;
        String line = "_____________________________";

        c.drawColor(Color.WHITE);
        // paint defines the text color and size
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.BLACK);
        // Text size is 16 on screens under 450 pixels wide and 20 otherwise. The same cutoff picks
        // a 40 or 55 pixel line gap below.
        if (getScreenWidth() < 450) {
            paint2.setTextSize(16);
        } else {
            paint2.setTextSize(20);
        }

        // The background is drawn over the white fill, and the logo is drawn after that.
        c.drawBitmap(bgimg, 0f, 0f, null);


        Bitmap bitmapImg = null;

        bitmapImg = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);
        // The title's baseline sits 10 pixels above the logo's bottom edge. For example, a logo
        // 120 pixels tall gives y = 110.
        y = bitmapImg.getHeight();
        y -= 10;
        try {
            // The logo is centred horizontally with x = (background width − logo width) / 2, at
            // the top edge.
            c.drawBitmap(bitmapImg, (bgimg.getWidth() - bitmapImg.getWidth()) / 2, 0f, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each line is centred the same way. For example, a 500-pixel background and a 200-pixel
        // text give x = 150.
        float width = paint2.measureText(title);
        c.drawText(title, (bgimg.getWidth() - width) / 2, y, paint2);

        // The first gap is a fixed 60 pixels. The value string drawn here carries numberPhone, and
        // phone, drawn next, carries valueCharge.
        y += 60;
        width = paint2.measureText(value);
        c.drawText(value, (bgimg.getWidth() - width) / 2, y, paint2);

        // Narrow screens use the 40-pixel gap. So from the title at y = 110, the lines fall at
        // 170, 210, 250, 290, 330 and 370.
        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }
        width = paint2.measureText(phone);
        c.drawText(phone, (bgimg.getWidth() - width) / 2, y, paint2);

        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }
        width = paint2.measureText(serviceCost);
        c.drawText(serviceCost, (bgimg.getWidth() - width) / 2, y, paint2);

        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }
        width = paint2.measureText(total);
        c.drawText(total, (bgimg.getWidth() - width) / 2, y, paint2);

        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }
        width = paint2.measureText(operation);
        c.drawText(operation, (bgimg.getWidth() - width) / 2, y, paint2);

        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }
        width = paint2.measureText(line);
        c.drawText(line, (bgimg.getWidth() - width) / 2, y, paint2);

        getScreenWidth();

        //save image
        try {
            // The folder is named after the app name plus "Cards" under public Downloads, and is
            // created when missing.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + this.getResources().getString(R.string.app_name) + "Cards");
            if (!f.exists()) {
                f.mkdirs();
                Log.e("** IsCreated", "False");
            }
            // The file name includes the phone number, so a later share for the same number
            // replaces the earlier file. It is written with JPEG compression at quality 100.
            FileOutputStream out = new FileOutputStream(new File(f + "/card" + numberPhone + ".png"));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Called only after the stream is closed, so the shared file is complete.
            shareImage(f + "/card" + numberPhone + ".png");
        } catch (IOException e) {
            Log.e("** err", e.toString());
        }
    }

    /**
     * Sends the saved file through a share chooser. The chooser is started for a result with code
     * 100, so onActivityResult opens Result afterwards.
     */
    private void shareImage(String file) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        File f = new File(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(this, "com.drarevel.mongezpay.provider", f);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(f);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // The chooser title is fixed text, and request code 100 links the return to
        // onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Share card with"), 100);
    }

    /**
     * Returns the default display's width in pixels. generateImageShare compares it with 450 to
     * choose text size and line spacing.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        return width;
    }
}
