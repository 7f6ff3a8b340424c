/*
 * Loads the list of offers from the server with one POST, shows them in a vertical list and opens
 * OfferDetails when an offer is tapped. onCreate applies the saved language, then init binds the
 * views and calls assign. assign reads the token and agent id from "userinfo" and, when the device
 * is online, calls getSlider. The response listener fills offersModelArrayList, which both
 * OffersAdapter and Click index by position. onDestroy stops the queue that getSlider stored in
 * the requestQueue field.
 */
package com.drarevel.mongezpay.activities.Offers;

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
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.adapter.OffersAdapter;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.OffersModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends AppCompatActivity implements OffersAdapter.ClickOffer {
    Toolbar toolbar;
    SharedPreferences preferences;
    String token, userID, userName;
    RecyclerView recyclerOffers;
    LinearLayout linProgress, linNoOffer;
    /**
     * Rebuilt on each response; Click reads the same list the adapter was given, so their
     * positions line up.
     */
    ArrayList<OffersModel> offersModelArrayList;
    OffersAdapter offersAdapter;
    Locale locale;
    /**
     * Stays null when assign finds no connection, since only getSlider creates it; onDestroy
     * checks for that case.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout uses the resources of the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_offers);
        init();
        onClick();

    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarOffers);

        linProgress = findViewById(R.id.linProgress);
        recyclerOffers = findViewById(R.id.OffersRecycle);
        linNoOffer = findViewById(R.id.linNoOffer);
        assign();

    }

    private void assign() {

        preferences = getSharedPreferences("userinfo", 0);

        // Missing values fall back to "0"; the token is sent as SecretKey and the id as AgentId.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        userName = preferences.getString("userName", "0");

        if(getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }



        // When offline, only a toast is shown and no request queue is created.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getSlider();

        } else {
            Toast.makeText(this, this.getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

        }
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Offers.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);


            }
        });

    }

    private void getSlider() {

        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** json err", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://wallet-service.example//api/Offers/GetAll", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** ResponseSlider", response.toString());

                            // The progress view is swapped for the list before parsing, so it goes
                            // away even if the status check or the parsing fails.
                            linProgress.setVisibility(View.GONE);
                            recyclerOffers.setVisibility(View.VISIBLE);
                            offersModelArrayList = new ArrayList<>();

                            String responseJson = response.getString("Response");

                            // Only an exact "Success" builds the list; any other value leaves the
                            // list unset and shows no message.
                            if (responseJson.equals("Success")) {

                                JSONArray offersJsonArray = response.getJSONArray("Offers");

                                for (int i = 0; i < offersJsonArray.length(); i++) {

                                    OffersModel offersModel = new OffersModel();
                                    JSONObject offerObject = offersJsonArray.getJSONObject(i);

                                    String title = offerObject.getString("Title");
                                    // getString throws on a missing Title, ImgUrl or Details,
                                    // which abandons the whole parse into the catch, and the catch
                                    // only prints.
                                    String imgUrl = offerObject.getString("ImgUrl");

                                    Log.e("** TitleSlider", title);
                                    Log.e("** ImageSlider", imgUrl);
                                    offersModel.setDetails(offerObject.getString("Details"));
                                    // The fixed server path prefix is added here, so the model,
                                    // and later the OfferDetails extra, holds a full image URL: an
                                    // ImgUrl of "a.png" becomes the prefix followed by "a.png".
                                    offersModel.setImage("https://wallet-service.example//DepositsPhoto/"+imgUrl);
                                    offersModel.setTitle(title);

                                    offersModelArrayList.add(offersModel);

                                }

                                // A Success response with an empty Offers array shows the no-offer
                                // layout and sets no adapter.
                                if (offersModelArrayList.size() == 0) {
                                    linNoOffer.setVisibility(View.VISIBLE);
                                } else {

                                    offersAdapter = new OffersAdapter(Offers.this, offersModelArrayList);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(Offers.this, RecyclerView.VERTICAL, false);
                                    recyclerOffers.setLayoutManager(layoutManager);
                                    recyclerOffers.setAdapter(offersAdapter);
                                    linNoOffer.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linProgress.setVisibility(View.GONE);
                recyclerOffers.setVisibility(View.VISIBLE);
                Log.e("** err api version", error.toString());


                // The check compares exact classes: timeouts get the not-connected text, server
                // errors get err_try, and anything else, subclasses included, gets try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Offers.this, Offers.this.getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Offers.this, Offers.this.getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Offers.this, Offers.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // No retry policy is set here, so Volley's default policy applies.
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


    @Override
    public void Click(int position) {
        Intent
                intent = new Intent(Offers.this, OfferDetails.class);
        intent.putExtra("ImageUrl",offersModelArrayList.get(position).getImage());
        intent.putExtra("Title",offersModelArrayList.get(position).getTitle());
        intent.putExtra("Details",offersModelArrayList.get(position).getDetails() );
        startActivity(intent);

    }
}
