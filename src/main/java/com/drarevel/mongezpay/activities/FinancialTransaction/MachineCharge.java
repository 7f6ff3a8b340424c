/*
 * Lets an agent charge a payment machine: enter its number, type, amount and optional notes, fetch
 * the service cost, confirm it in a dialog, submit the payment and print a receipt. The enquiry
 * button snapshots the inputs into fields and calls serviceCost. Its response builds the
 * confirmation dialog, whose confirm button calls pay. A successful pay either prints right away
 * on the built-in printer via printReciept2, or starts the bluetooth path that ends in
 * generateImage and BitmapWorkerTask. The service ID comes from the launching intent's
 * "typeMachine" extra, and a rejected session clears the stored credentials and opens Login.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
 * Implements PrinterUtils.InterfacePrinter so that PrinterUtils can call printImage back once
 * bluetooth printing is set up through setBluetooth.
 */
public class MachineCharge extends AppCompatActivity implements PrinterUtils.InterfacePrinter{

    Toolbar toolbar ;
    Button btnEnquiry;

    EditText editTextNotes;
    EditText editTextTypeMachine;
    EditText editTextNumMachine;
    EditText editTextValue;
    SharedPreferences preferences;
    /**
     * ServiceID is set only when the "typeMachine" extra is "fawry" or "aman"; any other value
     * leaves it empty, and the empty string is sent to the server as is.
     */
    String userID ,ServiceID = "" ,token;
    /**
     * Filled from the cost response; totalAmount is the server cost plus the entered amount, while
     * the commission is only shown and sent, never added.
     */
    Double comission;
    Double totalAmount;
    Double serviceCost;
    /**
     * Snapshot of the form taken when the enquiry starts; pay and both receipt layouts read these
     * fields, not the edit texts, so later typing does not change what is paid or printed.
     */
    String amount = "";
    String machineNumber = "";
    String machineType = "";
    String notes = "";
    String centerName;

    Dialog dialog;
    Button done_dialog ;
    Button cancle_diaolg ;
    TextView diaolg_amont ;
    TextView dialog_comm ,dialog_service ,dialog_total;

    /**
     * progressEnq covers the cost enquiry and progressPay covers the payment; progressDialog is
     * used only to show the printer error dialog.
     */
    ProgressDialog progressDialog, progressEnq, progressPay;
    RequestQueue requestQueue ;
    /**
     * Shared printer instance used by the wireless receipt path (printReciept2 and printPhoto).
     */
    Printer printer =Printer.getInstance();

    /**
     * operationID holds the last InvoiceId, and type_print picks the receipt path after a
     * successful payment.
     */
    String operationID = "" , machineName  =""  , type_print;
    /**
     * Guards the bluetooth print so that one payment sends only one print job; pay resets it
     * before each bluetooth print.
     */
    private  boolean checkIsPrint = false;
    private PrinterUtils printerUtils;
    /**
     * Written by generateImage and read by BitmapWorkerTask on a background thread.
     */
    private Bitmap printBitmap;


    Locale locale;
    TextView textMachineTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before setContentView so that the layout is inflated with strings
        // for the chosen language.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_machine_charge);
        init();
        onClick();
    }
    private void init(){

        toolbar = findViewById(R.id.toolbar_fawry);

        editTextNotes = findViewById(R.id.notesMachine);
        editTextNumMachine = findViewById(R.id.numMachine);
        editTextTypeMachine = findViewById(R.id.typeMachine);
        editTextValue = findViewById(R.id.valueMachine);

        btnEnquiry = findViewById(R.id.enquiryFawry);
        textMachineTitle = findViewById(R.id.machineTitle);
        assign();
    }
    private void assign(){
        progressDialog = new ProgressDialog(MachineCharge.this);
        progressEnq = new ProgressDialog(MachineCharge.this);
        progressPay = new ProgressDialog(MachineCharge.this);

        // Volley queue over HurlStack with the SSL socket factory from VolleyNetwork; it serves
        // both requests and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(MachineCharge.this ,new HurlStack(null, VolleyNetwork.createSslSocketFactory()));

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing preferences fall back to "0".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName" , "0");

        SharedPreferences sharedPreferences = this.getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // With no saved printer type, the wireless path is used.
        type_print= sharedPreferences.getString("printerType", "wireless");

        // The language defaults to "ar", so only an explicit "en" gets the left arrow; every other
        // code gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        machineName = getIntent().getStringExtra("typeMachine");
        if (machineName.equals("fawry")){
            ServiceID = "164";
            textMachineTitle.setText(getResources().getString(R.string.machineFawry));
        }else if (machineName.equals("aman")){
            ServiceID = "204";
            textMachineTitle.setText(getResources().getString(R.string.machineAman));
        }

        //printer Ulits
        printerUtils = new PrinterUtils(this);
        // Registers this activity as the callback target for bluetooth printing.
        printerUtils.setListner(this);

    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MachineCharge.this, Financial_transactions_category.class);
                // Returns to the category screen and clears the task, so back does not reopen this
                // form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // Notes are optional; machine number, machine type and amount must all be
                    // non-empty before any request is sent.
                    if (!editTextNumMachine.getText().toString().isEmpty() && !editTextTypeMachine.getText().toString().isEmpty() && !editTextValue.getText().toString().isEmpty()) {

                        progressEnq.ShowProgressDialog(true);

                        // Inputs are copied now, so the values priced by the server are the same
                        // values later sent by pay.
                        amount = editTextValue.getText().toString();
                        machineNumber = editTextNumMachine.getText().toString();
                        machineType =  editTextTypeMachine.getText().toString();
                        notes = editTextNotes.getText().toString();

                        serviceCost(ServiceID);
                    }

                    else {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }

                }

                else{
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts usid, Amount and ServiceID to the cost endpoint, with the token in the URL path. A
     * "status" field in the response means no cost data: the exact text "tookeen not found" logs
     * the user out, and any other status only hides the progress. Without "status", Cost and
     * returns are read and the confirmation dialog is shown. For example, amount "100" with Cost 5
     * and returns 2 shows 100.0, 5.0, 2.0 and a total of 105.0.
     */
    public void serviceCost(String serviceResult ) {

        JSONObject json1 = new JSONObject();
        try {
            json1.put("usid", userID);
            json1.put("Amount", amount);
            json1.put("ServiceID", serviceResult);

            String url = "https://api-host.example//api/servicesapi/getserviceCost/" + token;

            final JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, url, json1, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getString throws JSONException when "status" is absent, and that
                        // exception is what routes control to the cost branch in the catch.
                        String checkToken = response.getString("status");
                        if (checkToken.equals("tookeen not found")){
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Overwrites the token and user id with "x" and the credit with "0",
                            // then clears the task and starts Login.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit","0").apply();

                            final Intent intent = new Intent(MachineCharge.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        else {
                            progressEnq.HideProgressDialog();
                        }
                    } catch (JSONException e) {
                        // no "status" field: the response carries the cost data
                        try {
                            serviceCost = response.getDouble("Cost");
                            comission = response.getDouble("returns");
                            // The entered text is parsed here only to show it and to add it to the
                            // cost; the text itself is what pay sends as Amount.
                            double val_amount = Double.parseDouble(amount);
                            totalAmount = serviceCost + val_amount;

                            // Must run before the setText calls below, because it creates a new
                            // dialog and assigns the view fields they write to.
                            dialog_check();

                            dialog_comm.setText(comission+"");
                            dialog_service.setText(serviceCost+"");
                            dialog_total.setText(totalAmount+"");
                            diaolg_amont.setText(val_amount+"");

                            progressEnq.HideProgressDialog();
                            dialog.show();

                            done_dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                        // Disabled so that repeated taps cannot send a second
                                        // payment; it is re-enabled only on a "Done" response.
                                        done_dialog.setClickable(false);
                                        progressPay.ShowProgressDialog(false);
                                        pay();
                                    }
                                    else{
                                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            cancle_diaolg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } catch (JSONException e2) {
                            Log.e("** err json", e2.toString());
                            progressEnq.HideProgressDialog();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("** err", error.toString());
                    progressEnq.HideProgressDialog();
                    // Matches the exact class, so only a TimeoutError gets the connection message;
                    // any other error gets the generic retry message.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }

                }
            });

            // Caching is off so each enquiry gets a fresh cost from the server.
            jsRequest.setShouldCache(false);
            int socketTimeout = 10000;
            // Ten-second timeout with a retry count of -1, which leaves Volley no retry attempts,
            // so a slow request fails once as a TimeoutError.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0);
            jsRequest.setRetryPolicy(policy);
            requestQueue.add(jsRequest);
        }catch (JSONException e){
            e.printStackTrace();
            progressEnq.HideProgressDialog();
        }
    }

    /**
     * Builds a fresh untitled confirmation dialog for each enquiry and binds its two buttons and
     * four value fields.
     */
    private void dialog_check(){

        dialog = new Dialog(MachineCharge.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);

        done_dialog = (Button) dialog.findViewById(R.id.yes_fin);
        cancle_diaolg = (Button) dialog.findViewById(R.id.no_fin);
        diaolg_amont = (TextView) dialog.findViewById(R.id.fin_amount);
        dialog_comm = (TextView) dialog.findViewById(R.id.fin_commision);
        dialog_service = (TextView) dialog.findViewById(R.id.fin_service);
        dialog_total = (TextView) dialog.findViewById(R.id.total_fin);
    }

    /**
     * Sends the snapshot values with the token as SecretKey in the body. Commission and
     * ActualAmount are the Double values turned into strings, such as "2.0" and "105.0". The key
     * names, including "MachineTybe", are sent exactly as written.
     */
    private void pay() {

        JSONObject js = new JSONObject();

        try {
            js.put("SecretKey",token);
            js.put("AgentId",userID);
            js.put("MachineNumber",machineNumber);
            js.put("Amount",amount);
            js.put("Commission",comission+"");
            js.put("MachineTybe",machineType);
            js.put("ActualAmount",totalAmount+"");
            js.put("Note",notes);
            js.put("ServiceId",ServiceID);

        } catch (JSONException e) {

            // If a put fails, the request is still sent with whatever fields were added before the
            // failure.
            e.printStackTrace();

        }


        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, "https://api-host.example//api/FinancialTransactions/MachineManager", js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response",response.toString());
                try {
                    // getString throws when "Response" is missing, which goes to the catch below:
                    // the progress is hidden and the dialog is cancelled.
                    String resp = response.getString("Response");
                    String message = response.optString("Message");
                    if(resp.equals("Done")) {
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progressPay.HideProgressDialog();
                        dialog.cancel();
                        done_dialog.setClickable(true);

                        // On Android, a JSON null or a missing InvoiceId is read as the text "null".
                        // printReciept2 checks for that text before printing the invoice line.
                        operationID = response.optString("InvoiceId", "null");

                        // The form is cleared for the next entry; the receipt still prints the
                        // snapshot fields.
                        editTextValue.setText("");
                        editTextNotes.setText("");
                        editTextNumMachine.setText("");
                        editTextTypeMachine.setText("");
                        // Only "wireless" and "bluetooth" print; any other printer type shows the
                        // success toast and stays on this screen.
                        if (type_print.equals("wireless"))
                            printReciept2();
                        else if (type_print.equals("bluetooth")){
                            // Cleared so that the next BitmapWorkerTask sends its print.
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }

                    }
                    else if (resp.equals("Error")) {
                        // Only these two exact messages end the session; every other error message
                        // is shown as a toast.
                        if (message.equals("Agent Not Found") || message.equals("Invalied SecretKey") ) {
                            progressPay.HideProgressDialog();
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit","0").apply();

                            final Intent intent = new Intent(MachineCharge.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MachineCharge.this,message, Toast.LENGTH_LONG).show();
                        }
                        dialog.cancel();
                    }
                    else {dialog.cancel();}


                    // Reached after every branch above, so the payment progress is hidden whatever
                    // the "Response" value was.
                    progressPay.HideProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressPay.HideProgressDialog();
                    dialog.cancel();
                    Log.e("** err json", e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                progressPay.HideProgressDialog();
                dialog.cancel();

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }

        });
        // Twenty seconds with no retries, so Volley never sends the payment request a second time.
        jsRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                -1,
                0));

        requestQueue.add(jsRequest);

    }

    /**
     * Applies the saved language to the app resources and to the default Locale for the process.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    public String GetCurrentDate() {
        Date dtDate = new Date();
        String str_date="";
        // Locale.US keeps the date in ASCII digits even when the app runs in Arabic; the same
        // holds for the time below.
        SimpleDateFormat curDate = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        str_date = curDate.format(dtDate.getTime());
        return str_date;

    }

    public String GetCurrentTime()
    {
        Date dtDate = new Date();
        String str_time = "";
        SimpleDateFormat curDate = new SimpleDateFormat("HH:mm",Locale.US);
        str_time = curDate.format(dtDate.getTime());
        return str_time;

    }

    /**
     * Prints on the built-in printer according to the paper status. Status 1 prints the receipt,
     * after a voltage check. Statuses 0 and 2 show the error dialog and return without leaving the
     * screen. Any other status, and any exception, falls through to opening the Result screen, as
     * a completed print does.
     */
    private String printReciept2() {
        try {
            int nPaperStatus = printer.getPaperStatus();

            switch (nPaperStatus) {
                case 1:
                    // When the voltage check fails, it shows the error dialog and returns before
                    // printing anything.
                    if (!printer.voltageCheck()) {
                        progressDialog.Diaolg_erro(MachineCharge.this);
                        return "Low baterry";
                    }
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    // The logo is printed first, then the text lines top to bottom.
                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText("         " + machineName,true);
                    printer.printText(" رقم الماكينة : " + machineNumber ,true);
                    printer.printText(" المبلغ : " + amount,true);
                    // The invoice line is printed only when the server sent a real InvoiceId.
                    if (!operationID.equals("null")){
                        printer.printText(" رقم العملية : " + operationID  ,true);
                    }

                    printer.printText("-------------------------------",true);
                    printer.printText("الوقت                       " + time,true);
                    printer.printText("التاريخ                 " + date,true);
                    printer.printText("اسم المركز : " +centerName  ,true);
                    printer.printText("-------------------------------",true);
                    printer.printText("             خدمة العملاء",true);
                    // The phone number and website go through reverse before printing, unlike the
                    // bluetooth image, which draws them unchanged.
                    printer.printText("           " + reverse(Info.Phone),true);
                    printer.printText("         "+reverse(Info.Website),true);
                    // The trailing empty lines feed paper past the last text line.
                    printer.printText("",true);

                    printer.printText("",true);
                    printer.printText("",true);

                    break;
                case 0:
                    progressDialog.Diaolg_erro(MachineCharge.this);
                    return "No paper";
                case 2:
                    progressDialog.Diaolg_erro(MachineCharge.this);
                    return "Printing error";
                default:

            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(MachineCharge.this);
            Log.e("**err", e.toString());
        }
        final Intent intent = new Intent(MachineCharge.this, Result.class);
        // Opens Result with "keyR" set to "164" and clears the task, so back does not return to
        // this form.
        intent.putExtra("keyR","164");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }
    /**
     * Reverses the bytes of the string in the platform default charset; for single-byte text this
     * reverses the characters, for example "123" becomes "321".
     */
    public String reverse(String str)
    {
        byte[] strAsByteArray = str.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i<strAsByteArray.length; i++)
            result[i] =
                    strAsByteArray[strAsByteArray.length-i-1];

        return new String(result);
    }

    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap and sends it with its width and
     * height. A resource that decodes to null is logged, and so is any exception; nothing is
     * printed in either case.
     */
    public void printPhoto(int img) {
        try {

            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);

                int nHeight= bmp.getHeight();
                int nWidth = bmp.getWidth();
                printer.printImage(command,nWidth,nHeight);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Draws the bluetooth receipt onto a 900-pixel-high canvas that is as wide as the newimage
     * drawable. Text is placed at fixed vertical positions from 170 to 650, 40 or 50 pixels apart.
     * Unlike the wireless receipt, it includes the total cost and leaves out the operation number.
     * The result is converted to greyscale and printed on a background task.
     */
    public void generateImage() {
        Bitmap bitmap_he = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        //Create a new image bitmap and attach a brand new canvas to it
        int width = bitmap_he.getWidth();
        int hight = 900;
        // ARGB_4444 uses half the memory of ARGB_8888, and the bitmap is converted to grey before
        // printing anyway.
        Bitmap tempBitmap = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(tempBitmap);
        TextUtils textUtils = new TextUtils(tempCanvas,this);

        textUtils.initCanvas(tempBitmap);

        textUtils.drawImage(tempBitmap.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(machineName, 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم الماكينة : " + machineNumber, 220);
        textUtils.drawTextRight("قيمة المبلغ : " + amount, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + totalAmount,320);
        textUtils.drawTextCenter("-----------------------------------------", 370);
        textUtils.drawTextRight("الوقت : " + time, 410);
        textUtils.drawTextRight("التاريخ : " + date, 450);
        textUtils.drawTextRight("اسم المركز : " +centerName, 490);
        textUtils.drawTextCenter("-----------------------------------------", 530);
        textUtils.drawTextCenter("خدمة العملاء", 570);
        textUtils.drawTextCenter(Info.Phone, 610);
        textUtils.drawTextCenter(Info.Website, 650);


        printBitmap = printerUtils.convertGreyImg(tempBitmap);

        // The print call runs off the main thread.
        new BitmapWorkerTask().execute();
    }
    @Override
    public void printImage() {
        generateImage();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so that no more requests from this screen are processed.
        requestQueue.stop();
        try
        {
            // unbindService throws when the connection is not bound, so the exception is caught
            // and logged.
            unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Unregistering a receiver that was never registered throws, so the exception is
            // caught and logged here as well.
            unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * asyncTask for bluetooth printer
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... print_data) {
            // checkIsPrint is cleared for each successful payment, so only the first
            // bluetooth print per payment reaches the printer.
            if(!checkIsPrint){
                checkIsPrint = true;
                printerUtils.printPicCode(printBitmap);

            }

            return null;
        }
    }
}
