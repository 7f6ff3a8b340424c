/*
 * Lists the shop's products and places orders for them. On open it applies the stored language,
 * reads the agent's token and id from "userinfo" and, when online, posts them to fetch the product
 * list. Each reply entry becomes a Product, and the list goes to adapter_products in a vertical
 * RecyclerView. The adapter later calls sendRequest with a product code, which posts the order
 * with the same credentials under a progress dialog. Both requests share one Volley queue, created
 * on first use with VolleyNetwork's SSL socket factory and stopped in onDestroy, and both report
 * failures through showError.
 */
package com.drarevel.mongezpay.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.adapter.adapter_products;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Product;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the shop's products. Tapping a product's request button orders it: adapter_products hands
 * the product code to sendRequest, which posts it with the agent's credentials.
 */
public class RequestProducts extends AppCompatActivity implements adapter_products.InterfaceSendRequest {

    private Toolbar             toolbar;
    private RecyclerView        recycleProducts;
    private LinearLayout        linProgress;
    private ProgressDialog      progress;
    private SharedPreferences   preferences;
    /**
     * Read once in assign; if nothing is stored, both fall back to "0" and are sent as is, so the
     * server's reply decides what is shown.
     */
    private String              token,userID;
    /**
     * Rebuilt on each successful reply; after that only the adapter uses it.
     */
    private ArrayList<Product>  arrProduct;
    /**
     * Shared by both requests; whichever of getProducts or sendRequest runs first creates it.
     */
    private RequestQueue        requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_request_products);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // The queue is still null if no request was ever made, e.g. when the screen opened offline
        // and nothing was ordered.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar         = findViewById(R.id.toolbar_products);
        recycleProducts = findViewById(R.id.recycleProducts);
        linProgress     = findViewById(R.id.linProgress);
        assign();
    }

    /**
     * Must run after init, because it touches the toolbar and linProgress.
     */
    private void assign() {
        progress    = new ProgressDialog(this);
        preferences = getSharedPreferences("userinfo", 0);
        token       = preferences.getString("usertoken", "0");
        userID      = preferences.getString("userid", "0");

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getProducts();
        } else {
            // Offline at start, the loading block is hidden so it does not spin forever; the list
            // stays empty until the screen is opened again.
            linProgress.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow leads to Home, the services menu, not to MainHome.
                Intent intent = new Intent(RequestProducts.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void getProducts() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No retry policy is set here, so Volley's default applies and a timed-out read may be
        // sent again, which does no harm for a fetch.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://shop.example//api/Products/GetAll", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden on every reply, including an Error reply or one that fails to
                        // parse.
                        linProgress.setVisibility(View.GONE);
                        try {
                            String res = response.getString("Response");
                            if (res.equals("Success")) {
                                JSONArray products = response.getJSONArray("Products");
                                // An empty "Products" array gives an empty list with no message.
                                arrProduct = new ArrayList<>();
                                for (int i = 0; i < products.length(); i++) {
                                    JSONObject object = products.getJSONObject(i);
                                    Product product = new Product();
                                    product.setCode(object.getString("Code"));
                                    product.setName(object.getString("Name"));
                                    product.setDescription(object.getString("Description"));
                                    // getString also turns a numeric price into text for the
                                    // price view.
                                    product.setPrice(object.getString("Price"));
                                    // Relative to the shop's address; the adapter adds the base.
                                    product.setImgUrl(object.getString("ImgUrl"));
                                    // Any missing field makes getString throw and skips to the
                                    // catch, so no adapter is set. If the third product lacks
                                    // "Description", none of the products are shown.
                                    arrProduct.add(product);
                                }
                                // The adapter takes its send-request listener from this context.
                                adapter_products adapter = new adapter_products(RequestProducts.this, arrProduct);
                                recycleProducts.setLayoutManager(new LinearLayoutManager(RequestProducts.this, RecyclerView.VERTICAL, false));
                                recycleProducts.setAdapter(adapter);
                            } else if (res.equals("Error")) {
                                Toast.makeText(RequestProducts.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linProgress.setVisibility(View.GONE);
                Log.e("** err products", error.toString());
                showError(error);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Orders the product with this code for the signed-in agent.
     */
    @Override
    public void sendRequest(final String code) {
        // Checked before the dialog is shown, so going offline never leaves a dialog open.
        if (!AppStatus.getInstance(getApplicationContext()).isOnline()) {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // Both listeners hide the dialog first, so every outcome of the request closes it.
        progress.ShowProgressDialog(false);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            // The code exactly as adapter_products passed it.
            jsonObject.put("Code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://shop.example//api/Products/Request", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.HideProgressDialog();
                        try {
                            String res = response.getString("Response");
                            if (res.equals("Success")) {
                                Toast.makeText(RequestProducts.this, getResources().getString(R.string.doneReqSuccess), Toast.LENGTH_LONG).show();
                            } else if (res.equals("Error")) {
                                Toast.makeText(RequestProducts.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** err request", error.toString());
                showError(error);
            }
        });
        // One attempt only, so a slow reply cannot place the same order twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        // The timeout is 20000 ms. A retry count of -1 lets the first failure end the request, and
        // a backoff multiplier of 0 keeps the timeout from growing.
        requestQueue.add(jsonObjectRequest);
    }

    private void showError(VolleyError error) {
        // The class must match exactly: a TimeoutError shows notConnect, a ServerError shows
        // err_try, and anything else, such as a lost connection or a parse error, shows try_again.
        if (error.getClass().equals(TimeoutError.class)) {
            Toast.makeText(this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
        } else if (error.getClass().equals(ServerError.class)) {
            Toast.makeText(this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    private void loadLanguage() {
        // Same locale steps as the other screens; it must run before setContentView to take effect
        // on the layout.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Arabic is the default until the settings store a language.
        return sharedPreferences.getString("key_lang", "ar");
    }
}
