/*
 * Looks up a mobile bill for an 11-digit phone number, shows its amount, service cost, commission
 * and total, pays it, and then offers to print or share a receipt. onCreateView reads the user id
 * and token from the "userinfo" preferences and loads the agent's credit through getPoints. The
 * enquiry button then calls inquiry, which fills the shared amount fields and NewServiceId. The
 * edit button can recompute those fields through getServiceCost, and pay_bill sends whatever
 * values are stored at that moment. A successful payment stores the invoice id in operationID and
 * opens a dialog that prints on the built-in printer, prints through PrinterUtils over Bluetooth,
 * or writes and shares a PNG card. Every request goes through one lazily built Volley queue, which
 * onDestroy stops.
 */
package com.drarevel.mongezpay.fragments.fragment_mobile_bill;

import android.Manifest;
import android.app.Dialog;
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
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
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
 * Implements PrinterUtils.InterfacePrinter and registers itself with setListner in initDate. For
 * the Bluetooth path, PrinterUtils therefore calls printImage on this fragment, which draws and
 * prints the receipt bitmap.
 */
public class frg_orange_bill extends Fragment implements PrinterUtils.InterfacePrinter {
    Toolbar toolbar;
    TextView txt_bill_orange,t_credit,txt_com,txt_cost,txt_totalCost;
    EditText phone_num;
    Button enquiry,pay;
    ImageView  img_editValue,refresh;
    RequestQueue requestQueue;
    LinearLayout lin_com,lin_cost,lin_totalCost,bill,lin_orange;
    ProgressDialog progess,progressNewValue;
    ScrollView scrollView;
    TextView result;
    /**
     * Only amountDialog starts as an empty string; the others stay null until a response or a tap
     * sets them. txt_phone_num is captured when enquiry is tapped, and pay_bill and every receipt
     * reuse it.
     */
    String txt_phone_num,userID,token,ServiceCost,Commission,centerName,type,amount,totalAmount,credit,WillBeDeducted,LasttCredit,NewServiceId,amountDialog="";
    /**
     * Set only by getServiceCost. TotalAmount is the entered amount plus the returned cost.
     */
    Double returns, cost,TotalAmount;
    /**
     * Set by inquiry. BalancePayable alone decides whether the pay button shows after an inquiry.
     */
    Boolean BalancePayable,InvoiceIsPending;
    /**
     * Fixed service id sent by both inquiry and pay_bill. getServiceCost is given NewServiceId
     * instead.
     */
    String ServiceID="5";
    Locale locale;
    CardView card_details;
    SharedPreferences preferences;
    Dialog dialog;
    Click_Orange itemClick;
    /**
     * Empty until a successful payment stores the server's InvoiceId here. The receipts read it
     * afterwards.
     */
    String operationID=  "";
    /**
     * Printer singleton for the wireless path, taken in the constructor.
     */
    Printer p;
    private PrinterUtils printerUtils;
    /**
     * Set by the first background print and never cleared. Later Bluetooth prints from the same
     * fragment instance therefore do nothing.
     */
    private boolean checkIsPrint = false;
    /**
     * Grey-converted receipt bitmap written by generateImage and read by BitmapWorkerTask on its
     * worker thread.
     */
    private Bitmap b2;
    public frg_orange_bill() {
        // Grabbed at construction, before any view or activity is attached, so the printer is
        // available to printReciept2 without further setup.
        p = Printer.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflate so the layout's strings resolve in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_orange_bill, container, false);
        // Binds views and builds the progress dialogs and PrinterUtils. The listeners set later
        // depend on these views existing.
        initDate(view);
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        // Missing keys default to "0", and those values are still sent in the requests that
        // follow.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // false means no progress dialog was shown, so the callbacks must not hide one.
        getPoints(userID, token, false);
        // Wired after initDate because every listener needs a view that initDate found.
        onclick();
        return view;
    }
    private void onclick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the number before notifying the host. itemClick must have been set
                // through setListener before the first back tap, or this throws.
                phone_num.setText("");
                itemClick.clickBack_Org();
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler checks connectivity itself and only toasts when offline, so no
                // request is queued.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                        // Hides the previous result, pay button and bill before validating, so a
                        // stale bill never stays next to a new number.
                        result.setVisibility(View.GONE);
                        pay.setVisibility(View.GONE);
                        bill.setVisibility(View.GONE);
                        txt_phone_num = phone_num.getText().toString();
                        // Only the length is checked, and it must be exactly 11 characters. For
                        // example, "0123456789" has 10 and is rejected, while any 11 characters
                        // pass, digits or not.
                        if (txt_phone_num.length() != 11) {
                            result.setVisibility(View.VISIBLE);
                            result.setText(getResources().getString(R.string.num_11));
                            Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                        } else {
                            // Shown here and hidden by each of the inquiry callbacks.
                            progess.ShowProgressDialog(false);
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
                    // true tells getPoints to hide the progress dialog shown just above.
                    getPoints(userID,token,true);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Disabled before the request is sent so a second tap cannot submit a second
                    // payment.
                    pay.setEnabled(false);
                    progess.ShowProgressDialog(false);
                    // Re-enabled by the error paths of pay_bill or by the next successful inquiry.
                    // A successful payment leaves it disabled.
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
                    // Opens the amount dialog, whose button triggers getServiceCost.
                    showDialogEdit();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    /**
     * Host registers the callback used by the toolbar's back arrow.
     */
    public void  setListener(Click_Orange itemClick){
        this.itemClick=itemClick;
    }
    /**
     * Lets the host react when the user navigates back from this screen.
     */
    public interface Click_Orange{
        void clickBack_Org();
    }
    /**
     * Builds the queue on first use with a HurlStack that uses VolleyNetwork's SSL socket factory
     * and no URL rewriter. Every request here shares it, and because onDestroy nulls the field, a
     * later call builds a fresh queue.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }
    /**
     * Recomputes cost and commission for an amount typed in the edit dialog. It posts usid,
     * ServiceID (the NewServiceId from the last inquiry) and Amount, and here the token is
     * appended to the URL path, not sent in the body.
     */
    private void getServiceCost(final String mAmount, String ServiceID ){
        // Reuses the requestQueue field, which is built on the first request.
        requestQueue = getQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid",userID);
            jsonObject.put("ServiceID",ServiceID);
            jsonObject.put("Amount",mAmount);
        } catch (JSONException e) {
            e.printStackTrace();
            progressNewValue.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://paygateway.example//api/servicesapi/getserviceCost/" + token, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A "status" key marks an error reply. Its absence throws, and the catch below
                    // parses the cost data.
                    String status = response.getString("status");
                    // This exact text clears the stored token and id to "x" and opens Login. Any
                    // other status only toasts and hides the progress dialog.
                    if (status.equals("tookeen not found")) {
                        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                        progressNewValue.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    // no "status" field means the response carries the cost data
                    try {
                        // Both "Cost" and "returns" must be numeric fields, or the inner catch
                        // hides the progress dialog and leaves the edit dialog open.
                        cost = response.getDouble("Cost");
                        returns = response.getDouble("returns");
                        // Amount is parsed as an integer. For example, "50" with cost 2.5 gives
                        // 52.5, which is shown as "52.5". Input such as "50.5" or an empty string
                        // throws NumberFormatException, which is caught below.
                        TotalAmount= Integer.parseInt(mAmount)+cost;
                        progressNewValue.HideProgressDialog();
                        // The edit dialog closes only once a cost has been parsed, so a failed
                        // attempt can be retried from it.
                        dialog.dismiss();
                        // Overwrites the amount that inquiry stored, so a later pay_bill sends the
                        // edited amount and the new total and commission.
                        amount=mAmount;
                        ServiceCost = "" + cost;
                        Commission = "" + returns;
                        totalAmount = "" + TotalAmount;

                        txt_bill_orange.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        card_details.setVisibility(View.VISIBLE);
                        img_editValue.setVisibility(View.VISIBLE);
                        Log.e("** credit",String.valueOf(credit));
                        // Here the pay button depends on credit, not on BalancePayable. With
                        // credit "40.0" and a total of 52.5 it hides, and it also hides when
                        // credit was never loaded.
                        if (credit == null || TotalAmount> Double.parseDouble(credit)){
                            pay.setVisibility(View.GONE);
                        }
                        else {
                            pay.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException | NumberFormatException e1) {
                        e1.printStackTrace();
                        progressNewValue.HideProgressDialog();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e("** error cost",e.toString());
                progressNewValue.HideProgressDialog();
                // Compares exact classes, so a subclass of either error falls through to the
                // generic try-again message.
                if (e.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (e.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Queued on the shared queue, with Volley's default retry policy since none is set.
        requestQueue.add(request);

    }
    /**
     * Looks up every view, builds both progress dialogs with the activity, reads the printer type,
     * and registers this fragment as the PrinterUtils listener. It needs an attached activity.
     */
    private void initDate(View view){
        toolbar= (Toolbar) view.findViewById(R.id.toolbar_orangeBills);
        phone_num=(EditText)view.findViewById(R.id.phone_num_orange_bill);
        enquiry=(Button)view.findViewById(R.id.enquiry_orange);
        refresh=(ImageView)view.findViewById(R.id.refresh_orange);
        card_details=(CardView) view.findViewById(R.id.cardDetailsOrange);
        img_editValue=(ImageView)view.findViewById(R.id.edit_orange_bill);
        progressNewValue=new ProgressDialog(getActivity());

        // "en" gets a left-pointing back arrow; any other code, including the default "ar", gets
        // the right-pointing one for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        //result
        result = (TextView) view.findViewById(R.id.result_orange);
        pay = (Button) view.findViewById(R.id.pay_bill_orange);
        bill = (LinearLayout) view.findViewById(R.id.bill_orange);
        txt_bill_orange = (TextView) view.findViewById(R.id.txt_bill_orange);
        txt_com = (TextView) view.findViewById(R.id.txt_re_orange);
        txt_cost = (TextView) view.findViewById(R.id.txt_cost_orange);
        lin_com = (LinearLayout) view.findViewById(R.id.re_orange_lin);
        lin_cost = (LinearLayout) view.findViewById(R.id.cost_orange_lin);
        lin_totalCost=(LinearLayout)view.findViewById(R.id.totalCost_orange_lin);
        txt_totalCost =(TextView) view.findViewById(R.id.totalCost_re_orange);
        t_credit=(TextView)view.findViewById(R.id.creditUser);
        lin_orange=(LinearLayout)view.findViewById(R.id.linear_data_orange);
        scrollView =(ScrollView) view.findViewById(R.id.scroll_orange);
        progess=new ProgressDialog(getActivity());
        SharedPreferences shared= getActivity().getSharedPreferences("printer_shared", getActivity().MODE_PRIVATE);
        // Defaults to "wireless", so the built-in printer is used unless "bluetooth" was saved.
        // Any other saved value makes the print button do nothing.
        type = shared.getString("printerType", "wireless");
        printerUtils = new PrinterUtils(getActivity());
        // Without this registration PrinterUtils would have no listener to call printImage on
        // after Bluetooth setup.
        printerUtils.setListner(frg_orange_bill.this);
    }
    private void loadLanguage() {
        // Sets the JVM-wide default locale and updates the shared Resources configuration, so the
        // change reaches beyond this fragment.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences shared_lang = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        // Falls back to "ar" when no language has been stored.
        String lang = shared_lang.getString("key_lang", "ar");
        return lang;
    }

    /**
     * Fetches the bill for txt_phone_num. The agent id and token go in the body with the fixed
     * ServiceID and an empty CustomerPhone.
     */
    private  void inquiry(String serviceID){
        RequestQueue DelayedQueue = getQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",serviceID);
            jsonObject.put("Phone",txt_phone_num);
            jsonObject.put("CustomerPhone","");


        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, "https://paygateway.example//api/v2/InqueryMobServices/GetInvoce", jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.e("** response inquiry",response.toString());
                                    // Both "Response" and "Message" must be present. If either is
                                    // missing, the catch below only hides the progress dialog and
                                    // logs.
                                    String status = response.getString("Response");
                                    String statusM =response.getString("Message");
                                    // Any "Success" field missing, or a non-boolean flag, throws
                                    // into the same catch before any view changes, so the bill
                                    // stays hidden.
                                    if(status.equals("Success")) {
                                        amount= response.getString("AmountInServiceProvider");
                                        ServiceCost= response.getString("ServiceCost");
                                        Commission= response.getString("Commission");
                                        totalAmount= response.getString("EndUserPay");
                                        WillBeDeducted= response.getString("WillBeDeducted");
                                        LasttCredit= response.getString("LasttCredit");
                                        BalancePayable= response.getBoolean("BalancePayable");
                                        InvoiceIsPending= response.getBoolean("InvoiceIsPending");
                                        // Kept for getServiceCost, which prices an edited amount
                                        // under this id.
                                        NewServiceId= response.getString("NewServiceId");
                                        if(!BalancePayable){
                                            pay.setVisibility(View.GONE);
                                        }
                                        else {
                                            pay.setVisibility(View.VISIBLE);

                                        }
                                        // Re-enables pay even after an earlier payment attempt
                                        // left it disabled, since a fresh bill is now loaded.
                                        pay.setEnabled(true);
                                        lin_cost.setVisibility(View.VISIBLE);
                                        lin_totalCost.setVisibility(View.VISIBLE);
                                        bill.setVisibility(View.VISIBLE);
                                        txt_bill_orange.setText(amount);
                                        txt_cost.setText(ServiceCost);
                                        txt_com.setText(Commission);
                                        txt_totalCost.setText(totalAmount);
                                        card_details.setVisibility(View.VISIBLE);
                                        img_editValue.setVisibility(View.VISIBLE);
                                        // Locks the number field once a bill is loaded, so the
                                        // shown bill keeps matching the number that pay_bill will
                                        // send.
                                        phone_num.setFocusable(false);
                                        phone_num.setClickable(false);
                                        progess.sendScroll(scrollView);
                                        progess.HideProgressDialog();

                                    }
                                    else if (status.equals("Error")){
                                        // The comparison is exact, trailing space included. Any
                                        // other error message is toasted as the server sent it.
                                        if (statusM.equals("Invalied SecretKey ")){
                                            preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                            preferences.edit().putString("usertoken", "x").apply();
                                            preferences.edit().putString("userid", "x").apply();
                                            // Also zeroes the stored credit before returning to
                                            // Login, which opens with the task cleared.
                                            preferences.edit().putString("credit","0").apply();
                                            Intent i = new Intent(getActivity(), Login.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                        }
                                        else {
                                            Toast.makeText(getActivity(),statusM, Toast.LENGTH_LONG).show();

                                        }
                                        progess.HideProgressDialog();


                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progess.HideProgressDialog();
                                    Log.e("** err Json", e.toString());
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        progess.HideProgressDialog();
                        Log.e("** err inquiry",e.toString());


                        if (e.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                        } else if (e.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // One 30-second attempt. With -1 retries Volley makes no second try.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        DelayedQueue.add(jsonObjectRequest);
    }
    /**
     * Pays using the values stored by the last inquiry or cost edit: amount, totalAmount as the
     * actual amount, and Commission, along with the fixed ServiceID.
     */
    private  void pay_bill(){
        RequestQueue DelayedQueue = getQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",ServiceID);
            jsonObject.put("Phone",txt_phone_num);
            jsonObject.put("CustomerPhone","");
            jsonObject.put("AmountInServiceProvider",amount);
            jsonObject.put("ActualAmount",totalAmount);
            jsonObject.put("Commission",Commission);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json",e.toString());
            progess.HideProgressDialog();

        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, "https://paygateway.example//api/PaymentMobServices/PayInvoice", jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.e("** response pay", response.toString());
                                    String status = response.getString("Response");
                                    // Hides the form and clears the number, then opens the
                                    // print/share dialog. Pay stays disabled, so the same bill
                                    // cannot be paid again from this view.
                                    if(status.equals("Success")) {
                                        progess.HideProgressDialog();
                                        Toast.makeText(getActivity(),R.string.paiddone, Toast.LENGTH_LONG).show();
                                        lin_orange.setVisibility(View.GONE);
                                        phone_num.setText("");
                                        // org.json turns a JSON null into the text "null".
                                        // printReciept2 checks for that value before printing the
                                        // invoice line.
                                        operationID= response.getString("InvoiceId");
                                        dialogSharePrint();
                                    }
                                    else if (status.equals("Error")){
                                        String statusM= response.getString("Message");
                                        // The user is sent to Login, so the pay button is not
                                        // re-enabled on this branch.
                                        if (statusM.equals("Invalied SecretKey ")){
                                            preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                                            preferences.edit().putString("usertoken", "x").apply();
                                            preferences.edit().putString("userid", "x").apply();
                                            preferences.edit().putString("credit","0").apply();
                                            Intent i = new Intent(getActivity(), Login.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);
                                        }
                                        else {
                                            Toast.makeText(getActivity(), statusM, Toast.LENGTH_SHORT).show();
                                            progess.HideProgressDialog();
                                            // Re-enabled so the user can retry after the server's
                                            // message.
                                            pay.setEnabled(true);
                                        }


                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progess.HideProgressDialog();
                                    // An unreadable reply also re-enables pay and hides the
                                    // progress dialog.
                                    pay.setEnabled(true);
                                    Log.e("** err json",e.toString());

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        progess.HideProgressDialog();
                        pay.setEnabled(true);
                        Log.e("** err pay",e.toString());
                        if (e.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                        } else if (e.getClass().equals(ServerError.class)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // One 50-second attempt with no retry, so the queue never resends a payment on its own
        // after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        DelayedQueue.add(jsonObjectRequest);
    }
    /**
     * Builds a new dialog on each tap and stores it in the dialog field, which getServiceCost
     * dismisses on success.
     */
    private void showDialogEdit(){
        dialog =new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();
        Button btnNewValue=(Button)dialog.findViewById(R.id.btnNewValue_orange);
        final EditText edit_newValue=(EditText)dialog.findViewById(R.id.editNewValue_orange);
        btnNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed on. getServiceCost parses it as an integer and sends
                // NewServiceId, which is null if no inquiry has succeeded.
                amountDialog=edit_newValue.getText().toString();
                progressNewValue.ShowProgressDialog(false);
                getServiceCost(amountDialog,NewServiceId);
            }
        });
    }
    //Printer
    public String GetCurrentDate(){

        Date today = new Date() ;
        // Locale.US keeps the pattern's digits fixed whatever default locale loadLanguage set.
        String d = new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(today.getTime());
        return d;

    }
    /**
     * Same fixed-locale rule as the date. For example, a quarter past two in the afternoon prints
     * as "14:15".
     */
    public String GetCurrentTime(){

        Date today = new Date() ;
        String h = new SimpleDateFormat("HH:mm", Locale.US).format(today.getTime());
        return h;
    }
    /**
     * Returns a status text. For paper status 0 or 2, or low voltage, it returns before opening
     * Result, so the user stays here and can retry. An exception does the same. A printed receipt
     * or any other paper status goes on to Result.
     */
    public String printReciept2(){

        try {
            // check before printing progress
            int paperStatus = p.getPaperStatus();
            // Paper status 0 shows the error dialog and returns before anything prints.
            if(paperStatus == 0){
                progess.Diaolg_erro(getActivity());
                return "No paper" ;
            }
            else if(paperStatus == 2){
                progess.Diaolg_erro(getActivity());
                return  "Printing error";
            }
            else if(paperStatus == 1){

                // check the power
                boolean voltage  = p.voltageCheck();

                // if there no enough power
                if(voltage == false) return "Low baterry";

                // print Logo
                String printdate = GetCurrentDate();
                // Date and time are taken just before printing, so the receipt shows print time,
                // not payment time.
                String printtime = GetCurrentTime();
                // The logo goes out first, and printPhoto swallows its own errors, so the text
                // below still prints if the logo fails.
                printPhoto(R.drawable.logo_mobiwire);
                p.printText("          " + "شحن فاتورة اورنج" ,true);
                p.printText("رقم التليفون : " +txt_phone_num,true);
                p.printText("قيمة الشحن : " +amount,true);
                p.printText("اجمالي التكلفة : " +totalAmount,true);
                // Skips the operation line when the server sent a null InvoiceId, which
                // operationID holds as the text "null".
                if (!operationID.equals("null"))
                    p.printText(" رقم العملية : " +operationID,true);
                p.printText("--------------------------------" , true);
                p.printText("الوقت                        "+printtime , true);
                p.printText("التاريخ                  "+printdate, true);
                p.printText("اسم المركز : "+centerName, true);
                p.printText("--------------------------------" , true);
                p.printText("             " +  "خدمة العملاء"  +"" , true);
                // Phone and website pass through reverse, which flips their byte order. The Arabic
                // lines are sent as they are.
                p.printText("           " + reverse(Info.Phone)+ "" , true);
                p.printText("         " + reverse(Info.Website)+ "" ,true);
                p.printTextCenter(reverse("Powered by bee"), true);
                p.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);
                p.printText("",true);
                p.printText("",true);
                p.printText("",true);
            }
        }
        catch (Exception e){
            // Any exception from the printer calls shows the error dialog and returns before
            // Result, so the user can retry.
            progess.Diaolg_erro(getActivity());
            Log.e("**err",e.toString());
            return "Printing error";
        }

        // Reached after printing, or when the paper status is some value other than 0, 1 or 2. The
        // flags clear the current task and open Result with key "6".
        Intent i=new Intent(getActivity(), Result.class);
        i.putExtra("keyR","6");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        return "success";
    }
    /**
     * Reverses the bytes of str in the platform charset, so "abc" becomes "cba". The result is the
     * mirrored text only when every character is a single byte, and a null argument throws.
     */
    public String reverse(String str) {
        byte[] strAsByteArray = str.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i<strAsByteArray.length; i++)
            result[i] =
                    strAsByteArray[strAsByteArray.length-i-1];

        return new String(result);
    }
    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap into printer bytes and sends them
     * with the bitmap's width and height. A missing image or any exception is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(),
                    img);
            if(mBitmap!=null){
                byte[] command = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w =mBitmap.getWidth();

                p.printImage(command, w, h);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * Loads the agent's credit. stutes is true only when a progress dialog was shown, and each
     * callback then hides it.
     */
    private void getPoints(final String userid, String token, final Boolean stutes){
        RequestQueue requestQueue = getQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id",userid);
            jsonObject.put("tooken",token);
        } catch (JSONException e) {
            e.printStackTrace();
            if (stutes){
                progess.HideProgressDialog();
            }

        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://paygateway.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A "status" key marks an error. Its absence throws, and the catch below reads
                    // the credit.
                    String status = response.getString("status");
                    if (status.equals("tookeen not found")){
                        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        // Like inquiry's logout, this clears token, id and credit, then starts
                        // Login with NEW_TASK added.
                        preferences.edit().putString("credit","0").apply();
                        Intent i = new Intent(getActivity(), Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                         startActivity(i);
                    }
                    else {
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        if (stutes){
                            progess.HideProgressDialog();
                        }


                    }

                } catch (JSONException e) {
                    // no "status" field means the response carries the account data
                    try {
                        // "cridet1" is read as a double, so 100 becomes "100.0" and 125.5 becomes
                        // "125.5". getServiceCost later parses this text and compares it with the
                        // total.
                        credit=String.valueOf(response.getDouble("cridet1"));
                        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                        // Also saved to preferences, where the logout paths reset it to "0".
                        preferences.edit().putString("credit",credit).apply();
                        t_credit.setText(credit);
                         if (stutes){
                                progess.HideProgressDialog();

                            }
                        Log.e("**credit**",credit);

                    } catch (JSONException e1) {
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        if (stutes){
                            progess.HideProgressDialog();
                        }

        }
        }
    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                if (stutes){
                    progess.HideProgressDialog();
                }

                // Same exact-class mapping of Volley errors to messages as the other requests.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * Draws the receipt for the Bluetooth printer on a bitmap as wide as the background drawable
     * and 900 px tall. Text rows sit at fixed y positions from 170 to 800 px, the result is
     * converted to grey, and printing runs in the background.
     */
    public void generateImage(){
        int width = BitmapFactory.decodeResource(getResources(), R.drawable.newimage).getWidth();
        // The fixed 900 px height must cover the lowest text row at y 800, or that row is cut off.
        Bitmap bitmap2 = Bitmap.createBitmap(width, 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap2);
        TextUtils print = new TextUtils(canvas, getActivity());
        print.initCanvas(bitmap2);
        print.drawImage(bitmap2.getWidth());
        String printdate = GetCurrentDate();
        String printtime = GetCurrentTime();
        print.setTextSize(30);
        print.drawTextCenter("فاتورة موبايل اورانج",170);
        print.setTextSize(25);

        print.drawTextRight("رقم التليفون : " +txt_phone_num,220);
        print.drawTextRight("قيمة الشحن : " +amount,270);
        print.drawTextRight("اجمالي التكلفة : " +totalAmount,320);
        // Unlike printReciept2, this prints the operation line even when operationID is "null" or
        // empty.
        print.drawTextRight("رقم العملية : " +operationID,370);

        print.drawTextCenter("-----------------------------------------" ,420);
        print.drawTextRight("الوقت : "+printtime,460);
        print.drawTextRight("التاريخ : "+printdate,500);
        print.drawTextRight("اسم المركز : "+centerName,540);
        print.drawTextCenter("-----------------------------------------" ,580);
        print.drawTextCenter(  "خدمة العملاء"   , 620);
        print.drawTextCenter(  Info.Phone , 660);
        print.drawTextCenter( Info.Website, 700);
        print.drawTextCenter("Powered by bee", 750);
        print.drawTextCenter( "عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه" , 800);
        // Stored in the field because the background task reads it instead of taking a parameter.
        b2 = printerUtils.convertGreyImg(bitmap2);
        // Runs printPicCode off the main thread, since it works on the bitmap and talks to the
        // printer.
        new BitmapWorkerTask().execute();

    }
    /**
     * Called by PrinterUtils through the listener registered in initDate.
     */
    @Override
    public void printImage() {
        generateImage();
    }
    /**
     * Inner task that reads b2 and checkIsPrint from the fragment. Its only work is the guarded
     * printPicCode call.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The guard is checked and set on the worker thread, so only the first run for this
            // fragment instance prints.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }

            return null;
        }
    }
    /**
     * Stops the queue's dispatchers and nulls the field, so any later getQueue builds a new one.
     * It then unbinds PrinterUtils' shared connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound.
            // That is caught so destruction finishes anyway.
            getActivity().unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters PrinterUtils' shared receiver. The catch covers the case where it was never
     * registered.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //share card
    private void dialogSharePrint(){
        // A local dialog separate from the dialog field. It is never dismissed here, and the print
        // path later clears the task by opening Result.
        Dialog dialog =new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();

        Button print=(Button)dialog.findViewById(R.id.print);
        Button share=(Button)dialog.findViewById(R.id.share);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "wireless" prints immediately with the built-in printer. "bluetooth" hands off
                // to PrinterUtils, whose registered callback on this fragment is printImage.
                if (type.equals("wireless")) {
                    printReciept2();
                }else if (type.equals("bluetooth")){
                    printerUtils.setBluetooth();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share builds a PNG card and opens the system share chooser.
                shareCard();
            }
        });




    }
    /**
     * Without the storage permission this only requests it with code 100 and returns. The request
     * goes through the activity, so the user taps share again after granting it.
     */
    public void shareCard() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
           ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        }
        else {

            generateImageShare();
        }
    }
    /**
     * Draws a card on a bitmap the size of the background drawable and saves it as a PNG. Each
     * line is centred by measuring its width and drawing at (background width − text width) / 2.
     */
    private void generateImageShare() {
        Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmapBg.getWidth(), bitmapBg.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(canvasBitmap);

        String title = "رقم العملية  :  "+operationID ;
        String rate = "قيمة الشحن : " +amount ;
        String tel = "رقم التليفون : " +txt_phone_num ;
        String costTT= "تكلفة الخدمة  :  "+ServiceCost ;
        String totalCost= "اجمالي التكلفة  :  "+totalAmount  ;



        // White fill first, so any transparent parts of the background show white.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Text size follows the screen width in pixels: 16 below 450 and 20 otherwise. Line
        // spacing uses the same threshold.
        if (getScreenWidth()<450){
            paint.setTextSize((float) 16.0);

        }
        else {
            paint.setTextSize((float) 20.0);
        }



        canvas.drawBitmap(bitmapBg, 0, 0, null);

        Bitmap logo=BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);
        // The first baseline sits 10 px above the logo's bottom edge. For example, a 120 px logo
        // puts the title at 110, the phone line at 170, and the next line at 210 on narrow screens
        // or 225 on wide ones.
        int margin=logo.getHeight()-10;
        try {
            // Centres the logo horizontally at the top. A failure is logged and the text is still
            // drawn.
            canvas.drawBitmap(logo, (bitmapBg.getWidth() - logo.getWidth()) / 2, 0, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        float textWidth = paint.measureText("فاتورة موبايل اوارنج");

        canvas.drawText("فاتورة موبايل اوارنج", (bitmapBg.getWidth() - textWidth) / 2, margin, paint);
        margin+=60;
        float textWidth1 = paint.measureText(tel);

        canvas.drawText(tel, (bitmapBg.getWidth() - textWidth1) / 2, margin, paint);
        if (getScreenWidth()<450){
            margin+=40;
        }
        else {
            margin+=55;
        }
        float textWidth2 = paint.measureText(rate);

        canvas.drawText(rate, (bitmapBg.getWidth() - textWidth2) / 2, margin, paint);
        if (getScreenWidth()<450){
            margin+=40;
        }
        else {
            margin+=55;
        }
        float textWidth2TT = paint.measureText(costTT);

        canvas.drawText(costTT, (bitmapBg.getWidth() - textWidth2TT) / 2, margin, paint);
        if (getScreenWidth()<450){
            margin+=40;
        }
        else {
            margin+=55;
        }
        float textWidth3 = paint.measureText(totalCost);

        canvas.drawText(totalCost, (bitmapBg.getWidth() - textWidth3) / 2, margin, paint);

        if (getScreenWidth()<450){
            margin+=40;
        }
        else {
            margin+=55;
        }
        float textWidth4 = paint.measureText(title);

        canvas.drawText(title, (bitmapBg.getWidth() - textWidth4) / 2, margin, paint);
        if (getScreenWidth()<450){
            margin+=40;
        }
        else {
            margin+=55;
        }
        String separator="_____________________________";
        float textWidth5 = paint.measureText(separator);
        canvas.drawText(separator, (bitmapBg.getWidth() - textWidth5) / 2, margin, paint);




        try {
            // Saved under public Downloads in a folder named after the app name plus "Cards". The
            // result of mkdirs is not checked.
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name) + "Cards");
            if (!path.exists()) {
                path.mkdirs();
                Log.e("** IsCreated", "False");
            }
            // The file name contains only the phone number, so a second card for the same number
            // overwrites the first. The stream is closed by try-with-resources, and PNG ignores
            // the quality value.
            try (FileOutputStream out = new FileOutputStream(new File(path + "/card" + txt_phone_num + ".png"))) {
                canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Shared only after the file is fully written. An IOException logs and skips sharing.
            shareImage(path + "/card" + txt_phone_num + ".png");
        } catch (final IOException e) {
            Log.e("** err", e.toString());
        }
    }
    /**
     * Builds an ACTION_SEND intent for the saved PNG and starts the chooser with request code 100,
     * which onActivityResult handles.
     */
    private void shareImage(String pathImage) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        File imageFileToShare = new File(pathImage);

        // From Android N on, a content URI from FileProvider is used. The authority string must
        // match the provider declared for the app, and the grant flag lets the receiving app read
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.drarevel.mongezpay.provider", imageFileToShare));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {

            // Older versions share a plain file URI.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathImage)));
        }

        startActivityForResult(Intent.createChooser(share, "Share card with"), 100);
    }
    /**
     * Returns the default display's width in physical pixels, not dp, which is what the 450
     * threshold is compared against.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the share chooser, whatever the resultCode, opens Result with key "6"
        // and clears the task, as the print path does.
        if (requestCode == 100) {
            Intent i=new Intent(getActivity(), Result.class);
            i.putExtra("keyR","6");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

}
