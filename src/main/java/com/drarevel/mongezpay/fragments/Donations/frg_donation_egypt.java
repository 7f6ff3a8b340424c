/*
 * Lets an agent take a donation for one of three donation projects, get its fees from the server,
 * pay it and print a receipt. onCreateView applies the saved language, binds the views, fills the
 * project spinner and then wires the listeners. The enquiry button checks the form and calls
 * getInvoice; a successful reply opens a fee dialog whose button calls pay. Fields carry the data
 * between steps: the spinner sets the provider fields, the enquiry click captures the form text,
 * and getInvoice stores the amounts that pay sends and both receipts print. After a payment
 * succeeds, the receipt goes either as text to the Printer singleton or, for Bluetooth, through
 * PrinterUtils and the printImage callback, which draws a bitmap and sends it on a background
 * task.
 */
package com.drarevel.mongezpay.fragments.Donations;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own PrinterUtils.InterfacePrinter, so the PrinterUtils built in assign can
 * call printImage on it.
 */
public class frg_donation_egypt extends Fragment implements PrinterUtils.InterfacePrinter {
    Spinner spinner;
    Toolbar toolbar;
    ArrayList<String> types ;
    EditText Name,Phnum,Value;
    Button btn_enquiry ;
    /**
     * The host implements this to leave the screen; the toolbar's navigation arrow calls it.
     */
    public interface Click_Egypt{
        void clickBack_Egypt();
    }
    /**
     * Because it is static, the last 1-based project number chosen is shared by every instance of
     * this fragment. printReciept2 reads it to pick the printed project heading.
     */
    public static int Choosed_service;
    Click_Egypt itemClick;

    public frg_donation_egypt() {
        // Required empty public constructor
    }


    RequestQueue requestQueue ;
    SharedPreferences preferences;
    /**
     * The spinner sets Provirder and ProviderName. The enquiry click sets shippingValue and the
     * edit_ fields, and the invoice response sets Commision, ServiceCost and TotalAmount. pay and
     * both receipt paths read these, so they must be filled in that order before payment.
     */
    String token, userID,Provirder,Commision,ServiceCost,TotalAmount,shippingValue,edit_name,edit_phone,ProviderName;
    Dialog myDialog;
    TextView txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    ProgressDialog progress ;
    Button sendRequest;
    /**
     * ServiceID is fixed and goes into both the invoice request and the payment request.
     * valueCharge holds the provider amount from the invoice reply and is sent back as
     * ServiceAmount.
     */
    String ServiceID = "29",valueCharge;
    /**
     * Printer instance used only by the text receipt path in printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Printer kind read in assign, with "wireless" as the default; after a payment only "wireless"
     * and "bluetooth" lead to a receipt.
     */
    String type;
    private PrinterUtils printerUtils;
    Locale locale ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This runs before inflation so that the layout, and the strings read in assign, resolve
        // in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donation_egypt, container, false);
        init(view);
        onClick();
        return view ;
    }

    private void init(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_liveEgypt);
        spinner = (Spinner) view.findViewById(R.id.spinner_egypt);
        Name = (EditText) view.findViewById(R.id.eg_name);
        Phnum = (EditText) view.findViewById(R.id.eg_phnum);
        Value = (EditText) view.findViewById(R.id.eg_val);
        btn_enquiry = (Button) view.findViewById(R.id.eg_pay);
        // This must follow the findViewById calls, because assign sets the toolbar icon and the
        // spinner adapter on these views.
        assign();
    }


    private void assign() {
        // Built when none is left; onDestroy stops and clears it, so each visit gets a fresh
        // queue. It uses the app's SSL socket factory and no URL rewriter.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        // A single progress dialog serves both requests; each response or error handler hides it.
        progress = new ProgressDialog(getActivity());
        // Picks the arrow direction: a left arrow only for "en", and a right arrow for any other
        // code, including the default "ar".
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // The list order sets the project numbers: positions 0, 1 and 2 become providers 1, 2 and
        // 3 in the spinner listener, and ProviderName is read back from this list.
        types = new ArrayList<>();
        types.add(getResources().getString(R.string.project_devlopment));
        types.add(getResources().getString(R.string.project_Debt));
        types.add(getResources().getString(R.string.project_virus_c));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(),types);
        spinner.setAdapter(adapter);

        preferences = getActivity().getSharedPreferences("userinfo", 0);
        // "0" is the fallback when no token or id is saved; these values are sent as they are in
        // both requests.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // This local variable hides the field, so the field still points at the userinfo store
        // that the error handlers rewrite.
        SharedPreferences preferences = getActivity().getSharedPreferences("printer_shared", 0);
        type = preferences.getString("printerType", "wireless");


        // Registering this fragment as the listener lets PrinterUtils reach printImage for the
        // Bluetooth receipt.
        printerUtils = new PrinterUtils(getActivity());
        printerUtils.setListner(this);
    }

    private void onClick() {




        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, picking the third item gives position 2, so Provirder becomes "3",
                // Choosed_service becomes 3 and ProviderName is that item's text.
                Provirder = ""+(position+1);
                Choosed_service = position+1;
                ProviderName = types.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemClick is set only through setListener, so the host has to call setListener
                // before the arrow is tapped.
                itemClick.clickBack_Egypt();
            }
        });




        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first; a tap while offline only shows a toast and sends
                // nothing.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Only empty text is rejected; whitespace or a non-numeric amount passes and
                    // is sent as typed.
                    if (Name.getText().toString().equals("") || Phnum.getText().toString().equals("") || Value.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                    } else {
                        // The progress dialog stays up until getInvoice's response or error
                        // handler hides it.
                        progress.ShowProgressDialog(false);
                        // The form text is captured here, at enquiry time, and these captured
                        // values are what pay later sends.
                        shippingValue = Value.getText().toString();
                        edit_phone = Phnum.getText().toString();
                        edit_name = Name.getText().toString();
                        getInvoice();
                    }
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet),
                            Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void getInvoice(){
        // The typed amount travels as the shhipping_val query parameter, while the body carries
        // the agent credentials and ServiceID.
        String URL = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue;
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("AgentId", userID);
            sendData.put("SecretKey", token);
            sendData.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, URL, sendData,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String success;
                        try {
                            Log.e("** response enq", response.toString());
                            // If the Response key is missing, a JSONException is thrown; the catch
                            // below hides the progress dialog.
                            success = response.getString("Response");
                            if (success.equals("Success")) {
                                // These four strings are kept as the server sent them; the dialog
                                // shows them and pay sends them back unchanged.
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // getBoolean throws when this key is absent, so no dialog is built
                                // and control goes to the catch.
                                Boolean BalancePayable = response.getBoolean("BalancePayable");
                                // Each successful enquiry builds a new dialog, and myDialog and
                                // sendRequest then point at that latest one.
                                myDialog = new Dialog(getActivity());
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

                                // The pay button shows only when the server marks the balance
                                // payable; otherwise the dialog only displays the quote.
                                if (!BalancePayable) {
                                    sendRequest.setVisibility(View.GONE);
                                } else {
                                    sendRequest.setVisibility(View.VISIBLE);
                                }


                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                            // Disabling the button before the request stops a
                                            // second tap from sending a second payment.
                                            sendRequest.setEnabled(false);
                                            progress.ShowProgressDialog(false);
                                            // The dialog is dismissed before pay, so only the
                                            // progress dialog shown above is visible during the
                                            // payment call.
                                            myDialog.dismiss();
                                            pay();
                                        } else

                                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet),
                                                    Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // This runs right after the quote dialog opens, so the quote takes
                                // the progress dialog's place.
                                progress.HideProgressDialog();
                            } else if (success.equals("Error")) {
                                String msg = response.getString("Message");
                                // Match on the server's message text, spaces around it ignored.
                                // On a match, the stored credentials are replaced with "x" and
                                // credit is set to "0" before Login opens.
                                if (msg.trim().equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", 0);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                } else {
                                    // Any other error message from the server is shown to the
                                    // agent as it was received.
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.HideProgressDialog();
                        }}
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The class is compared exactly, so only TimeoutError and ServerError themselves
                // get their own messages; every other failure gets the generic try-again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
                // hide the progress dialog
                progress.HideProgressDialog();
            }

        });
        // Each attempt has a 40-second timeout. A retry count of -1 means Volley makes only the
        // first attempt, so the zero backoff multiplier never comes into play.
        jsonObject.setRetryPolicy(new DefaultRetryPolicy(40000,
                -1, 0.0F));
        requestQueue.add(jsonObject);

    }

    private void pay(){
        // Here ServiceID is part of the path, while the provider pair and the amounts go in the
        // body.
        String URL = "https://payments.example//api/PaymentMobServices/Donations/" + ServiceID + "/Pay";
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("AgentId", userID);
            sendData.put("SecretKey", token);
            // The body is built only from the values captured by the enquiry click, the spinner
            // and the invoice response; nothing is read again from the form.
            sendData.put("CustomerName", edit_name);
            sendData.put("Phone", edit_phone);
            sendData.put("ProviderName", ProviderName);
            sendData.put("Provirder", Provirder);
            sendData.put("ServiceAmount", valueCharge);
            sendData.put("Commission", Commision);
            sendData.put("ActualAmount", TotalAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, URL, sendData,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String success;
                        try {
                            success = response.getString("Response");
                            if (success.equals("Success")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                                // printReciept2 returns "success" or a short reason, and any
                                // reason is shown as a long toast.
                                if(type.equals("wireless")){
                                    String printStatus = printReciept2();
                                    if (!printStatus.equals("success")) {
                                        Toast.makeText(getActivity(), printStatus, Toast.LENGTH_LONG).show();
                                    }
                                }
                                else if(type.equals("bluetooth")){
                                    // Clearing the flag lets the BitmapWorkerTask started from
                                    // printImage send one bitmap for this payment.
                                    checkIsPrint = false;
                                    printerUtils.setBluetooth();
                                }
                            } else if (success.equals("Error")) {
                                String msg = response.getString("Message");
                                // This is the same credential reset and redirect to Login as in
                                // getInvoice.
                                if (msg.trim().equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", 0);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                    sendRequest.setClickable(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }
        });
        // Same single-attempt policy as the invoice request, but with a 50-second timeout.
        jsonObject.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1, 0.0F));
        requestQueue.add(jsonObject);


    }

    /**
     * Stores the host callback used by the navigation arrow, replacing any earlier one.
     */
    public void setListener(Click_Egypt listener){
        itemClick = listener;
    }
    private void loadLanguage(){
        // Locale.setDefault changes the default locale for the whole process, not only this
        // fragment's resources.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        // The language code comes from the "lang" store, or "ar" when none is saved.
        return getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }



    //Get date & time
    public String GetCurrentDate() {
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd";
        // Pinning Locale.US keeps the printed digits Western whatever default locale loadLanguage
        // set; the pattern gives a four-digit year, then a two-digit month and day, joined by
        // hyphens.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat, Locale.US);
        String formattedDate = simpleDateFormat.format(date.getTime());
        return formattedDate;
    }
    public String GetCurrentTime() {
        Date date = new Date();
        // HH is the 24-hour clock, so 9:05 in the evening prints as 21:05.
        String strDateFormat = "HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat, Locale.US);
        String formattedTime = simpleDateFormat.format(date.getTime());
        return formattedTime;
    }


    //>>>>>>>>>>>>>>>>>>>>>>>>>>    Print    <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    private String printReciept2() {
        try {
            // Each handled status returns a string: 0 means no paper, 2 means a printing error,
            // and 1 goes on to the voltage check.
            int Status = p.getPaperStatus();

            switch (Status) {
                case 0:
                    return "No paper";
                case 1:
                    // If the voltage check fails, the receipt stops before anything is printed.
                    boolean volt = p.voltageCheck();
                    if (!volt) {
                        return "Low baterry";
                    } else {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        String serviceName = "";
                        // Maps Choosed_service 1 to 3 to a fixed Arabic project heading; any other
                        // value leaves the heading blank.
                        if (Choosed_service == 1)
                            serviceName = "مشروع تطوير العشوائيات";
                        else if (Choosed_service == 2)
                            serviceName = "مشروع تسديد ديون الغارمين";
                        else if (Choosed_service == 3)
                            serviceName = "مشروع علاج فيروس سي";
                        // The logo prints first, then the headings, the amount and phone, time and
                        // date between separator lines, and the customer service lines.
                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("  " + "تبرعات تحيا مصر", true);
                        p.printText("  " + serviceName, true);
                        p.printText("  ", true);
                        // The printed amount is TotalAmount, the end-user total from the server,
                        // not the amount typed in the form.
                        p.printText(" قيمة التبرع : " + TotalAmount, true);
                        // The phone is read from the field at print time rather than from
                        // edit_phone.
                        p.printText(" رقم التليفون : " + Phnum.getText().toString(), true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت" + "                       " + "" + time, true);
                        p.printText("التاريخ" + "                 " + "" + date, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone, the website and the footer go through reverse before
                        // printing, while the Arabic lines are passed as written.
                        p.printText("           " + reverse(Info.Phone), true);
                        p.printText("         " + reverse(Info.Website), true);
                        p.printTextCenter(reverse("Powered by bee"), true);


                        // Three empty lines move the paper on past the footer.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        return "success";
                    }
                case 2:
                    return "Printing error";
            }
        } catch (Exception ex) {
            // Any exception from the printer calls is logged and reported to the caller as
            // "Printing error".
            Log.e("**err", ex.toString());
            return "Printing error";
        }
        return "success";
    }

    public String reverse(String input) {
        // This works on bytes in the platform default charset, not on characters. For example,
        // "ab12" becomes "21ba"; characters that encode to one byte each come out in reverse
        // order.
        byte[] inputBytes = input.getBytes();
        byte[] outputBytes = new byte[inputBytes.length];

        for(int i = 0; i < inputBytes.length; ++i) {
            outputBytes[i] = inputBytes[inputBytes.length - i - 1];
        }

        return new String(outputBytes);
    }


    public void printPhoto(int img) {
        try {
            // decodeResource returns null when the resource can't be decoded, and that case is
            // logged instead of printed.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),img);
            if(bmp!=null){
                // Utils.decodeBitmap turns the bitmap into image bytes for the printer, which are
                // sent with the bitmap's width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int weith = bmp.getWidth();
                p.printImage(command, weith, height);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }






    /**
     * b2 hands the greyscale receipt from generateImage to the background task; checkIsPrint
     * decides whether that task sends it.
     */
    private Bitmap b2;
    private boolean checkIsPrint = false;
    //generate photo to print
    public void generateImage() {
        // The decoded drawable supplies only the width; the next line replaces it with a blank
        // bitmap of that width and 900 pixels high.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(bitmap);
        TextUtils utils = new TextUtils(cv,getActivity());
        utils.initCanvas(bitmap);
        // TextUtils draws on this canvas: the header image first, then each text line at a fixed y
        // position from 170 to 600.
        utils.drawImage(bitmap.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();
        // Unlike printReciept2, this heading is the spinner item's text in the current app
        // language.
        String serviceName = ProviderName;

        utils.setTextSize(30);
        utils.drawTextCenter( serviceName ,170) ;
        utils.setTextSize(25);
        utils.drawTextRight("الرقم : " + Phnum.getText().toString() ,220) ;
        utils.drawTextRight("قيمة التبرع : " + TotalAmount , 270) ;
        utils.drawTextCenter("-----------------------------------------",320);
        utils.drawTextRight("الوقت : " + time   ,360);
        utils.drawTextRight("التاريخ : " + date   , 400);
        utils.drawTextCenter("-----------------------------------------" , 440);
        utils.drawTextCenter("خدمة العملاء" , 480);
        // The contact lines are drawn as written, without the reverse used by the text printer.
        utils.drawTextCenter(Info.Phone,520);
        utils.drawTextCenter(Info.Website,560);
        utils.drawTextCenter("Powered by bee",600);

        // The greyscale conversion runs on the calling thread; only the send to the printer runs
        // in the background.
        b2 = printerUtils.convertGreyImg(bitmap);
        BitmapWorkerTask task=new BitmapWorkerTask();
        // Every call starts a new task, but checkIsPrint lets only the first one after a payment
        // print.
        task.execute();



    }
    @Override
    public void printImage() {
        // This is the InterfacePrinter callback; it rebuilds the receipt image from the current
        // fields on each call.
        generateImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // stop() halts the queue's dispatchers, so requests still pending are no longer
            // processed.
            requestQueue.stop();
            // Donations reuses this fragment, so the next view builds a new queue.
            requestQueue = null;
        }
        try {
            // PrinterUtils.conn is static and may not be bound here; the exception from unbinding
            // it is caught and logged.
            getActivity().unbindService(PrinterUtils.conn);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that was never registered throws, so the exception is
            // caught and logged, as with unbinding in onDestroy.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Sends b2 off the main thread. checkIsPrint is set on the first run and cleared when a new
     * payment succeeds, so the bitmap is sent once per payment.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The flag is read and set on the background thread, so each payment sends at most one
            // bitmap through these tasks.
            if(checkIsPrint==false){
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }



}
