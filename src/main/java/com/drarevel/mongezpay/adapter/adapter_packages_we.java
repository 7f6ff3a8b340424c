package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;

import org.json.JSONObject;

import java.util.ArrayList;

/*this adapter for showing the offers that come with a WE internet bill*/
public class adapter_packages_we extends RecyclerView.Adapter<adapter_packages_we.ViewHolder> {
    ArrayList<JSONObject> arrayList;            //the offers as the enquiry sent them
    Context context;                            //context

    public adapter_packages_we(ArrayList<JSONObject> arrayList, Context context) {
        this.arrayList = arrayList;             //get the array list
        this.context = context;                 //get the context
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_details_expenses, parent, false); //inflate item
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An offer has the same fields as the bill's package: "OfferName" and its price "Amount".
        JSONObject offer = arrayList.get(position);
        holder.textName.setText(offer.optString("OfferName"));     //the offer name
        holder.textAmount.setText(offer.optString("Amount"));      //its price
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName, textAmount;          //ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.itemKey);     //ref from widget
            textAmount = itemView.findViewById(R.id.itemValue); //ref from widget
        }
    }
}
