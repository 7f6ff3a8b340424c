/*
 * Lets the user pick a donation category, enter an amount, name and phone, and pay for it in two
 * network steps, then print a receipt. A tap on the enquiry button copies the form into fields and
 * calls getInvoice. getInvoice posts the agent credentials and the amount, fills a dialog with the
 * returned amounts, and wires its send button to pay. pay posts those same returned amounts and,
 * on success, prints with the Printer singleton or hands off to PrinterUtils over Bluetooth, which
 * ends in the printImage callback, generateImage and a background print task. onCreateView must
 * run loadLanguage before inflating, then init (which calls assign) before onClick, because the
 * listeners use the views and objects those steps create.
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
import android.text.InputType;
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
 * Implements PrinterUtils.InterfacePrinter so that printerUtils, which gets this fragment through
 * setListner in assign, can call printImage back for Bluetooth printing. Most fields are shared
 * state handed between the click listeners, the network callbacks and the printing methods.
 */
public class frg_food_Bank extends Fragment implements PrinterUtils.InterfacePrinter  {

    Spinner spinner_food_bank;
    Button enq_food_bank , sendRequest;
    Toolbar toolbar;

    String  userID , token ;
    String ProviderID, ProviderName;
    /**
     * Set only in the enquiry click, to the spinner's selected item id plus one, and then copied
     * into ProviderID.
     */
    int chooseID;

    /**
     * shippingValue is written by fixed-amount spinner selections and again by the enquiry click,
     * which always overwrites it with the amount field's text before getInvoice reads it.
     */
    String shippingValue , edit_phone , edit_name;

    SharedPreferences preferences ;
    ProgressDialog progress;
    RequestQueue requestQueue;
    ArrayList<String> types;
    Locale locale ;
    Click_Foodbank itemClick;
    Dialog myDialog;
    /**
     * Filled only from a successful inquiry response. pay sends them back unchanged, and both
     * receipt paths print TotalAmount.
     */
    String Commision,valueCharge,TotalAmount,ServiceCost;
    TextView txt_name,txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    /**
     * ServiceID goes into the inquiry body and into the payment URL path, so both requests target
     * the same service.
     */
    String Tag = "Fragment Food bank" , ServiceID = "28";
    EditText valueDonations;

    EditText phoneDonation;
    EditText nameDonation;

    String type;
    /**
     * Guards BitmapWorkerTask so it prints at most once. pay resets it to false before each
     * Bluetooth print.
     */
    private boolean checkIsPrint = false;
    private Bitmap greyBitmap;
    private PrinterUtils printerUtils;
    /**
     * Holds the spinner position plus one as text, for example position 3 gives "4". pay sends it
     * under the key "Provirder" together with ProviderName.
     */
    String Provirder;
    Printer printer = Printer.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied before inflating, so the layout and the category strings loaded in
        // assign resolve in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_food_bank , container ,false);

        init(view) ;
        onClick();

        return view;

    }

    private void init(View view){
        toolbar = view.findViewById(R.id.toolbar_foodBank);
        spinner_food_bank = view.findViewById(R.id.spinner_food_bank);
        enq_food_bank = view.findViewById(R.id.enquiry_food_bank);
        valueDonations = view.findViewById(R.id.valueOf_donations_foodBank);
        nameDonation = view.findViewById(R.id.name_in_foodbank);
        phoneDonation = view.findViewById(R.id.phone_in_foodBank);
        txt_name = view.findViewById(R.id.txt_name_in_foodbank);

        assign();
    }


    private void assign(){
        // Builds the queue over an HurlStack that uses the socket factory from VolleyNetwork.
        // onDestroyView stops this queue.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null , VolleyNetwork.createSslSocketFactory()));
        progress = new ProgressDialog(getActivity());
        // One dialog is reused for every inquiry. The no-title feature has to be requested here,
        // before getInvoice sets its content view.
        myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The order of this list is a contract: onItemSelected maps index i to provider id i+1 and
        // to the fixed or free amount rules, so inserting or reordering entries shifts both.
        types = new ArrayList<>();
        types.add(getResources().getString(R.string.meat));
        types.add(getResources().getString(R.string.wagabat_madrsya));
        types.add(getResources().getString(R.string.kafara));
        types.add(getResources().getString(R.string.aagl_moaalb));
        types.add(getResources().getString(R.string.aagl));
        types.add(getResources().getString(R.string.sab3));
        types.add(getResources().getString(R.string.sad2a_garya));
        types.add(getResources().getString(R.string.zakat_mal));
        types.add(getResources().getString(R.string.tabar3at_3ama));
        types.add(getResources().getString(R.string.mosahma));
        types.add(getResources().getString(R.string.et3am_shahry));

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity() , types);
        spinner_food_bank.setAdapter(adapter);
        preferences = getActivity().getSharedPreferences("userinfo" , Context.MODE_PRIVATE);
        // When nothing is stored, both values fall back to "0" and are still sent in the request
        // bodies.
        token = preferences.getString("usertoken" , "0");
        userID = preferences.getString("userid" , "0");

        // Defaults to "wireless". pay prints only when this equals "wireless" or "bluetooth"; any
        // other stored value skips printing.
        type = getActivity().getSharedPreferences("printer_shared" , Context.MODE_PRIVATE).getString("printerType" , "wireless");

        // Only "en" gets the left arrow. Every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        printerUtils = new PrinterUtils(getActivity());
        printerUtils.setListner(this);

    }

    private void onClick(){
        spinner_food_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Provirder and ProviderName are refreshed on every selection, so pay always uses
                // the category that was selected last.
                Provirder =  ""+ (position + 1);
                ProviderName = types.get(position);

                Log.e("** provider name" , ProviderName);
                Log.e("** provider id" , Provirder);

                // Positions 0 to 5 and 10 put a fixed amount in the field, lock it and set
                // shippingValue. For example, position 1 shows "130". Positions 6 to 9 clear the
                // field and unlock it for numeric entry, leaving shippingValue as it was until the
                // enquiry click reads the field.
                if(position == 0)
                {
                    valueDonations.setText("150");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "150";
                }
                else if (position == 1)
                {
                    valueDonations.setText("130");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "130";
                }
                else if (position == 2)
                {
                    valueDonations.setText("35");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "35";
                }
                else if (position == 3)
                {
                    valueDonations.setText("27000");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "27000";
                }
                else if (position == 4)
                {
                    valueDonations.setText("23800");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "23800";
                }
                else if (position == 5)
                {
                    // This amount is kept as the text "3400.0", decimal included, and goes into
                    // the inquiry query string exactly as written.
                    valueDonations.setText("3400.0");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "3400.0";
                }
                else if (position == 6)
                {
                    // Clearing the field means the user must type an amount before the enquiry's
                    // non-empty check will pass.
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else if (position == 7)
                {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else if (position == 8)
                {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else if (position == 9)
                {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                    valueDonations.setEnabled(true);
                }
                else if (position == 10)
                {
                    valueDonations.setText("120");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "120";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Requires setListener to have been called with a non-null Click_Foodbank before the
        // toolbar is tapped.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.clickBack_Foodbank();
            }
        });


        enq_food_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the adapter's item id for the selected row plus one, so an id of 0 gives
                // ProviderID "1". This is separate from the position-based Provirder set in
                // onItemSelected.
                chooseID = Integer.parseInt(spinner_food_bank.getSelectedItemId() + "");
                chooseID = chooseID + 1;
                ProviderID = chooseID + "";

                Log.e(Tag, "ID " + ProviderID);

                // The connectivity check runs first, then all three fields must be non-empty.
                // isEmpty only rejects zero-length text, so a field of spaces passes.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    if (!valueDonations.getText().toString().isEmpty() && !phoneDonation.getText().toString().isEmpty() && !nameDonation.getText().toString().isEmpty()) {

                        shippingValue = valueDonations.getText().toString();
                        edit_name = nameDonation.getText().toString();
                        edit_phone = phoneDonation.getText().toString();
                        Log.e("** shippingValue", shippingValue);
                        // The progress dialog shown here is hidden by getInvoice's callbacks on
                        // the success, error and exception paths.
                        progress.ShowProgressDialog(false);
                        getInvoice();
                    } else
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
            }
        });

    }

    private void getInvoice(){
        // The amount travels in the query string as shhipping_val, while the credentials and
        // ServiceId go in the JSON body.
        String mainURL = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue;

        JSONObject js_send = new JSONObject();
        try {
            js_send.put("AgentId" , userID);
            js_send.put("SecretKey" , token);
            js_send.put("ServiceId" , ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, mainURL, js_send, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response enq" , response.toString());

                    String postRespone = response.getString("Response");

                    if (postRespone.equals("Success")) {
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");

                        // getBoolean throws JSONException when the key is missing or not a
                        // boolean. The catch below then hides the progress dialog and no dialog is
                        // shown.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");

                        // Setting the content view inflates fresh views on each inquiry. The views
                        // are looked up again and a new click listener is attached each time, so
                        // sendRequest always refers to the button now on screen.
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill =  myDialog.findViewById(R.id.passport_bill);
                        txt_commision =  myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest =  myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();

                        // When BalancePayable is false the send button is hidden, so the user can
                        // see the amounts but cannot start pay from this dialog.
                        if (!BalancePayable) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // The button is disabled and the dialog dismissed before pay
                                    // runs, so the same invoice cannot start a second payment
                                    // while the request is in flight. The progress dialog stays up
                                    // until pay's callbacks hide it.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                } else
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                            }
                        });

                        progress.HideProgressDialog();
                    }

                    else if (postRespone.equals("Error")) {
                        String error = response.getString("Message");

                        // On this exact message the stored token, id and credit are overwritten
                        // with placeholder values and the Login activity is started. The progress
                        // dialog is not hidden on this branch.
                        if (error.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        }

                        else {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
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
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                progress.HideProgressDialog();
            }
        });
        // Uses a 40 second timeout. With a negative retry count and zero backoff, Volley's
        // DefaultRetryPolicy has no attempt left after the first failure, so the request is never
        // resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000,
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void pay(){
        // ServiceID is placed in the path here rather than in the body.
        String mainURL = "https://payments.example//api/PaymentMobServices/Donations/" + ServiceID + "/Pay";
        JSONObject js_send = new JSONObject();
        try {
            js_send.put("AgentId" , userID);
            js_send.put("SecretKey" , token);
            js_send.put("CustomerName" , edit_name);
            js_send.put("Phone" , edit_phone);
            // The amounts sent are the values from the inquiry response, not the text in the
            // amount field: ServiceAmount carries valueCharge and ActualAmount carries
            // TotalAmount.
            js_send.put("ProviderName" , ProviderName);
            js_send.put("Provirder" , Provirder);
            js_send.put("ServiceAmount" , valueCharge );
            js_send.put("Commission" , Commision);
            js_send.put("ActualAmount" , TotalAmount );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, mainURL, js_send, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("** response pay", response.toString());
                try {
                    String postRespone = response.getString("Response");
                    if (postRespone.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                        // The receipt is printed only after the server reports success. The
                        // wireless path prints synchronously on the main thread, while the
                        // Bluetooth path goes through printerUtils and then printImage.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else {
                            if (type.equals("bluetooth")) {
                                // Resetting the guard lets the next BitmapWorkerTask print once
                                // for this payment.
                                checkIsPrint = false;
                                printerUtils.setBluetooth();
                            }
                        }

                    }

                    else if (postRespone.equals("Error")) {
                        String error = response.getString("Message");

                        if (error.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        }

                        else {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            sendRequest.setClickable(true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progress.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay", error.toString());
                // Re-enables the dialog's send button and hides the progress dialog before showing
                // the error message chosen from the error class.
                sendRequest.setEnabled(true);
                progress.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // Uses a 50 second timeout with the same no-retry setting as the inquiry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);
    }



    /**
     * Maps the paper status to a result: 0 returns "No paper", 2 returns "Printing error", and 1
     * prints unless voltageCheck fails, in which case it returns "Low baterry". Any other status,
     * or an exception caught while printing, ends at "success".
     */
    private String printReciept2() {

        String status1 = "";
        int ret = 0;

        try {
            ret = printer.getPaperStatus();
            if (ret == 0) {
                status1 = "No paper";
                return status1;
            } else if (ret == 1) {

                if (!printer.voltageCheck()) {
                    return "Low baterry";
                }

                String date = GetCurrentDate();
                String time = GetCurrentTime();

                // Uses the text of the spinner's selected item, with string concatenation turning
                // a null selection into "null".
                String provider =  ""+spinner_food_bank.getSelectedItem();


                // The logo is sent first, so it appears at the top of the receipt, followed by the
                // text lines.
                printPhoto(R.drawable.logo_mobiwire);
                printer.printText("  " + "تبرعات تحيا مصر", true);
                printer.printText("  " + provider, true);
                printer.printText("  ", true);
                printer.printText(" قيمة التبرع : " + TotalAmount, true);
                printer.printText(" رقم التليفون : " + phoneDonation.getText().toString(), true);

                printer.printText("--------------------------------", true);
                printer.printText("الوقت                       " + time, true);
                printer.printText("التاريخ                 " + date, true);
                printer.printText("--------------------------------", true);

                printer.printText("             خدمة العملاء", true);
                // The phone and website are passed through reverse before printing. The heading in
                // the image receipt in generateImage uses them unreversed.
                printer.printText("           " + reverse(Info.Phone), true);
                printer.printText("         " + reverse(Info.Website), true);
                printer.printTextCenter(reverse("Powered by bee"), true);
                // Three empty lines are printed after the footer so the last text clears the print
                // head.
                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);

            } else if (ret == 2) {
                status1 = "Printing error";
                return status1;
            }

        } catch (Exception e) {
            Log.e("**err" , e.toString());
        }

        return "success";
    }


    public void setListener(Click_Foodbank itemClick){
        this.itemClick = itemClick;
    }

    private void loadLanguage() {
        // Changes both the JVM default locale and this fragment's resource configuration, which in
        // turn affects getResources lookups elsewhere in the activity.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language is stored, which selects the right arrow in assign.
        return sharedPreferences.getString("key_lang", "ar");
    }

    public String GetCurrentDate(){

        // Locale.US keeps the digits Western whatever the app language is. The pattern gives
        // year-month-day with zero padding, such as 2000-01-09.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date mydate = new java.util.Date();
        long yourmilliseconds = mydate.getTime();
        String date = sdf1.format(yourmilliseconds);

        return date;

    }

    public String GetCurrentTime(){
        String time = null;
        java.util.Date mDate = new java.util.Date();

        // The pattern is a 24-hour clock, so two in the afternoon prints as 14:00.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
        long yourmilliseconds = mDate.getTime();

        time = timeFormatter.format(yourmilliseconds);

        return time;
    }

    /**
     * Reverses the bytes of the string in the platform default charset and decodes them with the
     * same charset. For single-byte characters this reverses the text, for example "abc" becomes
     * "cba".
     */
    public String reverse(String uniJsonStr) {
        byte[] teststr = uniJsonStr.getBytes();
        byte[] revstr = new byte[teststr.length];
        int i = 0;
        while (i < teststr.length) {
            revstr[i] = teststr[teststr.length - i - 1];
            i++;
        }
        return new String(revstr);
    }

    /**
     * The host implements this and registers it with setListener. The fragment calls it when the
     * toolbar is tapped.
     */
    public interface Click_Foodbank{
        void clickBack_Foodbank();
    }
    /**
     * Decodes the drawable and sends its bytes from Utils.decodeBitmap along with its width and
     * height. A null bitmap or any exception is only logged, and nothing is printed.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                    img);
            if(mBitmap != null) {
                byte[] data = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int width = mBitmap.getWidth();
                printer.printImage(data , width , height);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Draws the Bluetooth receipt on a canvas as wide as the background image and 900 pixels tall.
     * Text rows are placed at startHeight plus fixed offsets, with the last row at 30 + 570 = 600.
     * The bitmap is then converted to grey and printed by BitmapWorkerTask.
     */
    public void generateImage() {

        Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = backBitmap.getWidth();
        int height = 900;
        // ARGB_4444 uses 2 bytes per pixel, so a 400 pixel wide canvas takes 400 × 900 × 2 =
        // 720,000 bytes before the grey conversion.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas, getActivity());
        textUtils.initCanvas(bitmap);
        int startHeight = 30;

        //background image
        textUtils.drawImage(bitmap.getWidth());
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String provider = "" + spinner_food_bank.getSelectedItem();

        textUtils.setTextSize(30);
        textUtils.drawTextCenter(provider, startHeight + 140);


        textUtils.setTextSize(25);
        textUtils.drawTextRight("الرقم : " + phoneDonation.getText().toString(), startHeight + 190);
        textUtils.drawTextRight("قيمة التبرع : " + TotalAmount, startHeight + 240);
        textUtils.drawTextCenter("-----------------------------------------", startHeight + 290);

        textUtils.drawTextRight("الوقت : " + time, startHeight + 330);
        textUtils.drawTextRight("التاريخ : " + date, startHeight + 370);
        textUtils.drawTextCenter("-----------------------------------------", startHeight + 410);
        textUtils.drawTextCenter("خدمة العملاء", startHeight + 450);
        textUtils.drawTextCenter(Info.Phone, startHeight + 490);
        textUtils.drawTextCenter(Info.Website, startHeight + 530);
        textUtils.drawTextCenter("Powered by bee", startHeight + 570);


        // The grey bitmap is kept in a field because doInBackground takes no parameters and reads
        // it from there.
        greyBitmap = printerUtils.convertGreyImg(bitmap);
        BitmapWorkerTask task = new BitmapWorkerTask();
        task.execute();

    }

    /**
     * Prints the grey bitmap off the main thread. checkIsPrint is reset for each successful
     * payment, so each payment sends at most one Bluetooth print. Later calls still build the
     * image but skip printing.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a background thread and returns null. There is no onPostExecute, so nothing
         * reaches the UI after the print.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(greyBitmap);
            }
            return null;
        }
    }

    /**
     * Called back by printerUtils, which holds this fragment as its listener since assign. It only
     * builds and prints the image.
     */
    @Override
    public void printImage(){
        generateImage();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers once the view is gone. The null check covers a
        // view that was destroyed before assign ran.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // PrinterUtils.conn is a static connection. unbindService throws when it is not bound
            // to this activity, which is caught and only printed.
            getActivity().unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when PrinterUtils.myDevice was
            // never registered. The catch absorbs that on every stop.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
