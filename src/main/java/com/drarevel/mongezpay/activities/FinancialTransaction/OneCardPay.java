/*
 * Shows a payment summary passed in by the previous screen, posts the payment with Volley, and
 * prints a receipt. onCreate applies the saved language, then init binds views and assign reads
 * stored credentials, picks the printer type and fills the views from the Intent extras. Tapping
 * pay calls pay, whose success handler stores the invoice id and prints either directly through
 * the Printer singleton (wireless) or, for Bluetooth, through PrinterUtils, which calls back
 * printImage on this activity as its registered listener. Fields filled by getIntentData and by
 * the response handler are shared state that both receipt builders read.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction;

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

public class OneCardPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    TextView textView_amount, textView_totalAmount, textView_commission;
    TextView textView_phone, textView_serviceCost, textView_numAcc;
    Button btn_pay;
    /**
     * Only operationID starts as an empty string; the other fields stay null until assign and
     * getIntentData fill them, and operationID is overwritten with the server's InvoiceId after a
     * successful payment.
     */
    String AmountInServiceProvider, ServiceCost, Commission, EndUserPay, phone, serviceID, num_acc, token, userID, operationID = "";
    String credit;
    String centerName = "";
    SharedPreferences preferences;
    Boolean BalancePayable;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    Toolbar toolbar;
    Locale locale;
    /**
     * Printer singleton used by the wireless receipt path: printReciept2 checks paper and voltage
     * on it, and printPhoto sends the logo through it.
     */
    Printer p = Printer.getInstance();
    private PrinterUtils printerUtils;
    /**
     * Greyscale receipt produced by generateImage and read by BitmapWorkerTask on its worker
     * thread, so it must be set before the task is executed.
     */
    private Bitmap b2;
    /**
     * Set once the Bluetooth image has been sent and never reset, so repeated printImage callbacks
     * on the same activity print at most one copy.
     */
    private boolean checkIsPrint = false;
    /**
     * Printer type from the printer_shared preferences, defaulting to wireless; only the values
     * wireless and bluetooth lead to a print in the success handler.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout is inflated with strings
        // for the saved language.
        loadLanguage();
        setContentView(R.layout.activity_one_card_pay);
        // init binds the views and then calls assign, which fills them from the Intent, so every
        // view is set before onClick wires the listeners.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_onecard);
        textView_amount = findViewById(R.id.amount_oneCard);
        textView_totalAmount = findViewById(R.id.total_oneCard);
        textView_commission = findViewById(R.id.commision_oneCard);
        textView_phone = findViewById(R.id.phone_oneCard);
        textView_serviceCost = findViewById(R.id.serviceCost_onecard);
        textView_numAcc = findViewById(R.id.numAcc_oneCard);
        btn_pay = findViewById(R.id.pay_oneCard);
        assign();
    }

    private void assign() {
        progressDialog = new ProgressDialog(this);
        // The queue uses a HurlStack built with VolleyNetwork's SSL socket factory; it is stopped
        // in onDestroy.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", 0);
        // Missing preferences fall back to the string 0, which is then sent unchanged as AgentId
        // and SecretKey.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName","0");
        // English gets a left arrow and Arabic a right arrow; any other language code leaves the
        // toolbar without a navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        type = getSharedPreferences("printer_shared", 0).getString("printerType", "wireless");
        printerUtils = new PrinterUtils(this);
        // Registering this activity as the PrinterUtils listener is what lets the Bluetooth path
        // call back printImage after a successful payment.
        printerUtils.setListner(this);
        getIntentData();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OneCardPay.this, OneCardInquiry.class);
                // Going back clears the task and restarts the inquiry screen instead of simply
                // finishing this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button stays unclickable until an error handler resets it, which blocks
                    // a second request while one is in flight; after a success it remains
                    // disabled.
                    btn_pay.setClickable(false);
                    // The account number from the inquiry screen goes into the cType query
                    // parameter, and 27 is the fixed service id sent in the body.
                    pay("27", num_acc);
                } else {
                    Toast.makeText(OneCardPay.this, OneCardPay.this.getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getIntentData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        serviceID = getIntent().getStringExtra("serviceID");
        num_acc = getIntent().getStringExtra("num_acc");
        // The pay button is shown only when BalancePayable was passed as true; a missing extra
        // counts as false and hides it.
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        textView_amount.setText(AmountInServiceProvider);
        textView_numAcc.setText(num_acc);
        textView_phone.setText(phone);
        textView_commission.setText(Commission);
        textView_totalAmount.setText(EndUserPay);
        textView_serviceCost.setText(ServiceCost);
        if (BalancePayable)
            btn_pay.setVisibility(View.VISIBLE);
        else
            btn_pay.setVisibility(View.GONE);

    }

    private void pay(String serviceId, String accountNumber) {
        JSONObject object = new JSONObject();
        // The body carries the stored agent id and token plus the amounts received from the
        // Intent; CustomerPhone is always sent empty.
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceId);
            object.put("CustomerPhone", "");
            object.put("AmountInServiceProvider", AmountInServiceProvider);
            object.put("ActualAmount", EndUserPay);
            object.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }
        String url = "https://payments.example//api/PaymentMobServices/PayInvoice?cType=" + accountNumber;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    Log.e("** response pay", object.toString());
                    // Only the Response values Success and Error are handled; any other value
                    // leaves the dialog and the disabled button as they are.
                    String response = object.getString("Response");
                    if (response.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(OneCardPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // With org.json, a JSON null InvoiceId comes back as the string null,
                        // which printReciept2 checks before printing the operation line.
                        operationID = object.getString("InvoiceId");
                        // Wireless printing runs at once; the Bluetooth path hands over to
                        // PrinterUtils, and the receipt image is only built when it calls
                        // printImage.
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printerUtils.setBluetooth();

                    } else if (response.equals("Error")) {
                        String message = object.getString("Message");
                        // The comparison is exact, trailing space included; on a match the stored
                        // session is overwritten with x and credit 0, and the user is sent to
                        // Login with the task cleared.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", 0);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(OneCardPay.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(OneCardPay.this, message, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                            btn_pay.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // Errors are told apart by exact class, so subclasses of TimeoutError or
                // ServerError fall into the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(OneCardPay.this, OneCardPay.this.getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(OneCardPay.this, OneCardPay.this.getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OneCardPay.this, OneCardPay.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 50000 ms timeout with a negative retry count and zero backoff means Volley does not
        // resend this POST after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(request);
    }

    private void loadLanguage() {
        String langCode = getLangCode();
        locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads key_lang from the lang preferences with ar as the default; loadLanguage and the
     * toolbar icon choice both depend on it.
     */
    private String getLangCode() {
        SharedPreferences sharedLang = getSharedPreferences("lang", 0);
        String language = sharedLang.getString("key_lang", "ar");
        Log.e("**code", language);
        return language;
    }

    private String printReciept2() {
        try {
            // Status 0, status 2 and low voltage show the error dialog and return early without
            // leaving the screen; status 1 with enough voltage prints the logo and text, then the
            // Result screen opens. An exception or any other status also reaches the Result
            // screen, after the dialog in the exception case.
            int staus = p.getPaperStatus();
            switch (staus) {
                case 0:
                    progressDialog.Diaolg_erro(OneCardPay.this);
                    return "No paper";
                case 1:
                    if (!p.voltageCheck()) {
                        progressDialog.Diaolg_erro(OneCardPay.this);
                        return "Low baterry";
                    } else {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        int logo = R.drawable.logo_mobiwire;
                        printPhoto(logo);
                        p.printText("         " + "شحن وان كارد", true);
                        p.printText("الرقم  : " + phone);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        // The operation line is skipped when the server returned a null invoice
                        // id, which arrives here as the string null.
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Phone and website pass through reverse, so for ASCII text such as abc
                        // the printer receives cba.
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);
                        // Three empty lines advance the paper after the footer.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    }
                    break;
                case 2:
                    progressDialog.Diaolg_erro(OneCardPay.this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(OneCardPay.this);
        }
        Intent intent = new Intent(OneCardPay.this, Result.class);
        // The Result screen receives the same service id 27 and an Arabic title through keyR and
        // typeR.
        intent.putExtra("keyR", "27");
        intent.putExtra("typeR", "شحن الوان كارد");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate() {
        java.util.Date now = new java.util.Date();
        // Locale.US fixes the yyyy-MM-dd output regardless of the default locale set in
        // loadLanguage; GetCurrentTime does the same for the 24-hour HH:mm pattern.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime());
        return date;
    }

    public String GetCurrentTime() {
        Date d = new Date();
        String time = new SimpleDateFormat("HH:mm", java.util.Locale.US).format(d.getTime());
        return time;
    }

    public String reverse(String str) {
        // Reverses the bytes of the default-charset encoding rather than the characters: a
        // three-byte input such as 123 becomes 321.
        byte[] strAsByteArray = str.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        return new String(result);
    }

    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), img);
            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into printer bytes, and the bitmap's own
                // width and height are passed alongside them to printImage.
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

    public void generateImage() {
        // The canvas is as wide as the newimage drawable and 900 pixels tall in ARGB_4444; the
        // header image is drawn first, and the text rows start at y 170 with 40 to 50 pixels
        // between rows, ending at 650.
        Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(OneCardPay.this.getResources(), R.drawable.newimage).getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bitmap);
        TextUtils nu = new com.drarevel.mongezpay.PrinterBluetooth.TextUtils(c, OneCardPay.this);
        nu.initCanvas(bitmap);
        nu.drawImage(bitmap.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        nu.setTextSize(30);
        nu.drawTextCenter("شحن الوان كارد", 170);
        nu.setTextSize(25);
        nu.drawTextRight("رقم التليفون : " + phone, 220);
        nu.drawTextRight("قيمة الفاتورة : " + AmountInServiceProvider, 270);
        nu.drawTextRight("اجمالي الفاتورة : " + EndUserPay, 320);
        nu.drawTextCenter("-----------------------------------------", 370);
        nu.drawTextRight("الوقت : " + time, 410);
        nu.drawTextRight("التاريخ : " + date, 450);
        nu.drawTextRight("اسم المركز : " + centerName, 490);
        nu.drawTextCenter("-----------------------------------------", 530);
        nu.drawTextCenter("خدمة العملاء", 570);
        nu.drawTextCenter(Info.Phone, 610);
        nu.drawTextCenter(Info.Website, 650);
        // The greyscale copy is stored in b2 before the task starts, because the task reads that
        // field on its worker thread.
        b2 = printerUtils.convertGreyImg(bitmap);
        new OneCardPay.BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
        // Each PrinterUtils callback rebuilds the image, but checkIsPrint lets only the first one
        // reach the printer.
        generateImage();
    }

    // Sends the receipt image to the Bluetooth printer once, off the UI thread.
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!checkIsPrint) {
                // Setting the flag before the print call makes any later task skip, even while
                // this print is still running.
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in assign.
        requestQueue.stop();
        try {
            // unbindService throws if the PrinterUtils connection was never bound, as on the
            // wireless path, so the exception is caught and logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the Bluetooth receiver was
            // not registered, which the catch absorbs.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
