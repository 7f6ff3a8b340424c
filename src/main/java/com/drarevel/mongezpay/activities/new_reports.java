/*
 * Loads an agent's transaction report for a date range and lets each row be reprinted or shared as
 * a receipt. show_reports posts the agent credentials and range to the server and fills the
 * RecyclerView, whose adapter calls back into click_item or share. Both callbacks go through
 * rePrint, which fetches one transaction and stores its values in activity fields that the print
 * and share methods read afterwards, so rePrint must succeed before any of them runs. Printing
 * goes either to the built-in Printer singleton or, for the bluetooth type, through PrinterUtils,
 * which calls back printImage to draw a receipt bitmap and send it from a background task. Sharing
 * draws a separate bitmap, writes it as a PNG under Downloads and opens a chooser; the field x and
 * the service id choose which receipt layout is drawn.
 */
package com.drarevel.mongezpay.activities;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.drarevel.mongezpay.adapter.adapter_newReports;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ExpensesModel;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.New_Report;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's listener for row taps and share taps (click_item, share) and as the
 * PrinterUtils listener, whose printImage callback starts the bluetooth receipt drawing.
 */
public class new_reports extends AppCompatActivity implements adapter_newReports.Interface_print, PrinterUtils.InterfacePrinter {

    RecyclerView recyclerView;
    adapter_newReports adapter_newReports;
    ArrayList<New_Report> newReportArrayList;
    /**
     * The first four values come from the launching Intent and centerName comes from preferences;
     * the rest are overwritten by each successful rePrint response. InvoiceID and CustomerName
     * start as empty strings so their equals checks in the print code do not throw before a
     * response arrives.
     */
    String userID, token, dateto, datefrom, centerName,CardSerial, NetAfter,InvoiceID = "", Notes,ServiceId,CardOperationNumber, CustomerName = "",Amount, ServiceName, ChargeCode,numPhone ,date, type;
    SharedPreferences preferences;
    ProgressDialog progress;
    /**
     * Singleton handle to the built-in printer used by the wireless print path (printReciept2,
     * printReceipt2Exp and printPhoto).
     */
    Printer p = Printer.getInstance();
    Toolbar toolbar;
    Locale locale;
    /**
     * Receipt layout selector set in rePrint: 0 when the response ChargeCode is the text "null"
     * (phone recharge layout), 1 otherwise (card layout with code and serial).
     */
    int x;
    /**
     * Key/value rows parsed from a row's notes; rebuilt only for service ids 217, 218 and 258 and
     * read by the fee receipt layouts.
     */
    ArrayList<ExpensesModel> arrayListExp;
    /**
     * The date and time parts of the response Time field, split at its first space in rePrint.
     */
    String dateOp, timeOp;
    private PrinterUtils printerUtils;
    /**
     * Greyscale copy of the drawn receipt, handed from generateImage to BitmapWorkerTask.
     */
    private Bitmap b2;
    /**
     * Created lazily and shared by both the report request and the reprint request; stopped in
     * onDestroy.
     */
    private RequestQueue reprintQueue;
    /**
     * Guard read and set by BitmapWorkerTask so one reprint tap sends the image to the bluetooth
     * printer at most once.
     */
    boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout is inflated with the chosen
        // language's resources.
        loadLanguage();
        setContentView(R.layout.activity_new_reports);
        // init must run before onClick, because it looks up the toolbar that onClick attaches a
        // listener to.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_new_reportss);
        recyclerView = findViewById(R.id.recycle_new_reports);
        // Runs after the views are found, since it sets the toolbar icon and may start the report
        // request that fills recyclerView.
        assign();
    }

    private void assign() {
        // Extras the launcher is expected to pass; getStringExtra returns null for a missing key
        // and the value is then sent as is in the request bodies.
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto_new");
        datefrom = getIntent().getStringExtra("datefrom_new");

        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // The stored user name is printed as the center name on receipts; "0" is used when nothing
        // is stored.
        centerName = preferences.getString("userName","0");

        // The back arrow direction follows the stored language: left for "en", right for any other
        // code, including the default "ar".
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
         /*Get printer type and initialize object*/
        type = getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");
        printerUtils = new PrinterUtils(this);
        // Registers this activity so PrinterUtils can call printImage once its bluetooth setup
        // reaches the print step.
        printerUtils.setListner(this);

        // The report is requested only when online; the progress dialog shown here is hidden by
        // the response or error listener of show_reports.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()){
            progress = new ProgressDialog(this);
            progress.ShowProgressDialog(true);
            show_reports();
        }else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new_reports.this, Home.class);
                // CLEAR_TOP together with CLEAR_TASK returns to Home with the previous activity
                // stack cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    private void show_reports() {
        if (reprintQueue == null) {
            // The queue uses a HurlStack built with the socket factory from VolleyNetwork, so both
            // requests in this activity share that TLS setup.
            reprintQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }


        // Request body: agent id, secret key and the From/To range exactly as received from the
        // Intent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("From", datefrom);
            jsonObject.put("To", dateto);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err json",e.toString());

        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,  "https://payments.example//api/Agents/GetAgentNewReports", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response",response.toString());

                    // The response must carry a "Report" array; a missing key throws
                    // JSONException, which is caught below and only hides the dialog.
                    JSONArray jsonArray = response.getJSONArray("Report");
                    // An empty array shows the no-report message and leaves the list without an
                    // adapter.
                    if (jsonArray.length()==0){
                        Toast.makeText(new_reports.this, getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    }else{
                        // Each array element becomes one New_Report; getString throws if any of
                        // the nine keys is absent, so one incomplete element stops the whole list
                        // from being shown.
                        newReportArrayList = new ArrayList<>(jsonArray.length());
                        for (int i =0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            New_Report newReport = new New_Report();
                            newReport.setAmount(jsonObject1.getString("Amount"));
                            newReport.setCommission(jsonObject1.getString("commission"));
                            newReport.setNetAfter(jsonObject1.getString("NetAfter"));
                            newReport.setNetBefore(jsonObject1.getString("NetBefore"));
                            newReport.setTime(jsonObject1.getString("Time"));
                            newReport.setNotes(jsonObject1.getString("Notes"));
                            newReport.setType(jsonObject1.getString("Type"));
                            newReport.setResellerCreditId(jsonObject1.getString("ResellerCreditId"));
                            newReport.setInvoiceId(jsonObject1.getString("InvoiceId"));

                            newReportArrayList.add(newReport);
                        }
                        // The adapter is built only after the full list is parsed, and setlistner
                        // wires row taps to click_item and share in this activity.
                        adapter_newReports = new adapter_newReports(newReportArrayList, new_reports.this);
                        adapter_newReports.setlistner(new_reports.this);
                        // Vertical, non-reversed list layout.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(new_reports.this, LinearLayout.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter_newReports);
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** err json",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reports",error.toString());

                // getClass().equals matches the exact class only, so subclasses of TimeoutError or
                // ServerError get the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(new_reports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(new_reports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(new_reports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
                progress.HideProgressDialog();
            }
        });
        // A 20-second timeout with a backoff multiplier of 0; with a max retry count below 1
        // Volley makes no second attempt after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        reprintQueue.add(jsonObjectRequest);

    }

    private void loadLanguage() {
        // Sets both the JVM default Locale and the base context configuration, so later resource
        // lookups and default-locale formatting use the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang",MODE_PRIVATE);
        // Language code stored under "key_lang"; "ar" when nothing has been saved.
        return preferences.getString("key_lang","ar");
    }


    /**print reciept2 with printer type2**/
    public String printReciept2() {
        // Prints the recharge or card receipt on the built-in printer using the fields filled by
        // rePrint. Per the printer status comments below, status 0 means no paper, 1 means ready
        // and 2 means a printing error; the returned text reports which case happened.
        try {
            //get the status of printer
            int status = p.getPaperStatus();
            //check the status of printer
            if (status == 0) {
                // no paper
                Diaolg_erro();
                return "No paper";
            } else if (status == 1) {
                // check the voltage
                boolean adc = p.voltageCheck();

                if (!adc)
                    return "Low baterry";// check the battery

                GetCurrentDate();
                GetCurrentTime();
                String PrintHeader = ServiceName;
                // The logo is printed first, before the header line with the service name.
                printPhoto(R.drawable.logo_mobiwire);
                p.printText("      " + PrintHeader, true);
                // Layout 0 prints the customer name, phone and amount; the name is skipped when it
                // is the text "null", which org.json's getString yields for a JSON null, or a
                // single dash.
                if (x == 0) {
                    if (!CustomerName.equals("null") && !CustomerName.equals("-")) {
                        p.printText(CustomerName, true);
                    }
                    p.printText("رقم التليفون : " + numPhone, true);
                    p.printText("قيمة الشحن : " + Amount, true);
                } else if (x == 1) {
                    // Removes dashes and spaces from the card code, so "1234-5678 90" becomes
                    // "1234567890"; the cleaned value is stored back into ChargeCode and later
                    // users of the field see it without separators.
                    String code = "";
                    for (int g = 0; g < ChargeCode.length(); g++) {
                        if (ChargeCode.charAt(g) != '-' && ChargeCode.charAt(g) != ' ') {
                            code += ChargeCode.charAt(g);
                        }
                    }
                    ChargeCode = code;
                    Log.e("** charge code", ChargeCode);


                    p.printText("رقم الكارت", true);
                    p.printText(ChargeCode, 2);
                    p.printText("الرقم المسلسل : " + CardSerial, true);
                    p.printText("قيمة الشحن : " + Amount, true);
                }
                // Skips the operation number when the server sent a JSON null, which reaches here
                // as the text "null".
                if (!InvoiceID.equals("null")) {
                    p.printText("رقم العملية : " + InvoiceID, true);
                }
                p.printText("--------------------------------", true);
                p.printText("الوقت : " + timeOp, true);
                p.printText("التاريخ : " + dateOp, true);
                p.printText("اسم المركز : " + centerName, true);
                p.printText("--------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // Both values are passed through reverse, which flips their byte order before
                // printing.
                p.printText("           " + reverse(Info.Phone), true);
                p.printText("         " + reverse(Info.Website), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
            } else if (status == 2) {
                Diaolg_erro();
                return "Printing error";
            }
        } catch (Exception e) {
            Diaolg_erro();
            Log.e("**err", e.toString());
        }
        progress.HideProgressDialog();
        return "success";
    }


    /**
     * Fetches a single transaction by its ResellerCreditId and, on success, stores its values in
     * the activity fields and then prints or shares it. notes is the text the adapter passed for
     * the tapped row and is the source parsed for fee rows; isShare chooses sharing over printing.
     */
    public void rePrint(final String ID, final String notes , final boolean isShare) {
        // Volley Request
        if (reprintQueue == null) {
            reprintQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            // Only the agent credentials and the row id are sent; the server returns the full
            // receipt data for that row.
            jsonObject.put("ResellerCreditId", ID);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        // No retry policy is set here, so this request runs with Volley's default timeout and
        // retry count.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/MobReports/Reprinting", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String resp = response.getString("Response");
                    // Only the exact texts "Success" and "Error" are handled; any other Response
                    // value leaves the fields unchanged and does nothing further.
                    if (resp.equals("Success")) {
                        JSONObject jsonObject1 = response.getJSONObject("Report");
                        // These assignments overwrite the shared fields read by every print and
                        // share method; a missing key throws before later fields are set, so
                        // values from an earlier reprint can remain in the fields it did not
                        // reach.
                        Amount = jsonObject1.getString("Amount");
                        NetAfter = jsonObject1.getString("NetAfter");
                        CustomerName = jsonObject1.getString("CustomerName");
                        CardSerial = jsonObject1.getString("CardSerial");
                        CardOperationNumber = jsonObject1.getString("CardOperationNumber");
                        ChargeCode = jsonObject1.getString("ChargeCode");
                        ServiceName = jsonObject1.getString("ServiceName");
                        ServiceId = jsonObject1.getString("ServiceId");
                        // The key text must match the server response exactly, as written here.
                        numPhone = jsonObject1.getString("CustometPhone");
                        date = jsonObject1.getString("Time");
                        InvoiceID = jsonObject1.getString("InvoiceId");
                        Notes = jsonObject1.getString("Notes");
                        int y = 0;
                        // Finds the first space in Time: for a value "A B" the loop stops at index
                        // 1, dateOp becomes "A" and timeOp becomes "B".
                        for (y = 0; y < date.length(); y++) {
                            if (date.charAt(y) == ' ') {
                                dateOp = date.substring(0, y);
                                break;
                            }
                        }
                        // no space found: keep the previous date and cut from the start
                        if (y >= date.length()) {
                            y = 0;
                        }
                        // Takes everything after the split point; with y reset to 0 this drops
                        // only the first character.
                        timeOp = date.substring(y + 1, date.length());
                        if (ChargeCode.equals("null")) {
                            x = 0;
                        } else {
                            x = 1;
                            // For card receipts the service name is replaced by a short card label
                            // chosen by keywords; the first test looks in Notes, the later ones in
                            // ServiceName, and the first branch that matches wins.
                            if (Notes.contains("كروت") && Notes.contains("فودافون")) {
                                ServiceName = "كارت فودافون";
                            }else if (ServiceName.contains("كروت") && (ServiceName.contains("اورانج") || ServiceName.contains("أورانج")) ) {
                                ServiceName = "كارت فودافون";
                                ServiceName = "كارت اورانج";

                            }
                            else if (ServiceName.contains("كروت") && (ServiceName.contains("اتصالات")) ) {
                                ServiceName = "كارت اتصالات";
                            }
                            else if (ServiceName.contains("كروت") && (ServiceName.contains("وي") || ServiceName.contains("وى" )) ) {
                                ServiceName = "كارت وي";
                            }
                        }
                        // These three service ids use the fee receipt layout built from notes; all
                        // other ids use the recharge or card layout.
                        if (ServiceId.equals("217") || ServiceId.equals("218") || ServiceId.equals("258")){
                            arrayListExp = new ArrayList<>();
                            int k = 0;
                            ArrayList<String> s = new ArrayList<>();
                            // Splits notes on ';'. k marks the start of the current segment and is
                            // moved to the ';' itself, so each later segment starts with that ';',
                            // which replace turns into a space: "a:1;b:2" gives "a:1" and " b:2".
                            // Notes without any ';' yield no segments and an empty arrayListExp.
                            if (notes.contains(";")) {
                                for (int i = 0; i < notes.length(); i++) {
                                    if (notes.charAt(i) == ';') {
                                        s.add(notes.substring(k, i).replace(';', ' '));
                                        k = i;
                                    }
                                }
                                s.add(notes.substring(k).replace(';', ' '));
                            }
                            for (int i = 0;i<s.size();i++){
                                ExpensesModel expenses = new ExpensesModel();
                                Log.e("** key",s.get(i));
                                if (s.get(i).indexOf(':') < 0) continue;

                                // Segments without ':' are skipped. The key is the text before the
                                // first ':' and the value is everything after it, so " b:2" gives
                                // key " b" and value "2".
                                String key = s.get(i).substring(0,s.get(i).indexOf(':'));
                                String value = s.get(i).substring(s.get(i).indexOf(':')+1);
                                expenses.setKey(key);
                                expenses.setValue(value);
                                arrayListExp.add(expenses);
                            }
                            // Sharing draws and saves the image; otherwise "wireless" prints
                            // directly and "bluetooth" starts the PrinterUtils connection, which
                            // later calls printImage.
                            if (isShare){
                              shareCard();
                            }else {
                                if (type.equals("wireless")) {
                                    printReceipt2Exp();
                                } else if (type.equals("bluetooth")) {
                                    printerUtils.setBluetooth();
                                }
                            }
                        }else {

                            if (isShare){
                                shareCard();
                            }else {
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printerUtils.setBluetooth();
                                }
                            }
                        }

                    } else if (resp.equals("Error")) {
                        String msg = response.getString("Message");
                        // These two server messages are treated as an invalid session: the stored
                        // token and id are set to "x", credit to "0", and Login is started on a
                        // cleared task.
                        if (msg.equals("Object Is Nullable") || msg.equals("Invalied SecretKey")) {
                            progress.HideProgressDialog();
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(new_reports.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else {
                            // Any other error message from the server is shown to the user as it
                            // was sent.
                            progress.HideProgressDialog();
                            Toast.makeText(new_reports.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** err json",e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err reprint",error.toString());

                // Same error mapping as the report request: exact timeout class, exact server
                // error class, and anything else.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(new_reports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(new_reports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(new_reports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }
        });
        reprintQueue.add(jsonObjectRequest);

    }

    /**
     * Decodes a drawable resource, converts it to printer command bytes with Utils.decodeBitmap
     * and sends them with the bitmap's own width and height. A resource that cannot be decoded
     * gives a null bitmap and only a log line.
     */
    public void printPhoto(final int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight(), w = bmp.getWidth();
                p.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public String GetCurrentDate() {
        Date c = new Date();
        // Locale.US keeps the digits in ASCII even after loadLanguage has set another default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public String GetCurrentTime() {
        Date c = new Date();
        // 24-hour hours and minutes, also formatted with Locale.US for ASCII digits.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Reverses the byte sequence of the string in the platform default charset, so "ab12" returns
     * "21ba".
     */
    public String reverse(String str) {
        byte[] str2 = str.getBytes();
        byte[] str3 = new byte[str2.length];
        for (int i = 0; i < str2.length; i++)
            str3[i] = str2[str2.length - i - 1];
        return new String(str3);
    }

    /**
     * Shows the print-error dialog with its paid-done text hidden; the exit button closes it and
     * returns to Home on a cleared stack.
     */
    private void Diaolg_erro() {
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);
        Button btn_exit = myDialog.findViewById(R.id.exit_err_print);
        TextView txt_paid_done = myDialog.findViewById(R.id.txt_paid_done);
        txt_paid_done.setVisibility(View.GONE);
        myDialog.show();

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
                Intent intent = new Intent(new_reports.this,Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void click_item(String ID,String notes) {
        /**
         * id --> ResellerCreditId
         * **/
        checkIsPrint = false;
        // checkIsPrint is cleared first so a bluetooth print started by this tap is allowed to
        // send the image once.
        rePrint(ID,notes,false);
    }

    @Override
    public void share(String ID, String notes) {
        /**
         * Method to share ticket
         */
             /**
         * id --> ResellerCreditId
         * **/
        rePrint(ID,notes,true);
    }


    /***Methods to print collage**/
    private String printReceipt2Exp() {
        // Prints the fee receipt on the built-in printer: header lines, then numPhone under its
        // label, one line per parsed key/value row, the amount, the invoice number and the raw
        // Time value. It uses the same paper status codes as printReciept2 but shows its error
        // dialog through the ProgressDialog helper.
        try {
            //get the status of printer
            int status = p.getPaperStatus();
            //check the status of printer
            if (status == 0) {
                // no paper
                progress.Diaolg_erro(this);
                return "No paper";
            } else if (status == 1) {
                // check the voltage
                boolean adc = p.voltageCheck();
                if (!adc)
                    return "Low baterry";// check the battery

                printPhoto(R.drawable.logo_mobiwire);
                p.printText("", true);
                p.printText("          وزارة التربية والتعليم  ", true);

                p.printText(ServiceName + "  ", true);
                p.printText("الرقم القومي : " + numPhone, true);

                // Rows appear in the order they occurred in notes, each as "key : value".
                for (int i = 0;i<arrayListExp.size();i++){
                    p.printText(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue() , true);
                }

                p.printText("القيمة : " + Amount, true);
                // Here the invoice line is skipped only when InvoiceID is empty.
                if (!InvoiceID.equals("")) {
                    p.printText("عملية دفع فورية ناجحة برقم " + InvoiceID, true);
                }
                // Prints the full Time text from the response rather than the split dateOp and
                // timeOp.
                p.printText("توقيت السداد  " + date, true);
                p.printText("", true); p.printText("", true); p.printText("", true);
            } else if (status == 2) {
                progress.Diaolg_erro(this);
                return "Printing error";
            }
        } catch (Exception e) {
            progress.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        return "success";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was made, hence the null check before stopping it.
        if (reprintQueue != null) {
            reprintQueue.stop();
        }
        try {
            // Unbinding a service that was never bound throws; the exception is caught so closing
            // the screen continues.
            unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught here.
            unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Draws the bluetooth receipt on a 900-pixel-tall canvas as wide as the template image,
     * converts it to greyscale and hands it to BitmapWorkerTask. The numbers passed to TextUtils
     * are vertical positions in pixels that advance line by line.
     */
    public void generateImage() {
        Bitmap bitmap;
        Bitmap bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        bitmap = Bitmap.createBitmap(bmImg.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils Textp = new TextUtils(canvas, this);
        Textp.initCanvas(bitmap);
        Textp.drawImage(bitmap.getWidth());
        // Fee layout, whose rows start at 305 and move down 50 each: with two parsed rows they sit
        // at 305 and 355, the amount at 405, the invoice at 455 and the payment time at 505.
        if (ServiceId.equals("217") || ServiceId.equals("218") || ServiceId.equals("258")){
            Textp.setTextSize(30);
            Textp.setTextSize(30);
            Textp.drawTextCenter("وزارة التربية والتعليم", 170);
            Textp.drawTextCenter("الدفع الفوري للمصاريف الدراسية", 205);
            Textp.setTextSize(25);
            Textp.drawTextRight("الرقم القومي : " + numPhone, 255);
            int y = 305;
            for (int i = 0;i<arrayListExp.size();i++){
                Textp.drawTextRight(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue()  , y);
                y = y +50;
            }

            Textp.drawTextRight("القيمة : " + Amount, y);
            y = y =y + 50;

            if (!InvoiceID.equals("")) {
                Textp.drawTextRight("عملية دفع فورية ناجحة برقم " + InvoiceID, y);
                y = y +50;

            }
            Textp.drawTextRight("توقيت السداد  " + date, y);

        }else {
            Textp.setTextSize(30);
            Textp.drawTextCenter(ServiceName, 170);
            // Recharge and card layouts start below the centered service name. For layout 0 with a
            // customer name: name at 220, phone at 270, invoice at 320, amount at 375, then the
            // footer lines at 40-pixel steps from 425 down to the website at 705.
            int y = 220;

            if (x == 0) {
                Textp.setTextSize(25);

                if (!CustomerName.equals("null") && !CustomerName.equals("-")) {
                    Textp.drawTextCenter(CustomerName, 220);
                    y =270;
                }

                Textp.drawTextRight("رقم التليفون : " + numPhone, y);
                y = y + 50;

                if (!InvoiceID.equals("null")){
                    Textp.drawTextRight("رقم العملية : " + InvoiceID, y);
                    y =y+ 55;
                }
                Textp.setTextSize(40);
                Textp.drawTextCenter("قيمة الشحن : " + Amount, y);
                y = y +50;

            } else if (x == 1) {
                // Same dash and space removal as the wireless receipt; the cleaned code is stored
                // back into ChargeCode.
                String code = "";
                for (int g = 0; g < ChargeCode.length(); g++) {
                    if (ChargeCode.charAt(g) != '-' && ChargeCode.charAt(g) != ' ') {
                        code += ChargeCode.charAt(g);
                    }
                }
                ChargeCode = code;
                Textp.setTextSize(25);
                Textp.drawTextRight("رقم الكارت", 220);
                Textp.setTextSize(40);
                Textp.drawTextCenter(ChargeCode, 270);

                Textp.setTextSize(25);
                Textp.drawTextRight("الرقم المسلسل : " + CardSerial, 320);

                // Card layout: the invoice line at 370 pushes the amount down to 425; without an
                // invoice the amount takes 370.
                y = 370;
                if (!InvoiceID.equals("null")){
                    Textp.drawTextRight("رقم العملية : " + InvoiceID, 370);
                    y =y+ 55;
                }
                Textp.setTextSize(45);
                Textp.drawTextCenter("قيمة الشحن : " + Amount, y);
                y = y +40;

            }
            Textp.setTextSize(25);
            Textp.drawTextCenter("-----------------------------------------", y);
            y = y +40;
            Textp.drawTextRight("الوقت : " + timeOp,  y);

            y = y +40;
            Textp.drawTextRight("التاريخ : " + dateOp, y);

            y = y +40;
            Textp.drawTextRight("اسم المركز : " + centerName, y);

            y = y +40;
            Textp.drawTextCenter("-----------------------------------------", y);
            y = y +40;
            Textp.drawTextCenter("خدمة العملاء", y);
            y = y +40;
            Textp.drawTextCenter( Info.Phone, y);
            y = y +40;
            Textp.drawTextCenter(Info.Website, y);

        }

        // printPicCode runs from the background task, so the greyscale bitmap is kept in b2 for
        // that task to read.
        b2 = printerUtils.convertGreyImg(bitmap);
        new BitmapWorkerTask().execute();

    }

    @Override
    public void printImage() {
        // Called by PrinterUtils once its bluetooth setup is ready, which in turn happens after
        // rePrint has filled the receipt fields.
        generateImage();
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        // Send the receipt image to the bluetooth printer once, off the main thread.
        @Override
        protected Void doInBackground(Void... params) {
            // checkIsPrint is set before the print and is cleared on each reprint tap, so each
            // tap sends the image at most once.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

        }
    }



    /****Methods to shareCard***/
    public void shareCard() {
        // The image is drawn only when write permission is already granted; when it is not, this
        // call only asks for it with request code 100 and draws nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            generateImageShare();
        }
    }

    /**
     * Draws a share image the size of the template: white fill, the template, a centered logo at
     * the top, then centered text lines. Each line is centered by measuring it, so a 200-pixel
     * line on a 600-pixel image starts at x = 200.
     */
    private void generateImageShare(){
        Bitmap bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap bitmap = Bitmap.createBitmap(bmImg.getWidth(), bmImg.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        String rechargeNumStr = "رقم العملية  :  " + InvoiceID;
        String serviceNameStr = ServiceName;
        String dateTime = "التوقيت  :  " + dateOp + "  " + timeOp;
        String centerNameStr = "اسم المركز  :  " + centerName;

        String cardStatus = "", cardAmount = "",cardSerial = "";

        int y = 0;

        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Screens narrower than 450 pixels get 16-pixel text and 40-pixel line steps; wider ones
        // get 25-pixel text and 55-pixel steps.
        if (getScreenWidth()<450){
            paint.setTextSize(16);
        }
        else {
            paint.setTextSize(25);
        }
        canvas.drawBitmap(bmImg, 0, 0, null);

        Bitmap bmImgCommercial = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);
        // The service name baseline is placed 10 pixels above the logo's bottom edge, and the rows
        // below follow from there.
        y = bmImgCommercial.getHeight();
        y =y-10;
        try {
            canvas.drawBitmap(bmImgCommercial, (bitmap.getWidth() - bmImgCommercial.getWidth()) / 2, 0, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        float width = paint.measureText(serviceNameStr);
        canvas.drawText(serviceNameStr, (bitmap.getWidth()-width)/2, y, paint);
        y = y+60;
        // Layout 0 draws the phone line; layout 1 draws the card code and serial lines, each
        // followed by a line step.
        if (x == 0) {
            cardStatus = "رقم التليفون  :  " + numPhone;
            cardAmount = "قيمة الشحن  :  " + Amount;
            width = paint.measureText(cardStatus);
            canvas.drawText(cardStatus, (bitmap.getWidth()-width)/2, y, paint);
            if (getScreenWidth()>=450){
                y =y+55;
            }else {
                y =y+40;
            }
        } else if (x == 1) {
            cardStatus = "رقم الكارت  :  " + ChargeCode;
            cardSerial = "رقم المسلسل  :  " + CardSerial;
            cardAmount = "قيمة الكارت  :  " + Amount;
            width = paint.measureText(cardStatus);
            canvas.drawText(cardStatus, (bitmap.getWidth()-width)/2, y, paint);
            if (getScreenWidth()<450){
                y =y+40;
            }else {
                y =y+55;
            }
            width = paint.measureText(cardSerial);
            canvas.drawText(cardSerial, (bitmap.getWidth()-width)/2, y, paint);
            if (getScreenWidth()>=450){
                y =y+55;
            }else {
                y =y+40;
            }
        }
        width = paint.measureText(cardAmount);
        canvas.drawText(cardAmount, (bitmap.getWidth()-width)/2, y, paint);
        if (getScreenWidth()<450){
            y =y+40;
        }else {
            y =y+55;
        }
        width = paint.measureText(rechargeNumStr);
        canvas.drawText(rechargeNumStr, (bitmap.getWidth()-width)/2, y, paint);
        if (getScreenWidth()<450){
            y =y+40;
        }else {
            y =y+55;
        }

        width = paint.measureText(dateTime);
        canvas.drawText(dateTime, (bitmap.getWidth()-width)/2, y, paint);
        if (getScreenWidth()<450){
            y =y+40;
        }else {
            y =y+55;
        }

        width = paint.measureText(centerNameStr);
        canvas.drawText(centerNameStr, (bitmap.getWidth()-width)/2, y, paint);
        if (getScreenWidth()<450){
            y =y+40;
        }else {
            y =y+55;
        }

        width = paint.measureText("_____________________________");
        canvas.drawText("_____________________________", (bitmap.getWidth()-width)/2, y, paint);


        getScreenWidth();

        try {
            String imagePath = "";
            // Images go to a folder named after the app inside the public Downloads directory,
            // created on first use.
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/" + getResources().getString(R.string.app_name) + "Cards");
            if (!folder.exists()) {
                folder.mkdirs();
                Log.e("** IsCreated", "False");

            }
            // The file is named by phone number or card code, so sharing the same one again
            // overwrites the earlier file.
            if (x == 0) {
                 imagePath = folder + "/" + "card" + numPhone + ".png";
            } else if (x == 1) {
                 imagePath = folder + "/" + "card" + ChargeCode + ".png";

            }
            // try-with-resources closes the stream even when compress or the write fails; PNG is
            // lossless, so the quality argument has no effect.
            try (FileOutputStream out = new FileOutputStream(new File(imagePath))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shareImage(imagePath);
        } catch (IOException e) {
            Log.e("** err", e.toString());
            Toast.makeText(this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        }

    }


    private void shareImage(String imagePath){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        File cardImage = new File(imagePath);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri;
            contentUri = FileProvider.getUriForFile(this,"com.drarevel.mongezpay.provider", cardImage);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cardImage));
        }
        // Request code 100 is the one onActivityResult checks to return to Home after sharing.
        startActivityForResult(Intent.createChooser(share, "Share card with"), 100);
    }


    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Width in physical pixels of the default display; used to choose text size and line
        // spacing in the share image.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 100, the share chooser, returns to Home; the
        // permission request's answer does not arrive through this method.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

}
