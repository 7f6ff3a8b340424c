/*
 * Lets an agent pick a donation type, enter an amount and a phone number, get a cost breakdown
 * from the server, pay it and print a receipt. On creation it applies the stored language, binds
 * views, loads the donation types into the spinner through getTypes and wires the buttons. The
 * enquiry button calls inquiry, whose success response fills a dialog; that dialog's send button
 * calls payDonation, which sends back the amounts that inquiry saved in fields. After a successful
 * payment the receipt goes to the built-in printer through printReciept2, or, when the stored
 * printer type is bluetooth, through PrinterUtils, which calls back printImage to draw and send a
 * bitmap. getTypes, inquiry and payDonation all share one Volley queue, which onDestroy stops.
 */
package com.drarevel.mongezpay.activities.Donation;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.CustomSpinnerAdapter;
import com.drarevel.mongezpay.model.DonationModel;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Donation2Enquiry extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    /**
     * Fixed id sent as ServiceId in both the inquiry and the payment bodies; the spinner's choice
     * travels separately as cType.
     */
    String ServiceId = "183";
    /**
     * Printer type read in assign, "wireless" when nothing is stored; payDonation branches on it
     * after a successful payment.
     */
    String type;
    private PrinterUtils printerUtils;
    EditText editTextAount, editTextPhone;
    Spinner spinnerTypes;
    Button btnEnquiry;
    Toolbar toolbar;
    LinearLayout linProgressDonation;
    /**
     * Filled together with arrayListDonationModel in getTypes, so spinner position i names the
     * same entry in both lists.
     */
    ArrayList<String> arrayListTypesString;
    ArrayList<DonationModel> arrayListDonationModel;
    TextView textViewName;
    String ServiceProviderID, ServiceProviderName;
    SharedPreferences preferences;
    String token, userID;
    String numberPhone;
    ProgressDialog progress;
    RequestQueue requestQueue;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    Dialog myDialog;
    /**
     * Set by a successful inquiry and read later by payDonation and the receipt code, so a payment
     * needs a successful inquiry first.
     */
    String valueCharge, ServiceCost, Commision, TotalAmount;
    Button sendRequest;
    Locale locale;
    /**
     * Service id of the selected type, set on the enquiry click and appended to the payment URL.
     */
    String cType = "";
    /**
     * Built-in printer instance used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    private boolean checkIsPrint = false;
    /**
     * Greyscale receipt bitmap written by generateImage and read by BitmapWorkerTask on its
     * background thread.
     */
    private Bitmap b2;
    String operationID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with the stored locale's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_donation2_enquiry);
        // init binds the views that onClick attaches listeners to, so it has to run first.
        init();
        onClick();
    }

    private void init() {
        editTextAount = (EditText) findViewById(R.id.DonationValue);
        editTextPhone = (EditText) findViewById(R.id.userPhone);
        spinnerTypes = (Spinner) findViewById(R.id.spinnerDonationType);
        btnEnquiry = (Button) findViewById(R.id.donation_inq);
        toolbar = (Toolbar) findViewById(R.id.toolbar_donation2);
        linProgressDonation = (LinearLayout) findViewById(R.id.linProgressDonation);
        textViewName = (TextView) findViewById(R.id.donName);
        // Runs after all findViewById calls because it sets the toolbar icon and the provider name
        // text.
        assign();
    }

    private void assign() {
        // This queue uses the SSL socket factory from VolleyNetwork. It serves getTypes, the
        // inquiry and the payment.
        requestQueue = Volley.newRequestQueue(Donation2Enquiry.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        progress = new ProgressDialog(Donation2Enquiry.this);
        // Extras from the launching screen: the ID goes into the getTypes URL, and the name is
        // shown and also written into the payment note.
        ServiceProviderID = getIntent().getStringExtra("ServiceProviderID");
        ServiceProviderName = getIntent().getStringExtra("ServiceProviderName");
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Both default to "0" when nothing is stored; they are sent as SecretKey and AgentId in
        // every request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        String lang = getLangCode();
        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow.
        if (lang.equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        textViewName.setText(ServiceProviderName);
        // Types are fetched only when online at start; otherwise the list stays null and the
        // enquiry click later stops at its guard with a retry toast.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getTypes();
        } else {
            Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

        type = Donation2Enquiry.this.getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        // Registering this activity as listener lets PrinterUtils call printImage once a bluetooth
        // printer is ready.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Donation2Enquiry.this, Donation2.class);
                // Back navigation starts Donation2 with clearing flags instead of finishing this
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            }
        });
        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Both fields must be non-empty; the amount is otherwise passed to inquiry as
                    // typed text.
                    if (!editTextAount.getText().toString().isEmpty() && !editTextPhone.getText().toString().isEmpty()) {

                        int spinnerValue = spinnerTypes.getSelectedItemPosition();
                        // Null list means getTypes has not succeeded; an empty spinner reports
                        // position -1. Example: an "Error" types response leaves an empty list,
                        // position -1 fails the range check, and a toast is shown.
                        if (arrayListDonationModel == null || spinnerValue < 0 || spinnerValue >= arrayListDonationModel.size()) {
                            Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Saved in fields because payDonation and both receipt builders read them
                        // after the inquiry round trip.
                        cType = arrayListDonationModel.get(spinnerValue).getServiceId();
                        ServiceName = arrayListDonationModel.get(spinnerValue).getName();
                        numberPhone = editTextPhone.getText().toString();
                        // Shown here and hidden by inquiry's callbacks on every outcome except the
                        // invalid-key redirect.
                        progress.ShowProgressDialog(true);
                        inquiry(editTextAount.getText().toString());
                    } else {
                        Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Name of the selected donation type, used as receipt title and in the payment note.
     */
    String ServiceName;

    /**
     * Sends the entered amount as the shhipping_val query parameter, with agent credentials and
     * the fixed ServiceId in the JSON body.
     */
    private void inquiry(String shippingvalue) {
        String url = "https://api.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingvalue;
        final JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server reports its outcome in the "Response" field, either "Success" or
                    // "Error".
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        // Kept as strings so payDonation can send them back exactly as the server
                        // returned them.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // getBoolean throws JSONException when the key is missing; the catch below
                        // then hides the progress without showing the dialog.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        myDialog = new Dialog(Donation2Enquiry.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = (Button) myDialog.findViewById(R.id.passport_send);
                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();
                        // When BalancePayable is false the send button is hidden, so the dialog
                        // only shows the breakdown.
                        if (BalancePayable == false) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // Disabling the button before dismissing stops a second tap
                                    // from queuing a second payment.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    // payDonation's callbacks hide the progress shown two lines
                                    // above.
                                    payDonation();
                                } else {
                                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                        progress.HideProgressDialog();
                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        // Exact match, trailing space included; on it the stored token, user id
                        // and credit are overwritten and Login is opened.
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(Donation2Enquiry.this, Login.class);

                            startActivity(i);
                        } else {
                            Toast.makeText(Donation2Enquiry.this, Message, Toast.LENGTH_LONG).show();
                            progress.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err enq", error.toString());
                // Exact class comparison, so only these two classes get their own message;
                // anything else gets the generic retry text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }
        });
        // 40 s timeout with a retry count of -1, which Volley treats as no retries, so the inquiry
        // is tried once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the saved inquiry amounts with the entered phone to the payment endpoint, then starts
     * receipt printing on success.
     */
    private void payDonation() {
        // Payment reuses requestQueue, the same queue as getTypes and the inquiry.
        final JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceId);
            jsonBody.put("Phone", numberPhone);
            // Sent empty; the entered number travels in "Phone".
            jsonBody.put("CustomerPhone", "");
            jsonBody.put("AmountInServiceProvider", valueCharge);
            jsonBody.put("ActualAmount", TotalAmount);
            jsonBody.put("Commission", Commision);
            // Note joins provider and type names, e.g. provider "A" and type "B" give "A-B".
            jsonBody.put("Note", ServiceProviderName + "-" + ServiceName);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();

        }
        // cType in the query carries the service id of the type chosen in the spinner.
        String url = "https://api.example//api/PaymentMobServices/PayInvoice?cType=" + cType;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        String message = response.getString("Message");
                        // Invoice id from the response is stored in operationID.
                        operationID = response.getString("InvoiceId");
                        progress.HideProgressDialog();
                        Toast.makeText(Donation2Enquiry.this, message, Toast.LENGTH_LONG).show();
                        // "wireless" prints right away on the built-in printer; "bluetooth" resets
                        // the print flag and lets PrinterUtils call printImage later; any other
                        // type prints nothing.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // Must be cleared before setBluetooth, or BitmapWorkerTask would skip
                            // this payment's receipt.
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }
                    } else if (Response.equals("Error")) {
                        String Error = response.getString("Message");
                        if (Error.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(Donation2Enquiry.this, Login.class);
                            // Clearing flags make Login the only screen left in the task.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(i);
                        } else {
                            Toast.makeText(Donation2Enquiry.this, Error, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Progress is hidden before the error type is checked, so it closes on every
                // failure.
                progress.HideProgressDialog();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 120 s for the payment, again as a single attempt with no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    private void getTypes() {
        // Provider id, token and user id are passed as URL path segments on a GET with no body.
        String url = "https://api.example//api/InqueryMobServices/ServiceInDonations/" + ServiceProviderID + "/" + token + "/" + userID;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both lists are replaced on every response, so an "Error" response leaves them
                // empty but non-null.
                arrayListDonationModel = new ArrayList<>();
                arrayListTypesString = new ArrayList<>();
                try {
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        JSONArray serviceList = response.getJSONArray("ServiceList");
                        for (int i = 0; i < serviceList.length(); i++) {
                            DonationModel obj = new DonationModel();
                            JSONObject innerObject = serviceList.getJSONObject(i);
                            obj.setName(innerObject.getString("Name"));
                            obj.setServiceId(innerObject.getString("ServiceId"));
                            arrayListDonationModel.add(obj);
                            // Added in the same loop step as the model, keeping spinner and model
                            // indexes aligned.
                            arrayListTypesString.add(innerObject.getString("Name"));
                        }
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Donation2Enquiry.this, arrayListTypesString);
                        spinnerTypes.setAdapter(adapter);
                        // The loading strip is hidden on success, on an error response and on a
                        // network failure.
                        linProgressDonation.setVisibility(View.GONE);

                    } else {
                        linProgressDonation.setVisibility(View.GONE);
                        String Message = response.getString("Message");
                        Toast.makeText(Donation2Enquiry.this, Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linProgressDonation.setVisibility(View.GONE);
                Log.e("** err types", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Donation2Enquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        // Setting the default locale and updating the resource configuration makes later string
        // lookups use the stored language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language was saved.
        String lang = preferences.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Checks paper status first: 0 returns "No paper", 2 "Printing error", and 1 checks voltage
     * before printing. Example: status 1 with voltageCheck false returns "Low baterry" and prints
     * nothing. Any exception is logged and "success" is returned.
     */
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();
            if (status == 0) {
                return "No paper";
            }
            if (status == 1) {
                boolean state = p.voltageCheck();
                if (state) {
                    String currentDate = GetCurrentDate();
                    String currentTime = GetCurrentTime();
                    String titleReciept = ServiceName;

                    /******** Print Logo image**********/
                    printPhoto(R.drawable.logo_fawry_mobiwire);
                    p.printText("  " + titleReciept, true);
                    p.printText("  ", true);
                    // Receipt body lines: total amount, phone number, then time and date between
                    // two rules.
                    p.printText(" قيمة التبرع : " + TotalAmount, true);
                    p.printText(" رقم التليفون : " + numberPhone, true);
                    p.printText("--------------------------------", true);
                    p.printText("الوقت                       " + currentTime, true);
                    p.printText("التاريخ                 " + currentDate, true);
                    p.printText("--------------------------------", true);
                    // Three empty lines add space after the last rule.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                } else {
                    return "Low baterry";
                }
            } else if (status == 2) {
                return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }

        return "success";

    }

    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps the formatting fixed whatever default loadLanguage set, e.g.
        // "2024-01-05" style dates and "14:30" style times.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = dateFormat.format(date.getTime());
        return currentDate;
    }

    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String currentDate = dateFormat.format(date.getTime());
        return currentDate;
    }


    /**
     * Reverses the bytes of the default-charset encoding, e.g. "abc" gives "cba".
     */
    public String reverse(String source) {
        int i, len = source.getBytes().length;
        byte[] dest = new byte[len];
        byte[] str = source.getBytes();

        for (i = 0; i < len; i++) {
            dest[i] = str[len - i - 1];
        }

        return new String(dest);
    }

    /**
     * print bitmap
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                    img);
            if (mBitmap != null) {
                byte[] bt = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int width = mBitmap.getWidth();
                p.printImage(bt, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /******
     * generate bitmap for print
     */
    public void generateImage() {
        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // Height is fixed at 900 px, enough for the last text line at y 560.
        Bitmap bmp = Bitmap.createBitmap(bp.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        TextUtils textPaint = new TextUtils(canvas, Donation2Enquiry.this);
        textPaint.initCanvas(bmp);
        textPaint.drawImage(bmp.getWidth());
        String currentTime = GetCurrentTime();
        String currentDate = GetCurrentDate();
        String serviceType = ServiceName;
        textPaint.setTextSize(30);
        // Service name is drawn larger (size 30) than the detail lines (size 25).
        textPaint.drawTextCenter(serviceType, 170);

        textPaint.setTextSize(25);
        textPaint.drawTextRight("الرقم : " + "" + numberPhone, 220);
        textPaint.drawTextRight("قيمة التبرع : " + "" + TotalAmount, 270);
        textPaint.drawTextCenter("-----------------------------------------", 320);
        textPaint.drawTextRight("الوقت : " + "" + currentTime, 360);
        textPaint.drawTextRight("التاريخ : " + "" + currentDate, 400);
        textPaint.drawTextCenter("-----------------------------------------", 440);
        textPaint.drawTextCenter("خدمة العملاء", 480);
        // Customer-service phone and website come from Info.
        textPaint.drawTextCenter(Info.Phone, 520);
        textPaint.drawTextCenter(Info.Website, 560);
        // Greyscale conversion runs on the calling thread; only the printer call moves to the
        // background.
        b2 = printerUtils.convertGreyImg(bmp);
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask();
        bitmapWorkerTask.execute();
    }

    /**
     * Runs printPicCode off the main thread; it shares b2 and checkIsPrint with the activity.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        // Sends the receipt image to the printer once.
        @Override
        protected Void doInBackground(Void... params) {

            // This is the only guard against printing twice. The flag is cleared when a payment
            // succeeds, so at most one receipt per payment goes out through this path.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }

    }

    @Override
    public void printImage() {
        generateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the shared queue's dispatchers when the screen is destroyed.
            requestQueue.stop();
        }
        try {
            // unbindService throws when the connection was never bound, so the call is wrapped and
            // the exception only printed.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Same pattern for the receiver, which may not be registered when the screen stops.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
