/*
 * Runs a screen that pays a mobile bill for a phone number: it looks up the invoice, lets the
 * agent change the amount, sends the payment, then prints or shares a receipt. An 11-character
 * number starts inquiry(). Its success fills the shared string fields amount, ServiceCost,
 * Commission, totalAmount and NewServiceId, and shows the details card. The edit dialog can
 * overwrite those fields through getServiceCost(), and pay_bill() sends whatever values they hold
 * at that moment. After a successful payment the InvoiceId is kept in operationID and
 * dialogSharePrint() offers printing or sharing. All requests go through one lazily built Volley
 * queue, and a reply that reports an unknown token or invalid key sets the stored token and user
 * id to "x" and opens Login.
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
 * Implements PrinterUtils.InterfacePrinter so the PrinterUtils instance built in initDate, which
 * registers this fragment as its listener, can call back into printImage() on the Bluetooth print
 * path.
 */
public class frg_we_bill extends Fragment implements PrinterUtils.InterfacePrinter {
    Toolbar toolbar;
    EditText phone_num;
    Button enquiry, pay;
    TextView t_credit, txt_bill_vod;
    ImageView refresh, img_editValue;
    SharedPreferences preferences;
    /**
     * Request and receipt state shared between methods. txt_phone_num is captured when enquiry is
     * tapped, and pay_bill and the receipts use it rather than re-reading the EditText. amount,
     * ServiceCost, Commission and totalAmount are set by inquiry() and may then be overwritten by
     * getServiceCost().
     */
    String txt_phone_num, amount, totalAmount, type, WillBeDeducted, LasttCredit, NewServiceId, ServiceCost, Commission;
    /**
     * Only getServiceCost() assigns these, from the server's Cost and returns and from the typed
     * amount; inquiry() leaves them untouched.
     */
    Double cost, returns, TotalAmount;
    String token, userID, centerName;
    TextView result, txt_comm, txt_cost, txt_totalCost;
    api api;
    LinearLayout bill, lin_vod, lin_com, lin_cost, lin_totalCost;
    ProgressDialog progess;
    CardView card_details;
    Locale locale;
    /**
     * Callback the host supplies so the toolbar's back navigation can leave this screen.
     */
    public interface Click_WE {
        public void clickBack_we();
    }
    Click_WE itemClick;
    /**
     * Must be called before the toolbar back button is tapped, because the click handler calls
     * itemClick without a null check.
     */
    public void setListener(Click_WE itemClick) {
        this.itemClick = itemClick;
    }

    Dialog dialog;
    /**
     * Printer singleton used only by the built-in print path in printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Last known balance as text. It starts at "0.0", so until a getPoints call succeeds the
     * affordability check in getServiceCost compares against zero.
     */
    String credit = "0.0";
    /**
     * Set from the payment reply's InvoiceId and printed or drawn on every receipt. The empty
     * default only remains if no payment has succeeded.
     */
    String operationID = "";
    /**
     * Boxed Boolean filled from the inquiry reply. It is null until the first successful inquiry.
     */
    Boolean BalancePayable;
    String amountDialog = "";
    /**
     * Separate progress dialog for the edit-amount flow, so hiding it does not affect progess,
     * which the inquiry, pay and refresh flows use.
     */
    ProgressDialog progressNewValue;
    ScrollView scrollView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation so that the layout and getResources() strings resolve in the saved
        // language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_we_bill, container, false);

        // Binds every view and reads the stored credentials. The click listeners below read these
        // fields, so this must run first.
        initDate(view);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the number before handing control back to the host through the Click_WE
                // callback.
                phone_num.setText("");
                itemClick.clickBack_we();

            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    // Captured once here. pay_bill later sends this same value even if the field
                    // changes afterwards.
                    txt_phone_num = phone_num.getText().toString();

                    // Only the length is checked, and it must be exactly 11 characters. A 10- or
                    // 12-character entry shows the num_11 message both inline and as a toast, and
                    // no request is sent.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {
                        progess.ShowProgressDialog(false);
                        // Passes the ServiceID field, whose value is "109".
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
                    // The two-argument overload always hides progess when it finishes, which
                    // matches the dialog shown on the line above.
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
                    progess.ShowProgressDialog(false);
                    // The button stays disabled until a reply arrives. pay_bill re-enables it only
                    // on error paths, so after a successful payment it cannot be tapped again on
                    // this screen.
                    pay.setEnabled(false);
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
                    // Opens the dialog where the agent types a different amount, which is then
                    // priced through getServiceCost.
                    showDialogEdit();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });

        return view;
    }

    /**
     * Looks up all views, creates both progress dialogs, reads the stored user data and printer
     * type, and starts a silent credit fetch. Stored values default to "0" when absent, so a
     * logged-out state still sends requests with "0" as id and token.
     */
    private void initDate(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_weBills);
        phone_num = (EditText) view.findViewById(R.id.phone_num_we_bill);
        enquiry = (Button) view.findViewById(R.id.enquiry_we);
        lin_vod = (LinearLayout) view.findViewById(R.id.linear_data_we);
        refresh = (ImageView) view.findViewById(R.id.refresh_we);
        card_details = (CardView) view.findViewById(R.id.cardDetailsWe);
        img_editValue = (ImageView) view.findViewById(R.id.edit_we_bill);
        progressNewValue = new ProgressDialog(getActivity());
        scrollView = (ScrollView) view.findViewById(R.id.scroll_we);


        // With language "en" the back arrow points left; for any other code, including the default
        // "ar", it points right.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);


        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        result = (TextView) view.findViewById(R.id.result_we);
        pay = (Button) view.findViewById(R.id.pay_bill_we);
        bill = (LinearLayout) view.findViewById(R.id.bill_we);
        txt_bill_vod = (TextView) view.findViewById(R.id.txt_bill_we);
        progess = new ProgressDialog(getActivity());
        txt_comm = (TextView) view.findViewById(R.id.txt_re_we);
        lin_com = (LinearLayout) view.findViewById(R.id.re_we_lin);
        txt_cost = (TextView) view.findViewById(R.id.txt_cost_we);
        lin_cost = (LinearLayout) view.findViewById(R.id.cost_we_lin);
        lin_totalCost = (LinearLayout) view.findViewById(R.id.totalCost_we_lin);
        txt_totalCost = (TextView) view.findViewById(R.id.totalCost_re_we);
        t_credit = (TextView) view.findViewById(R.id.creditUser);

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        // Builds the Bluetooth helper and registers this fragment as its InterfacePrinter
        // listener.
        printerUtils = new PrinterUtils(getActivity());
        printerUtils.setListner(this);
        SharedPreferences sharedPrinter = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Chooses the print route in dialogSharePrint. The stored value defaults to "wireless",
        // which uses the built-in printer.
        type = sharedPrinter.getString("printerType", "wireless");

        // Passes false because no progress dialog was shown for this initial fetch, so the
        // handlers must not try to hide one.
        getPoints(userID, token, false);

    }


    /**
     * Builds a new dialog on each tap and stores it in the dialog field, which getServiceCost
     * dismisses on success. On any failure the dialog stays open so the agent can correct the
     * value.
     */
    private void showDialogEdit() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();
        Button btn_save = (Button) dialog.findViewById(R.id.btnNewValue_orange);
        final EditText edit_newValue = (EditText) dialog.findViewById(R.id.editNewValue_orange);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountDialog = edit_newValue.getText().toString();
                progressNewValue.ShowProgressDialog(false);
                // Prices the typed amount against NewServiceId. That id comes from the last
                // successful inquiry and stays null before one.
                getServiceCost(amountDialog, NewServiceId);

            }
        });


    }

    private RequestQueue requestQueue;

    /**
     * Creates the queue on first use with an HurlStack using VolleyNetwork's SSL socket factory,
     * and reuses it for every request. onDestroy stops it and sets it to null, so a later call
     * would build a fresh queue.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    ///////////// volley get Credit //////////////////

    private void getPoints(String userId, String userToken, Boolean dialog) {

        // Inside this overload the name dialog refers to the Boolean parameter, not the Dialog
        // field. The parameter only decides whether progess is hidden on completion.
        final RequestQueue queue = getQueue();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userId);
            jsonObject.put("tooken", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
            if (dialog) {
                progess.HideProgressDialog();
            }
        }

        final String url = "https://payments.example//api/servicesapi/ACCOUNTDATA";

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An error reply carries a status field. A reply without one makes
                            // getString throw, which moves control to the catch below where the
                            // credit is read.
                            String status = response.getString("status");
                            if (status.equals("tookeen not found")) {
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                // These flags clear the existing task, so pressing back from Login
                                // does not return to this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else {
                                Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                                if (dialog) {
                                    progess.HideProgressDialog();
                                }
                            }
                        } catch (JSONException ex) {
                            // No "status" field: the response carries the credit
                            try {

                                // If cridet1 is also missing or not numeric, getDouble throws
                                // again and the inner catch only logs and hides the dialog; credit
                                // keeps its previous value.
                                credit = String.valueOf(response.getDouble("cridet1"));
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("credit", credit).apply();
                                t_credit.setText(credit);
                                if (dialog) {
                                    progess.HideProgressDialog();
                                }

                                Log.e("**credit**", credit);
                            } catch (JSONException e) {
                                Log.e("**err", ex.toString());
                                ex.printStackTrace();
                                if (dialog) {
                                    progess.HideProgressDialog();
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                if (dialog) {
                    progess.HideProgressDialog();
                }

                // Matches the exact error class, so subclasses fall through. TimeoutError shows
                // notConnect, ServerError shows err_try, and anything else shows try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        queue.add(jsonRequest);

    }

    /////////////////////// volley Get ServiceCost ///////////////////////

    private void getServiceCost(final String newPrice, String serviceID_vod) {

        // Asks the server for the fee on an amount the agent typed, then recomputes the totals
        // shown and the pay button's visibility.
        final RequestQueue queue = getQueue();

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid", userID);
            jsonObject.put("ServiceID", serviceID_vod);
            // The amount is sent exactly as typed. The int parse further down happens only after
            // the reply arrives.
            jsonObject.put("Amount", newPrice);

        } catch (JSONException e) {
            e.printStackTrace();
            progressNewValue.HideProgressDialog();
        }

        // The token travels in the URL path here; the body carries the user id, service id and
        // amount.
        final String url = "https://payments.example//api/servicesapi/getserviceCost/" + token;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // As in getPoints, a status field means failure, and its absence makes
                            // getString throw into the success branch below.
                            if (response.getString("status").equals("tookeen not found")) {
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                // Unlike the other token checks, this one leaves the stored credit
                                // and the activity stack as they are.
                                startActivity(intent);

                            } else {
                                Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                                progressNewValue.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            // No "status" field: the response carries the cost
                            try {
                                cost = response.getDouble("Cost");
                                returns = response.getDouble("returns");

                                // newPrice must parse as an int. A value like "50.5" or an empty
                                // entry throws NumberFormatException, which the inner handler
                                // below catches. Example: "100" with Cost
                                // 3.5 gives 103.5.
                                TotalAmount = Integer.parseInt(newPrice) + cost;

                                progressNewValue.HideProgressDialog();
                                // Closes the edit dialog built in showDialogEdit. It is skipped if
                                // the int parse above throws, so the dialog stays open.
                                dialog.dismiss();

                                // Overwrites the fields pay_bill sends, so a payment after editing
                                // uses the edited amount and the server's new cost. Example: a
                                // typed "100" with Cost 3.5 gives totalAmount "103.5".
                                amount = newPrice + "";
                                ServiceCost = "" + cost;
                                Commission = "" + returns;
                                totalAmount = "" + TotalAmount;
                                txt_bill_vod.setText(amount);
                                txt_cost.setText(ServiceCost);
                                txt_comm.setText(Commission);
                                txt_totalCost.setText(totalAmount);

                                card_details.setVisibility(View.VISIBLE);
                                img_editValue.setVisibility(View.VISIBLE);


                                // Pay is hidden when the new total exceeds the last known credit.
                                // Example: with credit "150.0", a total of 103.5 shows pay and a
                                // total of 160.0 hides it.
                                if (TotalAmount > Double.parseDouble(credit)) {
                                    pay.setVisibility(View.GONE);
                                } else {
                                    pay.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException | NumberFormatException ex) {
                                ex.printStackTrace();
                                progressNewValue.HideProgressDialog();
                            }

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** error cost", error.toString());
                progressNewValue.HideProgressDialog();


                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        queue.add(jsonRequest);

    }

    //////// Inquiry //////////////

    String ServiceID = "109";

    /**
     * The parameter shadows the ServiceID field, so the value passed in from the enquiry click is
     * what gets sent.
     */
    private void inquiry(String ServiceID) {

        final RequestQueue queue = getQueue();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            // The session token doubles as SecretKey in the v2 invoice and payment calls.
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", txt_phone_num);
            jsonObject.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        final String url = "https://payments.example//api/v2/InqueryMobServices/GetInvoce";

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.e("** response inquiry", response.toString());
                            // Both Response and Message must be present. A reply without Message
                            // throws even when it succeeded, and the catch then only hides the
                            // progress dialog.
                            String res = response.getString("Response");
                            String ms = response.getString("Message");

                            if (res.equals("Success")) {
                                amount = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                totalAmount = response.getString("EndUserPay");
                                WillBeDeducted = response.getString("WillBeDeducted");
                                LasttCredit = response.getString("LasttCredit");
                                BalancePayable = response.getBoolean("BalancePayable");
                                NewServiceId = response.getString("NewServiceId");

                                // The server's BalancePayable flag alone decides whether pay
                                // appears here; the local credit is not compared on this path.
                                if (!BalancePayable) {
                                    pay.setVisibility(View.GONE);
                                } else
                                    pay.setVisibility(View.VISIBLE);


                                card_details.setVisibility(View.VISIBLE);
                                img_editValue.setVisibility(View.VISIBLE);

                                lin_cost.setVisibility(View.VISIBLE);
                                lin_totalCost.setVisibility(View.VISIBLE);
                                bill.setVisibility(View.VISIBLE);

                                txt_bill_vod.setText(amount);
                                txt_cost.setText(ServiceCost);
                                txt_comm.setText(Commission);
                                txt_totalCost.setText(totalAmount);

                                // Locks the number field after a successful inquiry, so the
                                // visible number keeps matching the txt_phone_num that pay_bill
                                // will send.
                                phone_num.setFocusable(false);
                                phone_num.setClickable(false);

                                progess.sendScroll(scrollView);
                                progess.HideProgressDialog();

                            } else if (res.equals("Error")) {
                                // The comparison is exact, including the trailing space. Any other
                                // message is shown to the user as a toast.
                                if (ms.equals("Invalied SecretKey ")) {

                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), ms, Toast.LENGTH_LONG).show();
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
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Waits up to 30 seconds. Because the retry count is negative, Volley's DefaultRetryPolicy
        // has no attempt left after the first failure, so a timeout is reported without resending.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        queue.add(jsonRequest);
    }

/////////////// Paybill ////////////////////

    public void pay_bill() {
        // Sends the payment using the values from the last inquiry or edit. It keeps pay disabled
        // on success and re-enables it on every error path except the invalid-key redirect.
        final RequestQueue queue = getQueue();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            // Sends the fixed ServiceID "109", not NewServiceId; NewServiceId is used only for
            // pricing in getServiceCost.
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", txt_phone_num);
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", amount);
            jsonObject.put("ActualAmount", totalAmount);
            jsonObject.put("Commission", Commission);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        final String url = "https://payments.example//api/PaymentMobServices/PayInvoice";

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.e("** response", response.toString());
                            String res = response.getString("Response");
                            if (res.equals("Success")) {
                                progess.HideProgressDialog();
                                //////////// Print /////////////////
                                Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                                lin_vod.setVisibility(View.GONE);
                                phone_num.setText("");
                                // The InvoiceId is stored before the print/share dialog opens,
                                // because both receipt builders read operationID.
                                operationID = response.getString("InvoiceId");
                                dialogSharePrint();


                            } else if (res.equals("Error")) {
                                String ms = response.getString("Message");
                                if (ms.equals("Invalied SecretKey ")) {

                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), ms, Toast.LENGTH_SHORT).show();

                                    progess.HideProgressDialog();
                                    // Re-enabled so the agent can retry after a rejected payment.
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
                pay.setEnabled(true);
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Same single-attempt policy as inquiry, with a longer 50-second timeout for the payment
        // call.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        queue.add(jsonRequest);
    }


    /**
     * Prints the receipt on the built-in printer through the Printer singleton and returns a short
     * status text. Only a successful print or paper status 3 goes on to open Result with keyR
     * "109".
     */
    public String printReciept2() {

        try {
            int result = p.getPaperStatus();
            // Paper status codes as handled here: 0 = no paper, 1 = paper present, 2 = printing
            // error, 3 = nothing printed. Cases 0 and 2, a low battery and any exception return
            // before Result is opened. Case 1 after printing and case 3 fall through and open
            // Result.
            switch (result) {
                case 0:
                    // Print Task not started, no paper
                    progess.Diaolg_erro(getActivity());
                    return "No paper";

                case 1:
                    // Print normal. , paper exists
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    } else {

                        String moda = GetCurrentDate();
                        String wa2t = GetCurrentTime();

                        // The logo is printed before any text, so it heads the receipt.
                        printPhoto(R.drawable.logo_mobiwire);

                        p.printText("          " + "شحن فاتورة وي", true);

                        p.printText("رقم التليفون : " + txt_phone_num, true);
                        p.printText("قيمة الشحن : " + amount, true);
                        p.printText("اجمالي التكلفة : " + totalAmount, true);
                        // Skips the operation line when the stored id is the text "null", which is
                        // what getString returns for a JSON null InvoiceId.
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + wa2t, true);
                        p.printText("التاريخ                  " + moda, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone and website lines are passed through reverse() first, which
                        // flips their byte order.
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);
                        p.printTextCenter(reverse("Powered by bee"), true);
                        p.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);
                        p.printTextCenter("عملية ناجحة", false);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                    }
                    break;

                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
                case 3:

                    break;
            }

        } catch (Exception ex) {

            progess.Diaolg_erro(getActivity());
            Log.e("**err", ex.toString());
            return "Printing error";
        }


        // Reached after a normal print or status 3. CLEAR_TASK replaces the
        // whole task with Result, so this fragment's activity does not stay behind it.
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "109");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Formats the current time as yyyy-MM-dd with Locale.US, so digits stay Western regardless of
     * the default locale set by loadLanguage.
     */
    public String GetCurrentDate() {

        long yourmilliseconds = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Date resultdate = new Date(yourmilliseconds);


        return sdf.format(resultdate);
    }

    /**
     * Same approach with a 24-hour HH:mm pattern, for example 14:05.
     */
    public String GetCurrentTime() {

        long yourmilliseconds = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);

        Date resultdate = new Date(yourmilliseconds);


        return sdf.format(resultdate);
    }

    /**
     * Reverses the string byte by byte in the platform default charset. For single-byte text such
     * as "abc" the result is "cba".
     */
    public String reverse(String s) {
        String back = "";
        byte[] bytes = s.getBytes();
        byte[] backbyte = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            backbyte[i] = bytes[bytes.length - i - 1];
        }
        back = new String(backbyte);
        return back;
    }

    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap and prints it at its own pixel size.
     * A resource that does not decode is logged and nothing is printed.
     */
    public void printPhoto(int id) {
        try {
            Bitmap bp = BitmapFactory.decodeResource(getResources(), id);

            if (bp != null) {
                byte[] data = Utils.decodeBitmap(bp);
                int h = bp.getHeight();
                int w = bp.getWidth();
                p.printImage(data, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }



    ///////////////// Volley //////////////////////

    private void getPoints(String userId, String userToken) {


        // Two-argument version used by the refresh button. It always hides progess, because the
        // caller always shows it first.
        final RequestQueue queue = getQueue();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userId);
            jsonObject.put("tooken", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        final String url = "https://payments.example//api/servicesapi/ACCOUNTDATA";

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            String status = response.getString("status");
                            if (status.equals("tookeen not found")) {
                                progess.HideProgressDialog();
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else {
                                Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                                progess.HideProgressDialog();
                            }
                        } catch (JSONException ex) {
                            // No "status" field: the response carries the credit
                            try {

                                // Sets the credit field that getServiceCost compares against,
                                // so a refresh also updates the affordability check.
                                credit = String.valueOf(response.getDouble("cridet1"));
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("credit", credit).apply();
                                t_credit.setText(credit);
                                progess.HideProgressDialog();
                                Log.e("**credit**", credit);
                            } catch (JSONException e) {
                                Log.e("**err", ex.toString());
                                ex.printStackTrace();
                                progess.HideProgressDialog();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                progess.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        queue.add(jsonRequest);

    }


    ////////////// bluetoothPrinter  //////////////////////

    private PrinterUtils printerUtils;
    private boolean checkIsPrint = false;

    /**
     * @Introduction generate an image
     */
    public void generateImage() {

        // Draws the Bluetooth receipt: background width, a fixed height of 900 px, and text rows
        // at fixed y positions from 170 to 850. The greyscale copy is printed off the UI thread.
        Bitmap bitmap_backGround = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap bitmap = Bitmap.createBitmap(bitmap_backGround.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        TextUtils tu = new TextUtils(canvas, getActivity());
        tu.initCanvas(bitmap);
        tu.drawImage(bitmap.getWidth());

        String moda = GetCurrentDate();
        String wa2t = GetCurrentTime();

        tu.setTextSize(30);
        tu.drawTextCenter("فاتورة موبايل ,ي", 170);
        tu.setTextSize(25);
        tu.drawTextRight("رقم التليفون : " + txt_phone_num, 220);
        tu.drawTextRight("قيمة الشحن : " + amount, 270);
        tu.drawTextRight("اجمالي التكلفة : " + totalAmount, 320);
        tu.drawTextRight("رقم العملية : " + operationID, 370);
        tu.drawTextCenter("-----------------------------------------", 420);
        tu.drawTextRight("الوقت : " + wa2t, 460);
        tu.drawTextRight("التاريخ : " + moda, 500);
        tu.drawTextRight("اسم المركز : " + centerName, 540);
        tu.drawTextCenter("-----------------------------------------", 580);
        tu.drawTextCenter("خدمة العملاء", 620);
        tu.drawTextCenter(Info.Phone, 660);
        tu.drawTextCenter(Info.Website, 700);
        tu.drawTextCenter("Powered by bee", 750);
        tu.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", 800);
        tu.drawTextCenter("عملية ناجحة", 850);

        // Stores the converted image in b2, which BitmapWorkerTask reads on its background thread.
        b2 = printerUtils.convertGreyImg(bitmap);
        new BitmapWorkerTask().execute();
    }

    /**
     * InterfacePrinter callback: each call redraws the receipt image from the current fields.
     */
    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Sends b2 to PrinterUtils.printPicCode off the UI thread.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... Params) {
            // checkIsPrint is only ever set to true, so at most one picture print happens per
            // fragment instance; later calls still redraw the image but skip printing.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }

    private Bitmap b2;

    // BluetoothPrinter end

    @Override
    public void onDestroy() {
        // Stops the shared queue and drops it, so no pending reply is handled after the fragment
        // is destroyed.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        try {
            // Unbinds the static printer service connection. The catch absorbs the
            // IllegalArgumentException unbindService throws when nothing is bound.
            getActivity().unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Same pattern for the static Bluetooth receiver: unregistering one that was never
            // registered throws, and the exception is only logged.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after a successful payment. Print chooses the route from the stored printer type;
     * share builds and shares a PNG.
     */
    private void dialogSharePrint() {
        final Dialog dialogPrint = new Dialog(getActivity());
        dialogPrint.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPrint.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPrint.setContentView(R.layout.dialog_choose);
        dialogPrint.show();

        Button print = (Button) dialogPrint.findViewById(R.id.print);

        Button share = (Button) dialogPrint.findViewById(R.id.share);


        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "wireless" prints directly. "bluetooth" starts the PrinterUtils Bluetooth flow,
                // which may lead to printImage. Any other stored value makes the print button do
                // nothing.
                if (type.equals("wireless")) {

                    printReciept2();

                } else if (type.equals("bluetooth")) {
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

    ///////////////////// share Cards ///////////////////

    public void shareCard() {

        // Builds the image only when write permission is already granted. Otherwise it just asks
        // with request code 100, and the agent must tap share again.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            generateImageShare();

        }
    }

    /**
     * Draws the share card on a white canvas the size of the background image, saves it as a PNG
     * and hands it to shareImage. Lines are centred horizontally and placed down from the logo.
     */
    private void generateImageShare() {
        Bitmap bitmap_backGround;
        Bitmap card;

        bitmap_backGround = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);


        card = Bitmap.createBitmap(bitmap_backGround.getWidth(), bitmap_backGround.getHeight(), Bitmap.Config.ARGB_4444);


        Canvas canvas = new Canvas(card);

        String operatioin = "رقم العملية  :  " + operationID;
        String amountRecharge = "قيمة الشحن : " + amount;
        String number = "رقم التليفون : " + txt_phone_num;
        String costGering = "تكلفة الخدمة  :  " + ServiceCost;
        String total = "اجمالي التكلفة  :  " + totalAmount;

        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.BLACK);


        // Text size depends on the display width in pixels: below 450 it is 16, otherwise 20. Row
        // spacing follows the same split, 40 or 55 px.
        if (getScreenWidth() < 450)
            paint.setTextSize(16f);
        else paint.setTextSize(20f);


        float x_paint = 0;
        int y_paint = 0;

        canvas.drawBitmap(bitmap_backGround, 0, 0, null);

        // The title baseline sits 10 px above the bottom of the logo, which is drawn at the top.
        // Example: a 120-px logo puts the title at y 110 and the phone line at 170; on a wide
        // screen the next rows fall at 225, 280 and 335.
        int top = logo.getHeight() - 10;
        try {
            canvas.drawBitmap(logo, (bitmap_backGround.getWidth() - logo.getWidth()) / 2, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String commercialTitle = "فاتورة موبايل وي";

        float bodyWidth = paint.measureText(commercialTitle);

        // Centres each line: x = (background width - text width) / 2. Example: width 720 and a
        // measured width of 300 give x = 210.
        x_paint = (bitmap_backGround.getWidth() - bodyWidth) / 2;

        y_paint = top;

        canvas.drawText(commercialTitle, x_paint, y_paint, paint);

        y_paint = y_paint + 60;
        float a_width = paint.measureText(number);
        x_paint = (bitmap_backGround.getWidth() - a_width) / 2;
        canvas.drawText(number, x_paint, y_paint, paint);


        if (getScreenWidth() < 450)
            y_paint = y_paint + 40;

        else y_paint = y_paint + 55;

        float m_width = paint.measureText(amountRecharge);
        x_paint = (bitmap_backGround.getWidth() - m_width) / 2;
        canvas.drawText(amountRecharge, x_paint, y_paint, paint);

        if (getScreenWidth() < 450)
            y_paint = y_paint + 40;

        else y_paint = y_paint + 55;


        float p_width = paint.measureText(costGering);
        x_paint = (bitmap_backGround.getWidth() - p_width) / 2;
        canvas.drawText(costGering, x_paint, y_paint, paint);


        if (getScreenWidth() < 450)
            y_paint = y_paint + 40;

        else y_paint = y_paint + 55;


        float c_width = paint.measureText(total);
        x_paint = (bitmap_backGround.getWidth() - c_width) / 2;
        canvas.drawText(total, x_paint, y_paint, paint);

        if (getScreenWidth() < 450)
            y_paint = y_paint + 40;

        else y_paint = y_paint + 55;


        c_width = paint.measureText(operatioin);
        x_paint = (bitmap_backGround.getWidth() - c_width) / 2;
        canvas.drawText(operatioin, x_paint, y_paint, paint);

        if (getScreenWidth() < 450)
            y_paint = y_paint + 40;

        else y_paint = y_paint + 55;


        c_width = paint.measureText("_____________________________");
        x_paint = (bitmap_backGround.getWidth() - c_width) / 2;
        canvas.drawText("_____________________________", x_paint, y_paint, paint);


        if (getScreenWidth() < 450)
            y_paint = y_paint + 40;

        else y_paint = y_paint + 55;

        try {

            // Cards are saved under Downloads in a folder named after the app_name string plus
            // "Cards"; mkdirs creates it when it is missing.
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name) + "Cards");

            if (!root.exists()) {
                root.mkdirs();
                Log.e("** IsCreated", "False");
            }

            // The file name contains only the phone number, so a second card for the same number
            // overwrites the first.
            FileOutputStream out = new FileOutputStream(new File(root + "/card" + txt_phone_num + ".png"));

            card.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            shareImage(root + "/card" + txt_phone_num + ".png");
        } catch (IOException e) {
            Log.e("** err", e.toString());
            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    private void shareImage(String fileName) {
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/*");

        File media = new File(fileName);

        // From API 24 the file is shared through FileProvider with the fixed authority string plus
        // a read grant. FileProvider requires that authority to be declared in the manifest. Older
        // versions share a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.drarevel.mongezpay.provider", media));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));


        // Request code 100 ties the chooser's return to onActivityResult, which then opens Result.
        startActivityForResult(Intent.createChooser(share, "Share card with"), 100);
    }

    /**
     * Returns the display width in pixels, which generateImageShare compares with 450.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float densityDpi = metrics.widthPixels;

        return (int) densityDpi;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Opens Result with keyR "109" whatever resultCode the chooser returns, and clears the
            // task as the print path does.
            case 100:
                Intent intent = new Intent(getActivity(), Result.class);
                intent.putExtra("keyR", "109");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                break;
        }
    }


    /**
     * Applies the saved language to the default Locale and to this fragment's resources, so later
     * getString calls and layout inflation use it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    /**
     * Reads key_lang from the "lang" preferences and falls back to "ar" when it has never been
     * saved.
     */
    private String getLangCode() {
        SharedPreferences preferencesLang = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferencesLang.getString("key_lang","ar");
    }


}
