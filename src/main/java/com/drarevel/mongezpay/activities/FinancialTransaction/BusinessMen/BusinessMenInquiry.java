/*
 * Collects a client code, sends a bill enquiry for the service named in the launching intent, and
 * on success opens BusinessMenPay with the returned details. onCreate applies the stored language
 * before inflating the layout, then binds views, reads the service extras and stored token and
 * user id, and attaches listeners. The inquiry button checks connectivity and non-empty input,
 * disables itself and shows a progress dialog before enquiry() runs asynchronously. Both callback
 * paths re-enable the button and hide the dialog. A specific server error message clears the
 * stored credentials and sends the user to Login.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction.BusinessMen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.ServerError;
import com.drarevel.mongezpay.Network.Service;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.BillsEnquiry.ModelEnquiry;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.net.SocketTimeoutException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessMenInquiry extends AppCompatActivity {

    private Locale locale;
    private EditText textCode ;
    private Button btn_inquiry;
    private TextView textTitle;
    private Toolbar toolbar;
    private SharedPreferences preferences;
    /**
     * token and userID come from preferences, ServiceID and ServiceName from intent extras, and
     * Code is captured at click time so the callback forwards the value that was actually queried.
     */
    private String token,userID,ServiceID,ServiceName,Code;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout and its strings use the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_business_men_inquiry);
        init();
        onClick();
    }


    private void init(){

      textCode=findViewById(R.id.clientCode);
      btn_inquiry=findViewById(R.id.show_res);
      textTitle=findViewById(R.id.title);
      toolbar=findViewById(R.id.toolbar);
      assign();
    }
    private void assign(){
        // getLangCode defaults to "ar", so any stored value other than "en", or none at all, gets
        // the right-pointing arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        ServiceID=getIntent().getStringExtra("ServiceID");
        ServiceName=getIntent().getStringExtra("ServiceName");
        textTitle.setText(ServiceName);
        getUserData();
    }
    private void onClick(){
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (textCode.getText().toString().isEmpty()){
                        Toast.makeText(BusinessMenInquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else {
                        // Blocks repeat taps while a request is in flight; onResponse and
                        // onFailure both restore it.
                        btn_inquiry.setClickable(false);
                        // A new dialog is created per click and kept in the field that the
                        // callbacks later hide.
                        progress = new ProgressDialog(BusinessMenInquiry.this);
                        progress.ShowProgressDialog(false);
                        Code = textCode.getText().toString();
                        enquiry();
                    }
                }else{
                    Toast.makeText(BusinessMenInquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation explicitly opens the category screen with clear flags instead of
                // simply finishing this activity.
                Intent intent = new Intent(BusinessMenInquiry.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
    private void getUserData() {
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" is the fallback when nothing is stored, and it is sent to the server unchanged.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

    }
    private void enquiry(){
        String version="v2",LanguageCode="";
        Service.getService()
                .creatRetrofite()
                .enquiry(version,LanguageCode,userID,token,ServiceID,Code,"")
                .enqueue(new Callback<ModelEnquiry>() {
                    @Override
                    public void onResponse(Call<ModelEnquiry> call, Response<ModelEnquiry> response) {
                        // Cleanup happens first so the UI is usable again whichever branch
                        // follows.
                        btn_inquiry.setClickable(true);
                        progress.HideProgressDialog();
                        // A non-2xx status or an empty body falls through to the generic retry
                        // toast.
                        if (response.isSuccessful() && response.body() != null) {
                            ModelEnquiry loginResponse = response.body();
                            String responseCode = loginResponse.getResponse();
                            String message = loginResponse.getMessage();
                            if (responseCode.equals("Success")) {
                                Intent intent =new Intent(BusinessMenInquiry.this, BusinessMenPay.class);
                                // putExtra takes the whole response object, which requires
                                // ModelEnquiry to be Serializable or Parcelable.
                                intent.putExtra("BillDetails" ,loginResponse);
                                intent.putExtra("Code",Code);
                                intent.putExtra("serviceID",ServiceID);
                                intent.putExtra("serviceName",ServiceName);
                                startActivity(intent);
                            } else if (responseCode.equals("Error") && message.equals("Invalied SecretKey ")) {
                                // Session is no longer valid: reset stored credentials and go back to login
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                // Each put opens its own editor and applies separately. The "x"
                                // markers differ from the "0" defaults that getUserData falls back
                                // to.
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent =new Intent(BusinessMenInquiry.this, Login.class);
                                startActivity(intent);
                            }else {
                                // Any other server result shows the server's own message text to
                                // the user.
                                Toast.makeText(BusinessMenInquiry.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BusinessMenInquiry.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ModelEnquiry> call, Throwable t) {
                        // Mirrors onResponse cleanup so a network failure never leaves the dialog
                        // up or the button disabled.
                        progress.HideProgressDialog();
                        btn_inquiry.setClickable(true);
                        // Timeouts get a connectivity message, and all other failures get one of
                        // two generic retry messages.
                        if (t instanceof SocketTimeoutException) {
                            Toast.makeText(BusinessMenInquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (t instanceof ServerError) {
                            Toast.makeText(BusinessMenInquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BusinessMenInquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration, so formatting and
        // resource lookup follow the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved yet.
        return preferences.getString("key_lang", "ar");
    }
}
