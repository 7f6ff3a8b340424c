package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.AirChargeFile.SuccessPaymentDataItem;

import java.util.List;

/*this adapter for showing the successful payments*/
public class adapter_items extends RecyclerView.Adapter<adapter_items.ViewHolder> {
    List<SuccessPaymentDataItem> list;      //array list object
    Context context;                        //reference for context

    /**
     * The list is kept by reference, so changes to it must be followed by a notify call before the
     * next layout.
     */
    public adapter_items(Context context, List<SuccessPaymentDataItem> list) {
        this.list = list;               //get the list
        this.context = context;         //get the context
    }

    @NonNull
    @Override
    public adapter_items.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout params, but the row is not attached here.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_numbers, parent, false);//set the layout
        return new adapter_items.ViewHolder(view); //return the new view holder
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {


        // Each row shows only the mobile number of one successful payment item.
        holder.textNumber.setText(list.get(position).getMobile());           //set the text

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textNumber;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textNumber = itemView.findViewById(R.id.number);            //get the widget
        }
    }
}
