package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.CardCounter;

import java.util.ArrayList;

/*this adapter for showing the charge cards bought in one purchase*/
public class adapter_chargeCards extends RecyclerView.Adapter<adapter_chargeCards.ViewHolder> {
    Context context;                            //context
    ArrayList<CardCounter> arrayList;           //the bought cards
    InterfacePositionCard interfacePositionCard;    //listener for the adapter

    public adapter_chargeCards(Context context, ArrayList<CardCounter> arrayList) {
        this.context = context;                 //get the context
        this.arrayList = arrayList;             //get the array list
        // The context must implement InterfacePositionCard, or this cast throws
        // ClassCastException at construction.
        interfacePositionCard = (adapter_chargeCards.InterfacePositionCard) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_numbers, parent, false); //inflate item
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.textCode.setText(arrayList.get(position).getChargeCode());      //the charge code of the card

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interfacePositionCard.getPosition(position);    //tell the screen which card was chosen
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textCode;                      //ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textCode = itemView.findViewById(R.id.number);      //ref from widget
        }
    }

    public interface InterfacePositionCard {    //implemented by the screen that lists the cards
        void getPosition(int position);
    }
}
