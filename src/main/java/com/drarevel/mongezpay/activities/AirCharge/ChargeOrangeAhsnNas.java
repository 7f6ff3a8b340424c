/*
 * Sells an airtime top-up for a phone number in four server steps driven by the user. First the
 * list of charge options is fetched into a spinner. Next an inquiry for the chosen amount returns
 * the charge value, service cost, commission and total, which are shown in a confirmation dialog.
 * Confirming posts the payment, and after success the user may print a receipt either directly on
 * the built-in printer or as a drawn bitmap sent through PrinterUtils. The inquiry stores its
 * results in fields that the payment and both receipt paths read later, so the steps must run in
 * that order; any "Invalied SecretKey " error wipes the stored credentials and opens Login.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class registers itself with PrinterUtils as its InterfacePrinter listener in assign, so the
 * bluetooth helper reaches the receipt drawing through printImage.
 */
public class ChargeOrangeAhsnNas extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private Toolbar toolbar;
    private EditText txtPhone;
    private TextView txt_bill,txt_commision,txt_serviceCost,txt_totalCost,txt_phone;
    private Button btnEnquiry,yes,no;
    private Dialog myDialog;
    private ArrayList<ServiceList> serviceListTypes;
    private ArrayList<String> listTypes;
    private Spinner spinnerType;
    private LinearLayout layoutProgress;
    private CardView layoutCharge;
    private ProgressDialog progess;
    /**
     * amount is the selected option's Amount and is sent as a query parameter of the inquiry.
     * token and userID come from the "userinfo" preferences and form the AgentId/SecretKey pair of
     * every request. Commision, ServiceCost and TotalAmount are filled from the inquiry response.
     */
    private String amount ,token, userID, Commision,ServiceCost,TotalAmount;
    /**
     * Holds the selected option's Value, captured on the enquiry click and sent as the cType query
     * parameter of the payment.
     */
    private String cType;
    /**
     * Fixed service id sent as ServiceId in both the inquiry body and the payment body.
     */
    private String ServiceID = "376";
    /**
     * Filled from AmountInServiceProvider in the inquiry response. It is then shown in the dialog,
     * sent back in the payment and printed on both receipt styles.
     */
    private String  valueCharge;
    /**
     * Set from InvoiceId after a successful payment and read only by the two receipt builders.
     */
    private String operationID ;
    /**
     * Captured from the input when the inquiry starts, so the payment and receipts still have it
     * after the input is cleared on success.
     */
    private String phoneNum;
    private SharedPreferences preferences;
    private PrinterUtils printerUtils;
    private String centerName;
    private String type;
    /**
     * Written by generateImage on the main thread just before BitmapWorkerTask starts, and read by
     * that task in the background.
     */
    private Bitmap greyBitmap;
    private Printer printer = Printer.getInstance();
    /**
     * Shared between print(), which clears it, and BitmapWorkerTask, which sets it.
     */
    private boolean checkIsPrint = false;
    /**
     * Request code for the contact picker; onActivityResult acts only on this code.
     */
    private final int PICK_CONTACT =0;
    private ImageView contact;
    /**
     * Kept as a field so the chooser's click listener can look up the tapped entry by index.
     */
    private String[] Numbers;



    /**
     * loadLanguage runs before setContentView so the layout inflates with resources for the stored
     * language. init must finish before onClick attaches listeners to the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_charge_orange_ahsn_nas);
        init();
        onClick();
    }
    /**
     * Looks up the views first, then calls assign, which uses txtPhone, toolbar and layoutProgress
     * and would fail on null views if run earlier.
     */
    private void init(){
        txtPhone = findViewById(R.id.airch_phnum);
        spinnerType = findViewById(R.id.spinnerCardType);
        toolbar = findViewById(R.id.toolbar_item_air_charging);
        btnEnquiry = findViewById(R.id.enquiryCharge);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutCharge = findViewById(R.id.layoutCharge);
        contact=findViewById(R.id.contact);
        assign();
    }
    /**
     * Reads the stored credentials, which default to "0" when absent, and the printer type, which
     * defaults to "wireless". It also sets up the printer helper and starts loading the charge
     * list.
     */
    private void assign(){
        progess = new ProgressDialog(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        SharedPreferences printerPref = getSharedPreferences("printer_shared" , MODE_PRIVATE);
        type = printerPref.getString("printerType" , "wireless");
        // A caller may pass a number in the "phoneN" extra to prefill the phone input.
        String phon= getIntent().getStringExtra("phoneN");
        if (phon !=null)
            txtPhone.setText(phon);


        // The navigation arrow follows reading direction: left for "en", right for any other code,
        // including the default "ar".
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

        // The charge list is requested only when online; offline the spinner stays empty, so the
        // enquiry button's position check rejects the request.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getCardType();
        }else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation clears the task and starts the category screen afresh instead of
                // finishing this activity.
                Intent intent = new Intent(ChargeOrangeAhsnNas.this, category_airCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch an intent to pick contact
                permission_showContact();
            }
        });
        // Checks connectivity, a non-empty phone and a spinner selection before starting the
        // inquiry.
        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (txtPhone.getText().toString().isEmpty()){
                        Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else if (spinnerType.getSelectedItemPosition() == Spinner.INVALID_POSITION){
                        Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else {
                        phoneNum = txtPhone.getText().toString();
                        // The selected item id is used as the index into serviceListTypes, which
                        // was filled in the same loop and order as the spinner labels in
                        // listTypes.
                        amount = serviceListTypes.get(Integer.parseInt(spinnerType.getSelectedItemId() + "")).getAmount();
                        cType  = serviceListTypes.get(Integer.parseInt(spinnerType.getSelectedItemId() + "")).getValue();
                        // The progress dialog shown here is hidden by every inquiry outcome that
                        // the listeners handle: the success dialog, the error message and the
                        // network error.
                        progess.ShowProgressDialog(false);
                        enquiry(amount);
                    }
                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private RequestQueue requestQueue;
    /**
     * The queue is created once on first use and shared by the list, inquiry and payment requests.
     * Its HurlStack uses the socket factory from VolleyNetwork, and onDestroy stops the queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this,
                    new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        return requestQueue;
    }
    /**
     * Loads the charge options with a GET. Each entry's Key becomes a spinner label, while Amount,
     * Key and Value are kept in serviceListTypes at the same index.
     */
    private void getCardType(){
        RequestQueue  queue = getRequestQueue();
        String url = "https://payments.example//api/InqueryMobServices/Mard/Orange/ServiceList";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress row is hidden before parsing, so it disappears whether or not the
                // JSON is valid.
                layoutProgress.setVisibility(View.GONE);
                try {
                    JSONArray array ;
                    // Both lists are rebuilt on every response, so a repeated load does not
                    // duplicate entries.
                    serviceListTypes = new ArrayList<ServiceList>();
                    listTypes = new ArrayList<String>();
                    array = response.getJSONArray("ServiceList");
                    for (int i= 0; i< array.length(); i++){
                        JSONObject obj;
                        ServiceList listItem = new ServiceList();
                        obj = array.getJSONObject(i);
                        listItem.setAmount(obj.getString("Amount"));
                        listItem.setKey(obj.getString("Key"));
                        listItem.setValue(obj.getString("Value"));
                        serviceListTypes.add(listItem);
                        listTypes.add(obj.getString("Key"));
                    }
                    // The charge form is shown only once the adapter holds the parsed options.
                    CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(ChargeOrangeAhsnNas.this, listTypes);
                    spinnerType.setAdapter(spinnerAdapter);
                    layoutCharge.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err",error.toString());
                // Errors are matched by exact class: a timeout shows notConnect, a ServerError
                // shows err_try, and every other error, subclasses included, shows try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                layoutProgress.setVisibility(View.GONE);
            }
        });
        queue.add(jsonObjectRequest);
    }
    /**
     * Asks the server what the chosen amount will cost. Agent id, key and service id go in the
     * JSON body and the amount goes in the query string. On "Success" it stores the returned
     * figures and builds the confirmation dialog whose yes button calls pay.
     */
    private void enquiry(String amount){
        RequestQueue  queue = getRequestQueue();
        JSONObject body = new JSONObject();
        try {
            body.put("AgentId", userID);
            body.put("SecretKey", token);
            body.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        String url = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+amount;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String str = response.getString("Response");
                    // Only the values "Success" and "Error" in the Response field are handled.
                    if (str.equals("Success")) {
                        String str2 = response.getString("Message");
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // When BalancePayable is false, the yes button is hidden and the no button
                        // is relabelled with the insufficient credit text, so the dialog can only
                        // be closed.
                        boolean isBalance = response.getBoolean("BalancePayable");
                        myDialog = new Dialog(ChargeOrangeAhsnNas.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        txt_bill=(TextView)myDialog.findViewById(R.id.passport_bill);
                        txt_commision=(TextView)myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost=(TextView)myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost=(TextView)myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone=(TextView)myDialog.findViewById(R.id.phone_number_air);

                        // The phone row is made visible in this dialog so the number is shown with
                        // the amounts before paying.
                        LinearLayout layoutPhone = myDialog.findViewById(R.id.lin_phone);
                        layoutPhone.setVisibility(View.VISIBLE);

                        yes=(Button)myDialog.findViewById(R.id.yes);
                        no=(Button)myDialog.findViewById(R.id.no);

                        txt_bill.setText(valueCharge);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(phoneNum);
                        myDialog.show();

                        if (!isBalance){
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        // Yes disables itself before calling pay, so a second tap cannot send a
                        // second payment. The progress dialog it shows is hidden by pay's
                        // listeners.
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    yes.setEnabled(false);
                                    progess.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                }else {
                                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();
                            }
                        });
                        progess.HideProgressDialog();
                    }else if (str.equals("Error")){
                        String str2 = response.getString("Message");
                        // The message is compared exactly, trailing space included. On a match the
                        // token and id become "x" and credit "0" before Login opens, so the old
                        // key is not reused.
                        if (str2.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(ChargeOrangeAhsnNas.this, Login.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(ChargeOrangeAhsnNas.this, str2, Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The arguments set a 20 second timeout, -1 retries and no backoff. Volley retries only
        // while its retry count stays at or below the maximum, so a failed inquiry is reported at
        // once and not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                -1,
                0.0F));
        queue.add(jsonObjectRequest);
    }
    /**
     * Posts the payment built from the fields filled by the inquiry (valueCharge, TotalAmount,
     * Commision) plus the phone captured at enquiry time. The spinner's cType goes in the query
     * string, and CustomerPhone is sent empty.
     */
    private void pay() {
        RequestQueue queue = getRequestQueue();
        JSONObject body = new JSONObject();
        try {
            body.put("AgentId", userID);
            body.put("SecretKey", token);
            body.put("ServiceId", ServiceID);
            body.put("Phone", phoneNum);
            body.put("CustomerPhone", "");
            body.put("AmountInServiceProvider", valueCharge);
            body.put("ActualAmount", TotalAmount);
            body.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }

        String url = "https://payments.example//api/PaymentMobServices/PayInvoice?cType=" + cType;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String str = response.getString("Response");
                    if (str.equals("Success")) {
                        String str2 = response.getString("Message");
                        // The invoice id is saved before print() so both receipt builders can
                        // include it.
                        operationID = response.getString("InvoiceId");
                        progess.HideProgressDialog();
                        Toast.makeText(ChargeOrangeAhsnNas.this, str2, Toast.LENGTH_LONG).show();
                        // The input is cleared, but the receipts read the phoneNum field, so the
                        // printed number is unaffected.
                        txtPhone.setText("");
                        print();

                    }else if (str.equals("Error")){
                        String str2 = response.getString("Message");
                        if (str2.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(ChargeOrangeAhsnNas.this, Login.class);
                            // Unlike the inquiry's session handling, this Login start also clears
                            // the task, so going back cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(ChargeOrangeAhsnNas.this, str2, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err json",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay",error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // The timeout is 120 seconds with -1 retries and no backoff, so Volley never resends the
        // payment post, even on timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                0.0F));
        queue.add(jsonObjectRequest);
    }

    /**
     * Formats today as yyyy-MM-dd with Locale.US, so the digits stay ASCII even though
     * loadLanguage may have made Arabic the default locale.
     */
    public String GetCurrentDate() {
        Date dateNow = new Date();
        SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String strDate = DateFor.format(dateNow.getTime());
        return strDate;
    }

    /**
     * Formats the current time as 24-hour HH:mm, also with Locale.US digits.
     */
    public String GetCurrentTime() {
        Date dateNow = new Date();
        SimpleDateFormat DateFor = new SimpleDateFormat("HH:mm", Locale.US);
        String strDate = DateFor.format(dateNow.getTime());
        return strDate;
    }
    /**
     * Prints the receipt on the built-in printer according to the paper status: 0 and 2 show the
     * error dialog and return without navigating. For 1, a failed voltage check returns "Low
     * baterry" with no dialog; otherwise the logo and text lines are printed. After status 1, any
     * other status or a caught exception, it opens Result and returns "success".
     */
    public String printReciept2() {
        int status=0;
        try{
            status = printer.getPaperStatus();
            switch (status) {

                // no paper
                case 0:
                    progess.Diaolg_erro(ChargeOrangeAhsnNas.this);
                    return "No paper";

                // printer ready
                case 1:
                    boolean checkbatrey = printer.voltageCheck();
                    if (checkbatrey == false) {
                        return "Low baterry";
                    }
                    String  date, time;
                    date = GetCurrentDate();
                    time = GetCurrentTime();
                    // The logo is sent before any text, so it prints at the top of the receipt.
                    printPhoto(R.drawable.logo_mobiwire);
                    printer.printText("         " + "شحن هوا اورانج", true);
                    printer.printText("رقم التليفون" + "           " + phoneNum, true);
                    printer.printText("قيمة الشحن" + "                   " + valueCharge, true);
                    printer.printText("اجمالي التكلفة" + "                 " + TotalAmount, true);

                    // When InvoiceId was JSON null, org.json's getString returns the text "null",
                    // and the operation line is left out.
                    if (!operationID.equals("null"))
                        printer.printText("رقم العملية : "+operationID , true);
                    printer.printText("--------------------------------", true);
                    printer.printText("الوقت" + "                        " + time, true);
                    printer.printText("التاريخ" + "                  " + date, true);
                    printer.printText("اسم المركز" + " : " + centerName, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("             خدمة العملاء" , true);
                    // The contact phone and website pass through reverse, which flips their byte
                    // order, for example "abc" becomes "cba".
                    printer.printText("           "+reverse(Info.Phone), true);
                    printer.printText("         "+reverse(Info.Website), true);

                    // Three empty lines feed extra paper after the last line of text.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;

                // printing error
                case 2:
                    progess.Diaolg_erro(ChargeOrangeAhsnNas.this);
                    return "Printing error";



            }
        }catch (Exception e){
            // After an exception the error dialog is shown, but the code still goes on to open
            // Result below.
            progess.Diaolg_erro(ChargeOrangeAhsnNas.this);
            Log.e("**err", e.toString());
        }


        Intent intent = new Intent(ChargeOrangeAhsnNas.this, Result.class);
        intent.putExtra("keyR", "1");
        intent.putExtra("typeR", "3");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";

    }


    /**
     * Asks whether to print. Yes calls printReciept2 for the "wireless" type, or starts the
     * bluetooth path for "bluetooth", whose drawing happens later in printImage; any other type
     * does nothing. No opens Result with the same extras the wireless path uses.
     */
    private void print() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // Clearing the flag before connecting lets the next BitmapWorkerTask
                            // print the bitmap.
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }
                    }

                })

                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ChargeOrangeAhsnNas.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("typeR", "3");
                        intent.putExtra("keyR", "1");
                        startActivity(intent);
                    }
                })
                .show();
        // The dialog's buttons exist only after show(), so they are styled after it: app colour
        // text, button background and 10 px side margins.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.appColor));
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.appColor));
        positiveButton.setBackgroundResource(R.drawable.button);
        negativeButton.setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        negativeButton.setLayoutParams(params);
        positiveButton.setLayoutParams(params);

    }
    /**
     * Decodes a drawable and converts it with Utils.decodeBitmap into the byte form the built-in
     * printer takes with the image's width and height. A resource that cannot be decoded is logged
     * and nothing is printed.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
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
    /**
     * Reverses a string byte by byte, encoding and decoding with the platform default charset. For
     * example "abc" gives "cba".
     */
    public String reverse(String  context) {
        String text=context ;
        byte[] iso8859 = text.getBytes();
        byte[] iso88592 = new byte[iso8859.length];
        for (int i = 0; i < iso8859.length; i++)
            iso88592[i] = iso8859[iso8859.length - i - 1];
        String str88592 = new String(iso88592);
        return str88592;
    }
    /**
     * Sets the stored language as the default locale and pushes it into the resource
     * configuration, so it only affects views inflated afterwards.
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads the language code from the "lang" preferences, defaulting to "ar" when none is stored.
     */
    private String getLangCode() {
        SharedPreferences settings = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return settings.getString("key_lang", "ar");
    }
    /**
     * Draws the bluetooth receipt on a canvas 900 px high and as wide as the newimage drawable.
     * The title is at 30 px size and the other lines at 25 px, placed at fixed y positions from
     * 170 to 700. The bitmap is then turned grey into greyBitmap and handed to BitmapWorkerTask
     * for printing.
     */
    public  void generateImage() {
        int MAX_HEIGHT = 900;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int EPSON_IMAGE_WIDTH = bitmap.getWidth();
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, for this full-height canvas.
        Bitmap b = Bitmap.createBitmap(EPSON_IMAGE_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_4444);
        final Canvas c = new Canvas(b);
        TextUtils textUtils = new TextUtils(c, this);
        textUtils.initCanvas(b);
        textUtils.drawImage(b.getWidth());

        String date, time;
        date = GetCurrentDate();
        time = GetCurrentTime();
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("شحن هوا اورانج", 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون" +" : "+ phoneNum, 220);
        textUtils.drawTextRight("قيمة الشحن"+ " : "+ valueCharge, 270);
        textUtils.drawTextRight("اجمالي التكلفة"+ " : "+ TotalAmount, 320);
        // Unlike printReciept2, this line is drawn even when operationID is the text "null".
        textUtils.drawTextRight("رقم العملية"+ " : "+ operationID, 370);
        textUtils.drawTextCenter("-----------------------------------------", 420);
        textUtils.drawTextRight("الوقت" + " : "+ time, 460);
        textUtils.drawTextRight("التاريخ" + " : "+ date, 500);
        textUtils.drawTextRight("اسم المركز"+" : " +centerName, 540);
        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("خدمة العملاء" , 620);
        textUtils.drawTextCenter( Info.Phone , 660);
        textUtils.drawTextCenter(Info.Website , 700);
        // greyBitmap must be assigned before the task starts, because doInBackground reads the
        // field rather than a parameter.
        greyBitmap = printerUtils.convertGreyImg(b);
        new ChargeOrangeAhsnNas.BitmapWorkerTask().execute();

    }
    /**
     * Callback from PrinterUtils through InterfacePrinter, and the only caller of generateImage in
     * this class.
     */
    @Override
    public void printImage() {
        generateImage();

    }
    /**
     * Sends greyBitmap to PrinterUtils.printPicCode on a background thread, keeping the printer
     * transfer off the main thread. onPostExecute does nothing.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        public BitmapWorkerTask() {

        }
        @Override
        protected Void doInBackground(Void... params) {
            // checkIsPrint is cleared each time the user chooses to print, so each print request
            // prints the bitmap receipt at most once, even if printImage is called again.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(greyBitmap);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

        }
    }
    /**
     * Stops the shared request queue if one was created, then unbinds the printer service
     * connection. The unbind exception raised when it was never bound is caught and logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        try {
            unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the PrinterUtils device receiver, catching the exception raised when it is not
     * registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Handles the contact picker result. It reads the picked contact's id and, when
     * HAS_PHONE_NUMBER is "1", queries all phone rows for that id. Two or more numbers open a
     * chooser, one number fills the input directly, and spaces are removed in both cases, for
     * example "12 34 56" becomes "123456".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CONTACT){
            if(resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                Cursor c = managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                        List<String> phoneNumberList = new ArrayList<>();
                        while (phones.moveToNext()) {
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phoneNumberList.add(phoneNumber);
                        }
                        phones.close();
                        // With several numbers, the list is copied into the Numbers field so the
                        // chooser listener can read the tapped entry later.
                        if (phoneNumberList.size() >= 2) {
                            Numbers = new String[phoneNumberList.size()];
                            for (int i = 0; i < phoneNumberList.size(); i++) {
                                Numbers[i] = phoneNumberList.get(i);
                            }
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                            builder.setTitle("Pick a Number");
                            builder.setItems(Numbers, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    String selected_num = Numbers[item];
                                    selected_num = selected_num.replace(" ","");
                                    txtPhone.setText(selected_num);
                                }
                            });
                            builder.show();
                        }
                        else if (phoneNumberList.size() == 1) {
                            String selected_num = phoneNumberList.get(0).toString();
                            selected_num = selected_num.replace(" ","");
                            txtPhone.setText(selected_num);
                        }
                    }
                }
            }
        }

    }
    /**
     * Opens the contact picker when READ_CONTACTS is granted; otherwise it requests the permission
     * with code 500. Both rationale branches make the same request, and onRequestPermissionsResult
     * opens the picker once the permission is granted.
     */
    private void permission_showContact() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        500);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        500);
            }
        }else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        }
    }
    /**
     * For code 500, a first result of PERMISSION_GRANTED opens the contact picker. An empty or
     * denied result only logs, so the user must tap the contact icon again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 500: {
                if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_CONTACT);
                } else {
                    Log.e("** permision","can't take it");
                }
            }
        }
    }

}
