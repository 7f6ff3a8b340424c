/*
 * Runs a mobile-bill payment for one phone number: an enquiry fetches the bill amount, a second
 * request quotes the service cost and commission, and a pay request settles the total, after which
 * the user can print or share a receipt. Click handlers wired in onCreateView start each step, and
 * every network callback hides the progress dialog that the handler showed. inquiry_mobile_etislat
 * chains straight into serviceCost, so the dialog stays up across both requests. The fields
 * txt_phone_num, t_Amount, totalAmount and Commission carry state from the enquiry through payment
 * to the receipt. Receipts go either to the Printer singleton directly, or through PrinterUtils,
 * with this fragment registered as its listener so printImage draws a bitmap and prints it on a
 * background thread.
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
import com.drarevel.mongezpay.Utils.AppUtils;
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
 * The host must supply a Click_Etislat through setListener before the toolbar's back arrow is
 * tapped, because that handler calls itemClick directly.
 */
public class frg_etislat_bill extends Fragment  implements PrinterUtils.InterfacePrinter
{
    Toolbar toolbar;
    ImageView refresh;
    EditText  phone_num;
    Button enquiry;
    LinearLayout lin_etislat;
    TextView t_credit;
    String credit;
    /**
     * token and userID are loaded from the "userinfo" preferences in initDate, defaulting to "0".
     * ServiceID is passed unchanged to serviceCost as the "ServiceID" field.
     */
    String token , userID , ServiceID="71" ;
    api api;
    ProgressDialog progess;
    Click_Etislat itemClick ;
    SharedPreferences preferences;
    String txt_phone_num , type;
    TextView  result , txt_bill_etislat , txt_cost ,txt_totalCost , txt_com;
    Button pay;
    LinearLayout bill ,lin_cost, lin_totalCost , lin_com ;
    /**
     * t_Amount is the bill amount from the enquiry, and totalAmount is t_Amount plus the quoted
     * cost, kept as a string. Both are reused for the pay request and for all three receipt
     * layouts.
     */
    String t_Amount , totalAmount , centerName;
    /**
     * Holds the "returns" value from the cost quote. It stays null until the first quote arrives
     * and is sent as "AgentCommetion" when paying.
     */
    Double Commission;
    ScrollView scroll ;
    Locale locale ;
    /**
     * The Printer singleton used by the "wireless" print path in printReciept2.
     */
    Printer p = Printer.getInstance();

    /**
     * The grey receipt bitmap that generateImage hands to BitmapWorkerTask. It must be assigned
     * before the task is executed.
     */
    private Bitmap b2;

    /**
     * Once set to true, it is never cleared in this class, so only the first BitmapWorkerTask per
     * fragment instance prints.
     */
    private boolean checkIsPrint = false;
    private PrinterUtils printerUtils;
    /**
     * A single queue, created lazily, serves every request on this screen. onDestroy stops it and
     * sets it to null.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue on first use with a HurlStack that uses VolleyNetwork's SSL socket factory.
     * Later calls reuse it, and after onDestroy clears the field a call would build a new one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflation so the layout's strings and the resources used
        // later follow the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_etislat_bill, container, false);

        // Must run before the listeners below, because it assigns every view field they use.
        initDate(view);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared before the host is told to navigate back, so a later return
                // to this fragment starts with an empty number.
                phone_num.setText("");
                itemClick.clickBack_Etislat();
            }
        });



        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //check isOnline
                if(AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                {
                    // Hides the result, pay button and bill panel left by an earlier enquiry, so a
                    // stale quote is not shown while the new one loads.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);


                    // Captured once here. The pay request and both receipt layouts read this field
                    // rather than the EditText, which is cleared after payment.
                    txt_phone_num = phone_num.getText().toString();
                    int len = txt_phone_num.length();

                    if (!txt_phone_num.isEmpty()) {

                        // Only the length is checked, and it must be exactly 11 characters. For
                        // example, a 10-character entry shows the num_11 message in both the
                        // result view and a toast, and no request is sent.
                        if (len != 11) {
                            result.setVisibility(View.VISIBLE);
                            result.setText(getResources().getString(R.string.num_11));
                            Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                        } else {

                             // This dialog is hidden by an inquiry_mobile_etislat callback, or by
                             // serviceCost when the enquiry succeeds.
                             progess.ShowProgressDialog(false);

                            inquiry_mobile_etislat();
                        }

                    }
                    else
                        {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                {
                    progess.ShowProgressDialog(false);
                    // Blocks a second tap while the payment request is in flight. The next quote
                    // from serviceCost enables the button again.
                    pay.setEnabled(false);
                    EtisalatPayInvoice();
                }
                else
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Reloads the agent's balance. getPoints writes it to t_credit and to the
                    // "credit" preference.
                    progess.ShowProgressDialog(false);
                    getPoints(userID, token);
                }else
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Stores the host callback that the toolbar's back handler invokes.
     */
    public void setListener(Click_Etislat listener)
    {
        itemClick  = listener ;
    }


    /**
     * Posts the user id, t_Amount and the service id to get a cost quote. The outcome depends on
     * whether the reply has a "status" key. If it does, the token is rejected or some other error
     * is reported. If it doesn't, getString throws and the catch block treats the reply as a quote
     * with "Cost" and "returns". The caller must set t_Amount first.
     */
    public void serviceCost(final String serviceID)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usid",userID);
            jsonObject.put("Amount",t_Amount);
            jsonObject.put("ServiceID",serviceID);

            RequestQueue requestQueue = getRequestQueue();

            // The token is appended to the URL path, not sent in the body.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/servicesapi/getserviceCost/" + token, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("** response service", response.toString());
                        String s = response.getString("status");
                        // An exact "tookeen not found" status overwrites the stored token and id
                        // with "x" and the credit with "0". It then starts Login in a fresh task,
                        // which clears this screen's back stack.
                        if(s.equals("tookeen not found"))
                        {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent =new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progess.HideProgressDialog();
                        }
                        else
                        {
                            progess.HideProgressDialog();
                            Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e)
                    {
                        try {
                            // For example, t_Amount "12.75" and Cost 1.5 give totalAmount "14.25".
                            // t_Amount "50" with Cost 2.0 gives "52.0", because the Double is
                            // concatenated into a string.
                            double d = response.getDouble("Cost");
                            Commission = response.getDouble("returns");
                            Double totalCost = Double.parseDouble(t_Amount) + d;
                            totalAmount = totalCost + "";



                            lin_cost.setVisibility(View.VISIBLE);
                            lin_totalCost.setVisibility(View.VISIBLE);
                            bill.setVisibility(View.VISIBLE);
                            txt_bill_etislat.setText(t_Amount + "");
                            txt_cost.setText(d + "");
                            txt_com.setText(Commission.toString());
                            txt_totalCost.setText(totalAmount + "");
                            pay.setVisibility(View.VISIBLE);
                            pay.setEnabled(true);
                            // Stops the number field from taking focus once a quote is shown. The
                            // pay request uses txt_phone_num, captured at enquiry time.
                            phone_num.setFocusable(false);
                            phone_num.setFocusable(false);
                            progess.sendScroll(scroll);

                            progess.HideProgressDialog();
                        } catch (JSONException es)
                        {
                            progess.HideProgressDialog();
                            Log.e("** err json", es.toString());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progess.HideProgressDialog();
                    Log.e("** err service", error.toString());
                    // The class is compared exactly, so only a TimeoutError instance gets the
                    // notConnect message. Every other error shows try_again.
                    if(error.getClass().equals(TimeoutError.class))
                    {
                        Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    }else
                        {
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }

                }
            });
            jsonObjectRequest.setShouldCache(false);
            // Sets a 10-second timeout. Volley's DefaultRetryPolicy with a negative retry count
            // reports the first failure without retrying.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0f));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
    }


    /**
     * Posts the phone number, token and agent id to fetch the bill. Only a "Success" response
     * moves on, to serviceCost. An "Error" response shows its Message.
     */
    private  void inquiry_mobile_etislat()
    {
        RequestQueue requestQueue = getRequestQueue();

        JSONObject jso = new JSONObject();
        try {
            jso.put("Phone", txt_phone_num);
            jso.put("Gov", "");
            jso.put("SecretKey", token);
            jso.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** errorJsonObject", e.getMessage());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/EtisalatMob/GetInvoice", jso, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    // A missing "Response" key throws, and the catch block hides the dialog. Any
                    // value other than "Success" or "Error" takes neither branch.
                    String str = response.getString("Response");
                    Log.e("** response", response.toString());
                    if (str.equals("Success"))
                    {
                        // A decimal amount such as 12.75 is kept, and a whole one is sent
                        // without ".0". serviceCost sends it on and adds the service cost to it.
                        t_Amount = AppUtils.amountText(response.getDouble("Amount"));
                        response.getString("Message");

                        // The progress dialog is left showing here because serviceCost hides it
                        // when the quote completes.
                        serviceCost(ServiceID);

                    }

                    else if (str.equals("Error"))
                    {
                        String f = response.getString("Message");
                        Toast.makeText(getActivity(), f, Toast.LENGTH_LONG).show();
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e("** error response", e.getMessage());
                    progess.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progess.HideProgressDialog();
                Log.e("** error", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else  if (error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Allows 50 seconds for the invoice lookup, with no retry because of the negative retry
        // count.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }




    /**
     * Posts the payment from the values left by the enquiry and the quote: totalAmount as
     * "Amount", Commission as "AgentCommetion" and t_Amount as "AmountInServiceProvider". It is
     * called only from the pay button, which has already disabled itself.
     */
    private void EtisalatPayInvoice()
    {
        RequestQueue requestQueue = getRequestQueue();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Phone", txt_phone_num);
            jsonObject.put("Gov", "");
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Amount", totalAmount);
            jsonObject.put("AgentCommetion", Commission);
            jsonObject.put("AmountInServiceProvider", t_Amount);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** errorJsonObject",e.toString());
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/EtisalatMob/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** response etislat ", response.toString());
                    String s = response.getString("Response");
                    // "Done" is the only reply that counts as paid and opens the print-or-share
                    // dialog.
                    if (s.equals("Done")) {
                        progess.HideProgressDialog();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Only the EditText is cleared. txt_phone_num, t_Amount and totalAmount
                        // keep their values so the receipt can still show them.
                        phone_num.setText("");
                        dialogSharePrint();

                    } else if (s.equals("Error")) {
                        String m = response.getString("Message");
                        Toast.makeText(getActivity(), m, Toast.LENGTH_LONG).show();
                        progess.HideProgressDialog();
                    }
                    // Runs after either branch. If the reply has no "Message", the exception goes
                    // to the catch block, which hides the dialog again.
                    Log.e("** message ", response.getString("Message"));
                    progess.HideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** error response", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progess.HideProgressDialog();
                Log.e("** fail response", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else  if (error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Gives the payment 50 seconds with no retry, so a timed-out payment is not posted a
        // second time.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0f));
        requestQueue.add(objectRequest);

    }

    /**
     * Binds every view field, creates the progress dialog, reads the printer type and user session
     * from preferences, and registers this fragment with PrinterUtils. onCreateView relies on all
     * of these before it wires the click handlers.
     */
    private void initDate(View view)
    {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_etislatBills);
        phone_num = (EditText) view.findViewById(R.id.phone_num_etislat_bill);
        enquiry = (Button) view.findViewById(R.id.enquiry_etislat);
        lin_etislat = (LinearLayout) view.findViewById(R.id.linear_data_etislat);
        refresh = (ImageView) view.findViewById(R.id.refresh_etislat);
        scroll = (ScrollView) view.findViewById(R.id.scroll_etislat);
        // Any stored language other than "en" gets the right-pointing arrow, including the default
        // "ar".
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        result = (TextView) view.findViewById(R.id.result_etislat);
        pay = (Button) view.findViewById(R.id.pay_bill_etislat);
        bill = (LinearLayout) view.findViewById(R.id.bill_etislat);
        txt_bill_etislat = (TextView) view.findViewById(R.id.txt_bill_etislat);
        lin_cost = (LinearLayout) view.findViewById(R.id.cost_etislat_lin);
        txt_cost = (TextView) view.findViewById(R.id.txt_cost_etislat);

        lin_com = (LinearLayout) view.findViewById(R.id.re_etislat_lin);
        txt_com = (TextView) view.findViewById(R.id.txt_re_etislat);

        lin_totalCost = (LinearLayout) view.findViewById(R.id.totalCost_etislat_lin);
        txt_totalCost = (TextView) view.findViewById(R.id.totalCost_etislat);
        progess = new ProgressDialog(getActivity());
        t_credit =(TextView) view.findViewById(R.id.creditUser);
        SharedPreferences shp_printer = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Selects the print path in dialogSharePrint: "wireless" (the default) or "bluetooth". Any
        // other value makes the print button do nothing.
        type = shp_printer.getString("printerType", "wireless");


        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName","0");

        api = new api(getActivity());
        credit = api.getCredit(userID,token ,t_credit);

        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment as the InterfacePrinter, whose printImage callback is where the
        // bitmap receipt is produced.
        printerUtils.setListner(this);




    }

    /**
     * Sets the JVM-wide default Locale and updates the Resources configuration, so the change
     * reaches code beyond this fragment.
     */
    private void loadLanguage() {
        String lang = getLangCode();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }


    /**
     * Reads "key_lang" from the "lang" preferences and falls back to "ar" when nothing is stored.
     */
    private String getLangCode(){
        SharedPreferences sharPre = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = sharPre.getString("key_lang", "ar");
        return langCode;
    }


    /**
     * The format is pinned to Locale.US so the date's digits and layout don't follow the default
     * locale that loadLanguage sets. It returns a date like 2024-03-05.
     */
    public String GetCurrentDate()
    {
        Date netDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(netDate.getTime());
        return date;

    }


    /**
     * Returns a 24-hour time such as 17:05, also fixed to Locale.US.
     */
    public String GetCurrentTime()
    {
        Date netDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String date = sdf.format(netDate.getTime());
        return date;

    }


    /**
     * Prints the receipt on the Printer singleton when the paper status is 1 and the voltage check
     * passes. Statuses 0 and 2 show the error dialog and return a message string without leaving
     * the screen.
     */
    public String printReciept2()
    {
        try {
            // The returned status is matched against 0, 1 and 2. Any other value skips the switch
            // body and goes on to open Result.
            int result = p.getPaperStatus();

            switch (result) {
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 1:
                    // If the voltage check fails, the method returns "Low baterry" before anything
                    // is printed, and no dialog is shown.
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    } else {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        // The logo is sent first so it sits at the top of the receipt.
                        printPhoto(R.drawable.logo_mobiwire);

                        p.printText("          " + "شحن فاتورة اتصالات", true);
                        p.printText(" رقم التليفون : " + txt_phone_num, true);
                        p.printText("قيمة الشحن : " + t_Amount, true);
                        p.printText("اجمالي التكلفة : " + totalAmount, true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                  " + date, true);
                        p.printText("اسم المركز : " +centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number, website and footer go through reverse, while the other
                        // lines are sent as they are.
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);
                        p.printTextCenter(reverse("Powered by bee"), true);
                        p.printTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", false);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);



                    }
                    break;
                case 2:

                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
            }
        } catch (Exception ex) {
            // After an exception the method shows the error dialog and returns, leaving the user
            // on this screen.
            progess.Diaolg_erro(getActivity());
            Log.e("**err", ex.toString());
            return "Printing error";
        }
        // Reached after a completed print or an unknown paper status. The early returns above
        // leave the user on this screen.
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "90");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    /**
     * Reverses the string byte by byte in the platform default charset. For example, "abc" becomes
     * "cba". The result matches a character reversal only when every character encodes to a single
     * byte.
     */
    public String reverse(String str) {
        byte[] array = str.getBytes();
        byte temp;
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            temp = array[array.length - i - 1];
            result[i] = temp;
        }
        return new String(result);
    }


    /**
     * Decodes a drawable resource and passes it to Printer.printImage as bytes from
     * Utils.decodeBitmap, together with its width and height. If decoding fails or an exception is
     * thrown, the error is logged and nothing is printed.
     */
    public void printPhoto(int logo)
    {
        try {

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),logo);
            if(mBitmap!=null){
                byte[] dd= Utils.decodeBitmap(mBitmap);
                int height  =mBitmap.getHeight();
                int with = mBitmap.getWidth();
                p.printImage(dd,with,height);
            }
            else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Posts the id and token to fetch the agent's balance. As in serviceCost, a reply with
     * "status" means an error, and a reply without it throws into the catch block, which reads
     * "cridet1".
     */
    private void getPoints(String id , String token)
    {
        RequestQueue requestQueue = getRequestQueue();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Id" ,id);
            jsonObject.put("tooken" ,token);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest requestData = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    // Same session reset as in serviceCost: stored credentials become "x", the
                    // credit becomes "0", and Login starts in a cleared task.
                    if(status.equals("tookeen not found"))
                    {
                        progess.HideProgressDialog();
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    try {
                        // For example, a balance of 250 is stored and shown as "250.0", since
                        // String.valueOf is applied to a Double.
                        Double credit = response.getDouble("cridet1");
                        String creditamount = String.valueOf(credit);
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("credit", creditamount).apply();
                        t_credit.setText(creditamount);
                        progess.HideProgressDialog();
                        Log.e("**credit**" ,creditamount);
                    } catch (JSONException e1) {
                        Log.e("**err" ,e.toString());
                        e.printStackTrace();
                        progess.HideProgressDialog();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("**err" ,error.toString());
                progess.HideProgressDialog();
                if(error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // No retry policy is set on this request, so Volley's default policy applies.
        requestQueue.add(requestData);
    }

    /**
     * Draws the receipt onto a bitmap that is as wide as the newimage drawable and 900 pixels
     * tall, converts it to grey with PrinterUtils, and prints it on a background task. printImage
     * reaches it through the InterfacePrinter callback.
     */
    public void generateImage()
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        int w = bitmap.getWidth();
        // The height is fixed, and the last text row is drawn at y 750, so the rows fit within the
        // 900 pixels.
        int h = 900;


        Bitmap logoBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(logoBitmap);

        TextUtils textUtils = new TextUtils(canvas , getActivity());

        textUtils.initCanvas(logoBitmap);
        textUtils.drawImage(logoBitmap.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();
        textUtils.setTextSize(30);
        textUtils.drawTextCenter("فاتورة موبايل اتصالات", 170);

        textUtils.setTextSize(25);

        textUtils.drawTextRight("رقم التليفون : " + txt_phone_num, 220);
        textUtils.drawTextRight("قيمة الشحن : " + t_Amount, 270);
        textUtils.drawTextRight("اجمالي التكلفة : " + totalAmount, 320);
        textUtils.drawTextCenter("-----------------------------------------", 370);
        textUtils.drawTextRight("الوقت : " + time, 410);
        textUtils.drawTextRight("التاريخ : " + date, 450);
        textUtils.drawTextRight("اسم المركز : "+ centerName, 490);
        textUtils.drawTextCenter("-----------------------------------------", 530);

        textUtils.drawTextCenter("خدمة العملاء",570);
        textUtils.drawTextCenter(Info.Phone,610);
        textUtils.drawTextCenter(Info.Website, 650);
        textUtils.drawTextCenter("Powered by bee", 700);
        textUtils.drawTextCenter("عند تعطل الشبكات قد يستغرق تنفيذ العمليه 24 ساعه", 750);


        // Stored in a field, not passed as an argument, because BitmapWorkerTask reads b2 when it
        // runs.
        b2 = printerUtils.convertGreyImg(logoBitmap);


        new BitmapWorkerTask().execute();

    }

    /**
     * The InterfacePrinter callback. It generates the receipt bitmap and starts printing it.
     */
    @Override
    public void printImage() {
        generateImage();
    }


    /**
     * Moves printPicCode off the main thread. As an inner class, the task reads b2 and
     * checkIsPrint from the enclosing fragment.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... data) {

            // Sets the flag before printing, so any later task created by this fragment instance
            // skips printing.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);

            }
            return null;
        }

    }



    /**
     * Stops the shared queue, then unbinds PrinterUtils.conn. The unbind is wrapped in a try block
     * so an error there, such as when nothing was bound, is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        try {
            getActivity().unbindService(PrinterUtils.conn);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws if PrinterUtils.myDevice isn't registered. The catch block only
     * logs that, so onStop always completes.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shown after a "Done" payment. The print button routes by the stored printer type, and the
     * share button goes to shareCard.
     */
    private void dialogSharePrint()
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();

        final Button print = (Button) dialog.findViewById(R.id.print);
        final Button share = (Button) dialog.findViewById(R.id.share);

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("wireless")) {
                    printReciept2();
                } else if (type.equals("bluetooth")) {
                    // For the bluetooth type, this only calls setBluetooth. The receipt image is
                    // produced when PrinterUtils later calls printImage.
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


    /**
     * Without the storage permission, this only requests it, with request code 100, and returns.
     * The image is generated only on a call made after the permission is granted.
     */
    public void shareCard()
    {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        else
        {
            generateImageShare();
        }

    }

    /**
     * Builds a shareable card the size of the newimage drawable: a white fill, the background
     * image, a logo centred at the top, then centred text lines. It saves the card as a PNG under
     * Downloads and passes the path to shareImage.
     */
    private void generateImageShare()
    {
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);

        Bitmap sourceBitmap = Bitmap.createBitmap(decodeResource.getWidth(), decodeResource.getHeight(), Bitmap.Config.ARGB_4444);

        Canvas myCanvas = new Canvas(sourceBitmap);

        String amount = "قيمة الشحن : " + t_Amount;
        String num =  "رقم التليفون : " + txt_phone_num;
        String cost = "اجمالي التكلفة  :  " + totalAmount;

        myCanvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        // The threshold is compared with the screen width in pixels. Text size and line spacing
        // are smaller when the width is below 450.
        if (getScreenWidth() < 450) // small devices
        {
            paint.setTextSize(16);
        }
        else
            {
            paint.setTextSize(20);
        }

        myCanvas.drawBitmap(decodeResource, 0, 0, null);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluetooth);

        // The title baseline starts 10 pixels above the bottom of the logo. For example, a
        // 200-pixel logo puts the title at y 190, the number at 250, and the amount at 290 on
        // small screens or 305 otherwise.
        int d = bitmap.getHeight() - 10;
        try
        {
            myCanvas.drawBitmap(bitmap, (decodeResource.getWidth() - bitmap.getWidth()) / 2, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String str1 = "فاتورة موبايل اتصالات";
        float textWidth1 = paint.measureText(str1);
        // Each line is centred by subtracting its measured width from the card width and halving
        // the result. For example, a 300-pixel line on a 600-pixel card starts at x 150.
        myCanvas.drawText(str1, ((decodeResource.getWidth() - textWidth1) / 2), d, paint);
        d = d + 60;

        float textWidthnum = paint.measureText(num);
        myCanvas.drawText(num, ((decodeResource.getWidth() - textWidthnum) / 2), d, paint);
        if (getScreenWidth() < 450) // small devices
        {
            d = d + 40;
        }
        else
            {
            d = d + 55;
        }


        float textWidthAmount = paint.measureText(amount);
        myCanvas.drawText(amount, ((decodeResource.getWidth() - textWidthAmount) / 2), d, paint);
        if (getScreenWidth() < 450) // small devices
        {
            d = d + 40;
        }
        else
            {
            d = d + 55;
        }



        float textWidthCost = paint.measureText(cost);
        myCanvas.drawText(cost, ((decodeResource.getWidth() - textWidthCost) / 2), d, paint);

        if (getScreenWidth() < 450) // small devices
        {
            d = d + 40;
        }
        else
            {
            d = d + 55;
        }

        String line = "_____________________________";

        float textWidthline = paint.measureText(line);
        myCanvas.drawText(line, ((decodeResource.getWidth() - textWidthline) / 2), d, paint);



        if (getScreenWidth() < 450) // small devices
        {
            d = d + 40;
        }
        else
            {
            d = d + 55;
        }



        try {
            // Files go to the public Downloads folder, in a directory named after the app_name
            // string followed by "Cards". mkdirs is called only when that directory is missing.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name) + "Cards");
            // Have the object build the directory structure, if needed.
            boolean isCreated = file.exists();
            if(isCreated == false)
            {
                file.mkdirs();
                Log.e("** IsCreated", "False" );
            }

            // The file name includes the phone number, so sharing again for the same number
            // overwrites the earlier card.
            FileOutputStream out = new FileOutputStream(new File(file + "/card" + txt_phone_num + ".png"));
            sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            shareImage(file + "/card" + txt_phone_num + ".png");
        } catch (IOException e) {
            Log.e("** err", e.toString());
        }
    }


    private void shareImage(String imagePath)
    {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        File f = new File(imagePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    getActivity(), "com.drarevel.mongezpay.provider", f));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        }
        startActivityForResult(Intent.createChooser(sharingIntent, "Share card with"), 0);


    }

    /**
     * Returns the default display's width in pixels. generateImageShare uses it to choose text
     * size and line spacing.
     */
    private int getScreenWidth() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Implemented by the host so the fragment can ask it to navigate back.
     */
    public interface Click_Etislat
    {
        void clickBack_Etislat();
    }

}
