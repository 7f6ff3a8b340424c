/*
 * Shows the cost details of a ticket booking passed in through intent extras, pays it through a
 * Retrofit call and then prints a receipt. onCreate applies the saved language, then init binds
 * the views, assign reads the stored credentials and printer type, and getData fills the views
 * from the extras; the click listeners rely on all of this being done. After a successful payment
 * the stored printer type picks one of two receipt paths. "wireless" prints line by line on the
 * Printer singleton and then opens Result. "bluetooth" calls printerUtils.setBluetooth(), and the
 * InterfacePrinter callback printImage draws the receipt on a bitmap and prints it on a background
 * task. Both receipt builders read the same fields: the intent values, the stored center name, and
 * operationID from the payment response.
 */
package com.drarevel.mongezpay.activities.BookingTickets;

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

import com.android.volley.ServerError;
import com.drarevel.mongezpay.Network.Service;
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.PrinterBluetooth.TextUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.Utils.AppUtils;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.adapter.AdapterDynamicList;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.PayBill;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered with PrinterUtils as its InterfacePrinter listener, so the bluetooth receipt is drawn
 * when the printImage callback fires.
 */
public class TicketsPayment extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private ArrayList<DynamicListItem> list;
    private Toolbar toolbar;
    private TextView textToolbar, txtService, txtAmount, txtTotal, txtName, txtNumber;
    private Button btnPay;
    /**
     * Plain string copies of the intent extras, sent unchanged to the server and printed
     * unchanged. operationID starts empty and takes the invoice ID after a successful payment.
     */
    private String ServiceID, ServiceName, AmountInServiceProvider, ServiceCost, Commission, EndUserPay, Name, operationID = "",
            Number, token, userID, centerName, type;
    private SharedPreferences preferences;
    /**
     * Read from the intent with a default of false, so a missing extra hides the pay button.
     */
    private Boolean BalancePayable;
    private ProgressDialog progressDialog;
    private PrinterUtils printerUtils;
    /**
     * Printer singleton, used only by the wireless receipt path.
     */
    private Printer printer = Printer.getInstance();
    /**
     * Written by generateImage before BitmapWorkerTask starts, and read by that task.
     */
    private Bitmap convertedBitmap;
    /**
     * One-shot guard set inside BitmapWorkerTask. Once true, later tasks in this activity instance
     * print nothing.
     */
    private boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the resources of the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_tickets_payment);
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_tickets);
        textToolbar = (TextView) findViewById(R.id.serviceName);
        txtAmount = (TextView) findViewById(R.id.amount);
        txtTotal = (TextView) findViewById(R.id.total);
        txtService = (TextView) findViewById(R.id.serviceCost);
        txtName = (TextView) findViewById(R.id.name);
        txtNumber = (TextView) findViewById(R.id.number);
        btnPay = (Button) findViewById(R.id.pay_booking);
        // Called only after every view is bound, because assign sets the toolbar icon and getData
        // writes into the text views.
        assign();
    }

    private void assign() {
        progressDialog = new ProgressDialog(this);
        ServiceID = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        // "en" gets the left arrow; any other code, including the default "ar", gets the right
        // arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        textToolbar.setText(ServiceName);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Defaults of "0" are used when nothing is stored, and they are sent as-is with the
        // payment request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Defaults to "wireless". A value other than "wireless" or "bluetooth" means a successful
        // payment prints nothing and does not open Result.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

        getData();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If TicketsEnquiry is already in the task, these flags bring that instance back
                // and finish the activities above it, this one included.
                Intent intent = new Intent(TicketsPayment.this, TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast is shown; the button stays clickable and no request
                // is sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    btnPay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payBill();
                } else {
                    Toast.makeText(TicketsPayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadLanguage() {
        String langCode = getLangCode();
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Changes the configuration of the app resources, so later getString calls in this
        // activity return strings in the chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sp = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language was ever saved.
        String langCode = sp.getString("key_lang", "ar");
        return langCode;
    }

    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Name = getIntent().getStringExtra("Name");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        Number = getIntent().getStringExtra("Number");
        // Unchecked cast of the serialized extra; the code below expects a list of
        // DynamicListItem.
        list = (ArrayList<DynamicListItem>) getIntent().getSerializableExtra("DynamicList");

        txtAmount.setText(AmountInServiceProvider);
        txtName.setText(Name);
        txtService.setText(ServiceCost);
        txtTotal.setText(EndUserPay);
        txtNumber.setText(Number);

        // With an empty list, the name is shown only when it is non-empty and is not the literal
        // text "null"; otherwise the name view is hidden. With items present, they go to the
        // recycler and the name view keeps the text set above.
        if (list.isEmpty()) {
            if (!Name.isEmpty() && !Name.equals("null")) {
                txtName.setText(Name);
            } else {
                txtName.setVisibility(View.GONE);
            }
        } else {
            viewDetailsLayout(list);
        }
        if (BalancePayable) {
            btnPay.setVisibility(View.VISIBLE);
        } else {
            btnPay.setVisibility(View.GONE);
        }
    }

    private void viewDetailsLayout(ArrayList<DynamicListItem> list) {
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycleDetails);
        // A null list leaves the recycler without an adapter, so no detail rows appear.
        if (list != null) {
            AdapterDynamicList adapter = new AdapterDynamicList(this, list);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(adapter);
        }
    }

    /**
     * The pay button was made unclickable before this call, and both callbacks make it clickable
     * again, so one request is in flight per tap. A successful payment leaves it unclickable.
     */
    private void payBill() {
        // The two empty strings fill positional parameters of the payBill call. All amounts go out
        // exactly as the strings received in the intent.
        Service.getService().creatRetrofite().payBill(userID, token, ServiceID, Number,
                "", AmountInServiceProvider, EndUserPay, Commission, Name, "")
                .enqueue(new Callback<PayBill>() {
                    @Override
                    public void onResponse(Call<PayBill> call, Response<PayBill> response) {
                        progressDialog.HideProgressDialog();
                        // Re-enabled on every response, so the user can retry unless the success
                        // branch below disables it again.
                        btnPay.setClickable(true);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                String Response = response.body().getResponse();
                                // Only the exact values "Success" and "Error" are handled. Any
                                // other value just hides the dialog and leaves the button
                                // clickable.
                                if (Response.equals("Success")) {
                                    // Paid: whatever the printer does next, the same booking
                                    // cannot be paid twice.
                                    btnPay.setClickable(false);
                                    operationID = response.body().getInvoiceId();
                                    progressDialog.HideProgressDialog();
                                    Toast.makeText(TicketsPayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                    // Printer type chooses the receipt path; the bluetooth path
                                    // goes on through the printImage callback.
                                    if (type.equals("wireless")) {
                                            printReciept2();
                                    } else if (type.equals("bluetooth")) {
                                        printerUtils.setBluetooth();
                                    }
                                } else if (Response.equals("Error")) {
                                    String message = response.body().getMessage();
                                    // Exact match, trailing space included. On a match the stored
                                    // token and user ID are overwritten with "x" and the credit
                                    // with "0", then Login is opened.
                                    if (message.equals("Invalied SecretKey ")) {
                                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                        preferences.edit().putString("usertoken", "x").apply();
                                        preferences.edit().putString("userid", "x").apply();
                                        preferences.edit().putString("credit", "0").apply();
                                        Intent intent = new Intent(TicketsPayment.this, Login.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(TicketsPayment.this, message, Toast.LENGTH_SHORT).show();
                                        progressDialog.HideProgressDialog();
                                    }
                                }
                            } else {
                                progressDialog.HideProgressDialog();
                                Toast.makeText(TicketsPayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            progressDialog.HideProgressDialog();
                            Toast.makeText(TicketsPayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<PayBill> call, Throwable t) {
                        Log.e("** err pay", t.toString());
                        progressDialog.HideProgressDialog();
                        btnPay.setClickable(true);
                        // The throwable type decides only which message is toasted; every failure
                        // leaves the button clickable for a retry.
                        if (t instanceof SocketTimeoutException)
                            Toast.makeText(TicketsPayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        else if (t instanceof ServerError)
                            Toast.makeText(TicketsPayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(TicketsPayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                });

    }

    private String printReciept2() {
        try {
            // Paper status 0 or 2 shows the error dialog and returns without opening Result.
            // Status 1 goes on to print. Any other value skips printing but still opens Result.
            int paper = printer.getPaperStatus();
            if (paper == 0) {
                progressDialog.Diaolg_erro(this);
                return "No paper";
            }
            if (paper != 1) {
                if (paper == 2) {
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
                }
                // any other status skips printing and goes on to the result screen
            } else {
                // Low voltage shows the error dialog and returns before anything is printed, so
                // Result is not opened.
                if (!printer.voltageCheck()) {
                    progressDialog.Diaolg_erro(this);
                    return "Low baterry";
                }

                String currentDate = GetCurrentDate();
                String currentTime = GetCurrentTime();
                printPhoto(R.drawable.logo_mobiwire);
                printer.printText("      " + ServiceName, true);
                // The name line prints when the list has items or when the name is usable. With a
                // non-empty list it therefore prints even when the name is empty or "null".
                if (!list.isEmpty() || (!Name.isEmpty() && !Name.equals("null"))) {
                    // Text that AppUtils.isProbablyArabic accepts is printed as given; any other
                    // text goes through reverse first.
                    if (AppUtils.isProbablyArabic(Name)) {
                        printer.printText(Name,true);
                    } else {
                        printer.printText(reverse(Name),true);
                    }
                }

                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        String value = list.get(i).getName();
                        if (AppUtils.isProbablyArabic(value)) {
                            // Arabic item names are printed centred with the false flag, and other
                            // names are reversed and printed with true. A "name : value" detail
                            // row follows each name.
                            printer.printTextCenter(value, false);
                        } else {
                            printer.printTextCenter(reverse(value), true);
                        }
                        String detail = value + " : " + list.get(i).getValue();
                        printer.printText(detail, true);
                    }
                }
                printer.printText(" رقم التليفون : " + Number, true);
                printer.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                printer.printText(" اجمالي التكلفة : " + EndUserPay, true);
                // Skipped only when the invoice ID is the literal text "null"; an empty
                // operationID still prints its row.
                if (!operationID.equals("null")){
                    printer.printText( " رقم العملية : " + operationID, true);
                }
                printer.printText("-------------------------------",true);
                printer.printText("الوقت                       " + currentTime,true);
                printer.printText("التاريخ                 " + currentDate,true);
                printer.printText("اسم المركز : " + centerName,true);
                printer.printText("-------------------------------",true);
                printer.printText("             خدمة العملاء",true);
                printer.printText("           " + reverse(Info.Phone),true);
                printer.printText("         " + reverse(Info.Website),true);
                // Only service IDs 246 and 241 get this extra centred line.
                if (ServiceID.equals("246")||ServiceID.equals("241")){
                    printer.printTextCenter(reverse("Powered by bee"),true);
                }

                printer.printText("",true);
                printer.printText("",true);
                printer.printText("",true);
            }

        } catch (Exception ex) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", ex.toString());
        }
        // Reached after a full print, after an unknown paper status, or after an exception. Result
        // receives the service ID under "keyR".
        Intent i = new Intent(this, com.drarevel.mongezpay.activities.Result.class);
        i.putExtra("keyR", ServiceID);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        return "success";

    }



    public String GetCurrentDate() {
        // Locale.US keeps the digits and format the same whatever locale loadLanguage has set as
        // default.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();
        return dateformat.format(date.getTime());
    }

    public String GetCurrentTime() {
        SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = new Date();
        return dateformat.format(date.getTime());
    }
    public String reverse(String s) {
        // Reverses the bytes of the string in the platform default charset. For example, "0123"
        // gives "3210", and an ASCII phone number prints back to front.
        byte[] strAsByteArray = s.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] =
                    strAsByteArray[strAsByteArray.length - i - 1];

        return new String(result);
    }

    public void printPhoto(int img) {
        try {
            // decodeResource returns null when the resource cannot be decoded as a bitmap.
            // Otherwise Utils.decodeBitmap turns it into printer bytes, which go to printImage
            // with the bitmap's width and height.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                int hight = bmp.getHeight();
                int width = bmp.getWidth();
                printer.printImage(command,width,hight);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Draws the bluetooth receipt on a bitmap 900 pixels high plus 50 for each list item beyond
     * two, as wide as the background drawable. Rows start at y=220 and detail rows step 50, footer
     * rows 40. With two list items the last line lands at y=850, and each extra item pushes
     * everything 50 lower, which the added height covers.
     */
    public void generateImage(){
        Bitmap backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int hight = 900;
        if (list != null && list.size() > 2) {
            hight += (list.size() - 2) * 50;
        }
        int width = backgroundImage.getWidth();
        // The height comes from the computed receipt length and the width from the background
        // drawable; the bitmap uses the ARGB_4444 config.
        Bitmap bitmap = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas,this);
        textUtils.initCanvas(bitmap);
        textUtils.drawImage(bitmap.getWidth());

        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();
        String serviceName = ServiceName;
        textUtils.setTextSize(30);
        // The title is drawn at size 30 at y=170, above the first detail row at y=220.
        textUtils.drawTextCenter(serviceName, 170);

        int y = 220;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                String value = list.get(i).getName();
                textUtils.setTextSize(25);
                // Each item takes one "name : value" row, with no reversing, unlike the wireless
                // receipt. Example: three items use y=220, 270 and 320, and the phone row lands at
                // 370.
                textUtils.drawTextRight(value + " : " + list.get(i).getValue(), y);
                y += 50;
            }
        }
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + Number, y);
        y += 50;
        textUtils.drawTextRight("قيمة الشحن : " + AmountInServiceProvider, y);
        y += 50;
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, y);
        y += 50;
        // Unlike the wireless path, this row is always drawn, even when the invoice ID is "null".
        textUtils.drawTextRight("رقم العملية : " + operationID,y);
        y += 50;
        textUtils.drawTextCenter("-----------------------------------------", y);
        y += 40;
        textUtils.drawTextRight("الوقت : " + currentTime, y);
        y += 40;
        textUtils.drawTextRight("التاريخ : " + currentDate, y);
        y += 40;
        textUtils.drawTextRight("اسم المركز : " + centerName, y);
        y += 40;
        textUtils.drawTextCenter("-----------------------------------------", y);
        y += 40;
        textUtils.drawTextCenter("خدمة العملاء", y);
        y += 40;
        textUtils.drawTextCenter(Info.Phone, y);
        y += 40;
        textUtils.drawTextCenter(Info.Website, y);
        y += 50;
        // Only service IDs 246 and 241 get this line at the bottom.
        if (ServiceID.equals("246")||ServiceID.equals("241")){
            textUtils.drawTextCenter("Powered by bee", y);
        }
        // The grey image must be stored before the task starts, because doInBackground prints
        // whatever the field holds.
        convertedBitmap = printerUtils.convertGreyImg(bitmap);
        new BitmapWorkerTask().execute();


    }

    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Runs printPicCode off the main thread so the UI keeps responding while the bluetooth printer
     * receives the image.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The flag is checked and set inside the background task. A second callback draws a
            // new image but does not print it.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(convertedBitmap);

            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // unbindService throws IllegalArgumentException when the connection is not bound here;
            // the catch lets the activity close anyway.
            unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch keeps onStop from crashing.
            unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
