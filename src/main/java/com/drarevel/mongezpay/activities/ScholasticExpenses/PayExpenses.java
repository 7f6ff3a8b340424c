/*
 * Shows an inquired school-expenses bill passed in through the Intent, pays it with one POST and
 * prints a receipt. onCreate applies the saved language, reads login and printer settings, and
 * fills the screen and a detail list from Intent extras. The pay button is shown only when
 * BalancePayable is true. A tap sends NationalID, token, ServiceId and userID; on "Success" the
 * returned BillNumber goes into operationID, which both receipt layouts print. The "wireless"
 * setting prints text on the Printer singleton and then opens Result; "bluetooth" calls
 * printerUtils.setBluetooth, and the printImage callback later draws and prints a bitmap.
 */
package com.drarevel.mongezpay.activities.ScholasticExpenses;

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
import com.drarevel.mongezpay.adapter.adapter_expenses;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ExpensesModel;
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

/**
 * Implements PrinterUtils.InterfacePrinter and is registered as that helper's listener in assign,
 * so printImage runs when PrinterUtils calls back.
 */
public class PayExpenses extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    Toolbar toolbar;
    TextView textAmount, textTotal, textService;
    RecyclerView recycleDetails;
    Button pay;
    /**
     * operationID starts empty and is set only from a successful pay response; printReciept2
     * leaves out the bill line while it is still empty.
     */
    String ServiceId, operationID = "";
    /**
     * Copied from Intent extras in getIntentData and reused unchanged by both receipt layouts;
     * NationalID is also sent as the request's NationalNumber.
     */
    String AmountInServiceProvider, Commission, ServiceCost, EndUserPay, Details, NationalID, ServiceName;
    ArrayList<ExpensesModel> arrayListExp;
    /**
     * Boxed, but getBooleanExtra with a default of false means it is never null once getIntentData
     * has run.
     */
    Boolean BalancePayable;
    /**
     * Two ProgressDialog instances: progress shows the printer error dialog, and progressDialog
     * (the field below) shows the spinner during the pay request.
     */
    ProgressDialog progress;
    /**
     * Built-in printer handle, used only on the "wireless" receipt path.
     */
    Printer printer = Printer.getInstance();
    /**
     * Read in assign from shared preferences with "0" or "wireless" as defaults; type picks the
     * receipt path after a successful payment.
     */
    String type, token, userID, centerName;
    /**
     * Greyscale receipt bitmap, built on the UI thread by generateImage and handed through this
     * field to BitmapWorkerTask.
     */
    private Bitmap b2;
    com.drarevel.mongezpay.model.ProgressDialog progressDialog;
    TextView nationalID, activityName;
    SharedPreferences preferences;
    Locale locale;
    private PrinterUtils printerUtils;
    /**
     * Set to true by the first BitmapWorkerTask and never reset in this class, so one activity
     * instance sends the bluetooth receipt at most once.
     */
    private boolean checkIsPrint = false;
    /**
     * Created on the first pay call, reused for later calls, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the saved language's resources.
        loadLanguage();
        setContentView(R.layout.activity_pay_expenses);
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
        activityName = findViewById(R.id.expensesName);
        assign();
    }

    /**
     * Must run after init's findViewById calls because it writes to activityName and toolbar; it
     * then registers this activity as PrinterUtils' listener and fills the rest of the screen
     * through getIntentData.
     */
    private void assign() {
        progressDialog = new ProgressDialog(PayExpenses.this);
        progress = new ProgressDialog(PayExpenses.this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        SharedPreferences printerType = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = printerType.getString("printerType", "wireless");

        // The service ID selects the pay endpoint and is passed back to InquiryExpenses; only
        // "217" and "258" map to an endpoint in pay.
        ServiceId = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");
        activityName.setText(ServiceName);
        // Only "en" gets the left arrow; the default "ar" and any other code get the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        /**- Bluetooth - */
        printerUtils = new PrinterUtils(PayExpenses.this);
        printerUtils.setListner(this);
        getIntentData();
    }

    private void getIntentData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Details = getIntent().getStringExtra("InvoiceDetails");
        NationalID = getIntent().getStringExtra("NationalID");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

        nationalID.setText(NationalID);
        textService.setText(ServiceCost);
        textTotal.setText(EndUserPay);
        textAmount.setText(AmountInServiceProvider);
        // A missing BalancePayable extra reads as false and hides the button, so no payment can
        // start from this screen.
        if (BalancePayable)
            pay.setVisibility(View.VISIBLE);
        else
            pay.setVisibility(View.GONE);

        try {
            // The list is created before parsing, so if Details is not a valid JSON array the
            // receipts still get a non-null list, holding whatever rows parsed before the failure,
            // and the adapter is never set. Each entry needs string Key and Value, e.g.
            // [{"Key":"Grade","Value":"3"}] gives one row, "Grade : 3".
            arrayListExp = new ArrayList<>();
            JSONArray array = new JSONArray(Details);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ExpensesModel model = new ExpensesModel();
                model.setKey(object.getString("Key"));
                model.setValue(object.getString("Value"));
                arrayListExp.add(model);
            }
            adapter_expenses adapterExpenses = new adapter_expenses(PayExpenses.this, arrayListExp);
            recycleDetails.setLayoutManager(new LinearLayoutManager(PayExpenses.this));
            recycleDetails.setAdapter(adapterExpenses);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClick() {

        // onBackPressed
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts InquiryExpenses with the same service ID and name rather than finishing
                // this screen.
                Intent intent = new Intent(PayExpenses.this, InquiryExpenses.class);
                intent.putExtra("serviceID", ServiceId);
                intent.putExtra("serviceName", ServiceName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast and leaves the button clickable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Blocks a second tap while the POST is in flight. Only a refused or failed
                    // payment turns clicking back on.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    pay(NationalID);
                } else {
                    Toast.makeText(PayExpenses.this, getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds the body from the caller's national ID plus the stored token, service ID and user ID,
     * then queues a POST; the callbacks run on the main thread and decide whether the button comes
     * back on.
     */
    private void pay(final String nationalID) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        // Stays empty for any ServiceId other than the two checked below.
        String url = "";
        if (ServiceId.equals("217"))
            url = "https://paygate.example//api/TuitionExpenses/PayMinistryofEducation";
        else if (ServiceId.equals("258"))
            url = "https://paygate.example//api/TuitionExpenses/FeesForThePreparatoryAndSecondarySchoolExams";
        JSONObject object = new JSONObject();
        // put only throws for a null name or a non-finite number, and neither occurs with these
        // string values.
        try {
            object.put("NationalNumber", nationalID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceId);
            object.put("CenterId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The spinner is hidden and the button re-enabled before parsing, so a
                            // reply without "Response" or "Message" lands in the catch with the
                            // button clickable; e.g. {"Response":"Success"} alone throws at
                            // "Message", and nothing is paid out or printed.
                            progressDialog.HideProgressDialog();
                            pay.setClickable(true);
                            String res = response.getString("Response");
                            String msg = response.getString("Message");
                            if (res.equals("Success")) {
                                // Paid: the button stays off whatever the printer does next, so
                                // the same bill cannot be paid twice.
                                pay.setClickable(false);
                                Toast.makeText(PayExpenses.this, getResources().getText(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                // BillNumber is read after the success toast; if it is absent the
                                // catch is reached with the button still off and no receipt
                                // printed.
                                operationID = response.getString("BillNumber");
                                // Any type other than "wireless" or "bluetooth" prints nothing,
                                // and the screen stays open with the button disabled.
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printerUtils.setBluetooth();
                            } else
                                Toast.makeText(PayExpenses.this, msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.HideProgressDialog();
                        // Any network or HTTP failure frees the button for another try.
                        // getClass().equals matches only the exact TimeoutError and ServerError
                        // classes, so subclasses get the generic message.
                        pay.setClickable(true);
                        Log.e("** err pay", error.toString());
                        if (error.getClass().equals(TimeoutError.class))
                            Toast.makeText(PayExpenses.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        else if (error.getClass().equals(ServerError.class))
                            Toast.makeText(PayExpenses.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(PayExpenses.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                    }
                });
        // 50,000 ms timeout. With a retry limit of -1, Volley's first retry check already finds no
        // attempt left, so the payment POST is never resent and the backoff multiplier of 0 never
        // applies.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(request);
    }

    private void loadLanguage() {
        // Replaces the process default locale and this activity's resource configuration, so
        // strings and layouts loaded afterwards follow the saved language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // The language code defaults to "ar" when none has been saved.
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Prints the receipt on the built-in printer and opens the result screen.
     */
    private String printReciept2() {
        int printStatus;

        try {
            // check printer status and take action according to status
            printStatus = printer.getPaperStatus();
            // Status 0 and 2 show the error dialog and return early without opening Result, and 1
            // prints. A failed voltage check returns with no dialog and no Result screen. Any
            // other status prints nothing but still reaches Result.
            if (printStatus == 0) {
                progress.Diaolg_erro(PayExpenses.this);
                return "No paper";

            } else if (printStatus == 1) {
                //check the battery status before printing
                if (!printer.voltageCheck()) {
                    //stop  for low battery
                    return "Low baterry";
                }
                String Date = GetCurrentDate();
                String Time = GetCurrentTime();

                // The logo comes first; printPhoto catches its own failures, so the text lines
                // still print if the image fails.
                printPhoto(R.drawable.logo_mobiwire);
                printer.printText("", true);
                printer.printText("          وزارة التربية والتعليم  ", true);
                printer.printText(ServiceName + "  ", true);
                printer.printText("الرقم القومي : " + NationalID, true);
                for (int i = 0; i < arrayListExp.size(); i++)
                    printer.printText(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), true);
                printer.printText("القيمة : " + AmountInServiceProvider, true);
                printer.printText("المدفوع : " + EndUserPay + " بزيادة " + ServiceCost + " ج فقط رسوم خدمة ", true);
                // The bill number line appears only after pay has stored a non-empty BillNumber.
                if (!operationID.equals("")) {
                    printer.printText("عملية دفع فورية ناجحة برقم " + operationID, true);
                }
                printer.printText("توقيت السداد  " + Time + "  " + Date, true);
                // Three empty lines end the receipt after the time line.
                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);
            }
            else if (printStatus == 2) {
                progress.Diaolg_erro(PayExpenses.this);
                return "Printing error";
            }


        } catch (Exception exc) {
            // Unlike the status-based returns, an exception while printing shows the error dialog
            // and then still falls through to open Result.
            progress.Diaolg_erro(PayExpenses.this);
            Log.e("**err", exc.toString());
        }

        // Result opens with key "200" after a normal print or after an exception; pay does not
        // read the returned string.
        Intent intent = new Intent(PayExpenses.this, com.drarevel.mongezpay.activities.Result.class);
        intent.putExtra("keyR", "200");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate() {
        Date now = new Date();
        // Locale.US keeps the digits and pattern fixed whatever default locale loadLanguage has
        // set.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdfDate.format(now.getTime());
    }

    public String GetCurrentTime() {

        Date now = new Date();
        // 24-hour hours and minutes, also fixed to Locale.US.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);
        return sdfTime.format(now.getTime());
    }

    /**
     * Reverses the bytes, not the characters, of the default-charset encoding; for ASCII input
     * such as "abc" this gives "cba".
     */
    public String reverse(String str) {
        byte[] strAsByteArray = str.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        String string = new String(result);
        return string;
    }

    public void printPhoto(int id) {
        try {

            // decodeResource returns null when the resource cannot be decoded, and that case is
            // logged instead of printed.
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), id);
            if (mBitmap != null) {

                // Utils.decodeBitmap turns the bitmap into the byte data that printImage takes,
                // together with the bitmap's own width and height.
                byte[] data = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();

                printer.printImage(data, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public void generateImage() {
        // Width follows the newimage drawable, while height is at least 900 px and grows with the
        // detail rows.
        int imgWidth = BitmapFactory.decodeResource(getResources(), R.drawable.newimage).getWidth();
        int imgHeight = Math.max(900, 410 + 35 * arrayListExp.size());
        Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
        // Rows advance 35 px from y = 170, with one 50 px gap after the second title. With n
        // detail rows the time line lands at 395 + 35n, so n = 14 gives 885, still inside 900, and
        // from n = 15 the height grows to keep it inside.
        int y = 170;

        Canvas canvas = new Canvas(bitmap);
        TextUtils writer = new TextUtils(canvas, this);
        writer.initCanvas(bitmap);
        writer.drawImage(bitmap.getWidth());
        writer.setTextSize(30);
        writer.drawTextCenter("وزارة التربية والتعليم", y);
        y += 35;
        writer.drawTextCenter("الدفع الفوري للمصاريف الدراسية", y);
        y += 50;
        writer.setTextSize(25);
        writer.drawTextRight("الرقم القومي : " + NationalID, y);
        y += 35;
        for (int i = 0; i < arrayListExp.size(); i++) {
            writer.drawTextRight(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), y);
            y += 35;
        }

        writer.drawTextRight(" القيمة : " + AmountInServiceProvider, y);
        y += 35;
        // Unlike printReciept2, this layout always draws the bill line, even when operationID is
        // empty.
        writer.drawTextRight("المدفوع بزيادة " + ServiceCost + " ج فقط رسوم", y);
        y += 35;
        writer.drawTextRight("عملية دفع فورية ناجحة برقم " + operationID, y);
        y += 35;

        writer.drawTextRight("توقيت السداد : " + GetCurrentDate() + "  " + GetCurrentTime(), y);
        // The grey copy goes into b2, and the actual print moves off the UI thread to
        // BitmapWorkerTask.
        b2 = printerUtils.convertGreyImg(bitmap);
        new BitmapWorkerTask().execute();

    }

    /**
     * On the bluetooth path pay calls printerUtils.setBluetooth; this callback then builds and
     * prints the receipt image when PrinterUtils invokes it.
     */
    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Runs printPicCode on a background thread; checkIsPrint is tested and set there, so any later
     * execute prints nothing.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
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
        // Stopping the queue halts its dispatcher threads once the screen is destroyed.
        if (requestQueue != null)
            requestQueue.stop();
        try {
            // unbindService throws IllegalArgumentException when conn is not bound from this
            // context; the catch lets destruction continue.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when myDevice is not registered
            // here; the catch absorbs it.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
