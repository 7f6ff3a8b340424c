/*
 * Lets an agent look up a bill by an entered code, review its costs in a dialog, pay it and print
 * a receipt. Clicking inquiry posts the agent id, secret key, service id and code. A success
 * response fills the shared amount fields and detail list, which dialogShowServiceCost then
 * displays. Confirming calls pay, which reuses those fields. On success, the receipt goes to the
 * built-in printer through printReciept2, or for the bluetooth type through PrinterUtils, whose
 * printImage callback draws the receipt onto a bitmap and prints it on a background task. An
 * "Error" response carrying the exact invalid-key message wipes the stored credentials and
 * restarts at Login.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.mongezpay.adapter.AdapterDynamicList;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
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

/**
 * Implements PrinterUtils.InterfacePrinter so that PrinterUtils, registered in assign via
 * setListner, can call printImage back when it is ready to print over bluetooth.
 */
public class BTechBill extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    private Toolbar toolbar;
    private EditText textCode;
    private Button btn_inquiry , done_dialog;
    private String token, userID,centerName;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    private Dialog dialog;
    private ProgressDialog progressPay;

    /**
     * The response values are kept as the raw strings from the inquiry and sent back unchanged in
     * pay and on the receipts. Code is copied from the text box at inquiry time, so editing the
     * box after an inquiry does not change what pay sends.
     */
    private String serviceID = "236", Code,operationID = "",Commission,ServiceCost, EndUserPay, AmountInServiceProvider,CustomerName;
    /**
     * Boxed, and only assigned by getBoolean just before dialogShowServiceCost runs, so the dialog
     * can unbox it without it being null.
     */
    private Boolean  BalancePayable;

    /**
     * Replaced with a fresh list on every successful inquiry. It stays null before the first one,
     * which is why the receipt code checks it for null.
     */
    private ArrayList<DynamicListItem> list;
    /**
     * Built-in printer singleton used only by the wireless path: printReciept2 and printPhoto.
     */
    private Printer p = Printer.getInstance();
    /**
     * Set once by BitmapWorkerTask and never reset, so this activity instance prints at most one
     * bluetooth image.
     */
    private boolean checkIsPrint = false;
    private PrinterUtils printerUtils;
    private Bitmap convertedBitmap;
    /**
     * Chosen from the printer_shared preferences in assign. Only "wireless" and "bluetooth" lead
     * to printing after a payment.
     */
    private String type = "";
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage must run before setContentView so the layout and string resources inflate
        // in the stored locale.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_btech_bill);
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_bTech);
        textCode = (EditText) findViewById(R.id.codeBTeck) ;
        btn_inquiry = (Button) findViewById(R.id.enquiryBTech);
        assign();
    }

    private void assign() {
        // English uses a left-pointing back arrow. Any other stored code, including the default
        // "ar", gets the right-pointing one for right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing keys fall back to "0", which is then sent as-is in the request bodies.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName","0");
        // printer ----------
        SharedPreferences preferences_printer = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = preferences_printer.getString("printerType", "wireless");
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
    }

    private void onClick() {
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before anything else, so an offline tap only shows a
                // toast and leaves the button enabled.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                if (textCode.getText().toString().isEmpty()) {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else {
                    // Disables the button until one of the inquiry callbacks restores it, so a
                    // second tap cannot queue a duplicate inquiry.
                    btn_inquiry.setClickable(false);
                    progressDialog = new ProgressDialog(BTechBill.this);
                    progressDialog.ShowProgressDialog(true);
                    Code = textCode.getText().toString();
                        inquiry();
                    }
                }else {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BTechBill.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Lazily builds one Volley queue on first use. It uses a HurlStack with no URL rewriter and
     * the SSL socket factory from VolleyNetwork, so inquiry and pay share the same connection
     * setup.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    private void inquiry() {
        // Both requests share one queue over the SSL socket factory from VolleyNetwork, stopped in
        // onDestroy.
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
            // The entered code travels under the "Phone" key.
            jsonBody.put("Phone", Code);
         } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/v2/InqueryMobServices/GetInvoce", jsonBody, new Response.Listener<JSONObject>() {
            // Volley delivers this callback on the main thread, so it can touch views and dialogs
            // directly.
            @Override
            public void onResponse(JSONObject response) {
                try {
                    btn_inquiry.setClickable(true);
                    progressDialog.HideProgressDialog();
                    Log.e("** response inquiry", response.toString());
                    // getString throws JSONException when a key is absent. That lands in the catch
                    // below, which restores the button and hides the progress dialog without
                    // opening the cost dialog.
                    String _response = response.getString("Response");
                    String _message = response.getString("Message");

                    if (_response.equals("Success")) {
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        CustomerName = response.getString("CustomerName");
                        // Decides in the dialog whether the confirm button is shown at all.
                        BalancePayable = response.getBoolean("BalancePayable");
                        // details ++++++++++++++
                        JSONArray detailesArr = response.getJSONArray("DynamicList");
                        list = new ArrayList<>();
                        for (int i = 0; i < detailesArr.length(); i++) {
                            DynamicListItem item = new DynamicListItem();
                            JSONObject arrayJSONObject = detailesArr.getJSONObject(i);
                            String name = arrayJSONObject.getString("Name");
                            // Each DynamicList element must carry "Name" and a lowercase "value".
                            // If either is missing, the whole inquiry is abandoned through the
                            // JSONException path.
                            String value = arrayJSONObject.getString("value");
                            item.setName(name);
                            item.setValue(value);
                            list.add(item);
                        }
                        // Opens the dialog only after every field and the list are filled, because
                        // the dialog reads them directly.
                        dialogShowServiceCost();
                    } else if (_response.equals("Error")) {

                        // The comparison is exact, trailing space included, so any other wording
                        // falls through to a plain toast.
                        if (_message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Overwrites the token and user id with "x" and the credit with "0",
                            // so the next screens do not reuse the rejected credentials.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(BTechBill.this, Login.class);
                            // The NEW_TASK and CLEAR_TASK flags start Login as the root of a fresh
                            // task, removing this activity from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                         } else
                            Toast.makeText(BTechBill.this, _message, Toast.LENGTH_LONG).show();
                        btn_inquiry.setClickable(true);
                        progressDialog.HideProgressDialog();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_inquiry.setClickable(true);
                    progressDialog.HideProgressDialog();
                    Log.e("** err Json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_inquiry.setClickable(true);
                progressDialog.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                // Errors are matched by exact class, so a subclass of either type gets the generic
                // try-again message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // 30-second timeout. A max retry count of -1 makes Volley give up after the first attempt,
        // and the backoff multiplier of 0 leaves the timeout unchanged.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0f));
        requestQueue.add(stringRequest);
    }

    private void dialogShowServiceCost() {
        // A new Dialog is built on each successful inquiry and stored in the field, because
        // viewDetailsLayout and the button listeners look it up through it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_financial_transaction);

        done_dialog = (Button) dialog.findViewById(R.id.yes_fin);
        Button no_dialog = (Button) dialog.findViewById(R.id.no_fin);
        TextView dialogAmount = (TextView) dialog.findViewById(R.id.fin_amount);
        TextView dialogCommission = (TextView) dialog.findViewById(R.id.fin_commision);
        TextView dialogService = (TextView) dialog.findViewById(R.id.fin_service);
        TextView dialogTotal = (TextView) dialog.findViewById(R.id.total_fin);
        TextView cName = (TextView) dialog.findViewById(R.id.customerName);

        dialogCommission.setText(Commission);
        dialogService.setText(ServiceCost);
        dialogTotal.setText(EndUserPay);
        dialogAmount.setText(AmountInServiceProvider);
        cName.setVisibility(View.VISIBLE);

        // An empty detail list shows the customer name instead. A non-empty list shows the list
        // rows, and the name view stays visible but unset.
        if (list.isEmpty()){
            // JSON null comes back from getString as the text "null", so that text is treated like
            // an empty name.
            if (!CustomerName.isEmpty()  && !CustomerName.equals("null"))
                cName.setText(CustomerName);
        }else{
            //View Details
            viewDetailsLayout(list);
         }

        dialog.show();

        // When the balance is not payable, the confirm button is removed and the cancel button's
        // label becomes the not-enough-credit message, leaving cancel as the only action.
        if (BalancePayable) {
            done_dialog.setVisibility(View.VISIBLE);
        } else {
            done_dialog.setVisibility(View.GONE);
            no_dialog.setText(getResources().getString(R.string.notenough_credit));
        }

        no_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        done_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabled until a pay callback restores it. On success it stays disabled,
                    // because the flow moves on to printing or to Result.
                    done_dialog.setClickable(false);
                    progressPay = new ProgressDialog(BTechBill.this);
                    progressPay.ShowProgressDialog(false);
                    pay();
                }else {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The parameter shadows the field, but the same list is passed in. A null list leaves the
     * RecyclerView without an adapter.
     */
    private void viewDetailsLayout(ArrayList<DynamicListItem> list) {
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycleDetails);

        if (list != null) {
            AdapterDynamicList mAdapter = new AdapterDynamicList(this, list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Sends the inquiry values back together with the code, so pay must only run after a
     * successful inquiry has filled them.
     */
    private void pay() {
        RequestQueue requestQueue = getRequestQueue();
       JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
            // The CustomerPhone key carries CustomerName from the inquiry, while Phone carries the
            // entered code.
            jsonBody.put("CustomerPhone", CustomerName);
            jsonBody.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonBody.put("ActualAmount", EndUserPay);
            jsonBody.put("Commission", Commission);
            jsonBody.put("Phone", Code);
         } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/PaymentMobServices/PayInvoice", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String _response = response.getString("Response");
                    // Only "Success" and "Error" are handled. Any other Response value leaves the
                    // progress dialog showing and the confirm button disabled.
                    if (_response.equals("Success")) {
                        progressPay.HideProgressDialog();
                        Toast.makeText(BTechBill.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Kept for the receipt. The wireless receipt prints it unless it is the
                        // text "null".
                        operationID = response.getString("InvoiceId");
                        // Clears the entry box so the same code is not paid again by mistake.
                        textCode.setText("");
                        // Any printer type other than these two neither prints nor opens Result.
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printerUtils.setBluetooth();

                        } else if (_response.equals("Error")) {
                        String _message = response.getString("Message");

                        // Same exact-match credential reset as in inquiry. This path starts Login
                        // without hiding progressPay.
                        if (_message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(BTechBill.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BTechBill.this, _message, Toast.LENGTH_SHORT).show();
                            done_dialog.setClickable(true);
                            progressPay.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressPay.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                done_dialog.setClickable(true);
                progressPay.HideProgressDialog();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // Payment gets a 60-second timeout, and as with inquiry a max retry count of -1 means no
        // retries, so a slow server is not charged twice by a resend.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0f));
       requestQueue.add(stringRequest);
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration, so later default-locale
        // formatting and string lookups follow the stored language.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Defaults to "ar" when no language has been saved.
        return getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }

    /**
     * Status 0 or 2, or a low voltage, shows the error dialog and returns before Result opens. An
     * exception, or any other status, still falls through to Result.
     */
    private String printReciept2() {
        try {
            // Paper status drives the switch: 0 and 2 are handled as errors, 1 prints. Any other
            // value skips printing but still opens Result.
            int status = p.getPaperStatus();
            switch (status) {
                case 0:// no paper
                    progressDialog.Diaolg_erro(BTechBill.this);
                    return "No paper";

                case 1:// normal
                    // Even with paper present, a failed voltage check shows the error dialog and
                    // skips printing.
                    if (!p.voltageCheck()) {
                        progressDialog.Diaolg_erro(BTechBill.this);
                        return "Low baterry";
                    }
                    String Currentdate = GetCurrentDate();
                    String CurrentTime = GetCurrentTime();
                    // Prints the logo drawable first, so it heads the receipt.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText( "         " +"فاتورة بي تك", true);
                    // Each detail row prints a centred name line and then a "name : value" line.
                    // Names that AppUtils does not classify as Arabic go through reverse and the
                    // true flag before centring.
                    if (list != null && !list.isEmpty()){
                        for (int i =0; i< list.size(); i++){
                            String name = list.get(i).getName();
                            if (AppUtils.isProbablyArabic(name))
                                p.printTextCenter(name,false);
                            else
                                p.printTextCenter(reverse(name),true);

                            p.printText(name +" : "+list.get(i).getValue(), true);
                        }
                    }else
                        p.printText(CustomerName);

                    p.printText("الكود  : " + Code);
                    p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                    p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                    if (!operationID.equals("null"))
                        p.printText(" رقم العملية : " + operationID, true);
                    p.printText("-------------------------------", true);
                    p.printText("الوقت                       " + CurrentTime, true);
                    p.printText("التاريخ                 " + Currentdate, true);
                    p.printText("اسم المركز : " + centerName,true);
                    p.printText("-------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone and website from Info are passed through reverse before printing,
                    // like the non-Arabic row names.
                    p.printText("           " + reverse(Info.Phone), true);
                    p.printText("         " + reverse(Info.Website), true);
                    // The three empty lines feed paper past the tear edge.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
                case 2:// printing error
                    progressDialog.Diaolg_erro(BTechBill.this);
                    return "Printing error";

            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(BTechBill.this);
            Log.e("**err", e.toString());
        }

        // Reached after a full print, after an unexpected status, or after an exception. The
        // extras tell Result what kind of operation completed.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "234");
        intent.putExtra("typeR", "فاتورة بي تك");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public String GetCurrentDate() {
        Date d = new Date();
        long current = d.getTime();
        // Locale.US keeps the digits Western even when loadLanguage has set an Arabic default
        // locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(current);
    }

    public String GetCurrentTime() {
        Date d = new Date();
        long current = d.getTime();
        return new SimpleDateFormat("HH:mm", Locale.US).format(current);
    }

    /**
     * Reverses the bytes of the string's default-charset encoding. For single-byte text that is a
     * plain character reversal, for example "abc" becomes "cba".
     */
    public String reverse(String source) {
        String reverse;
        byte[] by3 = source.getBytes();
        byte[] by2 = new byte[by3.length];
        for (int i = 0; i < by3.length; i++) {
            by2[i] = by3[by3.length - i - 1];
        }
        reverse = new String(by2);
        return reverse;
    }

    public void printPhoto(int img) {
        try {
            Bitmap bMap = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bMap != null) {
                // Utils.decodeBitmap turns the bitmap into printer command bytes, and the bitmap's
                // own width and height are passed along so the printer can lay them out.
                byte[] command = Utils.decodeBitmap(bMap);
                int height = bMap.getHeight();
                int width = bMap.getWidth();
                p.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public void generateImage() {
        // The newimage drawable sets the canvas width and is drawn as the receipt background by
        // drawImage.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.newimage);
        // The canvas takes its width from the newimage drawable, and its height is 900 plus 50 for
        // each list row beyond four.
        int height = 900;
        if (list != null && list.size() > 4) {
            height += (list.size() - 4) * 50;
        }
        Bitmap bitmapMix = Bitmap.createBitmap(bitmap.getWidth(), height,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmapMix);

        TextUtils printImg = new TextUtils(canvas, this);
        printImg.initCanvas(bitmapMix);
        printImg.drawImage(bitmapMix.getWidth());

        String Currentdate = GetCurrentDate();
        String CurrentTime = GetCurrentTime();

        printImg.setTextSize(30);
        printImg.drawTextCenter("فاتورة بي تك", 170);
        // Rows are laid out top-down on the canvas: the title at 170, list rows from 220 in steps
        // of 50, then the footer at fixed offsets from y. With two rows y is 320 and the website
        // line lands at 750. Each row beyond four adds 50 to the canvas, so the website line stays
        // at least 50 above the bottom.
        int y = 220;
        if (list != null && !list.isEmpty()){
            for (int i =0; i< list.size(); i++){

                String name = list.get(i).getName();

                printImg.setTextSize(25);
                printImg.drawTextRight(name +" : "+list.get(i).getValue(), y);
                y += 50;
            }
        }else {
            printImg.setTextSize(25);
            // Draws at the fixed top row of 220, then advances y by one row so the footer starts
            // at 270, just as with one list row.
            printImg.drawTextRight(CustomerName,  220);
            y +=50;
        }
        printImg.setTextSize(25);
        printImg.drawTextRight("الكود" + " : " + Code, y);
        printImg.drawTextRight("قيمة الفاتورة" + " : " + AmountInServiceProvider,  y + 50);
        printImg.drawTextRight("اجمالي التكلفة" + " : " + EndUserPay, y + 100);
        printImg.drawTextCenter("-----------------------------------------", y + 150);
        printImg.drawTextRight("الوقت" + " : " + CurrentTime,  y + 190);
        printImg.drawTextRight("التاريخ" + " : " + Currentdate,  y + 230);
        printImg.drawTextRight("اسم المركز" + " : " + centerName,  y + 270);
        printImg.drawTextCenter("-----------------------------------------", y + 310);
        printImg.drawTextCenter("خدمة العملاء",y+350);
        printImg.drawTextCenter(Info.Phone, y + 390);
        printImg.drawTextCenter(Info.Website, y + 430);

        // The grey-converted bitmap is stored in the field because the AsyncTask reads it from
        // there rather than taking a parameter.
        convertedBitmap = printerUtils.convertGreyImg(bitmapMix);
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask();
        bitmapWorkerTask.execute();
    }

    @Override
    public void printImage() {
        generateImage();
    }

    /**
     * Inner class, so it reads convertedBitmap and checkIsPrint from the activity. execute runs
     * doInBackground off the main thread.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The flag is set before printing, so a second printImage callback on this activity
            // only redraws the bitmap and does not print again.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(convertedBitmap);
            }
            return null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue so no pending inquiry or pay callback runs against a destroyed
        // activity. It stays null if no request was ever made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            // unbindService throws when the connection was never bound, so failures are caught and
            // only logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onStop() {
        super.onStop();
        try {
            // The receiver may not be registered, for example when the wireless printer is used,
            // and unregisterReceiver throws in that case, so the error is caught.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
