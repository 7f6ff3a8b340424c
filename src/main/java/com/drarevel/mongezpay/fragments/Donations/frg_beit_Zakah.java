/*
 * Runs a donation payment screen for two charity providers picked from a spinner. The pay button
 * checks connectivity and the three input fields, then getInvoice posts an inquiry whose reply
 * fills a confirmation dialog, and that dialog's send button calls pay. Both requests use one
 * Volley queue built in assign and the credentials read from the userinfo preferences. The amounts
 * the inquiry returns are kept in fields that pay later sends back. A successful payment prints a
 * receipt, either as text sent straight to the built-in printer (printReciept2) or, for Bluetooth,
 * as a bitmap rendered in generateImage and printed on a background task.
 */
package com.drarevel.mongezpay.fragments.Donations;

import android.annotation.SuppressLint;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * Implements PrinterUtils.InterfacePrinter so the PrinterUtils created in assign can call
 * printImage on this fragment.
 */
public class frg_beit_Zakah extends Fragment implements PrinterUtils.InterfacePrinter{
    Toolbar toolbar;
    EditText value,phone,edit_name;
    Spinner spinner;
    /**
     * Printer kind from the printer_shared preferences, "wireless" when unset; pay compares it
     * with "wireless" and "bluetooth", and any other value skips printing.
     */
    String type;
    String ProviderName;
    int chooseID;
    /**
     * Provider number as a string, "1" or "2"; it chooses ProviderName and the receipt title, and
     * pay sends it as Provirder.
     */
    String Provirder;
    Button pay_beitZakah,sendRequest;
    /**
     * Sent as ServiceId in the inquiry body and placed in the pay URL path, so both requests refer
     * to the same service.
     */
    String ServiceID="30";

    /**
     * Amount text exactly as typed, appended to the inquiry URL as the shhipping_val query
     * parameter.
     */
    String shippingValue;
    Click_beitZakah itemClick;

    TextView txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    /**
     * The amount fields are filled from the inquiry reply in getInvoice and read later by pay and
     * both receipt builders, so pay must run only after a successful inquiry.
     */
    String TotalAmount,token, userID,valueCharge,Commision,ServiceCost;
    String txt_name,txt_phone;

    SharedPreferences preferences;
    ProgressDialog progress;
    RequestQueue requestQueue;
    Dialog myDialog;

    String Tag = "Fragment Beit Zkah";

    /////////////////////////////
    private Bitmap greyBitmap;
    /**
     * Shared built-in printer used only by the wireless path, through printReciept2 and
     * printPhoto.
     */
    Printer printer = Printer.getInstance();
    private PrinterUtils printerUtils;
    /**
     * BitmapWorkerTask sets this to true on its first run, so later printImage callbacks for the
     * same payment print nothing.
     */
    private boolean checkIsPrint = false;
    /////////////////////////////

    Locale locale;



    //..............................................................................................//

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before inflate so the layout and the strings read in assign resolve in the
        // saved language.
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_beit_za2a, container, false);
        // init binds the views and assign builds the queue, spinner adapter and printer helper
        // that onClick's listeners use, so init has to come first.
        init(v);
        onClick();
        return v;
    }

    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_beit);
        spinner = v.findViewById(R.id.Spinner_beitZakah);
        value = v.findViewById(R.id.value_beitZakah);
        phone = v.findViewById(R.id.phone_num_beitZakah);
        pay_beitZakah = v.findViewById(R.id.pay_beitZakah);
        edit_name = v.findViewById(R.id.beit_name);

        assign();
    }


    private void assign() {

        progress = new ProgressDialog(getActivity());
        if (requestQueue == null) {
            // The HurlStack takes its HTTPS socket factory from VolleyNetwork, and every request
            // in this fragment goes through this queue.
            requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }

        // Entry order sets the provider number: if the adapter's item ids follow positions, the
        // first entry becomes "1" and the second "2" in the pay handler, so reordering these lines
        // swaps providers.
        ArrayList<String> SpinnerValue = new ArrayList<>();
        SpinnerValue.add(getResources().getString(R.string.beit_sadkat));
        SpinnerValue.add(getResources().getString(R.string.beit_zakah));

        CustomSpinnerAdapter spinner_adapter = new CustomSpinnerAdapter(getActivity(), SpinnerValue);
        spinner.setAdapter(spinner_adapter);

        // Any language other than en, including the default ar, gets the right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing values default to "0"; both requests send them as AgentId and SecretKey.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        String printervalue = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        type = printervalue;
        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment so that PrinterUtils can reach printImage for Bluetooth
        // printing.
        printerUtils.setListner(frg_beit_Zakah.this);

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemClick is set only through setListener, so the host must call it before the
                // arrow can be tapped.
                itemClick.clickBack_beitZaka();
            }
        });

        pay_beitZakah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, then phone, amount and name must all be
                // non-empty; text made only of spaces counts as filled.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!phone.getText().toString().isEmpty() && !value.getText().toString().isEmpty() && !edit_name.getText().toString().isEmpty()){

                        // The progress dialog stays up until getInvoice's response or error
                        // handler hides it.
                        progress.ShowProgressDialog(false);

                        // Worked example: if the second entry has id 1, chooseID is 1 + 1 = 2 and
                        // Provirder becomes "2".
                        chooseID = Integer.parseInt("" + spinner.getSelectedItemId())+1;
                        Provirder=""+chooseID;

                        shippingValue = value.getText().toString();


                        txt_name= edit_name.getText().toString();
                        txt_phone = phone.getText().toString();

                        // Any other number keeps ProviderName from an earlier tap, or null on the
                        // first tap.
                        if (Provirder.equals("1")){
                            ProviderName="بيت الصدقات - الأزهر";
                        }else if (Provirder.equals("2")){
                            ProviderName="بيت الزكاة - الأزهر";
                        }

                        getInvoice();
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the credentials and service id, with the typed amount in the query string, and on
     * success shows the fee breakdown dialog whose send button leads to pay.
     */
    private void getInvoice() {

        String urlenquire = "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shippingValue;
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("AgentId", userID);
            parameters.put("SecretKey", token);
            parameters.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlenquire, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response enq", response.toString());
                    // A reply without a Response key throws JSONException, which the catch below
                    // handles by hiding the progress dialog.
                    String responseCode = response.getString("Response");

                    // The amounts stay strings and are shown and later sent unchanged; no
                    // arithmetic is done on them here.
                    if (responseCode.equals("Success")) {

                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // org.json's getBoolean accepts true/false or the strings "true"/"false";
                        // any other value throws into the catch.
                        Boolean balancePayable = response.getBoolean("BalancePayable");

                        //------------------dialog------------------
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);

                        myDialog.show();

                        // When the reply marks the balance as not payable, the send button is
                        // hidden, so pay cannot be started from this dialog.
                        if (!balancePayable) {
                            sendRequest.setVisibility(View.GONE);

                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabling the button before pay stops a second tap from
                                    // sending the payment twice; the dialog closes and the
                                    // progress dialog covers the wait.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // Hidden only after the dialog is built; tapping send shows it again for
                        // the payment.
                        progress.HideProgressDialog();

                    } else if (responseCode.equals("Error")) {

                        String ResMsg = response.getString("Message");
                        // The message is compared exactly, including the trailing space; a match
                        // replaces token and user id with "x", sets credit to "0" and opens Login
                        // instead of showing a toast.
                        if (ResMsg.equals("Invalied SecretKey ")){
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        }else {
                            Toast.makeText(getActivity(), ResMsg, Toast.LENGTH_SHORT).show();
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
                // Exact class comparison, so subclasses of TimeoutError or ServerError get the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }
        });
        // 40-second timeout; with a max retry count of -1 Volley's retry check fails at once, so
        // the inquiry is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(40 * 1000, -1, 0.0f));
        requestQueue.add(request);

    }

    /**
     * Sends the customer name and phone, the provider and the amounts captured from the inquiry
     * reply; ServiceAmount, Commission and ActualAmount go back exactly as the inquiry returned
     * them.
     */
    private void pay() {
        String url = "https://payments.example//api/PaymentMobServices/Donations/"+ServiceID+"/Pay";

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("AgentId", userID);
            parameters.put("SecretKey", token);
            parameters.put("CustomerName",txt_name);
            parameters.put("Phone", txt_phone);
            parameters.put("ProviderName",ProviderName);
            parameters.put("Provirder", Provirder);
            parameters.put("ServiceAmount", valueCharge);
            parameters.put("Commission", Commision);
            parameters.put("ActualAmount",TotalAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay", response.toString());
                try {
                    String responseCode = response.getString("Response");
                    // On success the receipt path depends on type: wireless prints at once on the
                    // built-in printer, while bluetooth resets checkIsPrint and hands over to
                    // PrinterUtils.
                    if (responseCode.equals("Success")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                        if (type.equals("wireless")) {
                            printReciept2();

                        } else if (type.equals("bluetooth")) {
                            checkIsPrint = false;
                            printerUtils.setBluetooth();

                        }
                    }
                    else if (responseCode.equals("Error")) {

                        String ResMsg = response.getString("Message");

                        // Same session reset as in getInvoice, but this comparison has no trailing
                        // space.
                        if (ResMsg.equals("Invalied SecretKey")){
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        }else {
                            Toast.makeText(getActivity(), ResMsg, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            sendRequest.setClickable(true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progress.HideProgressDialog();
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay", error.toString());
                sendRequest.setClickable(true);
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // 50-second timeout for the payment, again with no retries, so Volley never sends the
        // payment request a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, -1, 0.0f));
        requestQueue.add(request);

    }

    //.....................................................


    ///// interface
    // onClick
    public interface Click_beitZakah {
        /**
         * Called when the toolbar's navigation arrow is tapped; the host decides what going back
         * means.
         */
        void clickBack_beitZaka();
    }

    /**
     * Stores the host's callback, which the navigation handler calls directly.
     */
    public void setListener(Click_beitZakah itemClickListener) {
        itemClick = itemClickListener;
    }

    //..................................loadLanguage
    private void loadLanguage() {
        String languageCode = getLangCode();
        locale = new Locale(languageCode);
        // setDefault changes the default locale for the whole process, and updateConfiguration
        // rewrites the shared Resources, so the choice also reaches other screens using them.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    // check language
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return sharedPreferences.getString("key_lang", "ar");
    }


    //---------------------------------- printer type 2 ---------------------------
    private String printReciept2() {

        // Prints only when the paper status is 1 and the voltage check passes; status 0 and 2
        // return their messages, and any other status or any exception returns "success" without
        // printing.
        try {
            String title = "";

            switch (printer.getPaperStatus()) {
                case 1:
                    if (!printer.voltageCheck()) {
                        return "Low baterry";
                    } else {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // Same mapping as the pay handler; any other value leaves the printed
                        // title empty.
                        if (Provirder.equals("1")) {
                            title = "بيت الصدقات - الأزهر";
                        }else if (Provirder.equals("2")){
                            title = "بيت الزكاة - الأزهر";
                        }

                        printPhoto(R.drawable.logo_mobiwire);
                        printer.printText("  " + title, true);
                        printer.printText("  ", true);
                        // The amount printed is TotalAmount, the end-user total from the inquiry,
                        // and the phone is read from the field as it stands now.
                        printer.printText(" قيمة التبرع : " + TotalAmount, true);
                        printer.printText(" رقم التليفون : " + phone.getText().toString(), true);
                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                        " + time, true);
                        printer.printText("التاريخ                  " + date, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // The Info phone and website pass through reverse before printing, unlike
                        // the Arabic lines.
                        printer.printText("           " + reverse(Info.Phone), true);
                        printer.printText("         " + reverse(Info.Website), true);
                        printer.printTextCenter(reverse("Powered by bee"), true);
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                        return "success";
                    }
                case 0:
                    return "No paper";
                case 2:
                    return "Printing error";
                default:
                    return "success";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
            return "success";
        }
    }


    @SuppressLint("SimpleDateFormat")
    public String GetCurrentDate() {

        Date date = new Date();

        // Locale.US keeps Western digits even when loadLanguage has made Arabic the default
        // locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetCurrentTime() {

        Date date = new Date();

        // 24-hour hours and minutes, also fixed to Locale.US digits.
        return new SimpleDateFormat("HH:mm", Locale.US).format(date.getTime());
    }

    /**
     * Reverses the bytes of the platform-default encoding, not the characters; for single-byte
     * text this reverses the string, so "bee" becomes "eeb".
     */
    public String reverse(String s) {
        byte[] strAsByteArray = s.getBytes();
        byte[] result = new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        }
        return new String(result);
    }


    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and sends those bytes with the
     * bitmap's width and height; a resource that cannot be decoded is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), img);
            if(bitmap!=null){
                byte[] command = Utils.decodeBitmap(bitmap);
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                printer.printImage(command, w, h);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Builds the Bluetooth receipt: a bitmap as wide as the template, text drawn at fixed heights,
     * converted to grey, then handed to BitmapWorkerTask.
     */
    public void generateImage() {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        // Width follows the template image. The height is fixed at 900 px, and every text y
        // position below, up to 600, must stay inside it.
        Bitmap icon = Bitmap.createBitmap(bitmap.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(icon);

        TextUtils textUtils = new TextUtils(canvas, getActivity());
        textUtils.initCanvas(icon);
        textUtils.drawImage(icon.getWidth());

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        // Uses ProviderName from the pay tap, whereas printReciept2 takes its title from
        // Provirder.
        String title = ProviderName;

        // The title uses size 30 and the body lines size 25, with rows 40 to 50 px apart from y
        // 170 down to 600.
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(title, 170);
        textUtils.setTextSize(25);
        textUtils.drawTextRight("الرقم : " + phone.getText().toString(), 220);
        textUtils.drawTextRight("قيمة التبرع : " + TotalAmount, 270);
        textUtils.drawTextCenter("-----------------------------------------", 320);
        textUtils.drawTextRight("الوقت : " + time, 360);
        textUtils.drawTextRight("التاريخ : " + date, 400);
        textUtils.drawTextCenter("-----------------------------------------", 440);
        textUtils.drawTextCenter("خدمة العملاء", 480);
        textUtils.drawTextCenter(Info.Phone, 520);
        textUtils.drawTextCenter(Info.Website, 560);
        textUtils.drawTextCenter("Powered by bee", 600);


        // Kept in a field so the task can read it after this method returns.
        greyBitmap = printerUtils.convertGreyImg(icon);
        BitmapWorkerTask mBitmapWorkerTask = new BitmapWorkerTask();
        mBitmapWorkerTask.execute();
    }

    @Override
    public void printImage() {
        // Each callback builds a new image, but BitmapWorkerTask prints only while checkIsPrint is
        // false.
        generateImage();
    }

    // prints the generated receipt image off the main thread, only once
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // checkIsPrint is reset for each successful payment, so every payment prints one
            // Bluetooth receipt.
            if (!checkIsPrint) {
                checkIsPrint = true;
                // Runs on the background thread, so the screen stays responsive while the image is
                // sent to the Bluetooth printer.
                printerUtils.printPicCode(greyBitmap);
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            // Donations reuses this fragment, so the next view builds a new queue.
            requestQueue = null;
        }
        try{
            // unbindService throws when PrinterUtils.conn is not bound; the catch absorbs that, so
            // the fragment can also be destroyed when it never printed.
            getActivity().unbindService(PrinterUtils.conn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            // unregisterReceiver throws IllegalArgumentException when PrinterUtils.myDevice was
            // never registered, for example when no Bluetooth print happened; the catch absorbs
            // it.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
