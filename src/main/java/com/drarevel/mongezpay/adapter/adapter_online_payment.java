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
import com.drarevel.mongezpay.model.OnlinePayModel;

import java.util.ArrayList;

/*this adapter for showing the electronic services */
public class adapter_online_payment extends RecyclerView.Adapter<adapter_online_payment.ViewHolder> {

    private Context context;    //the context
    private ArrayList<OnlinePayModel> arrayList;  //array of model
    private clickItem clickItem; //object from clickItem

    public adapter_online_payment(Context context, ArrayList<OnlinePayModel> arrayList) {
        this.arrayList = arrayList; //get the array list
        this.context = context; //get the context
        // The context must implement clickItem, or this cast throws ClassCastException when the
        // adapter is constructed.
        clickItem = (adapter_online_payment.clickItem) context; //cast from the context to the clickItem Object
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_elect, parent, false); //inflate the list item
        return new ViewHolder(view); //return the view holder
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The row shows only the key. The value is used only when the card is tapped.
        holder.serviceName.setText(arrayList.get(position).getKey()); //set the service name in the text view
        //on click on the card view
        holder.layoutService.setOnClickListener(new View.OnClickListener() {
            // Key and value are read at click time from the position captured when the row was
            // bound.
            @Override
            public void onClick(View v) {
                //the context implements clickItem, so it gets the key and the value of the chosen service
                clickItem.moveOnlinePay(arrayList.get(position).getKey(), arrayList.get(position).getValue()); //give the key and the value to
                // the implemented method
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView serviceName; //object of text view
        /**
         * Taps are handled on the whole card, not on the text view.
         */
        CardView layoutService; //card view of cardView

        public ViewHolder(View itemView) {
            super(itemView);
            serviceName = itemView.findViewById(R.id.servieProviderName);//refer from the widget
            layoutService = itemView.findViewById(R.id.cardDon); //refer from the widget
        }
    }

    //interface for implement in some activity for how use the adapter
    public interface clickItem {
        /**
         * key is the service name shown on the row, and value is the data paired with it in the
         * model.
         */
        void moveOnlinePay(String key, String value);
    }
}
