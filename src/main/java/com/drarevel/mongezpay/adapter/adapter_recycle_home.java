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
import com.drarevel.mongezpay.model.HomeModel;

import java.util.ArrayList;

/**
 * This shows home menu cards. A tap hands the card's text to the listener set with setlistner.
 */
public class adapter_recycle_home extends RecyclerView.Adapter<adapter_recycle_home.ViewHolder> {
    ArrayList<HomeModel> arr;               //array list of data
    Context context;                        //context
    /**
     * Set through setlistner. It must be set before any card is tapped, because the click handler
     * calls it with no null check.
     */
    Click_Item click_item;
    int width;

    public adapter_recycle_home(Context context, ArrayList<HomeModel> arr) {
        this.context = context;
        this.arr = arr;
    }

    //set the listener of the adapter
    public void setlistner(Click_Item click_item) {
        this.click_item = click_item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home, parent, false);           //set the item in the view

        return new ViewHolder(view);            //return view holder with also the item
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.txt.setText(arr.get(position).getText());            //set the text in the array list y text view

        //when chooce the item we need to do some action
        holder.c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text itself is what the listener receives, so two rows with the same text
                // cannot be told apart.
                click_item.click(arr.get(position).getText());          //set the text of the array giving to the listener that implementing on the activity
            }
        });
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever rebound to the same
        // position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt;           //ref from widget
        CardView c;             //ref from widget

        public ViewHolder(View view) {
            super(view);
            txt = view.findViewById(R.id.text);             //ref the value from widget
            c = view.findViewById(R.id.cardRecycle);        //ref the value from widget
        }
    }

    //interface for get the text that clicked
    public interface Click_Item {
        void click(String text);
    }
}
