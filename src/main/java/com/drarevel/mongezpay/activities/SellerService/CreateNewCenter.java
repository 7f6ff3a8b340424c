/*
 * Collects a new agent's name, mobile, national ID, city and governorate, checks them, and posts
 * them as JSON to the agent-creation endpoint through Volley. The "typeOp" intent extra picks one
 * of two modes. "outSystem" is reached from outside a session and returns to Login; any other
 * value is a logged-in center, which returns to Home and also sends its stored user id and token.
 * A tap on the add button passes an online check, then validate(), then add(), whose callbacks
 * hide the progress dialog and either navigate away or re-enable the button.
 */
package com.drarevel.mongezpay.activities.SellerService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.drarevel.mongezpay.model.DefaultPasswordGenerator;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewCenter extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText Agent_Mobile, city, gov ,userName, nationalID;
    /**
     * Snapshot of the form taken by validate() and read by add(); the center name, email and
     * language are fixed values, not user input.
     */
    private String AgentName, AgentPassword, AgentCenterName,
            AgentFullName, AgentEmail, AgentMobile, AgentNationalIDNumber, City, Governate, Village, Language;
    private ProgressDialog progressDialog;
    /**
     * token and userID come from the "userinfo" preferences and default to "0" when absent;
     * assign() replaces typeOp with the launching intent's extra, which the caller must supply
     * because every mode check calls equals on it.
     */
    private String token, userID,  typeOp = "";
    private Button add;
    private TextView titleToolbar;
    /**
     * Created on the first submission and reused for later ones, such as a retry after an error;
     * stopped in onDestroy().
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be set before setContentView so the inflated layout resolves its
        // strings in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_create_new_center);
        init();
        onclick();

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads once the activity is torn down.
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }


    private void init() {
        toolbar = findViewById(R.id.toolbar_addAgent);
         Agent_Mobile = findViewById(R.id.Agent_Mobile);
        city = findViewById(R.id.city);
        gov = findViewById(R.id.gov);
        titleToolbar = findViewById(R.id.titleToolbar);
        add = findViewById(R.id.Add_Agent_Button);
        nationalID = findViewById(R.id.nationalID);
        userName = findViewById(R.id.Agent_Name);
        assign();
    }

    private void assign() {
        SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // English gets a left-pointing back arrow and Arabic a right-pointing one to match reading
        // direction; any other stored code leaves the toolbar without a navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        typeOp = getIntent().getStringExtra("typeOp");
        // Only the outside-session mode changes the title; otherwise the layout's own title stays.
        if (typeOp.equals("outSystem"))
            titleToolbar.setText(getResources().getString(R.string.createNewAcc));
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (typeOp.equals("outSystem"))
                    intent = new Intent(CreateNewCenter.this, Login.class);
                else
                    intent = new Intent(CreateNewCenter.this, Home.class);
                // Clearing the task leaves the destination as the only activity, so Back cannot
                // return to this form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online check comes first, so an offline tap shows only the connection toast
                // and no field errors.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    validate();
                } else
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void validate() {
        AgentName =  userName.getText().toString();
        // A random password is generated on every attempt; the user never types one.
        AgentPassword =  DefaultPasswordGenerator.generateRandomPassword();
        AgentCenterName =   "paycenter";
        AgentFullName =   userName.getText().toString();
        AgentEmail =   "agent@paycenter.example" ;
        AgentMobile =   Agent_Mobile.getText().toString();
        AgentNationalIDNumber =  nationalID.getText().toString();
        City =  city.getText().toString();
        Governate =   gov.getText().toString();
        Village =  gov.getText().toString();
        Language = "ar"; // DOT'T CHANGE IT AR

        // The national ID is not part of this empty check, but an empty ID still fails the
        // 14-character check below.
        if (AgentPassword.equals("") || AgentCenterName.equals("") ||
                AgentEmail.equals("") || AgentMobile.equals("") || City.equals("") || Governate.equals("") || AgentName.equals("")) {

            Toast.makeText(this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
        } else if (AgentMobile.length() != 11) {
            Toast.makeText(this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
        } else if (AgentNationalIDNumber.length() != 14) {
            Toast.makeText(this, getResources().getString(R.string.num_14), Toast.LENGTH_LONG).show();

        } else {
            // Making the button unclickable blocks a second submission while the request is in
            // flight; each failure path in add() restores it, and success leaves it off because
            // the activity navigates away.
            add.setClickable(false);
            progressDialog = new ProgressDialog(this);
            progressDialog.ShowProgressDialog(false);
            add();
        }
    }

    private void add() {
        // The queue's HTTP stack is built on the socket factory that VolleyNetwork supplies.
        if (queue == null)
            queue = Volley.newRequestQueue(CreateNewCenter.this,
                    new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        JSONObject parms = new JSONObject();
        try {
            parms.put("UserName", AgentName);
            parms.put("Password", AgentPassword);
            parms.put("CeneterName", AgentCenterName);
            parms.put("FullName", AgentFullName);
            parms.put("EmailAddress", AgentEmail);
            parms.put("Mobile", AgentMobile);
            parms.put("NationalIdNumber", AgentNationalIDNumber);
            parms.put("Language", Language);
            // A logged-in center identifies itself with its stored user id and token; the
            // outside-session mode sends the flag set to false instead.
            if (!typeOp.equals("outSystem")) {
                parms.put("CenterId", userID);
                parms.put("SecretKey", token);
            } else
                parms.put("IsUserHaveAscretKey", false);

            parms.put("City", City);
            parms.put("Governorate", Governate);
            parms.put("Village", Village);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.paycenter.example//api/Agents/Create", parms, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.HideProgressDialog();
                try {
                    // The body's "Response" field decides the outcome; if it or "Message" is
                    // missing, JSONException is thrown and only the button is restored.
                    String err = response.getString("Response");
                    if (err.equals("Success")) {
                        Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.doneReqSuccess), Toast.LENGTH_SHORT).show();
                        Intent intent;
                        // Success goes to Home for a logged-in center and to Login otherwise;
                        // unlike the toolbar's back navigation, the task is not cleared here.
                        if (!typeOp.equals("outSystem"))
                         intent = new Intent(CreateNewCenter.this, Home.class);
                        else
                            intent = new Intent(CreateNewCenter.this, Login.class);
                        startActivity(intent);
                    } else if (err.equals("Error")) {
                        add.setClickable(true);
                        String messg = response.getString("Message");
                        // The two known duplicate messages are shown as localized strings; any
                        // other server message is shown exactly as sent.
                        if (messg.equals("Duplicate Phone Number"))
                            Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.phoneExist), Toast.LENGTH_SHORT).show();
                        else if (messg.equals("Duplicate NationalId Number"))
                            Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.nationalidExist), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(CreateNewCenter.this, messg, Toast.LENGTH_SHORT).show();
                    } else {
                        add.setClickable(true);
                        Toast.makeText(CreateNewCenter.this, err, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    add.setClickable(true);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are matched by exact class, so a subclass of TimeoutError or ServerError
                // falls through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CreateNewCenter.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                Log.e("** err", error.toString());

                progressDialog.HideProgressDialog();
                add.setClickable(true);
            }
        });
        // Each attempt waits up to 20 seconds, and the zero backoff multiplier keeps that timeout
        // from growing.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                -1,
                0.0f));
        queue.add(request);
    }

    private void loadLanguage() {
        // The locale is set both as the JVM default and in the resources configuration, so
        // getString calls and inflated layouts use the same language.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to Arabic when no language has been saved.
        return preferences.getString("key_lang", "ar");


    }


    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imgbyte = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imgbyte, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                String d = imageToString(bitmap);
                Log.e("TAG", "image :  " + d);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
