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

/*this adapter for showing the expenses*/
public class adapter_expenses extends RecyclerView.Adapter<adapter_expenses.ViewHolder> {
    /**
     * Keeps the caller's list by reference, not a copy, so later changes to it appear only after
     * the adapter is notified.
     */
    Context context;//context
    ArrayList<ExpensesModel> arrayList;             //array list of expenses

    public adapter_expenses(Context context, ArrayList<ExpensesModel> arrayList) {
        this.arrayList = arrayList;                //get the array list
        this.context = context;                    //get context
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_details_expenses, parent, false); //inflate item
        return new ViewHolder(view);                //return the view holder
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.textViewValue.setText(arrayList.get(position).getValue());           //set the value of expenses in the text view of value
        holder.textViewKey.setText(arrayList.get(position).getKey());               //set the key of expenses in the text view of key
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Both text views are looked up once here, so binding only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewValue, textViewKey;                        //ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewKey = itemView.findViewById(R.id.itemKey);      //ref from widget
            textViewValue = itemView.findViewById(R.id.itemValue);  //ref from widget
        }
    }
}
