/*
 * Fetches the user's notifications from the server with one POST and lists them, and opens
 * NotificationDescription when a row is tapped. onCreate applies the saved language, then init
 * binds the views and calls assign. assign sets the toolbar arrow and reads the user id and token
 * from the "userinfo" preferences; when the device is online, it shows a progress dialog and calls
 * getNotification. The response listener builds Notification models into an adapter_notfy, which
 * is given this activity as its interfaceNotification and calls back moveNextPage. Both network
 * callbacks hide the dialog and stop the queue made for that call.
 */
package com.drarevel.mongezpay.activities.Notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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
import com.drarevel.mongezpay.Notification.DateBaseNotification;
import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.adapter.adapter_notfy;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.Notification;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends AppCompatActivity implements adapter_notfy.interfaceNotification {
    Toolbar toolbar;
    RecyclerView recyclerNotification;
    adapter_notfy adapter_notfy;
    String token, userID;
    RelativeLayout layNoNotify;
    Locale locale ;
    DateBaseNotification dateBaseNotification ;
    ProgressDialog progress;
    RelativeLayout layProgress;
    SharedPreferences preferences;
CardView cardNotfy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_notification_list);
        init();
        onClick();

    }

    private void init() {
        toolbar=findViewById(R.id.toolbarNotify);
        recyclerNotification=findViewById(R.id.recycleNotification);
        layNoNotify=findViewById(R.id.layNoNotify);
        layProgress=findViewById(R.id.layProgressNotify);
        cardNotfy=findViewById(R.id.cardnotfy);
        assign();
    }

    private void assign() {
         if(getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        progress = new ProgressDialog(NotificationList.this);
        preferences = getSharedPreferences("userinfo",0);
        // Both values fall back to "0" when nothing is stored, and are then sent unchanged in the
        // request body.
        userID = preferences.getString("userid","0");
        token = preferences.getString("usertoken","0");

        // When offline, only a toast is shown: no dialog opens and no request is made.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

            progress.ShowProgressDialog(false);
            getNotification();
        } else
        {
            Toast.makeText(this, this.getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to MainHome, with flags asking the system to clear existing activities
                // rather than stack another screen.
                Intent intent = new Intent(NotificationList.this, MainHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
    private void getNotification()
    {

        // Each call builds a new queue on an HTTPS stack from VolleyNetwork; the callbacks below
        // stop it once the single request has finished.
        final RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();

        try {

            // The body keys "Id" and "tooken" are sent as they stand; a JSONException here is only
            // printed, and the request still goes out with whatever was put.
            jsonObject.put("Id",userID);
            jsonObject.put("tooken",token);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , "https://wallet-service.example//api/servicesapi/Firebase/Notifications/GetAll"
                , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is hidden before parsing, so it closes even if the parsing below
                // throws.
                progress.HideProgressDialog();
                requestQueue.stop();

                Log.e("** res",response.toString());

                try {
                    String status = response.getString("status");
                    // This is an exact, case-sensitive match; any other status string is shown to
                    // the user verbatim as a toast.
                    if(status.equals("Success"))
                    {
                        JSONArray notificationsArray = response.getJSONArray("Notifications");
                        // An empty array shows the empty-state layout and does not make the card
                        // visible.
                        if(notificationsArray.length()==0)
                        {
                            layNoNotify.setVisibility(View.VISIBLE);
                        }else {
                            ArrayList<Notification> notifications = new ArrayList<>();
                            for(int i = 0; i <notificationsArray.length(); i++)
                            {
                                Notification notification = new Notification();
                                JSONObject object = notificationsArray.getJSONObject(i);
                                // getString throws if Address, Description or Id is missing, which
                                // drops the whole list, because the catch below only prints the
                                // trace.
                                String address = object.getString("Address");
                                String description = object.getString("Description");
                                String id = object.getString("Id");

                                notification.setAddress(address);
                                notification.setDescription(description);
                                notification.setId(id);
                                notifications.add(notification);

                            }

                            // A fresh adapter and layout manager replace any earlier ones, and the
                            // card is made visible only on this non-empty path.
                            adapter_notfy = new adapter_notfy(notifications,NotificationList.this);
                            recyclerNotification.setLayoutManager(new LinearLayoutManager(NotificationList.this));
                            recyclerNotification.setAdapter(adapter_notfy);
                            layNoNotify.setVisibility(View.GONE);
                            cardNotfy.setVisibility(View.VISIBLE);

                        }
                    }else {
                        Toast.makeText(NotificationList.this, status, Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                requestQueue.stop();

                Log.e("** err types", error.toString());
                // getClass().equals matches only the exact class, so subclasses of TimeoutError or
                // ServerError fall through to the generic message. Timeouts get the not-connected
                // text, server errors get err_try and anything else gets try_again.
                if (error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(NotificationList.this, NotificationList.this.getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(NotificationList.this, NotificationList.this.getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(NotificationList.this, NotificationList.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Each attempt has a 10000 ms timeout. A maximum retry count of -1 leaves Volley no retry
        // after the first attempt, and a backoff multiplier of 0 keeps the timeout from growing.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", 0);
        return sharedPreferences.getString("key_lang", "ar");


    }

    /**
     * The adapter calls this with the tapped row's title and description; the extra keys match
     * those NotificationDescription reads.
     */
    @Override
    public void moveNextPage(String title, String description) {
        Intent intent = new Intent(NotificationList.this, NotificationDescription.class);
        intent.putExtra("titleNotification",title);
        intent.putExtra("descNotification",description);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
