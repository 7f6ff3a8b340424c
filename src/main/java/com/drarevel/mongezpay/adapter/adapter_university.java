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
import com.drarevel.mongezpay.model.UniversityModel;

import java.util.ArrayList;

/*this adapter for showing the universities whose fees can be paid*/
public class adapter_university extends RecyclerView.Adapter<adapter_university.ViewHolder> {
    private Context context;                        //the context
    private ArrayList<UniversityModel> arrayList;   //array of universities
    private clickItem clickItem;                    //listener for the adapter

    public adapter_university(Context context, ArrayList<UniversityModel> arrayList) {
        this.context = context;                 //get the context
        this.arrayList = arrayList;             //get the array list
        // The context must implement clickItem, or this cast throws ClassCastException when the
        // adapter is constructed.
        clickItem = (adapter_university.clickItem) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same tappable name card as the general facility companies.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_elect, parent, false); //inflate the list item
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.universityName.setText(arrayList.get(position).getKey());          //set the university name
        holder.layoutUniversity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.move(arrayList.get(position).getValue(), arrayList.get(position).getKey());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView universityName;                //ref from widget
        CardView layoutUniversity;              //the whole card is tappable

        public ViewHolder(View itemView) {
            super(itemView);
            universityName = itemView.findViewById(R.id.servieProviderName);   //ref from widget
            layoutUniversity = itemView.findViewById(R.id.cardDon);            //ref from widget
        }
    }

    //implemented by the screen that lists the universities
    public interface clickItem {
        /**
         * ID is the university's id for the fees enquiry, Name the name shown.
         */
        void move(String ID, String Name);
    }
}
