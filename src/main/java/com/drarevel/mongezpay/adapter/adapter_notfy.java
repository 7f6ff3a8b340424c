package com.drarevel.mongezpay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.Notification;

import java.util.ArrayList;

/*this adapter for shwing the notification*/
public class adapter_notfy extends RecyclerView.Adapter<adapter_notfy.ViewHolder> {
    Context context;                  //context
    ArrayList<Notification> arrayList;      //array list of notification
    interfaceNotification interfaceNotification;     //listener for the adapter

    public adapter_notfy(ArrayList<Notification> arrayList, Context context) {
        this.context = context;                     //get the context
        this.arrayList = arrayList;                 //get the array list
        // The context must implement interfaceNotification, or this cast throws ClassCastException
        // when the adapter is built.
        interfaceNotification = (adapter_notfy.interfaceNotification) context;          //for set the listener
    }

    @NonNull
    @Override
    public adapter_notfy.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notfy, parent, false);            //inflate the whole item
        return new adapter_notfy.ViewHolder(view);  //create the view holder from the whole item
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_notfy.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.textView.setText(arrayList.get(position).getAddress());          //set the item of array list in the view holder

        //for the click on the item of view holder
        holder.linItem.setOnClickListener(new View.OnClickListener() {
            // Passes the address and then the description, matching the key, value order of
            // moveNextPage.
            @Override
            public void onClick(View v) {
                //give the item the of array list an address and a description to move to the next page
                interfaceNotification.moveNextPage(arrayList.get(position).getAddress(),arrayList.get(position).getDescription());
            }
        });

        //for the last item
        if (position == getItemCount() - 1) {
            //hide the line because it doesn't have to exist
            holder.line.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // At most five notifications are shown, so a list of 8 shows only its first 5 rows.
        if (arrayList.size()>5){
            return 5;
        }else
            return arrayList.size();            //get the size of array list
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;        //get the item of adapter
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only rebound to the same position
        // and hiding the line on one row never carries over to another.
        return position;        //get the item of adapter
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView ;     //ref from widget
        LinearLayout linItem;
        View line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.notfyName);       //ref from widget
            linItem =itemView.findViewById(R.id.itemNotfy);
            line = itemView.findViewById(R.id.notfyline);
        }
    }

    public interface interfaceNotification {           //for make the listener for the item of the view holder
        void moveNextPage(final String key ,final String value);
    }
}
