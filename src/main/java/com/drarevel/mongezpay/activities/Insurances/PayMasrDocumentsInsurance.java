/*
 * Shows an insurance enquiry whose bills arrive in the intent, pays them in one request and prints
 * a receipt. onCreate sets the locale. init then binds the views, and assign reads the stored
 * session and printer type before getData fills the screen and builds the shared list of detail
 * rows. The pay button locks itself and calls payment(). On success, the printer type read in
 * assign picks the path. printReciept2 prints line by line on the built-in printer and opens
 * Result. The bluetooth path goes through PrinterUtils; its registered listener method printImage
 * renders the receipt with generateImage and prints it from BitmapWorkerTask. list, operationID
 * and the amounts are read by the screen and by both receipt forms, so operationID only carries
 * meaning after a successful payment.
 */
package com.drarevel.mongezpay.activities.Insurances;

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
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.adapter.AdapterDynamicList;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BILModelList;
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
 * Pay screen for an insurance enquiry the server answered as service 420. Unlike PayInsurances it
 * lists the bills of the "BIL" array and pays through PayInvoice with the enquiry's CPRID, then
 * prints the receipt and opens Result.
 */
public class PayMasrDocumentsInsurance extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    Toolbar  toolbar;
    TextView txtCustomerName, txtInsuranceNumber, textService, textTotal, textAmount, titleName;
    Button   pay;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Read once in assign from the userinfo preferences, each defaulting to "0"; token and userID
     * go with the payment request, and centerName is printed on both receipts.
     */
    String   token, userID, centerName;
    /**
     * All are set in getData straight from intent extras and stay strings; they are sent to the
     * server and printed exactly as received.
     */
    String   AmountInServiceProvider, ServiceCost, EndUserPay, Commission, CustomerName, InsuranceNumber, ServiceName, CPRID;
    private String ServiceID;
    /**
     * When false the pay button is hidden, so payment() cannot be started from this screen.
     */
    Boolean  BalancePayable;
    /**
     * Invoice id of a successful payment; it is empty until then and is printed on both receipt
     * forms.
     */
    String   operationID = "";
    Locale   locale;
    /**
     * Printer type from printer_shared, "wireless" by default; after a successful payment only
     * "wireless" and "bluetooth" start printing, and any other value prints nothing.
     */
    String   type = "";
    Printer  printer = Printer.getInstance();
    /**
     * The enquiry's DynamicList rows followed by one row per bill; shown on screen and printed.
     */
    private ArrayList<DynamicListItem> list;
    private PrinterUtils printerUtils;
    /**
     * Read and set only by BitmapWorkerTask; nothing in this class clears it again.
     */
    private boolean checkIsPrint = false;
    /**
     * The grey receipt produced by generateImage, handed to BitmapWorkerTask through this field.
     */
    private Bitmap codeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        // Same fields as PayInsurances, so the same layout.
        setContentView(R.layout.activity_pay_insurances);
        // init binds the views and then runs assign and getData, so every field the pay listener
        // uses is set before onClick attaches it.
        init();
        onClick();
    }

    private void init() {
        txtCustomerName = findViewById(R.id.insuranceCustomerName);
        txtInsuranceNumber = findViewById(R.id.numberInsurances);
        textService = findViewById(R.id.serviceInsur);
        textTotal = findViewById(R.id.totalInsur);
        textAmount = findViewById(R.id.amountInsur);
        titleName = findViewById(R.id.titleName);
        toolbar = findViewById(R.id.toolbar_insurances);
        pay = findViewById(R.id.payInsurance);
        assign();
    }

    private void assign() {
        progressDialog = new ProgressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");

        // Only "en" gets the left arrow; the default "ar" and any other code get the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        printerUtils = new PrinterUtils(this);
        // Registers this activity as PrinterUtils' listener, which is how its printImage method
        // can be reached for the bluetooth receipt.
        printerUtils.setListner(this);
        // Runs last because it writes into the views bound in init.
        getData();
    }

    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        InsuranceNumber = getIntent().getStringExtra("InsuranceNumber");
        ServiceName = getIntent().getStringExtra("ServiceName");
        ServiceID = getIntent().getStringExtra("ServiceID");
        CPRID = getIntent().getStringExtra("CPRID");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

        // The enquiry rows are copied into a new list, so the bill rows below are appended to this
        // screen's own list: 2 enquiry rows and 3 bills give 5 rows, enquiry rows first.
        list = new ArrayList<>((ArrayList<DynamicListItem>) getIntent().getSerializableExtra("DynamicList"));
        ArrayList<BILModelList> bills = getIntent().getParcelableArrayListExtra("BIL");
        // Each bill becomes one row, with getnME as its name and getdUE as its value.
        for (int i = 0; i < bills.size(); i++) {
            DynamicListItem item = new DynamicListItem();
            item.setName(bills.get(i).getnME());
            item.setValue(bills.get(i).getdUE());
            list.add(item);
        }

        txtInsuranceNumber.setText(InsuranceNumber);
        textAmount.setText(AmountInServiceProvider);
        textTotal.setText(EndUserPay);
        textService.setText(ServiceCost);
        titleName.setText(ServiceName);
        // The literal text "null" is treated like an empty name, leaving the layout's own text in
        // place.
        if (!CustomerName.isEmpty() && !CustomerName.equals("null")) {
            txtCustomerName.setText(CustomerName);
        }

        if (BalancePayable) {
            pay.setVisibility(View.VISIBLE);
        } else {
            pay.setVisibility(View.GONE);
        }

        RecyclerView recycleDetails = findViewById(R.id.recycleDetails);
        recycleDetails.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shows the same list object that both receipt forms print, so screen and
        // receipt list the same rows.
        recycleDetails.setAdapter(new AdapterDynamicList(this, list));
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // InquiryInsurances needs the service it enquired to set itself up again.
                Intent intent = new Intent(PayMasrDocumentsInsurance.this, InquiryInsurances.class);
                intent.putExtra("ServiceID", ServiceID);
                intent.putExtra("ServiceName", ServiceName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps only show a message and leave the button clickable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Locked so the same documents cannot be paid twice; only a refused payment
                    // or a failed request unlocks it.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payment();
                } else {
                    Toast.makeText(PayMasrDocumentsInsurance.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * CPRID ties the payment to the enquiry that returned these bills.
     */
    private void payment() {
        // Sends the enquiry's amounts unchanged, with the session's userID and token; the reply
        // decides between printing, a forced logout or a message.
        Service.getService().creatRetrofite().payBillCPRID(userID, token, ServiceID, InsuranceNumber,
                "", AmountInServiceProvider, EndUserPay, Commission, CustomerName, "", CPRID)
                .enqueue(new Callback<PayBill>() {
                    @Override
                    public void onResponse(Call<PayBill> call, Response<PayBill> response) {
                        // The dialog is closed first, whatever the reply holds.
                        progressDialog.HideProgressDialog();
                        // A non-success HTTP status or an empty body gets the generic retry
                        // message.
                        if (response.isSuccessful() && response.body() != null) {
                            String Response = response.body().getResponse();
                            String message = response.body().getMessage();
                            // Only the exact text "Success" counts as paid.
                            if (Response.equals("Success")) {
                                operationID = response.body().getInvoiceId();
                                Toast.makeText(PayMasrDocumentsInsurance.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // "wireless" prints at once and opens Result; "bluetooth" hands
                                // off to PrinterUtils and does not open Result from this branch.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printerUtils.setBluetooth();
                                }
                            } else if (message.equals("Invalied SecretKey ")) {
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(PayMasrDocumentsInsurance.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(PayMasrDocumentsInsurance.this, message, Toast.LENGTH_LONG).show();
                                pay.setClickable(true);
                            }
                        } else {
                            Toast.makeText(PayMasrDocumentsInsurance.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                            pay.setClickable(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<PayBill> call, Throwable t) {
                        // The button is unlocked before the message so the agent can retry;
                        // timeouts, ServerError and any other failure each get their own string.
                        Log.e("** err pay", t.toString());
                        progressDialog.HideProgressDialog();
                        pay.setClickable(true);
                        if (t instanceof SocketTimeoutException) {
                            Toast.makeText(PayMasrDocumentsInsurance.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (t instanceof ServerError) {
                            Toast.makeText(PayMasrDocumentsInsurance.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PayMasrDocumentsInsurance.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void loadLanguage() {
        // Applies the stored language to the default locale and to this activity's resources;
        // onCreate runs it before setContentView, so the layout inflates with strings in that
        // language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is used when no language has been stored.
        return prefs.getString("key_lang", "ar");
    }

    /**
     * Paper status 0 or 2, or a low battery, keeps the agent on this screen; otherwise Result
     * opens.
     */
    private String printReciept2() {
        try {
            // Only status 1 prints. A value other than 0, 1 or 2 skips printing and still reaches
            // Result.
            int ret = printer.getPaperStatus();
            switch (ret) {
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    // Unlike the paper errors, low voltage shows no dialog.
                    if (!printer.voltageCheck()) return "Low baterry";
                    String currentDate = GetCurrentDate();
                    String currentTime = GetCurrentTime();
                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText("         " + ServiceName, true);
                    // Prints every row of the shared list, enquiry rows first, then one line per
                    // bill.
                    for (int i = 0; i < list.size(); i++) {
                        String tts = list.get(i).getName();
                        // Latin names go reversed, as on the PayInsurances receipt.
                        if (AppUtils.isProbablyArabic(tts)) {
                            printer.printText(tts + " : " + list.get(i).getValue(), true);
                        } else {
                            printer.printText(reverse(tts) + " : " + list.get(i).getValue(), true);
                        }
                    }
                    printer.printText("رقم الوثيقة : " + InsuranceNumber);
                    printer.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                    printer.printText(" اجمالي التكلفة : " + EndUserPay, true);
                    // The id is left off only when it is the text "null"; an empty id still prints
                    // the label.
                    if (!operationID.equals("null")) {
                        printer.printText(" رقم العملية : " + operationID, true);
                    }
                    printer.printText("-------------------------------", true);
                    printer.printText("الوقت                       " + currentTime, true);
                    printer.printText("التاريخ                 " + currentDate, true);
                    printer.printText("اسم المركز : " + centerName, true);
                    printer.printText("-------------------------------", true);
                    printer.printText("             خدمة العملاء", true);
                    // The contact details are reversed like the other Latin text.
                    printer.printText("           " + reverse(Info.Phone), true);
                    printer.printText("         " + reverse(Info.Website), true);
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception ex) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", ex.toString());
        }

        // Same result key as PayInsurances, with the service's own title.
        Intent intent = new Intent(PayMasrDocumentsInsurance.this, Result.class);
        intent.putExtra("keyR", "200");
        intent.putExtra("typeR", ServiceName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate() {
        // Locale.US keeps Latin digits whatever default locale loadLanguage set; the pattern is
        // year-month-day, zero-padded.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String GetCurrentTime() {
        // 24-hour clock, so five past two in the afternoon prints as 14:05.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    public String reverse(String str) {
        // Reverses the bytes of the string in the platform's default charset, so "abc" becomes
        // "cba". The printed receipt uses it for non-Arabic names and for the contact details.
        byte[] cStrArray = str.getBytes();
        byte[] temp = new byte[cStrArray.length];
        for (int i = 0; i < cStrArray.length; i++) {
            temp[i] = cStrArray[cStrArray.length - i - 1];
        }
        return new String(temp);
    }

    public void printPhoto(int code) {
        try {
            // A resource that does not decode to a bitmap is only logged, so the rest of the
            // receipt still prints without the logo.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), code);
            if (bitmap != null) {
                byte[] data = Utils.decodeBitmap(bitmap);
                // The bitmap's own width and height go with the converted bytes.
                printer.printImage(data, bitmap.getWidth(), bitmap.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public void generateImage() {
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // The last line sits at 700 + 50 per row, so the canvas grows with the bill list instead
        // of cutting it off at PayInsurances' fixed 900 px.
        int height = Math.max(900, 750 + list.size() * 50);
        // For 10 rows the website line lands at y = 700 + 10 × 50 = 1200 and the height is 750 +
        // 500 = 1250. Three rows or fewer keep the 900 px minimum.
        Bitmap bitmap = Bitmap.createBitmap(template.getWidth(), height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bitmap);
        textUtils.drawImage(bitmap.getWidth());

        textUtils.setTextSize(30);
        textUtils.drawTextCenter(ServiceName, 170);
        textUtils.setTextSize(25);
        // y starts 50 px below the title at 170. It grows 50 px per detail row and for the first
        // four fixed lines, then 40 px per footer line.
        int y = 220;
        for (int i = 0; i < list.size(); i++) {
            textUtils.drawTextRight(list.get(i).getName() + " : " + list.get(i).getValue(), y);
            y = y + 50;
        }
        textUtils.drawTextRight("رقم الوثيقة : " + InsuranceNumber, y);
        y = y + 50;
        textUtils.drawTextRight("قيمة التأمين : " + AmountInServiceProvider, y);
        y = y + 50;
        textUtils.drawTextRight("اجمالي التكلفة : " + EndUserPay, y);
        y = y + 50;
        // Drawn even when operationID is empty or "null", whereas the line receipt leaves out the
        // "null" case.
        textUtils.drawTextRight("رقم العملية : " + operationID, y);
        y = y + 50;
        textUtils.drawTextCenter("-----------------------------------------", y);
        y = y + 40;
        textUtils.drawTextRight("الوقت : " + GetCurrentTime(), y);
        y = y + 40;
        textUtils.drawTextRight("التاريخ : " + GetCurrentDate(), y);
        y = y + 40;
        textUtils.drawTextRight("اسم المركز : " + centerName, y);
        y = y + 40;
        textUtils.drawTextCenter("-----------------------------------------", y);
        y = y + 40;
        textUtils.drawTextCenter("خدمة العملاء", y);
        y = y + 40;
        textUtils.drawTextCenter(Info.Phone, y);
        y = y + 40;
        textUtils.drawTextCenter(Info.Website, y);

        // Rendering and grey conversion run on the calling thread; only the print call moves into
        // the AsyncTask.
        codeBitmap = printerUtils.convertGreyImg(bitmap);
        new BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
        // Listener method of PrinterUtils.InterfacePrinter; the bluetooth receipt is only rendered
        // when this is called.
        generateImage();
    }

    /**
     * An inner class, so it reads codeBitmap, checkIsPrint and printerUtils of this activity.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Prints once per screen even if PrinterUtils calls back again.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(codeBitmap);
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Android throws when this context holds no binding for the connection, so the failure
            // is caught and only printed.
            unbindService(PrinterUtils.conn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Runs on every stop; if the receiver was not registered, Android throws and the
            // exception is only printed.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
