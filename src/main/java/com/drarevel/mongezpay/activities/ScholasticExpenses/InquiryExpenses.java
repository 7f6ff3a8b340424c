/*
 * Looks up the invoice for a 14-character national ID under the service chosen on the category
 * screen and forwards the result to PayExpenses. assign reads the session token, agent ID and the
 * service ID and name passed in by CategoryScholasticExpenses. The inquiry button checks
 * connectivity and input, locks the form and calls inquiry, which posts one JSON request on its
 * own Volley queue. Each reply path stops that queue, hides the progress dialog and unlocks the
 * form before it either opens PayExpenses, sends the user to Login, or shows a toast.
 */
package com.drarevel.mongezpay.activities.ScholasticExpenses;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.mongezpay.Network.VolleyNetwork;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryExpenses extends AppCompatActivity {
    EditText editNationalID;
    Button btnInquiry;
    ProgressDialog progressDi;
    SharedPreferences preferences;
    /**
     * The string fields set in onResponse are copied straight into the PayExpenses intent.
     */
    String NationalID,EndUserPay,ServiceCost,AmountInServiceProvider,
            token,userID,Commission,centerName;
    Boolean BalancePayable;
    Toolbar toolbar;
    Locale locale;
    TextView activityName;
    String ServiceId,ServiceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_inquiry_expenses);
        init();
        onClick();
    }

    private void init(){
        toolbar=findViewById(R.id.toolbar_expenses);
        editNationalID=findViewById(R.id.nationalID);
        btnInquiry=findViewById(R.id.show_details_inqExpenses);
        activityName=findViewById(R.id.expensesName);
        assign();
    }

    private void assign(){
        progressDi=new ProgressDialog(InquiryExpenses.this);
        preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" is the fallback when no session is stored, and that value is what gets sent in the
        // request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName= preferences.getString("userName", "0");
        // Null if the screen is started without the extra, as happens when it is opened other than
        // from a category card.
        ServiceId= getIntent().getStringExtra("serviceID");
        ServiceName=getIntent().getStringExtra("serviceName");
        activityName.setText(ServiceName);
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(InquiryExpenses.this, CategoryScholasticExpenses.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                  // Checks run in order: empty input, then a length other than exactly 14 (a
                  // 13-character entry shows num_14), and only then the request.
                  if (editNationalID.getText().toString().isEmpty()) {
                      Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                  } else if (editNationalID.getText().toString().length() != 14) {
                      Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.num_14), Toast.LENGTH_SHORT).show();
                  } else {
                      progressDi.ShowProgressDialog(true);
                      // Locks the button and field so a second request cannot start; every
                      // success, error and exception path below unlocks them again.
                      btnInquiry.setClickable(false);
                      editNationalID.setEnabled(false);
                      NationalID = editNationalID.getText().toString();
                      inquiry(NationalID);
                  }
              } else {
                  Toast.makeText(InquiryExpenses.this, getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
              }

            }
        });
    }

    ///Inquiry Method
    private void inquiry(final  String NationalID){
        // A new queue is built for each inquiry with the SSL socket factory from VolleyNetwork,
        // and both callbacks stop it once the single request finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(this,new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        JSONObject jsonObject=new JSONObject();
        try {
            // The national ID is sent under the "Phone" key; the service ID selects which invoice
            // the server looks up.
            jsonObject.put("Phone",NationalID);
            // If any put throws, the exception is only logged, and the request still goes out with
            // the fields added up to that point.
            jsonObject.put("SecretKey",token );
            jsonObject.put("ServiceId",ServiceId );
            jsonObject.put("AgentId",userID );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/v2/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    // A reply missing "Response" or "Message" throws here and ends in the
                    // try_again toast in the catch block.
                    String msgval=response.getString("Response");
                    String Resp=response.getString("Message");
                    // Only the exact strings "Success" and "Error" get their own branches; any
                    // other status just shows the server message.
                    if(msgval.equals("Success")){
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editNationalID.setEnabled(true);
                        AmountInServiceProvider=response.getString("AmountInServiceProvider");
                        Commission=response.getString("Commission");
                        EndUserPay=response.getString("EndUserPay");
                        ServiceCost=response.getString("ServiceCost");
                        // BalancePayable is read as a boolean, while the amount fields are kept as
                        // strings.
                        BalancePayable= response.getBoolean("BalancePayable");
                        JSONArray invoiceArray=response.getJSONArray("InvoiceDetails");

                        Intent intent=new Intent(InquiryExpenses.this,PayExpenses.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",EndUserPay);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("BalancePayable",BalancePayable);
                        // The invoice array is turned into its JSON text so it can be passed as a
                        // plain String extra.
                        intent.putExtra("InvoiceDetails",invoiceArray.toString());
                        intent.putExtra("NationalID",NationalID);
                        intent.putExtra("serviceID",ServiceId);
                        intent.putExtra("serviceName",ServiceName);
                        startActivity(intent);
                    }else if(msgval.equals("Error")) {
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editNationalID.setEnabled(true);
                        // Only this exact server message, including its trailing space, is treated
                        // as a stale session; any other error message is only shown.
                        if(Resp.equals("Invalied SecretKey ")){
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Overwrites the stored token and agent ID with "x" and resets the
                            // credit to "0" before sending the user to Login.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(InquiryExpenses.this, Login.class);
                            // NEW_TASK is added here together with the two clear flags, so Login
                            // starts at the root of a new task.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }else {
                            Toast.makeText(InquiryExpenses.this, Resp, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        progressDi.HideProgressDialog();
                        btnInquiry.setClickable(true);
                        editNationalID.setEnabled(true);
                        Toast.makeText(InquiryExpenses.this, Resp, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDi.HideProgressDialog();
                    btnInquiry.setClickable(true);
                    editNationalID.setEnabled(true);
                    Toast.makeText(InquiryExpenses.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progressDi.HideProgressDialog();
                btnInquiry.setClickable(true);
                editNationalID.setEnabled(true);
                Log.e("** err inquiry",error.toString());
                // Matching is on the exact class, so any VolleyError subclass other than these two
                // gets the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(InquiryExpenses.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(InquiryExpenses.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InquiryExpenses.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        int socketTimeout=10000;
        // Waits 10000 ms for the server; a retry count of -1 leaves no retry attempt, and the
        // backoff of 0 never changes the timeout.
        RetryPolicy policy=new DefaultRetryPolicy(socketTimeout,-1,0);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }
    ///load language
    private void loadLanguage() {
        locale=new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration=new Configuration();
        // Only the locale is set on a fresh Configuration before it is applied, and this runs
        // before the layout is inflated in onCreate.
        configuration.locale=locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
}
