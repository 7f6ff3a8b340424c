/*
 * Pays a company invoice that frg_CompanyInvoices found and prints its receipt. getData copies the
 * phone and the amounts from the intent into fields and views. The pay button, after a
 * connectivity check, posts them with the stored agent id and key through a Volley queue. On
 * success the InvoiceId is kept in operationID and the "printerType" preference picks the receipt
 * path: "wireless" prints text lines directly and then opens Result, while "bluetooth" goes
 * through PrinterUtils, whose printImage callback draws a receipt bitmap and sends it from a
 * background task. onStop and onDestroy release the PrinterUtils receiver and service connection.
 */
package com.drarevel.mongezpay.activities.CompanyInvoices;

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

/**
 * Shows the company invoice frg_CompanyInvoices looked up, pays it and prints the receipt on the
 * printer chosen in the settings.
 */
public class CompanyInvoicesPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    Toolbar  toolbar;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Read once in assign; centerName appears on both receipt forms and falls back to "0".
     */
    String   token, userID, centerName;
    TextView txt_phone, txt_amount, txt_commision, txt_serviceCost, txt_totalAmount;
    /**
     * Kept as the Strings received in the intent; they are shown, sent and printed without being
     * parsed.
     */
    String   phoneNum, AmountInServiceProvider, ServiceCost, EndUserPay, Commission;
    /**
     * Empty until a payment succeeds, then the server's InvoiceId; it holds the text "null" when
     * the server sent a JSON null.
     */
    String   operationID = "";
    Button   pay;
    ProgressDialog progressDialog;

    //print
    private PrinterUtils printerUtils;
    private Bitmap  b2;
    /**
     * Set by the first BitmapWorkerTask, so later printImage callbacks draw an image but print
     * nothing.
     */
    private boolean checkIsPrint = false;
    Locale  locale;
    Printer p = Printer.getInstance();
    /**
     * Defaults to "wireless" when no printer type was ever saved.
     */
    String  type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_company_invoices_pay);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_companyInvoicesPay);
        txt_phone = findViewById(R.id.phone_companyInvoice);
        txt_amount = findViewById(R.id.amount_companyInvoice);
        txt_serviceCost = findViewById(R.id.serviceCost_companyInvoice);
        txt_commision = findViewById(R.id.commision_companyInvoice);
        txt_totalAmount = findViewById(R.id.total_companyInvoice);
        pay = findViewById(R.id.pay_companyInvoice);
        progressDialog = new ProgressDialog(this);
        assign();
    }

    private void assign() {
        // Created once per screen here and reused by every pay tap.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        type = getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        // Registering this activity lets PrinterUtils reach printImage once the Bluetooth path is
        // ready to print.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

        // Must run after init has found the text views it fills.
        getData();
    }

    /**
     * frg_CompanyInvoices opens this screen only for a found invoice and sends no BalancePayable,
     * so the pay button stays as inflated.
     */
    private void getData() {
        // A missing extra gives null: the view shows no text, and put with a null value leaves
        // that key out of the request body.
        phoneNum = getIntent().getStringExtra("phone");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");

        txt_phone.setText(phoneNum);
        txt_amount.setText(AmountInServiceProvider);
        txt_serviceCost.setText(ServiceCost);
        txt_commision.setText(Commission);
        txt_totalAmount.setText(EndUserPay);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CompanyInvoicesPay.this, CompanyInvoice.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Locked before the request so a second tap cannot pay the invoice twice.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payInvoice();
                } else {
                    Toast.makeText(CompanyInvoicesPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The amounts go to the server exactly as the previous screen passed them; no total is
     * computed here.
     */
    private void payInvoice() {
        JSONObject job = new JSONObject();
        try {
            job.put("AgentId", userID);
            job.put("SecretKey", token);
            job.put("Phone", phoneNum);
            job.put("AmountInServiceProvider", AmountInServiceProvider);
            // ActualAmount is the total the customer pays, as in the other pay requests.
            job.put("ActualAmount", EndUserPay);
            job.put("Commission", Commission);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.paygate.example//api/CompanyInvoices/Pay", job, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String res = response.getString("Response");
                    // On success the button stays locked, so the paid invoice cannot be submitted
                    // again from this screen.
                    if (res.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(CompanyInvoicesPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Read after the toast; if InvoiceId is absent, getString throws, printing
                        // is skipped and the catch below runs.
                        operationID = response.getString("InvoiceId");
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printerUtils.setBluetooth();
                        }
                    } else if (res.equals("Error")) {
                        String msgError = response.getString("Message");
                        // Same text frg_CompanyInvoices treats as an expired session.
                        if (msgError.equals("Invalied SecretKey")) {
                            // The token and id become "x" and the credit "0" before Login opens on
                            // a fresh task.
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(CompanyInvoicesPay.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(CompanyInvoicesPay.this, msgError, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            pay.setClickable(true);
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    progressDialog.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay ", error.toString());
                // A transport failure gives no confirmation, so the button is unlocked for another
                // try.
                progressDialog.HideProgressDialog();
                pay.setClickable(true);
                // Only the exact classes match; subclasses fall through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CompanyInvoicesPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CompanyInvoicesPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CompanyInvoicesPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // One attempt only, so a slow payment is never submitted twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        // The listeners run on the main thread, which lets them show toasts and start activities.
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        return getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }

    /**
     * Paper status 0 or 2, or a low battery, keeps the agent on this screen; otherwise Result
     * opens.
     */
    private String printReciept2() {
        try {
            // Only status 1 leads to printing; any value other than 0, 1 or 2 skips printing and
            // still opens Result.
            int status = p.getPaperStatus();
            if (status == 0) {
                progressDialog.Diaolg_erro(this);
                return "No paper";
            } else if (status == 2) {
                progressDialog.Diaolg_erro(this);
                return "Printing error";
            } else if (status == 1) {
                // A failed check returns before Result opens, so the agent stays here with the
                // payment already made.
                if (p.voltageCheck()) {
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();

                    // The logo goes first and the lines follow in call order, from top to bottom
                    // on the paper.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("         " + "فواتير الشركات", true);
                    p.printText("رقم التليفون : " + phoneNum);
                    p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                    p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                    // Leaves the operation line out when the server gave a null InvoiceId, which
                    // getString turned into the text "null".
                    if (!operationID.equals("null"))
                        p.printText(" رقم العملية : " + operationID, true);
                    p.printText("-------------------------------", true);
                    p.printText("الوقت                       " + time, true);
                    p.printText("التاريخ                 " + date, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("-------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    // The blank lines advance the paper past the last line of text.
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

        // Result gets the fixed key "76" and the Arabic service name used as this receipt's
        // heading.
        Intent intent = new Intent(CompanyInvoicesPay.this, Result.class);
        intent.putExtra("keyR", "76");
        intent.putExtra("typeR", "فواتير الشركات");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate() {
        // Locale.US keeps the digits ASCII whatever language loadLanguage set.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Same Locale.US rule; a 24-hour clock, so 2:05 pm prints as "14:05".
     */
    public String GetCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Reverses the bytes, as the other receipts do for the Latin phone and website lines.
     */
    public String reverse(String source) {
        // getBytes uses the platform charset, so the reversal keeps characters whole only for
        // single-byte text, e.g. "123" becomes "321".
        byte[] text = source.getBytes();
        byte[] bytes = new byte[text.length];
        for (int i = 0; i < text.length; i++) {
            bytes[i] = text[text.length - i - 1];
        }
        return new String(bytes);
    }

    public void printPhoto(int img) {
        try {
            // decodeResource returns null for a resource that is not a bitmap; that case is logged
            // and the logo is skipped.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                // The bytes from Utils.decodeBitmap go to the printer together with the bitmap's
                // width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                p.printImage(command, bmp.getWidth(), bmp.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Draws the Bluetooth receipt on a bitmap: a title at size 30 and body rows at size 25, about
     * 40 to 50 px apart, from 170 down to 690, leaving room below within the 900 px height.
     */
    public void generateImage() {
        // The receipt canvas takes the template's width and a fixed 900 px height.
        Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.newimage).getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bitmap);
        textUtils.drawImage(bitmap.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فواتير الشركات", 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + phoneNum, 220);
        textUtils.drawTextRight("قيمة الفاتورة : " + AmountInServiceProvider, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, 320);
        // Unlike the text receipt, this line is always drawn, even when operationID is "null".
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);
        textUtils.drawTextCenter("-----------------------------------------", 410);
        textUtils.drawTextRight("الوقت : " + time, 450);
        textUtils.drawTextRight("التاريخ : " + date, 490);
        textUtils.drawTextRight("اسم المركز : " + centerName, 530);
        textUtils.drawTextCenter("-----------------------------------------", 570);
        textUtils.drawTextCenter("خدمة العملاء", 610);
        // The phone and website are drawn unreversed here, unlike the text receipt.
        textUtils.drawTextCenter(Info.Phone, 650);
        textUtils.drawTextCenter(Info.Website, 690);
        // b2 is set before the task starts because doInBackground reads it on a worker thread.
        b2 = printerUtils.convertGreyImg(bitmap);
        // execute runs doInBackground off the main thread, so sending the image does not block the
        // UI.
        new BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
        // Each callback redraws the image; checkIsPrint alone decides whether it is printed.
        generateImage();
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            // Prints once per screen even if PrinterUtils calls back again.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // The unbind comes after super, and any failure from it is caught so that leaving the
        // screen never crashes.
        super.onDestroy();
        try {
            // Throws when no Bluetooth print bound the service on this screen.
            unbindService(PrinterUtils.conn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was not
            // registered; the catch absorbs that case, for example when the wireless path was
            // used.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
