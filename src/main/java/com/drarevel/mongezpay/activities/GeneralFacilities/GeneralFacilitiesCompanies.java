/*
 * Lists the companies for one bill category. It reads the category id and name from the launching
 * intent, fetches the list with the stored token and user id, and shows the result through
 * adapter_elect. onCreate applies the saved language and inflates the layout, then init and assign
 * read the extras and preferences and start the request only when AppStatus reports a connection;
 * onClick then sets up back navigation. Volley delivers the response on the main thread, where it
 * fills the RecyclerView and hides the progress layout. Tapping a row calls moveDonation, which
 * forwards the chosen service and the category extras to GeneralFacilitiesEnquiry.
 */
package com.drarevel.mongezpay.activities.GeneralFacilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.mongezpay.adapter.adapter_elect;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Electricity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFacilitiesCompanies extends AppCompatActivity implements adapter_elect.clickItem {

    /**
     * Set only from the intent in assign; it selects the request URL and is passed on so the
     * enquiry screen can navigate back here.
     */
    private String billsID = "";
    private String billsName = "";
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayout linProgressElect;
    SharedPreferences preferences;
    ArrayList<Electricity> arrayListElect;
    adapter_elect adapter_elect;
    String token, userID;
    Locale locale;
    private TextView companyName;
    /**
     * Created only inside getList, so it stays null when the device is offline at startup.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_electricity_category);

        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads; the null check covers the offline
            // path, where getList never ran.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_electricityBills);
        recyclerView = findViewById(R.id.recycleElect);
        linProgressElect = findViewById(R.id.linProgressElect);
        companyName = findViewById(R.id.companyName);
        assign();
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the category screen, which needs no extras because it rebuilds
                // its cards from preferences.
                Intent intent = new Intent(GeneralFacilitiesCompanies.this, GeneralFacilitesCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


    }


    private void assign() {

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // When no credentials are stored, both values fall back to "0" and are placed in the URL
        // as they are.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // The caller must supply both extras; GeneralFacilitesCategory and
        // GeneralFacilitiesEnquiry each do.
        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");

        companyName.setText(billsName);

        // When offline, only a toast is shown; no request starts, so no callback hides the
        // progress layout.
        if (AppStatus.getInstance(this.getApplicationContext()).isOnline()) {
            getList();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }


    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");

    }

    public ArrayList<String>  getListFromPreference(){
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            list = new ArrayList<>(set);
        }
        return list;
    }


    private void getList() {
        // Each call builds a new queue over HurlStack with the socket factory from VolleyNetwork,
        // and the field keeps that queue for onDestroy.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        String url = "";
        // Id "25" has its own endpoint; "232" and "234" share one endpoint with the id in the
        // path; any other id leaves the URL empty.
        if (billsID.equals("25")) {
            url = "https://payments-api.example//api/InqueryMobServices/GetListOfElectricityBills/" + token + "/" + userID;
        } else if (billsID.equals("232") || billsID.equals("234")) {
            url = "https://payments-api.example//api/InqueryMobServices/service/" + billsID + "/GetListOfBills/" + token + "/" + userID;
        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET,
                        url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** res", response.toString());


                            // Only the exact value "Success" builds the list; any other value
                            // shows the server's Message, and a missing "Response" key goes to the
                            // JSONException branch.
                            if (response.getString("Response").equals("Success")) {
                                JSONArray jsonArray = response.getJSONArray("List");
                                arrayListElect = new ArrayList<>();

                                // Each element must carry ServiceName and ServiceId; one malformed
                                // entry throws and discards the whole list, because the adapter is
                                // set only after the loop finishes.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Electricity electricity = new Electricity();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String ServiceName = object.getString("ServiceName");
                                    String ServiceId = object.getString("ServiceId");
                                    electricity.setServiceName(ServiceName);
                                    electricity.setServiceId(ServiceId);
                                    arrayListElect.add(electricity);
                                }
                                // Every successful response sets a new adapter and layout manager,
                                // replacing any list shown before.
                                adapter_elect = new adapter_elect(GeneralFacilitiesCompanies.this, arrayListElect);
                                recyclerView.setLayoutManager(new LinearLayoutManager(GeneralFacilitiesCompanies.this));
                                recyclerView.setAdapter(adapter_elect);
                                linProgressElect.setVisibility(View.GONE);


                            } else {
                                linProgressElect.setVisibility(View.GONE);
                                // If Message is missing, getString throws here and the catch shows
                                // the generic retry toast instead.
                                Toast.makeText(GeneralFacilitiesCompanies.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            linProgressElect.setVisibility(View.GONE);
                            Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        linProgressElect.setVisibility(View.GONE);
                        Log.e("** err types", error.toString());
                        // The class comparison is exact, so subclasses of TimeoutError or
                        // ServerError fall through to the generic message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                });


        requestQueue.add(jsonObjectRequest);


    }



    @Override
    public void moveDonation(String data1, String data2) {
        Intent intent = new Intent(this, GeneralFacilitiesEnquiry.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("title", data2);
        intent.putExtra("serviceID", data1);
        intent.putExtra("billsID", billsID);
        intent.putExtra("billsName", billsName);
        startActivity(intent);
    }
}
