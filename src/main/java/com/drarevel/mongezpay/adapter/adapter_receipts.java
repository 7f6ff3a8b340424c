package com.drarevel.mongezpay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.receipts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*this adapter for adopting the receipts */
public class adapter_receipts extends RecyclerView.Adapter<adapter_receipts.Holder> {
    ArrayList<receipts> arr_receipts;       //array list that have all receipts
    Context context;                        // the context of adapter

    public adapter_receipts(Context context, ArrayList<receipts> arr_receipts) {
        this.context = context;                 //get the context
        this.arr_receipts = arr_receipts;       //get array list of receipts
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_recipts, parent, false);            //inflate xml item
        return new Holder(view);            //return the view holder

    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, @SuppressLint("RecyclerView") final int position) {
        // The element is read once so every field below comes from the same receipt.
        receipts r = arr_receipts.get(position);                // for optimization

        holder.name.setText(r.getName());                       //set the name
        // String concatenation makes this call use the text overload of setText. A bare int would
        // be treated as a string resource id.
        holder.value.setText(r.getValue() + "");                //set the value

        holder.orderNo.setText(r.getOrderNo());                 //set the order no
        // A null agent id hides both the agent name field and its companion view together.
        if (r.getAgentId() == null) {
            holder.agentName.setVisibility(View.GONE);          //if the agent name null because it have some product does not have agent
            holder.nameAgent.setVisibility(View.GONE);          //if the agent name null because it have some product does not have agent
        } else {
            holder.agentName.setVisibility(View.VISIBLE);       //show again in case the holder was recycled
            holder.nameAgent.setVisibility(View.VISIBLE);
            holder.agentName.setText(r.getAgentId());           //set the agent
        }

        // The photo address is loaded as given, and Picasso fills the image view asynchronously.
        Picasso.with(context).load(r.getPhoto()).into(holder.image);        //load the receipt image

    }

    @Override
    public int getItemCount() {
        return arr_receipts.size();         //get the size of the array list of receipts
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView image;                    //the image that capture for the transaction
        /**
         * agentName shows the agent id. nameAgent is only hidden or shown along with it.
         */
        TextView agentName, name, orderNo, value, nameAgent;//ref from widget


        public Holder(View view) {
            super(view);
            agentName = view.findViewById(R.id.agentName);      //ref from widget
            name = view.findViewById(R.id.receptName);          //ref from widget
            orderNo = view.findViewById(R.id.orderNo);          //ref from widget
            value = view.findViewById(R.id.valueReceipt);       //ref from widget
            image = view.findViewById(R.id.receipt_photo);      //ref from widget
            nameAgent = view.findViewById(R.id.nameAgent);      //ref from widget
        }
    }
}
