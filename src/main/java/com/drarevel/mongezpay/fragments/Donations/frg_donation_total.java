/*
 * Takes a donation amount and phone number, asks the payment server for the fees of the chosen
 * service, and on confirmation pays and prints a receipt. The hosting screen passes ServiceID,
 * ServiceName and hasChildren as arguments. For four fixed IDs a spinner of sub-types appears, and
 * the selected entry's value travels as cType into the pay URL. The inquiry response fills
 * valueCharge, ServiceCost, Commision and TotalAmount; a dialog shows them and payDonation sends
 * them, so an inquiry must succeed before payment. After payment the receipt goes either to the
 * built-in printer as text lines or, for the Bluetooth setting, through PrinterUtils, whose
 * InterfacePrinter callback printImage renders a bitmap receipt that a background task prints.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.drarevel.mongezpay.model.AirChargeCards;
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
 * Implements PrinterUtils.InterfacePrinter so the Bluetooth print path can hand control back to
 * this fragment through printImage.
 */
public class frg_donation_total extends Fragment implements PrinterUtils.InterfacePrinter{


    TextView textDonationName;
    Button btn_inquiry;

    EditText edit_amount, edit_phone;
    Spinner spinnerDonationType;
    Toolbar toolbar;
    ArrayList<AirChargeCards> arrayListTypes;
    ArrayList<String> arrayListStringType;
    SharedPreferences preferences;
    /**
     * Sub-type value sent as the cType query parameter; it stays empty unless the service ID is
     * one of the four that fill the spinner.
     */
    String cType = "";
    ProgressDialog progress;
    Click_totalDonation click_totalDonation;
    RequestQueue requestQueue;
    /**
     * Read from the arguments with a false default; false hides the whole sub-type row.
     */
    Boolean hasChildren;

    /**
     * Fees from the inquiry response, credentials from preferences, the printer type, the entered
     * phone and the invoice id of a successful payment; payDonation and both receipt builders read
     * these fields, so their values only mean something after an inquiry has succeeded.
     */
    String ServiceID, ServiceName, valueCharge, Commision, TotalAmount, ServiceCost, token,
            userID, type, numberPhone,operationID;

    Button sendRequest;

    TextView txt_bill;
    TextView txt_commision;
    TextView txt_serviceCost;
    TextView txt_totalCost;

    Dialog myDialog;
    LinearLayout linDonationType;

    Locale locale;

    /**
     * Printer used by the wireless path in printReciept2 and printPhoto.
     */
    Printer printer = Printer.getInstance();
    private PrinterUtils printerUtils;
    /**
     * Grey-converted receipt bitmap that generateImage stores and BitmapWorkerTask prints.
     */
    private Bitmap b2;
    /**
     * Set to true inside BitmapWorkerTask on its background thread, and set back to false on the
     * main thread before setBluetooth is called.
     */
    private boolean checkIsPrint = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation so that the layout resolves its strings in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donation_total, container, false);
        // init finds the views and then, through assign and getData, loads preferences and
        // arguments; onClick has to follow because its listeners are attached to the toolbar and
        // button found here.
        init(view);
        onClick();
        return view;
    }

    private void init(View view) {

        linDonationType = view.findViewById(R.id.linDonationType);
        btn_inquiry = view.findViewById(R.id.donation_inq);
        spinnerDonationType = view.findViewById(R.id.spinnerDonationType);
        textDonationName = view.findViewById(R.id.donationName);
        toolbar = view.findViewById(R.id.toolbar_donationTotal);
        edit_amount = view.findViewById(R.id.DonationValue);
        edit_phone = view.findViewById(R.id.userPhone);

        assign();
    }

    /**
     * English gets a left-pointing back arrow; any other code, including the default ar, gets a
     * right-pointing one for the right-to-left layout.
     */
    private void assign() {
        //back button
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing credentials default to "0" and are sent to the server as they are; a rejected
        // key is handled in the response listeners.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        //getSharedPreferences method in getting type of printer
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE)
                .getString("printerType", "wireless");
        // One request queue per fragment, built on HurlStack with the socket factory from
        // VolleyNetwork; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(getActivity(),
                new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        progress = new ProgressDialog(getActivity());

        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment as the InterfacePrinter so the Bluetooth path can reach
        // printImage.
        printerUtils.setListner(this);

        // Runs last because it writes into textDonationName, linDonationType and the spinner found
        // in init.
        getData();
    }

    //get service ID from previous fragment
    private void getData() {

        // The arguments must carry ServiceID, because the inquiry click calls ServiceID.equals;
        // with no bundle, nothing here runs and the name label keeps its inflated text.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            ServiceID = bundle.getString("ServiceID");
            ServiceName = bundle.getString("ServiceName");
            hasChildren = bundle.getBoolean("hasChildren", false);


            textDonationName.setText(ServiceName);
            // If hasChildren is true but the ID matches none of the four below, the spinner gets
            // no adapter and arrayListTypes stays null. The click handler only reads them for
            // those four IDs, so cType stays empty.
            if (!hasChildren) {
                linDonationType.setVisibility(View.GONE);

            } else {
                if (ServiceID.equals("180")) {

                    // Each entry pairs a localized label (key) with the sub-type value sent as
                    // cType, and list order becomes spinner order.
                    arrayListTypes = new ArrayList<>();
                    AirChargeCards airChargeCards4_clothes = new AirChargeCards();
                    airChargeCards4_clothes.setKey(getActivity().getResources().getString(R.string.halat_harga));
                    airChargeCards4_clothes.setValue("415");
                    arrayListTypes.add(airChargeCards4_clothes);

                    AirChargeCards airChargeCards1 = new AirChargeCards();
                    airChargeCards1.setKey(getActivity().getResources().getString(R.string.resala_zaka));
                    airChargeCards1.setValue("411");
                    arrayListTypes.add(airChargeCards1);

                    AirChargeCards airChargeCards2 = new AirChargeCards();
                    airChargeCards2.setKey(getActivity().getResources().getString(R.string.resala_sad2a));
                    airChargeCards2.setValue("412");
                    arrayListTypes.add(airChargeCards2);

                    AirChargeCards airChargeCards3 = new AirChargeCards();
                    airChargeCards3.setKey(getActivity().getResources().getString(R.string.resala_aytam));
                    airChargeCards3.setValue("410");
                    arrayListTypes.add(airChargeCards3);
                    setSpinnerData(arrayListTypes);

                } else if (ServiceID.equals("178")) {
                    arrayListTypes = new ArrayList<>();
                    AirChargeCards airChargeCards5 = new AirChargeCards();
                    airChargeCards5.setKey(getActivity().getResources().getString(R.string.zaka_magdy));
                    airChargeCards5.setValue("418");
                    arrayListTypes.add(airChargeCards5);

                    AirChargeCards airChargeCards6 = new AirChargeCards();
                    airChargeCards6.setKey(getActivity().getResources().getString(R.string.donation_magdy));
                    airChargeCards6.setValue("294");
                    arrayListTypes.add(airChargeCards6);

                    AirChargeCards airChargeCards7 = new AirChargeCards();
                    airChargeCards7.setKey(getActivity().getResources().getString(R.string.sadka_magdy));
                    airChargeCards7.setValue("417");
                    arrayListTypes.add(airChargeCards7);

                    setSpinnerData(arrayListTypes);

                } else if (ServiceID.equals("181")) {
                    arrayListTypes = new ArrayList<>();
                    AirChargeCards airChargeCards8 = new AirChargeCards();
                    airChargeCards8.setKey(getActivity().getResources().getString(R.string.masr_zaka));
                    airChargeCards8.setValue("408");
                    arrayListTypes.add(airChargeCards8);

                    AirChargeCards airChargeCards9 = new AirChargeCards();
                    airChargeCards9.setKey(getActivity().getResources().getString(R.string.masr_sadka));
                    airChargeCards9.setValue("409");
                    arrayListTypes.add(airChargeCards9);

                    setSpinnerData(arrayListTypes);

                } else if (ServiceID.equals("179")) {
                    arrayListTypes = new ArrayList<>();
                    AirChargeCards airChargeCards1 = new AirChargeCards();
                    airChargeCards1.setKey(getActivity().getResources().getString(R.string.haya_shfa));
                    airChargeCards1.setValue("414");
                    arrayListTypes.add(airChargeCards1);

                    AirChargeCards airChargeCards2 = new AirChargeCards();
                    airChargeCards2.setKey(getActivity().getResources().getString(R.string.sdaka_shfa));
                    airChargeCards2.setValue("413");
                    arrayListTypes.add(airChargeCards2);
                    setSpinnerData(arrayListTypes);

                }
            }
        }
    }

    /**
     * Copies the labels in list order into a string list, so spinner position i maps back to
     * arrayListTypes.get(i) in the inquiry click handler.
     */
    private void setSpinnerData(ArrayList<AirChargeCards> arrayListTypes) {
        arrayListStringType = new ArrayList<>();
        for (            int i = 0;             i < arrayListTypes.size();             i++) {
            arrayListStringType.add(this.arrayListTypes.get(i).getKey());
        }

        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), arrayListStringType);
        spinnerDonationType.setAdapter(customSpinnerAdapter);
    }

    private void onClick() {

        //back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is delegated to the listener given through setListener, so
                // setListener has to be called before the user taps the arrow.
                click_totalDonation.clickBack_totalDonation();
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first, then that both amount and phone are non-empty; text
                // made only of spaces passes this check.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!edit_amount.getText().toString().isEmpty()
                            && !edit_phone.getText().toString().isEmpty()) {
                        // These are the same four IDs that filled the spinner. For example, ID 181
                        // with its second item selected gives position 1 and cType 409.
                        if (ServiceID.equals("180") ||
                                ServiceID.equals("181") ||
                                ServiceID.equals("179") ||
                                ServiceID.equals("178") ) {
                            int pos = spinnerDonationType.getSelectedItemPosition();
                            cType = arrayListTypes.get(pos).getValue();

                        }
                        numberPhone = edit_phone.getText().toString();
                        // The progress dialog stays up until one of the listeners in inquiry hides
                        // it.
                        progress.ShowProgressDialog(true);
                        // Only the amount goes to the inquiry; the phone is kept in numberPhone
                        // for payDonation and for both receipts.
                        inquiry(edit_amount.getText().toString());
                    } else
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the agent credentials and the service ID, with the amount in the query string. On
     * success it shows the fee breakdown in a dialog whose send button starts payDonation.
     */
    private void inquiry(String shhipping_val) {

        final String inquiryURL = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shhipping_val;

        JSONObject jData = new JSONObject();
        try {
            jData.put("AgentId", userID);
            jData.put("SecretKey", token);
            jData.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                inquiryURL, jData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing key throws JSONException; the catch below only hides the progress
                    // dialog, so the user sees no other feedback.
                    String resp = response.getString("Response");
                    if (resp.equals("Success")) {

                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable decides whether the send button is shown; when it is
                        // false the user can only read the amounts.
                        Boolean balancePayable = response.getBoolean("BalancePayable");

                        // A new dialog is built for each successful inquiry, and myDialog is
                        // overwritten with it.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);

                        //inflate the fields found in the dialog UI
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = myDialog.findViewById(R.id.passport_send);

                        //set TEXT
                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);

                        myDialog.show();

                        // With the send button hidden, payment cannot be started from this dialog.
                        if (!balancePayable)
                            sendRequest.setVisibility(View.GONE);
                        else
                            sendRequest.setVisibility(View.VISIBLE);

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabling the button first stops a second tap from starting
                                    // a second payment before the dialog closes.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    // payDonation reads the fields filled from this response, so
                                    // it pays the amounts shown in this dialog.
                                    payDonation();
                                 } else
                                    Toast.makeText(getActivity(),
                                            getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
                            }
                        });
                        progress.HideProgressDialog();
                    } else if (resp.equals("Error")) {
                        String msg = response.getString("Message");
                        // Matches the exact server message, trailing space included; any other
                        // message is only shown as a toast.
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Overwrites the token and user id with "x" and the credit with "0",
                            // then opens Login.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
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
                // Errors are compared by exact class: timeouts and server errors get their own
                // messages, and everything else gets a generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect)
                            , Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }
        });

        // Allows 40 s per attempt with a negative retry count, which leaves Volley no further
        // attempt after the first timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends the amounts from the last successful inquiry together with the stored phone, with
     * CustomerPhone always empty; a successful result's InvoiceId is kept in operationID.
     */
    private void payDonation() {


        JSONObject jData = new JSONObject();
        try {
            jData.put("AgentId", userID);
            jData.put("SecretKey", token);
            jData.put("ServiceId", ServiceID);
            jData.put("Phone", numberPhone);
            jData.put("CustomerPhone", "");
            jData.put("AmountInServiceProvider", valueCharge);
            jData.put("ActualAmount", TotalAmount);
            jData.put("Commission", Commision);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        String url;

        // Only the four spinner services carry cType. For example, service 178 with its first item
        // selected posts to PayInvoice with cType 418.
        if (ServiceID.equals("180") || ServiceID.equals("181") || ServiceID.equals("179") || ServiceID.equals("178")) {
            url = "https://payments.example//api/PaymentMobServices/PayInvoice?cType=" + cType;
        } else
            url = "https://payments.example//api/PaymentMobServices/PayInvoice";

       JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String resp = response.getString("Response");
                    if (resp.equals("Success")) {
                        String msg = response.getString("Message");
                        operationID = response.getString("InvoiceId");
                        progress.HideProgressDialog();

                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        // The saved printer type picks the path. Wireless prints text at once and
                        // toasts any status other than success; bluetooth resets checkIsPrint and
                        // hands over to PrinterUtils. Any other value prints nothing.
                        if (type.equals("wireless")) {
                            String printStatus = printReciept2();
                            if (!printStatus.equals("success"))
                                Toast.makeText(getActivity(), printStatus, Toast.LENGTH_LONG).show();

                        } else if (type.equals("bluetooth")) {
                            checkIsPrint = false;
                            printerUtils.setBluetooth();
                        }
                    } else if (resp.equals("Error")) {
                        String msg = response.getString("Message");
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            // These flags start Login in a fresh task with the earlier screens
                            // cleared; the inquiry path starts Login without flags.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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
                progress.HideProgressDialog();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect)
                            , Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Allows 120 s per attempt, again with no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);
    }



    /**
     * Changes both the process-wide default locale and the resources' configuration, so the change
     * lasts beyond this fragment.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to ar when no language has been saved.
        return prefs.getString("key_lang", "ar");
    }


    //////////////////////////////
    //// Click Interface /////////
    //////////////////////////////
    public interface Click_totalDonation {
        public void clickBack_totalDonation();

    }

    /**
     * Must be called before the toolbar back arrow is tapped, because its listener calls through
     * click_totalDonation.
     */
    public void setListener(Click_totalDonation click_totalDonation) {
        this.click_totalDonation = click_totalDonation;
    }


    //////////////////////////////
    //// print v2 ///////////////
    //////////////////////////////
    private String printReciept2() {

        // Returns success or a short status message, which payDonation shows as a toast. Paper
        // status 0 or 2, or a failed voltage check, return before anything prints; status 1 with
        // good voltage prints the receipt and breaks out to success.
        try {
            int printerStatus = printer.getPaperStatus();
            switch (printerStatus) {
                case 0:
                    return "No paper";
                case 1:
                    boolean voltage = printer.voltageCheck();
                     if (!voltage) {
                        return "Low baterry";
                    } else {

                        String curentDateandTime = GetCurrentDate();
                        String timeNow = GetCurrentTime();

                        String companyName = ServiceName;
                        String shopNumber = numberPhone;
                        // The amount line prints TotalAmount, the end-user total from the inquiry,
                        // not the provider amount in valueCharge.
                        String operationNumber = TotalAmount;

                        // The logo prints first, followed by the service name, the Arabic-labelled
                        // amount and phone lines, and then time and date between separator lines.
                        printPhoto(R.drawable.logo_fawry_mobiwire);
                        printer.printText("  " + companyName, true);
                        printer.printText("  ", true);
                        printer.printText(" قيمة التبرع : " + operationNumber, true);
                        printer.printText(" رقم التليفون : " + shopNumber, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                       " + timeNow, true);
                        printer.printText("التاريخ                 " + curentDateandTime, true);
                        printer.printText("--------------------------------", true);
                        // Only service 181 gets the extra centred footer, and that text is passed
                        // through reverse before printing.
                        if (ServiceID.equals("181"))
                            printer.printTextCenter(reverse("Powered by bee"), true);

                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);

                        break;
                    }
                case 2:
                    return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
            return "Printing error";
        }
        return "success";
    }

    public String GetCurrentDate() {
        Date now = new Date();
        // Locale.US keeps ASCII digits whatever default locale loadLanguage has set; the pattern
        // gives a zero-padded year-month-day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(now.getTime());
    }

    public String GetCurrentTime() {
        Date now = new Date();
        // Uses 24-hour hours and minutes, so a quarter past two in the afternoon prints as 14:15.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return simpleDateFormat.format(now.getTime());
    }

    /**
     * Reverses the default-charset bytes rather than the characters; for ASCII text this mirrors
     * the string, so abc becomes cba.
     */
    public String reverse(String name) {
        byte[] strAsByteArray = name.getBytes();
        byte[] result = new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];

        return new String(result);

    }

    /**
     * @param nResourceId drawable resource id of the image to print
     */
    public void printPhoto(int nResourceId) {
        // Failures are logged rather than thrown, so the text lines that follow in printReciept2
        // still print when the logo fails.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    nResourceId);
            if (null != bmp) {
                // Utils.decodeBitmap supplies the byte form passed to the printer, together with
                // the bitmap's own width and height.
                byte[] bmpByte = Utils.decodeBitmap(bmp);

                int mHeight = bmp.getHeight();
                int mWidht = bmp.getWidth();
                printer.printImage(bmpByte, mWidht, mHeight);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Draws the Bluetooth receipt onto a bitmap, converts it to grey through printerUtils, and
     * prints it off the main thread.
     */
    public void generateImage() {


        Bitmap Image1 = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // The bitmap takes the width of the newimage drawable and a fixed height of 900 pixels;
        // imgHeight holds that width and imWidth that height.
        int imgHeight = Image1.getWidth(), imWidth = 900;
        Bitmap b = Bitmap.createBitmap(imgHeight, imWidth, Bitmap.Config.ARGB_4444);


        Canvas c = new Canvas(b);
        // TextUtils is tied to this canvas and bitmap before any text is drawn.
        TextUtils tx = new TextUtils(c, getActivity());
        tx.initCanvas(b);
        tx.drawImage(b.getWidth());
        String curentDateandTime = GetCurrentDate();
        String timeNow = GetCurrentTime();

        String companyName = ServiceName;
        String shopNumber = numberPhone;
        String operationNumber = TotalAmount;


        // Rows sit at fixed y positions from 170 to 600, with size 30 for the title and 25 for the
        // rest; the last row at 600 stays inside the 900-pixel height.
        tx.setTextSize(30);
        tx.drawTextCenter(companyName, 170);
        tx.setTextSize(25);
        tx.drawTextRight("الرقم : " + shopNumber, 220);
        tx.drawTextRight("قيمة التبرع : " + operationNumber, 270);
        tx.drawTextCenter("-----------------------------------------", 320);
        tx.drawTextRight("الوقت : " + timeNow, 360);
        tx.drawTextRight("التاريخ : " + curentDateandTime, 400);
        tx.drawTextCenter("-----------------------------------------", 440);
        tx.drawTextCenter("خدمة العملاء", 480);
        // The customer-service phone and website lines come from Info.
        tx.drawTextCenter(Info.Phone, 520);
        tx.drawTextCenter(Info.Website, 560);
        if (ServiceID.equals("181"))
            tx.drawTextCenter("Powered by bee", 600);

        // The grey copy is stored in b2 because BitmapWorkerTask reads the field rather than a
        // task parameter.
        b2 = printerUtils.convertGreyImg(b);
        new BitmapWorkerTask().execute();
    }

    /**
     * The InterfacePrinter callback. Each call rebuilds the image and starts a new task, and
     * checkIsPrint lets only the first task after a payment print.
     */
    @Override
    public void printImage() {
        generateImage();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, so pending inquiry or payment requests are not
        // processed after destruction. unbindService throws when the connection is not bound, so
        // that call is wrapped.
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        try {
            getActivity().unbindService(PrinterUtils.conn);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when Bluetooth printing was never used; the catch absorbs it.
        try {
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs printPicCode on the AsyncTask background thread so the Bluetooth print does not block
     * the UI thread.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // checkIsPrint is reset on each successful payment, so each payment prints at most one
            // Bluetooth receipt.
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(b2);
            }
            return null;
        }
    }
}
