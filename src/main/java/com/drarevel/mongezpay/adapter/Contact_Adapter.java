package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.AirCharge.air_charge;
import com.drarevel.mongezpay.model.Contact_Model;

import java.io.File;
import java.util.ArrayList;

/*this adapter for showing the phone contacts; choosing one goes back to the air charge with its number*/
public class Contact_Adapter extends BaseAdapter {
    Context context;                            //context
    ArrayList<Contact_Model> arrayList;         //array list of contacts

    public Contact_Adapter(Context context, ArrayList<Contact_Model> arrayList) {
        this.context = context;                 //get the context
        this.arrayList = arrayList;             //get the array list
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact, parent, false);   //inflate item
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Contact_Model contact = arrayList.get(position);
        holder.name.setText(contact.getContactName());          //set the name
        holder.number.setText(contact.getContactNumber());      //set the number

        // The picker caches a contact's picture as a file. Without one the row shows no picture;
        // the null also clears what a recycled row showed before.
        File photo = new File(contact.getContactPhoto());
        holder.image.setImageURI(photo.exists() ? Uri.fromFile(photo) : null);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add_contact saved the charge type it was opened for under "pref_type_charge",
                // so the air charge screen opens again on the same network.
                SharedPreferences pref = context.getSharedPreferences("pref_type_charge", 0);
                Intent intent = new Intent(context, air_charge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("key", pref.getInt("key", 0));
                intent.putExtra("phoneN", contact.getContactNumber());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView image;                        //ref from widget
        TextView name, number;                  //ref from widget

        ViewHolder(View view) {
            image = view.findViewById(R.id.contactImage);       //ref from widget
            name = view.findViewById(R.id.contactName);         //ref from widget
            number = view.findViewById(R.id.contactNumber);     //ref from widget
        }
    }
}
