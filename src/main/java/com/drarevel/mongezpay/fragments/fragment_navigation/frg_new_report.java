/*
 * Collects a date range and hands it to the new_reports activity; this fragment makes no network
 * call of its own. init binds the views, reads the stored credentials and sets both pickers to
 * today. When the device is online, the show button formats both pickers as month-day-year
 * strings. It then starts new_reports with the user id, token and both dates as extras.
 */
package com.drarevel.mongezpay.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.activities.new_reports;
import com.drarevel.mongezpay.model.AppStatus;

import java.util.Calendar;
import java.util.Locale;

public class frg_new_report extends Fragment {

    Toolbar toolbar;
    RecyclerView recyclerView;
    Button show_report;
    SharedPreferences preferences;
    DatePicker from,to;
    String datefrom,dateto;
    Locale locale;

    String token,userID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored language is applied before inflation so the layout text uses it.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_new_report, container, false);
        init(view);
        // Back returns to MainHome with CLEAR_TOP and CLEAR_TASK set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MainHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The online check happens here, before the report screen opens, even though this
                // fragment sends nothing itself.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()){

                    Integer year,month,day;
                    year=from.getYear();
                    month=from.getMonth();
                    day=from.getDayOfMonth();

                    // Month index is zero-based, so one is added: day 7 of month index 0 in year Y
                    // gives "1-7-Y", with no zero padding.
                    datefrom = String.valueOf((month+1) + "-" +  day + "-" + year );

                    Integer year2,month2,day2;
                    year2=to.getYear();
                    month2=to.getMonth();
                    day2=to.getDayOfMonth();

                    dateto = String.valueOf(month2 + 1) + "-"+ day2+"-"+year2;

                    // The extras are keyed userID, token, dateto_new and datefrom_new. Renaming a
                    // key here needs the same change wherever new_reports reads it.
                    Intent intent = new Intent(getActivity(),new_reports.class);
                    intent.putExtra("userID",userID);
                    intent.putExtra("token",token);
                    intent.putExtra("dateto_new",dateto);
                    intent.putExtra("datefrom_new",datefrom);
                    startActivity(intent);

                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();

                }


            }
        });


        return view;
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_newReport);
        show_report = view.findViewById(R.id.Show_reports);
        from= view.findViewById(R.id.from);
        to= view.findViewById(R.id.to);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        // Both default to "0" when no user is stored.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only "en" gets the left arrow; every other code gets the right one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        Calendar calendar=Calendar.getInstance();
        int year,month,day;
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH);
        day=calendar.get(Calendar.DAY_OF_MONTH);

        // Both pickers open on today's date. With a null listener, their values are read only on
        // the button click.
        from.init(year, month, day, null);

        Calendar calendar1=Calendar.getInstance();
        int year1,month1,day1;
        year1=calendar1.get(Calendar.YEAR);
        month1=calendar1.get(Calendar.MONTH);
        day1=calendar1.get(Calendar.DAY_OF_MONTH);


        to.init(year1, month1, day1, null);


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

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String code = sharedPreferences.getString("key_lang", "ar");
        return code;
    }
}
