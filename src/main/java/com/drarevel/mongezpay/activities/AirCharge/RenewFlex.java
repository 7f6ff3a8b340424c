/*
 * Sells a phone bundle renewal for one of two service lists chosen by the ServiceID extra, then
 * prints a receipt. The flow runs in a fixed order: onCreate loads the saved language and fetches
 * the bundle list into the spinner. The enquiry button posts the chosen amount and shows the
 * returned costs in a dialog, and its confirm button calls pay. A successful payment opens a print
 * prompt, which goes either to the built-in printer through the Printer singleton or to
 * PrinterUtils over Bluetooth, whose printImage callback renders and sends a bitmap. Each step
 * reads String fields that the step before it filled in.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.drarevel.mongezpay.model.CustomSpinnerAdapter;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.ServiceList;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PrinterUtils.InterfacePrinter so that the PrinterUtils built in assign can call back
 * into printImage once a Bluetooth printer is ready.
 */
public class RenewFlex extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    private Spinner spinnerType ;
    private EditText txtPhone ;
    private Button btnEnquiry ;
    private Toolbar toolbar ;
    private TextView toolbar_title;

    private ImageView contact ;
    private Dialog myDialog;
    private SharedPreferences preferences ;
    /**
     * Values shared across the enquiry, payment and print steps. amount and cType come from the
     * selected spinner row, the cost fields from the enquiry response, and operationID from the
     * payment response, so pay and the receipt code depend on the earlier steps having filled them
     * in.
     */
    private String ServiceName , amount ,ServiceCost,Commision
            ,ServiceID , token , TotalAmount ,
            phoneNum ,userID ,centerName = "",valueCharge,cType,operationID;

    /**
     * Parsed bundle rows, kept in the same order as listTypes, the labels the spinner shows, so a
     * selection can be mapped back to its amount and value.
     */
    private ArrayList<ServiceList> serviceListTypes ;
    private ArrayList<String> listTypes ;
    private TextView txt_bill ,txt_commision,txt_serviceCost
            ,txt_totalCost,txt_phone;
    private Button yes,no;
    /**
     * Printer kind read from preferences. It is "wireless" unless the stored value is something
     * else, and print() acts only on "wireless" or "bluetooth".
     */
    private String type ;
    private LinearLayout layoutProgress;
    private CardView layoutCharge ;
    private ProgressDialog progess;
    /**
     * Guards BitmapWorkerTask so that one print request sends the bitmap at most once.
     */
    private boolean checkIsPrint = false;
    private PrinterUtils printerUtils;
    /**
     * Grey-converted receipt bitmap. generateImage fills it and BitmapWorkerTask reads it on its
     * background thread.
     */
    private Bitmap printBitmap;
    /**
     * Built-in printer used by printReciept2 and printPhoto, taken from the Printer singleton when
     * the activity is constructed.
     */
    private Printer p = Printer.getInstance();
    /**
     * Created lazily by getRequestQueue and shared by all three requests. onDestroy stops it and
     * sets it back to null.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved locale's resources
        // rather than the device default.
        loadLanguage();
        setContentView(R.layout.activity_renew_flex);

        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the activity is destroyed. Clearing the field means a
        // later getRequestQueue call builds a fresh queue instead of reusing a stopped one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // HurlStack receives no URL rewriter (null) and the socket factory from VolleyNetwork,
            // so every request from this screen uses that SSL setup.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    private void init (){
        toolbar = (Toolbar) findViewById(R.id.toolbar_item_air_charging);
        toolbar_title = (TextView) findViewById(R.id.textToolbar) ;
        txtPhone = (EditText) findViewById(R.id.airch_phnum) ;
        spinnerType = (Spinner) findViewById(R.id.spinnerCardType) ;
        btnEnquiry = (Button) findViewById(R.id.enquiryCharge) ;
        layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress) ;
        layoutCharge = (CardView) findViewById(R.id.layoutCharge) ;
        contact = (ImageView) findViewById(R.id.contact) ;

        assign();
    }

    private void assign (){
        // The listener is registered before any print can start, because the Bluetooth path
        // reports readiness through printImage.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        progess = new ProgressDialog(this) ;
        preferences = getSharedPreferences("userinfo",MODE_PRIVATE) ;
        // Missing credentials default to "0". They are sent as they are in the AgentId and
        // SecretKey fields of both POST bodies.
        token = preferences.getString("usertoken" , "0") ;
        userID = preferences.getString("userid" ,"0") ;
        centerName = preferences.getString("userName" ,"0") ;

        ServiceID = getIntent().getStringExtra("ServiceID") ;
        ServiceName = getIntent().getStringExtra("ServiceName") ;
        toolbar_title.setText(ServiceName);

        // Defaults to the built-in printer when no printer type has been saved.
        type = getSharedPreferences("printer_shared",
                MODE_PRIVATE).getString("printerType", "wireless");

        // A caller can prefill the phone field through the "phoneN" extra. When it is absent, the
        // field is left as it is.
        String phoneN = getIntent().getStringExtra("phoneN");
        if(phoneN != null) {
            txtPhone.setText(phoneN);
        }

        // Only the stored code "en" gets the left arrow. Every other code, including the default
        // "ar", gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        // The bundle list is fetched only when AppStatus reports the device online. The progress
        // layout stays visible until getCardType's response or error hides it.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getCardType();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet) , Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick (){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RenewFlex.this, category_airCharge.class);
                // CLEAR_TOP together with CLEAR_TASK opens the category screen in place of this
                // task's back stack instead of stacking on top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_showContact() ;
            }
        });

        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The enquiry needs both a phone number and a bundle. Either one missing shows
                    // the same fill-all-fields message.
                    if (txtPhone.getText().toString().isEmpty()) {
                        Toast.makeText(RenewFlex.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else if (spinnerType.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                        Toast.makeText(RenewFlex.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        phoneNum = txtPhone.getText().toString();
                        // The selected item ID is used as the index into serviceListTypes. That
                        // list is filled in the same order as the spinner labels, so row i holds
                        // the amount and value for label i.
                        amount = serviceListTypes.get(Integer.parseInt("" + spinnerType.getSelectedItemId())).getAmount();
                        cType = serviceListTypes.get(Integer.parseInt("" + spinnerType.getSelectedItemId())).getValue();
                        // The progress dialog shown here is hidden by enquiry's success path, by
                        // its error messages, or by a JSON failure.
                        progess.ShowProgressDialog(false);
                        enquiry(amount);
                    }
                } else {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void getCardType () {
        // Requests share one queue built on the app's SSL socket factory from VolleyNetwork.
        RequestQueue queue = getRequestQueue();

        String url = "" ;
        // Only these two service IDs select a list URL. Both lists share the response shape parsed
        // below.
        if (ServiceID.equals("526")){
            url = "https://mongezmisr.com//api/InqueryMobServices/Mard/etisalat/Package/ServiceList";
        }else if (ServiceID.equals("550")){
            url = "https://mongezmisr.com//api/InqueryMobServices/Mard/Vodafone/Flex/ServiceList";
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress layout is hidden before parsing, so it also disappears when
                        // the JSON turns out to be malformed.
                        layoutProgress.setVisibility(View.GONE);
                        try {

                            // Both lists are rebuilt on each response, so a repeated load replaces
                            // the rows rather than appending to them.
                            serviceListTypes = new ArrayList<ServiceList>();
                            listTypes = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("ServiceList");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject Object = jsonArray.getJSONObject(i);
                                ServiceList serviceList = new ServiceList();
                                serviceList.setAmount(Object.getString("Amount"));
                                serviceList.setKey(Object.getString("Key"));
                                serviceList.setValue(Object.getString("Value"));
                                serviceListTypes.add(serviceList);
                                // The spinner shows each row's "Key". Its "Amount" later goes to
                                // the enquiry and its "Value" to the pay URL.
                                listTypes.add(Object.getString("Key"));
                            }

                            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(RenewFlex.this, listTypes);
                            spinnerType.setAdapter(customSpinnerAdapter);
                            // The charge card becomes visible only after the adapter is set, so
                            // the form never appears without its options.
                            layoutCharge.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            // On a parse failure the charge card stays hidden and no message is
                            // shown.
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err" , error.toString());
                // Errors are matched by their exact class. A timeout gets the no-connection text,
                // a server error gets the retry text, and any other error class gets the generic
                // try-again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                layoutProgress.setVisibility(View.GONE);
            }
        });
        queue.add(request);
    }

    /**
     * Posts the agent credentials and service ID, with the bundle amount in the URL, and asks the
     * server for the invoice costs. On success it opens a confirm dialog whose yes button calls
     * pay.
     */
    private void enquiry (final String shhipping_val) {

        RequestQueue queue = getRequestQueue();
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }


        // The bundle amount travels as the shhipping_val query parameter, not in the JSON body.
        String url = "https://mongezmisr.com//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" +shhipping_val ;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String resp = response.getString("Response");
                            // Only "Success" and "Error" are handled. Any other Response value
                            // leaves the progress dialog on screen with no message.
                            if (resp.equals("Success")) {

                                String message = response.getString("Message");
                                // These four values are kept in fields because pay sends them back
                                // unchanged and the receipt prints them.
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // getBoolean throws when BalancePayable is missing, and that lands
                                // in the JSONException handler, which hides the progress dialog.
                                boolean balancePayble = response.getBoolean("BalancePayable");

                                myDialog = new Dialog(RenewFlex.this);
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaolg_aircharge);

                                txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                                txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                                txt_phone = (TextView) myDialog.findViewById(R.id.phone_number_air);

                                LinearLayout lin_phone = (LinearLayout) myDialog.findViewById(R.id.lin_phone);
                                // The phone row is hidden in the dialog layout by default and made
                                // visible here so the user can check the number before paying.
                                lin_phone.setVisibility(View.VISIBLE);

                                yes = (Button) myDialog.findViewById(R.id.yes);
                                no = (Button) myDialog.findViewById(R.id.no);
                                txt_bill.setText(valueCharge);
                                txt_totalCost.setText(TotalAmount);
                                txt_commision.setText(Commision);
                                txt_serviceCost.setText(ServiceCost);

                                txt_phone.setVisibility(View.VISIBLE);
                                txt_phone.setText(phoneNum);
                                // When the balance cannot cover the cost, the confirm button is
                                // removed and the cancel button is relabelled with the
                                // not-enough-credit text, so the dialog can only be closed.
                                myDialog.show();
                                if(balancePayble == false){
                                    yes.setVisibility(View.GONE);
                                    no.setText(getResources().getString(R.string.notenough_credit));
                                }

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                            // The button is disabled before pay() so a second tap
                                            // cannot send a second payment request.
                                            yes.setEnabled(false);
                                            progess.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            pay();
                                        } else {
                                            Toast.makeText(RenewFlex.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                    }
                                });
                                // The progress dialog is hidden only after the cost dialog is
                                // built and shown.
                                progess.HideProgressDialog();


                            } else if (resp.equals("Error")) {
                                String msg = response.getString("Message");
                                // The exact message text, trailing space included, marks an
                                // expired session. The stored token and user ID are overwritten
                                // with "x" and the credit with "0", and then the login screen is
                                // opened.
                                if(msg.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(RenewFlex.this, Login.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(RenewFlex.this, msg , Toast.LENGTH_SHORT).show();
                                    progess.HideProgressDialog();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();


                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 20-second timeout. A retry count of -1 means Volley never retries, so the enquiry
        // is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                -1, 0.0F));
        queue.add(request);
    }

    /**
     * Submits the payment using the costs from the last successful enquiry together with phoneNum
     * and cType. It must run after enquiry has filled those fields. On success it shows the server
     * message and moves on to print().
     */
    private void pay (){
        RequestQueue queue = getRequestQueue();
        JSONObject object = new JSONObject();
        try {

            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
            object.put("Phone", phoneNum);
            // The customer phone is sent as an empty string, and the recharged number goes in
            // "Phone".
            object.put("CustomerPhone", "");
            object.put("AmountInServiceProvider",valueCharge);
            object.put("ActualAmount", TotalAmount);
            object.put("Commission",Commision);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }

        // cType is the "Value" of the selected spinner row and is sent as a query parameter.
        String url = "https://mongezmisr.com//api/PaymentMobServices/PayInvoice?cType="+cType ;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,  url ,object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            String res = response.getString("Response");
                            if (res.equals("Success")) {
                                String message  = response.getString("Message");
                                // The invoice ID is kept for the receipt. printReciept2 leaves it
                                // out when it is the text "null".
                                operationID = response.getString("InvoiceId");
                                progess.HideProgressDialog();
                                Toast.makeText(RenewFlex.this, message , Toast.LENGTH_LONG).show();
                                // print() runs only after the progress dialog is hidden and the
                                // success message is shown.
                                print();
                            }else if (res.equals("Error")) {
                                String msg = response.getString("Message");
                                if(msg.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(RenewFlex.this, Login.class);
                                    // Unlike the enquiry path, this login intent also clears the
                                    // task, so Back cannot return to this screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(RenewFlex.this, msg , Toast.LENGTH_SHORT).show();

                                    progess.HideProgressDialog();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();
                            Log.e("** err json" , e.toString());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay" , error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RenewFlex.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Payment gets a 120-second timeout, six times the enquiry's, and it is likewise never
        // retried.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(120),
                -1, 0.0F));
        queue.add(request);
    }

    /**
     * Locale.US keeps the digits ASCII even though loadLanguage may have changed the default
     * locale. The result has the form yyyy-MM-dd, and GetCurrentTime below gives 24-hour HH:mm.
     */
    public String GetCurrentDate() {


        Date d = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);


        return dateFormatter.format(d.getTime());
    }
    public String GetCurrentTime(){
        Date d = new Date();

        SimpleDateFormat timeFormat = new SimpleDateFormat(
                "HH:mm", Locale.US);

        return timeFormat.format(d.getTime());
    }

    /**
     * Prints a text receipt on the built-in printer after checking the paper status and the
     * battery. No paper, a printer error or low voltage each return early without leaving the
     * screen. A successful print, or an exception, opens Result with fixed extras and returns
     * "success".
     */
    public String printReciept2() {
        try {
            // The printer's voltage is checked only after the paper status reports ready.
            int result = p.getPaperStatus();
            // 0: no paper, 1: ready, 2: printer error
            switch (result) {
                case 0:
                    progess.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    // On low voltage this returns without showing any dialog and without opening
                    // Result.
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    }
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    String ar_name = ServiceName;

                    // The logo is printed first, above the text lines.
                    printPhoto(R.drawable.logo_mobiwire);

                    p.printText("         " + ar_name, true);
                    p.printText("رقم التليفون           " + phoneNum, true);
                    p.printText("قيمة الشحن                   " + valueCharge, true);
                    p.printText("اجمالي التكلفة                 " + TotalAmount, true);

                    // An InvoiceId that is JSON null comes back from getString as the text "null".
                    // That text skips the operation-number line, while any other value is printed.
                    if(!operationID.equals("null")){
                        p.printText("رقم العملية : " +operationID,true);
                    }

                    p.printText("--------------------------------", true);
                    p.printText("الوقت                        " + time, true);
                    p.printText("التاريخ                  " + date, true);
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("رقم المركز : " + userID, true);

                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // Phone and website pass through reverse, which flips their bytes, for example
                    // "123" is printed from "321". The Arabic label lines are sent without
                    // reversing.
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);

                    break;
                case 2:
                    progess.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err" ,e.toString());
        }

        // This point is reached after a completed print and also after any exception caught above,
        // so in both cases Result replaces the task.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR" ,"292");
        intent.putExtra("typeR" ,"292");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }
    /**
     * Asks whether to print after a successful payment. Yes leads to the built-in printer or to
     * the Bluetooth setup, depending on type, and No goes straight to Result.
     */
    private void print() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Any type other than "wireless" or "bluetooth" makes Yes do nothing, and
                        // the activity stays on this screen.
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth")) {
                            // The guard is cleared before the Bluetooth setup so the worker task
                            // started from printImage will send this receipt.
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Declining opens Result with ServiceID as both extras. printReciept2 uses
                        // fixed extras for the same screen instead.
                        Intent intent = new Intent(RenewFlex.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("typeR", ServiceID);
                        intent.putExtra("keyR", ServiceID);
                        startActivity(intent);
                    }
                })
                .show();
        // The buttons are styled after show() because AlertDialog creates its buttons only when it
        // is shown, and getButton returns null before that.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.appColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.appColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(params);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(params);
    }

    /**
     * Decodes a drawable, converts it to printer bytes with Utils.decodeBitmap, and sends it along
     * with its pixel width and height. A resource that does not decode is logged and skipped
     * without stopping the receipt.
     */
    public void printPhoto(int img) {
        try {

            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(),
                    img);
            if (mBitmap != null) {
                byte[] data = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int width = mBitmap.getWidth();
                p.printImage(data, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Draws the Bluetooth receipt on a canvas. The template drawable is decoded only to take its
     * width, and a blank bitmap of that width and 900 pixels high is created. Text is then placed
     * at fixed y positions from 170 to 700, and the grey-converted result is handed to a
     * background task.
     */
    public void generateImage() {
        Bitmap bitmap;
        Canvas canvas;
        // template bill sized to the width of the template image
        bitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.newimage);

        // The 900-pixel height fits the last line at y=700 with space left below it.
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), 900, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);


        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bitmap);

        // add logo
        textUtils.drawImage(bitmap.getWidth());
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String ar_name = ServiceName;
        textUtils.setTextSize(30);
        // The title is centred at y=170 in size 30. The detail lines use size 25 and step down 50
        // pixels each, at 220, 270, 320 and 370.
        textUtils.drawTextCenter(ar_name, 170);

        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + phoneNum, 220);
        textUtils.drawTextRight("قيمة الشحن : " + valueCharge, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, 320);
        textUtils.drawTextRight("رقم العملية : "+operationID, 370);

        textUtils.drawTextCenter(
                "-----------------------------------------",
                420);
        // add time and date
        textUtils.drawTextRight("الوقت : " + time, 460);
        textUtils.drawTextRight("التاريخ : " + date, 500);
        textUtils.drawTextRight("اسم المركز : " + centerName, 540);


        textUtils.drawTextCenter(
                "-----------------------------------------",
                580);
        textUtils.drawTextCenter("خدمة العملاء",
                620);
        textUtils.drawTextCenter(Info.Phone, 660);
        textUtils.drawTextCenter(Info.Website, 700);

        // The grey conversion runs on the calling thread. Only the send to the printer runs in
        // BitmapWorkerTask.
        printBitmap = printerUtils.convertGreyImg(bitmap);
        new BitmapWorkerTask().execute();
    }

    /**
     * Called by PrinterUtils through InterfacePrinter once the Bluetooth printer is ready. It
     * builds the receipt image and starts the send.
     */
    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Sends printBitmap on a background thread so that the Bluetooth write does not block the UI
     * thread. onPostExecute does nothing.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // checkIsPrint is cleared each time the user chooses to print, so only the first task
            // per print request prints.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(printBitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }


    // reverses the encoded bytes of the text for the printer's right-to-left output
    public String reverse(String source) {
        // Reverses the bytes of the default-charset encoding and decodes them with the same
        // charset. For example, "ab12" becomes "21ba".
        byte[] bytes = source.getBytes();
        byte[] dest = new byte[bytes.length];

        for (int i = 0; i < bytes.length; i++)
            dest[i] = bytes[bytes.length - i - 1];
        return new String(dest);
    }

    /**
     * Sets the JVM default locale and the resource configuration to the saved language code. Both
     * the receipt date formatters and the layout inflation depend on it.
     */
    private void loadLanguage() {
        String language = getLangCode();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    /**
     * Returns the code stored under "key_lang" in the "lang" preferences, or "ar" when nothing is
     * stored.
     */
    private String getLangCode() {
        SharedPreferences preference = getSharedPreferences("lang", MODE_PRIVATE);
        String language = preference.getString("key_lang", "ar");
        return language;
    }

    //--------------------Contacts Manager------------------------------>>
    final private int PICK_CONTACT = 0;

    /**
     * Holds the picked contact's numbers for the choice dialog's click handler, which reads the
     * chosen index from it.
     */
    private String[] Numbers;

    /**
     * Handles the contact picker result. It reads the picked contact's ID, queries all of that
     * contact's phone rows, and either fills the phone field directly or offers a list to choose
     * from.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {

                    Uri contactData = data.getData();
                    // Reads the picked contact's row. Only the first row is used.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        // Contacts report whether they have a phone with "1". Any other value
                        // skips the number lookup, and the field is left as it is.
                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasNumber.equalsIgnoreCase("1")) {
                            // The phone table is filtered by the contact's ID, so every number
                            // saved for that contact is collected, in query order.
                            Cursor numbers = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                            ArrayList<String> phoneNumber = new ArrayList<String>();

                            while (numbers.moveToNext()) {
                                String number = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneNumber.add(number);
                            }
                            numbers.close();


                            //-----------------------------------------------
                            if (phoneNumber.size() >= 2) {
                                // With two or more numbers the list is copied into an array so the
                                // dialog can show them and the click handler can index the array.
                                Numbers = new String[phoneNumber.size()];
                                for (int i = 0; i < phoneNumber.size(); i++) {
                                    Numbers[i] = phoneNumber.get(i);
                                }
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                                builder.setTitle("Pick a Number");
                                builder.setItems(Numbers, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        String number = Numbers[item];
                                        // Spaces are removed before the number fills the field,
                                        // for example "12 34 56" becomes "123456".
                                        number = number.replace(" ", "");

                                        txtPhone.setText(number);
                                    }
                                });
                                builder.show();
                            } else if (phoneNumber.size() == 1) {
                                String number = phoneNumber.get(0);
                                number = number.replace(" ", "");
                                txtPhone.setText(number);
                            }

                            //------------------------------------------------------


                        } // end if mobile exist

                    }

                }
                break;
        }
    }

    /**
     * Opens the contact picker when READ_CONTACTS is already granted. Otherwise it requests the
     * permission with code 500, and onRequestPermissionsResult then opens the picker if the user
     * grants it.
     */
    private void permission_showContact() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is expected the permission is requested as well.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS,}, 500);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS,}, 500);
            }
        } else {

            // PICK_CONTACT is the request code that onActivityResult matches to read the picked
            // contact.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        }

    }

    /**
     * Code 500 matches the request made in permission_showContact. A grant opens the contact
     * picker, and a denial or an empty result is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 500: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
                }
                else {
                    Log.e("** permision" ,"can't take it");
                }
                return;
            }
        }
    }
}
