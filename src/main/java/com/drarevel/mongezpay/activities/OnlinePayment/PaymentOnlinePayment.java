/*
 * Shows an online bill-payment confirmation built from intent extras. When the pay button is
 * tapped, it submits the payment through the Retrofit service and prints a receipt on success.
 * onCreate applies the saved language before inflating the layout; init then binds the views, and
 * assign reads the intent, saved credentials and printer type before getData fills the screen. A
 * successful payBill response stores the invoice id and branches on the stored printer type: the
 * "wireless" path prints text lines through the Printer singleton and opens Result, while the
 * "bluetooth" path hands control to PrinterUtils, which calls back printImage to render and print
 * a receipt bitmap on a background task.
 */
package com.drarevel.mongezpay.activities.OnlinePayment;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.ServerError;
import com.drarevel.mongezpay.Network.Service;
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.PrinterBluetooth.TextUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.Utils.AppUtils;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.PayBill;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PrinterUtils.InterfacePrinter so that PrinterUtils, given this activity as its
 * listener in assign, can call printImage back.
 */
public class PaymentOnlinePayment extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    /**
     * Starts empty and is set from the invoice id only on a "Success" response; the wireless
     * receipt skips the operation line when it equals the text "null".
     */
    private String operationID = "";
    private ProgressDialog progressDialog;
    private Button btnPay;
    private String ServiceID;
    private TextView txtNumber;
    private TextView txtName;
    private TextView txtService;
    private TextView txtTotal;
    private TextView txtAmount;
    private String AmountInServiceProvider;
    private String Commission;
    private String EndUserPay;
    /**
     * Singleton used only by the wireless receipt path for the paper status, voltage, text and
     * image calls.
     */
    Printer p = Printer.getInstance();
    private String Name;
    private String Number;
    private SharedPreferences preferences;
    private String userID;
    private String token;
    private String ServiceName;
    private TextView textToolbar;
    private TextView textName;
    private Toolbar toolbar;
    private String centerName;

    String date, time, ph, valueCh, totalach, header, clientName;
    /**
     * Guard so the background print task sends the receipt image at most once per activity
     * instance, even if printImage is called again.
     */
    private boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with strings from the saved
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_payment_on_line_payment);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_onlinePay);
        textToolbar = findViewById(R.id.serviceName);
        txtAmount = findViewById(R.id.amount);
        txtTotal = findViewById(R.id.total);
        txtService = findViewById(R.id.serviceCost);
        txtName = findViewById(R.id.name);
        txtNumber = findViewById(R.id.number);
        btnPay = findViewById(R.id.pay_online);
        textName = findViewById(R.id.textName);
        assign();
    }

    private void assign() {
        progressDialog = new ProgressDialog(this);
        // ServiceID is compared right after this without a null check, so the "ServiceID" extra
        // has to be present.
        ServiceID = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        // Three service IDs each switch the label beside the number to a different string
        // resource; any other ID keeps the label from the layout.
        if (ServiceID.equals("237")) {
            textName.setText(getResources().getString(R.string.mobile_num));
        } else if (ServiceID.equals("238")) {
            textName.setText(getResources().getString(R.string.registrationNumber));
        } else if (ServiceID.equals("239")) {
            textName.setText(getResources().getString(R.string.fawryCode));
        }
        // Only "en" gets a left arrow for back; any other code, including the default "ar", gets
        // the right arrow used for right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        textToolbar.setText(ServiceName);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing credentials default to "0" and are sent unchanged with the payment call.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "منجز للدفع الالكترونى";
        clientName = "اسم العميل";
        // This local variable shadows the userinfo preferences field; printer settings live in a
        // separate file, and an unset type selects the "wireless" path.
        SharedPreferences preferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = preferences.getString("printerType", "wireless");
        // Registers this activity as the listener, so a Bluetooth print started after payment ends
        // up in printImage.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        // getData writes into the views bound in init, so it has to run last.
        getData();
    }

    private void onClick() {
        // Back navigation restarts the enquiry screen with the same service ID and name and clears
        // the task instead of simply finishing this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", ServiceID);
                intent.putExtra("ServiceName", ServiceName);
                startActivity(intent);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
       // The button is disabled and the dialog shown before the request, so a second tap cannot
       // send another payment while one is pending.
       if (AppStatus.getInstance(getApplicationContext()).isOnline())
                {
                     btnPay.setClickable(false);
                     progressDialog.ShowProgressDialog(false);
                     payBill();
                }else {
                Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
            }
        });
    }

    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        String ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Name = getIntent().getStringExtra("Name");
        // Defaults to false, so without this extra the pay button is hidden and no payment can be
        // sent.
        boolean BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        Number = getIntent().getStringExtra("Number");

        txtAmount.setText(AmountInServiceProvider);
        txtName.setText(Name);
        txtService.setText(ServiceCost);
        txtTotal.setText(EndUserPay);
        txtNumber.setText(Number);

        // A name equal to the text "null" hides the name view here and also drops the name line
        // from the wireless receipt.
        if (Name.equals("null")) {
            txtName.setVisibility(View.GONE);
        } else {
            txtName.setText(Name);
        }
        if (BalancePayable) {
            btnPay.setVisibility(View.VISIBLE);
        } else {
            btnPay.setVisibility(View.GONE);
        }
    }

    private void payBill() {
        // The two empty strings fill payBill parameters this screen does not supply; the amounts
        // and commission go out as the same strings received in the intent.
        Call<PayBill> call = Service.getService().creatRetrofite().payBill(userID, token, ServiceID, Number,
                "", AmountInServiceProvider, EndUserPay, Commission, Name, "");
        call.enqueue(new Callback<PayBill>() {
            @Override
            public void onResponse(@NonNull Call<PayBill> call, @NonNull Response<PayBill> response) {
                // Both callbacks re-enable the button and hide the dialog first. A successful
                // payment then makes the button unclickable again so the bill is paid only once.
                progressDialog.HideProgressDialog();
                btnPay.setClickable(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String res = response.body().getResponse();
                        // Only an exact "Success" or "Error" is handled; any other response text
                        // leaves the screen as it is, with the button clickable again.
                        if (res.equals("Success")) {
                            // Stored before printing because both receipt layouts include it.
                            operationID = response.body().getInvoiceId();
                            btnPay.setClickable(false);
                            progressDialog.HideProgressDialog();
                            Toast.makeText(PaymentOnlinePayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                            // "wireless" prints at once and then opens Result; "bluetooth" only
                            // starts the connection, and printing follows later through
                            // printImage; any other stored type prints nothing and stays here.
                            if (type.equals("wireless")) {
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                printerUtils.setBluetooth();
                            }
                        } else if (res.equals("Error")) {
                            String msg = response.body().getMessage();
                            // The message must match exactly, including the trailing space. On a
                            // match, the saved token and user id become "x" and credit becomes "0"
                            // before Login opens in a fresh task.
                            if (msg.equals("Invalied SecretKey ")) {
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(PaymentOnlinePayment.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(PaymentOnlinePayment.this, msg, Toast.LENGTH_SHORT).show();
                                progressDialog.HideProgressDialog();
                            }
                        }
                    } else {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progressDialog.HideProgressDialog();
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<PayBill> call, Throwable t) {
                Log.e("** err pay",t.toString());
                progressDialog.HideProgressDialog();
                btnPay.setClickable(true);
                // The toast shown depends on the cause: a timeout, a ServerError, or anything
                // else.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sets both the process default locale and the resources configuration, so formatting that
     * uses the default locale changes along with string lookup.
     */
    private void loadLanguage() {
        String langPref = getLangCode();
        Locale locale = new Locale(langPref);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is used when no language has been saved.
        String langCode = preferences.getString("key_lang", "ar");
        return langCode;
    }

    /**
     * The returned status is ignored by the caller. Paper status 0 or 2 shows the error dialog and
     * returns without leaving; status 1 with a failed voltage check returns with no message; a
     * finished print, any other status, or an exception (after the error dialog) falls through to
     * open Result.
     */
    private String printReciept2() {
        try {
            int stat = p.getPaperStatus();
            if (stat == 0) {
                progressDialog.Diaolg_erro(this);
                return "No paper";
            } else if (stat == 1) {
                if (p.voltageCheck()) {
                    String currentDate = GetCurrentDate();
                    String currentTime = GetCurrentTime();
                    printPhoto(R.drawable.logo_mobiwire);
                     p.printText("      " + ServiceName, true);
                    // Names detected as Arabic print as they are, while other names go through
                    // reverse first; the leading spaces on the fixed lines set their position on
                    // the roll.
                    if (!Name.equals("null")) {
                        if (AppUtils.isProbablyArabic(Name)){
                            p.printText(Name, true);
                        }else {
                            p.printText(reverse(Name), true);
                        }
                    }
                    p.printText( " رقم التليفون : " + Number, true);
                    p.printText( " قيمة الفاتورة : " + AmountInServiceProvider, true);
                    p.printText( " اجمالي التكلفة : " + EndUserPay, true);
                    if (!operationID.equals("null")) {
                        p.printText( " رقم العملية : " + operationID, true);
                    }
                    p.printText( "-------------------------------", true);
                    p.printText("الوقت" + "                       " + currentTime, true);
                    p.printText( "التاريخ" + "                 " + currentDate, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText( "-------------------------------", true);
                    p.printText( "             خدمة العملاء", true);
                    // The phone and website also pass through reverse before printing.
                    p.printText( "           " + reverse(Info.Phone), true);
                    p.printText( "         " + reverse(Info.Website), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                } else {
                    return "Low baterry";
                }
            } else if (stat == 2) {
                progressDialog.Diaolg_erro(this);
                return "Printing error";
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err" , e.toString());
        }
        Intent intent = new Intent(PaymentOnlinePayment.this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate() {
        Date today = new Date();
        // Locale.US keeps ASCII digits whatever default loadLanguage set; the pattern gives a
        // four-digit year, then a two-digit month and day, separated by hyphens.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String levelDate = formatter.format(today.getTime());
        return levelDate;
    }

    public String GetCurrentTime() {
        Date today = new Date();
        // Uses a 24-hour clock, so a quarter past two in the afternoon prints as 14:15.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        String levelDate = formatter.format(today.getTime());
        return levelDate;
    }

    /**
     * Reverses the encoded bytes in the platform default charset, not the characters, then decodes
     * them again; "abc" becomes "cba".
     */
    public String reverse(String myString) {
        byte[] strAsByteArray = myString.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        }
        return new String(result);
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and passes the bytes with the
     * bitmap's width and height to Printer. A missing resource or any exception is only logged, so
     * the text lines still print afterwards.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int imgHeight = mBitmap.getHeight();
                int imgWidth = mBitmap.getWidth();
                p.printImage(command, imgWidth, imgHeight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    private String type;
    private PrinterUtils printerUtils;

    /**
     * Draws the receipt onto a blank bitmap the size of the background drawable: first the logo at
     * the top-left, then text rows, and finally a grey conversion into b2, which a background task
     * prints.
     */
    public void generateImage() {
        int y = 0;
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        TextUtils textUtils = new TextUtils(canvas);
        textUtils.initCanvas(bitmap);

        Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);
        // The first row starts 100 pixels above the logo's bottom edge. For example, a 300-pixel
        // logo puts the title at y 200 and the number at 250; the next rows are 50 pixels apart,
        // and the rows after the first divider are 40 apart.
        y = (b1.getHeight() - 100);
        try {
            canvas.drawBitmap(b1, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("تعاقد خط ارضي", y);
        y += 50;
        textUtils.setTextSize(25);
        textUtils.drawTextRight("الرقم : " + Number, y);
        y += 50;
        textUtils.drawTextRight("قيمة الشحن : " + AmountInServiceProvider, y);
        y += 50;
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, y);
        y += 50;
        textUtils.drawTextRight("رقم العملية : " + operationID, y);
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
        // b2 must be set before the task starts, because doInBackground reads this field.
        b2 = printerUtils.convertGreyImg(bitmap);
        new BitmapWorkerTask().execute();
    }

    /**
     * Callback from PrinterUtils; the image is rebuilt on each call, but the checkIsPrint guard
     * lets only the first one reach the printer.
     */
    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Unbinding a connection that was never bound throws, so the exception is caught and logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // If the receiver was never registered, the exception is caught and logged instead of
            // crashing onStop.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap b2;

    /**
     * Runs printPicCode off the UI thread, sharing the checkIsPrint flag and the b2 bitmap with
     * the activity.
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
}
