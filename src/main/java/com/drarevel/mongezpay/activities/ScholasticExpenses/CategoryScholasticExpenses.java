/*
 * Shows the scholastic-expense service cards and hides any card whose service is switched off in
 * the stored privilege list. onCreate applies the saved language before the layout is inflated,
 * then init finds the views and assign sets the toolbar arrow and filters the cards. onClick then
 * wires the cards: two open InquiryExpenses with a fixed service ID and a localized name, the
 * third opens UniversityExpensesCategory, and the toolbar returns to Home.
 */
package com.drarevel.mongezpay.activities.ScholasticExpenses;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class CategoryScholasticExpenses extends AppCompatActivity {
    /**
     * Each card stays as the layout defines it unless assign hides it; nothing in this class shows
     * a card again.
     */
    CardView cardScholastic,cardExamFees,cardUniversityExpenses;
    Toolbar toolbar;
    Locale locale;
    ProgressDialog progressDialog;
    /**
     * Both are overwritten on every pass of the loop in assign, so after it they hold only the
     * last entry's values.
     */
    String serviceID,Turn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout picks up strings for the saved
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_category_scholastic_expenses);
        init();
        onClick();
    }

   private void init(){
        cardScholastic=findViewById(R.id.TheMinistryofEducation);
        toolbar=findViewById(R.id.toolbar_expenses);
        cardExamFees=findViewById(R.id.examFees);
        cardUniversityExpenses=findViewById(R.id.universityExpenses);
        assign();
    }

    private void assign(){
        // The stored code defaults to "ar", so any value other than exactly "en" gets the
        // right-pointing arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        //check privilage .....
        progressDialog=new ProgressDialog(CategoryScholasticExpenses.this);
        // A missing preference yields an empty list, which leaves every card visible.
        ArrayList<String> severIDList = getListFromPreference();
        for(int i=0; i< severIDList.size(); i++) {
            // Turn is the string ProgressDialog.getString returns for the raw entry, and a card is
            // hidden only when it equals "false".
            Turn=progressDialog.getString(severIDList.get(i));
            // Strips everything but digits from the entry, e.g. "id_258" becomes "258", which then
            // selects the exam-fees branch.
            serviceID=severIDList.get(i).replaceAll("[^0-9]", ""); //keep digits only
            // Each ID matches at most one card; if two entries reduce to the same digits, either
            // one being "false" is enough to hide that card.
            if(serviceID.equals("217") ){
                if(Turn.equals("false")){
                    cardScholastic.setVisibility(View.GONE);
                }
            }else if(serviceID.equals("258")){
                if(Turn.equals("false")){
                    cardExamFees.setVisibility(View.GONE);
                }
            }else if(serviceID.equals("293")){
                if(Turn.equals("false")){
                    cardUniversityExpenses.setVisibility(View.GONE);
                }
            }
        }
    }
    ////start get array from prefrence.....
    public ArrayList<String> getListFromPreference(){

        SharedPreferences prefs = getSharedPreferences("pref_privilage",MODE_PRIVATE);
        // The stored value is a Set, so entries come back in no fixed order and without
        // duplicates.
        Set<String> set = prefs.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<String>();
        if(set != null){
            list = new ArrayList<String>(set);
        }
        return list;
    }
    //////end prefrence array ___
    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Clears the stack above Home so going back does not return to this screen.
              Intent i=new Intent(CategoryScholasticExpenses.this , Home.class);
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              startActivity(i);

            }
        });

        cardScholastic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The ID and name travel as extras; InquiryExpenses sends the ID in its request and
              // shows the name as its title.
              Intent i =new Intent(CategoryScholasticExpenses.this,InquiryExpenses.class);
              i.putExtra("serviceID","217");
              i.putExtra("serviceName",getResources().getString(R.string.TheMinistryofEducation));
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              startActivity(i);
            }
        });

        cardExamFees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =new Intent(CategoryScholasticExpenses.this,InquiryExpenses.class);
                i.putExtra("serviceID","258");
                i.putExtra("serviceName",getResources().getString(R.string.examFee));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        cardUniversityExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This card leads to a further category screen instead of the inquiry form, so no
                // service ID is attached.
                Intent i=new Intent(CategoryScholasticExpenses.this,UniversityExpensesCategory.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    ///load language
    private void loadLanguage() {
        locale=new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration=new Configuration();
        // Only the locale is set on a fresh Configuration before it is applied to the resources.
        configuration.locale=locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
}
