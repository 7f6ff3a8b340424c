package com.drarevel.mongezpay.activities;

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
import com.drarevel.mongezpay.Notification.FCMRegistrationService;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.SellerService.CreateNewCenter;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Signs the agent in and stores in "userinfo" the token, id, name and credit that every
 * other screen reads, then opens MainHome.
 */
public class Login extends AppCompatActivity {

    private EditText            userName,password;
    private Button              login;
    private TextView            createAccount;
    private ProgressDialog      progress;
    private SharedPreferences   preferences;
    private RequestQueue        queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout inflates with the chosen
        // language.
        loadLanguage();
        setContentView(R.layout.activity_login);

        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    private void init() {
        userName        = (EditText) findViewById(R.id.userName);
        password        = (EditText) findViewById(R.id.password);
        login           = (Button) findViewById(R.id.login);
        createAccount   = (TextView) findViewById(R.id.createAccount);

        assign();
    }

    private void assign() {
        progress      = new ProgressDialog(this);
        preferences   = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        // Nothing else starts the registration service, and the login request sends the FCM
        // token it caches under "sharedToken".
        startService(new Intent(this, FCMRegistrationService.class));

        // MainHome logs out with keyVersion "update" when the agent declines a required update.
        String keyVersion = getIntent().getStringExtra("keyVersion");
        if (keyVersion != null && keyVersion.equals("update")) {
            Toast.makeText(this, getResources().getString(R.string.update_now), Toast.LENGTH_LONG).show();
        }

        // "0" means nothing was ever stored and "x" means a logout. Any other token is still a
        // signed-in agent, e.g. after leaving MainHome with the back key, so sign-in is skipped.
        String token = preferences.getString("usertoken", "0");
        if (!token.equals("0") && !token.equals("x")) {
            openMainHome();
        }
    }

    private void onClick() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!userName.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
                        // Disabled until the reply arrives, so a second tap cannot send another
                        // login.
                        login.setEnabled(false);
                        progress.ShowProgressDialog(false);
                        signIn(userName.getText().toString(), password.getText().toString());
                    } else {
                        Toast.makeText(Login.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "outSystem" makes CreateNewCenter register without a signed-in center and come
                // back here.
                Intent intent = new Intent(Login.this, CreateNewCenter.class);
                intent.putExtra("typeOp", "outSystem");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void signIn(String name, String pass) {
        if (queue == null) {
            queue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        JSONObject  params    =  new JSONObject();
        try {
            params.put("UserName", name);
            params.put("Password", pass);
            // Empty until FCMRegistrationService has cached a token.
            params.put("FirebaseToken", getSharedPreferences("sharedToken", 0).getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://pay-service.example//api/Agents/Login", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.HideProgressDialog();
                login.setEnabled(true);
                try {
                    String  Response   =   response.getString("Response");
                    if (Response.equals("Success")) {
                        // The other screens read every value back with getString, so the id and
                        // credit are stored as text. The credit keeps MainHome's form, e.g. 25 is
                        // stored as "25.0".
                        preferences.edit().putString("usertoken", response.getString("SecretKey")).apply();
                        preferences.edit().putString("userid", response.getString("AgentId")).apply();
                        preferences.edit().putString("userName", response.getString("Name")).apply();
                        preferences.edit().putString("credit", String.valueOf(response.getDouble("Credit"))).apply();
                        openMainHome();
                    }
                    else if (Response.equals("Error")) {
                        // A wrong name or password comes back as the server's own text.
                        Toast.makeText(Login.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                login.setEnabled(true);
                Log.e("** err login", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(Login.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        request.setShouldCache(false);
        // One attempt only, so a slow reply cannot sign in twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        queue.add(request);
    }

    private void openMainHome() {
        Intent intent = new Intent(Login.this, MainHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void loadLanguage(){
        String          langCode        =   getLangCode();
        Locale          myLocale        = new Locale(langCode) ;
        Locale.setDefault(myLocale) ;
        Configuration conf = new Configuration();
        conf.locale =    myLocale;
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences   sharedPreferences   =   getSharedPreferences("lang",MODE_PRIVATE);
        // Arabic is the default until a language has been saved in the settings.
        return sharedPreferences.getString("key_lang","ar");
    }
}
