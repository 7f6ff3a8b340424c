/*
 * Shows the online-payment options for one service picked on the previous screen. onCreate applies
 * the saved language before inflating the layout. init then binds the views, and assign reads the
 * ServiceID and ServiceName extras and, when the device is online, fetches the option list with
 * Volley. Each entry of the response's ServiceList becomes an OnlinePayModel key/value pair shown
 * through adapter_online_payment. moveOnlinePay forwards the service extras plus the chosen key
 * and value to EnquiryListOnlinePayment.
 */
package com.drarevel.mongezpay.activities.OnlinePayment;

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
import com.drarevel.mongezpay.adapter.adapter_online_payment;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.OnlinePayModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's clickItem callback so a selected option is reported back through
 * moveOnlinePay.
 */
public class CategoryListOnlinePayment extends AppCompatActivity implements adapter_online_payment.clickItem {

    private Toolbar toolbar;
    private TextView txtServiceName;
    private RecyclerView recycleServices;
    /**
     * Stays null until the first successful response, which replaces it with a freshly built list.
     */
    private ArrayList<OnlinePayModel> arrayListOnlinePayment ;
    private adapter_online_payment adapter_online_payment;
    private LinearLayout linProgressOnlinePay;

    /**
     * Both come from intent extras; ServiceID is appended to the request URL and both are passed
     * on to the next screen.
     */
    private String ServiceID,ServiceName;// from prev activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and strings are inflated in the saved
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_category_list_online_payment);
        init();
        onClick();
    }

    private void init() {
        toolbar      = findViewById(R.id.toolbar_onlinePay);
        txtServiceName      = findViewById(R.id.serviceName);
        recycleServices      = findViewById(R.id.recycleServices);
        linProgressOnlinePay      = findViewById(R.id.linProgressOnlinePay);

        // Runs after every findViewById above, because assign writes to the toolbar and title
        // view.
        assign();
    }

    private void assign() {
        // Only "en" gets the left arrow; any other saved code, including the default "ar", gets
        // the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        ServiceID   = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        txtServiceName.setText(ServiceName);
        // When offline, only a toast is shown and no request is sent.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) { //Internet
            getServicesList();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts CategoryOnlinePayment with the clear flags instead of
                // finishing this activity.
                Intent intent = new Intent(CategoryListOnlinePayment.this, CategoryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        // Built from the stored code, e.g. "ar", and made the process default as well as the
        // resource locale.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences shared = getSharedPreferences("lang",
                MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String lang = (shared.getString("key_lang", "ar"));
        return lang;
    }

    private void getServicesList() {
        // A new queue is built for each call, using the custom SSL socket factory, and each
        // callback stops it after its single request.
        final RequestQueue queue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));

        // ServiceID "5" gives ".../GetOnlinePaymentsServicesList/5"; a null extra is concatenated
        // as the text "null".
        String url ="https://api.example//api/InqueryMobServices/GetOnlinePaymentsServicesList/"+ServiceID;

        // Request a JSON response from the provided URL.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                Log.e("res", response.toString());
                try {
                    // A missing ServiceList, Key or Value throws JSONException, which hides the
                    // progress view and shows the err_try toast.
                    JSONArray arrayServices = response.getJSONArray("ServiceList");
                    arrayListOnlinePayment = new ArrayList<>();
                    for (int i = 0; i < arrayServices.length(); i++) {
                        OnlinePayModel onlinePayModel = new OnlinePayModel();
                        JSONObject object = arrayServices.getJSONObject(i);
                        onlinePayModel.setKey(object.getString("Key"));
                        onlinePayModel.setValue(object.getString("Value"));
                        arrayListOnlinePayment.add(onlinePayModel);
                    }

                    // The adapter is created only after the list is fully built, so a parse error
                    // part-way leaves the view without one.
                    adapter_online_payment = new adapter_online_payment(CategoryListOnlinePayment.this,arrayListOnlinePayment);
                    recycleServices.setLayoutManager(new LinearLayoutManager(CategoryListOnlinePayment.this));
                    recycleServices.setAdapter(adapter_online_payment);
                    // The progress layout is hidden on success here and on the parse-error and
                    // network-error paths below.
                    linProgressOnlinePay.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    linProgressOnlinePay.setVisibility(View.GONE);
                    Toast.makeText(CategoryListOnlinePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                linProgressOnlinePay.setVisibility(View.GONE);
                Log.e("** err types", error.toString());

                // Matches the exact class, so subclasses of these errors fall through to the
                // generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CategoryListOnlinePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CategoryListOnlinePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CategoryListOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    public void moveOnlinePay(String Key, String value) {
        Intent intent = new Intent(CategoryListOnlinePayment.this, EnquiryListOnlinePayment.class);
        // The new intent repeats the service extras because the next screen receives no other
        // context from this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ServiceID",ServiceID);
        intent.putExtra("ServiceName",ServiceName);
        intent.putExtra("Key",Key);
        intent.putExtra("Value",value);
        startActivity(intent);
    }
}
