/*
 * Shows the signed-in user's account credit and refreshes it on demand. onCreate runs init, which
 * reads the stored token and user id, fetches the credit when the device is online, and picks the
 * toolbar arrow by language. onClick then wires the refresh icon and the back arrow. getPoints
 * posts the id and token as JSON through one reused Volley queue. It then shows and stores the
 * credit, or sends the user to Login when the server reports the token unknown, or shows an error
 * toast. onDestroy stops that queue.
 */
package com.drarevel.mongezpay.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditMain extends AppCompatActivity {

    ProgressDialog progess;
    TextView Credit;
    ImageView refresh;
    SharedPreferences preferences;
    /**
     * Read once in init from the userinfo preferences; each is "0" when nothing is stored, and
     * getPoints sends them as they are.
     */
    String token,userID;
    private Toolbar toolbar;
    private RequestQueue creditQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_main);
        // init must run first, because onClick attaches listeners to the refresh icon and toolbar
        // that init looks up.
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        if (creditQueue != null) {
            // Stops the dispatcher threads of the queue built in getPoints; it stays null, with
            // nothing to stop, when the screen opened offline and refresh was never tapped.
            creditQueue.stop();
        }
        super.onDestroy();
    }

    private void onClick() {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a fresh request; the progress dialog is shown before it and
                // hidden by whichever callback answers.
                if(AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    getPoints(userID,token,0);
                }else
                {
                    Toast.makeText(CreditMain.this,getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreditMain.this, MainHome.class);
                // With CLEAR_TOP, an existing MainHome in the task is brought forward and the
                // screens above it, this one included, are closed.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }


    private void init() {
        progess = new ProgressDialog(this);
        Credit = (TextView) findViewById(R.id.Credit);
        preferences = getSharedPreferences("userinfo", 0);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        refresh = (ImageView) findViewById(R.id.refresh);
        // The request starts before the toolbar is looked up; its callbacks run later on the main
        // thread and touch only Credit, the dialog and preferences.
        if(AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progess.ShowProgressDialog(false);
            getPoints(userID,token,0);
        }else
        {
            Toast.makeText(this,getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar_services);
        assign();
    }

    private void assign() {
        // Only "en" gets the left arrow; any other code, including the default "ar", gets the
        // right arrow.
        if(getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else
        {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }


    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences sh = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language was ever saved.
        String s1 = sh.getString("key_lang", "ar");
        return s1;
    }
    private void getPoints(final String id, final String Token, final int check)
    {

        RequestQueue MyRequest;
        // One queue is built on the first call and reused by every refresh; each request goes
        // through this socket factory.
        if (creditQueue == null) {
            creditQueue = Volley.newRequestQueue(CreditMain.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        MyRequest = creditQueue;
        // The body sent is a JSON object with the keys "Id" and "tooken", holding the stored user
        // id and token.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id",id);
            jsonObject.put("tooken",Token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://payments.example//api/servicesapi/ACCOUNTDATA";
        final JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonArray) {
                progess.HideProgressDialog();
                try {
                    // getString throws when the response has no status field, which moves control
                    // to the catch below where the credit is read; a response with a status field
                    // never updates the credit.
                    String msg = jsonArray.getString("status");
                    if (msg.equals("tookeen not found")) {
                        preferences = getSharedPreferences("userinfo", 0);
                        // The stored session is overwritten with "x" and the credit reset to "0"
                        // before the login screen opens, so later reads of userinfo find no usable
                        // token.
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent i = new Intent(CreditMain.this, Login.class);
                        // NEW_TASK lets CLEAR_TASK take effect, so Login starts as the only
                        // activity in its task.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }else
                    {
                        // Any other status text lands here and leaves the shown credit unchanged.
                        Toast.makeText(CreditMain.this, "there exists error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {

                    // no status field: the response carries the account credit
                    try {
                        // getDouble also accepts a numeric string, and String.valueOf always
                        // writes a decimal point, so 25 becomes "25.0" on screen and in
                        // preferences.
                        String cridet = String.valueOf(jsonArray.getDouble("cridet1"));
                        Credit.setText(cridet);
                        preferences = getSharedPreferences("userinfo", 0);
                        // Saved under "credit", the same key that the token-not-found branch
                        // resets to "0".
                        preferences.edit().putString("credit",cridet).apply();
                        Log.e("**credit**", cridet);
                    } catch (JSONException e) {
                        Log.e("**credit", e.toString());
                        e.printStackTrace();
                        // Reached when the response has neither a status field nor a cridet1 value
                        // that can be read as a number.
                        Toast.makeText(CreditMain.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }

                }
                if (check == 1) {

                    progess.HideProgressDialog();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**credit", error.toString());
                progess.HideProgressDialog();
                // Class equality matches only these exact Volley types; a subclass of either falls
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreditMain.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if(error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(CreditMain.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(CreditMain.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


                if (check == 1) {

                    progess.HideProgressDialog();

                }

            }
        });
        // Caching is off, so each refresh reaches the server instead of getting a stored answer.
        objectRequest.setShouldCache(false);
        // Ten-second timeout per attempt; with a retry limit below zero Volley makes a single
        // attempt, so a timeout goes straight to the error listener.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,-1,0.0F));
        MyRequest.add(objectRequest);
    }
}
