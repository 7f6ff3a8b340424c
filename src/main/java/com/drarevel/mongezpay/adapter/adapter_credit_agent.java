package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.credit_agent;

import java.util.ArrayList;

/*this adapter for showing the credit of the centers under the reseller*/
public class adapter_credit_agent extends RecyclerView.Adapter<adapter_credit_agent.ViewHolder> {
    Context context;                            //context
    ArrayList<credit_agent> arrayList;          //array list of centers

    public adapter_credit_agent(Context context, ArrayList<credit_agent> arrayList) {
        this.context = context;                 //get the context
        this.arrayList = arrayList;             //get the array list
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_credit_agent, parent, false); //inflate item
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        credit_agent agent = arrayList.get(position);
        holder.name.setText(agent.getCenterName());                 //set the center name
        // The numbers are ints: without the "" they would be taken as string resource ids.
        holder.number.setText("" + agent.getCenterNumber());        //set the center number
        holder.credit.setText("" + agent.getCreadit());             //set the credit
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, number, credit;          //ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.centerName);         //ref from widget
            number = itemView.findViewById(R.id.centerNumber);     //ref from widget
            credit = itemView.findViewById(R.id.centerCredit);         //ref from widget
        }
    }
}
