/*
 * Lists universities from the payment gateway and opens the expenses inquiry for the one that is
 * tapped. onCreate applies the saved language and then, if the device is online, shows a progress
 * layout and sends one GET. Each UniversityList entry in the reply has Key, Value and SFID strings
 * and becomes a UniversityModel row in adapter_university. Taps come back through the clickItem
 * callback move, which starts UniversityExpensesInquiry with the given ID and name. Offline, only
 * a toast appears and nothing is fetched. The toolbar returns to CategoryScholasticExpenses, and
 * onDestroy stops the request queue.
 */
package com.drarevel.mongezpay.activities.ScholasticExpenses;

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
import com.drarevel.mongezpay.adapter.adapter_university;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.UniversityModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements adapter_university.clickItem, with move as its callback.
 */
public class UniversityExpensesCategory extends AppCompatActivity implements adapter_university.clickItem {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout layoutProgress;
    /**
     * Stays null until getUniversityList creates it, hence the null check in onDestroy.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout uses the saved language.
        loadLanguage();
        setContentView(R.layout.activity_university_expenses_category);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue before super.onDestroy; a queue that was never created, as after an
        // offline start, is skipped.
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_expenses);
        recyclerView = findViewById(R.id.recycleUniversity);
        layoutProgress = findViewById(R.id.layoutProgress);
        assign();
    }

    private void assign() {
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // After an offline start nothing is fetched and this screen has no retry, because assign
        // runs only from onCreate; the list stays empty until the screen is opened again.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getUniversityList();
        } else
            Toast.makeText(UniversityExpensesCategory.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the category screen with CLEAR_TOP and CLEAR_TASK flags instead of
                // finishing.
                Intent intent = new Intent(UniversityExpensesCategory.this, CategoryScholasticExpenses.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void getUniversityList() {
        // A new queue using the HTTP stack built with VolleyNetwork's SSL socket factory;
        // getUniversityList is called only from assign, so one queue exists per screen.
        queue = Volley.newRequestQueue(UniversityExpensesCategory.this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://paygate.example//api/InqueryMobServices/University/GetList", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing UniversityList, or any entry without Key, Value or SFID,
                            // throws JSONException and discards the whole list; e.g. one entry
                            // lacking SFID leaves the screen empty and shows the try-again toast.
                            JSONArray array = response.getJSONArray("UniversityList");
                            ArrayList<UniversityModel> arrayList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                UniversityModel model = new UniversityModel();
                                model.setKey(object.getString("Key"));
                                model.setValue(object.getString("Value"));
                                model.setSFID(object.getString("SFID"));
                                arrayList.add(model);
                            }
                            adapter_university adapterUniversity = new adapter_university(UniversityExpensesCategory.this, arrayList);
                            recyclerView.setLayoutManager(new LinearLayoutManager(UniversityExpensesCategory.this));
                            recyclerView.setAdapter(adapterUniversity);
                            // The progress layout is hidden here, and also by the error listener
                            // and the JSONException path.
                            layoutProgress.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err", e.toString());
                            layoutProgress.setVisibility(View.GONE);
                            Toast.makeText(UniversityExpensesCategory.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                layoutProgress.setVisibility(View.GONE);
                // Only the exact TimeoutError and ServerError classes get their own messages; all
                // other failures, subclasses included, show the generic try-again text.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(UniversityExpensesCategory.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(UniversityExpensesCategory.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(UniversityExpensesCategory.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(request);
    }

    /**
     * Sets the process default locale and updates this activity's resources, so strings loaded
     * afterwards follow the saved code.
     */
    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Defaults to "ar" when no language has been saved; assign gives the left arrow only for
        // "en".
        return preferences.getString("key_lang", "ar");
    }

    @Override
    public void move(String ID, String Name) {
        Intent intent = new Intent(UniversityExpensesCategory.this, UniversityExpensesInquiry.class);
        // Extra keys are case-sensitive, so the inquiry screen has to read "ServiceID" and
        // "ServiceName" exactly as written here.
        intent.putExtra("ServiceID", ID);
        intent.putExtra("ServiceName", Name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
