package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.BillsEnquiry.DynamicListItem;

import java.util.ArrayList;

/*this adapter for showing the extra bill details that an enquiry sends in its DynamicList*/
public class AdapterDynamicList extends RecyclerView.Adapter<AdapterDynamicList.ViewHolder> {
    Context context;                            //context
    ArrayList<DynamicListItem> arrayList;       //name / value pairs of the bill

    public AdapterDynamicList(Context context, ArrayList<DynamicListItem> arrayList) {
        this.context = context;                 //get the context
        this.arrayList = arrayList;             //get the array list
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same key / value row as the expenses details.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_details_expenses, parent, false); //inflate item
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textViewKey.setText(arrayList.get(position).getName());         //the label sent by the server
        holder.textViewValue.setText(arrayList.get(position).getValue());      //its value
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewKey, textViewValue;                        //ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewKey = itemView.findViewById(R.id.itemKey);      //ref from widget
            textViewValue = itemView.findViewById(R.id.itemValue);  //ref from widget
        }
    }
}
