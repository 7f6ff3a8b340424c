/*
 * Shows an insurance bill that an earlier inquiry fetched, and when the intent marks it payable,
 * posts the payment and then offers a printed or shared receipt. onCreate applies the saved
 * language first. init, assign and getData then read the session from the "userinfo" preferences
 * and the bill from intent extras, and fill the views. A successful payment stores the invoice id
 * in operationID and opens dialogSharePrint. That dialog routes to printReciept2 for the built-in
 * printer, to PrinterUtils for Bluetooth (which calls back printImage, then generateImage, then
 * BitmapWorkerTask), or to shareCard, generateImageShare and shareImage. Every receipt path reads
 * the same fields, so it relies on payment having set operationID first.
 */
package com.drarevel.mongezpay.activities.Insurances;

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
import com.drarevel.mongezpay.Utils.AppUtils;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.adapter.AdapterDynamicList;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InterfacePrinter so that PrinterUtils, which assign registers this activity with, can
 * call back printImage for Bluetooth printing.
 */
public class PayInsurances extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    Toolbar toolbar;
    TextView txtCustomerName,txtInsuranceNumber,textService,textTotal,textAmount,titleName;
    Button pay;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    String token,userID,centerName;
    /**
     * Raw intent extras, shown and printed exactly as received; none of them is parsed as a
     * number.
     */
    String AmountInServiceProvider, ServiceCost, EndUserPay, Commission, CustomerName, InsuranceNumber,ServiceName;
    private String ServiceID;
    /**
     * Filled from getBooleanExtra with a false default, so it is never null once getData has run.
     */
    Boolean BalancePayable;
    /**
     * Stays null until a success response sets it from "InvoiceId"; all three receipt builders
     * read it.
     */
    String operationID;
    Locale locale;
    /**
     * Printer kind from the "printer_shared" preferences, defaulting to "wireless"; the print
     * button acts only on "wireless" and "bluetooth".
     */
    String type = "";
    Printer printer = Printer.getInstance();
    /**
     * Extra label/value rows from the intent; getData calls isEmpty on it, so the "DynamicList"
     * extra must be present.
     */
    private ArrayList<DynamicListItem> list;
    private PrinterUtils printerUtils;
    /**
     * Set by the first BitmapWorkerTask and never cleared, so the Bluetooth picture prints at most
     * once per activity instance.
     */
    private boolean checkIsPrint = false;
    /**
     * Greyscale receipt that generateImage hands to the background print task.
     */
    private Bitmap codeBitmap;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the resources of the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_pay_insurances);
        init();
        onClick();
    }
    private void init(){
        txtCustomerName = findViewById(R.id.insuranceCustomerName);
        txtInsuranceNumber = findViewById(R.id.numberInsurances);
        textService = findViewById(R.id.serviceInsur);
        textTotal = findViewById(R.id.totalInsur);
        textAmount = findViewById(R.id.amountInsur);
        titleName = findViewById(R.id.titleName);
        toolbar = findViewById(R.id.toolbar_insurances);
        pay = findViewById(R.id.payInsurance);
        assign();
    }
    private void assign(){
        progressDialog = new ProgressDialog(this);
        // Missing session values fall back to the text "0".
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName","0");
        SharedPreferences mPrefs = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type =  mPrefs.getString("printerType", "wireless");
        // Unchecked cast; the sender must put an ArrayList of DynamicListItem under "DynamicList".
        list = (ArrayList<DynamicListItem>) getIntent().getSerializableExtra("DynamicList");

        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow to match reading direction.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        getData();
    }
    private void getData(){
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        InsuranceNumber = getIntent().getStringExtra("InsuranceNumber");
        ServiceName= getIntent().getStringExtra("ServiceName");
        ServiceID = getIntent().getStringExtra("ServiceID");
        // The pay button is visible only when the intent says the balance is payable; otherwise
        // the screen is view-only.
        BalancePayable= getIntent().getBooleanExtra("BalancePayable", false);
        txtInsuranceNumber.setText(InsuranceNumber);
        textAmount.setText(AmountInServiceProvider);
        textTotal.setText(EndUserPay);
        textService.setText(ServiceCost);
        titleName.setText(ServiceName);

        if (BalancePayable){
            pay.setVisibility(View.VISIBLE);
        }else {
            pay.setVisibility(View.GONE);
        }

        // Either the dynamic rows or the customer name is shown, never both. The name is skipped
        // when it is empty or is the literal text "null".
        if (list.isEmpty()){
            if (!CustomerName.isEmpty() && !CustomerName.equals("null")){
                txtCustomerName.setText(CustomerName);
            }
        }else {
            viewDetailsLayout(list);
        }
    }
    private void viewDetailsLayout(ArrayList<DynamicListItem> list) {
        RecyclerView recycleDetails = findViewById(R.id.recycleDetails);
        if (list != null) {
            AdapterDynamicList adapterDynamicList = new AdapterDynamicList(this, list);
            recycleDetails.setLayoutManager(new LinearLayoutManager(this));
            recycleDetails.setAdapter(adapterDynamicList);
        }
    }

    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back reopens the inquiry screen with the same service id and name, and
                // clears the activities above it.
                Intent intent =new Intent(PayInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceID",ServiceID);
                intent.putExtra("ServiceName",ServiceName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is made unclickable before the request so a second tap cannot post a
                // second payment. Only an "Error" reply other than the secret-key message makes it
                // clickable again.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payment(InsuranceNumber);
                }else {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built once with an HurlStack that uses VolleyNetwork's SSL socket factory; later
            // calls reuse the same queue.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * DocumentId is the insurance number that the pay button passes in.
     */
    private void payment(String DocumentId) {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject postData = new JSONObject();
        try {
            postData.put("DocumentId", DocumentId);
            // The stored session token goes out as SecretKey, and the stored user id goes out as
            // CenterId.
            postData.put("SecretKey", token);
            postData.put("ServiceId", ServiceID );
            postData.put("CenterId", userID );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST with the JSON body; the reply must carry "Response" and "Message", and "InvoiceId"
        // as well on success.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, "https://payments-api.example//api/Insurances/PayYanz", postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.HideProgressDialog();
                        try {
                            String Response = response.getString("Response");
                            String Message = response.getString("Message");
                            // "Success" leads to the receipt dialog, "Error" leads to a logout or
                            // a message, and any other value is shown raw while the button stays
                            // unclickable.
                            if (Response.equals("Success")) {
                                Toast.makeText(PayInsurances.this, getResources().getText(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                operationID = response.getString("InvoiceId");
                                dialogSharePrint();
                            }else if (Response.equals("Error")){
                                // Exact match, trailing space included. On a match the token and
                                // user id are overwritten with "x" and credit with "0", and the
                                // login screen starts in a fresh task, so the user must sign in
                                // again.
                                if (Message.equals("Invalied SecretKey ")){
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(PayInsurances.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(PayInsurances.this, Message, Toast.LENGTH_LONG).show();
                                    progressDialog.HideProgressDialog();
                                    pay.setClickable(true);
                                }

                            }else {
                                Toast.makeText(PayInsurances.this, Response, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Reached when a key is missing; the progress dialog is already
                            // hidden, but the button stays unclickable.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                // Compares exact classes, so a subclass of either error falls through to the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 60-second timeout with no backoff; with a retry count below zero Volley makes no
        // retry, so the payment POST is sent only once.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                -1,
                0.0F));

        requestQueue.add(getRequest);
    }


    private void loadLanguage() {
        // Also sets the JVM default locale; the date and time formatters pin Locale.US so receipt
        // digits do not follow this setting.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language was ever saved.
        return prefs.getString("key_lang", "ar");
    }


    /**
     * Prints on the built-in printer and returns a status text, which the print button ignores.
     */
    private String printReciept2() {
        try {
            // This code treats 0 as no paper, 1 as ready to print and 2 as a printing error.
            int ret = printer.getPaperStatus();
            switch (ret) {
                case 0:
                    progressDialog.Diaolg_erro(PayInsurances.this);
                    return "No paper";
                case 1:
                    boolean voltage = printer.voltageCheck();
                    // A low-battery check returns before anything is printed and before the Result
                    // screen opens.
                    if(!voltage) return  "Low baterry";
                    String currentDate = GetCurrentDate();
                    String currentTime = GetCurrentTime();
                    String refNumber = operationID;
                    String serviceName = ServiceName;
                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText( "         " + serviceName,true);
                    if (list != null) {
                        if (!list.isEmpty()) {
                            // Each row prints its name centred, unchanged when it looks Arabic and
                            // reversed otherwise, followed by a "name : value" line.
                            for (int i = 0; i < list.size(); i++) {
                                String tts = list.get(i).getName();
                                if (AppUtils.isProbablyArabic(tts)) {
                                    printer.printTextCenter(tts, false);
                                } else {
                                    String tts3 = reverse(tts);
                                    printer.printTextCenter(tts3, true);
                                }
                                printer.printText(tts + " : " + list.get(i).getValue(), true);
                            }
                        }
                    }
                    printer.printText("رقم الوثيقة : " + InsuranceNumber);
                    printer.printText(" قيمة الفاتورة : " + AmountInServiceProvider,true);
                    printer.printText(" اجمالي التكلفة : " + EndUserPay,true);
                    // The operation number line is left out when operationID is the text "null".
                    if (!operationID.equals("null") ){
                        printer.printText(" رقم العملية : " + refNumber,true);
                    }
                    printer.printText("-------------------------------",true);
                    printer.printText("الوقت                       " + currentTime,true);
                    printer.printText("التاريخ                 " + currentDate,true);
                    printer.printText("اسم المركز : " + centerName,true);
                    printer.printText("-------------------------------",true);
                    printer.printText("             خدمة العملاء",true);
                    printer.printText("           " + reverse(Info.Phone),true);
                    printer.printText("         " + reverse(Info.Website),true);
                    // Three empty lines feed paper after the footer.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);


                    break;

                case 2:
                    progressDialog.Diaolg_erro(PayInsurances.this);
                    return "Printing error";
            }

        } catch (Exception ex) {
            // Any exception shows the error dialog and is logged, but control still falls through
            // to the Result screen.
            progressDialog.Diaolg_erro(PayInsurances.this);
            Log.e("**err", ex.toString());
        }

        // Reached after a printed receipt, after any exception, or when the status is not 0, 1 or
        // 2. The returns for no paper, printer error and low battery skip it.
        Intent intent = new Intent(PayInsurances.this, Result.class);
        intent.putExtra("keyR", "200");
        intent.putExtra("typeR", "أليانز للتأمينات");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    public String GetCurrentDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(date.getTime());
    }


    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(date.getTime());
    }

    /**
     * Reverses the bytes of the string in the platform default encoding; for example, "abc" gives
     * "cba".
     */
    public String reverse(String str) {
        byte[] cStrArray = str.getBytes();
        byte[] temp = new byte[cStrArray.length];

        for (int i = 0; i < cStrArray.length; i++) {
            temp[i] = cStrArray[cStrArray.length - i - 1];
        }

        return new String(temp);
    }


    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap and sends it at its pixel width and
     * height. A missing drawable or any exception is only logged, so the text part of the receipt
     * still prints.
     */
    public void printPhoto(int code) {
        try {
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), code);
            if (bitmap != null) {
                byte[] data = Utils.decodeBitmap(bitmap);
                int bmpH = bitmap.getHeight();
                int bmpW = bitmap.getWidth();
                printer.printImage(data, bmpW, bmpH);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Draws the receipt onto a bitmap as wide as the newimage drawable, converts it to grey and
     * prints it over Bluetooth on a background task.
     */
    public void generateImage() {
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        // The canvas is 900 px tall plus 50 for each list row beyond 3. With 3 list rows, y runs
        // 220→370, the four fields and the separator end at 570, and the footer lines land at
        // 610…850. Each further row pushes the website line 50 lower, matched by the extra height.
        int height = 900;
        if (list != null && list.size() > 3) {
            height += (list.size() - 3) * 50;
        }
        // ARGB_4444 keeps the bitmap small; the width comes from the template drawable and the
        // height from the computation above.
        Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth(), height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bitmap);
        textUtils.drawImage(bitmap.getWidth());


        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();
        String refNumber = operationID;
        String serviceName = this.ServiceName;

        textUtils.setTextSize(30);
        // The service name is centred at 30 px with its baseline at y 170, above the first row at
        // 220.
        textUtils.drawTextCenter(serviceName, 170);


        int y = 220;
        if (list != null) {
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    String tts = list.get(i).getName();
                    textUtils.setTextSize(25);
                    // Rows are drawn right-aligned at size 25, 50 px apart, as "name : value" with
                    // no name reversal, unlike printReciept2.
                    textUtils.drawTextRight(tts + " : " + list.get(i).getValue(), y);
                    y = y + 50;
                }
            }
        }
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم الوثيقة : " + this.InsuranceNumber, y);
        y = y + 50;
        textUtils.drawTextRight("قيمة التأمين : " + this.AmountInServiceProvider, y);
        y = y + 50;
        textUtils.drawTextRight("اجمالي التكلفة : " + this.EndUserPay, y);
        y = y + 50;
        // Always drawn here, even when operationID is the text "null", unlike the printed receipt.
        textUtils.drawTextRight("رقم العملية : " + refNumber, y);
        y = y + 50;
        textUtils.drawTextCenter("-----------------------------------------", y);


        // The footer block uses a tighter 40 px step than the 50 px body rows.
        int y2 = y + 40;
        textUtils.drawTextRight("الوقت : " + currentTime, y2);
        y2 = y2 + 40;
        textUtils.drawTextRight("التاريخ : " + currentDate, y2);
        y2 = y2 + 40;
        textUtils.drawTextRight("اسم المركز : " + this.centerName, y2);
        y2 = y2 + 40;
        textUtils.drawTextCenter("-----------------------------------------", y2);
        y2 = y2 + 40;
        textUtils.drawTextCenter("خدمة العملاء", y2);
        y2 = y2 + 40;
        textUtils.drawTextCenter(Info.Phone, y2);
        y2 = y2 + 40;
        textUtils.drawTextCenter(Info.Website, y2);


        // The greyscale conversion runs on the UI thread; only the printing itself moves to the
        // background task.
        codeBitmap = printerUtils.convertGreyImg(bitmap);
        new PayInsurances.BitmapWorkerTask().execute();
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The flag is read and set on the worker thread, so any task started after the first
            // one does nothing.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(codeBitmap);
            }
            return null;
        }
    }

    @Override
    public void printImage() {
        // PrinterUtils calls this back for Bluetooth printing; each call redraws the bitmap, but
        // the checkIsPrint guard allows only one actual print.
        generateImage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue drops any request still pending when the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            // Unbinding throws when the printer service was never bound, so the exception is
            // caught and logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering throws when the receiver was never registered, which is why it is
            // wrapped in a try block.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The dialog is not dismissed after a choice, so each tap on print or share runs the chosen
     * path again.
     */
    private void dialogSharePrint() {
        final Dialog dialog = new Dialog(PayInsurances.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();
        Button print = dialog.findViewById(R.id.print);
        Button share = dialog.findViewById(R.id.share);

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("wireless")){
                    printReciept2();
                }else if (type.equals("bluetooth")){
                    // Any printer type other than "wireless" or "bluetooth" makes the print button
                    // do nothing.
                    printerUtils.setBluetooth();;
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


    /**
     * When the storage permission is not held, this only requests it with code 100. The card is
     * generated only on a call made while the permission is already granted.
     */
    public void shareCard() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            generateImageShare();
        }
    }
    private void generateImageShare() {

        // The card takes the template's width and height, unlike generateImage, which grows the
        // height with the list.
        Bitmap theImage = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        Bitmap bm = Bitmap.createBitmap(theImage.getWidth(), theImage.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);

        String refNumber = "رقم العملية :  " + operationID;
        String insuName = this.ServiceName;
        String customerName = "الاسم : " + CustomerName;
        String amountP = "قيمة الوثيقة : " + AmountInServiceProvider;
        String numberP = "رقم الوثيقة : " + InsuranceNumber;
        String total = "اجمالي التكلفة :  " + EndUserPay;


        Paint paint = new Paint();
        // -1 is opaque white in ARGB, so the background is white before the template and logo are
        // drawn over it.
        canvas.drawColor(-1);
        paint.setAntiAlias(true); //false for remove the antialiasing on image
        paint.setColor(Color.BLACK); // change the color to black
        // Screens narrower than 450 px get 16 px text; wider screens get 20 px.
        if (getScreenWidth() < 450) {
            paint.setTextSize(16);
        } else {
            paint.setTextSize(20);
        }
        canvas.drawBitmap(theImage, 0.0F, 0.0F, null);
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);
        // The first baseline sits 10 px above the bottom of the logo; for a logo 120 px tall, the
        // service name is drawn at y 110.
        int y = logo.getHeight() -10;
        try {
            canvas.drawBitmap(logo, (theImage.getWidth() - logo.getWidth()) / 2, 0.0F, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        float insuWidth = paint.measureText( insuName);
        // Each line is centred as x = (template width − text width) / 2; for a 600 px template and
        // a 200 px line, x is 200.
        canvas.drawText(insuName, (theImage.getWidth() - insuWidth) / 2.0F, y, paint);
        y += 60;


        float customerWidth = paint.measureText(customerName);
        canvas.drawText(customerName, (theImage.getWidth() - customerWidth) / 2.0F, y, paint);

        // Narrow screens step 40 px between lines and wide screens step 55 px, matching the
        // smaller text size.
        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }
        float numberWidth = paint.measureText(numberP);
        canvas.drawText(numberP, (theImage.getWidth() - numberWidth) / 2.0F, y, paint);
        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }

        float amountWidth = paint.measureText(amountP);
        canvas.drawText(amountP, (theImage.getWidth() - amountWidth) / 2.0F, y, paint);
        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }

        float totalWidth = paint.measureText(total);
        canvas.drawText(total, (theImage.getWidth() - totalWidth) / 2.0F, y, paint);
        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }

        float refWidth = paint.measureText(refNumber);
        canvas.drawText(refNumber, (theImage.getWidth() - refWidth) / 2.0F, y, paint);
        if (getScreenWidth() < 450) {
            y += 40;
        } else {
            y += 55;
        }

        String stringRepeat = "_____________________________";
        float repeatWidth = paint.measureText(stringRepeat);
        canvas.drawText(stringRepeat, (theImage.getWidth() - repeatWidth) / 2.0F, y, paint);

        if (getScreenWidth() < 450) {
            y += 33;
        } else {
            y += 55;
        }

        FileOutputStream fileOutputStream = null;

        try {
            // Saves into a folder named after the app plus "Cards" under the public Downloads
            // directory.
            File mFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                    "/" + getResources().getString(R.string.app_name)+"Cards");
            if (!mFolder.exists()) {
                boolean mkdirs = mFolder.mkdirs();
                Log.e("** IsCreated", "False");
            }
            // The file name contains only the insurance number, so sharing the same policy again
            // overwrites the earlier card.
            fileOutputStream = new FileOutputStream(new File(mFolder + "/" + "card" + InsuranceNumber +".png"));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            // The share sheet opens only after the file is written; an IOException is logged and
            // nothing is shared.
            shareImage(mFolder + "/" + "card" + InsuranceNumber + ".png");
        } catch (IOException e) {
            Log.e("** err", e.toString());
        }
    }

    private void shareImage(String imagePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File file = new File(imagePath);
        // From Android N onwards a FileProvider content URI with a read grant replaces the file
        // URI; the authority string must match the provider the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(this, "com.drarevel.mongezpay.provider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // Uses request code 100, the same code as the storage permission request.
        startActivityForResult(Intent.createChooser(shareIntent, "Share card with"), 100);
    }

    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width in pixels of the default display, used to choose text sizes and line spacing for
        // the shared card.
        return displayMetrics.widthPixels;
    }





}
