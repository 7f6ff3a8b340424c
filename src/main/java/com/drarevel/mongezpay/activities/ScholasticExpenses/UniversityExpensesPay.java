/*
 * Shows a university-fees invoice passed in through the launching Intent and lets an agent pay it.
 * onCreate applies the stored locale, binds the views, then reads the invoice extras into fields
 * and parses the note into rows kept in arrayListExp. The pay button posts the invoice to the
 * payment API with the agent credentials from shared preferences. On success the returned invoice
 * id is kept and a receipt printed: either line by line on the built-in printer, or, for the
 * bluetooth type, as a drawn bitmap that PrinterUtils asks for through the printImage callback.
 * Printing reads arrayListExp, operationID and the amount fields, so it relies on getData and a
 * successful payment having run first.
 */
package com.drarevel.mongezpay.activities.ScholasticExpenses;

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
import com.drarevel.mongezpay.adapter.adapter_item_exp;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ExpensesModel;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityExpensesPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    private Toolbar toolbar;
    /**
     * Invoice values copied from the Intent extras in getData. They are kept as strings and sent
     * or printed exactly as received.
     */
    private String ServiceId, ServiceName, AmountInServiceProvider,
            Commission, ServiceCost, EndUserPay, Details , NationalID, note;
    private Boolean BalancePayable;
    private ArrayList<ExpensesModel> arrayListExp;
    private ProgressDialog progress;
    private Button pay;
    /**
     * Agent credentials and centre name come from the "userinfo" preferences; "0" is the fallback
     * when missing. type selects the receipt path and defaults to "wireless". operationID is only
     * set after a successful payment.
     */
    private String token, userID, type, centerName , operationID;
    private SharedPreferences preferences;
    private TextView textAmount, textTotal, textService , nationalID , txtToolbar;
    private RecyclerView recycleDetails;
    /**
     * Built-in printer handle used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    private RequestQueue requestQueue;

    //Bluetooth printer
    private PrinterUtils printerUtils;
    /**
     * Set once by the first bluetooth print task and never cleared here, so each instance of this
     * screen prints at most one bluetooth receipt.
     */
    private boolean checkIsPrint=false;
    /**
     * Grey-scale receipt bitmap built by generateImage and printed by BitmapWorkerTask.
     */
    private Bitmap b2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout and strings inflate in
        // the stored language.
        loadLanguage();
        setContentView(R.layout.activity_university_expenses_pay);
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_expenses);
        pay = findViewById(R.id.payExpenses);
        textAmount = findViewById(R.id.amountExp);
        textTotal = findViewById(R.id.totalExp);
        textService = findViewById(R.id.serviceExp);
        recycleDetails = findViewById(R.id.recycle_details);
        nationalID = findViewById(R.id.nationalID);
        txtToolbar = findViewById(R.id.serviceName);

        assign();
    }

    private void assign() {
        progress = new ProgressDialog(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        ServiceId = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        txtToolbar.setText(ServiceName);
        // Only "wireless" and "bluetooth" lead to printing after payment; any other value pays
        // without a receipt.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");



        printerUtils = new PrinterUtils(this);
        // Registers this activity as the InterfacePrinter, so PrinterUtils calls back into
        // printImage when it is ready to print.
        printerUtils.setListner(this);
        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        getData();
    }

    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Details = getIntent().getStringExtra("InvoiceDetails");
        NationalID = getIntent().getStringExtra("NationalID");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        note = getIntent().getStringExtra("note");

        nationalID.setText(NationalID);
        textService.setText(ServiceCost);
        textTotal.setText(EndUserPay);
        textAmount.setText(AmountInServiceProvider);
        // The pay button is only shown when the caller marked the balance as payable; the extra
        // defaults to false.
        if (BalancePayable) {
            pay.setVisibility(View.VISIBLE);
        } else {
            pay.setVisibility(View.GONE);
        }
        try {
            arrayListExp = new ArrayList<>();
            // InvoiceDetails is read as a JSON array of strings. Each element becomes a row that
            // has a key but no value.
            JSONArray obj = new JSONArray(Details);
            for (int i = 0; i < obj.length(); i++) {
                String detail = obj.getString(i);
                ExpensesModel expensesModel = new ExpensesModel();
                expensesModel.setKey(detail);
                arrayListExp.add(expensesModel);
            }
            // The adapter keeps this list. arrayListExp is reassigned below, so the screen shows
            // the invoice details while the receipts use the parsed note rows.
            adapter_item_exp adapter = new adapter_item_exp(this,arrayListExp);
            recycleDetails.setLayoutManager(new LinearLayoutManager(this));
            recycleDetails.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // converted note string into list
        arrayListExp = new ArrayList<>();
        ArrayList<String> itemsList = new ArrayList<>();
        // Splits the note at each '/'. Each later piece keeps its leading slash, which is turned
        // into a space. For "X/Y" this gives ["X", " Y"]. A note without '/' yields no pieces and
        // no receipt rows.
        if(note.contains("/")){
            int start = 0;
            for (int j = 0; j < note.length(); j ++){
                if (note.charAt(j) == '/' ){
                    itemsList.add(note.substring(start , j).replace('/',' '));
                    start = j;
                }
            }
            itemsList.add(note.substring(start).replace('/',' '));
        }

        // added note in list
        if(itemsList.size() > 0){
            // first item in note
            ExpensesModel expensesModel1 = new ExpensesModel();
            // First row: the faculty label is stripped from the first note piece, along with all
            // spaces.
            expensesModel1.setKey("كلية");
            expensesModel1.setValue(itemsList.get(0).replace("كلية","" ).replace(" ",""));
            arrayListExp.add(expensesModel1);

            // 2nd item in note
            ExpensesModel expensesModel2 = new ExpensesModel();
            expensesModel2.setKey("الفرقة");
            // The second piece is read as dash-separated fields, and at least five are expected.
            // Here field 0, with its label and spaces removed, is the class year.
            expensesModel2.setValue(itemsList.get(1).replace("الفرقة","").split("-")[0].replace(" ",""));
            arrayListExp.add(expensesModel2);

            // 3rd item in note
            ExpensesModel expensesModel3 = new ExpensesModel();
            expensesModel3.setKey("الفصل الدراسي");
            // Third row joins fields 1, 2 and 3 of the second piece. For " L A-B-C-D-E" with the
            // semester label removed from field 1, the value is "B C-D".
            expensesModel3.setValue(itemsList.get(1).replace("الفصل الدراسي","").split("-")[1]+" "+
                    itemsList.get(1).split("-")[2]+"-"+itemsList.get(1).split("-")[3]);
            arrayListExp.add(expensesModel3);

            // 4th item in note
            ExpensesModel expensesModel4 = new ExpensesModel();
            expensesModel4.setKey("النوع");
            // Fourth row is field 4 of the second piece, taken as is, spaces included.
            expensesModel4.setValue(itemsList.get(1).split("-")[4]);
            arrayListExp.add(expensesModel4);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the category screen with the same service id and name so it can
                // reload that service.
                Intent intent = new Intent(UniversityExpensesPay.this, UniversityExpensesCategory.class);
                intent.putExtra("ServiceID", ServiceId);
                intent.putExtra("ServiceName", ServiceName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button is disabled while the request is in flight. Every failure branch
                    // below re-enables it, except the expired-key logout.
                    pay.setClickable(false);
                    progress.ShowProgressDialog(false);
                    pay();
                } else {
                    Toast.makeText(UniversityExpensesPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void pay() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        // The query string carries the service id from the Intent, while the body below always
        // sends the fixed ServiceId "293".
        final String url = "https://payments.example//api/PaymentMobServices/PayInvoice?cType=" + ServiceId ;

        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", "293");
            // The national id travels in the "Phone" field. Customer phone and name are sent
            // empty.
            jsonBody.put("Phone", NationalID);
            jsonBody.put("CustomerPhone", "");
            jsonBody.put("AmountInServiceProvider", AmountInServiceProvider);
            // ActualAmount is what the end user pays, and AmountInServiceProvider is the invoice
            // amount at the provider.
            jsonBody.put("ActualAmount", EndUserPay);
            jsonBody.put("Commission" , Commission);
            jsonBody.put("CustomerName", "");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progress.HideProgressDialog();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String Response = response.getString("Response");
                            // Only "Success" and "Error" are handled. Any other Response value
                            // leaves the progress dialog up and the button disabled.
                            if (Response.equals("Success")) {
                                progress.HideProgressDialog();
                                Toast.makeText(UniversityExpensesPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // The invoice id is stored before printing because both receipt
                                // paths print it.
                                operationID = response.getString("InvoiceId");
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printerUtils.setBluetooth();

                            } else if (Response.equals("Error")) {
                                String Message = response.getString("Message");
                                // The message must match this exact text, trailing space included.
                                // Then the stored token and user id are overwritten with "x", the
                                // credit is set to "0", and a fresh Login task is started.
                                if (Message.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(UniversityExpensesPay.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(UniversityExpensesPay.this, Message, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                    pay.setClickable(true);

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progress.HideProgressDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                pay.setClickable(true);
                // The exact error class is compared, so subclasses of TimeoutError or ServerError
                // fall into the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UniversityExpensesPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UniversityExpensesPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(UniversityExpensesPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        int socketTimeout = 50000;
        // 50 s per attempt, and a negative retry count leaves Volley no retries, so a slow payment
        // is never posted twice by the queue.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0);
        objectRequest.setRetryPolicy(policy);
        requestQueue.add(objectRequest);
    }

    private void loadLanguage() {
        // The language code comes from the "lang" preferences. Setting both the default Locale and
        // the resource configuration makes later getString calls follow it.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {

        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Arabic ("ar") is the default when no language has been chosen.
        String langCode = sharedPreferences.getString("key_lang", "ar");
        return langCode;
    }

    /**
     * Prints the receipt on the built-in printer and then opens the Result screen. The returned
     * status text is ignored by the caller.
     */
    private String printReciept2() {


        try {
            int status = p.getPaperStatus();
            // Paper status 0 (no paper) and 2 (printing error) show the error dialog and return
            // without opening Result. Low voltage returns without a dialog. Any other status skips
            // printing but still opens Result.
            if (status == 0) {
                progress.Diaolg_erro(this);

                return "No paper";
            } else if (status == 1) {
                if (!p.voltageCheck())
                    return "Low baterry";
                else {
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("الدفع الفوري للمصاريف الجامعيه", true);

                    //national id
                    p.printText("الرقم القومي : " + NationalID, true);

                    //details
                    for (int i=0; i< arrayListExp.size(); i++){
                        p.printText(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), true);

                    }
                    //price
                    p.printText(" القيمة : " + EndUserPay, true);

                    // operation id
                    if(!operationID.equals("null"))
                        p.printText(" رقم العملية : " + operationID, true);


                    p.printText( "-------------------------------", true);
                    p.printText("الوقت" + "                       "+ time, true);
                    p.printText("التاريخ" + "                 "+ date, true);
                    p.printText( "اسم المركز : " + centerName, true);
                    p.printText( "-------------------------------", true);
                    p.printText("             " + "خدمة العملاء", true);
                    // Phone, website and footer pass through reverse before printing, while the
                    // Arabic lines are printed as is.
                    p.printText("           " +reverse(Info.Phone), true);
                    p.printText("         " +reverse(Info.Website), true);

                    p.printTextCenter(reverse("Powered by bee"), true);

                    // Three blank lines feed the paper past the tear edge.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);

                }


            } else if (status == 2) {
                progress.Diaolg_erro(this);

                return "Printing error";

            }
        } catch (Exception ex) {
            // Any exception while printing shows the error dialog and then still falls through to
            // the Result screen.
            progress.Diaolg_erro(this);
            Log.e("**err", ex.toString());

        }

        Intent intent = new Intent(UniversityExpensesPay.this, Result.class);
        // The Result screen receives the service code "293" as both key and type.
        intent.putExtra("keyR", "293");
        intent.putExtra("typeR", "293");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }
    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps the digits Western whatever the app language is, e.g. "2024-01-31".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String reportDate = formatter.format(date.getTime());
        return reportDate;
    }


    public String GetCurrentTime() {
        Date date = new Date();
        // 24-hour time in US digits, e.g. "14:05".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        String reportTime = formatter.format(date.getTime());
        return reportTime;
    }


    /**
     * Reverses the default-charset bytes of source, so ASCII text is mirrored ("bee" becomes
     * "eeb"). Characters that take more than one byte have their bytes reordered as well.
     */
    public String reverse(String source){
        String reverse="";
        byte[] source_Bytes=source.getBytes();
        byte[] reverse_Bytes=new byte[source_Bytes.length];
        for(int i=0;i<source_Bytes.length;i++){
            reverse_Bytes[i]=source_Bytes[source_Bytes.length-i-1];
        }
        return (reverse=new String(reverse_Bytes));
    }

    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap into printer command bytes, and
     * sends it together with its size. A missing resource is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command,width,height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //============================Bluetooth printer==============================
    @Override
    public void printImage() {
        // Callback from PrinterUtils, registered in assign, that starts building the bluetooth
        // receipt.
        generateImage();
    }

    /**
     * Draws the receipt on a canvas as wide as the newimage drawable and 900 px tall, converts it
     * to grey and prints it off the main thread.
     */
    public void generateImage(){
        Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        int height = 900;
        Bitmap bitmapWatches=Bitmap.createBitmap(b1.getWidth(),height, Bitmap.Config.ARGB_4444);
        Canvas canvasWatches = new Canvas(bitmapWatches);
        TextUtils textUtils = new TextUtils(canvasWatches, this);


        textUtils.initCanvas(bitmapWatches);
        textUtils.drawImage(bitmapWatches.getWidth());


        // The title is centred at y = 170, under the header image drawn above it. Later lines use
        // text size 25.
        textUtils.drawTextCenter("الدفع الفوري للمصاريف الجامعية", 170);
        textUtils.setTextSize(25);
        //national id
        int startPoing = 220;
        textUtils.drawTextRight("الرقم القومي : " + NationalID, startPoing);

        startPoing += 35;

        //details
        for (int i=0; i< arrayListExp.size(); i++){
            textUtils.drawTextRight(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), startPoing);
            startPoing += 35;

        }
        //price
        textUtils.drawTextRight(" القيمة : " + AmountInServiceProvider, startPoing);

        startPoing += 35;

        //service price
        textUtils.drawTextRight("المدفوع بزيادة "+ ServiceCost + " ج فقط رسوم", startPoing);

        startPoing += 35;

        //operation id
        textUtils.drawTextRight("عملية دفع فورية ناجحة برقم " + operationID , startPoing);

        startPoing += 35;

        textUtils.drawTextRight("توقيت السداد : " +GetCurrentDate()+"  " + GetCurrentTime() , startPoing);

        startPoing += 35;
        textUtils.drawTextCenter("Powered by bee", startPoing);

        // b2 must be set before the task starts, because doInBackground reads the field rather
        // than a parameter.
        b2 = printerUtils.convertGreyImg(bitmapWatches);
        new BitmapWorkerTask().execute();

    }

    /**
     * Sends b2 to the bluetooth printer on a background thread. The checkIsPrint guard means only
     * the first run per activity prints.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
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
        // Stopping the queue drops any pending payment request, so its listeners do not run
        // against a destroyed activity.
        if (requestQueue != null)
            requestQueue.stop();
        try {
            // unbindService throws when the connection was never bound here, for example after a
            // wireless print. The exception is caught and only logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if PrinterUtils.myDevice was not registered by this
            // activity. Catching it lets onStop finish either way.
            unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
