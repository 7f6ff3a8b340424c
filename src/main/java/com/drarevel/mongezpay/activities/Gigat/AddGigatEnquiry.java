/*
 * Runs a two-step inquiry for service 35. The user picks an area from a fixed list and types a
 * number. The first button fetches the packages for that area and number, and the second asks the
 * server for an invoice on the chosen package's value. onCreate applies the saved language, binds
 * the views, fills the area spinner and reads credentials and privileges from shared preferences
 * before attaching listeners. State passes between the steps through fields. A payable invoice
 * opens AddGigatPay with its amounts, and an invalid-key error wipes the stored credentials and
 * returns to Login.
 */
package com.drarevel.mongezpay.activities.Gigat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.CustomSpinnerAdapter;
import com.drarevel.mongezpay.model.Packages;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGigatEnquiry extends AppCompatActivity {

    /**
     * The area spinner shows entries from arr_gov. Its digits feed both the package request and
     * the final phone number.
     */
    Spinner spinner_gov;
    Spinner spinner_type;
    Toolbar toolbar;
    String phone;
    EditText edit_phone;
    Button btn_add;
    ProgressDialog progressDialog;
    Locale locale;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * This is the value of the selected package, sent as a query parameter on the invoice request.
     */
    String shippingValue;
    String token;
    String userID;
    String serviceID;
    String phoneNum;
    /**
     * Raw list of "code - name" strings. getNum later strips everything but the code from a
     * selected entry.
     */
    ArrayList arr_gov;
    /**
     * arrStringPackages and packagesArrayList are filled in the same loop, so index i in one
     * matches index i in the other. The spinner shows the names, and the invoice click reads the
     * value at the same position.
     */
    ArrayList<String> arrStringPackages;
    ArrayList<Packages> packagesArrayList;
    CustomSpinnerAdapter spinnerTypeAdapter;
    CustomSpinnerAdapter spinnerGovAdapter;
    ScrollView layoutGigat;
    ProgressDialog progressPackages;
    /**
     * gov and phone are captured when packages are requested and then used to build that request's
     * URL.
     */
    String gov;
    /**
     * Holds the last value read for a privilege entry in assign(). It only matters while that loop
     * runs.
     */
    String Turn;

    Button btn_choose_chargeType;
    TextView texttypeCharge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be set before setContentView so the layout inflates with strings from
        // the chosen language.
        loadLanguage();
        setContentView(R.layout.activity_add_gigat_enquiry);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_addGigat);
        spinner_gov = findViewById(R.id.spinner_gov_gigat);
        spinner_type = findViewById(R.id.spinner_type);
        edit_phone = findViewById(R.id.tel_gigat);
        btn_add = findViewById(R.id.btn_gigat);
        layoutGigat = findViewById(R.id.layoutGigat);
        btn_choose_chargeType = findViewById(R.id.choose_chargeType);
        texttypeCharge = findViewById(R.id.texttypeCharge);
        assign();
    }

    private void assign() {
        progressDialog = new ProgressDialog(this);
        progressPackages = new ProgressDialog(this);
        // Every request from this screen goes through this queue. It uses a HurlStack built with
        // the app's own SSL socket factory.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        // Only "en" gets the left arrow. Any other code, including the default "ar", gets the
        // right arrow for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        setDataGov();
        spinnerGovAdapter = new CustomSpinnerAdapter(AddGigatEnquiry.this, arr_gov);
        spinner_gov.setAdapter(spinnerGovAdapter);
        // A missing token or user id reads as "0". Both values are sent to the server as
        // credentials on every request.
        preferences = getSharedPreferences("userinfo", AddGigatEnquiry.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        ArrayList<String> data = getListFromPreference();
        // Each privilege entry is reduced to its digits, so an entry containing only the digits 35
        // yields "35". The page is hidden if any such entry reads "false". An empty list leaves
        // the page visible.
        for (int i = 0; i < data.size(); i++) {
            Turn = progressDialog.getString(data.get(i));
            serviceID = data.get(i).replaceAll("[^0-9]", "");
            // hide the page when this service is turned off for the user
            if (serviceID.equals("35") && Turn.equals("false")) {
                layoutGigat.setVisibility(View.GONE);
            }
        }
    }

    private void onClick() {
        btn_choose_chargeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to know if there is connect or not
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // For example, "84 - Fayoum" becomes "84". These values are read now and not
                    // again when the response arrives.
                    gov = getNum(spinner_gov.getSelectedItem().toString());
                    phone = edit_phone.getText().toString();
                    // The progress dialog stays up until getDataPackages hides it in either its
                    // success or its error listener.
                    progressPackages.ShowProgressDialog(false);
                    getDataPackages();
                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to know if there is connect or not
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Only an empty phone field is rejected. Its length and format are left to the
                    // server.
                    if (edit_phone.getText().toString().isEmpty()) {
                        Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button is made unclickable so a second invoice cannot be requested
                        // while one is pending. Every branch of the invoice listeners that hides
                        // the dialog also restores it.
                        btn_add.setClickable(false);
                        progressDialog.ShowProgressDialog(true);
                        // The selected item id is used as an index into packagesArrayList. This
                        // relies on the adapter returning the position as the id.
                        shippingValue = packagesArrayList.get(Integer.parseInt("" + spinner_type.getSelectedItemId())).getValue();
                        // concatenate area code and phone number to form the full number
                        phoneNum = "0" + getNum(spinner_gov.getSelectedItem().toString()) + "-" + edit_phone.getText().toString();
                        getInvoice(phoneNum, shippingValue);
                    }
                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP and CLEAR_TASK are set so Home is reached without stacking another
                // copy on top of this screen.
                Intent back = new Intent(AddGigatEnquiry.this, Home.class);
                back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(back);
            }
        });
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been saved.
     */
    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", MODE_PRIVATE);
        return pref.getString("key_lang", "ar");
    }

    /**
     * Sends the credentials, the service id and the formatted phone in the JSON body, with the
     * package value in the URL. The response decides between opening the pay screen, showing a
     * message or forcing a new login.
     */
    private void getInvoice(final String phone, String shippingValue) {
        // create request body
        JSONObject param = new JSONObject();
        try {
            param.put("AgentId", userID);
            param.put("SecretKey", token);
            param.put("ServiceId", "35");
            param.put("Phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The package value is appended to the URL as given, without encoding.
        String url = "https://payments-app.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue;
        // create request
        JsonObjectRequest out = new JsonObjectRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** reponse", response.toString());
                    // The "Response" field selects the branch. Any value other than "Success" or
                    // "Error" takes neither branch.
                    String responseNew = response.getString("Response");
                    if (responseNew.equals("Success")) {
                        String Message = response.getString("Message");
                        String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        JSONArray jsonArray = response.getJSONArray("DynamicList");
                        ArrayList<DynamicListItem> arrayList = new ArrayList<>();
                        // Each item's "Name" and "value" are copied into a DynamicListItem. The
                        // list is then passed whole to AddGigatPay as an extra.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DynamicListItem dynamicListItem = new DynamicListItem();
                            JSONObject jsonDynamic = jsonArray.getJSONObject(i);
                            String Name = jsonDynamic.getString("Name");
                            String Dynamicvalue = jsonDynamic.getString("value");
                            dynamicListItem.setName(Name);
                            dynamicListItem.setValue(Dynamicvalue);
                            arrayList.add(dynamicListItem);
                        }
                        // A successful reply still needs BalancePayable true to proceed. Otherwise
                        // the server's Message is shown and the button is re-enabled.
                        if (BalancePayable) {
                            btn_add.setClickable(true);
                            progressDialog.HideProgressDialog();
                            // go to next page pay
                            Intent payIntent = new Intent(AddGigatEnquiry.this, AddGigatPay.class);
                            payIntent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                            payIntent.putExtra("ServiceCost", ServiceCost);
                            payIntent.putExtra("Commission", Commission);
                            payIntent.putExtra("EndUserPay", EndUserPay);
                            payIntent.putExtra("phone", phone);
                            payIntent.putExtra("DynamicList", arrayList);
                            startActivity(payIntent);
                        } else {
                            Toast.makeText(AddGigatEnquiry.this, Message, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btn_add.setClickable(true);
                        }
                    } else if (responseNew.equals("Error")) {
                        String errorMsg = response.getString("Message");
                        // This is an exact string comparison, so the server message must match
                        // character for character, including the trailing space.
                        if (errorMsg.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", AddGigatEnquiry.MODE_PRIVATE);
                            // The token and id are overwritten with "x" and the credit is reset to
                            // "0". The Login screen then starts with the task cleared, so this
                            // screen is not returned to.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent loginIntent = new Intent(AddGigatEnquiry.this, Login.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            AddGigatEnquiry.this.startActivity(loginIntent);
                        } else {
                            Toast.makeText(AddGigatEnquiry.this, errorMsg, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btn_add.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_add.setClickable(true);
                progressDialog.HideProgressDialog();
                // Matching is by exact class, so subclasses of these errors fall through to the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                Log.e("** err", error.toString());
            }
        });
        // Allows a 40-second timeout. A negative retry count with a zero multiplier leaves Volley
        // no retry attempts.
        out.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(out);
    }

    /**
     * Each entry is "area code - name". Only the leading digits are used, through getNum, and the
     * list order is the order shown in the spinner.
     */
    private void setDataGov() {
        arr_gov = new ArrayList<>();
        arr_gov.add("84 - Fayoum");
        arr_gov.add("2 - Cairo");
        arr_gov.add("18 - Badrasheen");
        arr_gov.add("86 - Menia");
        arr_gov.add("66 - Port Said");
        arr_gov.add("96 - Quina");
        arr_gov.add("95 - Luxor");
        arr_gov.add("92 - Wadi");
        arr_gov.add("69 - South");
        arr_gov.add("40 - Gharbia");
        arr_gov.add("3 - Alex");
        arr_gov.add("13 - Qaliobia");
        arr_gov.add("15 - El3sher Men Ramadan");
        arr_gov.add("62 - Suez");
        arr_gov.add("93 - souhag");
        arr_gov.add("82 - Beni Souif");
        arr_gov.add("65 - Red Sea");
        arr_gov.add("50 - Daqahlia");
        arr_gov.add("57 - Damietta");
        arr_gov.add("47 - Kafr El - Sheikh");
        arr_gov.add("88 - Assiut");
        arr_gov.add("97 - Aswan");
        arr_gov.add("64 - Ismalia");
        arr_gov.add("46 - Marsa Matrouh");
        arr_gov.add("48 - Menoufia");
        arr_gov.add("68 - North Sinai");
        arr_gov.add("45 - Behira");
        arr_gov.add("55 - Sharkia");
    }

    /**
     * Issues a GET whose path carries the token, user id, area code and phone. On success it
     * rebuilds both package lists and switches the screen to its second step.
     */
    private void getDataPackages() {

        // The path segments are inserted unencoded, so the phone field's text is placed directly
        // into the URL.
        String url = "https://payments-app.example//api/InqueryServices/GetTeDataPackages/" + token + "/" + userID + "/" + gov + "/" + phone;
        JsonObjectRequest out = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response types", response.toString());
                try {
                    if (response.getString("Response").equals("Success")) {
                        JSONArray jsonArray = response.getJSONArray("Packages");
                        arrStringPackages = new ArrayList<>();
                        packagesArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Packages packages = new Packages();
                            packages.setName(jsonObject.getString("Name"));
                            packages.setValue(jsonObject.getString("value"));
                            arrStringPackages.add(jsonObject.getString("Name"));
                            packagesArrayList.add(packages);
                        }
                        // A new adapter replaces any earlier one, so a repeated request shows only
                        // the latest package list.
                        spinnerTypeAdapter = new CustomSpinnerAdapter(AddGigatEnquiry.this, arrStringPackages);
                        spinner_type.setAdapter(spinnerTypeAdapter);
                        progressPackages.HideProgressDialog();
                        // The phone field and area spinner are locked so the invoice uses the same
                        // area and number the packages were fetched for. The charge-type button is
                        // then swapped for the package spinner and the add button.
                        edit_phone.setEnabled(false);
                        spinner_gov.setEnabled(false);
                        spinner_type.setVisibility(View.VISIBLE);
                        btn_add.setVisibility(View.VISIBLE);
                        btn_choose_chargeType.setVisibility(View.GONE);
                        texttypeCharge.setVisibility(View.VISIBLE);
                        progressPackages.HideProgressDialog();
                    } else {
                        progressPackages.HideProgressDialog();
                        Toast.makeText(AddGigatEnquiry.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressPackages.HideProgressDialog();
                Log.e("** err types", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Uses a 10-second timeout. Like the invoice request, it makes no retries.
        out.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0F));
        requestQueue.add(out);
    }

    /**
     * Removes every non-digit run, so "15 - El3sher Men Ramadan" yields "153" because the name
     * also contains a digit.
     */
    public static String getNum(String text) {
        return text.replaceAll("[^0-9]+", "");
    }

    // return ArrayList of name of privilege which given for every user
    public ArrayList<String> getListFromPreference() {
        SharedPreferences getPref = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // A missing set yields an empty list rather than null. A Set has no defined order, so the
        // list order is unspecified.
        Set<String> setList = getPref.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (setList != null) {
            list = new ArrayList<>(setList);
        }
        return list;
    }

}
