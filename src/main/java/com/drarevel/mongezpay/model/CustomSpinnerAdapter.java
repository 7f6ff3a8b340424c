package com.drarevel.mongezpay.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter for plain text choices, centred so Arabic and English entries line up the same.
 * The item id is the position: screens use getSelectedItemId() as an index into the list they
 * built the texts from.
 */
public class CustomSpinnerAdapter extends BaseAdapter {
    private Context           context;
    private ArrayList<String> items;

    public CustomSpinnerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(items.get(position));
        text.setGravity(Gravity.CENTER);
        return view;
    }
}
