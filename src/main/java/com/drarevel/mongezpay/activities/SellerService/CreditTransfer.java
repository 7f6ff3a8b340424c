/*
 * Runs a three-step credit transfer from the signed-in user to an agent. First, a center ID is
 * looked up to get the agent's name and numeric ID. Next, an amount is checked against the user's
 * credit. Finally, the transfer is sent. The token and user ID read from the "userinfo"
 * preferences in init go with every request. The check button sets amount and a successful lookup
 * sets resselerid, and the transfer call sends both, so it relies on the earlier steps. An agent
 * lookup that does not answer Success, or a check or transfer reporting the token as not found,
 * overwrites the stored session and opens Login.
 */
package com.drarevel.mongezpay.activities.SellerService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.mongezpay.Network.Service;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.ModelConvertCredit;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class CreditTransfer extends AppCompatActivity {
    Toolbar toolbar;
    EditText value;
    Button checkCredit;
    Button pay;
    TextView status;
    /**
     * Set only when the check button parses the field. Both check() and convertCredit() send it,
     * so a transfer sends the amount of the last check.
     */
    Double amount;
    String Tag = "frg transfer credit";
    SharedPreferences preferences;
    String token;
    String userID;
    Locale locale;

    EditText txt_centerName;
    TextView agentName;
    Button confirm;

    /**
     * Agent ID from a successful lookup in confirm(). It stays 0 until then and is sent as the
     * last argument of the transfer call.
     */
    int resselerid;
    String name;

    /**
     * Built once in init and shared by the credit check and the transfer. progressDialog2 is
     * instead rebuilt on each confirm click.
     */
    ProgressDialog progressDialog;
    ProgressDialog progressDialog2;
    /**
     * Both queues are created lazily on first use. They stay null until then, which onDestroy
     * checks before stopping them.
     */
    RequestQueue agentQueue;
    RequestQueue creditQueue;

    TextView enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_transfer);
        // init must run before onclick, because the listeners use the views and preference values
        // that init fills in.
        init();
        onclick();
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditTransfer.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        checkCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is rejected here, and text that does not parse as a double below.
                if (value.getText().toString().isEmpty()) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // For example, "25" stores 25.0, which both later requests send as the
                        // text "25.0".
                        amount = Double.parseDouble(value.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(CreditTransfer.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog cannot be cancelled, so the user waits for the check. Every
                    // success and error path of check() dismisses it.
                    progressDialog.setMessage(getResources().getString(R.string.wait));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    check();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact empty string is rejected here; whitespace-only text is sent as a
                // center ID.
                if (txt_centerName.getText().toString().equals("")) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.enter_centerName), Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh dialog is created on each click, and the response callbacks dismiss
                    // whichever dialog the latest click created.
                    progressDialog2 = new ProgressDialog(CreditTransfer.this);
                    progressDialog2.setMessage(getResources().getString(R.string.wait));
                    progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog2.show();
                    confirm();
                }


            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot send a repeat transfer while the call is
                // pending. Only onFailure makes it clickable again.
                pay.setClickable(false);
                progressDialog.setMessage(getResources().getString(R.string.wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                convertCredit();
            }
        });
    }

    private void confirm() {
        // Each queue is built once and reused. This one uses the socket factory from VolleyNetwork,
        // while check() uses Volley's default stack.
        if (agentQueue == null) {
            agentQueue = Volley.newRequestQueue(CreditTransfer.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }

        // Builds the lookup body: the typed center ID, the stored token as SecretKey, and the
        // stored user ID.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CenterId", txt_centerName.getText().toString());
            jsonObject.put("SecretKey", token);
            jsonObject.put("userid", userID);
        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e("**err1", e1.toString());
            progressDialog2.dismiss();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/Agents/Get", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                try {
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        JSONObject object = new JSONObject();
                        object = response.getJSONObject("AgentData");
                        name = object.getString("FullName");
                        resselerid = object.getInt("Id");
                        agentName.setText(name);
                        checkCredit.setVisibility(View.VISIBLE);
                        txt_centerName.setVisibility(View.GONE);
                        confirm.setVisibility(View.GONE);
                        agentName.setVisibility(View.VISIBLE);
                        // Replaces the prompt label with a fixed Arabic caption placed before the
                        // agent name.
                        enter.setText("الوكيل : ");
                        progressDialog2.dismiss();
                    } else {
                        // Any other Response value resets the session: placeholder "x" for token
                        // and user ID, "0" for credit. It then opens Login in a cleared new task,
                        // so Back cannot return here.
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(CreditTransfer.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        progressDialog2.dismiss();
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    progressDialog2.dismiss();
                    Log.e("**err2", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are matched by exact class, so a subclass of TimeoutError or ServerError
                // gets the generic retry message.
                progressDialog2.dismiss();
                Log.e("**err2", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });
        agentQueue.add(jsonObjectRequest);


    }

    /**
     * Finds the views and creates the shared progress dialog. It picks the back arrow by language:
     * "en" gets the left arrow and "ar" the right one, while any other code leaves the icon unset
     * here. Token and user ID fall back to "0" when nothing is stored.
     */
    private void init() {
        value = (EditText) findViewById(R.id.value_agent);
        checkCredit = (Button) findViewById(R.id.check_transfer);
        pay = (Button) findViewById(R.id.pay_transfer);
        status = (TextView) findViewById(R.id.status_transfer);
        toolbar = (Toolbar) findViewById(R.id.toolbar_creditTransfer);
        agentName = (TextView) findViewById(R.id.agentName);
        txt_centerName = (EditText) findViewById(R.id.centerNum);
        confirm = (Button) findViewById(R.id.confirm);
        enter = (TextView) findViewById(R.id.enter);
        progressDialog = new ProgressDialog(this);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
    }

    /**
     * Posts UserId and Amount as form parameters to a URL that ends with the token. The outcome is
     * decided by comparing the raw response body text.
     */
    private void check() {
        if (creditQueue == null) {
            creditQueue = Volley.newRequestQueue(CreditTransfer.this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://payments.example//api/servicesapi/getCridet/" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is compared with its JSON quotes included, so only the quoted string
                // "Done" matches. A match reveals the status text and the pay button and hides the
                // check button.
                if (response.equals("\"Done\"")) {
                    Log.e(Tag, response);
                    status.setVisibility(View.VISIBLE);
                    pay.setVisibility(View.VISIBLE);
                    status.setText(getResources().getString(R.string.enough_credit));
                    checkCredit.setVisibility(View.GONE);
                    progressDialog.dismiss();
                } else if (response.equals("\"tookeen not found\"")) {
                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    preferences.edit().putString("usertoken", "x").apply();
                    preferences.edit().putString("userid", "x").apply();
                    preferences.edit().putString("credit", "0").apply();
                    Intent intent = new Intent(CreditTransfer.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();
                } else {
                    Toast.makeText(CreditTransfer.this, R.string.no_enough_credit, Toast.LENGTH_SHORT).show();
                    status.setVisibility(View.VISIBLE);
                    status.setText(getResources().getString(R.string.no_enough_credit));
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                Log.e(Tag, error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // StringRequest sends these as a form-encoded body. An amount of 25.0 goes out as
                // "25.0".
                Map<String, String> params = new HashMap<>();
                params.put("UserId", userID);
                params.put("Amount", amount + "");
                return params;
            }

        };
        creditQueue.add(stringRequest);
    }

    /**
     * Applies the stored language code, defaulting to "ar", as the default Locale and as the
     * resource configuration of this activity.
     */
    private void loadLanguage() {
        String lang = getLangCode();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode = preferences.getString("key_lang", "ar");
        return langCode;
    }

    private void convertCredit() {
        // Passes the user ID, the token, the amount as text, a fixed ".", and the agent ID as
        // text. For example, amount 25.0 and agent 7 give "25.0" and "7".
        Service.getService().creatRetrofite().convertCredit(userID, token, "" + amount, ".", "" + resselerid).enqueue(new Callback<ModelConvertCredit>() {
            @Override
            public void onResponse(Call<ModelConvertCredit> call, retrofit2.Response<ModelConvertCredit> response) {
                Log.e("** res con", String.valueOf(response.body()));
                progressDialog.dismiss();
                // Status "Done Transformation" toasts the status and returns to Home. "tookeen not
                // found" resets the session and opens Login without clearing the task. An
                // unsuccessful HTTP code or an empty body shows a retry message.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String status = response.body().getStatus();
                        if (status.equals("Done Transformation")) {
                            Toast.makeText(CreditTransfer.this, status, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CreditTransfer.this, Home.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else if (status.equals("tookeen not found")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(CreditTransfer.this, Login.class);
                            startActivity(intent);
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(CreditTransfer.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ModelConvertCredit> call, Throwable t) {
                Log.e("** err pay", t.toString());
                progressDialog.dismiss();
                pay.setClickable(true);
                // Retrofit reports a read or connect timeout as SocketTimeoutException, which gets
                // the not-connected message.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError)
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(CreditTransfer.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of each queue only if that queue was created, since a user who
        // leaves early may never have built one.
        if (agentQueue != null) {
            agentQueue.stop();
        }
        if (creditQueue != null) {
            creditQueue.stop();
        }
        super.onDestroy();
    }
}
