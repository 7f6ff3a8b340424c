/*
 * Runs a phone top-up flow for an agent: on start it loads a list of service values from the
 * server, then loads the card types for the selected value into a second spinner. The enquiry
 * button posts the agent's stored credentials with the chosen type's amount and shows the returned
 * fee breakdown in a confirmation dialog. Confirming posts the payment, after which the user may
 * print a receipt either line by line through Printer ("wireless") or as a rendered bitmap sent
 * through PrinterUtils ("bluetooth"). Results pass between steps through shared fields (phoneNum,
 * cType, valueCharge, TotalAmount, Commision, operationID), so enquiry must complete before pay,
 * and pay before printing. All requests go through one lazily built Volley queue that onDestroy
 * stops.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
 * Implements PrinterUtils.InterfacePrinter so the PrinterUtils instance created in assign() can
 * call back printImage() on this activity, which renders and prints the receipt bitmap.
 */
public class ChargeVodafoneMard extends AppCompatActivity  implements PrinterUtils.InterfacePrinter {

    private EditText txtPhone;
    private Toolbar toolbar;
    private Button btnEnquiry;
    private Spinner spinnerType, spinnerValues;
    private ImageView contact;
    /**
     * Read from the "userinfo" preferences with "0" as the default, and sent as AgentId and
     * SecretKey in both the enquiry and the payment body.
     */
    private String token, userID;

    /**
     * Request code for the contact picker; onActivityResult only handles results that carry this
     * code.
     */
    private static final int PICK_CONTACT = 0;
    /**
     * Each ServiceList list runs parallel to the String list of the same kind: index i of
     * listTypes is the Key of serviceListTypes.get(i), and the spinners show only those keys.
     */
    private ArrayList<ServiceList> serviceListTypes, serviceListValues;
    private ArrayList<String> listTypes, listValues;
    /**
     * Set step by step: phoneNum, amount and cType by the enquiry click, valueCharge, ServiceCost,
     * Commision and TotalAmount by the enquiry response, operationID by the payment response;
     * pay() and the receipt code read them later.
     */
    private String amount, phoneNum, valueCharge, ServiceCost, Commision, TotalAmount, operationID, cType;

    private Button yes, no;
    private TextView txt_bill, txt_phone, txt_commision, txt_serviceCost, txt_totalCost;
    private LinearLayout layoutProgress;
    private CardView layoutCharge;
    private Dialog myDialog;

    private SharedPreferences preferences;
    /**
     * Constant service id sent as ServiceId in every enquiry and payment body.
     */
    private String ServiceID = "291";


    private PrinterUtils printerUtils;
    private String type, centerName;
    private ProgressDialog progess;
    private Printer printer = Printer.getInstance();
    /**
     * Guards BitmapWorkerTask so that one print request sends the bitmap once; print() resets it
     * to false before each Bluetooth print.
     */
    private boolean checkIsPrint = false;
    /**
     * Written by generateImage() just before BitmapWorkerTask starts, which then reads it on its
     * background thread.
     */
    private Bitmap greyBitmap;
    /**
     * Created on first use by getRequestQueue() and stopped in onDestroy().
     */
    private RequestQueue sharedQueue;

    /**
     * Kept as a field so the chooser's click listener can map the clicked index back to the
     * number.
     */
    private String[] Numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the locale stored under
        // "lang", which also sets the text direction.
        loadLanguage();
        setContentView(R.layout.activity_charge_vodafone_mard);
        // init() finds the views and assign() fills them, so both have to finish before onClick()
        // attaches listeners to those views.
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
        spinnerValues = findViewById(R.id.spinnerValues);
        assign();
    }

    private void assign() {
        progess = new ProgressDialog(ChargeVodafoneMard.this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Printer type defaults to "wireless"; print() acts only on "wireless" and "bluetooth", so
        // any other stored value makes its positive button do nothing.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        // A caller may pass the number in the "phoneN" extra to prefill the phone field; without
        // it the field stays as the layout defines it.
        String phoneN = getIntent().getStringExtra("phoneN");
        if (phoneN != null) {
            txtPhone.setText(phoneN);
        }
        // English gets a left arrow; every other language code, including the "ar" default, gets a
        // right arrow for right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Offline, no list is requested, so both spinners stay without adapters and the enquiry
        // button then reports missing fields.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getTransactionsValue();
        } else {
            Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags clear the activities above category_airCharge so back navigation does
                // not stack a new copy on top.
                Intent intent = new Intent(ChargeVodafoneMard.this, category_airCharge.class);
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
                    if (txtPhone.getText().toString().isEmpty()) {
                        Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else if (spinnerType.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                        Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        phoneNum = txtPhone.getText().toString();
                        // The selected item id, converted to int through a string, is used as an
                        // index into serviceListTypes, so this relies on the adapter's ids
                        // matching list positions.
                        amount = serviceListTypes.get(Integer.parseInt(spinnerType.getSelectedItemId() + "")).getAmount();
                        // The chosen type's Value is kept as cType and later goes into the payment
                        // URL.
                        cType = serviceListTypes.get(Integer.parseInt(spinnerType.getSelectedItemId() + "")).getValue();
                        // The progress dialog stays up until one of enquiry()'s callbacks hides
                        // it.
                        progess.ShowProgressDialog(false);
                        enquiry(amount);
                    }
                } else {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Changing the value selection reloads the card types for that value, which replaces the
        // type spinner's adapter and its backing lists.
        spinnerValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Shown here because getCardType is called with progress=true, so its callbacks
                // hide it again.
                progess.ShowProgressDialog(false);
                String value = serviceListValues.get(Integer.parseInt(spinnerValues.getSelectedItemId() + "")).getValue();
                Log.e("** spinne", value);
                getCardType(value, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Builds the queue once on a HurlStack with VolleyNetwork's SSL socket factory; every later
     * call returns the same queue so requests are not spread over several queues.
     */
    private RequestQueue getRequestQueue() {
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(ChargeVodafoneMard.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        return sharedQueue;
    }

    //////////////////////////////////// get Values ///////////////////////
    private void getCardType(String valueId, boolean progress) {
        // Requests share one queue on a HurlStack using the socket factory from VolleyNetwork.
        RequestQueue requestQueue = getRequestQueue();
        // The value id becomes the serviceId query parameter of the card-type lookup.
        String URL = "https://payments-portal.example//api/InqueryMobServices/Mard/Vodafone/CardType?serviceId=" + valueId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The inline loading layout is hidden on any successful response, even if parsing
                // then fails.
                layoutProgress.setVisibility(View.GONE);
                try {
                    // New lists replace the old ones so that spinner positions line up with the
                    // fresh adapter built below.
                    serviceListTypes = new ArrayList<>();
                    listTypes = new ArrayList<>();
                    // Every entry must carry Amount, Key and Value as strings; a missing one
                    // throws and the remaining entries are dropped in the catch.
                    JSONArray jsonArray = response.getJSONArray("ServiceList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ServiceList serviceList = new ServiceList();
                        serviceList.setAmount(object.getString("Amount"));
                        serviceList.setKey(object.getString("Key"));
                        serviceList.setValue(object.getString("Value"));
                        serviceListTypes.add(serviceList);
                        listTypes.add(object.getString("Key"));

                    }
                    CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ChargeVodafoneMard.this, listTypes);
                    spinnerType.setAdapter(adapter);

                    // The charge form only becomes visible once a card-type list has been parsed.
                    layoutCharge.setVisibility(View.VISIBLE);
                    // With progress=false (the first load from getTransactionsValue) no dialog was
                    // opened, so there is nothing to hide.
                    if (progress) progess.HideProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progress) progess.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                if (progress) progess.HideProgressDialog();
                // Errors are matched by exact class, so a subclass of TimeoutError or ServerError
                // gets the generic try-again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                layoutProgress.setVisibility(View.GONE);
            }

        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the list of service values into spinnerValues, then chains straight into getCardType
     * for the value selected right after the adapter is set.
     */
    private void getTransactionsValue() {
        RequestQueue requestQueue = getRequestQueue();
        String URL = "https://payments-portal.example//api/InqueryMobServices/Mard/Vodafone/ServiceList";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Same parsing as in getCardType, but into the value lists that spinnerValues
                    // and its listener use.
                    serviceListValues = new ArrayList<>();
                    listValues = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("ServiceList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ServiceList serviceList = new ServiceList();
                        serviceList.setAmount(object.getString("Amount"));
                        serviceList.setKey(object.getString("Key"));
                        serviceList.setValue(object.getString("Value"));
                        serviceListValues.add(serviceList);
                        listValues.add(object.getString("Key"));
                    }
                    CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ChargeVodafoneMard.this, listValues);
                    spinnerValues.setAdapter(adapter);
                    // Right after setAdapter the spinner's selection is normally its first item,
                    // so the first value's card types load without the dialog, since
                    // layoutProgress is already showing.
                    String value = serviceListValues.get(Integer.parseInt(spinnerValues.getSelectedItemId() + "")).getValue();
                    getCardType(value, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                // On failure the loading layout is hidden here; on success getCardType hides it
                // instead.
                layoutProgress.setVisibility(View.GONE);

            }

        });
        requestQueue.add(jsonObjectRequest);
    }

    //////////////////// End Get values //////////////////

    /////////////////////////// Enquiry //////////////////////////
    private void enquiry(String amount) {
        RequestQueue requestQueue = getRequestQueue();
        // The body carries only the agent credentials and service id; the amount travels in the
        // query string.
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        // The selected card type's Amount is sent as the shhipping_val query parameter.
        String URL = "https://payments-portal.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Response is expected to be "Success" or "Error"; any other value matches
                    // neither branch and leaves the progress dialog showing.
                    String Code = response.getString("Response");
                    if (Code.equals("Success")) {
                        String Message = response.getString("Message");
                        // These four values are stored in fields because pay() sends them back and
                        // the receipt prints them.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable false means the agent cannot pay: yes is hidden and no is
                        // relabelled with the not-enough-credit text.
                        boolean check = response.getBoolean("BalancePayable");
                        // A new dialog is built on every successful enquiry, and the txt_ fields,
                        // yes and no are rebound to its views each time.
                        myDialog = new Dialog(ChargeVodafoneMard.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);

                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone = (TextView) myDialog.findViewById(R.id.phone_number_air);
                        LinearLayout lin_phone = myDialog.findViewById(R.id.lin_phone);
                        lin_phone.setVisibility(View.VISIBLE);
                        yes = (Button) myDialog.findViewById(R.id.yes);
                        no = (Button) myDialog.findViewById(R.id.no);
                        txt_bill.setText(valueCharge);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(phoneNum);
                        myDialog.show();


                        if (!check) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // Disabling yes before dismissing stops a second tap from
                                    // sending a second payment; the progress dialog stays up until
                                    // pay()'s callbacks hide it.
                                    yes.setEnabled(false);
                                    progess.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                } else {
                                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

                        // The progress dialog is hidden only once the confirmation dialog is
                        // already showing.
                        progess.HideProgressDialog();

                    } else if (Code.equals("Error")) {
                        String Message = response.getString("Message");
                        // Only this exact message, trailing space included, counts as a rejected
                        // session: the stored credentials become "x", credit becomes "0", and
                        // Login opens.
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Each key is written with its own editor and its own apply().
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(ChargeVodafoneMard.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ChargeVodafoneMard.this, Message, Toast.LENGTH_SHORT).show();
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
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }

        });
        // 20-second timeout with a retry limit of -1: Volley retries while the retry count is at
        // most the limit, and after the first failure the count is 1, so the error is delivered
        // with no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);
    }
    ////////////////////// End Enquiry /////////////////////////

    ///////////////////////// Pay /////////////////////////
    private void pay() {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
            // CustomerPhone is sent empty; the amounts and commission are the strings from the
            // enquiry response, sent unchanged.
            params.put("Phone", phoneNum);
            params.put("CustomerPhone", "");
            params.put("AmountInServiceProvider", valueCharge);
            params.put("ActualAmount", TotalAmount);
            params.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        // cType, taken from the card type chosen at enquiry time, selects the kind of charge in
        // the query string.
        String URL = "https://payments-portal.example//api/PaymentMobServices/PayInvoice?cType=" + cType;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String Code = response.getString("Response");
                    if (Code.equals("Success")) {
                        String Message = response.getString("Message");
                        // Kept as operationID for the receipt; a JSON null here comes back from
                        // getString as the text "null".
                        operationID = response.getString("InvoiceId");
                        progess.HideProgressDialog();
                        Toast.makeText(ChargeVodafoneMard.this, Message, Toast.LENGTH_LONG).show();
                        // The phone field is cleared before the print prompt so the form is empty
                        // if the user returns to it.
                        txtPhone.setText("");
                        print();
                    } else if (Code.equals("Error")) {
                        String Message = response.getString("Message");
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(ChargeVodafoneMard.this, Login.class);
                            // Unlike the enquiry path, these flags also start a new task, so Login
                            // replaces the whole back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ChargeVodafoneMard.this, Message, Toast.LENGTH_SHORT).show();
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
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }

        });
        // 120-second timeout, again with no retries, so a slow payment is never sent to the server
        // a second time by Volley.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);

    }
    ////////////////////// End Pay /////////////////////////

    ////////////////////////// printer ///////////////////////////////
    public String GetCurrentDate() {
        Date date = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDateTimeString = dateFormatter.format(date.getTime());
        return currentDateTimeString;
    }

    /**
     * 24-hour hours and minutes, also with Locale.US for Latin digits.
     */
    public String GetCurrentTime() {
        Date date_obj = new Date();
        SimpleDateFormat date_format = new SimpleDateFormat("HH:mm", Locale.US);
        String curr_time = date_format.format(date_obj.getTime());
        return curr_time;
    }

    @SuppressLint("SimpleDateFormat")
    public String printReciept2() {

        try {
            // Status 0 and 2 show the error dialog and return without opening Result; status 1
            // prints; any other value breaks out and still opens Result.
            int i = printer.getPaperStatus();
            switch (i) {
                case 0:
                    progess.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    // When voltageCheck() fails the method returns "Low baterry" without printing
                    // and without opening Result.
                    if (printer.voltageCheck()) {

                        String currentDateTimeString = GetCurrentDate();
                        String currentTime = GetCurrentTime();

                        // The logo is printed before the text lines so it heads the receipt.
                        printPhoto(R.drawable.logo_mobiwire);
                        printer.printText("         " + "شحن هوا فودافون", true);
                        printer.printText("رقم التليفون           " + phoneNum, true);
                        printer.printText("قيمة الشحن                   " + valueCharge, true);
                        printer.printText("اجمالي التكلفة                 " + TotalAmount, true);
                        // Skips the operation line when the server sent InvoiceId as JSON null,
                        // which getString turns into the text "null".
                        if (!operationID.equals("null"))
                            printer.printText("رقم العملية : " + operationID, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                        " + currentTime, true);
                        printer.printText("التاريخ                  " + currentDateTimeString, true);
                        printer.printText("اسم المركز : " + centerName, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // Info.Phone and Info.Website go through reverse() here, while
                        // generateImage() draws them unchanged.
                        printer.printText("           " + reverse(Info.Phone), true);
                        printer.printText("         " + reverse(Info.Website), true);
                        // Three empty lines feed the paper past the tear edge.
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;

                default:

                    break;
                case 2:

                    progess.Diaolg_erro(this);
                    return "Printing error";

            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }

        // Result is opened with keyR and typeR both "1", the same extras the print prompt's no
        // button sends.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "1");
        intent.putExtra("typeR", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    /**
     * Asks whether to print a receipt; yes prints through the configured printer type, and no goes
     * straight to Result.
     */
    private void print() {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // setBluetooth() hands over to PrinterUtils; the receipt is printed
                            // later, when PrinterUtils calls printImage() on the listener
                            // registered in assign().
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }
                    }

                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ChargeVodafoneMard.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("typeR", "1");
                        intent.putExtra("keyR", "1");
                        startActivity(intent);
                    }
                })
                .show();
        // The buttons are styled after show() because an AlertDialog only hands out its buttons
        // once it has been shown.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.appColor));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.appColor));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        // Both buttons get wrap-content size with 10-pixel side margins so they sit apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setLayoutParams(params);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setLayoutParams(params);
    }

    /**
     * Decodes a drawable resource, turns it into printer bytes with Utils.decodeBitmap, and prints
     * it at the bitmap's own pixel width and height; a missing or failing image is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), img);
            if (mBitmap != null) {
                byte[] data = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                printer.printImage(data, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    public String reverse(String v) { // reverses the byte order of the string
        byte[] bytes = v.getBytes();
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Element i takes byte length-1-i, so for "123" the bytes 0x31 0x32 0x33 become 0x33
            // 0x32 0x31, giving "321".
            reversed[i] = bytes[bytes.length - i - 1];
        }
        return new String(reversed);
    }

    /////////////////////////  Language /////////////////////////
    private void loadLanguage() {
        String langCode = getLangCode();
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been chosen.
        String key_lang = preferences.getString("key_lang", "ar");
        return key_lang;
    }
    //////////////////  end language //////////////////////

    ////////////// generate data for print ///////////

    public void generateImage() {
        int width = BitmapFactory.decodeResource(getResources(), R.drawable.newimage).getWidth();
        int height = 900;
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888; the bitmap is converted to grey
        // before printing anyway.
        Bitmap bmpWithBorder = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmpWithBorder);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bmpWithBorder);
        // The header image is drawn first; the title text starts at y=170, below it.
        textUtils.drawImage(bmpWithBorder.getWidth());
        String currentDateTimeString = GetCurrentDate();
        String currentTime = GetCurrentTime();

        textUtils.setTextSize(30);
        textUtils.drawTextCenter("شحن هوا فودافون", 170);
        textUtils.setTextSize(25);
        // Text rows move down 50 pixels each (220 to 370), then 40 pixels each from the divider at
        // 420 onward.
        textUtils.drawTextRight("رقم التليفون : " + phoneNum, 220);
        textUtils.drawTextRight("قيمة الشحن : " + valueCharge, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + TotalAmount, 320);
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);


        textUtils.drawTextCenter("-----------------------------------------", 420);
        textUtils.drawTextRight("الوقت : " + currentTime, 460);
        textUtils.drawTextRight("التاريخ : " + currentDateTimeString, 500);
        textUtils.drawTextRight("اسم المركز : " + centerName, 540);

        textUtils.drawTextCenter("-----------------------------------------", 580);

        textUtils.drawTextCenter("خدمة العملاء", 620);
        textUtils.drawTextCenter(Info.Phone, 660);
        textUtils.drawTextCenter(Info.Website, 700);

        // The grey copy, not the coloured canvas bitmap, is what BitmapWorkerTask sends.
        greyBitmap = printerUtils.convertGreyImg(bmpWithBorder);

        // The send runs off the main thread through AsyncTask so the UI is not blocked while the
        // printer receives data.
        new BitmapWorkerTask().execute();
    }

    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Inner class, so it reads greyBitmap, checkIsPrint and printerUtils straight from the
     * activity.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // checkIsPrint is cleared each time the user chooses to print. Each print request sends
            // at most one receipt bitmap to the printer, even if printImage() is called again.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(greyBitmap);
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its worker threads; requests still queued are not delivered
        // after this.
        if (sharedQueue != null)
            sharedQueue.stop();
        try {
            // Unbinding throws if the service was never bound, for example when only the wireless
            // printer was used, so the failure is caught and logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws when the receiver was never registered; the catch keeps
            // onStop from failing in that case.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == PICK_CONTACT) {

            if (resultCode == Activity.RESULT_OK) {

                Uri contactData = data.getData();
                // managedQuery ties the cursor's life to the activity, so it is not closed here,
                // unlike the phones cursor below.
                Cursor c = managedQuery(contactData, null, null, null, null);

                if (c.moveToFirst()) {

                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    // Contacts report "1" in HAS_PHONE_NUMBER when they have at least one number;
                    // otherwise nothing is filled in.
                    if (hasPhone.equalsIgnoreCase("1")) {

                        // Looks up every phone row whose CONTACT_ID equals the picked contact's
                        // _ID.
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                        List<String> list = new ArrayList<String>();

                        while (phones.moveToNext()) {

                            String contact = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            list.add(contact);
                        }
                        phones.close();

                        // Two or more numbers open a chooser, exactly one is filled in directly,
                        // and zero numbers leave the field unchanged.
                        if (list.size() >= 2) {

                            Numbers = new String[list.size()];

                            for (int i = 0; i < list.size(); i++) {
                                Numbers[i] = list.get(i);
                            }

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

                            builder.setTitle("Pick a Number");

                            builder.setItems(Numbers, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    // Spaces are stripped before filling the field, so "12 34 56"
                                    // becomes "123456"; other separators are kept.
                                    String contact = Numbers[item].replace(" ", "");
                                    txtPhone.setText(contact);
                                }

                            });
                            builder.show();
                        } else if (list.size() == 1) {

                            String contact = list.get(0).toString();
                            contact = contact.replace(" ", "");

                            txtPhone.setText(contact);
                        }
                    }
                }

            }

        }
    }

    /**
     * Opens the contact picker if READ_CONTACTS is already granted; otherwise it requests the
     * permission with code 500.
     */
    private void permission_showContact() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested whether or not a rationale is due. Once it is granted,
            // onRequestPermissionsResult opens the picker.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
            }
        } else {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The picker result comes back to onActivityResult under PICK_CONTACT.
            startActivityForResult(contactPickerIntent, PICK_CONTACT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 500:
                // Only a granted first result opens the picker; a denial is logged and the phone
                // field stays as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);
                } else {
                    Log.e("** permision", "can't take it");
                }
                break;
        }
    }
}
