/*
 * Shows a bill returned by an earlier inquiry, pays it through a Retrofit call, and prints a
 * receipt. onCreate sets the saved language first, then init and assign fill the fields from
 * shared preferences and the intent, and setData shows them. A successful payment stores the
 * invoice id in operationID, which both receipt paths print. With printerType "wireless",
 * printMobiwire prints line by line on the Printer singleton and then opens Result. With
 * "bluetooth", PrinterUtils is started and its printImage callback draws the receipt onto a
 * bitmap, which BitmapWorkerTask sends once.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction.BusinessMen;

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
import android.widget.LinearLayout;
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
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.BillsEnquiry.ModelEnquiry;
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

public class BusinessMenPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private ProgressDialog progress;
    private TextView txtAmount, txtService, txtTotal, txtNumber, txtClientName, textTitle;

    private Button btnPay;

    private String token, userID, printerType;
    private SharedPreferences preferences;
    /**
     * Starts empty and is replaced by the invoice id only after a "Success" response.
     */
    private String operationID = "";
    private LinearLayout customerNameLayout;
    private Toolbar toolbar;
    private String AmountInServiceProvider,serviceCost, Commission, EndUserPay, Code, ServiceID, Name, ServiceName;
    /**
     * Stays false when the intent carries no BillDetails, and setData then hides the pay button.
     */
    private  boolean balancePayable;
    private RecyclerView recycleDetails;
    private ArrayList<DynamicListItem> dataList;
    private Locale locale;
    /**
     * Set by the first BitmapWorkerTask run and never cleared, so each activity instance sends at
     * most one Bluetooth receipt.
     */
    private boolean checkIsPrint = false;
    private PrinterUtils printerUtils;
    /**
     * Hands the greyscale receipt from generateImage, on the main thread, to BitmapWorkerTask in
     * the background.
     */
    private Bitmap grayBitmap;

    Printer printer=Printer.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the resources of the chosen
        // language.
        loadLanguage();
        setContentView(R.layout.activity_business_men_pay);
        init();
        onClick();
    }

    private void init() {
        textTitle = findViewById(R.id.serviceName);
        toolbar = findViewById(R.id.toolbar);
        txtAmount = findViewById(R.id.amount);
        txtTotal = findViewById(R.id.total);
        txtService = findViewById(R.id.serviceCost);
        txtNumber = findViewById(R.id.number);
        txtClientName = findViewById(R.id.clientName);
        btnPay = findViewById(R.id.pay);
        recycleDetails = findViewById(R.id.recycleDetails);
        customerNameLayout = findViewById(R.id.customerNameLayout);
        assign();
    }

    private void assign() {
        // Only "en" gets the left arrow; "ar", the default, and any other code get the right
        // arrow, matching right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        progress = new ProgressDialog(this);
        ServiceID = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");
        textTitle.setText(ServiceName);
        // Credentials and printer type are read before the bill data, so pay() and the print
        // choice have them by the time the button can be tapped.
        getUserData();
        getData();
        //init printer
        printerUtils = new PrinterUtils(this);
        // Registers this activity as the PrinterUtils listener, which is how printImage() is
        // reached on the Bluetooth path.
        printerUtils.setListner(this);
    }

    private void getUserData() {
        preferences = getSharedPreferences("userinfo", 0);
        // Both default to "0" when nothing is stored; the invalid-key branch in pay() overwrites
        // them with "x".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // An unset preference counts as "wireless", so the built-in printer path is the default.
        printerType = getSharedPreferences("printer_shared", 0).getString("printerType", "wireless");
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to the inquiry screen, clearing the task and passing the service id
                // and name back under capitalised keys.
                Intent intent = new Intent(BusinessMenPay.this, BusinessMenInquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID",ServiceID);
                intent.putExtra("ServiceName",ServiceName);
                startActivity(intent);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online check comes first, so an offline tap only shows a toast and leaves
                // the button enabled.
                if(AppStatus.getInstance(getApplicationContext()).isOnline()){
                    // Blocking the button before the request keeps a second tap from sending a
                    // second payment; both callbacks make it clickable again, except after a
                    // successful payment.
                    btnPay.setClickable(false);
                    progress.ShowProgressDialog(false);
                    pay();
                }else {
                    Toast.makeText(BusinessMenPay.this, getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getData() {
        // Without this parcel every bill field stays null and balancePayable stays false.
        ModelEnquiry  model = getIntent().getParcelableExtra("BillDetails");
        if(model !=null){
             AmountInServiceProvider = model.getAmountInServiceProvider();
             serviceCost = model.getServiceCost();
             Commission = model.getCommission();
             EndUserPay = model.getEndUserPay();
             Name = model.getCustomerName();
             balancePayable = model.getBalancePayable();
             dataList = model.getDynamicList();
        }
        // The customer code comes as its own extra and is used on screen, in the payment and on
        // both receipts.
        Code = getIntent().getStringExtra("Code");
        setData();
    }

    private void setData() {
        txtAmount.setText(AmountInServiceProvider);
        txtService.setText(serviceCost);
        txtTotal.setText(EndUserPay);
        txtNumber.setText(Code);
        if(dataList !=null){
            AdapterDynamicList adapter = new AdapterDynamicList(BusinessMenPay.this,dataList);
            recycleDetails.setLayoutManager(new LinearLayoutManager(BusinessMenPay.this));
            recycleDetails.setAdapter(adapter);
        }
        // A missing name becomes "", which hides its row and lets pay() and printMobiwire use the
        // name without a null check.
        if(Name ==null){
            Name = "";
            customerNameLayout.setVisibility(View.GONE);
        }else {
            txtClientName.setText(Name);
        }
        // The button appears only when the inquiry marked the balance as payable.
        if(balancePayable){
            btnPay.setVisibility(View.VISIBLE);
        }else {
            btnPay.setVisibility(View.GONE);
        }
    }

    private void pay() {
        // Sends user id, token, service, customer code, amount, total, commission and name, with
        // empty strings in the fifth and last positions.
        Service.getService().creatRetrofite()
                .payBill(userID, token, ServiceID, Code,"", AmountInServiceProvider, EndUserPay,Commission,Name,"")
                .enqueue(new Callback<PayBill>() {
                    @Override
                    public void onResponse(Call<PayBill> call, Response<PayBill> response) {
                        // Every response path first hides the dialog and re-enables the button, so
                        // later early returns leave the screen usable. A successful payment locks
                        // it again.
                        progress.HideProgressDialog();
                        btnPay.setClickable(true);
                        if (!response.isSuccessful()||response.body() ==null) {
                            Toast.makeText(BusinessMenPay.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                            return;
                        }
                        String status = response.body().getResponse();
                        String msg = response.body().getMessage();
                        // The status must match exactly "Success" or "Error"; any other value
                        // falls to the last branch, which shows the server message.
                        if (status.equals("Success")) {
                            // Paid: whatever the printer does next, the same bill cannot be paid
                            // twice.
                            btnPay.setClickable(false);
                            operationID = response.body().getInvoiceId();
                            Toast.makeText(BusinessMenPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                            // The button stays locked on either path. Any printerType other than
                            // these two prints nothing and the screen stays open.
                            if(printerType.equals("wireless")) {
                                printMobiwire();
                            }else if(printerType.equals("bluetooth")) {
                                printerUtils.setBluetooth();
                            }
                        }else if (status.equals("Error")){
                            // The message must match exactly, trailing space included. On a match
                            // the stored session is reset and Login opens as a new task, clearing
                            // the back stack.
                            if(msg.equals("Invalied SecretKey ")){
                                preferences = getSharedPreferences("userinfo", 0);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(BusinessMenPay.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }else {
                                Toast.makeText(BusinessMenPay.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BusinessMenPay.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<PayBill> call, Throwable t) {
                        progress.HideProgressDialog();
                        btnPay.setClickable(true);
                        // Timeouts, Volley ServerError and any other failure each map to their own
                        // message string, and the button is usable again.
                        if (t instanceof SocketTimeoutException){
                            Toast.makeText(BusinessMenPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        }else if(t instanceof ServerError){
                            Toast.makeText(BusinessMenPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(BusinessMenPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /*-------------------------------------------------------------------------------------------------*/
    private void printMobiwire()  {
        try {

            // Per the case labels, 0 is no paper, 1 is ready and 2 is a plug error. Any other
            // status skips printing but still goes on to Result.
            int printerStatus = printer.getPaperStatus();
            switch(printerStatus)
            {
                case 0://out of paper error
                    Toast.makeText(this, "No paper", Toast.LENGTH_SHORT).show();
                    // falls through and still tries to print
                case 1://print ok
                    // If the voltage check fails, the error dialog replaces the whole receipt.
                    if(printer.voltageCheck())
                    {
                        String currentDateTimeString = GetCurrentDate();
                        String currentTime = GetCurrentTime();

                        // The logo prints first; printPhoto swallows its own errors, so a missing
                        // logo does not stop the text lines.
                        printPhoto(R.drawable.logo_mobiwire);

                        printer.printTextCenter(ServiceName, false);

                        //Name
                        if(!Name.equals("")) {
                            // Arabic text is sent as is with flag false; other text is
                            // byte-reversed by reverse() and sent with flag true.
                            if (AppUtils.isProbablyArabic(Name)) {
                                printer.printTextCenter(Name, false);
                            } else {
                                printer.printTextCenter(reverse(Name), true);
                            }
                        }
                        //dynamic values
                        if(dataList !=null){
                            // Each dynamic item prints twice: its name centred, then a "name :
                            // value" line.
                            for (int i=0;i<dataList.size();i++) {
                                //dynamic text
                                String dynamicText = dataList.get(i).getName();
                                if (AppUtils.isProbablyArabic(dynamicText)) {
                                    printer.printTextCenter(dynamicText, false);
                                } else {
                                    printer.printTextCenter(reverse(dynamicText), true);
                                }
                                //dynamic value
                                printer.printText(dynamicText+" : "+dataList.get(i).getValue(), true);
                            }
                        }

                        printer.printText( " كود العميل : " + Code,true);
                        printer.printText(" قيمة الفاتورة : " +AmountInServiceProvider, true);
                        printer.printText(" اجمالي التكلفة : " + EndUserPay, true);

                        // Skips the line only when the invoice id is the literal text "null".
                        if(!operationID.equals("null")){
                            printer.printText(" رقم العملية : " + operationID, true);
                        }

                        printer.printText("-------------------------------", true);
                        printer.printText("الوقت : " + currentTime, true);
                        printer.printText("التاريخ : " + currentDateTimeString, true);
                        printer.printText("-------------------------------", true);
                        printer.printTextCenter("خدمة العملاء", false);
                        printer.printTextCenter(reverse(Info.Phone), true);
                        printer.printTextCenter(reverse(Info.Website), true);

                        // Three empty lines feed blank paper after the last receipt line.
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                    }
                    else
                        progress.Diaolg_erro(this);
                    break;

                case 2://pulg plug error
                    progress.Diaolg_erro(this);
                    break;

                default:
                    break;
            }//end switch case.

        } catch (Exception e) {
            progress.Diaolg_erro(this);
        }
        // Result opens after every outcome above, printed or not, and clears the task so the paid
        // bill cannot be reached with Back.
        Intent intent = new Intent(this, Result.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    //current date function
    public String GetCurrentDate() {
        Date currentTime = new Date();
        // Locale.US fixes the "yyyy-MM-dd" output to Western digits, whatever default locale
        // loadLanguage set.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        return formater.format(currentTime.getTime());

    }//end get current date function

    //current time function
    public String GetCurrentTime() {
        Date currentTime = new Date();
        // Same fixed locale, 24-hour "HH:mm" with no seconds.
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm",Locale.US);
        return formater.format(currentTime.getTime());

    }//end get current time function

    //reverse the text function
    public  String reverse(String source)
    {
        // Reverses per byte in the platform charset, not per character. For example, "AB12"
        // becomes "21BA" and "" stays "".
        byte []source_bytes=source.getBytes();
        byte []result_bytes=new byte[source_bytes.length];
        for(int i=0;i<source_bytes.length;i++)
        {
            result_bytes[i]=source_bytes[source_bytes.length-i-1];
        }
        String result=new String(result_bytes);
        return result;
    }//end reverse the text function

    //Print Photo function

    public void printPhoto(int img) {
        try {
            // A missing drawable gives null and only logs an error. The bitmap is turned into
            // command bytes, and its width and height go with them.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height=bmp.getHeight();
                int width=bmp.getWidth();
                printer.printImage(command,width,height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }//end print Photo function
    /*-------------------------------------------------------------------------------------------------*/
    public void generateImage(){
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.newimage);
        // The canvas takes the template's width and a fixed height of 900 pixels. The last line is
        // drawn at y=660, so everything fits.
        Bitmap bt = Bitmap.createBitmap(bitmap.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bt);
        TextUtils text = new TextUtils(canvas,this);
        text.initCanvas(bt);
        text.drawImage(bt.getWidth());

        String currentDateTimeString = GetCurrentDate();
        String currentTime = GetCurrentTime();

        // The title is drawn at size 30; txtSize is then set to 25 for every later line.
        int txtSize = 30;
        text.setTextSize(txtSize);

        // Vertical layout traced: title at 170, then code 220, amount 270, total 320 and operation
        // 370, 50 apart. After that come the separator 420, time 460, date 500, separator 540,
        // customer service 580, phone 620 and website 660, 40 apart.
        int txt_start = 170;
        txtSize = 25;

        String BoutiqueName = ServiceName;

        text.drawTextCenter(BoutiqueName, txt_start);
        txt_start += 50;

        text.setTextSize(txtSize);
        text.drawTextRight(" كود العميل : " + Code, txt_start);
        txt_start += 50;
        text.drawTextRight("المبلغ : " + AmountInServiceProvider, txt_start);
        txt_start += 50;
        text.drawTextRight("اجمالي التكلفة : " + EndUserPay, txt_start);
        txt_start += 50;
        text.drawTextRight("رقم العملية : " + operationID, txt_start);
        txt_start += 50;
        text.drawTextCenter("-----------------------------------------", txt_start);
        txt_start += 40;
        text.drawTextRight("الوقت : " + currentTime,txt_start);
        txt_start += 40;
        text.drawTextRight("التاريخ : " + currentDateTimeString, txt_start);
        txt_start += 40;
        text.drawTextCenter("-----------------------------------------", txt_start);
        txt_start += 40;

        text.drawTextCenter("خدمة العملاء", txt_start);
        txt_start += 40;
        // Phone and website are drawn as is here, while printMobiwire sends them through
        // reverse().
        text.drawTextCenter(Info.Phone, txt_start);
        txt_start += 40;
        text.drawTextCenter(Info.Website, txt_start);


        // Converts to greyscale, then sends the print off the main thread via the task.
        grayBitmap = printerUtils.convertGreyImg(bt);
        new BitmapWorkerTask().execute();
    }
    @Override
    public void printImage() {
        // Callback from the listener set in assign; the whole Bluetooth receipt is built here.
        generateImage();
    }
    /*-------------------------------------------------------------------------------------------------*/

    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(grayBitmap);
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregister the service
        try {
            // The connection is shared static state in PrinterUtils. The exception is caught
            // because the service may never have been bound by this screen.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //unregister the broadcast
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which happens on the wireless path. It is caught and only logged.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLanguage(){
        // Also changes the process-wide default locale, not just this activity's resources.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences prefs = getSharedPreferences("lang", 0);
        // Falls back to "ar" when no language has been saved.
        return prefs.getString("key_lang", "ar");
    }
}
