/*
 * Shows the details of a pending proforma bill passed in through the launching intent, and lets
 * the agent pay it with a Volley POST authenticated by the stored token. On a "Done" reply it
 * prints a receipt in one of two ways, chosen by the saved printer type. The "wireless" type
 * writes text lines straight to the Printer singleton and then opens the Result screen. The
 * "bluetooth" type goes through PrinterUtils, whose InterfacePrinter callback draws the receipt
 * onto a bitmap and prints it off the main thread. The language preference is applied before the
 * layout is inflated, and printer bindings and receivers are released in onStop and onDestroy.
 */
package com.drarevel.mongezpay.activities.Performa;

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

public class PerformaPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter{
    Toolbar toolbar;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Session values read from the "userinfo" preferences; each defaults to "0" when nothing is
     * stored.
     */
    String token,userID;
    TextView txt_phone,txt_amount,txt_commision,txt_package,txt_totalAmount,txt_serviceCost;
    /**
     * Intent extras kept as strings exactly as received; they are shown, sent and printed without
     * parsing.
     */
    String phoneNum,AmountInServiceProvider,ServiceCost,EndUserPay,Commission;
    Boolean BalancePayable;
    Button pay;
    ProgressDialog progressDialog;
    String gov ;
    String packagenetamount,packadgeid,packadgename,proformadate,proformanumber,centerName;

    //print
    private PrinterUtils printerUtils;
    /**
     * Greyscale receipt bitmap built by generateImage and consumed by BitmapWorkerTask; it is
     * shared state between the two.
     */
    private Bitmap b2;
    Locale locale;
    Printer p= Printer.getInstance();
    /**
     * Set on the first background print, so one activity instance sends the bitmap receipt at most
     * once.
     */
    private boolean checkIsPrint = false;
    /**
     * Printer mode read from "printer_shared"; only "wireless" and "bluetooth" lead to a print
     * after payment.
     */
    String type ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and string resources inflate in the stored
        // language.
        loadLanguage();
        setContentView(R.layout.activity_performa_pay);
        init();
        onClick();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbarPerforma);
        txt_phone=findViewById(R.id.phone_perform);
        txt_amount=findViewById(R.id.amount_perform);
        txt_commision=findViewById(R.id.commision_perform);
        txt_serviceCost=findViewById(R.id.serviceCost_perform);
        txt_totalAmount=findViewById(R.id.total_perform);
        txt_package=findViewById(R.id.package_perform);
        pay=findViewById(R.id.pay_perform);
        progressDialog=new ProgressDialog(this);
        assign();
    }

    private void assign(){
        // Every request from this screen goes through a queue whose HTTP stack uses the socket
        // factory from VolleyNetwork.
        HurlStack sslHttpStack = new HurlStack(null, VolleyNetwork.createSslSocketFactory());
        requestQueue = Volley.newRequestQueue(PerformaPay.this,sslHttpStack);
        preferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        centerName=preferences.getString("userName","0");

        // English gets a left-pointing back arrow; any other code, including the default "ar",
        // gets a right-pointing one for right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);}

        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        //print
        SharedPreferences spref_printer = this.getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = spref_printer.getString("printerType","wireless");

        // Registering this activity as listener lets PrinterUtils call printImage back when the
        // Bluetooth print path is used.
        printerUtils = new PrinterUtils(PerformaPay.this);
        printerUtils.setListner(this);

        getData();
    }

    private void getData(){
        // All bill fields come from the launching screen; nothing here fetches them again.
        phoneNum=getIntent().getStringExtra("phone");
        AmountInServiceProvider=getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost=getIntent().getStringExtra("ServiceCost");
        EndUserPay=getIntent().getStringExtra("EndUserPay");
        Commission=getIntent().getStringExtra("Commission");
        BalancePayable=getIntent().getBooleanExtra("BalancePayable",false);
        gov=getIntent().getStringExtra("gov");
        packagenetamount=getIntent().getStringExtra("packagenetamount");
        packadgename=getIntent().getStringExtra("packadgename");
        packadgeid=getIntent().getStringExtra("packadgeid");
        proformanumber=getIntent().getStringExtra("proformanumber");
        proformadate=getIntent().getStringExtra("proformadate");

        txt_totalAmount.setText(EndUserPay);
        txt_commision.setText(Commission);
        txt_amount.setText(AmountInServiceProvider);
        txt_phone.setText(phoneNum);
        txt_serviceCost.setText(ServiceCost);
        txt_package.setText(packagenetamount);

        // The two checks run in order, so a zero amount hides the button even when BalancePayable
        // is true. For example, BalancePayable true with AmountInServiceProvider "0" leaves the
        // button GONE. The amount extra must be present, because equals is called on it directly.
        if(BalancePayable){pay.setVisibility(View.VISIBLE);}
        else {pay.setVisibility(View.GONE);}

        if(AmountInServiceProvider.equals("0")){pay.setVisibility(View.GONE);}

    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation restarts the inquiry screen instead of finishing this one.
                Intent i=new Intent(PerformaPay.this,PerformaInquiry.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling the button and showing a non-cancelable progress dialog before the
                    // request keeps a second tap from sending the payment twice. When offline,
                    // only a toast is shown and the button stays usable.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payInvoice();
                } else {
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();}
            }
        });
    }

    private void payInvoice(){
        // Request body for the payment. The stored token travels as SecretKey and the user id as
        // AgentId. A JSONException is only printed, and the request is still sent with whatever
        // fields were added.
        JSONObject job=new JSONObject();
        try
        {
            job.put("PackageName",packadgename);
            job.put("PackageNumber",packadgeid);
            job.put("PerformaDate",proformadate);
            job.put("PerformaNumber",proformanumber);
            job.put("Amount",EndUserPay);
            job.put("Phone",phoneNum);
            job.put("Gov",gov);
            job.put("AgentCommetion",Commission);
            job.put("SecretKey",token);
            job.put("AgentId",userID);
        }
        catch (JSONException je){je.printStackTrace();}

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/DisterMob/PayPendingProforma",job,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String res=response.getString("Response");

                    // Only the exact values "Done" and "Error" are handled; any other Response
                    // value leaves the progress dialog showing. On success the button stays
                    // disabled.
                    if(res.equals("Done")){
                        progressDialog.HideProgressDialog();

                        Toast.makeText(PerformaPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        if(type.equals("wireless")){
                            printReciept2();
                        }else if(type.equals("bluetooth")){
                            printerUtils.setBluetooth();
                        }
                    }
                    else if(res.equals("Error")){
                        String msgError=response.getString("Message");
                        // The message must match this text exactly, trailing space included. On a
                        // match the stored token and user id are overwritten with "x" and the
                        // credit with "0", which ends the session before the app returns to Login.
                        if(msgError.equals("Invalied SecretKey ")){
                            preferences= getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i=new Intent(PerformaPay.this,Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                        else{
                            Toast.makeText(PerformaPay.this,msgError,Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            pay.setClickable(true);
                        }
                    }
                } catch (JSONException je){je.printStackTrace(); }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay ",error.toString());
                progressDialog.HideProgressDialog();
                pay.setClickable(false);
                // Errors are matched by exact class, so a subclass of TimeoutError or ServerError
                // falls through to the generic message.
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else{Toast.makeText(PerformaPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();}
            }
        });
        // Waits up to 120000 ms, which is two minutes. With a retry count of -1, Volley's check of
        // attempts made against the maximum fails after the first failure, so a failed payment is
        // never resent automatically. The backoff multiplier of 0 is never used.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage(){
        // Changes the process-wide default locale as well as this activity's resources.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        // Defaults to Arabic when no language has been saved.
        return getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }

    /**
     * Each paper status returns early. Status 0 or 2 shows an error dialog and returns without
     * opening Result. A failed voltage check also returns without opening Result. Status 1 with
     * enough voltage prints the receipt. Any other status skips printing but still reaches Result.
     * The returned text is not used by the caller.
     */
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();
            if (status == 0) {
                progressDialog.Diaolg_erro(this);
                return "No paper";
            } else if (status == 2) {
                progressDialog.Diaolg_erro(this);
                return "Printing error";
            } else if (status == 1) {
                if (p.voltageCheck()) {

                    String curentDateandTime = GetCurrentDate();
                    String time1 = GetCurrentTime();

                    // The logo is printed first, so it appears at the head of the receipt above
                    // the text lines.
                    printPhoto(R.drawable.logo_mobiwire);

                    p.printText(("         " + ("برفورما")), true);
                    p.printText("رقم التليفون : " + phoneNum);
                    p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                    p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                    p.printText("-------------------------------", true);
                    p.printText("الوقت                       " + time1, true);
                    p.printText("التاريخ                 " + curentDateandTime, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("-------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone number and website pass through reverse before printing here,
                    // while generateImage draws them unreversed.
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                } else {
                    return "Low baterry";
                }
            }
        } catch (Exception ex) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", ex.toString());
        }

        Intent intent=new Intent(PerformaPay.this, Result.class);
        // Result receives the code "21" and the receipt title as its type.
        intent.putExtra("keyR","21");
        intent.putExtra("typeR","برفورما");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";

    }

    public String GetCurrentDate() {
        Date d = new Date();
        long longSate = d.getTime();
        // Locale.US keeps Western digits even when the app runs in Arabic. The pattern gives a
        // year-month-day date such as 2-digit month and day joined by dashes.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(longSate);
    }

    public String GetCurrentTime() {
        Date d = new Date();
        long longSate = d.getTime();
        // Uses the 24-hour clock, so a quarter past two in the afternoon prints as 14:15.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        return df.format(longSate);
    }

    public String reverse(String source) {
        // Reverses the bytes of the string in the platform default charset, then decodes them
        // again. For example, "abc" becomes "cba".
        byte[] text = source.getBytes();
        byte[] bytes = new byte[text.length];
        for (int i = 0; i < text.length; i++) {
            bytes[i] = (byte) (text[text.length - i - 1]);
        }
        return new String(bytes);
    }

    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                // The decoded resource is converted to printer command bytes by Utils.decodeBitmap
                // and sent together with its pixel size. A missing resource is only logged.
                byte[] command = Utils.decodeBitmap(bmp);
                int imagewidth = bmp.getWidth();
                int imageheigth = bmp.getHeight();
                p.printImage(command, imagewidth, imageheigth);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }

    }

    public void generateImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        // The static createBitmap call replaces the decoded image with a blank ARGB_4444 canvas of
        // the same width and 900 pixels high. TextUtils then draws on this canvas.
        bitmap = bitmap.createBitmap(bitmap.getWidth(), 900, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap);

        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bitmap);

        textUtils.drawImage(bitmap.getWidth());


        String curentDateandTime = GetCurrentDate();
        String time1 = GetCurrentTime();
        // Text is placed at fixed y positions from 170 to 650, inside the 900-pixel height. The
        // title uses size 30 and the rest size 25.
        textUtils.setTextSize(30);

        textUtils.drawTextCenter("برفورما", 170);
        textUtils.setTextSize(25);

        textUtils.drawTextRight("رقم التليفون : " + phoneNum, 220);
        textUtils.drawTextRight("قيمة الشحن : " + AmountInServiceProvider, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, 320);
        textUtils.drawTextCenter("-----------------------------------------", 370);

        textUtils.drawTextRight("الوقت : " + time1, 410);
        textUtils.drawTextRight("التاريخ : " + curentDateandTime, 450);
        textUtils.drawTextRight("اسم المركز : " + centerName, 490);
        textUtils.drawTextCenter("-----------------------------------------", 530);
        textUtils.drawTextCenter("خدمة العملاء", 570);
        textUtils.drawTextCenter(Info.Phone, 610);
        textUtils.drawTextCenter(Info.Website, 650);
        // The greyscale copy is stored in b2 before the task starts, because the background thread
        // reads it from that field.
        b2 = printerUtils.convertGreyImg(bitmap);
        new BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
        generateImage();
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs the blocking print call off the main thread. The checkIsPrint flag turns repeated
         * callbacks into no-ops.
         */
        protected Void doInBackground(Void... unused) {
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }

            return null;

        }


    }

    @Override protected void onDestroy() {
        super.onDestroy();
        try {
            // The service connection may not be bound, so any exception from unbinding is only
            // printed.
            unbindService(PrinterUtils.conn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        try {
            // The receiver may never have been registered, so the exception from unregistering it
            // is only printed.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
