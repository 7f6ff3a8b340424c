/*
 * Lets an agent look up a mobile bill by an 11-digit phone number, optionally change the amount,
 * pay it, and then print or share a receipt. Tapping enquiry runs inquiry(), which fills the bill
 * card and shows pay only when the response marks the balance payable; the edit icon opens
 * showDialogEdit(), whose getServiceCost() recomputes the totals and compares them with the stored
 * credit; pay runs pay_bill(), and on success dialogSharePrint() sends the receipt to
 * printReciept2(), to the Bluetooth path through PrinterUtils, or to shareCard(). The fields
 * amount, ServiceCost, Commission and totalAmount are written by the inquiry or the edit and read
 * later by the payment and by every receipt, so the inquiry must come first. userID, token and
 * credit come from the "userinfo" preferences, and all requests go through one lazily built Volley
 * queue that onDestroy stops. Responses that report an invalid key or token overwrite the stored
 * credentials and open Login.
 */
package com.drarevel.mongezpay.fragments.fragment_mobile_bill;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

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
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.model.api;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with printerUtils through setListner in initDate, so its printImage callback can
 * build and print the Bluetooth receipt.
 */
public class frg_etislat_kh extends Fragment implements PrinterUtils.InterfacePrinter {

    //******* Printing ********
    Printer printer = Printer.getInstance();
    private PrinterUtils printerUtils;
    /**
     * Grey receipt bitmap made by generateImage and read by BitmapWorkerTask on its background
     * thread.
     */
    private Bitmap b2;
    /**
     * Set to true on the first BitmapWorkerTask run and never set back to false in this class, so
     * only the first Bluetooth print by this fragment instance sends the image.
     */
    private boolean checkIsPrint = false;
    /**
     * Read from the "printer_shared" preferences with default "wireless"; dialogSharePrint acts
     * only on "wireless" or "bluetooth", and the print button does nothing for any other value.
     */
    String type;

    /**
     * One progress dialog shared by inquiry, pay_bill and the refresh button; each response and
     * error path of those requests hides it.
     */
    ProgressDialog progess;
    Locale locale;

    Toolbar toolbar;

    Button enquiry;

    EditText phone_num;
    /**
     * Captured when enquiry is tapped; pay_bill and the receipts use this copy, so clearing the
     * text field after payment does not change what is printed.
     */
    String txt_phone_num;

    //******** preferences ********
    SharedPreferences preferences;
    /**
     * userID, token and centerName default to "0" when the "userinfo" preferences lack the key.
     */
    String userID;
    String token;
    String centerName;
    /**
     * Balance string; getServiceCost parses it as a double to decide whether pay is shown, and
     * either getPoints overload overwrites it with the value it fetches.
     */
    String credit;
    api api;
    TextView t_credit;

    //******** editText value ********
    ImageView img_editValue,refresh;
    /**
     * Built fresh on each tap of the edit dialog's button and hidden by getServiceCost.
     */
    ProgressDialog progressNewValue;
    /**
     * Service id returned by the inquiry; the amount edit looks up the cost under this id rather
     * than under ServiceID.
     */
    private String NewServiceId;
    /**
     * Raw text typed into the edit dialog, not yet parsed.
     */
    String amountDialog = "";
    private String ServiceCost;
    /**
     * Cost and returns from the cost lookup; cost is added to the typed amount, and returns
     * becomes the new Commission.
     */
    Double cost, returns;
    private String Commission;
    Double TotalAmount;
    /**
     * String form of the total; pay_bill sends it as ActualAmount and every receipt shows it.
     */
    private String totalAmount;
    /**
     * The open edit dialog, kept so getServiceCost can dismiss it once the new cost arrives.
     */
    Dialog dialog;

    //********* RePay ********
    Button pay;
    LinearLayout bill;

    //else Inquiry
    String status;
    /**
     * BalancePayable decides whether the pay button is shown after an inquiry.
     */
    Boolean BalancePayable, InvoiceIsPending;
    /**
     * Empty until a payment succeeds and it is set from InvoiceId; printReciept2 leaves out the
     * operation line when it holds the text "null".
     */
    String operationID = "";

    /**
     * Provider amount: set by the inquiry, replaced by an edited value, and sent by pay_bill as
     * AmountInServiceProvider.
     */
    private String amount;

    /**
     * Created on first use by getRequestQueue and dropped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings and resources resolve in the stored
        // language.
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_etislat_kh, container, false);

        // initDate binds the views and also starts a credit fetch whose failure paths leave the
        // progress dialog alone.
        initDate(v);
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        api = new api(getActivity());
        // credit takes whatever getCredit returns until a getPoints response replaces it.
        credit = api.getCredit(userID, token, t_credit);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is cleared before the listener is told, so the field is empty if this
                // fragment is shown again.
                phone_num.setText("");
                // itemClick is set through setListener; it has to be set before the back arrow is
                // tapped.
                itemClick.clickBackEtislat();
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Earlier results are hidden first, so a rejected number or a failed lookup
                    // leaves no old bill on screen.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    // Only the length is checked here: "0101234567" (10 characters) is rejected
                    // with the num_11 message, and any 11 characters are accepted.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {
                        progess.ShowProgressDialog(false);
                        // ServiceID is the fixed field value "6", declared further down.
                        inquiry(ServiceID);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    // The two-argument getPoints hides the progress dialog on all of its outcomes,
                    // matching the dialog shown here.
                    getPoints(userID, token);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Disabled during the request to block a second tap; only a successful inquiry
                    // enables it again.
                    pay.setEnabled(false);
                    progess.ShowProgressDialog(false);
                    pay_bill();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_editValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    showDialogEdit();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    /**
     * Binds the views, reads the printer type and the user preferences, registers this fragment
     * with PrinterUtils, and starts a credit fetch that leaves the progress dialog alone.
     */
    private void initDate(View v) {
        toolbar = v.findViewById(R.id.toolbar_etislatBills_kh);
        phone_num = v.findViewById(R.id.phone_num_etislat_bill_kh);
        enquiry = v.findViewById(R.id.enquiry_etislat_kh);
        lin_etislat_kh = v.findViewById(R.id.linear_data_etislat_kh);
        img_editValue = v.findViewById(R.id.edit_etisalat_bill);

        card_details = v.findViewById(R.id.cardDetailsEtislat);

        refresh = v.findViewById(R.id.refresh_etislat_kh);
        scrollView = v.findViewById(R.id.scroll_etislat_kh);

        // The navigation arrow follows text direction: "en" gets the left arrow and any other
        // language code gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        //******* Inquery ********
        result = v.findViewById(R.id.result_etislat_kh);
        pay = v.findViewById(R.id.pay_bill_etislat_kh);
        bill = v.findViewById(R.id.bill_etislat_kh);
        txt_bill_etislat = v.findViewById(R.id.txt_bill_etislat_kh);
        lin_cost = v.findViewById(R.id.cost_etislat_lin_kh);
        txt_cost = v.findViewById(R.id.txt_cost_etislat_kh);
        lin_com = v.findViewById(R.id.re_etislat_lin_kh);
        txt_com = v.findViewById(R.id.txt_re_etislat_kh);
        lin_totalCost = v.findViewById(R.id.totalCost_etislat_lin_kh);
        txt_totalCost = v.findViewById(R.id.totalCost_etislat_kh);

        progess = new ProgressDialog(getActivity());

        t_credit = v.findViewById(R.id.creditUser);

        SharedPreferences prefs = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // The default "wireless" applies when no printer type has been saved.
        type = prefs.getString("printerType", "wireless");

        //get credit
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        api =new api(getActivity());
        api.getCredit(userID, token, t_credit);

        printerUtils = new PrinterUtils(getActivity());
        printerUtils.setListner(this);
        // false keeps this startup fetch from hiding a progress dialog, since none is shown at
        // this point.
        getPoints(userID, token,false);
    }

    private void loadLanguage() {
        // Sets the default locale and the resource configuration from the stored code, which
        // defaults to "ar" in getLangCode.
        locale = new Locale(getLangCode());
        locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences and falls back to "ar".
     */
    private String getLangCode() {
        return getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE)
                .getString("key_lang", "ar");
    }

    /**
     * Builds the queue once, on a HurlStack that uses VolleyNetwork's SSL socket factory; after
     * onDestroy sets it to null, a later call would build a new one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * Stores the callback that the toolbar's back arrow uses.
     */
    public void setListener(Click_Etislat_kh itemClick1) {
        this.itemClick = itemClick1;
    }

    /**
     * Lets the host hear when the user leaves this screen through the back arrow.
     */
    public interface Click_Etislat_kh {
        public void clickBackEtislat();

    }

    Click_Etislat_kh itemClick;
    LinearLayout lin_cost, lin_com, lin_totalCost;
    TextView txt_cost, txt_com, txt_totalCost;
    LinearLayout lin_etislat_kh;
    ScrollView scrollView;

    //********* home Inquiry ********
    String ServiceID = "6";
    TextView result, txt_bill_etislat;
    CardView card_details;

    /**
     * Posts the agent id, secret key, service id and phone number; on "Success" it stores the
     * amounts, shows the bill card and sets pay visibility, and on "Error" it either sends the
     * user to Login or shows the message.
     */
    private void inquiry(final String ServiceID) {
        RequestQueue rQueue = getRequestQueue();
        final JSONObject JO = new JSONObject();
        // If put fails, the dialog is hidden, but the request below is still sent with whatever
        // fields were added.
        try {
            JO.put("AgentId",userID);
            JO.put("SecretKey",token);
            JO.put("ServiceId",ServiceID);
            JO.put("Phone",txt_phone_num);
            JO.put("CustomerPhone","");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://paygate.example//api/v2/InqueryMobServices/GetInvoce", JO,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response inquiry", response.toString());
                            // A missing Response or Message key throws JSONException, which the
                            // catch below turns into a hidden dialog and a log line.
                            String Response = response.getString("Response");
                            String Message = response.getString("Message");
                            if (Response.equals("Success")) {

                                amount = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                totalAmount = response.getString("EndUserPay");
                                // getBoolean accepts a JSON boolean or the strings "true"/"false",
                                // and throws for anything else.
                                BalancePayable = response.getBoolean("BalancePayable");
                                InvoiceIsPending = response.getBoolean("InvoiceIsPending");
                                NewServiceId = response.getString("NewServiceId");

                                pay.setEnabled(true);
                                // Pay stays hidden when the provider marks the balance as not
                                // payable, even though the bill is shown.
                                if (BalancePayable == false) {
                                    pay.setVisibility(View.GONE);
                                } else {
                                    pay.setVisibility(View.VISIBLE);
                                }

                                result.setVisibility(View.VISIBLE);

                                lin_cost.setVisibility(View.VISIBLE);
                                lin_totalCost.setVisibility(View.VISIBLE);
                                bill.setVisibility(View.VISIBLE);
                                txt_bill_etislat.setText(amount);
                                result.setText(status);

                                txt_cost.setText(ServiceCost);
                                txt_com.setText(Commission);
                                txt_totalCost.setText(totalAmount);

                                card_details.setVisibility(View.VISIBLE);
                                // Locks the number field after a successful lookup.
                                phone_num.setFocusable(false);
                                phone_num.setFocusable(false);

                                progess.sendScroll(scrollView);
                                progess.HideProgressDialog();
                                img_editValue.setVisibility(View.VISIBLE);

                            } else if (Response.equals("Error")) {
                                // The comparison is exact, trailing space included; any other
                                // error message is shown as a toast.
                                if (Message.equals("Invalied SecretKey ") || Message.equals("Object Is Nullable ")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                    // Token and id become "x" and credit becomes "0". Login then
                                    // starts with CLEAR_TASK and NEW_TASK, so the current task is
                                    // cleared and back does not return here.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(getActivity(), Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
                                }
                                progess.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();
                            Log.e("** err Json", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progess.HideProgressDialog();
                        Log.e("** err inquiry", error.toString());
                        // Matching the exact class means subclasses of TimeoutError or ServerError
                        // get the generic try_again message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // 30-second timeout; with a retry count of -1 and no backoff, the request is sent once and
        // not retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        rQueue.add(jsonObjectRequest);
    }

    EditText edit_newValue;
    Button btnNewValue;

    /**
     * Posts userID, the service id and the typed amount, with the token in the URL path. A
     * response that contains "status" is handled as a failure. When "status" is missing, getString
     * throws and the catch reads Cost and returns as the success result.
     */
    private void getServiceCost(String amountDialog,  String ServiceID){
        RequestQueue rQueue= getRequestQueue();
        final JSONObject JO=new JSONObject();
        try {
            JO.put("usid",userID);
            JO.put("ServiceID",ServiceID);
            JO.put("Amount",amountDialog);
        } catch (JSONException e) {
            e.printStackTrace();
            progressNewValue.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(Request.Method.POST,
                "https://paygate.example//api/servicesapi/getserviceCost/" + token, JO,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            String statue=result.getString("status");
                            // "tookeen not found" overwrites the stored token and id with "x" and
                            // opens Login; any other status shows "token error".
                            if(statue.equals("tookeen not found")){
                                preferences=getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                Intent intent=new Intent(getActivity(), Login.class);
                                startActivity(intent);
                            }else {
                                Toast.makeText(getActivity(),"token error",Toast.LENGTH_SHORT).show();

                                progressNewValue.HideProgressDialog();
                            }

                        } catch (JSONException e) {
                            try {
                                cost=result.getDouble("Cost");
                                returns=result.getDouble("returns");
                                // amountDialog must parse as a number. For example, "50" with Cost
                                // 3.0 gives TotalAmount 53.0, shown as "53.0". An empty field
                                // throws NumberFormatException, which is caught below.
                                double aDouble=Double.parseDouble(amountDialog);
                                TotalAmount= aDouble + cost;
                                progressNewValue.HideProgressDialog();
                                // The dialog closes before the card is updated, so a parse failure
                                // after this point leaves it already dismissed.
                                dialog.dismiss();
                                // Replacing amount, ServiceCost, Commission and totalAmount means
                                // pay_bill and the receipts now use the edited figures.
                                amount=amountDialog;
                                // Doubles become strings with a decimal part: a cost of 3 is shown
                                // as "3.0".
                                ServiceCost=""+cost;
                                Commission=""+returns;
                                totalAmount=""+TotalAmount;
                                txt_bill_etislat.setText(amount);
                                txt_cost.setText(ServiceCost);
                                txt_com.setText(Commission);
                                txt_totalCost.setText(totalAmount);
                                card_details.setVisibility(View.VISIBLE);
                                img_editValue.setVisibility(View.VISIBLE);
                                // Pay is hidden only when the total exceeds the credit: a total of
                                // 53.0 against credit "53.0" keeps pay visible, and against "40.0"
                                // hides it. A non-numeric credit throws NumberFormatException,
                                // which is caught below.
                                if(TotalAmount>Double.parseDouble(credit)){
                                    pay.setVisibility(View.GONE);
                                }else {
                                    pay.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException | NumberFormatException ex) {
                                ex.printStackTrace();
                                progressNewValue.HideProgressDialog();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("** error cost",error.toString());
                        progressNewValue.HideProgressDialog();
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // No retry policy is set here, so Volley's default timeout and retries apply.
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Each tap builds a new dialog and stores it in the dialog field, so getServiceCost dismisses
     * the most recent one.
     */
    private void showDialogEdit() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();
        btnNewValue =dialog.findViewById(R.id.btnNewValue_orange);
        edit_newValue =dialog.findViewById(R.id.editNewValue_orange);

        btnNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped; an empty value passes through and
                // fails only when getServiceCost parses it.
                amountDialog=edit_newValue.getText().toString();
                progressNewValue=new ProgressDialog(getActivity());
                progressNewValue.ShowProgressDialog(false);
                // The cost lookup uses NewServiceId from the last successful inquiry.
                getServiceCost(amountDialog,NewServiceId);
            }
        });
    }

    //******** Re Payment *********
    public void pay_bill() {
        // Pays with the figures from the last inquiry or edit: amount as AmountInServiceProvider,
        // totalAmount as ActualAmount, plus Commission, for the number captured at enquiry time.
        RequestQueue rQueue = getRequestQueue();
        final JSONObject JO = new JSONObject();
        try {
            JO.put("AgentId",userID);
            JO.put("SecretKey",token);
            JO.put("ServiceId",ServiceID);
            JO.put("Phone",txt_phone_num);
            JO.put("CustomerPhone","");
            JO.put("AmountInServiceProvider",amount);
            JO.put("ActualAmount",totalAmount);
            JO.put("Commission",Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://paygate.example//api/PaymentMobServices/PayInvoice", JO,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            String Response = result.getString("Response");
                            if (Response.equals("Success")) {
                                progess.HideProgressDialog();
                                Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                                // Hides the input section and clears the number so the screen
                                // cannot be reused for a second payment; the receipts use
                                // txt_phone_num instead.
                                lin_etislat_kh.setVisibility(View.GONE);
                                phone_num.setText("");

                                // Under Android's org.json a JSON null comes back as the text
                                // "null", which printReciept2 checks for.
                                operationID = result.getString("InvoiceId");
                                // The print/share choice opens only after the invoice id is
                                // stored, because every receipt includes it.
                                dialogSharePrint();
                            } else if (Response.equals("Error")) {
                                String Message = result.getString("Message");
                                // "Object Is Nullable" is accepted both with and without the
                                // trailing space.
                                if (Message.equals("Object Is Nullable") || Message.equals("Object Is Nullable ") || Message.equals("Invalied SecretKey ")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(getActivity(), Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                                    progess.HideProgressDialog();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();
                            Log.e("** err json", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progess.HideProgressDialog();
                        Log.e("** err pay", error.toString());
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Longer 50-second timeout for the payment, still sent once with no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        rQueue.add(jsonObjectRequest);
    }
    //*************get points*****************
    private void getPoints(String userID, final String token) {
        // Fetches the account data for the refresh button. A response that contains "status" is a
        // failure. Without it, getString throws and the catch reads "cridet1" as the new balance,
        // then stores it in the field, the preferences and the label.
        RequestQueue rQueue = getRequestQueue();

        final JSONObject JO = new JSONObject();
        try {
            JO.put("Id", userID);
            JO.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://paygate.example//api/servicesapi/ACCOUNTDATA", JO,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            String statue = result.getString("status");
                            if (statue.equals("tookeen not found")) {
                                progess.HideProgressDialog();
                                preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(getActivity(), Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                // Any other status value only shows a generic toast.
                                Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                                progess.HideProgressDialog();
                            }

                        } catch (JSONException e) {
                            try {
                                // A refresh updates the credit field that getServiceCost compares
                                // against, as well as the label and the stored preference.
                                credit = String.valueOf(result.getDouble("cridet1"));
                                preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                preferences.edit().putString("credit", credit).apply();
                                t_credit.setText(credit);
                                progess.HideProgressDialog();
                                Log.e("**credit**", credit);

                            } catch (JSONException ex) {
                                // The inner catch logs the outer exception e, not ex.
                                Log.e("**err", e.toString());
                                e.printStackTrace();
                                progess.HideProgressDialog();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("**err", error.toString());
                        progess.HideProgressDialog();
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                });
        rQueue.add(jsonObjectRequest);
    }

    public String GetCurrentDate() {
        // Locale.US keeps the digits unlocalized, whatever default locale loadLanguage has set.
        Date dateObj = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = formatter.format(dateObj.getTime());
        return currentDate;
    }

    public String GetCurrentTime() {
        // 24-hour time, e.g. "14:05", formatted with the same fixed locale as the date.
        Date dateObj = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        String currentDate = formatter.format(dateObj.getTime());
        return currentDate;
    }

    /**
     * Prints on the built-in printer after checking paper status. Status 0 returns "No paper" and
     * status 2 returns "Printing error", both after an error dialog. Status 1 prints if
     * voltageCheck passes and otherwise returns "Low baterry". dialogSharePrint ignores the
     * returned string.
     */
    public String printReciept2() {

        try {
            int status = printer.getPaperStatus();

            switch (status) {
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 1:
                    if (printer.voltageCheck()) {

                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // The logo goes first, at the top of the receipt.
                        printPhoto(R.drawable.logo_mobiwire);
                        printer.printText("          " + "شحن فاتورة اتصالات", true);
                        printer.printText(" رقم التليفون : " + txt_phone_num, true);

                        printer.printText("قيمة الشحن : " + amount, true);
                        printer.printText("اجمالي التكلفة : " + totalAmount, true);
                        // The operation line is left out when the invoice id came back as JSON
                        // null.
                        if (!operationID.equals("null")) {
                            printer.printText(" رقم العملية : " + operationID, true);
                        }
                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                       " + time, true);
                        printer.printText("التاريخ                  " + date, true);
                        printer.printText("اسم المركز : " + centerName, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("             خدمة العملاء", true);

                        // The phone, website and footer are byte-reversed before printing here,
                        // but generateImage draws them in normal order.
                        printer.printText("           " + reverse(Info.Phone), true);
                        printer.printText("         " + reverse(Info.Website), true);
                        printer.printTextCenter(reverse("Powered by bee"), true);

                        printer.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);
                        // Three empty lines close the receipt.
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);

                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
            }
        } catch (Exception e) {
            // Any exception during the checks or printing shows the error dialog and returns
            // "Printing error" without opening Result.
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
            return "Printing error";
        }
        // Reached after a normal print, and also after a paper status other than 0, 1 or 2. In
        // both cases it opens the Result screen and returns "success".
        Intent intent=new Intent(getActivity(), com.drarevel.mongezpay.activities.Result.class);
        intent.putExtra("keyR","5");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }
    // reversing string value
    public String reverse(String msg) {

        // Reverses the bytes of the default-charset encoding: "abc" becomes "cba".
        byte[] buffer = msg.getBytes();
        byte[] buffer2 = new byte[buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            buffer2[i] = buffer[buffer.length - i - 1];
        }

        return new String(buffer2);

    }

    // print photo
    public void printPhoto(int drawableId) {
        try {

            // A resource that cannot be decoded gives null, which is logged and skipped rather
            // than sent to the printer.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawableId);
            if (bmp != null) {
                // The image data goes to the printer together with the bitmap's width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                printer.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }

    }

    //*******************Printer Bluetooth **********************
    public void generateImage() {

        // Draws the Bluetooth receipt on a canvas as wide as the newimage resource and 900 px
        // tall, converts it to grey, and hands it to BitmapWorkerTask.
        Bitmap bitmapRe = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap bitmap = Bitmap.createBitmap(bitmapRe.getWidth(), 900, Bitmap.Config.ARGB_4444);
        int width=bitmap.getWidth();
        Canvas cv = new Canvas(bitmap);
        TextUtils textUtils=new TextUtils(cv,getActivity());

        textUtils.initCanvas(bitmap);
        textUtils.drawImage(width);

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        textUtils.setTextSize(30);
        // Text baselines run from y 170 down to y 800, 40 to 50 px apart, so everything fits
        // inside the 900 px height.
        textUtils.drawTextCenter("فاتورة موبايل اتصالات",170);

        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + txt_phone_num,220);
        textUtils.drawTextRight("قيمة الشحن : " + amount,270);
        textUtils.drawTextRight("اجمالي التكلفة : "+totalAmount,320);
        textUtils.drawTextRight("رقم العملية : " + operationID,370);
        textUtils.drawTextCenter("-----------------------------------------",420);
        textUtils.drawTextRight("الوقت : " + time,460);
        textUtils.drawTextRight("التاريخ : " + date,500);
        textUtils.drawTextRight("اسم المركز : " + centerName,540);
        textUtils.drawTextCenter("-----------------------------------------",580);
        textUtils.drawTextCenter("خدمة العملاء",620);
        textUtils.drawTextCenter(Info.Phone,660);
        textUtils.drawTextCenter(Info.Website,700);
        textUtils.drawTextCenter("Powered by bee",750);

        textUtils.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه",800);


        // The grey conversion must happen before printing, since printPicCode receives b2.
        b2 = printerUtils.convertGreyImg(bitmap);
        // The print runs in an AsyncTask so printPicCode stays off the main thread.
        new BitmapWorkerTask().execute();
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Guards against printing twice; once set to true, later tasks send nothing.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }

    @Override
    public void printImage() {
        // Callback from PrinterUtils; builds and sends the Bluetooth receipt.
        generateImage();
    }

    @Override
    public void onDestroy() {
        // The queue is stopped and set to null so it is not used after the fragment is gone.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        try {
            // unbindService throws when the connection was never bound, for example when no
            // Bluetooth print happened, so the exception is caught and logged.
            getActivity().unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver was not registered, which is why the
            // exception is caught here.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same ACCOUNTDATA request as the two-argument overload, but getValue decides whether the
     * progress dialog is hidden. The only call, from initDate, passes false, so this startup fetch
     * never hides the dialog.
     */
    private void getPoints(String userID, final String token,final Boolean getValue) {
        RequestQueue rQueue = getRequestQueue();

        final JSONObject JO = new JSONObject();
        try {
            JO.put("Id", userID);
            JO.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            if (getValue) {
                progess.HideProgressDialog();
            }
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://paygate.example//api/servicesapi/ACCOUNTDATA", JO,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            String statue = result.getString("status");
                            if (statue.equals("tookeen not found")) {
                                preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(getActivity(), Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                                if (getValue) {
                                    progess.HideProgressDialog();
                                }
                            }

                        } catch (JSONException e) {
                            // Same status-less success path as the two-argument getPoints. This
                            // overload also stores the result in the credit field, so
                            // getServiceCost checks later edits against the most recently
                            // fetched balance.
                            try {
                                credit = String.valueOf(result.getDouble("cridet1"));
                                preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                preferences.edit().putString("credit", credit).apply();
                                t_credit.setText(credit);
                                if (getValue) {
                                    progess.HideProgressDialog();
                                }
                                Log.e("**credit**", credit);

                            } catch (JSONException ex) {
                                // As in the other overload, the log shows the outer exception e.
                                Log.e("**err", e.toString());
                                e.printStackTrace();
                                if (getValue) {
                                    progess.HideProgressDialog();
                                }
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("**err", error.toString());
                        if (getValue) {
                            progess.HideProgressDialog();
                        }
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                });
        rQueue.add(jsonObjectRequest);
    }

    //*********************share card *****************************
    private void dialogSharePrint() {
        // A local dialog, separate from the edit-dialog field; neither button dismisses it here.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();
        Button print = dialog.findViewById(R.id.print);
        Button share = dialog.findViewById(R.id.share);

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "wireless" prints directly; "bluetooth" goes through printerUtils.setBluetooth,
                // and that path's printImage callback produces the receipt image.
                if(type.equals("wireless")){
                    printReciept2();

                }else if(type.equals("bluetooth")){
                    printerUtils.setBluetooth();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard();
            }
        });
    }

    public void shareCard() {
        // generateImageShare runs only when the storage permission is already granted at the time
        // of the tap; otherwise this tap just requests it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            generateImageShare();
        }
    }
    /**
     * Draws a white canvas the size of newimage, copies newimage onto it, centers the logo at the
     * top, then draws six centered lines: title, phone, amount, service cost, total and operation
     * id, followed by an underline. It saves the result as a PNG and opens the share sheet.
     */
    private void generateImageShare() {
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.newimage);
        Bitmap imgShare = Bitmap.createBitmap(bitmap .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(imgShare);
        String serialNumber = ("رقم العملية  :  " + operationID);
        String cost_service = "تكلفة الخدمة  :  " + ServiceCost;
        String balanceCurrent = "قيمة الشحن : " + amount;
        String phone = "رقم التليفون : " + txt_phone_num;
        String totalAmount = "اجمالي التكلفة  :  " + this.totalAmount;

        // The white fill comes first, so transparent areas of newimage come out white.
        cv.drawColor(Color.WHITE);

        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        // Screens narrower than 450 px get 16-size text and 40 px line steps; wider ones get 20
        // and 55.
        if(getScreenWidth() < 450){
            paint.setTextSize(16);
        }else {
            paint.setTextSize(20f);
        }
        cv.drawBitmap(bitmap, 0f, 0f, null);

        //draw logo
        Bitmap bitmapLogo=BitmapFactory.decodeResource(getResources(),R.drawable.logo_bluetooth);
        // The title baseline starts at the logo's height minus 10. With a 120 px logo it sits at y
        // 110, the phone at 170, and the next line at 210 or 225.
        int ywidth =bitmapLogo.getHeight();
        try{
            // Integer division centers the logo: a 600 px canvas and a 200 px logo give x 200.
            cv.drawBitmap(bitmapLogo,(bitmap.getWidth()-bitmapLogo.getWidth())/2,0,null);
        }catch (Exception e){
            e.printStackTrace();
        }
        ywidth = ywidth-10;

        String titleImg="فاتورة موبايل اتصالات";
        //draw title bill image
        float width_image =paint.measureText(titleImg);
        // Each line is centered by measuring it: x = (canvas width − text width) / 2.
        cv.drawText(titleImg,(bitmap.getWidth()-width_image)/2,ywidth,paint);

        ywidth = ywidth+60;
        //draw phone in image
        float width_phone =paint.measureText(phone);
        cv.drawText(phone,(bitmap.getWidth()-width_phone)/2,ywidth,paint);
        if(getScreenWidth() < 450){
            ywidth = ywidth+40;
        }else {
            ywidth = ywidth+55;
        }

        //draw charged amount in image
        float width_balance =paint.measureText(balanceCurrent);
        cv.drawText(balanceCurrent,(bitmap.getWidth()-width_balance)/2,ywidth,paint);
        if(getScreenWidth() < 450){
            ywidth = ywidth+40;
        }else {
            ywidth = ywidth+55;
        }
        //draw service cost in image
        float width_cost =paint.measureText(cost_service);
        cv.drawText(cost_service,(bitmap.getWidth()-width_cost)/2,ywidth,paint);

        if(getScreenWidth() < 450){
            ywidth = ywidth+40;
        }else {
            ywidth = ywidth+55;
        }

        //draw total cost in image
        float width_totalCost =paint.measureText(totalAmount);
        cv.drawText(totalAmount,(bitmap.getWidth()-width_totalCost)/2,ywidth,paint);

        if(getScreenWidth() < 450){
            ywidth = ywidth+40;
        }else {
            ywidth = ywidth+55;
        }

        //draw operation id in image
        float width_registration =paint.measureText(serialNumber);
        cv.drawText(serialNumber,(bitmap.getWidth()-width_registration)/2,ywidth,paint);

        if(getScreenWidth() < 450){
            ywidth = ywidth+40;
        }else {
            ywidth = ywidth+55;
        }
        //draw underline in image
        float width_underLine =paint.measureText("_____________________________");
        cv.drawText("_____________________________",(bitmap.getWidth()-width_underLine)/2,ywidth,paint);

        getScreenWidth();

        try {
            File file;
            // Saves into a folder named after app_name plus "Cards" under the public Downloads
            // directory, creating it when it does not exist.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + "/" + getResources().getString(R.string.app_name) +"Cards");

            if (!file.exists()) {
                file.mkdirs();
                Log.e("** IsCreated", "False");
            }
            // The file name comes from the phone number, so a second share for the same number
            // overwrites the earlier image; try-with-resources closes the stream.
            try (FileOutputStream out = new FileOutputStream(new File(file + "/card" + txt_phone_num + ".png"))) {
                imgShare.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The path is rebuilt with the same pieces used for the file just written.
            shareImage(file + "/card" + txt_phone_num + ".png");

        } catch (IOException e) {
            // A write failure is only logged, and no share sheet opens.
            Log.e("** err", e.toString());
        }

    }

    private void shareImage(String path) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri= FileProvider.getUriForFile(getActivity(),
                    "com.drarevel.mongezpay.provider", file);
            intent.putExtra(Intent.EXTRA_STREAM,uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        }


        // Request code 100 makes onActivityResult open the Result screen once the chooser returns.
        startActivityForResult(Intent.createChooser(intent,"Share card with"),100);
    }

    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in physical pixels, not dp; generateImageShare uses it for the 450 px size switch.
        return metrics.widthPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 100, cancel included, opens Result with keyR "5", the same
        // screen printReciept2 opens.
        if (requestCode == 100) {
            Intent i=new Intent(getActivity(), com.drarevel.mongezpay.activities.Result.class);
            i.putExtra("keyR","5");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        }
    }
}
