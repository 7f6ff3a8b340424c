/*
 * Takes a booking number for one ticket service, asks the payment server for its invoice and
 * forwards the result to TicketsPayment. The service id and name come in as intent extras from
 * TicketsCategory, and the agent id and secret key come from the "userinfo" preferences. Tapping
 * the button checks connectivity and input, disables the button and shows a progress dialog, then
 * getInvoice posts a JSON request with Volley. Both the success and error callbacks re-enable the
 * button, hide the dialog and stop the queue. A "Success" reply opens the payment screen, an
 * invalid-key "Error" reply clears credentials and opens Login, and any other "Error" message is
 * shown as a toast.
 */
package com.drarevel.mongezpay.activities.BookingTickets;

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
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsEnquiry extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText txtBookingNum;
    private Button enquiry;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * ServiceID and ServiceName come from the launching intent; token and userID come from
     * preferences; BookingNumber is captured on each tap just before the request is sent.
     */
    private String token,userID,ServiceID,ServiceName,BookingNumber;
    private TextView textToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_enquiry_tickets);
        init();
        onClick();
    }

    private void init() {
        toolbar=(Toolbar)findViewById(R.id.toolbar_tickets);
        txtBookingNum=(EditText)findViewById(R.id.txtNum);
        enquiry=(Button)findViewById(R.id.show_res);
        textToolbar=(TextView)findViewById(R.id.bookingName);
        assign();
    }

    private void assign() {
        progressDialog=new ProgressDialog(this);
        // These are null when the activity is started without the extras, and the null would then
        // be posted as ServiceId.
        ServiceID=getIntent().getStringExtra("serviceID");
        ServiceName=getIntent().getStringExtra("serviceName");
        textToolbar.setText(ServiceName);
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences=getSharedPreferences("userinfo",0);
        // "0" is the fallback when nothing is stored; after an invalid-key reply the stored values
        // become "x".
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
    }

    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketsEnquiry.this, TicketsCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the input, so offline users see the connection
                // toast even when the field is empty.
                if(AppStatus.getInstance(getApplicationContext()).isOnline()){
                    if(txtBookingNum.getText().toString().isEmpty()){
                        Toast.makeText(TicketsEnquiry.this,getResources().getString(R.string.fill_all_f),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The button is disabled while a request is in flight so repeated taps
                        // cannot send a second enquiry; every callback path of getInvoice turns it
                        // back on.
                        enquiry.setClickable(false);
                        progressDialog.ShowProgressDialog(false);
                        BookingNumber=txtBookingNum.getText().toString();
                        getInvoice();

                    }
                }
                else{
                    Toast.makeText(TicketsEnquiry.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getInvoice() {
        // A new queue is built per enquiry over an HTTP stack using the app's SSL socket factory,
        // and the callbacks stop it, so no queue outlives its one request.
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            // The booking number travels under the "Phone" key; the service id tells the server
            // which provider it belongs to.
            jsonObject.put("Phone", BookingNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
            enquiry.setClickable(true);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example//api/v2/InqueryMobServices/GetInvoce", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Button, dialog and queue are reset before parsing, so a JSONException
                        // below still leaves the screen usable, only printing the stack trace.
                        enquiry.setClickable(true);
                        progressDialog.HideProgressDialog();
                        queue.stop();
                        try {
                            Log.e("** response",response.toString());
                            String res=response.getString("Response");
                            // Any "Response" value other than "Success" or "Error" falls through
                            // both branches and nothing is shown.
                            if(res.equals("Success")){

                                // balance info
                                String AmountInServiceProvider=response.getString("AmountInServiceProvider");
                                String ServiceCost=response.getString("ServiceCost");
                                String Commission=response.getString("Commission");
                                String EndUserPay=response.getString("EndUserPay");
                                Boolean BalancePayable=response.getBoolean("BalancePayable");
                                String CustomerName=response.getString("CustomerName");
                                //dynamic list
                                JSONArray dynamicList=response.getJSONArray("DynamicList");
                                ArrayList<DynamicListItem> dynamicListItems=new ArrayList<>();
                                for(int i=0; i<dynamicList.length(); i++){
                                    DynamicListItem dynamicListItem=new DynamicListItem();
                                    JSONObject jsonObject=dynamicList.getJSONObject(i);
                                    String dynamicListName=jsonObject.getString("Name");
                                    String dynamicValue=jsonObject.getString("value");
                                    dynamicListItem.setName(dynamicListName);
                                    dynamicListItem.setValue(dynamicValue);
                                    dynamicListItems.add(dynamicListItem);
                                }
                                // Every amount is forwarded as the string the server sent; only
                                // BalancePayable is parsed, as a boolean, and a non-boolean value
                                // throws before this point.
                                Intent intent=new Intent(TicketsEnquiry.this,TicketsPayment.class);
                                intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                                intent.putExtra("ServiceCost",ServiceCost);
                                intent.putExtra("Commission",Commission);
                                intent.putExtra("EndUserPay",EndUserPay);
                                intent.putExtra("Name",CustomerName);
                                intent.putExtra("BalancePayable",BalancePayable);
                                intent.putExtra("ServiceID",ServiceID);
                                intent.putExtra("ServiceName",ServiceName);
                                intent.putExtra("Number",BookingNumber);
                                intent.putExtra("DynamicList",dynamicListItems);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if(res.equals("Error")){
                                String errorMsg=response.getString("Message");
                                // The comparison is exact, trailing space included; any other
                                // wording is treated as an ordinary error and shown as a toast.
                                if(errorMsg.equals("Invalied SecretKey ")){
                                    preferences = getSharedPreferences("userinfo", 0);
                                    // Overwrites the token and id with "x" and the credit with
                                    // "0", so later screens reading "userinfo" see the session as
                                    // ended before Login opens.
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(TicketsEnquiry.this, Login.class);
                                    startActivity(intent);
                                }
                                else {
                                    Toast.makeText(TicketsEnquiry.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                enquiry.setClickable(true);
                queue.stop();
                // The class is compared exactly, so a subclass of TimeoutError or ServerError
                // falls through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(TicketsEnquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getClass().equals(ServerError.class)) {
                        Toast.makeText(TicketsEnquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(TicketsEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // 20000 ms socket timeout with a negative retry count and zero backoff, so Volley reports
        // the first timeout to the error listener without retrying.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1,
                0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Same locale handling as TicketsCategory, run before setContentView so this screen's strings
     * match the saved language.
     */
    private void loadLanguage(){
        Locale locale= new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration=new Configuration();
        configuration.locale=locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }

    /**
     * Reads the same "lang" preference as TicketsCategory, so both screens agree on arrow
     * direction and locale.
     */
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",0);
        return preferences.getString("key_lang","ar");
    }


}
