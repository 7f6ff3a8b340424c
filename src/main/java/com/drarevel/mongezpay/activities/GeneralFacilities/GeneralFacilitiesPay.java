/*
 * Shows a bill that the enquiry screen passed in through intent extras, lets the agent pay it, and
 * prints a receipt once the server accepts the payment. onCreate sets the stored locale first,
 * then binds the views, reads the login and printer settings, and fills the screen from the
 * extras. The pay button posts one Volley JSON request. On success the stored printer type picks
 * the path. "wireless" prints text lines through the Printer singleton and then opens Result.
 * "bluetooth" hands off to PrinterUtils, whose listener callback printImage draws the receipt on a
 * bitmap and sends it from a background task.
 */
package com.drarevel.mongezpay.activities.GeneralFacilities;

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
import com.android.volley.RetryPolicy;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PrinterUtils.InterfacePrinter and registers itself as the listener in assign, so
 * PrinterUtils can call printImage to start the bitmap receipt.
 */
public class GeneralFacilitiesPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    /**
     * Filled from intent extras in getData and used unchanged both in the payment body and on the
     * printed receipts.
     */
    String AmountInServiceProvider,Commission,CustomerName,EndUserPay,ServiceCost,number,serviceId,title,centerName;
    /**
     * Replaced in getData by the "billsID" extra. It is sent as ServiceId in the payment body and
     * passed on to Result and back to the enquiry screen.
     */
    private String billsID = "";
    private String billsName = "";

    /**
     * Taken from the BalancePayable extra; only true shows the pay button.
     */
    Boolean blanacable;
    Toolbar toolbar;
    TextView textView_serviceCost,textView_name,textView_endUBill,textView_Amount,textView_commisson,textview_num,textView_title;
    Button btn_pay;
    Locale locale;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Read from the "userinfo" and "printer_shared" preferences; type picks the receipt path after
     * a successful payment.
     */
    String token,userID,type;
    /**
     * Shared printer instance used only by the wireless path in printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Holds the InvoiceId returned by a successful payment; it stays empty until then and is
     * printed as the operation number.
     */
    String operationID = "";
    private PrinterUtils printerUtils;
    private ArrayList<DynamicListItem> list;
    /**
     * Set before the first bitmap print, so later BitmapWorkerTask runs in the same activity
     * instance send nothing.
     */
    private boolean checkIsPrint = false;
    /**
     * Greyscale receipt image handed from generateImage to BitmapWorkerTask.
     */
    private Bitmap b2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the stored language's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_electricity_pay);
        init();
        // Must follow init, because the listeners attach to the toolbar and button found there.
        onClick();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbar_electricityBills_pay);
        textView_serviceCost = findViewById(R.id.serviceCost_elect);
        textView_name = findViewById(R.id.name_elect);
        textView_endUBill = findViewById(R.id.total_elect);
        textView_Amount = findViewById(R.id.amount_elect);
        textView_commisson = findViewById(R.id.commision_elect);
        btn_pay= findViewById(R.id.pay_elect);
        textview_num = findViewById(R.id.phone_elect);
        textView_title = findViewById(R.id.title_elct_pay);
        assign();
    }

    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the enquiry screen with the same title and ids so it can rebuild
                // its state. The clear flags keep this payment screen off the back stack.
                Intent intent = new Intent(GeneralFacilitiesPay.this, GeneralFacilitiesEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("title",title);
                intent.putExtra("serviceID",serviceId);
                intent.putExtra("billsID",billsID);
                intent.putExtra("billsName",billsName);
                startActivity(intent);
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling the button blocks a second submission while the request is in
                    // flight. Only the error-message and network-error paths turn it back on.
                    btn_pay.setClickable(false);
                    payBill();
                } else {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void assign(){
        // Each activity gets its own queue, built on a stack with VolleyNetwork's SSL socket
        // factory; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        progressDialog = new ProgressDialog(this);
        // The back arrow follows reading direction: a left arrow for "en", a right arrow for any
        // other language code.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // The "0" defaults apply when no login has been stored. The Invalied SecretKey path later
        // overwrites these values with "x".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName", "0");
        // With no stored choice the wireless path is used; a value other than "wireless" or
        // "bluetooth" prints nothing.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType","wireless");
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        getData();
    }

    private void getData(){
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission= getIntent().getStringExtra("Commission");
        CustomerName=getIntent().getStringExtra("CustomerName");
        EndUserPay=getIntent().getStringExtra("EndUserPay");
        ServiceCost=getIntent().getStringExtra("ServiceCost");
        title=getIntent().getStringExtra("title");
        serviceId=getIntent().getStringExtra("serviceId");
        number=getIntent().getStringExtra("number");
        blanacable=getIntent().getBooleanExtra("BalancePayable",false);
        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");
        // A non-empty detail list replaces the plain customer-name row with a RecyclerView.
        // Otherwise the name is shown unless it is blank or the text "null".
        list = (ArrayList<DynamicListItem>) getIntent().getSerializableExtra("DynamicList");

        textView_Amount.setText(AmountInServiceProvider);
        textView_commisson.setText(Commission);
        textView_endUBill.setText(EndUserPay);
        textView_serviceCost.setText(ServiceCost);
        textview_num.setText(number);
        textView_title.setText(title);
        if (!list.isEmpty()) {
            viewDetailsLayout(list);
        } else {
            if (CustomerName.isEmpty() || CustomerName.equals("null"))
            {

            }else {
                textView_name.setText(CustomerName);
            }
        }

        // The button stays hidden unless the extra is present and true, so a bill that is not
        // payable cannot be submitted.
        if (blanacable) {
            btn_pay.setVisibility(View.VISIBLE);
        } else {
            btn_pay.setVisibility(View.GONE);
        }
    }

    private void viewDetailsLayout(ArrayList<DynamicListItem> mDynamic) {
        RecyclerView recyclerView = findViewById(R.id.recycleDetails);
        // A null list leaves the RecyclerView without an adapter.
        if (mDynamic != null) {
            AdapterDynamicList adapter = new AdapterDynamicList(this, mDynamic);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
    }

    private void payBill(){
        // Body of the PayInvoice call. Amounts, commission and name are sent as the strings
        // received from the enquiry screen. CustomerPhone is always empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", billsID);
            jsonObject.put("Phone", number);
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonObject.put("ActualAmount", EndUserPay);
            jsonObject.put("Commission", Commission);
            jsonObject.put("CustomerName", CustomerName);
            jsonObject.put("CompanyName", title);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progressDialog.HideProgressDialog();
        }
        // The query parameter cType uses serviceId, while the body's ServiceId uses billsID, so
        // both extras take part in routing the payment.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice?cType="+serviceId, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String res = response.getString("Response");
                    // Only the exact values "Success" and "Error" are handled. Any other value
                    // closes nothing and leaves the button disabled.
                    if (res.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(GeneralFacilitiesPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");

                        // The receipt path is chosen only after the server confirms payment, so a
                        // failed payment never prints.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if(type.equals("bluetooth")){
                            printerUtils.setBluetooth();
                        }
                    } else if (res.equals("Error")) {
                        String messg = response.getString("Message");
                        // The match is exact, trailing space included. On a match the stored
                        // token, id and credit are overwritten and the app restarts at Login in a
                        // fresh task.
                        if (messg.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit","0").apply();

                            Intent intent = new Intent(GeneralFacilitiesPay.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Other server errors show the server's message and let the agent
                            // retry.
                            Toast.makeText(GeneralFacilitiesPay.this, messg, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                            btn_pay.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progressDialog.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // The checks compare exact classes, so subclasses of TimeoutError or ServerError
                // get the generic retry message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }            }
        });
        // Volley's DefaultRetryPolicy with a max of -1 retries and a backoff of 0 sends the
        // payment once with a 50000 ms timeout and never resends it.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0F);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);

    }

    private void loadLanguage() {
        // Changes both the JVM default locale and the app resources' configuration, so later
        // getString calls use the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is the default when no language has been saved.
        String lng = preferences.getString("key_lang", "ar");
        return lng;
    }


    private String printReciept2() {
        try {

            // Check paper
            int paperStatus = p.getPaperStatus();

            // Status 0 and status 2 show the error dialog and return without opening Result, so
            // the agent stays on this screen. Any other status skips straight to Result without
            // printing.
            if (paperStatus == 0) {
                progressDialog.Diaolg_erro(this);
                return "No paper";
            } else if (paperStatus == 1) {

                // Check Voltage
                if (!p.voltageCheck()) {
                    // Low voltage returns silently: no dialog and no Result screen.
                    return "Low baterry";
                }

                // get date and time
                String date = GetCurrentDate();
                String time = GetCurrentTime();
                String businessName = this.billsName;

                printPhoto(R.drawable.logo_mobiwire);
                p.printText("         " + businessName , true);
                p.printTextCenter(title , true);

                // Each detail is printed as a centred name line followed by a "name : value" line.
                // Names that AppUtils judges not to be Arabic are byte-reversed first.
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        String name_arabic = list.get(i).getName();
                        if (AppUtils.isProbablyArabic(name_arabic)) {
                            p.printTextCenter(name_arabic, false);
                        } else {
                            p.printTextCenter(reverse(name_arabic), true);
                        }
                        p.printText(name_arabic + " : " + list.get(i).getValue(), true);
                    }
                }

                p.printText("الرقم  : "+number);
                p.printText(" قيمة الفاتورة : "+AmountInServiceProvider, true);
                p.printText(" اجمالي التكلفة : "+EndUserPay, true);
                // The operation-number line is left out when the server returned the text "null"
                // as InvoiceId.
                if (!operationID.equals("null")) {
                    p.printText(" رقم العملية : "+operationID , true);
                }
                p.printText("-------------------------------", true);
                p.printText("الوقت                       " + time, true);
                p.printText("التاريخ                 " + date, true);
                p.printText("اسم المركز : " + centerName, true);
                p.printText("-------------------------------", true);
                p.printText("             خدمة العملاء", true);
                p.printText("           " +  reverse(Info.Phone), true);
                p.printText("         " +  reverse(Info.Website), true);
                p.printTextCenter(reverse("Powered by bee"), true);
                // The blank lines feed paper past the tear edge.
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);

            } else if (paperStatus == 2) {
                progressDialog.Diaolg_erro(this);
                return "Printing error";
            }
        } catch (Exception e) {
            // A printer exception still falls through to Result, because the payment has already
            // gone through.
            progressDialog.Diaolg_erro(this);
            Log.e("**err",e.toString());
        }
        // Reached after a full print or a caught exception. Result receives the bill id and name.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", billsID);
        intent.putExtra("typeR",billsName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    // 2- PRINT DATE
    public String GetCurrentDate() {
        Date currentTime = new Date();
        // Locale.US keeps the digits Western whatever the app language is.
        String formattedDate = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentTime.getTime());
        return formattedDate;
    }

    // 3- PRINT TIME
    public String GetCurrentTime() {
        Date currentTime = new Date();
        // 24-hour hours and minutes.
        String formattedDate = new java.text.SimpleDateFormat("HH:mm", Locale.US).format(currentTime.getTime());
        return formattedDate;
    }

    public  String reverse(String str)
    {
        // reverse string default encoding
        // into byte array
        byte[] arr = str.getBytes();
        byte[] b = new byte[arr.length];

        for (int i = 0; i < arr.length; i++) {
            b[i] = arr[arr.length - i - 1];
        }

        // return string representation
        // of given byte array
        return new String(b);
    }

    /**
     * print a drawable resource to the thermal printer.
     */

    public void printPhoto(int imgNumber) {
        try {
            // decodeResource returns null when the resource cannot be decoded, which the else
            // branch logs.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgNumber);
            if (bitmap != null) {
                // The bitmap is turned into printer command bytes by Utils.decodeBitmap and sent
                // with its pixel width and height.
                byte[] command = Utils.decodeBitmap(bitmap);
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                p.printImage(command,  w , h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public void generateImage() {
        // Width follows the newimage drawable; height is 900 plus 50 for each detail list item.
        int itemCount = (list != null) ? list.size() : 0;
        // For example, three detail items give a canvas 1050 pixels high.
        Bitmap bmp = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.newimage).getWidth(),  900 + itemCount * 50, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        TextUtils utils = new TextUtils(canvas, this);
        utils.initCanvas(bmp);

        // The header artwork is drawn first, which is why the business name starts lower down at
        // y=170.
        utils.drawImage(bmp.getWidth());

        // get date and time
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String businessName = this.billsName;
        utils.setTextSize(30);
        utils.drawTextCenter(businessName, 170);
        utils.setTextSize(25);
        utils.drawTextRight(title, 220);
        // Vertical position of the next line. With no list items the last line lands at y=800, and
        // each item pushes every following line down 50, matched by the extra canvas height.
        int x = 270;

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                String name_arabic = list.get(i).getName();
                utils.setTextSize(25);
                utils.drawTextRight(name_arabic + " : " + list.get(i).getValue(), x);
                x += 50;
            }
        }

        // With two detail items this line lands at y=370 and the last line at y=900, inside the
        // 1000-pixel canvas.
        utils.drawTextRight("الرقم : "+ number,x);
        x += 50;
        utils.drawTextRight("قيمة الفاتورة : "+ AmountInServiceProvider,x);
        x += 50;
        utils.drawTextRight("اجمالي التكلفة : "+ EndUserPay,x);
        x += 50;
        // Unlike the wireless receipt, the bitmap always draws the operation number, even when it
        // is "null".
        utils.drawTextRight("رقم العملية : " + operationID, x);
        x += 50;
        utils.drawTextCenter("-----------------------------------------", x);
        x += 40;
        utils.drawTextRight("الوقت : " + time, x);
        x += 40;
        utils.drawTextRight("التاريخ : " + date, x);
        x += 40;
        utils.drawTextRight("اسم المركز : " + centerName, x);
        x += 40;
        utils.drawTextCenter("-----------------------------------------", x);
        x += 40;
        utils.drawTextCenter("خدمة العملاء", x);
        x += 40;
        utils.drawTextCenter(Info.Phone, x);
        x += 40;
        utils.drawTextCenter(Info.Website, x);
        x += 50;
        utils.drawTextCenter("Powered by bee", x);

        // The conversion runs on the calling thread. Only the print call is moved off it.
        b2 = printerUtils.convertGreyImg(bmp);
        new BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
        // Called back through the PrinterUtils listener registered in assign; it rebuilds the
        // bitmap on every call.
        generateImage();
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The flag is checked and set in the background task, so only the first run prints
            // even if printImage fires again.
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
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still queued are not processed
            // after the activity is gone.
            requestQueue.stop();
        }
        try {
            // Unbinding throws when the connection was not bound from this context; the exception
            // is caught and printed so destruction continues.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws when the receiver was never registered here; the exception
            // is caught and printed.
            unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
