/*
 * Sells a fixed-value mobile airtime package chosen from a server-supplied list, with a quote
 * step, a payment step and an optional printed receipt. On start it loads the package list into
 * the spinner. The enquiry button sends the chosen package amount for a quote, whose fees fill a
 * confirm dialog, and confirming posts the payment with those same quoted figures. Shared fields
 * carry state along this chain, so pay needs enquiry to have run first and printing needs pay's
 * invoice id. Receipts go either to a built-in printer as text lines or to a Bluetooth printer as
 * a drawn bitmap, chosen by the saved printer type.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PrinterUtils.InterfacePrinter implementation lets the Bluetooth helper call back printImage,
 * which draws and sends the receipt bitmap.
 */
public class ChargeEtisalatMard extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    private EditText txtPhone;
    private Button btnEnquiry;

    private TextView txt_bill, txt_phone, txt_commision, txt_serviceCost, txt_totalCost;
    /**
     * Holds the numbers of a contact with several phones, kept as a field so the pick-a-number
     * dialog callback can index it by the tapped position.
     */
    private String[] Numbers;

    private LinearLayout layoutProgress;
    private CardView layoutCharge;

    private Toolbar toolbar;
    private Button yes, no;

    /**
     * Invoice id from a successful payment; it is only used on receipts, and the built-in receipt
     * skips it when the server sent JSON null, which getString turns into the text "null".
     */
    private String operationID;
    /**
     * Sent as ServiceId in both the enquiry and the payment body, so the two calls refer to the
     * same service.
     */
    private String ServiceID = "292";

    private SharedPreferences preferences;
    private ProgressDialog progess;

    private Dialog myDialog;
    private String centerName;
    /**
     * The enquiry button sets phoneNum and amount, and a successful enquiry sets valueCharge,
     * ServiceCost, Commision and TotalAmount; pay sends these back and both receipt styles print
     * them.
     */
    private String phoneNum, amount, valueCharge, ServiceCost, Commision, TotalAmount;
    /**
     * Read from the userinfo preferences in assign, read as "0" when absent, and sent as AgentId
     * and SecretKey with the enquiry and payment calls.
     */
    private String token, userID;
    private ImageView contact;

    private Spinner spinnerType;
    /**
     * Saved printer type, "wireless" when nothing is stored; print only acts on "wireless" and
     * "bluetooth".
     */
    private String type;

    /**
     * Parallel lists built from the same server array: listTypes holds each entry's Key for the
     * spinner, serviceListTypes the whole entry, so one spinner position indexes both.
     */
    private ArrayList<ServiceList> serviceListTypes;
    private ArrayList<String> listTypes;
    private PrinterUtils printerUtils;
    /**
     * The chosen entry's Value, sent as the cType query parameter of the payment.
     */
    private String cType;
    /**
     * Greyscale receipt bitmap made on the UI thread by generateImage and read by BitmapWorkerTask
     * on its background thread.
     */
    private Bitmap b2;
    /**
     * Created lazily by enquiry or pay and shared by both, then stopped in onDestroy; the package
     * list uses a separate queue.
     */
    private RequestQueue requestQueue;


    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private final int PICK_CONTACT = 0;

    /**
     * Built-in printer used by printReciept2 and printPhoto.
     */
    private Printer p = Printer.getInstance();


    /**
     * Applies the saved language before inflating, so the layout's strings come from the matching
     * locale resources; init then binds views and starts the package-list load, and onClick wires
     * the buttons.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must precede setContentView, because views inflated earlier would keep the previous
        // configuration.
        loadLanguage();
        setContentView(R.layout.activity_charge_etisalat_mard);

        init();
        onClick();

    }

    private void init() {
        txtPhone = findViewById(R.id.airch_phnum);
        spinnerType = findViewById(R.id.spinnerCardType);
        toolbar = findViewById(R.id.toolbar_item_air_charging);
        btnEnquiry = findViewById(R.id.enquiryCharge);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutCharge = findViewById(R.id.layoutCharge);
        contact = findViewById(R.id.contact);

        // Runs after every findViewById above, because assign writes into txtPhone, toolbar and
        // the layouts.
        assign();
    }

    private void assign() {
        progess = new ProgressDialog(this);

        // Session data saved at login; missing keys read as "0".
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        SharedPreferences sharedPreferences=getSharedPreferences("printer_shared",MODE_PRIVATE);
        type=sharedPreferences.getString("printerType","wireless");
        // A phone number passed by the launching screen pre-fills the field; without the extra the
        // field keeps its layout content.
        String phoneComing = getIntent().getStringExtra("phoneN");
        if (phoneComing != null) {
            txtPhone.setText(phoneComing);
        }
        // English gets a left-pointing back arrow; every other language code, including the
        // default "ar", gets a right-pointing one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Registers this activity as the Bluetooth helper's listener so its printImage callback
        // reaches generateImage.
        printerUtils = new PrinterUtils(ChargeEtisalatMard.this);
        printerUtils.setListner(this);

        // The package list is requested only when online; offline, a toast is shown and the
        // spinner gets no adapter, so the enquiry button's position check rejects every attempt.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getCardType();
        } else {
            Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires the three controls: back navigation, the contact picker, and the enquiry button, which
     * validates input before calling enquiry.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens category_airCharge with clear flags instead of just finishing this
                // screen.
                Intent intent = new Intent(ChargeEtisalatMard.this, category_airCharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_showContact();
            }
        });

        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Both checks share the same fill-all-fields toast; a spinner with no adapter
                    // or no entries reports INVALID_POSITION.
                    if (txtPhone.getText().toString().isEmpty()) {
                        Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else if (spinnerType.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                        Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The spinner's selected item id becomes an index into serviceListTypes,
                        // whose order matches listTypes; that entry's Amount is the enquiry's
                        // shipping value and its Value the payment's cType.
                        phoneNum = txtPhone.getText().toString();
                        //  get amount from spinner
                        amount =serviceListTypes.get(Integer.parseInt(""+spinnerType.getSelectedItemId())).getAmount();
                        cType =serviceListTypes.get(Integer.parseInt(""+spinnerType.getSelectedItemId())).getValue();
                        // The progress dialog opened here is closed by enquiry's callbacks.
                        progess.ShowProgressDialog(false);// box progess
                        enquiry(amount);

                    }
                } else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Fetches the package list with a GET over a queue built on a HurlStack using VolleyNetwork's
     * socket factory. Every item of ServiceList must carry Amount, Key and Value; a missing field
     * throws JSONException, which is only logged, so the spinner gets no adapter and the form is
     * not revealed.
     */
    private void getCardType() {
        String my_url = "https://payments.example//api/InqueryMobServices/Mard/etisalat/ServiceList";
        RequestQueue newRequest = Volley.newRequestQueue(this,new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, my_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading indicator is hidden before parsing, so it disappears whether
                        // or not parsing succeeds.
                        layoutProgress.setVisibility(View.GONE);
                        try {
                            // New lists on every response, so a reload replaces entries instead of
                            // appending to them.
                            serviceListTypes=new ArrayList<>();
                            listTypes=new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("ServiceList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ServiceList serviceList = new ServiceList();
                                serviceList.setAmount(jsonObject.getString("Amount"));
                                serviceList.setKey(jsonObject.getString("Key"));
                                serviceList.setValue(jsonObject.getString("Value"));
                                serviceListTypes.add(serviceList);
                                listTypes.add(jsonObject.getString("Key"));

                            }
                            CustomSpinnerAdapter customSpinnerAdapter=new CustomSpinnerAdapter(ChargeEtisalatMard.this,listTypes);
                            spinnerType.setAdapter(customSpinnerAdapter);
                            // The form becomes visible only here, after the spinner has entries to
                            // choose from.
                            layoutCharge.setVisibility(View.VISIBLE);
                            //fill type spinner
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());


                // Errors are matched by exact class: a timeout gives the no-connection message, a
                // ServerError the server message, and anything else, including subclasses of
                // ServerError such as Volley's ClientError, the generic retry message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

                layoutProgress.setVisibility(View.GONE);

            }
        });
        newRequest.add(jsonObjectRequest);

    }

    /**
     * Asks the server to quote the package: the body carries agent id, secret key and service id,
     * and shipping_val, the package Amount, goes into the query string. On Success it stores the
     * quoted figures and opens a confirm dialog whose yes button leads to pay, which resends those
     * figures. On Error it either shows the server message or, for the secret-key message, clears
     * the session and opens Login.
     */
    private void enquiry(String shipping_val) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        // shipping_val is appended to the URL as it is, without encoding.
        String my_url = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shipping_val;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, my_url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String responseBack = response.getString("Response");
                            if (responseBack.equals("Success")) {
                                String MessageBack = response.getString("Message");
                                //gett data from service
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // BalancePayable false means the quote is not covered by the
                                // agent's credit; the dialog still opens, but without the yes
                                // button, so pay cannot be reached from it.
                                boolean balancePayable=response.getBoolean("BalancePayable");

                                // A new dialog is built for each quote, and the yes and no fields
                                // are reassigned each time.
                                myDialog = new Dialog(ChargeEtisalatMard.this);
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaolg_aircharge);


                                txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                                txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                                txt_phone = (TextView) myDialog.findViewById(R.id.phone_number_air);
                                // The shared dialog layout's phone row is shown for this service.
                                LinearLayout lin_phone=myDialog.findViewById(R.id.lin_phone);
                                lin_phone.setVisibility(View.VISIBLE);
                                yes = myDialog.findViewById(R.id.yes);
                                no = myDialog.findViewById(R.id.no);


                                txt_bill.setText(valueCharge);
                                txt_totalCost.setText(TotalAmount);
                                txt_commision.setText(Commision);
                                txt_serviceCost.setText(ServiceCost);
                                txt_phone.setVisibility(View.VISIBLE);
                                txt_phone.setText(phoneNum);
                                myDialog.show();

                                // With yes hidden, the no button shows the not-enough-credit text
                                // and still only dismisses the dialog.
                                if (!balancePayable){
                                    yes.setVisibility(View.GONE);
                                    no.setText(getResources().getString(R.string.notenough_credit));
                                }
                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                            // Disabling yes before calling pay stops a second tap
                                            // from sending a second payment for the same quote;
                                            // when offline the button stays enabled so the user
                                            // can tap again.
                                            yes.setEnabled(false);
                                            progess.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            pay();
                                        } else {
                                            Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                    }
                                });

                                // Hidden only after the dialog is built; a missing field above
                                // lands in the catch, which also hides it.
                                progess.HideProgressDialog();

                            } else if (responseBack.equals("Error")) {
                                String MessageBack = response.getString("Message");

                                // Exact match on the server's text, including its trailing space;
                                // on a match the stored token and user id become "x" and credit
                                // "0" before Login opens, so the stored session no longer holds
                                // the old token.
                                if (MessageBack.equals("Invalied SecretKey ")) {

                                    preferences=getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent harisIntent = new Intent(ChargeEtisalatMard.this, Login.class);
                                    startActivity(harisIntent);
                                } else {
                                    Toast.makeText(ChargeEtisalatMard.this, MessageBack, Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else  {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }


            }
        });
        // A 20-second timeout with a negative retry count and zero backoff, so Volley sends the
        // quote once and a slow server ends in a TimeoutError.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Posts the payment using the figures from the last successful enquiry: the provider amount,
     * EndUserPay as ActualAmount, and the commission, plus the phone and the chosen cType in the
     * query. On Success it keeps the InvoiceId, clears the phone field and opens the print choice;
     * errors are handled the same way as in enquiry.
     */
    private void pay() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", phoneNum);
            // CustomerPhone is always sent empty from this screen.
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", valueCharge);
            jsonObject.put("ActualAmount", TotalAmount);
            jsonObject.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        String my_url = "https://payments.example//api/PaymentMobServices/PayInvoice?cType="+cType;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, my_url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String responseBack = response.getString("Response");
                    if (responseBack.equals("Success")) {

                        String MessageBack = response.getString("Message");
                        // Kept for the receipts; a JSON null arrives here as the text "null".
                        operationID = response.getString("InvoiceId");
                        progess.HideProgressDialog();
                        Toast.makeText(ChargeEtisalatMard.this, MessageBack, Toast.LENGTH_LONG).show();
                        txtPhone.setText("");
                        print();//show dialog print

                    } else if (responseBack.equals("Error")) {
                        String MessageBack = response.getString("Message");

                        if (MessageBack.equals("Invalied SecretKey ")) {

                            preferences=getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent harisIntent = new Intent(ChargeEtisalatMard.this, Login.class);
                            // Unlike the enquiry path, these flags start Login as the root of a
                            // new task and clear the existing one.
                            harisIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(harisIntent);
                        } else {
                            Toast.makeText(ChargeEtisalatMard.this, MessageBack, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err json", e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(ChargeEtisalatMard.this,getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // Two-minute timeout with no retry, so Volley sends the payment POST only once even after
        // a slow response.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Formatted with Locale.US so digits stay Western even though loadLanguage may set an Arabic
     * default locale; the pattern gives a four-digit year and two-digit month and day joined by
     * hyphens.
     */
    public String GetCurrentDate() {

        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());

    }

    /**
     * 24-hour hours and minutes, such as 14:05, with Locale.US for the same reason as
     * GetCurrentDate.
     */
    public String GetCurrentTime() {
        Date date = new Date();
        return new SimpleDateFormat("HH:mm", Locale.US).format(date.getTime());
    }

    /**
     * Prints the text receipt on the built-in printer, then opens Result. Paper status 0 or 2
     * shows the error dialog and returns without leaving; status 1 with low voltage returns "Low
     * baterry" with no dialog and no navigation. Any other status, and any exception after its
     * error dialog, still reaches Result. print ignores the returned text.
     */
    public String printReciept2() {

        //======== Status print
        try {
            switch (p.getPaperStatus()) {
                case 0:
                    progess.Diaolg_erro(ChargeEtisalatMard.this);
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        printPhoto(R.drawable.logo_mobiwire);
                        // Spaces before and inside each line place the Arabic labels and values on
                        // the fixed-width roll; every line is sent with the same true flag.
                        p.printText("         "+"شحن هوا اتصالات",true);
                        p.printText("رقم التليفون           " + phoneNum,true);
                        p.printText("قيمة الشحن                   " + valueCharge,true);
                        p.printText("اجمالي التكلفة                 " + TotalAmount,true);
                        // Skipped when getString turned a JSON null InvoiceId into "null".
                        if (!operationID.equals("null"))
                            p.printText("رقم العملية : " + operationID,true);
                        p.printText("--------------------------------",true);
                        p.printText("الوقت                        " + time,true);
                        p.printText("التاريخ                  " + date,true);
                        p.printText("اسم المركز : " + centerName,true);
                        p.printText("--------------------------------",true);
                        p.printText("             خدمة العملاء",true);
                        // The customer-service phone and website go through reverse before
                        // printing.
                        p.printText("           " + reverse(Info.Phone),true);
                        p.printText("         " + reverse(Info.Website),true);
                        // Three empty lines follow the last printed line.
                        p.printText("",true);
                        p.printText("",true);
                        p.printText("",true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2:
                    progess.Diaolg_erro(ChargeEtisalatMard.this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progess.Diaolg_erro(ChargeEtisalatMard.this);
            Log.e("**err",e.toString());
        }

        // Same Result extras as the no-print path in print: keyR "1" and typeR "3".
        Intent passIntent = new Intent(ChargeEtisalatMard.this, Result.class);
        passIntent.putExtra("keyR", "1");
        passIntent.putExtra("typeR", "3");
        passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(passIntent);

        return "success";
    }

    /**
     * Asks whether to print after a successful payment. Yes prints on the built-in printer at
     * once, or, for Bluetooth, resets checkIsPrint and hands over to PrinterUtils.setBluetooth,
     * whose listener callback later draws the image; a printer type other than these two does
     * nothing. No goes straight to Result.
     */
    private void print() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
                getResources().getString(R.string.donePrint)).setPositiveButton((getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
            //***** Before return to resut activity
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (type.equals("wireless")) {
                    printReciept2();
                } else if (type.equals("bluetooth")) {
                    checkIsPrint = false;
                    printerUtils.setBluetooth();
                }

            }
        })
                .setNegativeButton((getResources().getString(R.string.no)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Intent passIntent = new Intent(ChargeEtisalatMard.this, Result.class);
                        passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        passIntent.putExtra("typeR", "3");
                        passIntent.putExtra("keyR", "1");
                        startActivity(passIntent);

                    }
                })
                .show();

        // getButton returns the buttons only after show(), so styling comes after it; both buttons
        // share one LayoutParams with 10-pixel side margins.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ChargeEtisalatMard.this.getResources().getColor(R.color.appColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ChargeEtisalatMard.this.getResources().getColor(R.color.appColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.setMargins(10, 0, 10, 0);

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(positiveButtonLL);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(positiveButtonLL);


    }

    /**
     * Turns a drawable into printer bytes with Utils.decodeBitmap and sends them with the bitmap's
     * own width and height; a resource that does not decode to a bitmap is only logged.
     */
    public void printPhoto(int pic) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), pic);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Reverses the order of the string's bytes in the platform default charset, so ASCII "abc"
     * becomes "cba".
     */
    public String reverse(String str) {
        byte[] b = str.getBytes();
        byte[] backByte = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            backByte[i] = b[b.length - i - 1];
        }
        return new String(backByte);
    }

    /**
     * Replaces the default locale and the resource configuration with the saved language;
     * Locale.setDefault applies to the whole process, not only this screen.
     */
    private void loadLanguage() {

        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Reads the chosen language from the "lang" preferences, "ar" when none is stored.
     */
    private String getLangCode() {
        SharedPreferences prf = getSharedPreferences("lang", MODE_PRIVATE);

        return prf.getString("key_lang", "ar");

    }

    /**
     * Draws the Bluetooth receipt onto a bitmap as wide as the newimage drawable and 900 pixels
     * tall. Lines sit at fixed y values: title at 170 and phone at 220, then offset grows by 50 to
     * 270, 320 and 370, the separator at 420, and by 40 to 460, 500, 540, 580, 620, 660 and
     * finally 700 for the website. The result is greyed by PrinterUtils and sent by
     * BitmapWorkerTask off the UI thread.
     */
    public void generateImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = bitmap.getWidth();
        int height = 900;


        // ARGB_4444 stores two bytes per pixel.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(b);
        TextUtils textUtils = new TextUtils(canvas, ChargeEtisalatMard.this);
        textUtils.initCanvas(b);
        textUtils.drawImage(b.getWidth());
        String date = GetCurrentDate();
        String time = GetCurrentTime();

        textUtils.setTextSize(30);
        textUtils.drawTextCenter("شحن هوا اتصالات", 170);
        int offset = 220;
        textUtils.setTextSize(25);

        textUtils.drawTextRight("رقم التليفون : " + phoneNum, 220);
        textUtils.drawTextRight("قيمة الشحن : " + valueCharge, offset += 50);
        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, offset += 50);
        // Unlike printReciept2, this line is drawn even when the id is the text "null".
        textUtils.drawTextRight("رقم العملية : " + operationID, offset += 50);

        textUtils.drawTextCenter("-----------------------------------------", offset += 50);


        textUtils.drawTextRight("الوقت : " + time, offset += 40);
        textUtils.drawTextRight("التاريخ : " + date, offset += 40);
        textUtils.drawTextRight("اسم المركز : " + centerName, offset += 40);

        textUtils.drawTextCenter("-----------------------------------------", offset += 40);

        textUtils.drawTextCenter("خدمة العملاء", offset += 40);
        // Phone and website are drawn as they are here, without reverse.
        textUtils.drawTextCenter((Info.Phone), offset += 40);

        textUtils.drawTextCenter(Info.Website, offset += 40);


        b2 = printerUtils.convertGreyImg(b);
        new BitmapWorkerTask().execute();

    }

    /**
     * Callback from PrinterUtils through InterfacePrinter, using the listener set in assign.
     */
    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Sends b2 to the Bluetooth printer on AsyncTask's background thread so the transfer does not
     * block the UI; the post-execute step does nothing.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // checkIsPrint is cleared each time the user chooses to print, so each print request
            // sends at most one image.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

//Bluetooth Printer
    private boolean checkIsPrint = false;

    /**
     * Stops the shared queue's dispatchers and unbinds the printer service; unbindService throws
     * when nothing was bound, which is caught and logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Bluetooth receiver is unregistered on every stop; when it was never registered, the
     * exception is caught and logged.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//Contacts
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Handles the contact picker: finds the contact's id and, if HAS_PHONE_NUMBER is "1",
        // loads all its numbers. No numbers leaves the field unchanged, one is filled in directly,
        // and two or more open a list to pick from; spaces are removed, so "12 34" becomes "1234".
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {

                    // Only RESULT_OK reaches here, so data is the picker's returned intent
                    // carrying the contact URI.
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {

                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasNumber.equalsIgnoreCase("1")) {
                            // Selects the phone rows whose CONTACT_ID equals the picked contact's
                            // id.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                            ArrayList<String> numbers = new ArrayList<>();

                            while (phones.moveToNext()) {
                                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                numbers.add(number);
                            }
                            phones.close();

                            if (numbers.size() < 2) {
                                if (numbers.size() == 1) {
                                    String txtNumber = numbers.get(0).toString().replace(" ", "");
                                    txtPhone.setText(txtNumber);
                                }
                            } else {
                                // Copied into the Numbers field so the dialog callback can look up
                                // the tapped position.
                                Numbers = new String[numbers.size()];
                                for (int i = 0; i < numbers.size(); i++) {
                                    Numbers[i] = numbers.get(i);
                                }

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                                builder.setTitle("Pick a Number");
                                builder.setItems(Numbers, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int position) {
                                        String number = Numbers[position].replace(" ", "");
                                        txtPhone.setText(number);
                                    }
                                });

                                builder.show();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * With permission, the contact picker opens at once. Without it, the request uses code 500,
     * which onRequestPermissionsResult answers by opening the picker on grant, also when the
     * system says a rationale should be shown.
     */
    private void permission_showContact() {
        //1. check permision
        //2.show Contact
        //3.request permision
        String permision = Manifest.permission.READ_CONTACTS;

        if (ContextCompat.checkSelfPermission(this, permision) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permision)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        }
    }

    /**
     * Only request code 500 is handled; an empty grantResults, as when the request is interrupted,
     * counts as denied and is only logged.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 500:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
                } else {
                    Log.e("** permision", "can't take it");
                }
                break;

            default:
                break;
        }
    }
}
