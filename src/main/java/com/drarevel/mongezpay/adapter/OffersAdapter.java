package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.OffersModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*this adapter for showing the offers with their pictures*/
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    Context context;                            //context
    ArrayList<OffersModel> arrayList;           //array list of offers
    ClickOffer clickOffer;                      //listener for the adapter

    public OffersAdapter(Context context, ArrayList<OffersModel> arrayList) {
        this.context = context;                 //get the context
        this.arrayList = arrayList;             //get the array list
        // The context must implement ClickOffer, or this cast throws ClassCastException at
        // construction.
        clickOffer = (OffersAdapter.ClickOffer) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_offer, parent, false); //inflate item
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.title.setText(arrayList.get(position).getTitle());                  //set the title
        // The image address is already complete, so it is loaded as is.
        Picasso.with(context).load(arrayList.get(position).getImage()).into(holder.image);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed; the screen reads the offer from its own list.
                clickOffer.Click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;                        //ref from widget
        TextView title;                         //ref from widget
        CardView card;                          //the whole card is tappable

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.offerImage);     //ref from widget
            title = itemView.findViewById(R.id.offerTitle);     //ref from widget
            card = itemView.findViewById(R.id.cardOffer);       //ref from widget
        }
    }

    public interface ClickOffer {               //implemented by the offers screen
        void Click(int position);
    }
}
