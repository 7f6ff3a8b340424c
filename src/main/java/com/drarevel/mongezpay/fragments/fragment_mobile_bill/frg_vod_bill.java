/*
 * Runs one mobile-bill session: it looks up a bill for an 11-character phone number, lets the
 * agent change the amount, pays it, and then prints or shares a receipt. The inquiry response
 * fills the bill fields and the detail card. An amount edit sends a cost request that overwrites
 * those fields. The payment request sends whichever values are current, stores the returned
 * invoice id and opens the print/share chooser. The account credit, loaded at start and on
 * refresh, decides whether pay is offered after an edit. All four request kinds share one lazily
 * built Volley queue, and each one sends the agent to Login when the server rejects the stored
 * token.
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

public class frg_vod_bill extends Fragment implements PrinterUtils.InterfacePrinter {

    EditText phone_num;
    Button enquiry, pay;
    ImageView refresh, img_editValue;
    TextView result, txt_bill_vod, txt_comm, txt_cost, txt_totalCost, t_credit;
    Toolbar toolbar;

    LinearLayout lin_vod, bill, lin_com, lin_cost, lin_totalCost;
    /**
     * ServiceID stays "4" and is sent by both inquiry and pay_bill. amountDialog keeps the last
     * raw text typed in the edit dialog.
     */
    String txt_phone_num, ServiceID = "4", amountDialog = "";

    /**
     * progess covers inquiry, payment and manual refresh, while progressNewValue covers only the
     * cost request, so hiding one never closes the other.
     */
    ProgressDialog progess, progressNewValue;

    /**
     * These strings hold the current bill. inquiry sets all of them. getServiceCost later
     * overwrites amount, ServiceCost, Commission and totalAmount, so pay_bill and every receipt
     * use whichever call set them last.
     */
    String amount, ServiceCost, Commission, totalAmount, WillBeDeducted, LasttCredit, NewServiceId;
    /**
     * Written only by getServiceCost, where TotalAmount is the typed amount plus the returned
     * cost.
     */
    Double cost, returns, TotalAmount;
    CardView card_details;

    /**
     * Filled by a successful inquiry. BalancePayable decides whether the pay button is shown.
     */
    Boolean BalancePayable, InvoiceIsPending;

    /**
     * Built on first use by getRequestQueue, then stopped and reset to null in onDestroy.
     */
    RequestQueue requestQueue;

    SharedPreferences preferences;
    /**
     * token, userID and centerName come from the "userinfo" preferences in initDate. credit stays
     * null until getPoints succeeds, and getServiceCost treats null as not enough credit.
     */
    String centerName, token, userID, credit;
    ScrollView scrollView;

    /**
     * Kept in a field so the cost response can dismiss the edit dialog once the new values are
     * shown.
     */
    Dialog dialog;
    Locale locale;

    /**
     * Printer type read from "printer_shared" (default "wireless"). dialogSharePrint branches on
     * it.
     */
    String type;

    /**
     * The shared Printer instance used only by the wireless path in printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();

    /**
     * Empty until a payment succeeds, then the server's InvoiceId. It can be the text "null" when
     * the server sends a JSON null.
     */
    String operationID = "";
    private PrinterUtils printerUtils;
    /**
     * Set by the first BitmapWorkerTask run, so this fragment instance sends at most one bitmap to
     * the printer through printPicCode.
     */
    private boolean checkIsPrint = false;
    /**
     * Grey receipt bitmap built by generateImage and read on the background thread by
     * BitmapWorkerTask.
     */
    private Bitmap b2;

    /**
     * Implemented by the host so the toolbar's back arrow can hand control back to it.
     */
    public interface Click_Vod {
        public void clickBack_vod();
    }

    /**
     * Used without a null check, so setListener must run before the back arrow is tapped.
     */
    Click_Vod itemClick;

    /**
     * loadLanguage runs before inflation so the inflated layout resolves strings in the stored
     * language. initDate must run before onClick because the listeners are attached to the views
     * it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_vod_bill, container, false);

        initDate(view);
        onClick();

        return view;
    }

    public void setListener(Click_Vod itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Binds views, builds both progress dialogs, reads the stored session and printer type, starts
     * a silent credit request and registers this fragment as the PrinterUtils listener.
     */
    private void initDate(View view) {

        toolbar = view.findViewById(R.id.toolbar_vodBills);
        phone_num = view.findViewById(R.id.phone_num_vod_bill);
        enquiry = view.findViewById(R.id.enquiry_vod);
        lin_vod = view.findViewById(R.id.linear_data_vod);
        refresh = view.findViewById(R.id.refresh_vod);
        card_details = view.findViewById(R.id.cardDetailsVod);
        img_editValue = view.findViewById(R.id.edit_vod_bill);
        progressNewValue = new ProgressDialog(getActivity());

        scrollView = view.findViewById(R.id.scroll_vod);

        // Only "en" gets the left arrow. Every other stored code, including the default "ar", gets
        // the right arrow for a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        result = view.findViewById(R.id.result_vod);
        pay = view.findViewById(R.id.pay_bill_vod);
        bill = view.findViewById(R.id.bill_vod);
        txt_bill_vod = view.findViewById(R.id.txt_bill_vod);

        progess = new ProgressDialog(getActivity());

        txt_comm = view.findViewById(R.id.txt_re_vod);
        lin_com = view.findViewById(R.id.re_vod_lin);
        txt_cost = view.findViewById(R.id.txt_cost_vod);
        lin_cost = view.findViewById(R.id.cost_vod_lin);
        lin_totalCost = view.findViewById(R.id.totalCost_vod_lin);
        txt_totalCost = view.findViewById(R.id.totalCost_re_vod);
        t_credit = view.findViewById(R.id.creditUser);

        // Missing keys fall back to "0", and that value is sent to the server as is.
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        // check is false because no progress dialog is shown for this first load, so the callbacks
        // must not try to hide one.
        getPoints(userID, token, false);

        SharedPreferences printerShared = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = printerShared.getString("printerType", "wireless");

        // The listener registration lets PrinterUtils call printImage on this fragment.
        printerUtils = new PrinterUtils(getActivity());
        printerUtils.setListner(this);
    }

    /**
     * Sets the JVM default locale and the resources' configuration to the stored language. Later
     * resource lookups use it, and so does any formatting that relies on Locale.getDefault().
     */
    private void loadLanguage () {

        String langCode = getLangCode();
        locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads the "key_lang" entry of the "lang" preferences, defaulting to "ar" when none is
     * stored.
     */
    private String getLangCode () {

        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String language = preferences.getString("key_lang", "ar");
        return language;
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number field is cleared before the host takes over, so it is empty if this
                // fragment is shown again.
                phone_num.setText("");
               itemClick.clickBack_vod();
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every button first checks connectivity through AppStatus and only shows a toast
                // when offline.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // Results of an earlier inquiry are hidden first, so a failed lookup never
                    // leaves the old bill on screen.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);

                    txt_phone_num = phone_num.getText().toString();

                    // Only the length is checked, not whether the characters are digits. For
                    // example, a 10-character entry shows the num_11 message and no request is
                    // sent.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));

                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {

                        // The dialog is shown before the request. The response and error handlers
                        // in inquiry hide it.
                        progess.ShowProgressDialog(false);
                        inquiry(ServiceID);

                    }
                }else {

                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    progess.ShowProgressDialog(false);
                    // check is true here because this path showed the progress dialog, so
                    // getPoints must hide it.
                    getPoints(userID, token, true);
                }else {

                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    progess.ShowProgressDialog(false);
                    // Disabling pay blocks a second tap while the request runs. The failure paths
                    // in pay_bill re-enable it, and a success leaves it disabled.
                    pay.setEnabled(false);
                    pay_bill();
                }else {

                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }


            }
        });


        img_editValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    showDialogEdit();
                }else {

                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Shows the edit-amount dialog. Its button sends the typed amount to getServiceCost, and that
     * request's response dismisses the dialog.
     */
    private void showDialogEdit() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();
        Button button = dialog.findViewById(R.id.btnNewValue_orange);

        final EditText edit_newValue = dialog.findViewById(R.id.editNewValue_orange);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No validation happens here. getServiceCost parses the text as an integer and
                // keeps the dialog open if parsing fails.
                amountDialog = edit_newValue.getText().toString();

                progressNewValue.ShowProgressDialog(false);
                // The cost request uses NewServiceId from the last inquiry, not the fixed
                // ServiceID.
                getServiceCost(amountDialog, NewServiceId);
            }
        });
    }

    /**
     * Asks the server for the cost and commission of a new amount, with the token appended to the
     * URL path. A "status" key in the response signals a token problem. Otherwise it recomputes
     * the total, overwrites the bill fields and re-decides whether pay can be shown from the
     * stored credit.
     */
    private void getServiceCost(final String Amount, String ServiceId) {

        // Each call uses the shared queue kept in requestQueue.
        requestQueue = getRequestQueue();

        final JSONObject postdata = new JSONObject();

        try {
            postdata.put("usid", userID);
            postdata.put("ServiceID", ServiceId);
            postdata.put("Amount", Amount);
        } catch (JSONException err) {

            err.printStackTrace();
            progressNewValue.HideProgressDialog();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://billing-gateway.example//api/servicesapi/getserviceCost/" + token, postdata, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // This local token shadows the field and holds the response's status text.
                    String token = response.getString("status");
                    // The exact text "tookeen not found" clears the stored token and user id to
                    // "x" and opens Login. Any other status shows "token error" and hides the
                    // progress dialog.
                    if (token.equals("tookeen not found")) {

                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();

                        Intent i = new Intent(getActivity(), Login.class);
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                        progressNewValue.HideProgressDialog();
                    }

                } catch (JSONException e2) {

                    // no "status" key means the response carries the cost data
                    try {

                        // Example: an Amount of "100" with Cost 3.5 and returns 1.2 gives
                        // TotalAmount 103.5, and the fields show "100", "3.5", "1.2" and "103.5".
                        cost = response.getDouble("Cost");
                        returns = response.getDouble("returns");

                        // A non-integer amount such as "12.5" or an empty entry throws
                        // NumberFormatException. The catch below hides the progress dialog, and
                        // because that happens before dismiss, the dialog stays open with its
                        // text.
                        TotalAmount = Integer.parseInt(Amount) + cost;

                        progressNewValue.HideProgressDialog();
                        dialog.dismiss();

                        amount = Amount;
                        ServiceCost = "" + cost;
                        Commission = "" + returns;
                        totalAmount = "" + TotalAmount;

                        txt_bill_vod.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_comm.setText(Commission);
                        txt_totalCost.setText(totalAmount);

                        card_details.setVisibility(View.VISIBLE);
                        img_editValue.setVisibility(View.VISIBLE);

                        // Example: credit "100.0" and TotalAmount 103.5 hide pay. A credit of
                        // "150.0" shows it. A null credit, before getPoints has returned, also
                        // hides it.
                        if (credit == null || TotalAmount > Double.parseDouble(credit)) {
                            pay.setVisibility(View.GONE);
                        } else {

                            pay.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException | NumberFormatException err2) {

                        err2.printStackTrace();
                        progressNewValue.HideProgressDialog();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("** error cost", error.toString());
                progressNewValue.HideProgressDialog();

                // The check compares exact classes, so any subclass of TimeoutError or ServerError
                // falls through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(getActivity(),getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getActivity(),getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        requestQueue.add(req);
    }

    /**
     * Posts the agent id, token, service id and phone number to fetch the bill. On "Success" it
     * stores every bill field, fills the detail card and locks the number field. On "Error" it
     * either logs out on a rejected key or shows the server's message.
     */
    private void inquiry(String ServiceID) {

        RequestQueue queue = getRequestQueue();

        JSONObject postdata = new JSONObject();

        try {
            postdata.put("AgentId", userID);
            postdata.put("SecretKey", token);
            postdata.put("ServiceId", ServiceID);
            postdata.put("Phone", txt_phone_num);
            // CustomerPhone is always sent as an empty string, both here and in pay_bill.
            postdata.put("CustomerPhone", "");
        } catch (JSONException err) {

            err.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json", err.toString());
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://billing-gateway.example//api/v2/InqueryMobServices/GetInvoce", postdata, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    Log.e("** response inquiry", response.toString());

                    // Both keys are read before branching, so a response missing either one goes
                    // to the JSONException handler, which only hides the progress dialog.
                    String state = response.getString("Response");
                    String message = response.getString("Message");

                    if (state.equals("Success")) {

                        // These values feed pay_bill and both receipt layouts unless an amount
                        // edit replaces them later.
                        amount = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        BalancePayable = response.getBoolean("BalancePayable");
                        InvoiceIsPending = response.getBoolean("InvoiceIsPending");
                        NewServiceId = response.getString("NewServiceId");

                        Log.e("** pay", BalancePayable + "");

                        // The server decides payability. When BalancePayable is false the bill is
                        // still shown but pay stays hidden.
                        if (BalancePayable == false) {

                            pay.setVisibility(View.GONE);
                        } else {

                            pay.setVisibility(View.VISIBLE);
                        }

                        // This re-enables pay after an earlier payment left it disabled, so a new
                        // inquiry can be paid.
                        pay.setEnabled(true);
                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);

                        bill.setVisibility(View.VISIBLE);

                        txt_bill_vod.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_comm.setText(Commission);
                        txt_totalCost.setText(totalAmount);

                        // Freezing the field keeps the shown number consistent with txt_phone_num,
                        // which pay_bill and the receipts use.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);

                        card_details.setVisibility(View.VISIBLE);
                        img_editValue.setVisibility(View.VISIBLE);

                        progess.sendScroll(scrollView);

                        progess.HideProgressDialog();

                    } else if (state.equals("Error")) {

                        // The match is exact, including the trailing space. Any other error text
                        // is shown as a toast.
                        if (message.equals("Invalied SecretKey ")) {

                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            // Token and user id become "x" and credit becomes "0", so the next
                            // screen cannot reuse the old session.
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);

                            // These flags start Login in a fresh task, so back cannot return to
                            // this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);

                        } else {

                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                        progess.HideProgressDialog();
                    }

                } catch (JSONException err) {

                    err.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err Json", err.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progess.HideProgressDialog();
                Log.e("** err inquiry", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(getActivity(),getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getActivity(),getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 30-second timeout, a retry count of -1 and no backoff: DefaultRetryPolicy allows no
        // further attempt after the first timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 0.0f));

        queue.add(req);

    }


    /**
     * Pays the current bill using the values set by the last inquiry or amount edit. On success it
     * hides the form, keeps the returned invoice id and offers printing or sharing. Failure paths
     * hide the progress dialog and re-enable pay, except for a rejected key, which logs out.
     */
    public void pay_bill() {

        RequestQueue queue = getRequestQueue();

        JSONObject post = new JSONObject();

        try {

            post.put("AgentId", userID);
            post.put("SecretKey", token);
            // The fixed ServiceID is sent here, not the NewServiceId used for cost lookups.
            post.put("ServiceId", ServiceID);
            post.put("Phone", txt_phone_num);
            post.put("CustomerPhone", "");
            // ActualAmount is the total the customer pays, for example "103.5" after the edit
            // traced in getServiceCost.
            post.put("AmountInServiceProvider", amount);
            post.put("ActualAmount", totalAmount);
            post.put("Commission", Commission);

        } catch (JSONException e) {

            e.printStackTrace();
            progess.HideProgressDialog();
        }

        JsonObjectRequest put = new JsonObjectRequest(Request.Method.POST, "https://billing-gateway.example//api/PaymentMobServices/PayInvoice", post, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    Log.e("** response", response.toString());

                    String state = response.getString("Response");
                    if (state.equals("Success")) {

                        progess.HideProgressDialog();

                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();

                        lin_vod.setVisibility(View.GONE);
                        // Only the visible field is cleared. txt_phone_num still holds the number
                        // for the receipt text and the shared file name.
                        phone_num.setText("");

                        // Stored before dialogSharePrint so every receipt path can include it.
                        operationID = response.getString("InvoiceId");

                        dialogSharePrint();

                    } else if (state.equals("Error")) {

                        String message = response.getString("Message");
                        if (message.equals("Invalied SecretKey ")) {

                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);

                        } else {

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                            progess.HideProgressDialog();
                            pay.setEnabled(true);
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    progess.HideProgressDialog();
                    pay.setEnabled(true);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progess.HideProgressDialog();
                Log.e("** err inquiry", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(getActivity(),getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getActivity(),getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

                pay.setEnabled(true);
            }
        });

        // Payments get a longer 50-second timeout and, like inquiry, no resend after it expires.
        put.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, -1, 0.0f));

        queue.add(put);

    }

    /**
     * Prints the receipt on the wireless printer after checking paper and battery, and returns a
     * status text. Only a print under status 1, or an unlisted status, continues to the Result
     * screen. No paper, low battery, status 2 or any exception returns early and stays here.
     */
    public String printReciept2() {

        try {

            String date, time;

            // Status 0 and 2 both show the printer error dialog and return. Status 1 goes on to
            // the voltage check.
            switch (p.getPaperStatus()) {

                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 1:

                    if (!p.voltageCheck()) {
                        return "Low baterry";

                    } else {

                        date = GetCurrentDate();
                        time = GetCurrentTime();

                        // The logo is sent first so it appears above the text lines.
                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText(("          ") + "شحن فاتورة فودافون", true);
                        p.printText("رقم التليفون : " + txt_phone_num, true);
                        p.printText("قيمة الشحن : " + amount, true);
                        p.printText("اجمالي التكلفة : " + totalAmount, true);

                        // A JSON null InvoiceId arrives as the text "null", so the operation line
                        // is left off then. An empty id is still printed.
                        if (!operationID.equals("null")) {

                            p.printText(" رقم العملية : " + operationID, true);
                        }

                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + time, true);
                        p.printText("التاريخ                  " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // These lines go through reverse before printing, while the Arabic lines
                        // above are sent unchanged.
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);
                        p.printTextCenter(reverse("Powered by bee"), true);
                        p.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);
                        // Three empty lines feed paper past the last text line.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    }


                    break;
                case 2:

                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
            }


        } catch (Exception e) {
            // Any exception from the printer calls shows the error dialog and skips the Result
            // screen.
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
            return "Printing error";
        }

        // This is reached after a status 1 print or an unlisted status. Both of these end on the
        // Result screen with keyR "7".
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "7");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        return "success";
    }

    /**
     * Locale.US keeps the digits Latin even when loadLanguage has made Arabic the default locale.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        String sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
        return sdf;
    }

    /**
     * 24-hour hours and minutes, also with Locale.US for Latin digits.
     */
    public String GetCurrentTime() {
        Date date = new Date();
        String sdf = new SimpleDateFormat("HH:mm", Locale.US).format(date.getTime());
        return sdf;
    }

    /**
     * Reverses the bytes of the string in the platform's default charset and rebuilds a string
     * from them. For ASCII text such as "abc" this gives "cba".
     */
    public String reverse(String mystring) {

        byte[] original = mystring.getBytes();
        byte[] reversed = new byte[original.length];

        for (int i = 0; i < original.length; i++) {

            reversed[i] = original[original.length - i - 1];
        }

        mystring = new String(reversed);
        return mystring;
    }

    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap, and sends the bytes with the
     * bitmap's width and height to the wireless printer. A null decode or any exception only logs.
     */
    public void printPhoto(int img) {

        try {

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int him = bmp.getHeight();
                int wi = bmp.getWidth();
                p.printImage(command, wi, him);
            } else {

                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Fetches the account data. A "status" key signals failure: the token-not-found text logs out,
     * and anything else shows a toast. Otherwise "cridet1" becomes the stored and shown credit.
     * check says whether the caller showed the progress dialog, so only those calls hide it.
     */
    private void getPoints(final String userID, final String token, final Boolean check) {

        RequestQueue queue = getRequestQueue();

        JSONObject postdata = new JSONObject();

        try {

            // This endpoint takes the id as "Id" and the token as "tooken", unlike the
            // AgentId/SecretKey keys used by inquiry and pay_bill.
            postdata.put("Id", userID);
            postdata.put("tooken", token);

        } catch (JSONException err) {

            err.printStackTrace();
            if (check == true) {

                progess.HideProgressDialog();
            }
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://billing-gateway.example//api/servicesapi/ACCOUNTDATA", postdata, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    String status = response.getString("status");

                    if (status.equals("tookeen not found")) {

                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent intent = new Intent(getActivity(), Login.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);

                    } else {

                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();

                        if (check == true) {

                            progess.HideProgressDialog();
                        }
                    }

                } catch (JSONException e) {

                    // no "status" key means the response carries the account data
                    String cre;
                    try {

                        // String.valueOf on a double keeps the decimal, so a credit of 150 becomes
                        // "150.0". getServiceCost parses that text back with Double.parseDouble.
                        cre = String.valueOf(response.getDouble("cridet1"));

                        credit = cre;

                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

                        // Saving it lets other screens read the latest credit from the "userinfo"
                        // preferences.
                        preferences.edit().putString("credit", credit).apply();

                        t_credit.setText(credit);

                        if (check) {

                            progess.HideProgressDialog();
                        }

                        Log.e("**credit**", credit);

                    } catch (JSONException se) {

                        // This logs the outer exception from the missing "status" key, not the
                        // inner one from the missing credit.
                        Log.e("**err", e.toString());
                        e.printStackTrace();

                        if (check) {

                            progess.HideProgressDialog();
                        }


                    }

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("**err", error.toString());

                if (check == true) {

                    progess.HideProgressDialog();
                }

                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(getActivity(),getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getActivity(),getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        queue.add(req);

    }

    /**
     * Draws the receipt on a 900-pixel-tall canvas as wide as the newimage drawable, turns it grey
     * through PrinterUtils, and hands it to BitmapWorkerTask for printing off the main thread.
     */
    public void generateImage() {

        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap b = Bitmap.createBitmap(src.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        TextUtils textUtils = new TextUtils(c, getActivity());
        textUtils.initCanvas(b);
        textUtils.drawImage(b.getWidth());

        String date, time;
        date = GetCurrentDate();
        time = GetCurrentTime();

        // The title is drawn at size 30 and centred. The detail lines are drawn at size 25 and
        // right-aligned, about 40–50 pixels apart, from y = 170 down to 800, within the 900-pixel
        // height.
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فاتورة موبايل فودافون", 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم التليفون : " + txt_phone_num, 220);
        textUtils.drawTextRight("قيمة الشحن : " + amount, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + totalAmount, 320);
        textUtils.drawTextRight("رقم العملية : " + operationID, 370);
        textUtils.drawTextCenter("-----------------------------------------", 420);
        textUtils.drawTextRight("الوقت : " + time, 460);
        textUtils.drawTextRight("التاريخ : " + date, 500);
        textUtils.drawTextRight("اسم المركز : " + centerName, 540);
        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("خدمة العملاء", 620);
        textUtils.drawTextCenter(Info.Phone, 660);
        textUtils.drawTextCenter(Info.Website, 700);
        textUtils.drawTextCenter("Powered by bee", 750);
        textUtils.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", 800);

        // b2 must be set before the task starts, because doInBackground reads it.
        b2 = printerUtils.convertGreyImg(b);
        new BitmapWorkerTask().execute();
    }


    /**
     * PrinterUtils calls this through InterfacePrinter. Each call rebuilds the bitmap, but
     * BitmapWorkerTask prints only once per fragment instance.
     */
    @Override
    public void printImage() {

        generateImage();
    }

    /**
     * Creates the queue once with a HurlStack using the socket factory from VolleyNetwork. After
     * onDestroy resets the field, the next call builds a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * Stopping the queue keeps queued requests from being processed after the fragment is gone,
     * and resetting the field makes getRequestQueue build a new queue if it is called again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }

        try {
            // Unbinds the service connection held statically by PrinterUtils. Unbinding a
            // connection that was never bound throws, and the catch only logs it.
            getActivity().unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the PrinterUtils receiver on every stop. Unregistering one that is not
     * registered throws, and the catch only logs it.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().unregisterReceiver(PrinterUtils.myDevice);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the print/share chooser after a successful payment. The local dialog shadows the
     * field, so the edit-amount dialog reference is kept.
     */
    private void dialogSharePrint() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();

        Button print = (Button) dialog.findViewById(R.id.print);
        Button share = (Button) dialog.findViewById(R.id.share);

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "wireless" prints directly through printReciept2, "bluetooth" hands off to
                // PrinterUtils.setBluetooth, and any other stored type does nothing.
                if (type.equals("wireless")) {

                    printReciept2();
                } else if (type.equals("bluetooth")) {

                    printerUtils.setBluetooth();
                }

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareCard();
            }
        });
    }

    /**
     * Without the storage write permission this call only requests it with code 100 and returns
     * without building the image. With the permission it builds and shares at once.
     */
    public void shareCard() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

        } else {

            generateImageShare();
        }
    }

    /**
     * Draws the bill on a copy of the newimage drawable with the logo centred at the top and each
     * line centred horizontally. It saves the result as a PNG under Downloads and passes the path
     * to shareImage.
     */
    private void generateImageShare() {

        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(dest);

        // arabic text

        String id = "رقم العملية  :  " + operationID;
        String num = "قيمة الشحن : " + amount;
        String phone = "رقم التليفون : " + txt_phone_num;
        String serviceCost = "تكلفة الخدمة  :  " + ServiceCost;
        String total = "اجمالي التكلفة  :  " + totalAmount;

        // y is the base step between lines. Smaller screens use a 40-pixel step after the first
        // line, others use 55.
        int y = 60;
        String line = "_____________________________";

        c.drawColor(Color.WHITE);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);

        // Screens narrower than 450 pixels get 16-pixel text, others 20, matching the tighter line
        // step used below.
        if (getScreenWidth() < 450) {

            textPaint.setTextSize(16);

        } else {
            textPaint.setTextSize(20);
        }


        c.drawBitmap(source, 0, 0, null);

        int height_logo = 0;
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);
        // The header baseline sits 10 pixels above the logo's bottom edge. The phone line follows
        // y = 60 below it.
        height_logo = logo.getHeight() - 10;
        try {
            // The logo is centred by halving the width difference, and each text line is centred
            // the same way using measureText.
            c.drawBitmap(logo, (source.getWidth() - logo.getWidth()) / 2, 0, null);

        } catch (Exception e) {
            e.printStackTrace();
        }


        String headerr = "فاتورة موبايل فودافون";
        c.drawText(headerr, (source.getWidth() - textPaint.measureText(headerr)) / 2, height_logo, textPaint);

        height_logo += y;

        float posx = (source.getWidth() - textPaint.measureText(phone)) / 2;
        c.drawText(phone, posx, height_logo, textPaint);

        // Example with a logo 110 pixels tall on a narrow screen: the header sits at 100, the
        // phone at 160, and the following lines at 200, 240, 280, 320 and 360. A wide screen gives
        // 215, 270, 325, 380 and 435 after the phone.
        if (getScreenWidth() < 450) {

            height_logo += y - 20;
        } else {

            height_logo = height_logo + y - 5;
        }

        posx = (source.getWidth() - textPaint.measureText(num)) / 2;
        c.drawText(num, posx, height_logo, textPaint);

        if (getScreenWidth() < 450) {

            height_logo += y - 20;
        } else {

            height_logo = height_logo + y - 5;
        }

        posx = (source.getWidth() - textPaint.measureText(serviceCost)) / 2;
        c.drawText(serviceCost, posx, height_logo, textPaint);

        if (getScreenWidth() < 450) {

            height_logo += y - 20;
        } else {

            height_logo = height_logo + y - 5;
        }

        posx = (source.getWidth() - textPaint.measureText(total)) / 2;
        c.drawText(total, posx, height_logo, textPaint);

        if (getScreenWidth() < 450) {

            height_logo += y - 20;
        } else {

            height_logo = height_logo + y - 5;
        }

        posx = (source.getWidth() - textPaint.measureText(id)) / 2;
        c.drawText(id, posx, height_logo, textPaint);

        if (getScreenWidth() < 450) {

            height_logo += y - 20;
        } else {

            height_logo = height_logo + y - 5;
        }

        posx = (source.getWidth() - textPaint.measureText(line)) / 2;
        c.drawText(line, posx, height_logo, textPaint);

        FileOutputStream outputStream;

        getScreenWidth();

        try {
            // The folder is named after the app_name string plus "Cards" and is created on first
            // use.
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name) + "Cards");

            if (!myDir.exists()) {
                myDir.mkdirs();
                Log.e("** IsCreated", "False");

            }

            // One file per phone number, so sharing the same number again overwrites the earlier
            // card.
            outputStream = new FileOutputStream(new File(myDir + "/card" + txt_phone_num + ".png"));
            dest.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            shareImage(myDir + "/card" + txt_phone_num + ".png");


        } catch (IOException e) {
            Log.e("** err", e.toString());

        }
    }

    /**
     * Opens the system chooser for the saved card image. Request code 100 makes onActivityResult
     * move to the Result screen afterwards.
     */
    private void shareImage(String path) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        File file = new File(path);
        // From API 24 a plain file URI given to another app throws, so the FileProvider content
        // URI and a read grant are used instead. Older versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    getActivity(),
                    "com.drarevel.mongezpay.provider",
                    file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        startActivityForResult(Intent.createChooser(shareIntent, "Share card with"), 100);
    }

    /**
     * Returns the display width in physical pixels, used only to choose text size and line spacing
     * in generateImageShare.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Any result for code 100, including a cancelled chooser, leads to the Result screen with keyR
     * "7", the same target as a finished wireless print.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {

            Intent intent = new Intent(getActivity(), Result.class);
            intent.putExtra("keyR", "7");

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
        }

    }

    /**
     * Sends b2 to the printer off the main thread. The checkIsPrint flag makes only the first run
     * of this fragment instance print.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            if (!checkIsPrint) {

                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }

            return null;
        }
    }

}
