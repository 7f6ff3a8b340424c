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
import com.drarevel.mongezpay.model.Promotion;

import java.util.ArrayList;

/*this adapter for showing the promotions*/
public class adapter_promotion extends RecyclerView.Adapter<adapter_promotion.ViewHolder> {
    Context context;                //context
    ArrayList<Promotion> promotionArrayList; // array list of promotion
    /**
     * Not taken from the context. It is set through setListener and must be set before a card is
     * tapped, because the click handler calls it with no null check.
     */
    clickPromotion clickPromotion;  //listener

    public adapter_promotion(ArrayList<Promotion> promotionArrayList, Context context) {
        this.context = context;                     //get the context
        this.promotionArrayList = promotionArrayList;   //get the array
    }

    @NonNull
    @Override
    public adapter_promotion.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_promotion, parent, false);            //inflate the item
        return new adapter_promotion.ViewHolder(view);                  //get it to the view holder
    }

    @Override
    public void onBindViewHolder(@NonNull final adapter_promotion.ViewHolder holder, final int position) {
        holder.textView_promotion.setText(promotionArrayList.get(position).getKey());                   //set the name of the promotion

        //on some click from the user on the item
        holder.cardView_promotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is passed first and the key second, so the listener's phone parameter
                // receives the value and promo receives the key.
                clickPromotion.clikPromo(promotionArrayList.get(position).getValue(),promotionArrayList.get(position).getKey());        //give the array value to the listener so we can get it from the listener
            }
        });
    }

    @Override
    public int getItemCount() {
        // The size is read from the shared list on each call, so the list must not change without
        // a notify call.
        return promotionArrayList.size();           //get the size of array
    }

    //for setting the listener

    public void setListener(clickPromotion clickPromotion) {
        this.clickPromotion = clickPromotion;
    }

    //the listener for this adapter
    public interface clickPromotion {       //for send the promotion value to the listener
        /**
         * phone receives the promotion's value, and promo receives its key, which is also the text
         * shown on the card.
         */
        void clikPromo(String phone, String promo);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView_promotion;    //ref from widget
        CardView cardView_promotion;     //ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView_promotion = itemView.findViewById(R.id.textPromotion);     //ref from widget
            cardView_promotion = itemView.findViewById(R.id.cardPromotion);     //ref from widget
        }
    }

}
