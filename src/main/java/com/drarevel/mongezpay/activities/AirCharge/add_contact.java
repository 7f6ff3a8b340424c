/*
 * Lists the device's contacts in a list view and returns to air_charge with the same "key" this
 * screen was opened with. onCreate applies the saved language first, then init reads "key", also
 * stores it in "pref_type_charge" and sets the toolbar arrow, and only then does LoadContacts
 * start. That task shows a progress dialog, runs readContacts on a worker thread into arrayList,
 * then binds the list through Contact_Adapter or shows a toast when nothing was found.
 * readContacts reads each contact's data rows, keeps one mobile number and caches any photo as a
 * PNG file.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.adapter.Contact_Adapter;
import com.drarevel.mongezpay.model.Contact_Model;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class add_contact extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Value of the "key" extra, 0 when absent; init persists it and the toolbar handler sends it
     * back to air_charge.
     */
    int key;
    Locale myLocale;
    /**
     * These belong to each instance of this screen; LoadContacts, an inner class, reaches them
     * directly.
     */
    private ArrayList<Contact_Model> arrayList;

    private Contact_Adapter adapter;
    private ListView contact_listview;
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with strings from the chosen locale.
        loadLanguage();
        setContentView(R.layout.activity_add_contact);

        init();

        // Loading is asynchronous, and the navigation listener below is attached at once, so back
        // works while contacts still load.
        new add_contact.LoadContacts().execute();


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(add_contact.this, air_charge.class);
                // CLEAR_TOP with CLEAR_TASK starts air_charge in a fresh task, dropping this
                // screen and the rest of the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("key",key);
                startActivity(intent);
            }
        });

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_contact);
        key = getIntent().getIntExtra("key", 0);


        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Mode 0 is MODE_PRIVATE; each visit overwrites the stored "key" with the current one.
        SharedPreferences pref = getSharedPreferences("pref_type_charge", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("key", key);
        editor.apply();
    }

    private void loadLanguage() {
        myLocale = new Locale(getLangCode());
        // Locale.setDefault changes the default for the whole process, not just this activity.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String key = prefs.getString("key_lang", "ar");
        return key;
    }


    //---------------------- Read contacts ---------------------
    private ArrayList<Contact_Model> readContacts() {
        ArrayList<Contact_Model> queryData = new ArrayList<>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // Sorting by display name ascending makes the list come out alphabetical.
        Cursor cursor = getContentResolver().query(uri, null, null, null, "display_name ASC ");

        if (cursor.moveToFirst()) {
            do {
                long contactId = cursor.getLong(cursor.getColumnIndex("_ID"));
                Uri dataUri = ContactsContract.Data.CONTENT_URI;
                // One extra query per contact, fetching all of that contact's data rows.
                Cursor dataCursor = getContentResolver().query(dataUri, null, ContactsContract.Data.CONTACT_ID + " = " + contactId, null, null);
                if (dataCursor.moveToFirst()) {
                    String name = dataCursor.getString(dataCursor.getColumnIndex("display_name"));
                    String phone = "";
                    // Stays the image_uri when the contact has no photo row with bytes.
                    String image_uri = "2131165479";
                    do {
                        // Rows of type phone_v2 with data2 == 2 are mobile numbers, held in data1;
                        // as the loop runs on, the last mobile row wins, and phone stays "" if
                        // there is none.
                        if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/phone_v2"))
                            if (dataCursor.getInt(dataCursor.getColumnIndex("data2")) == 2)
                                phone = dataCursor.getString(dataCursor.getColumnIndex("data1"));

                        if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/photo")) {
                            // data15 of a photo row holds the image bytes.
                            byte[] icon = dataCursor.getBlob(dataCursor.getColumnIndex("data15"));
                            if (icon != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                                //Bitmap to path (image save in cache)
                                File cacheDirectory = getBaseContext().getCacheDir();
                                // The name is keyed by contact id, so each reload overwrites the
                                // same file per contact.
                                File tmpFile = new File(cacheDirectory.getPath() + "/_androhub" + contactId + ".png");
                                FileOutputStream fOutStream = null;
                                try {
                                    fOutStream = new FileOutputStream(tmpFile);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutStream);
                                    fOutStream.flush();
                                    fOutStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                image_uri = tmpFile.getPath();
                            }
                        }
                    } while (dataCursor.moveToNext());
                    // Contacts without data rows are skipped; the rest are added even with an
                    // empty phone.
                    queryData.add(new Contact_Model(Long.toString(contactId), name, phone, "", image_uri, ""));
                }
                dataCursor.close();
            } while (cursor.moveToNext());
        }
        cursor.close();

        return queryData;
    }

    //--------------------- AsyncTask ---------------
    private class LoadContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; onPostExecute reads this field back on the UI thread.
            arrayList = readContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty result gets a noContact toast and no adapter is set.
            if(arrayList != null && arrayList.size() > 0){
                contact_listview = (ListView) findViewById(R.id.contact_listview);
                adapter = new Contact_Adapter(add_contact.this, arrayList);
                contact_listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(add_contact.this, getResources().getString(R.string.noContact), Toast.LENGTH_LONG).show();
            }
            // pd was created in onPreExecute, which runs before doInBackground, so it is set here.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(add_contact.this, getResources().getString(R.string.loadNum),getResources().getString(R.string.waitmoment));
        }
    }

}
