/*
 * Main menu screen of the payment app. It applies the saved language, reads the stored token and
 * user id from the "userinfo" preferences and, when online, sends network requests that check the
 * app version, refresh the credit, fetch the customer-service phone number and load the
 * per-service privileges. Results are written to SharedPreferences (update_status, credit, and a
 * string set under "pref_privilage") or to the static Info.Phone. A response that rejects the
 * session, or declining the update, resets the stored token, id and credit and restarts at Login.
 * Card clicks open the other screens, and the update card or dialog downloads the new APK once
 * storage permission is granted.
 */
package com.drarevel.mongezpay.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.drarevel.mongezpay.activities.Notification.NotificationList;
import com.drarevel.mongezpay.activities.SellerService.SellerServiceCategory;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.DownloadTask;
import com.drarevel.mongezpay.model.Info;
import com.drarevel.mongezpay.model.ProgressDialog;
import com.drarevel.mongezpay.model.privilage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHome extends AppCompatActivity {

    /**
     * Menu cards looked up in init; onClick attaches a listener to each, so it must run after init
     * or it would dereference null fields.
     */
    private CardView                services,reports,settings,yourCredit,exit,resellerServices,updateApp,notifications;
    private ProgressDialog          progess;
    private SharedPreferences       preferences;
    /**
     * Copied once from preferences in assign, defaulting to "0" when nothing was saved; they are
     * not refreshed when a handler later overwrites the stored values with "x".
     */
    private String                  token,userID;
    /**
     * Filled by privilage() with one entry per service, built as the service id followed by its
     * TurnOn flag; stays null until that response arrives.
     */
    private ArrayList<String>       string_arr_privilage;
    /**
     * Created lazily by getRequestQueue and shared by all four requests, then stopped in
     * onDestroy.
     */
    private RequestQueue            requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the layout inflates with strings of the saved
        // language; setting it afterwards would leave this first screen in the previous language.
        loadLanguage();
        setContentView(R.layout.activity_main_home);

        // init must come before onClick, because the listeners are attached to the card fields
        // that init fills.
        init();
        onClick();
    }

    private void init() {
        services        = (CardView) findViewById(R.id.services);
        reports         = (CardView) findViewById(R.id.reports);
        settings        = (CardView) findViewById(R.id.settings);
        yourCredit      = (CardView) findViewById(R.id.yourCredit);
        exit            = (CardView) findViewById(R.id.exit);
        resellerServices= (CardView) findViewById(R.id.resellerServices);
        updateApp       = (CardView) findViewById(R.id.updateApp);
        notifications   = (CardView) findViewById(R.id.notifications);

        assign();
    }

    private void assign() {
        progess       = new ProgressDialog(this);
        preferences   = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // "0" is the fallback when no login has been stored; it is sent to the server as is.
        token         = preferences.getString("usertoken","0");
        userID        = preferences.getString("userid","0");

        // The four requests are only sent when online. They run independently on a shared
        // RequestQueue, and their responses can arrive in any order.
        if(AppStatus.getInstance(getApplicationContext()).isOnline()) {
            checkVersion();
            // check 0 means no progress dialog was shown, so both handlers of getPoints skip
            // hiding it.
            getPoints(userID,token,0);
            GetCompanyData(token,userID);
            privilage();
        }
        else {
            // When offline nothing is sent, so credit, privileges and update_status keep whatever
            // an earlier run stored.
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    // check the update
    private void checkVersion() {
        RequestQueue queue = getRequestQueue();
        // POST with no body; a "Done" answer must carry a "Version" string that parses as an
        // integer.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://pay-service.example//api/AndrowidVersion/Last", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String  Response   =   response.getString("Response");
                    if (Response.equals("Done")){
                        String  Version = response.getString("Version");
                        int     ver     =   Integer.parseInt(Version);
                        // The running build is compared with the literal 1: any other server
                        // version, higher or lower (e.g. "2" or "0"), shows the update dialog and
                        // stores update_status "true", while exactly "1" stores "false".
                        if (1!=ver){
                            createDiaolg();
                            preferences.edit().putString("update_status","true").apply();
                        }
                        else {
                            preferences.edit().putString("update_status","false").apply();
                        }
                    }
                    else if (Response.equals("Error")){
                        String  Message = response.getString("Message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err api version", error.toString());
                // getClass().equals matches the exact class only, so a subclass of TimeoutError or
                // ServerError falls through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MainHome.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(MainHome.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                Toast.makeText(MainHome.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        queue.add(request);
    }

    /**
     * Id and tooken go in the JSON body; check is 1 only when the caller showed the progress
     * dialog, which is then hidden on success and on error.
     */
    private void getPoints(String Id, final String tooken, final int check){
        RequestQueue queue = getRequestQueue();
        JSONObject  params    =  new JSONObject();
        try {
            params.put("Id",Id);
            params.put("tooken",tooken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://pay-service.example//api/servicesapi/ACCOUNTDATA", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A "status" field means the server did not return the credit: "tookeen not
                    // found" logs the user out, and any other status value only shows a generic
                    // toast.
                    if (response.getString("status").equals("tookeen not found")){
                        preferences = MainHome.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        // Logout pattern used throughout this class: token and id become "x" and
                        // credit becomes "0", then Login is opened as a new task with the clear flags.
                        preferences.edit().putString("credit","0").apply();

                        Intent intent = new Intent(MainHome.this,Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(MainHome.this, "there exists error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // no "status" field: the response carries the credit instead
                    try {
                        // The credit is stored as text from a double, so 150.5 becomes "150.5" and
                        // 100 becomes "100.0".
                        String  cridet1 =   String.valueOf(response.getDouble("cridet1"));
                        preferences     =   MainHome.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("credit",cridet1).apply();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Runs after either branch above, so the dialog is hidden whether the credit was
                // stored or the session was rejected.
                if (check == 1){
                    progess.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MainHome.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(MainHome.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(MainHome.this,getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                if (check == 1) {progess.HideProgressDialog();}
            }
        });

        // Caching is off so each call asks the server for the current credit instead of a stored
        // response.
        request.setShouldCache(false);
        // 10 second timeout; with a maximum of -1 retries the first failure already goes to the
        // error listener, and the 0.0 backoff multiplier keeps the timeout fixed.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                -1,
                0.0f
        ));
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation through diaolgExit.
        diaolgExit();
    }

    /**
     * Builds the queue on first use with a HurlStack that takes its SSL socket factory from
     * VolleyNetwork and no URL rewriter; later calls reuse the same instance.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a request was made, e.g. not when the device was offline in
        // assign.
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still waiting in it are not
            // sent after the activity is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Update prompt: the positive button starts the download, the negative button logs the user
     * out and opens Login with extra keyVersion "update", so refusing the update ends the session.
     */
    private void createDiaolg()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.update_now))
                .setPositiveButton(getResources().getString(R.string.update_diaolg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upgradeNewVersion();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MainHome.this, getResources().getString(R.string.update_now), Toast.LENGTH_SHORT).show();

                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();

                        Intent intent = new Intent(MainHome.this,Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("keyVersion","update");
                        startActivity(intent);
                    }
                }) .show();

        // AlertDialog buttons exist only after show(), so this styling must follow the builder's
        // show() call or getButton would return null.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white2));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white2));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5,5);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(params);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(params);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setWidth(180);

        // With both cancel paths disabled the dialog can only be left through one of its two
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void diaolgExit()
    {
        // Confirmation dialog for leaving the app; the negative button has no listener and just
        // dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.exit))
                .setMessage(getResources().getString(R.string.are_sure))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes brings the launcher to the front and finishes this activity; the
                        // stored login data is left untouched, unlike the exit card.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white2));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white2));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left margin of 10 separates the two buttons; the update dialog uses 5 on every side
        // instead.
        params.setMargins(10, 0, 0,0);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(params);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(params);
    }

   /**
    * Loads which services this agent may use and saves them as strings in the "pref_privilage"
    * preferences; errors that name a missing agent or a bad key log the user out.
    */
   private void privilage(){
        RequestQueue queue = getRequestQueue();
        JSONObject  params    =  new JSONObject();
        try {
            // The stored token is sent as SecretKey and the user id as AgentId.
            params.put("SecretKey",token);
            params.put("AgentId",userID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** json err", e.toString());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://pay-service.example//api/ApplicationPrivilages/new", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String  Response    =   response.getString("Response");
                    // Message is read before branching, so a response lacking it goes straight to
                    // the catch and no privileges are stored even on Success.
                    String  Message     =   response.getString("Message");
                    if (Response.equals("Success")){
                        JSONArray      Privilages   = new JSONArray()                  ;
                        Privilages = response.getJSONArray("Privilages")         ;
                        ArrayList<privilage> arr_priv =  new ArrayList(Privilages.length());
                        string_arr_privilage =  new ArrayList(Privilages.length());

                        // Each entry needs an int ServiceId, a ServiceName and a boolean TurnOn; a
                        // missing field throws out of the loop, and since addToPreference runs
                        // after the loop nothing from this response is saved.
                        for (int i = 0 ; i<Privilages.length();i++){
                            JSONObject sub      =  (JSONObject) Privilages.get(i);
                            privilage  object   =  new privilage()               ;
                            object.setServiceID(sub.getInt("ServiceId"))         ;
                            object.setServiceName(sub.getString("ServiceName"))  ;
                            object.setTurn(sub.getBoolean("TurnOn"))             ;
                            arr_priv.add(object)                                 ;
                            // Concatenates id and flag, e.g. ServiceId 7 with TurnOn false gives
                            // "7false".
                            String id_service   =  sub.getInt("ServiceId")+""+sub.getBoolean("TurnOn")       ;
                            string_arr_privilage.add(id_service)                                              ;
                        }
                        addToPreference(string_arr_privilage)                                                 ;
                    }
                    else if (Response.equals("Error")){
                        // Only these two messages end the session; any other error text is ignored
                        // without notice.
                        if (Message.equals("Agent Not Found") || Message.equals("Invalied SecretKey")){
                            preferences = MainHome.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();

                            Intent intent = new Intent(MainHome.this,Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MainHome.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(MainHome.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(MainHome.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        queue.add(request);
    }

    /**
     * Replaces the whole stored set under "arr_priviliage"; going through a HashSet drops
     * duplicates and order, so ["3true","3true","5false"] is stored as two entries.
     */
    public void addToPreference(ArrayList<String> arr_priviliage){
        Set<String> set = new HashSet<String>();
        set.addAll(arr_priviliage);
        SharedPreferences preferences = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        preferences.edit().putStringSet("arr_priviliage",set).apply();
    }

    private void GetCompanyData(final String token, final String agentId){
        RequestQueue queue                  = getRequestQueue();
        // Agent id and token are passed as path segments of a GET URL rather than in a body.
        String       companyDataURL         = "https://pay-service.example//api/GetCommunicationData"+"/"+agentId+"/"+token;
        JsonObjectRequest request           = new JsonObjectRequest(Request.Method.GET, companyDataURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String  Response   =   response.getString("Response");
                    if (Response.equals("Success")){
                        JSONArray       communicationData = response.getJSONArray("CommunicationData");
                        // Only the first element is read; an empty array throws JSONException,
                        // which is caught, and Info.Phone keeps its previous value.
                        JSONObject      subJsonArray      = communicationData.getJSONObject(0);
                        String          CustomerServiceNumber = subJsonArray.getString("CustomerServiceNumber");
                        // Info.Phone is static, so the number outlives this activity.
                        Info.Phone                        = CustomerServiceNumber;
                    }
                    else if (Response.equals("Error")){
                        String  Message = response.getString("Message");
                        // The server's own message is shown as the toast text.
                        Toast.makeText(MainHome.this, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err phone", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MainHome.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(MainHome.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(MainHome.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        queue.add(request);
    }

    // === update app ===
    private void upgradeNewVersion(){
        // Request code 600 must match the case in onRequestPermissionsResult, which resumes the
        // download once the user grants access.
        if ( ContextCompat.checkSelfPermission(this , android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String [] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE },600);
        }
        else {
            // Permission is already held, so the APK download starts immediately.
            DownloadTask    downloadTask    =   new DownloadTask(this);
            downloadTask.execute("https://pay-service.example/download/app.apk");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode , String[] permissions ,int[] grantResult ) {
        switch (requestCode){
            // update app
            case 600:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED ){
                    DownloadTask    downloadTask    = new DownloadTask(this);
                    downloadTask.execute("https://pay-service.example/download/app.apk");
                }
                else {
                    Log.e("** permision" , "can't take it");
                }
                break ;
        }
    }

    /**
     * Applies the saved language by setting the JVM default locale and updating the resources of
     * the base context, which later getString calls on this activity use.
     */
    private void loadLanguage(){
        String          langCode        =   getLangCode();
        Locale          myLocale        = new Locale(langCode) ;
        Locale.setDefault(myLocale) ;
        Configuration conf = new Configuration();
        conf.locale =    myLocale;
        this.getBaseContext().getResources().updateConfiguration(conf,this.getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences   sharedPreferences   =   getSharedPreferences("lang",MODE_PRIVATE);
        // Arabic is the default when no language has been chosen.
        String              langCode            =   sharedPreferences.getString("key_lang","ar");
        return langCode;
    }

    /**
     * Attaches a click listener to each menu card; every card except exit and updateApp opens
     * another screen.
     */
    private void onClick() {
        services.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainHome.this,Home.class);
                // CLEAR_TASK only takes effect together with NEW_TASK, so here CLEAR_TOP alone
                // decides whether existing activities above an instance of the target are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logging out from the menu uses the same reset as a rejected session: token and
                // id become "x", credit "0", and Login opens as a fresh task.
                SharedPreferences sharedPreferences = MainHome.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("usertoken","x").apply();
                sharedPreferences.edit().putString("userid","x").apply();
                sharedPreferences.edit().putString("credit","0").apply();
                Intent intent = new Intent(MainHome.this,Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainHome.this,SettingMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        reports.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainHome.this,ReportMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        yourCredit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainHome.this,CreditMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        resellerServices.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainHome.this,SellerServiceCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        notifications.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainHome.this,NotificationList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        updateApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same path as the positive button of the update dialog, including the storage
                // permission check.
                upgradeNewVersion();
            }
        });
    }
}
