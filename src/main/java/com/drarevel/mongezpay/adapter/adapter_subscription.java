package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.subscription.Data;

import java.util.ArrayList;

/*this adapter for showing the service providers the agent can subscribe customers to*/
public class adapter_subscription extends RecyclerView.Adapter<adapter_subscription.ViewHolder> {
    Context context;                            //context
    ArrayList<Data> arrayList;                  //array list of providers

    public adapter_subscription(Context context, ArrayList<Data> arrayList) {
        this.context = context;                 //get the context
        this.arrayList = arrayList;             //get the array list
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_details_expenses, parent, false); //inflate item
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textName.setText(arrayList.get(position).getName());        //the provider name
        holder.textNotes.setText(arrayList.get(position).getNotes());      //its notes
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName, textNotes;           //ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.itemKey);     //ref from widget
            textNotes = itemView.findViewById(R.id.itemValue);  //ref from widget
        }
    }
}
