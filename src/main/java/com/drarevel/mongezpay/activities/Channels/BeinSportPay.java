/*
 * Shows the details of a pay-TV bill, passed in by Intent, sends the payment to the server and
 * then prints a receipt. onCreate applies the saved language before the layout is inflated, then
 * init reads the stored credentials and the printer type, and loads the bill fields from the
 * Intent. The same fields are used to build the payment request and both receipts. A successful
 * response stores the invoice id in operationID before printing starts. After that, a "wireless"
 * printer prints line by line through the Printer singleton and then opens Result. A "bluetooth"
 * printer goes through PrinterUtils, which calls back printImage to render and print a bitmap.
 */
package com.drarevel.mongezpay.activities.Channels;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.drarevel.mongezpay.adapter.AdapterDynamicList;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PrinterUtils.InterfacePrinter so that PrinterUtils can call printImage once a
 * bluetooth printer is ready. init registers this activity as its listener.
 */
public class BeinSportPay extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    Button pay;
    SharedPreferences preferences;
    /**
     * billerName starts empty, and the wireless receipt prints it under the subtitle. operationID
     * also starts empty and is replaced by the server's InvoiceId only on a successful payment.
     */
    String userID, token, phone, billerName = "",
            serviceID, Amount, mobNum,valueCh,
            operationID = "",From,To,totalach,
            centerName,type,air,header,date,time,ph,startBill,endBill;

    /**
     * Set from the "BalancePayable" extra, which defaults to false. When it is false the pay
     * button is hidden.
     */
    Boolean BalancePayable;
    /**
     * Guards BitmapWorkerTask so the bitmap is sent to the printer at most once for this activity
     * instance. Nothing in this class sets it back to false.
     */
    private boolean checkIsPrint = false;
    String programName;
    String serviceType;
    String Description = "";
    private PrinterUtils printerUtils;
    String Title,Commission,TotalAmount,WillBeDeducted,LasttCredit,ServiceCost;
    TextView textviewProgramName,textView_serviceType,textView_desc;
    /**
     * The printer singleton used by the wireless path. It is fetched when the field is
     * initialised, before onCreate runs.
     */
    Printer p = Printer.getInstance();
    ProgressDialog progress;
    RequestQueue requestQueue;
    Toolbar toolbar;
    TextView amount,bill_start,bill_end,sms_tx,numofmonths,
            Serv_cost,Comm_Cost,Total_Amount;
    LinearLayout lin_end,lin_start,linear_sms;
    /**
     * The grey-converted receipt bitmap. generateImage stores it here, and BitmapWorkerTask reads
     * it on a background thread.
     */
    private Bitmap b2;
    java.util.Locale locale ;

    /**
     * The name/value detail rows from the "DynamicList" extra. They fill the RecyclerView and are
     * repeated on both receipt formats.
     */
    private ArrayList<DynamicListItem> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the layout and its strings are inflated with the
        // locale that is active at that moment.
        loadLanguage();
        setContentView(R.layout.activity_bein_sport_pay);

        init();
        onClick();

    }

    //---------- initialization------------//
    private void init() {

        textView_serviceType=findViewById(R.id.serviceType);
        textviewProgramName=findViewById(R.id.programName);
        textView_desc =findViewById(R.id.bill_dis);
        progress = new ProgressDialog(BeinSportPay.this);
        // Payments go through this activity's own Volley queue, which sits on a HurlStack with
        // VolleyNetwork's SSL socket factory. onDestroy stops the queue.
        requestQueue = Volley.newRequestQueue(BeinSportPay.this,new HurlStack(null , VolleyNetwork.createSslSocketFactory()));


        // Fixed Arabic labels. Of these, only air is printed, as the first text line under the
        // logo on the wireless receipt.
        date="التاريخ";
        time="الوقت";
        ph="الرقم";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        air="خدمة فواتير انترنت";
        header="نجمة للدفع الالكتروني";
        startBill="بداية الفاتورة";
        endBill="نهاية الفاتورة";

        toolbar = findViewById(R.id.bill_info_toolbar);
        lin_end=findViewById(R.id.lin_bill_end);
        lin_start=findViewById(R.id.lin_billstart);
        pay=findViewById(R.id.paybill);
        linear_sms = findViewById(R.id.linear_sms);
        sms_tx = findViewById(R.id.sms);

        preferences =getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The printer type defaults to "wireless" when it was never saved. Any value other than
        // "wireless" or "bluetooth" skips printing after a successful payment.
        type = getSharedPreferences("printer_shared",Context.MODE_PRIVATE).getString("printerType","wireless");
        // When the user has not logged in, each of the three credentials defaults to the string
        // "0".
        token= preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName","0");

        //--------------- toolBar-----------------//
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow faces left for English and right for any other language code, including
        // the default "ar".
        if (getLangCode().equals("en")){

            toolbar.setNavigationIcon(R.drawable.left__arrow);}else {

            toolbar.setNavigationIcon(R.drawable.right__arrow);}

        //------------------------------------------------//
        amount=findViewById(R.id.bill_amount);
        bill_start=findViewById(R.id.bill_start);
        bill_end=findViewById(R.id.bill_end);
        numofmonths=findViewById(R.id.bill_months);
        Serv_cost=findViewById(R.id.serv_cost);
        Comm_Cost=findViewById(R.id.comm_cost);
        Total_Amount=findViewById(R.id.total_amount);

        //---------------- Printer init------------//
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

        // Runs last in init, because it writes into the views that were looked up above.
        getIntentData();

    }

    //---------invoice information ------------//
    private void getIntentData(){
        Amount = getIntent().getStringExtra("Amount");
        ServiceCost=getIntent().getStringExtra("ServiceCost");
        Commission=getIntent().getStringExtra("Commission");
        TotalAmount=getIntent().getStringExtra("EndUserPay");
        WillBeDeducted=getIntent().getStringExtra("WillBeDeducted");
        LasttCredit=getIntent().getStringExtra("LasttCredit");
        phone= getIntent().getStringExtra("phone");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("Title");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable",false);
        mobNum= getIntent().getStringExtra("mobNum");
        To= getIntent().getStringExtra("To");
        From= getIntent().getStringExtra("From");
        serviceType = getIntent().getStringExtra("ServiceType");
        programName = getIntent().getStringExtra("ProgramName");
        Description = getIntent().getStringExtra("Description");
        // An unchecked cast of the serialized extra. The cast fails only at the point where an
        // element is read as something other than DynamicListItem.
        list= (ArrayList<DynamicListItem>) getIntent().getSerializableExtra("DynamicList");
        // The start and end rows for the bill period are always hidden on this screen. From and To
        // are read but never shown.
        lin_end.setVisibility(View.GONE);
        lin_start.setVisibility(View.GONE);
        amount.setText(Amount);

        Serv_cost.setText(ServiceCost);
        Comm_Cost.setText(Commission);
        Total_Amount.setText(TotalAmount);
        textviewProgramName.setText(programName);
        textView_serviceType.setText(serviceType);
        textView_desc.setText(Description);

        // Only bills whose balance can be paid offer the pay button. Otherwise the screen is for
        // viewing only.
        if (!BalancePayable) {
            pay.setVisibility(View.GONE);
        }else {
            pay.setVisibility(View.VISIBLE);
        }

        // show the dynamic details list when it has items
        if (!list.isEmpty()) {
            viewDetailsLayout(list);
        }
    }

//------------- Dynamic Layout for Payment -------------//
    private void viewDetailsLayout(ArrayList<DynamicListItem> list){

        RecyclerView reAttributesNamesAdapter = findViewById(R.id.recycleDetails);

        // Builds the adapter and a vertical LinearLayoutManager only for a non-null list. The
        // caller already skips empty lists.
        if(list!=null) {

            final AdapterDynamicList adapterDynamicList = new AdapterDynamicList(this,list);

            RecyclerView.LayoutManager layoutmanager = new LinearLayoutManager(this);
            reAttributesNamesAdapter.setLayoutManager(layoutmanager);

            reAttributesNamesAdapter.setAdapter(adapterDynamicList);
        }
    }

    //------------ onClick------------//
    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Back navigation goes to ChanelCategory with CLEAR_TOP and CLEAR_TASK instead of
                // finishing, so this screen is not left on the back stack.
                Intent intent = new Intent(BeinSportPay.this, ChanelCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // The request is sent only when AppStatus reports a connection. If offline, only a
               // toast is shown and the button stays enabled.
               if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                   progress.ShowProgressDialog(false);
                   // Disabled before sending to prevent a second payment from a double tap. Only
                   // the generic error-message branch enables it again. Success, the secret-key
                   // error, JSON parse failures and network errors all leave it disabled.
                   pay.setEnabled(false);
                   pay_bill(serviceID);
               }
               else {
                   Toast.makeText(BeinSportPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();}

            }
        });
    }

    //------------------- Payment-----------//
    public void pay_bill(String serviceID) {

        // The body carries the agent credentials, the service and phone numbers, and three amounts
        // as received from the Intent: the provider amount, the total the end user pays, and the
        // commission.
        JSONObject jsonBody=new JSONObject();
        try {jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey",token);
            jsonBody.put("ServiceId",serviceID);
            jsonBody.put("Phone",phone);
            jsonBody.put("CustomerPhone",mobNum);
            jsonBody.put("AmountInServiceProvider",Amount);
            jsonBody.put("ActualAmount",TotalAmount);
            jsonBody.put("Commission",Commission);

        } catch (JSONException e) {
            e.printStackTrace();
            // If building the body fails, the dialog is hidden but the request below is still
            // created and queued with whatever fields were added.
            progress.HideProgressDialog();
        }
        JsonObjectRequest jsonOrderRequest=new JsonObjectRequest(Request.Method.POST, "https://pay-service.example//api/PaymentMobServices/PayInvoice", jsonBody,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The server reports the outcome in the "Response" field. A value
                            // other than "Success" or "Error" leaves the progress dialog showing
                            // and the button disabled.
                            String stat = response.getString("Response");
                            if (stat.equals("Success")) {
                                progress.HideProgressDialog();
                                Toast.makeText(BeinSportPay.this,R.string.paiddone, Toast.LENGTH_LONG).show();
                                // If the server sends a JSON null here, getString returns the text
                                // "null". The wireless receipt checks for that text before
                                // printing the operation number.
                                operationID =response.getString("InvoiceId");

                                if (type.equals("wireless")){
                                    printReciept2();
                                }else if (type.equals("bluetooth")){
                                    // The bluetooth path only starts the PrinterUtils connection.
                                    // Printing happens later, when PrinterUtils calls printImage
                                    // on this listener.
                                    printerUtils.setBluetooth();
                                }
                            }
                            else if (stat.equals("Error")) {
                                String msg = response.getString("Message");
                                // Compared exactly, including the trailing space. On a match the
                                // stored token and user id are overwritten with "x" and the credit
                                // with "0", and Login opens in a new, cleared task.
                                if (msg.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    progress.HideProgressDialog();
                                    Intent intent = new Intent(BeinSportPay.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(BeinSportPay.this,msg,Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                    pay.setEnabled(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json",e.toString());
                            progress.HideProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progress.HideProgressDialog();
                        Log.e("** err pay",error.toString());
                        // Matched on the exact class, so subclasses of these errors fall through
                        // to the generic try-again message.
                        if (error.getClass().equals(TimeoutError.class)){
                            Toast.makeText(BeinSportPay.this,getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        }else if (error.getClass().equals(ServerError.class)){
                            Toast.makeText(BeinSportPay.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(BeinSportPay.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                        }

                    }
                });

        // Uses a 50-second timeout. With a retry count below zero, Volley's retry check fails on
        // the first retry, so a timed-out payment is not sent again and goes to onErrorResponse.
        jsonOrderRequest.setRetryPolicy(new DefaultRetryPolicy(50*1000,-1,0.0f));
        //Add the order request to the queue of requests...
        requestQueue.add(jsonOrderRequest);

    }
    private void loadLanguage() {
        // Locale.setDefault also changes number and date formatting elsewhere in the app. That is
        // why the date helpers below pin Locale.US.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Returns "ar" when no language was ever saved.
        return pref.getString("key_lang","ar");


    }
    //-----------printer--------------------//
    private String printReciept2() {

        try {

            // Status 0 means no paper, 1 means ready and 2 means a printing error. Any other value
            // skips the switch, so nothing is printed but Result still opens.
            int status = p.getPaperStatus();

            switch (status) {
                case 0:
                    progress.Diaolg_erro(BeinSportPay.this);
                    return "No paper";
                case 1:
                    // On low battery, no paper or a printing error the method shows the error
                    // dialog and returns before Result opens. An exception still falls through to
                    // Result.
                    if (!p.voltageCheck()){
                        progress.Diaolg_erro(BeinSportPay.this);
                        return "Low baterry";
                    }
                    else {

                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        String subtitle = Title;


                        printPhoto(R.drawable.logo_mobiwire);
                        // The leading spaces are used to roughly centre text on the fixed-width
                        // printer line.
                        p.printText("        "+air, true);
                        p.printText("         "+subtitle, true);


                        if (AppUtils.isProbablyArabic(billerName)) {
                            p.printText(billerName,true);
                        }else {p.printText(reverse(billerName),true);}

                        // dynamic info
                        if (list!=null && !list.isEmpty()){
                            for (int i =0 ;i<list.size();i++){

                                String name = list.get(i).getName();
                                // Arabic names are centred as they are. Other names are
                                // byte-reversed first, and then each row prints as "name : value".
                                if (AppUtils.isProbablyArabic(name)) {
                                    p.printTextCenter(name,false);
                                }else {p.printTextCenter(reverse(name),true);}

                                p.printText(name+" : "+list.get(i).getValue(),true);

                            }

                        }


                        p.printText(" الرقم : " +phone ,true);
                        p.printText(" قيمة الفاتورة : "+Amount ,true);
                        p.printText(" اجمالي التكلفة : "+TotalAmount ,true);


                        // With the response described at operationID, e.g. InvoiceId = null
                        // arrives as "null" and this line is left out. An empty operationID (no id
                        // set) is still printed.
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : "+operationID,true);
                        }
                        p.printText("-------------------------------",true);
                        p.printText("الوقت"+"                       "+time,true);
                        p.printText("التاريخ"+"                 "+date,true);
                        p.printText("اسم المركز : "+centerName,true);
                        p.printText("-------------------------------",true);
                        p.printText("             "+"خدمة العملاء",true);
                        // The contact phone and website are reversed like other non-Arabic text
                        // before being printed.
                        p.printText("           "+reverse(Info.Phone),true);
                        p.printText("         "+reverse(Info.Website),true);
                        p.printText("",true);
                        p.printText("",true);
                        p.printText("",true);

                    }

                    break;
                case 2:
                    progress.Diaolg_erro(BeinSportPay.this);
                    return "Printing error";
            }
        }
        catch (Exception e) {
            progress.Diaolg_erro(BeinSportPay.this);
            Log.e("**err",e.toString());

        }
        // On a ready printer, or after an exception, the flow ends here. Result receives keyR "4"
        // and the bill title, and the task is cleared so Back cannot return to a paid bill.
        Intent intent = new Intent(BeinSportPay.this, Result.class);
        intent.putExtra("keyR","4");
        intent.putExtra("typeR",Title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";

    }
    public String GetCurrentDate(){
        Date date=new Date();
        // Locale.US keeps Western digits even after loadLanguage has set an Arabic default locale.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String strDt = simpleDate.format(date.getTime());
        return strDt;
    }

    public String GetCurrentTime(){
        Date dt = new Date();
        // A 24-hour clock, e.g. 2:05 pm gives "14:05".
        SimpleDateFormat dtime = new SimpleDateFormat("HH:mm", Locale.US);
        String time = dtime.format(dt.getTime());
        return time;
    }

    /**
     * Reverses the bytes of the string in the platform default charset and decodes them again. For
     * ASCII text, "0123" becomes "3210".
     */
    public  String reverse(String str) {
        byte[] strAsByteArray = str.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] =
                    strAsByteArray[strAsByteArray.length - i - 1];

        return new String(result);
    }

    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                // Utils.decodeBitmap turns the bitmap into printer command bytes, which are sent
                // together with the image size.
                byte[] command = Utils.decodeBitmap(mBitmap);

                // The local names are crossed: w holds the height and h the width, so printImage
                // receives the width first and then the height.
                int w = mBitmap.getHeight();
                int h = mBitmap.getWidth();
                p.printImage(command, h, w);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * The receipt is drawn on a 900 px high canvas, plus 50 px for each list item beyond three.
     * The title sits at y = 170 and rows start at 220, 50 px apart for list and amount rows and
     * 40 px for the footer. With three list items the website line lands at 850, and each extra
     * item adds 50, which the added height covers.
     */
    public void generateImage(){

        // The receipt width is taken from the newimage drawable, so the drawn content matches the
        // size of that template.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.newimage);
        int width = bitmap.getWidth();
        int height = 900;
        if (list != null && list.size() > 3) {
            height += (list.size() - 3) * 50;
        }

        // ARGB_4444 keeps the memory use low. The image is converted to grey before printing
        // anyway.
        Bitmap bmp2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp2);
       TextUtils textUtils = new TextUtils(canvas,this);

        textUtils.initCanvas(bmp2);
        // Draws the template image at the top, above the title at y = 170.
        textUtils.drawImage(bmp2.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();


        String resType = "فاتورة بن سبورت";
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(resType, 170);
        int y = 220;

        // dynamic info
        if (list!=null && !list.isEmpty()){
            for (int i =0 ;i<list.size();i++){

                String name = list.get(i).getName();

                textUtils.setTextSize(25);
                textUtils.drawTextRight(name+" : "+list.get(i).getValue(),y);
                y = y+50;

            }

        }


        textUtils.setTextSize(25);
        textUtils.drawTextRight("الرقم : "+phone,y);
        y = y+50;
        textUtils.drawTextRight("قيمة الفاتورة : "+Amount,y);
        y = y+50;
        textUtils.drawTextRight("اجمالي التكلفة : "+TotalAmount,y);
        y = y+50;


        // Unlike the wireless receipt, the operation number is always drawn here, even when it is
        // "null" or empty.
        textUtils.drawTextRight("رقم العملية : "+operationID,y);
        y = y+50;

        textUtils.drawTextCenter("-----------------------------------------",y);
        y = y+40 ;

        textUtils.drawTextRight("الوقت : "+time,y);
        y = y+40 ;
        textUtils.drawTextRight("التاريخ : "+date,y);
        y = y+40;
        textUtils.drawTextRight("اسم المركز : "+centerName,y);
        y = y+40;

        textUtils.drawTextCenter("-----------------------------------------",y);
        y = y+40;

        textUtils.drawTextCenter("خدمة العملاء",y);
        y = y+40 ;
        textUtils.drawTextCenter(Info.Phone,y);
        y = y+40 ;
        textUtils.drawTextCenter(Info.Website,y);

        // Stored in a field because the AsyncTask below takes no parameters and reads b2 directly.
        b2 = printerUtils.convertGreyImg(bmp2);

        new BitmapWorkerTask().execute();

    }

    @Override
    public void printImage() {
        // Called by PrinterUtils on the bluetooth path after the payment succeeded, so operationID
        // is already set when the image is drawn.
        generateImage();
    }


    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            // Checked and set on the background thread, so a second call of printImage does not
            // print the receipt twice.
            if(!checkIsPrint){
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }

            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            // The service may never have been bound (for example on the wireless path), so the
            // exception that unbindService throws in that case is caught and logged.
            unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is the usual case when the bluetooth path was not used.
            unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
