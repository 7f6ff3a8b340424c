/*
 * Sells prepaid charge cards for one of four mobile networks and then prints or shares them.
 * onCreate sets the locale and binds the views, and assign() starts a Volley GET that fills the
 * value spinner. The details button posts an invoice request and shows a cost dialog; confirming
 * it sends a Retrofit payment call, and the call chosen depends on the "Type" string the card-list
 * response returned. Each successful payment rebuilds arrayListCounter, and the printing code
 * reads that list. Output goes to the built-in printer through printReciept2, to Bluetooth images
 * through printImage and generateImage, or to a shared image through generateImageShare, and both
 * printing and sharing end on the Result screen. Values such as code, CRSN, amount, totalAmount
 * and operationID are shared fields that each step overwrites, so the order of calls decides what
 * gets printed.
 */
package com.drarevel.mongezpay.activities.ChargeCards;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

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
import com.drarevel.mongezpay.Network.Api;
import com.drarevel.mongezpay.Network.Service;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.PrinterBluetooth.PrinterUtils;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.adapter.adapter_chargeCards;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.CardCounter;
import com.drarevel.mongezpay.model.ChargeCards.CardCollection;
import com.drarevel.mongezpay.model.ChargeCards.PayCards;
import com.drarevel.mongezpay.model.CustomSpinnerAdapter;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.Utils;
import com.drarevel.mongezpay.printer_type2.Printer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The adapter callback getPosition is implemented empty. The printer interface's printImage is the
 * entry point for Bluetooth printing once PrinterUtils calls back into this listener.
 */
public class charge_cards extends AppCompatActivity implements adapter_chargeCards.InterfacePositionCard,PrinterUtils.InterfacePrinter  {
    /**
     * Printer singleton used by the wireless path, meaning printReciept2 and printPhoto; the
     * Bluetooth path goes through printerUtils instead.
     */
    private Printer printer = Printer.getInstance();
    /**
     * Separate from progress: it is shown before a multi-card wireless print and hidden by
     * printReciept2 once the last card has been handled.
     */
    private ProgressDialog progressPrint;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private Button show_details;
    private TextView typeNetwork,txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    private Dialog myDialog;
    private Button yes,no;
    private String userID,token;
    /**
     * Holds the "Value" of each card-list entry, in the same order as the keys in values, so the
     * confirm handler can look up the selected card's type by index. It is filled only for the
     * typed providers listed in getNewCards.
     */
    private ArrayList arr_type;
    /**
     * type is the printer kind from the "printer_shared" preferences, with "wireless" as the
     * default. cType is the arr_type entry chosen when the payment is confirmed.
     */
    private String type,cType;
    private Spinner spinner_value_cardCh,spinnerNum;
    private String code;
    private Api apiRetrofit;
    private ProgressDialog progress;
    private ArrayList<String> values;
    /**
     * ServiceID is set from the key_card extra and stays null for any value other than 1 to 4.
     * typeService starts as "" so its equals checks are safe before the card list arrives.
     */
    private String ServiceID,typeService="";
    /**
     * These are filled from the invoice response. The printing code later reloads amount and
     * totalAmount from each arrayListCounter entry, so after printing they hold the last printed
     * card's values.
     */
    private String amount,cost,totalAmount;
    private String returns,operationID;
    /**
     * Numeric card value parsed from the selected spinner label. It picks the recharge instruction
     * text in printReciept2 and generateImage by exact comparison, for example 5.0 or 10.0.
     */
    private Double valueCard;
    /**
     * value_ID is the selected spinner item id and serves as the index into arr_type. network_ID
     * is copied from position when details are requested and then drives every receipt layout.
     */
    private int value_ID,network_ID;
    /**
     * index is the cursor into arrayListCounter for the recursive wireless printing, starting at
     * 0. position is the key_card extra, where 1 to 4 select the network.
     */
    private int index = 0,position;
    private String centerName;
    /**
     * Selection to restore after the card list loads. It is passed on to Result so the screen can
     * come back with the same value selected.
     */
    private int SpinnerPosition;
    private String CRSN;
    private String countNum;
    private PrinterUtils printerUtils;
    /**
     * Set to true by the first BitmapWorkerTask. While it stays true, later tasks skip printing;
     * no shown code resets it.
     */
    private boolean checkIsPrint = false;
    private Bitmap greyBitmap;
    /**
     * Cards bought by the last payment. Entry 0 is the main card from the top-level response,
     * followed by each CardCollection item whose Response is "Success".
     */
    private ArrayList<CardCounter> arrayListCounter;
    /**
     * Lazily created by getRequestQueue and shared by both Volley requests; onDestroy stops it.
     */
    private RequestQueue sharedQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView so the layout and strings inflate in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_charge_cards);
        // init binds the views and then calls assign, which may already start the network load;
        // onClick runs afterwards, so its listeners attach to views that are already bound.
        init();
        onClick();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbar_choose_charging);
        show_details = findViewById(R.id.btn_showDetails_cardCh);
        typeNetwork = findViewById(R.id.typeNetwork);
        spinner_value_cardCh=findViewById(R.id.spinner_value_cardCh);
        spinnerNum = findViewById(R.id.spinnerNumCards);
        assign();
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation returns to the category screen with CLEAR_TOP and CLEAR_TASK, so
                // this screen is not left on the back stack.
                Intent intent = new Intent(charge_cards.this,category_chargeCard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no card list loaded there is no value to ask for.
                if (spinner_value_cardCh.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The label is turned into a number by skipping non-digits and keeping the
                    // first numeric run; for example, a label "10 L.E" gives 10.0.
                    String selected = "" + spinner_value_cardCh.getSelectedItem();
                    valueCard = getDoubleFromString(selected);
                    // getSelectedItemId returns a long; it goes through a string to become an int,
                    // and it is used later as the index into arr_type.
                    value_ID = Integer.parseInt("" + spinner_value_cardCh.getSelectedItemId());
                    // The network is captured at this moment, so the receipts below use the
                    // network the invoice was requested for.
                    network_ID = position;
                    SpinnerPosition = spinner_value_cardCh.getSelectedItemPosition();
                    // Non-cancelable progress; getinvoce's callbacks hide it on every path, except
                    // when the session-expiry message leads to the login screen.
                    progress.ShowProgressDialog(false);
                    // The value is sent as its Double text, so 10.0 becomes "10.0" in the query
                    // parameter.
                    getinvoce(""+String.valueOf(valueCard),ServiceID);
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void assign(){
        // Every helper object is created here before any network call, because the response
        // callbacks use progress, values and arr_type.
        progress=new ProgressDialog(this);
        values=new ArrayList<>();
        apiRetrofit = Service.getService().creatRetrofite();
        progressPrint = new ProgressDialog(this);
        arr_type=new ArrayList();
        // The printer type decides whether a paid card goes to printReciept2 ("wireless") or to
        // printerUtils.setBluetooth ("bluetooth"); any other value prints nothing.
        type = getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // When no one is logged in these read "0", and the server then receives "0" as the token
        // and the agent id.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName","0");

        // English uses a left-pointing navigation arrow; any other saved language, "ar" by
        // default, gets the right arrow for right-to-left layout.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Defaults to 0 and is applied with setSelection once getNewCards has filled the spinner.
        SpinnerPosition = getIntent().getIntExtra("SpinnerPosition",0);
        position = getIntent().getIntExtra("key_card", 0);
            // Maps key_card 1 to 4 onto a network label and a ServiceID string sent in every
            // request; other values leave the label unchanged and ServiceID null.
            if (position == 1) {
                typeNetwork.setText(getResources().getString(R.string.card_vod));
                ServiceID = "10";
            } else if (position == 2) {
                typeNetwork.setText(getResources().getString(R.string.card_orange));
                ServiceID = "42";
            } else if (position == 3) {
                typeNetwork.setText(getResources().getString(R.string.card_etislat));
                ServiceID = "43";
            } else if (position == 4) {
                typeNetwork.setText(getResources().getString(R.string.card_we));
                ServiceID = "44";
            }

        // The count spinner is filled before the invoice dialog reads its selection into countNum.
        setSpinnerNum();

        // Registering this activity as the listener lets the Bluetooth flow call back into
        // printImage.
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

        // When offline nothing is loaded, so the value spinner stays empty and the details button
        // shows the fill-all toast.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progress.ShowProgressDialog(false);
            getNewCards();
        }
        else {
            Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }
    private void setSpinnerNum() {
        // Offers counts "1" to "5"; the selected label is later parsed with Integer.parseInt for
        // the payment call.
        ArrayList arrayList = new ArrayList();
        for (int i = 1; i <= 5; i++) {
            arrayList.add("" + i);
        }
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(this, arrayList);
        spinnerNum.setAdapter(customSpinnerAdapter);
    }

    /**
     * Builds one queue per activity on first use, with a HurlStack that uses VolleyNetwork's SSL
     * socket factory; later calls reuse the same queue.
     */
    private RequestQueue getRequestQueue(){
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        return sharedQueue;
    }

    private void getNewCards(){
        RequestQueue requestQueue = getRequestQueue();
        // Token, agent id and ServiceID travel as path segments, and the last segment is the
        // literal text "null".
        String url = "https://payments.example//api/InqueryMobServices/GetNewCard/"+token+"/"+userID+"/"+ServiceID+"/null";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("Response");
                    // Responses whose "Response" is neither "Success" nor "Error" fall through and
                    // leave the progress dialog showing.
                    if (status.equals("Success")) {
                        typeService = response.getString("Type");
                        JSONArray jsonArray = response.getJSONArray("CardList");
                        // For these six Type values, each entry's Value is collected into arr_type
                        // in step with its Key, so index i means the same card in both lists. The
                        // confirm handler checks the same six values before reading arr_type.
                        if (typeService.equals("Cp") || (typeService.equals("Momken"))||typeService.equals("BEE")||typeService.equals("Masary")||typeService.equals("Smart")|| typeService.equals("tal2a")){
                            ArrayList arrCPValues = new ArrayList();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                arrCPValues.add(jsonObject1.getString("Key"));
                                arr_type.add(jsonObject1.getString("Value"));
                            }
                            // values is replaced, not appended to, so the spinner shows only the
                            // latest response.
                            values = arrCPValues;
                        }else {
                            ArrayList arrValues = new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                arrValues.add(jsonArray.getJSONObject(i).getString("Key"));
                            }
                            values = arrValues;
                        }
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(charge_cards.this,values);
                        adapter.notifyDataSetChanged();
                        spinner_value_cardCh.setAdapter(adapter);
                        // Reselects the position passed in the intent; with no extra this is the
                        // first item.
                        spinner_value_cardCh.setSelection(SpinnerPosition);
                        progress.HideProgressDialog();
                    } else if (status.equals("Error")) {
                        String message = response.getString("Message");
                        // The comparison is exact, including the trailing space. On a match the
                        // stored token and user id become "x" and credit becomes "0", and the
                        // login screen opens in a fresh task.
                        if (message.equals("Invalied SecretKey ")) {
                            progress.HideProgressDialog();
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(charge_cards.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(charge_cards.this, message, Toast.LENGTH_SHORT).show();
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
            public void onErrorResponse(VolleyError err) {
                Log.e("** err cards", err.toString());
                progress.HideProgressDialog();
                // getClass().equals matches the exact class only, so a subclass of TimeoutError or
                // ServerError falls to the generic try-again message.
                if (err.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (err.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the agent id, token and service id as a JSON body, with the card value in the query
     * string. On success it builds the confirm dialog whose yes button starts the payment.
     */
    public void getinvoce(String shipping_val,String serviceID){
        RequestQueue requestQueue = getRequestQueue();
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId",userID);
            object.put("SecretKey",token);
            object.put("ServiceId",serviceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shipping_val, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response",response.toString());
                    String statue = response.getString("Response");
                    if (statue.equals("Success")) {
                        // The value is discarded, but getString throws when "Message" is absent,
                        // which sends a success response without it to the catch block.
                        response.getString("Message");
                        amount = response.getString("AmountInServiceProvider");
                        cost = response.getString("ServiceCost");
                        returns = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        // When the balance is not payable the yes button is hidden and no is
                        // relabeled with the not-enough-credit text, so the dialog can only be
                        // closed.
                        Boolean balancePayable = response.getBoolean("BalancePayable");
                        // A new dialog is built for each successful invoice, and the yes and no
                        // fields are rebound to its buttons.
                        myDialog = new Dialog(charge_cards.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost= myDialog.findViewById(R.id.passport_totalCost);
                        yes =myDialog.findViewById(R.id.yes);
                        no=myDialog.findViewById(R.id.no);

                        txt_bill.setText(""+amount);
                        txt_serviceCost.setText(""+cost);
                        txt_totalCost.setText(""+totalAmount);
                        txt_commision.setText(""+returns);

                        myDialog.show();
                        if (!balancePayable){
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        // The count is captured when the invoice arrives, so changing the count
                        // spinner while the dialog is open does not change the number paid for.
                        countNum = spinnerNum.getSelectedItem().toString();
                        Log.e("** c" , countNum);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                                    // Disabling yes stops a second tap from sending a second
                                    // payment; the progress dialog stays up until the payment
                                    // callback hides it.
                                    yes.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    if (typeService.equals("Cp") || (typeService.equals("BEE")||(typeService.equals("Momken")||(typeService.equals("Masary"))||(typeService.equals("Smart")) ||(typeService.equals("tal2a"))))) {
                                        // value_ID, the adapter's item id, is used as the list
                                        // index; arr_type is filled for these same six types in
                                        // getNewCards.
                                        cType = arr_type.get(value_ID).toString();
                                        Log.e("** ctype",cType);
                                        payUsingCType();
                                    }else {
                                        payWithoutCType();

                                    }
                                }
                                else {
                                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();

                            }
                        });
                        progress.HideProgressDialog();

                    } else if (statue.equals("Error")) {
                        String message = response.getString("Message");
                        // Same credential reset as in getNewCards, but here Login is started
                        // without the task-clearing flags.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(charge_cards.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(charge_cards.this, message, Toast.LENGTH_SHORT).show();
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
            public void onErrorResponse(VolleyError err) {
                Log.e("** err ", err.toString());
                progress.HideProgressDialog();
                if (err.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (err.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 120-second timeout with a maximum of -1 retries and no backoff; Volley retries
        // only while the retry count (0) is at most the maximum, so a timeout is reported at once
        // instead of re-posting the invoice request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, -1, 0f));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * The typed-provider payment passes cType plus the invoice amounts and the parsed count; the
     * empty string fills a parameter position that payWithoutCType also leaves empty.
     */
    private void payUsingCType(){
        Call<PayCards> call = apiRetrofit.payCardCtype(cType,userID,token,ServiceID,"",amount,totalAmount,returns, Integer.parseInt(countNum));
        call.enqueue(new Callback<PayCards>() {
            @Override
            public void onResponse(Call<PayCards> call, retrofit2.Response<PayCards> response) {
                // Hidden first, so every branch below runs with the progress dialog already gone.
                progress.HideProgressDialog();
                if (response.isSuccessful() && response.body() != null){
                    Log.e("** response pay" , response.body().toString());
                    String status= response.body().getResponse();
                    if (status.equals("Success")){
                        code = response.body().getChargeCode();
                        CRSN = response.body().getCardSerial();
                        operationID = response.body().getInvoiceId();
                        String newCode = "";
                        // Removes dashes and spaces from the charge code, so "1234-5678 90"
                        // becomes "1234567890" for printing and for the shared file name.
                        for (int i = 0; i < code.length(); i++) {
                            if (code.charAt(i) == '-' || code.charAt(i) == ' ')
                                continue;
                            newCode = newCode + code.charAt(i);
                        }
                        code = newCode;
                        // The main card takes its cost and total from the invoice, because the
                        // payment response fields read here do not carry them.
                        CardCounter mainCard = new CardCounter();
                        mainCard.setChargeCode(code);
                        mainCard.setResponse(status);
                        mainCard.setCardSerial(CRSN);
                        mainCard.setServiceCost("" + cost);
                        mainCard.setTotalAmount("" + totalAmount);
                        mainCard.setOperationID(operationID);
                        // A new list for each payment, so cards from an earlier purchase in this
                        // activity are not printed again.
                        arrayListCounter = new ArrayList<>();
                        arrayListCounter.add(mainCard);
                        ArrayList<CardCounter> listCards = new ArrayList<>();
                        // Extra cards for counts above one. Only items whose Response is "Success"
                        // are added; the rest are dropped without a message.
                        ArrayList<CardCollection> cardColection = response.body().getCardCollection();
                        for (int i = 0; i < cardColection.size(); i++) {
                            CardCounter card = new CardCounter();
                            CardCollection item = cardColection.get(i);
                            String res = item.getResponse();
                            if (res.equals("Success")){
                                String mess = item.getMessage();
                                card.setMessage(mess);
                                card.setResponse(res);
                                String cardSerial = item.getCardSerial();
                                card.setCardSerial(cardSerial);
                                String operationNum = item.getOperationNumber();
                                card.setOperationNumber(operationNum);
                                String numOfCount = item.getNumberOfCount();
                                card.setNumberOfCount(numOfCount);
                                String invcID = item.getInvoiceId();
                                card.setOperationID(invcID);
                                card.setServiceCost(""+cost);
                                card.setTotalAmount(""+totalAmount);

                                String charge = item.getChargeCode();
                                String newCharge = "";
                                for (int j = 0; j < charge.length(); j++) {
                                    if (charge.charAt(j) == '-' || charge.charAt(j) == ' ')
                                        continue;
                                    newCharge = newCharge + charge.charAt(j);
                                }
                                card.setChargeCode(newCharge);
                                arrayListCounter.add(card);
                            }
                        }
                        Toast.makeText(charge_cards.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // With only the main card, the user chooses print or share. With more,
                        // printing starts at once: wireless prints each card in turn, and
                        // Bluetooth starts PrinterUtils, which has this activity as its listener.
                        if (arrayListCounter.size() == 1){
                            dialogSharePrint();
                        }else {
                            if (type.equals("wireless")) {
                                progressPrint.ShowProgressDialog(true);
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                printerUtils.setBluetooth();
                            }
                        }

                    }
                    else if (status.equals("Error")){
                        String message = response.body().getMessage();
                        if (message.equals("Invalied SecretKey ")){
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(charge_cards.this , Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(charge_cards.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    // Covers a non-2xx HTTP status or an empty body; the payment result is then
                    // unknown to this screen.
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayCards> call, Throwable t) {
                progress.HideProgressDialog();
                Log.e("** err" , t.toString());
                // A timeout gets the not-connected message; any other throwable gets the generic
                // try-again text.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same flow as payUsingCType without the cType argument, for providers whose type is outside
     * the six listed; the two response handlers repeat each other, so a change to one usually
     * belongs in both.
     */
    private void payWithoutCType(){
        Call<PayCards> call = apiRetrofit.payCard(userID,token,ServiceID,"",amount,totalAmount,returns,Integer.parseInt(countNum));

        call.enqueue(new Callback<PayCards>() {
            @Override
            public void onResponse(Call<PayCards> call, retrofit2.Response<PayCards> response) {
                progress.HideProgressDialog();
                if (response.isSuccessful() && response.body() != null){
                    Log.e("** response pay" , response.body().toString());
                    String status= response.body().getResponse();
                    if (status.equals("Success")){
                        arrayListCounter = new ArrayList<>();
                        code = response.body().getChargeCode();
                        CRSN = response.body().getCardSerial();
                        operationID = response.body().getInvoiceId();
                        String newCode = "";
                        for (int i = 0; i < code.length(); i++) {
                            if (code.charAt(i) == '-' || code.charAt(i) == ' ')
                                continue;
                            newCode = newCode + code.charAt(i);
                        }
                        code = newCode;
                        CardCounter mainCard = new CardCounter();
                        mainCard.setChargeCode(code);
                        mainCard.setResponse(status);
                        mainCard.setCardSerial(CRSN);
                        mainCard.setServiceCost("" + cost);
                        mainCard.setTotalAmount("" + totalAmount);
                        mainCard.setOperationID(operationID);
                        arrayListCounter.add(mainCard);
                        ArrayList<CardCounter> listCards = new ArrayList<>();
                        ArrayList<CardCollection> cardColection = response.body().getCardCollection();
                        for (int i = 0; i < cardColection.size(); i++) {
                            CardCounter card = new CardCounter();
                            CardCollection item = cardColection.get(i);
                            String res = item.getResponse();
                            if (res.equals("Success")){
                                String mess = item.getMessage();
                                card.setMessage(mess);
                                card.setResponse(res);
                                String cardSerial = item.getCardSerial();
                                card.setCardSerial(cardSerial);
                                String operationNum = item.getOperationNumber();
                                card.setOperationNumber(operationNum);
                                String numOfCount = item.getNumberOfCount();
                                card.setNumberOfCount(numOfCount);
                                String invcID = item.getInvoiceId();
                                card.setOperationID(invcID);
                                card.setServiceCost(""+cost);
                                card.setTotalAmount(""+totalAmount);

                                String charge = item.getChargeCode();
                                String newCharge = "";
                                for (int j = 0; j < charge.length(); j++) {
                                    if (charge.charAt(j) == '-' || charge.charAt(j) == ' ')
                                        continue;
                                    newCharge = newCharge + charge.charAt(j);
                                }
                                card.setChargeCode(newCharge);
                                arrayListCounter.add(card);
                            }
                        }
                        Toast.makeText(charge_cards.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        if (arrayListCounter.size() == 1){
                            dialogSharePrint();
                        }else {
                            if (type.equals("wireless")) {
                                progressPrint.ShowProgressDialog(true);
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                printerUtils.setBluetooth();
                            }
                        }

                    }
                    else if (status.equals("Error")){
                        String message = response.body().getMessage();
                        if (message.equals("Invalied SecretKey ")){
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(charge_cards.this , Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(charge_cards.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayCards> call, Throwable t) {
                progress.HideProgressDialog();
                Log.e("** err" , t.toString());
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Required by the adapter interface and left empty.
     */
    @Override public void getPosition(int position) { }


    /**
     * Prints the card at index on the built-in printer, waits five seconds and calls itself for
     * the next card; after the last card it opens Result. The returned status text is ignored by
     * the callers shown.
     */
    private String printReciept2(){
        try {
            // Status 0 means no paper, 1 normal and 2 a printing error, per the case comments; any
            // other value skips printing but still runs the continuation below.
            int status = printer.getPaperStatus();
            switch (status) {
                case 0://no paper
                    progress.Diaolg_erro(this);
                    return "No paper";
                case 1://normal
                    // check the voltage
                    boolean isNorVol = printer.voltageCheck();
                    // This return comes before the continuation, so on low voltage no further
                    // cards are printed in this pass and Result is not opened.
                    if (!isNorVol) {
                        return "Low baterry";
                    }

                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    String typeserv = "";
                    String instructions = "";
                    // The instruction text is picked by network and exact card value; for example,
                    // network 3 with 7.0 gets the multi-line text, and 12.0 falls to the short
                    // single-code text.
                    if (network_ID == 1) {
                        typeserv = "كارت فودافون";
                        if (valueCard ==5.0){
                            instructions = "\nلشحن رصيد\n# كود الشحن *858* \nلشحن 160دقيقة لكل الشبكات صالحة لمدة 3 ايام\n# كود الشحن *1*858* \nلشحن 160 فلكس صالحة لمدة 3 ايام\n# كود الشحن *2*858* ";
                        }else if (valueCard ==10.0){
                            instructions = "\nلشحن رصيد\n# كود الشحن *858* \nلشحن 450دقيقة لكل الشبكات صالحة لمدة 7 ايام\n# كود الشحن *1*858* \nلشحن 450فلكس صالحة لمدة 7ايام\n# كود الشحن *2*858* ";
                        }else{
                            instructions = "للشحن اضغط : # كود الشحن *858* ";}
                    }
                    else if (network_ID == 2) {
                        typeserv = "كارت أورنج";
                        instructions = "للشحن اضغط : # كود الشحن *102# ";
                    }
                    else if (network_ID == 3) {
                        typeserv = "كارت اتصالات";
                        if (valueCard ==5.0){
                            instructions = "\nلشحن رصيد\n# كود الشحن *556* \nلشحن 160 مكس صالحة لمدة 3 ايام\n# كود الشحن *1*556* \nلشحن 160 دقيقة صالحة لمدة 3 ايام\n# كود الشحن *2*556* ";
                        }else if (valueCard ==7.0){
                            instructions = "\nلشحن رصيد\n# كود الشحن *556* \nلشحن 300 مكس صالحة لمدة 3 ايام\n# كود الشحن *1*556* \nلشحن 300 دقيقة صالحة لمدة 3 ايام\n# كود الشحن *2*556* ";
                        }else if (valueCard ==10.0){
                            instructions = "\nلشحن رصيد\n# كود الشحن *556* \nلشحن 450 مكس صالحة لمدة 7 ايام\n# كود الشحن *1*556* \nلشحن 450 دقيقة صالحة لمدة 7 ايام\n# كود الشحن *2*556* ";
                        }else {instructions = "للشحن اضغط : # كود الشحن *556* ";}
                    }
                    else if (network_ID == 4) {
                        typeserv = "كارت  وي";
                        instructions = "للشحن اضغط : # كود الشحن *555* ";
                    }

                    // The shared fields are reloaded from the entry at index; both amount and
                    // totalAmount come from getTotalAmount.
                    code = arrayListCounter.get(index).getChargeCode();
                    CRSN = arrayListCounter.get(index).getCardSerial();
                    amount = arrayListCounter.get(index).getTotalAmount();
                    totalAmount = arrayListCounter.get(index).getTotalAmount();
                    operationID = arrayListCounter.get(index).getOperationID();

                    int logo = R.drawable.logo_mobiwire;
                    printPhoto(logo);
                    printer.printText("            "+typeserv,true);
                    printer.printText("رقم الكارت",true);
                    // The charge code is sent to printText with an int argument instead of the
                    // boolean the other lines use.
                    printer.printText(code,2);
                    printer.printText("رقم المسلسل : " + CRSN,true);
                    printer.printText("قيمة الشحن : "+ amount,true);
                    printer.printText("اجمالي التكلفة : "+ totalAmount,true);
                    // Compares against the text "null", which is what a missing invoice id arrives
                    // as here, and skips the operation line in that case.
                    if (!(operationID.equals("null"))) {
                        printer.printText("رقم العملية : " + operationID, true);
                    }
                    printer.printText("--------------------------------",true);
                    printer.printText("الوقت"+"                        "+time,true);
                    printer.printText("التاريخ"+"                  "+date,true);
                    printer.printText("اسم المركز"+" : "+centerName,true);
                    printer.printText(instructions,true);
                    printer.printText("--------------------------------",true);
                    printer.printText("             خدمة العملاء",true);
                    // The phone and website pass through reverse before printing, unlike the
                    // Arabic lines, which are printed as written.
                    printer.printText("           "+reverse(Info.Phone),true);
                    printer.printText("         "+reverse(Info.Website),true);
                    printer.printTextCenter(reverse("Powered by bee"),true);
                    // Three blank lines feed the paper past the tear edge.
                    printer.printText("",true);
                    printer.printText("",true);
                    printer.printText("",true);

                    break;
                case 2://printing error
                    progress.Diaolg_erro(this);
                    return "Printing error";
            }
        }catch (Exception e){
            progress.Diaolg_erro(this);
            Log.e("**err",e.toString());
        }
            // print the remaining cards one after another, then open the result screen
            if (arrayListCounter.size()>0) {
                if (index < arrayListCounter.size() - 1) {
                    try {
                        Thread.sleep(5 * 1000);
                        index = index + 1;
                        printReciept2();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    progressPrint.HideProgressDialog();
                    Intent intent = new Intent(this, com.drarevel.mongezpay.activities.Result.class);
                    // The same extras as onActivityResult, so Result behaves the same after
                    // printing and after sharing.
                    intent.putExtra("keyR",""+"2");
                    intent.putExtra("typeR",network_ID);
                    intent.putExtra("SpinnerPosition", SpinnerPosition);
                    startActivity(intent);
                }
            }
        return "success";
    }

    /**
     * Skips characters up to the first digit, then keeps digits, '.' and ',' (a comma becomes a
     * dot) until any other character. A leading "0" keeps the parse valid, so "EGP 1,5 x" gives
     * "01.5", which is 1.5; an empty or digit-free string gives 0.0; a minus sign is ignored.
     */
    public static double getDoubleFromString(String s) {
        if (TextUtils.isEmpty(s))
            return 0.0;
        int len = s.length();
        String result = "0";
        boolean isNumberFound = false;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (!isNumberFound) {
                if (Character.isDigit(c)) {
                    result += c;
                    isNumberFound = true;
                }
            } else {
                if (Character.isDigit(c) ||
                        (c == '.') ||
                        (c == ',')) {
                    if (c == ',')
                        c = '.';
                    result += c;
                } else
                    break;
            }
        }
        // Two separators, as in "1.2.3", produce "01.2.3", and Double.parseDouble then throws
        // NumberFormatException to the caller.
        return Double.parseDouble(result);
    }

    /**
     * Reverses the string's bytes in the platform charset and decodes them again; for single-byte
     * text this reverses the characters, so "abc" becomes "cba".
     */
    public String reverse(String str) {
        byte[] b1 = str.getBytes();
        byte[] b2 = new byte[b1.length];
        for (int i = 0; i < b1.length; i++) {
            b2[i] = b1[b1.length - i - 1];
        }
        String str2 = new String(b2);
        return str2;
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and sends the bytes with their
     * pixel width and height. A missing resource or any exception is only logged, and the text
     * receipt still prints.
     */
    public void printPhoto(int img){

        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),img);
            if(mBitmap!=null){
                byte[] data = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                printer.printImage(data, w, h);
            }
            else{
                Log.e("Print Photo error", "the file isn't exists");
            }

        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");

        }
    }

    /**
     * Locale.US keeps the digits Western even after loadLanguage has set an Arabic default locale;
     * the same applies to GetCurrentTime.
     */
    public String GetCurrentDate() {
        Date todayDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = df.format(todayDate.getTime());
        return currentDate;
    }
    public String GetCurrentTime() {
        Date todayDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        String currentTime = df.format(todayDate.getTime());
        return currentTime;
    }
    /**
     * The "lang" preferences hold the language code, with "ar" as the default; loadLanguage and
     * the toolbar arrow choice both read it.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

    /**
     * Sets the JVM default locale and the resource configuration, so getString and later
     * formatting without an explicit locale follow the saved language.
     */
    private void loadLanguage() {
        String languageCode = getLangCode();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Draws one Bluetooth receipt for the card currently in the shared fields onto a
     * 900-pixel-tall bitmap as wide as the newimage resource. It then greys the bitmap and prints
     * it on a background task, and printImage calls it once per card.
     */
    public void generateImage() {
        Bitmap resourceImage = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap b = Bitmap.createBitmap(resourceImage.getWidth(), 900, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);

        com.drarevel.mongezpay.PrinterBluetooth.TextUtils textUtils = new com.drarevel.mongezpay.PrinterBluetooth.TextUtils(c,this);
        textUtils.initCanvas(b);
        textUtils.drawImage(b.getWidth());

        String getCurrentDate = GetCurrentDate();
        String getCurrentTime = GetCurrentTime();
        // For networks 2 and 4, nameStr1C3 and nameStr2 stay null; that is harmless because those
        // networks take the single-line branch further down.
        String name = "";
        String nameStr1 = "";
        String nameStr1C1 = null;
        String nameStr1C2 = null;
        String nameStr1C3 = null;
        String nameStr2 = null;

        if (network_ID == 1) {
            name = "كارت فودافون";
            nameStr1 = "*858*code# لشحن رصيد";
            nameStr1C3 = "";
            if (valueCard == 5.0) {
                nameStr1C1 = "لشحن 160د قيقة لكل الشبكات صالحة";
                nameStr1C3 = "*858*1*code# لمدة 3 ايام";

                nameStr1C2 = "لشحن 160 فلكس صالحة لمدة 3 ايام";
                nameStr2 = "*858*2*code#";
            }else if (valueCard == 10.0) {
                nameStr1C1 = "لشحن 450د قيقة لكل الشبكات صالحة";
                nameStr1C3 = "*858*1*code# لمدة 7 ايام";

                nameStr1C2 = "لشحن 450 فلكس صالحة لمدة 7 ايام";
                nameStr2 = "*858*2*code#";
            }else {
                nameStr1 = "*858*code# : للشحن اضغط ";
            }
        }
        else if (network_ID == 2) {
            name = "كارت أورنج";
            nameStr1 = "للشحن اضغط : # كود الشحن *102# ";
            nameStr1C1 = "";
            nameStr1C2 = "";
        }
        else if (network_ID == 3) {
            name = "كارت اتصالات";
            if (valueCard == 5.0) {
                nameStr1 = "*556*code# لشحن رصيد";
                nameStr1C1 = "لشحن 160 مكس صالحة لمدة 3 ايام";
                nameStr1C2 = "لشحن 160 دقيقة صالحة لمدة 3 ايام";
                nameStr1C3 = "*556*1*code#";
                nameStr2 = "*556*2*code#";
            }else if (valueCard == 7.0) {
                nameStr1 = "*556*code# لشحن رصيد";
                nameStr1C1 = "لشحن 300 مكس صالحة لمدة 3 ايام";
                nameStr1C2 = "لشحن 300 دقيقة صالحة لمدة 3 ايام";
                nameStr1C3 = "*556*1*code#";
                nameStr2 = "*556*2*code#";
            }else if (valueCard == 3.0 || valueCard ==3.5) {
                nameStr1 = "*556*code# لشحن رصيد";
                nameStr1C1 = "";
                nameStr1C2 = "";
                nameStr1C3 = "";
                nameStr2 ="";
            }
            else if (valueCard == 10.0) {
                nameStr1 = "*556*code# لشحن رصيد";
                nameStr1C1 = "لشحن 450 مكس صالحة لمدة 7 ايام";
                nameStr1C2 = "لشحن 450 دقيقة صالحة لمدة 7 ايام";
                nameStr1C3 = "*556*1*code#";
                nameStr2 = "*556*2*code#";
            }
            else {
                nameStr1 = "*556*code# : للشحن اضغط ";
            }

        }
        else if (network_ID == 4) {
            name = "كارت وي";
            nameStr1 = "للشحن اضغط : # كود الشحن *555* ";
            nameStr1C1 = "";
            nameStr1C2 = "";
        }

        // move is the baseline y in pixels: the name is at 170, the code label at 220, the code at
        // 270, the serial at 320, the card value at 375, the total at 425 and the operation number
        // at 475.
        int move = 170;
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(name,move);

        move = move + 50;
        textUtils.setTextSize(25);
        textUtils.drawTextRight("كود الشحن : ",move);

        move = move + 50;
        textUtils.setTextSize(35);
        textUtils.drawTextCenter(code,move);

        move = move + 50;
        textUtils.setTextSize(25);
        textUtils.drawTextRight("رقم المسلسل : " + CRSN,move);

        move = move + 55;
        textUtils.setTextSize(45);
        textUtils.drawTextCenter("قيمة الكارت : " + amount,move);

        move = move + 50;
        textUtils.setTextSize(25);
        textUtils.drawTextRight("اجمالي التكلفة : "+ totalAmount,move);

        move = move + 50;
        textUtils.drawTextRight("رقم العملية : " + operationID,move);

        if (network_ID ==3){
            move = move +50;
            if (valueCard == 10.0 || valueCard == 5.0 || valueCard == 7.0) {
                textUtils.drawTextCenter(nameStr1,move);
                move = move + 35;
                textUtils.drawTextCenter(nameStr1C1,move);
                move = move + 35;
                textUtils.drawTextCenter(nameStr1C3,move);
                move = move + 35;
                textUtils.drawTextCenter(nameStr1C2,move);
                move = move + 35;
                textUtils.drawTextCenter(nameStr2,move);
                move = move + 35;
            }else {
                textUtils.drawTextCenter(nameStr1, move);
                move = move + 35;
            }

        }
        else if (network_ID ==1){
            move = move +50;
            if (valueCard == 5.0 || valueCard == 10.0) {
                textUtils.drawTextCenter(nameStr1,move);
                move = move + 35;
                textUtils.drawTextCenter(nameStr1C1,move);
                move = move + 35;
                textUtils.drawTextCenter(nameStr1C3,move);
                move = move + 35;
                textUtils.drawTextCenter(nameStr1C2,move);
                move = move + 35;
                textUtils.drawTextCenter(nameStr2,move);
                move = move + 35;
            }
            else {
                textUtils.drawTextCenter(nameStr1, move);
                move = move + 35;
            }
        }
        else {
            move = move +50;
            textUtils.drawTextCenter(nameStr1,move);
            move = move +35;
        }

        // The separator is drawn at the current move, before the next step, so it sits 35 px below
        // the last instruction line.
        textUtils.drawTextCenter("-----------------------------------------",move);

        move = move + 40;
        textUtils.drawTextRight("الوقت : " + getCurrentTime,move);

        move = move +40;
        textUtils.drawTextRight("التاريخ : " + getCurrentDate,move);

        move = move + 40;
        textUtils.drawTextRight("اسم المركز : " + centerName,move);

        move = move + 40;
        textUtils.drawTextCenter("-----------------------------------------",move);

        move = move + 40;
        textUtils.drawTextCenter("خدمة العملاء",move);

        move = move + 40;
        textUtils.drawTextCenter(Info.Phone,move);

        move = move + 40;
        textUtils.drawTextCenter(Info.Website,move);

        move = move + 50;
        textUtils.drawTextCenter("Powered by bee",move);

        // The grey image is kept in a field that the task reads when it runs, not when it is
        // created.
        greyBitmap = printerUtils.convertGreyImg(b);
        new BitmapWorkerTask().execute();
    }

    /**
     * Sends the grey bitmap to printerUtils off the UI thread; checkIsPrint lets this happen once
     * for each activity instance.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!checkIsPrint) {
                checkIsPrint = true;
                printerUtils.printPicCode(greyBitmap);
            }
            return null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads so pending callbacks do not reach a destroyed
        // activity.
        if (sharedQueue != null)
            sharedQueue.stop();
        try {
            // unbindService throws when the service was never bound, as on the wireless path, so
            // the exception is caught and only logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The receiver may not be registered, for example when Bluetooth was never used, and
            // unregisterReceiver then throws, which is caught here.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void printImage() {
       // Loads each card into the shared fields before generateImage draws it, because
       // generateImage reads those fields rather than taking parameters.
       for (int i = 0; i < arrayListCounter.size(); i++){
           code = arrayListCounter.get(i).getChargeCode();
           CRSN = arrayListCounter.get(i).getCardSerial();
           amount = arrayListCounter.get(i).getTotalAmount();
           operationID = arrayListCounter.get(i).getOperationID();
           totalAmount = arrayListCounter.get(i).getTotalAmount();
           generateImage();
       }
    }

    /**
     * Shown after a single-card purchase. Neither button dismisses the dialog, so print or share
     * can be tapped more than once.
     */
    private void dialogSharePrint(){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose);
        dialog.show();

        Button print = dialog.findViewById(R.id.print);
        Button share = dialog.findViewById(R.id.share);

        print.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (type.equals("wireless")) {
                    // index is at its current value, 0 after a fresh start, and with one card the
                    // continuation goes straight to Result.
                    printReciept2();
                } else if (type.equals("bluetooth")) {
                    printerUtils.setBluetooth();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                shareCard();
            }
        });
    }

    /**
     * With the storage permission already granted the image is generated and shared; otherwise a
     * request is made with code 100, and sharing starts only on a later tap once the permission
     * has been granted.
     */
    public void shareCard(){
        if (ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
        } else {
            generateImageShare();
        }
    }

    /**
     * Draws a white canvas the size of newimage, paints that image and the centred Bluetooth logo
     * on it, and writes centred text lines starting 10 px above the logo's bottom. The result is
     * saved to Downloads and passed to shareImage.
     */
    private void generateImageShare() {
        Bitmap resourceImage  = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap b = Bitmap.createBitmap(resourceImage.getWidth(),resourceImage.getHeight(),Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);

        String name = "";
        if (network_ID == 1){
            name = "كارت فودافون";
        }
        else if (network_ID == 2){
            name = "كارت أورنج";
        }
        else if (network_ID ==3){
            name = "كارت اتصالات";
        }
        else if (network_ID ==4){
            name = "كارت وي";
        }
        String fourth = "رقم العملية  :  " + operationID;
        String third = "قيمة الكارت : "+amount;
        String str1 = "رقم الكارت  :  " + code;
        String str2 = "رقم المسلسل  :  " + CRSN;
        String str3 = "تكلفة الخدمة  :  " + cost;
        String str4 = "اجمالي التكلفة  :  " + totalAmount;

        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
        // Screens narrower than 450 pixels get 16 px text and 40 px line gaps; wider screens get
        // 20 px and 55 px.
        if (getScreenWidth()<450) {
            p.setTextSize(16);
        }else {
            p.setTextSize(20);
        }

        c.drawBitmap(resourceImage,0,0,null);

        Bitmap logo_bee = BitmapFactory.decodeResource(getResources(),R.drawable.logo_bluetooth);
        int first_bee = logo_bee.getHeight();
        // For a logo 120 px tall, the name baseline is at 110 and the card number at 170; the
        // serial is at 210 on a narrow screen or 225 on a wide one.
        int second_bee =first_bee - 10;

        try {
            c.drawBitmap(logo_bee, (resourceImage.getWidth() - logo_bee.getWidth()) / 2, 0, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        float widthbee = p.measureText(name);
        c.drawText(name, (resourceImage.getWidth() - widthbee) / 2, second_bee,p);

        second_bee=60+second_bee;
        float widthStr1 = p.measureText(str1);
        c.drawText(str1, (resourceImage.getWidth() - widthStr1) / 2, second_bee,p);
        if (getScreenWidth()<450) {
            second_bee=40+second_bee;
        }else {
            second_bee=55+second_bee;
        }
        float widthStr2 = p.measureText(str2);
        c.drawText(str2, (resourceImage.getWidth() - widthStr2) / 2, second_bee,p);
        if (getScreenWidth()<450) {
            second_bee=40+second_bee;
        }else {
            second_bee=55 + second_bee;
        }
        float widthStr5 = p.measureText(third);
        c.drawText(third, (resourceImage.getWidth() - widthStr5) / 2, second_bee, p);

        if (getScreenWidth()<450) {
            second_bee=40+second_bee;
        }else {
            second_bee=55 + second_bee;
        }
        float widthStr3 = p.measureText(str3);
        c.drawText(str3,(resourceImage.getWidth() - widthStr3)/2, second_bee,p);

        if (getScreenWidth()<450) {
            second_bee=40+second_bee;
        }else {
            second_bee=55+second_bee;
        }

        float widthStr4 = p.measureText(str4);
        c.drawText(str4, (resourceImage.getWidth() - widthStr4) / 2, second_bee,p);
        if (getScreenWidth()<450) {
            second_bee=40+second_bee;
        }else {
            second_bee=55+second_bee;
        }

        float widthStr6 = p.measureText(fourth);
        c.drawText(fourth, (resourceImage.getWidth() - widthStr6) / 2, second_bee,p);
        if (getScreenWidth()<450) {
            second_bee=40+second_bee;
        }else {
            second_bee=55+second_bee;
        }

        float n= p.measureText("_____________________________");
        c.drawText("_____________________________", (resourceImage.getWidth() - n) / 2, second_bee,p);

        getScreenWidth();
        try {
            // The folder name is the app name plus "Cards", inside the public Downloads directory;
            // mkdirs runs only when the folder is missing.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name)+"Cards");
            if (!file.exists()) {
                file.mkdirs();
                Log.e("** IsCreated", "False");
            }
            // The file is named after the charge code, so sharing the same card again overwrites
            // it; the bitmap is written JPEG-encoded at quality 100.
            FileOutputStream out = new FileOutputStream(new File(file + "/" + "card" + code + ".png"));
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            shareImage(file + "/" + "card" + code + ".png");
        } catch (IOException e) {
            Log.e("** err",e.toString());
        }

    }

    private void shareImage(String path){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,"com.drarevel.mongezpay.provider",file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // Request code 100 routes the chooser's return to onActivityResult, which opens Result.
        startActivityForResult(Intent.createChooser(intent, "Share card with"), 100);
    }

    private int getScreenWidth(){
        DisplayMetrics dimension = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimension);
        // Returns raw pixels, not dp, and generateImageShare compares them with 450.
        return dimension.widthPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The permission request also uses code 100, but its answer arrives through
        // onRequestPermissionsResult, not here, so only the return from the share chooser reaches
        // this branch.
        if (requestCode == 100){

            Intent intent = new Intent(this, com.drarevel.mongezpay.activities.Result.class);
            intent.putExtra("keyR","2");
            intent.putExtra("typeR",network_ID);
            intent.putExtra("SpinnerPosition", SpinnerPosition);
            startActivity(intent);
        }
    }
}
