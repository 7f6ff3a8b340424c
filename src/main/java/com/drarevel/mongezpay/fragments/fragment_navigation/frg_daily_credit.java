/*
 * Shows an agent's transaction totals for a chosen date range. onCreateView first applies the
 * stored language. It then binds the views, creates a Volley queue, reads the saved credentials
 * and sets both date pickers to today. When the device is online, the show button formats both
 * picker dates as month-day-year strings and posts them with the agent id and key. A "Done" reply
 * fills six totals and swaps the date form for the result panel. Every reply and error path hides
 * the progress dialog opened on click, and the queue is stopped when the view is destroyed.
 */
package com.drarevel.mongezpay.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.model.AppStatus;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_daily_credit extends Fragment {

    Toolbar toolbar;
    SharedPreferences preferences;
    /**
     * Read from the userinfo preferences in assign, with "0" when nothing is stored, and sent as
     * AgentId and SecretKey.
     */
    String token, userID;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    TextView textView_consumer, textView_addBalance, textView_convert, textView_profit, textView_retrived, textView_transformer;
    Button show_result;
    RelativeLayout layoutDaily;
    LinearLayout linDaily, linPeroid;
    ProgressBar progressBar;
    DatePicker from, to;
    TextView fromPeriod,toperiod;

    /**
     * Set by the show button just before each request, in month-day-year form without zero
     * padding, and read by getDailyCreit.
     */
    String datefrom, dateto;

    Locale locale;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale has to be applied before inflating, so that strings in the layout resolve in
        // the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_daily_credit, container, false);
        init(view);

        onClick();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView builds a new queue in assign, so the old queue is stopped together
        // with its view.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroyView();
    }

    private void init(View view) {
        textView_consumer = view.findViewById(R.id.daily_consumer);
        textView_addBalance = view.findViewById(R.id.daily_balance);
        textView_convert = view.findViewById(R.id.daily_convert);
        textView_profit = view.findViewById(R.id.daily_profit);
        textView_retrived = view.findViewById(R.id.daily_retrive);
        textView_transformer = view.findViewById(R.id.daily_transformer);
        toolbar = view.findViewById(R.id.toolbar_daily);
        layoutDaily = view.findViewById(R.id.layoutDaily);
        progressBar = view.findViewById(R.id.progressDaily);
        show_result = view.findViewById(R.id.showResult);
        from= view.findViewById(R.id.from);
        to= view.findViewById(R.id.to);
        linDaily= view.findViewById(R.id.lin_daily);
        linPeroid= view.findViewById(R.id.lin_peroid);
        fromPeriod=view.findViewById(R.id.fromPeriod);
        toperiod=view.findViewById(R.id.toPeriod);

        // assign needs the views bound above, because it sets the toolbar icon and the pickers.
        assign();
    }

    private void assign() {

        // The HurlStack opens HTTPS connections with the socket factory that VolleyNetwork builds.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, VolleyNetwork.createSslSocketFactory()));
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getActivity());

        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only "en" and "ar" set a navigation icon; any other stored code leaves the toolbar
        // without one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        Calendar calendar=Calendar.getInstance();
        int year,month,day;
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH);
        day=calendar.get(Calendar.DAY_OF_MONTH);

        // Both pickers start at today's date. The null listener means a changed date is only read
        // when the button is pressed.
        from.init(year, month, day, null);

        Calendar calendar1=Calendar.getInstance();
        int year1,month1,day1;
        year1=calendar1.get(Calendar.YEAR);
        month1=calendar1.get(Calendar.MONTH);
        day1=calendar1.get(Calendar.DAY_OF_MONTH);


        to.init(year1, month1, day1, null);


    }

    private void onClick() {
        show_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, nothing is sent and only a toast appears.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                {
                    progressDialog.ShowProgressDialog(false);
                    Integer year,month,day;
                    year=from.getYear();
                    month=from.getMonth();
                    day=from.getDayOfMonth();

                    // DatePicker months count from 0, so one is added: day 7 of month index 0 in
                    // year Y becomes "1-7-Y". Month and day are not zero padded.
                    datefrom = String.valueOf((month+1) + "-" +  day + "-" + year );

                    Integer year2,month2,day2;
                    year2=to.getYear();
                    month2=to.getMonth();
                    day2=to.getDayOfMonth();

                    // The end date uses the same format. It is not compared with the start date
                    // here, so either order is sent as picked.
                    dateto = String.valueOf(month2 + 1) + "-"+ day2+"-"+year2;

                    Log.e("** dateto",dateto);
                    Log.e("** datefrom",datefrom);

                    // The chosen range is also written into the period labels before the request
                    // goes out.
                    fromPeriod.setText(datefrom);
                    toperiod.setText(dateto);

                    // The progress dialog opened above stays up until one of this request's
                    // callbacks hides it.
                    getDailyCreit();

                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();

                }




            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

    }

    private void loadLanguage()
    {


        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {

        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        String code = sharedPreferences.getString("key_lang", "ar");
        Log.e("** code",code);
        return code;
    }


    /**
     * Builds the JSON body from the fields set by the click handler and posts it. Volley delivers
     * the reply or error on the main thread, so the callbacks update views directly.
     */
    private void getDailyCreit() {
        JSONObject json = new JSONObject();

        try {
            json.put("AgentId", userID);
            json.put("SecretKey", token);
            json.put("From",datefrom );
            json.put("To",dateto );
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.e("** err json",e.toString());
            progressDialog.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example//api/Agents/GetDailyTransaction",
                json,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response",response.toString());

                        try {
                            // getString throws JSONException when a key is missing. That lands in
                            // the catch below, which hides the dialog but shows no message.
                            String status = response.getString("Response");
                            String message = response.getString("Message");
                            if (status.equals("Done"))
                            {
                                // The six Report values are shown as the text the server sent. The
                                // keys do not pair with view names one to one: TheRedux goes to
                                // textView_retrived and TransferFrom to textView_convert.
                                JSONObject js = response.getJSONObject("Report");

                                String consumer = js.getString("Consumer");
                                String theRedux = js.getString("TheRedux");
                                String addedBalance = js.getString("AddedBalance");
                                String transferFrom = js.getString("TransferFrom");
                                String transferTo = js.getString("TransferTo");
                                String profitReturn = js.getString("ProfitReturn");

                                textView_consumer.setText(consumer);
                                textView_addBalance.setText(addedBalance);
                                textView_convert.setText(transferFrom);
                                textView_retrived.setText(theRedux);
                                textView_profit.setText(profitReturn);
                                textView_transformer.setText(transferTo);

                                // Hides the date form and the period labels and shows the totals
                                // panel. No code here switches back, so picking another range
                                // needs the fragment to be recreated.
                                layoutDaily.setVisibility(View.GONE);
                                linPeroid.setVisibility(View.GONE);
                                linDaily.setVisibility(View.VISIBLE);
                                progressDialog.HideProgressDialog();


                            }
                            else {
                                // Any other Response value shows the server's own Message text.
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                progressDialog.HideProgressDialog();

                            }


                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            Log.e("** err json",e.toString());
                            progressDialog.HideProgressDialog();

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.HideProgressDialog();
                        progressBar.setVisibility(View.GONE);
                        Log.e("** err",error.toString());

                        // getClass().equals matches the exact class only, so subclasses of these
                        // errors fall through to the generic message.
                        if(error.getClass().equals(TimeoutError.class)){
                            Toast.makeText(getActivity(),getResources().getString(R.string.notConnect) , Toast.LENGTH_LONG).show();
                        }else if(error.getClass().equals(ServerError.class)){
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                        }else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                        }
                    }
                });
        // Each attempt gets 30000 ms, and a backoff multiplier of 0 keeps that timeout from
        // growing. With a max retry count below zero, DefaultRetryPolicy gives up after the first
        // failed attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);
    }

}
