package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.ExpensesModel;

import java.util.ArrayList;

/*this adapter for showing the expenses details*/
public class adapter_item_exp extends RecyclerView.Adapter<adapter_item_exp.ViewHolder> {
    Context context;//context
    ArrayList<ExpensesModel> arrayList;         //array list of details

    /**
     * The caller's list is kept by reference; getItemCount reads its size each time.
     */
    public adapter_item_exp(Context context, ArrayList<ExpensesModel> arrayList) {
        this.arrayList = arrayList;            //get the array list
        this.context = context;                 //get context
    }

    @NonNull
    @Override
    public adapter_item_exp.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_exp_univirsity, parent, false); //inflate view
        return new adapter_item_exp.ViewHolder(view);       //return view holder
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_item_exp.ViewHolder holder, final int position) {
        // Only the key is bound here; this row layout has no value field.
        holder.textViewKey.setText(arrayList.get(position).getKey());   //set the details in text view
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewKey;               //ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewKey = itemView.findViewById(R.id.itemKey);  //ref from widget
        }
    }
}
