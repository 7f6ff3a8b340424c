/*
 * Shows the payment breakdown for one online bill taken from intent extras, sends the payment to
 * the server when the agent confirms, and prints a receipt. onCreate applies the stored language,
 * then init and assign read the extras and preferences, and getData fills the views. A tap on pay
 * calls payBill, which posts a Volley request. On success it either prints text lines straight to
 * the built-in printer (printReciept2, then opens Result) or hands off to PrinterUtils over
 * Bluetooth, which calls printImage back to render a receipt bitmap and print it on a background
 * task. Both print paths read the shared fields set from the extras and from the payment reply, so
 * those fields must be filled before printing starts.
 */
package com.drarevel.mongezpay.activities.OnlinePayment;

import android.annotation.SuppressLint;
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
import com.drarevel.mongezpay.Utils.AppUtils;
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

public class PaymentListOnlinePayment extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private TextView txtToolbar, txtAmount, txtTotal, txtService, txtName, txtNumber;
    private Button btnPay;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Read from the "userinfo" and "printer_shared" preferences in assign; missing values become
     * "0", and the printer type defaults to "wireless".
     */
    private String token, userID, ServiceID, number, centerName, type;
    private SharedPreferences preferences;
    /**
     * Filled from intent extras. They are sent back to the server in payBill and printed on both
     * receipt layouts.
     */
    private String AmountInServiceProvider, EndUserPay, Commission, CustomerName, ServiceName, Key, Value;
    /**
     * Set only in the success reply when typeCards is true; otherwise it stays null and neither
     * receipt prints it.
     */
    private String ChargeCode;
    private String CardSerial;
    /**
     * True only for the three service IDs listed in assign. It decides whether the reply is read
     * for a charge code and serial, and whether the receipts show them.
     */
    private boolean typeCards = false;

    /**
     * Singleton printer handle used only by the wireless path (printReciept2 and printPhoto).
     */
    private Printer printer = Printer.getInstance();

    /**
     * Starts empty and is replaced by the reply's InvoiceId. printReciept2 skips the line when it
     * is the literal string "null".
     */
    private String operationID = "";
    private PrinterUtils printerUtils;
    /**
     * Grey receipt image that generateImage produces and BitmapWorkerTask sends to the Bluetooth
     * printer.
     */
    private Bitmap codeBitmap;
    /**
     * Created lazily on the first payment and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the stored locale's resources.
        loadLanguage();
        setContentView(R.layout.activity_payment_list_online_payment);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_onlinePay);
        txtToolbar = findViewById(R.id.serviceName);
        txtAmount = findViewById(R.id.amount);
        txtTotal = findViewById(R.id.total);
        txtService = findViewById(R.id.serviceCost);
        txtName = findViewById(R.id.name);
        txtNumber = findViewById(R.id.number);
        btnPay = findViewById(R.id.pay_online);

        assign();
    }

    private void assign() {
        progressDialog = new ProgressDialog(this);
        // English gets a left arrow. Every other stored code, including the default "ar", gets a
        // right arrow for right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else toolbar.setNavigationIcon(R.drawable.right__arrow);

        ServiceID = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        Key = getIntent().getStringExtra("Key");
        Value = getIntent().getStringExtra("Value");

        // The card-type check compares the ServiceID extra as a string. A missing extra would
        // throw here before any view is filled.
        if (ServiceID.equals("491") || ServiceID.equals("825") || ServiceID.equals("637")) {
            typeCards = true;
        }
        txtToolbar.setText(ServiceName);

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        SharedPreferences preferences1 = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = preferences1.getString("printerType", "wireless");

        // PrinterUtils is given this activity as its InterfacePrinter listener, so its callback
        // reaches printImage below.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

        getData();
    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the enquiry screen with the same four extras it was opened with, so
                // that screen can rebuild the same service.
                Intent intent = new Intent(PaymentListOnlinePayment.this, EnquiryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", ServiceID);
                intent.putExtra("ServiceName", ServiceName);
                intent.putExtra("Key", Key);
                intent.putExtra("Value", Value);
                startActivity(intent);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, the button is disabled and the progress dialog shown before the
                // request goes out. Only the network error listener in payBill makes it clickable
                // again; a server reply of either kind leaves it disabled.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    btnPay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payBill();
                } else {
                    Toast.makeText(PaymentListOnlinePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fills the screen from the extras passed by the enquiry step. No amounts are computed here;
     * the server-supplied strings are shown as given.
     */
    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        String ServiceCost = getIntent().getStringExtra("ServiceCost");
        number = getIntent().getStringExtra("number");
        boolean BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

        txtAmount.setText(AmountInServiceProvider);
        txtTotal.setText(EndUserPay);
        txtName.setText(CustomerName);
        txtService.setText(ServiceCost);
        txtNumber.setText(number);
        // The server's missing name arrives as the text "null", which is why the string is
        // compared here. The receipts use the same test.
        if (CustomerName.equals("null"))
            txtName.setVisibility(View.GONE);
        else
            txtName.setText(CustomerName);

        // BalancePayable defaults to false, so the pay button stays hidden unless the caller sets
        // the extra to true.
        if (BalancePayable) {
            btnPay.setVisibility(View.VISIBLE);
        } else {
            btnPay.setVisibility(View.GONE);
        }
    }

    // Load Language
    private void loadLanguage() {
        // Sets both the process default locale and the resource configuration, using the code
        // saved under "key_lang".
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    private void payBill() {
        // The query parameter cType is completed with the Value extra when the request URL is
        // built below.
        String mURL = "https://api.example//api/PaymentMobServices/PayInvoice?cType=";
        // One queue per activity, built on a HurlStack with the socket factory from VolleyNetwork,
        // and reused for later taps.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            // The stored token travels in the body as SecretKey. The server's "Invalied SecretKey
            // " reply below is what triggers the logout.
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", number);
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonObject.put("ActualAmount", EndUserPay);
            jsonObject.put("Commission", Commission);
            jsonObject.put("CustomerName", CustomerName);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }
        String url = mURL + Value;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String reply = response.getString("Response");
                    // Only "Success" and "Error" are handled. Any other Response value leaves the
                    // progress dialog showing.
                    if (reply.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        if (typeCards) {
                            // getString throws JSONException if a card reply lacks these keys. The
                            // catch below then hides the dialog, and no receipt is printed.
                            ChargeCode = response.getString("ChargeCode");
                            CardSerial = response.getString("CardSerial");
                        }
                        Toast.makeText(PaymentListOnlinePayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");

                        // The printer type from preferences chooses the receipt path. An
                        // unrecognised type prints nothing and stays on this screen.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printerUtils.setBluetooth();
                        }
                    } else if (reply.equals("Error")) {
                        String message = response.getString("Message");

                        // The server message is matched exactly, including the trailing space. A
                        // match overwrites the stored credentials with "x" and credit with "0",
                        // then starts Login on a new, cleared task.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(PaymentListOnlinePayment.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PaymentListOnlinePayment.this, message, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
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
                btnPay.setClickable(true);
                Log.e("** err pay", error.toString());
                // Class equality is exact, so only TimeoutError and ServerError themselves get
                // their own messages; any other error gets the generic retry text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PaymentListOnlinePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PaymentListOnlinePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(PaymentListOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });
        int MY_SOCKET_TIMEOUT_MS = 50000;//50 sec
        // The arguments are a 50 000 ms timeout, a retry count of -1 and a backoff of 0. With -1,
        // Volley's retry policy has no attempt left after the first failure, so the request is
        // sent once.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, -1, 0.0f));
        requestQueue.add(objectRequest);
    }

    /**
     * Status 0 and 2 show the error dialog and return without leaving the screen. A failed voltage
     * check also returns early. Status 1 prints every line, and any other status prints nothing.
     * Both of those cases, and any caught exception, then open Result with the ServiceID.
     */
    private String printReciept2() {

        try {
            int status = printer.getPaperStatus();
            if (status == 0) {
                progressDialog.Diaolg_erro(this);
                return "No paper";
            } else if (status == 1) {
                boolean voltage = printer.voltageCheck();
                if (!voltage) {
                    return "Low baterry";
                }
                final String date = GetCurrentDate();
                final String time = GetCurrentTime();
                final int imgId;
                imgId = R.drawable.logo_mobiwire;
                printPhoto(imgId);
                printer.printText("      " + ServiceName, true);
                // Names judged Arabic by AppUtils are printed as given. Others are byte-reversed
                // first, for example "Ali" becomes "ilA". The phone and website lines below are
                // reversed the same way.
                if (!CustomerName.equals("null")) {
                    if (AppUtils.isProbablyArabic(CustomerName))
                        printer.printText(CustomerName, true);
                    else
                        printer.printText(reverse(CustomerName), true);
                }

                if (typeCards) {
                    printer.printText(" كود الكارت : " + ChargeCode, true);
                    printer.printText(" السيريال : " + CardSerial, true);
                }
                printer.printText("الرقم : " + number, true);
                printer.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                printer.printText(" اجمالي التكلفة : " + EndUserPay, true);
                // The operation line is skipped only when InvoiceId came back as the text "null".
                if (!operationID.equals("null"))
                    printer.printText(" رقم العملية : " + operationID, true);

                printer.printText("-------------------------------", true);
                printer.printText("الوقت                       " + time, true);
                printer.printText("التاريخ                 " + date, true);
                printer.printText("اسم المركز : " + centerName, true);
                printer.printText("-------------------------------", true);
                printer.printText("             خدمة العملاء", true);
                printer.printText("           " + reverse(Info.Phone), true);
                printer.printText("         " + reverse(Info.Website), true);
                // The three blank lines feed paper past the last printed line.
                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);

            } else if (status == 2) {
                progressDialog.Diaolg_erro(this);
                return "Printing error";
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    /**
     * A fixed Locale.US keeps the date digits and format independent of the default locale that
     * loadLanguage sets. GetCurrentTime does the same for an "HH:mm" value such as 14:05.
     */
    public String GetCurrentDate() {
        Date currentTime = new Date();

        String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentTime.getTime());

        return dateString;
    }

    public String GetCurrentTime() {
        Date currentTime = new Date();

        String timeString = new SimpleDateFormat("HH:mm", Locale.US).format(currentTime.getTime());

        return timeString;
    }

    /**
     * Reverses the bytes of the platform-default encoding of the input, not its characters. For
     * ASCII input this matches a character reversal: "abc" gives "cba".
     */
    public String reverse(String input) {
        byte[] strAsByteArray = input.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        return new String(result);
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap into printer command bytes, and
     * sends them with the bitmap's width and height. A missing or undecodable resource is only
     * logged, and the text lines still print.
     */
    public void printPhoto(int imgId) {

        try {
            Bitmap bmp = BitmapFactory.decodeResource(
                    getResources(), imgId);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();

                printer.printImage(command, w, h);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a payment was attempted, hence the null check.
        if (requestQueue != null)
            requestQueue.stop();
        try {
            // PrinterUtils.conn and PrinterUtils.myDevice are shared static fields. Unbinding or
            // unregistering one that was never bound or registered throws, and the exception is
            // swallowed so teardown continues.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the receipt on a 900-pixel-high ARGB_4444 canvas whose width is taken from the
     * newimage drawable. Text starts at y = 120, and each step adds 50 (40 after the first
     * divider). Without card lines the website ends at y = 700. With cards, two more 50-pixel
     * steps push it to 800, which is still inside the canvas.
     */
    public void generateImage() {
        final int h = 900;
        final int w = BitmapFactory.decodeResource(getResources(), R.drawable.newimage).getWidth();
        Bitmap bitmapBgFeature = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas mCanvasBgFeature = new Canvas(bitmapBgFeature);
        final TextUtils textUtils = new TextUtils(mCanvasBgFeature, this);
        textUtils.initCanvas(bitmapBgFeature);

        int y = 120;
        textUtils.drawImage(bitmapBgFeature.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        String name = ServiceName;
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(name, y += 50);
        textUtils.setTextSize(25);

        if (typeCards) {
            String codeCard = " كود الكارت : " + ChargeCode;
            textUtils.drawTextRight(codeCard, y += 50);

            String serialCard = " السيريال : " + CardSerial;
            textUtils.drawTextRight(serialCard, y += 50);

        }
        String phone = "الرقم : " + number;
        textUtils.drawTextRight(phone, y += 50);

        String amountBill = "قيمة الشحن : " + AmountInServiceProvider;
        textUtils.drawTextRight(amountBill, y += 50);

        String totalCost = "اجمالي التكلفة : " + EndUserPay;
        textUtils.drawTextRight(totalCost, y += 50);

        // Unlike the wireless receipt, the operation number is drawn even when it is "null" or
        // empty.
        String serialNum = "رقم العملية : " + operationID;
        textUtils.drawTextRight(serialNum, y += 50);

        textUtils.drawTextCenter("-----------------------------------------", y += 50);

        textUtils.drawTextRight("الوقت : " + time, y += 40);
        textUtils.drawTextRight("التاريخ : " + date, y += 40);
        textUtils.drawTextRight("اسم المركز : " + centerName, y += 40);

        textUtils.drawTextCenter("-----------------------------------------", y += 40);
        textUtils.drawTextCenter("خدمة العملاء", y += 40);
        textUtils.drawTextCenter(Info.Phone, y += 40);
        textUtils.drawTextCenter(Info.Website, y += 40);

        // The coloured canvas is turned into a grey image by PrinterUtils before it is stored for
        // the background print task.
        codeBitmap = printerUtils.convertGreyImg(bitmapBgFeature);

        new BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Set on the first background print, so later printImage callbacks on this activity skip
     * printing.
     */
    private boolean checkIsPrint = false;

    @SuppressLint("StaticFieldLeak")
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The flag is checked and set on the AsyncTask worker thread. printPicCode runs there
            // too, off the UI thread.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(codeBitmap);
            }
            return null;
        }
    }

}
