/*
 * Shows a confirmation screen for a phone payment whose amounts arrive as intent extras, submits
 * the payment as a JSON POST through Volley, and prints a receipt when the server reports success.
 * onCreate applies the saved language, then init, assign and getData bind the views, read the
 * stored credentials and printer type, build the request queue and printer helper, and fill the
 * screen. On success the InvoiceId is kept in operationID and the receipt goes either to the
 * built-in Printer singleton through printReciept2, or through PrinterUtils over Bluetooth. The
 * Bluetooth path renders a bitmap in generateImage and prints it from a background task. The
 * amount fields, operationID, b2 and checkIsPrint are the state shared between the request
 * callbacks and the printing methods.
 */
package com.drarevel.mongezpay.activities.Gigat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.mongezpay.adapter.AdapterDynamicList;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGigatPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    /**
     * Built-in printer used by the wireless path in printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    RequestQueue requestQueue;
    /**
     * operationID starts empty and is set only from the InvoiceId of a successful response, before
     * any receipt is printed.
     */
    String token, userID, centerName, type, operationID = "";
    ProgressDialog progressDialog;
    /**
     * Raw amount strings copied from the intent extras; they are shown, sent in the request and
     * printed unchanged.
     */
    String AmountInServiceProvider, Commission, EndUserPay, ServiceCost, phoneNum;
    SharedPreferences preferences;
    Locale locale;
    Toolbar toolbar;
    TextView txt_phone, txt_amount, txt_commision, txt_serviceCost, txt_totalAmount;
    Button pay;
    private ArrayList<DynamicListItem> list;
    private PrinterUtils printerUtils;
    /**
     * Greyscale receipt bitmap handed from generateImage to BitmapWorkerTask.
     */
    private Bitmap b2;
    /**
     * Set the first time BitmapWorkerTask runs and never cleared, so the Bluetooth picture prints
     * at most once per activity instance even if printImage is called again.
     */
    private boolean checkIsPrint = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with resources for the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_add_gigat_pay);

        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_addGigatPay);
        txt_phone = (TextView) findViewById(R.id.phone_addGigat);
        txt_amount = (TextView) findViewById(R.id.amount_addGigat);
        txt_commision = (TextView) findViewById(R.id.commision_addGigat);
        txt_serviceCost = (TextView) findViewById(R.id.serviceCost_addGigat);
        txt_totalAmount = (TextView) findViewById(R.id.total_addGigat);
        pay = (Button) findViewById(R.id.pay_addGigat);
        assign();
    }

    private void assign() {
        // Missing credentials fall back to "0"; an invalid-key response later overwrites them with
        // "x".
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        progressDialog = new ProgressDialog(this);

        // Uses a HurlStack with the socket factory from VolleyNetwork, so every request in this
        // screen goes through that TLS setup.
        requestQueue = Volley.newRequestQueue(AddGigatPay.this,
                new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow for right-to-left layouts.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        printerUtils = new PrinterUtils(this);
        // Registers this activity as the InterfacePrinter, whose printImage callback drives the
        // Bluetooth receipt.
        printerUtils.setListner(this);
        // Defaults to "wireless", so the built-in printer is used unless "bluetooth" was saved.
        type = getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        getData();
    }

    private void getData() {
        phoneNum = getIntent().getStringExtra("phone");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        list = (ArrayList<DynamicListItem>) getIntent().getSerializableExtra("DynamicList");
        txt_totalAmount.setText(EndUserPay);
        txt_commision.setText(Commission);
        txt_amount.setText(AmountInServiceProvider);
        txt_phone.setText(phoneNum);
        txt_serviceCost.setText(ServiceCost);
        // The detail list is shown only when it has items; with an empty list the RecyclerView
        // keeps no adapter.
        if (!list.isEmpty())
            viewDetailsLayout(list);

    }

    private void viewDetailsLayout(ArrayList<DynamicListItem> list) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleDetails);
        if (list != null) {
            AdapterDynamicList adapterMagic = new AdapterDynamicList(this, list);
            recyclerView.setLayoutManager(new LinearLayoutManager(AddGigatPay.this));
            recyclerView.setAdapter(adapterMagic);
        }
    }

    private void loadLanguage() {
        // Language code comes from getLangCode; it becomes the process default as well as the
        // resource configuration.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configg = new Configuration();
        configg.locale = locale;
        getResources().updateConfiguration(configg, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // Defaults to "ar" when no language was saved.
        return prefs.getString("key_lang", "ar");

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to AddGigatEnquiry with clear-top and clear-task flags instead of
                // finishing this screen.
                Intent i = new Intent(AddGigatPay.this, AddGigatEnquiry.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests are sent only when AppStatus reports the device is online; otherwise
                // only a toast is shown.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling the button stops a second payment while one is in flight; only the
                    // error paths make it clickable again.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payInvoice();
                } else
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void payInvoice() {
        JSONObject params = new JSONObject();
        try {
            // The agent id and token from preferences authenticate the call; the three amounts are
            // sent exactly as received from the previous screen.
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", "35");
            params.put("Phone", phoneNum);
            params.put("AmountInServiceProvider", AmountInServiceProvider);
            params.put("ActualAmount", EndUserPay);
            params.put("Commission", Commission);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example//api/PaymentMobServices/PayInvoice", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response pay", response.toString());
                        try {
                            String Response = response.getString("Response");
                            // Any Response value other than "Success" or "Error" leaves the dialog
                            // open and the button disabled.
                            if (Response.equals("Success")) {
                                progressDialog.HideProgressDialog();
                                Toast.makeText(AddGigatPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // Must be read before printing, because both receipt layouts
                                // include operationID.
                                operationID = response.getString("InvoiceId");
                                // A printer type other than "wireless" or "bluetooth" prints
                                // nothing after the success toast.
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printerUtils.setBluetooth();

                            } else if (Response.equals("Error")) {
                                String msg = response.getString("Message");
                                // Compared exactly, trailing space included; on a match the stored
                                // token, id and credit are overwritten and Login opens as a new
                                // cleared task.
                                if (msg.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent login = new Intent(AddGigatPay.this, Login.class);
                                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(login);
                                } else {
                                    Toast.makeText(AddGigatPay.this, msg, Toast.LENGTH_LONG).show();
                                    progressDialog.HideProgressDialog();
                                    pay.setClickable(true);

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pay.setClickable(true);
                progressDialog.HideProgressDialog();
                // Matched by exact class, so subclasses of TimeoutError or ServerError get the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                Log.e("** err pay", error.toString());
            }
        });
        // 60-second timeout; with a retry count of -1 Volley's DefaultRetryPolicy gives up after
        // the first failure, so a payment is never resent automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    private String printReciept2() {
        try {
            int check = p.getPaperStatus();
            // Paper status 0 and 2 show the error dialog and return without opening the result
            // screen. Status 1 with low voltage returns without any dialog. Any other status, and
            // exceptions thrown while printing, still reach the Result screen below.
            switch (check) {
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    // Voltage is checked only after the paper check passes; a false result aborts
                    // before anything is printed.
                    boolean chk = p.voltageCheck();
                    if (!chk)
                        return "Low baterry";
                    else {

                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        printPhoto(R.drawable.logo_mobiwire);

                        p.printText("         " + "شحن جيجات", true);
                        p.printText("رقم التليفون : " + phoneNum);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        // org.json's getString turns a JSON null into the text "null", so the
                        // operation line is left off when the server sent no invoice id.
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and website go through reverse before printing, e.g.
                        // "abc" prints as "cba".
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                        // Leaves the switch, skipping case 2, so a successful print continues to
                        // the Result screen.
                        break;
                    }
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());

        }
        // Result screen gets fixed extras identifying this service; the clear flags keep the
        // payment screens from staying behind it.
        Intent i = new Intent(AddGigatPay.this, com.drarevel.mongezpay.activities.Result.class);
        i.putExtra("keyR", "21");
        i.putExtra("typeR", "شحن جيجات");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        return "success";
    }

    public String GetCurrentDate() {
        Date today = new Date();
        // Locale.US keeps Western digits even though loadLanguage may have set Arabic as the
        // default locale.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date curDateCode = today;
        String createdate = formatDate.format(curDateCode.getTime());
        return createdate;
    }

    public String GetCurrentTime() {
        Date today = new Date();
        // 24-hour time with Locale.US digits, e.g. 09:05 or 21:40.
        SimpleDateFormat formatDate = new SimpleDateFormat("HH:mm", Locale.US);
        Date curDateCode = today;
        String createdate = formatDate.format(curDateCode.getTime());
        return createdate;
    }

    public String reverse(String s) {
        // Reverses the bytes of the platform-default encoding, not the characters; for single-byte
        // text such as "123" the result is "321".
        byte a[] = s.getBytes();
        byte b[] = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            b[i] = a[a.length - i - 1];
        }
        return new String(b);
    }

    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                // Utils.decodeBitmap turns the bitmap into printer data; the original width and
                // height are passed with it so the printer can lay it out.
                byte[] command = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                p.printImage(command, w, h);
            } else {
                // A resource that fails to decode is only logged, so the text receipt still prints
                // without a logo.
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public void generateImage() {
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // Width follows the background drawable; the fixed 900-pixel height leaves room below the
        // last text line at y = 700.
        Bitmap mybitmap = Bitmap.createBitmap(bg.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mybitmap);
        TextUtils Text = new TextUtils(canvas, AddGigatPay.this);
        Text.initCanvas(mybitmap);
        Text.drawImage(mybitmap.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();
        Text.setTextSize(30);
        // Y positions are in canvas pixels, stepping 40 to 50 pixels per line from the 170-pixel
        // title down to the website at 700.
        Text.drawTextCenter("شحن جيجات", 170);
        Text.setTextSize(25);
        Text.drawTextRight("رقم التليفون : " + phoneNum, 220);
        Text.drawTextRight("قيمة الشحن : " + AmountInServiceProvider, 270);
        Text.drawTextRight("اجمالي التكلفة : " + EndUserPay, 320);
        Text.drawTextRight("رقم العملية : " + operationID, 370);
        Text.drawTextCenter("-----------------------------------------", 420);
        Text.drawTextRight("الوقت : " + time, 460);
        Text.drawTextRight("التاريخ : " + date, 500);
        Text.drawTextRight("اسم المركز : " + centerName, 540);
        Text.drawTextCenter("-----------------------------------------", 580);
        Text.drawTextCenter("خدمة العملاء", 620);
        Text.drawTextCenter(Info.Phone, 660);
        Text.drawTextCenter(Info.Website, 700);

        // Converted to greyscale before printing; the result is stored in b2 because the
        // background task takes no arguments.
        b2 = printerUtils.convertGreyImg(mybitmap);
        // Printing runs off the main thread; checkIsPrint inside the task blocks a second print.
        new BitmapWorkerTask().execute();

    }


    @Override
    public void printImage() {
        generateImage();
    }


    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Flag is checked and set inside the background task, so only the first task run
            // prints b2 and later runs return at once.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue drops pending requests, so response callbacks do not run after the
        // activity is gone.
        if (requestQueue != null)
            requestQueue.stop();
        try {
            // unbindService throws IllegalArgumentException when the service was never bound, for
            // example after a wireless print, so the exception is only logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver was never registered for this context,
            // which is why the exception is caught and logged.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
