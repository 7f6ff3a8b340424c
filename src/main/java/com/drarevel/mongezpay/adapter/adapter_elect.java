package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.Electricity;

import java.util.ArrayList;

/*this adapter for showing the companies of a general facility bill*/
public class adapter_elect extends RecyclerView.Adapter<adapter_elect.ViewHolder> {
    private Context context;                    //the context
    private ArrayList<Electricity> arrayList;   //array of companies
    private clickItem clickItem;                //listener for the adapter

    public adapter_elect(Context context, ArrayList<Electricity> arrayList) {
        this.context = context;                 //get the context
        this.arrayList = arrayList;             //get the array list
        // The context must implement clickItem, or this cast throws ClassCastException when the
        // adapter is constructed.
        clickItem = (adapter_elect.clickItem) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_elect, parent, false); //inflate the list item
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.serviceName.setText(arrayList.get(position).getServiceName());     //set the company name
        holder.layoutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service id goes first, then the name the next screen shows as its title.
                clickItem.moveDonation(arrayList.get(position).getServiceId(), arrayList.get(position).getServiceName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView serviceName;                   //ref from widget
        CardView layoutService;                 //the whole card is tappable

        public ViewHolder(View itemView) {
            super(itemView);
            serviceName = itemView.findViewById(R.id.servieProviderName);  //ref from widget
            layoutService = itemView.findViewById(R.id.cardDon);           //ref from widget
        }
    }

    //implemented by the screen that lists the companies
    public interface clickItem {
        /**
         * data1 is the company's service id and data2 its name.
         */
        void moveDonation(String data1, String data2);
    }
}
