package com.drarevel.mongezpay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.New_Report;

import java.util.ArrayList;

/*this adapter for showing the reports*/
public class adapter_newReports extends RecyclerView.Adapter<adapter_newReports.viewHolder> {
    ArrayList<New_Report> arrayList;     //array list of data
    Context context;                     //context

    /**
     * Set through setlistner. It must be set before any reprint or share button is tapped, because
     * both click handlers call it with no null check.
     */
    Interface_print interface_p;     //listener for our adapter

    public adapter_newReports(ArrayList<New_Report> arrayList, Context context) {
        this.arrayList = arrayList;         //get the array list
        this.context = context;             //get the context
    }

    //this method for setting the listener of reprint menu
    public void setlistner(Interface_print interface_p) {
        this.interface_p = interface_p;     //set the reprint menu listener
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new_report, parent, false);           //inflate view
        return new viewHolder(view);            //return the view holder
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A one-element array lets the anonymous click listener change the flag. It is created
        // anew on every bind, so the first tap on the note always shows the details.
        final int[] index = {0};                    // used for showing state
        holder.lin_data.setVisibility(View.GONE);   // match the panel to the flag for this item
        holder.amount.setText(arrayList.get(position).getAmount());                 //set the value in the holder object
        holder.note.setText(arrayList.get(position).getNotes());                    //set the value in the holder object
        holder.date.setText(arrayList.get(position).getTime());                     //set the value in the holder object
        holder.before.setText(arrayList.get(position).getNetBefore());              //set the value in the holder object
        holder.after.setText(arrayList.get(position).getNetAfter());                //set the value in the holder object
        holder.commission.setText(arrayList.get(position).getCommission());         //set the value in the holder object

        // The id is read once at bind time. The notes are read again from the list at click time,
        // using the position captured here.
        final String id = arrayList.get(position).getResellerCreditId();            //get the reseller id that we need

        //for checking the state
        holder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 means the details panel is showing, and each tap on the note flips between 0
                // and 1.
                if (index[0] == 1) {                        //if it selected
                    holder.lin_data.setVisibility(View.GONE);    //set it in the holder object ="gone"
                    index[0] = 0;                               //set the index to 0 for giving answer if it selected
                } else if (index[0] == 0) {                    //if it not selected
                    index[0] = 1;                               //set the index to 1 for giving answer if it selected
                    holder.lin_data.setVisibility(View.VISIBLE); //set it in the holder object ="visible"
                }
            }
        });

        //for if select the reprint menu
        holder.reprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound, not the holder's current
                // adapter position.
                interface_p.click_item(id, arrayList.get(position).getNotes());        //give the listener the value from arr and the id
            }
        });
        ////for if select the share menu
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interface_p.share(id, arrayList.get(position).getNotes());      //give the listener the value from arr and the id

            }
        });

        //show the reprint and share buttons only for these types of report
        if (arrayList.get(position).getType().equals("KhadamatyPaymentRecord") || arrayList.get(position).getType().equals("FinancialTransactions") || arrayList.get(position).getType().equals("NewLandLine") || arrayList.get(position).getType().equals("OrangeMoneyPokets") || arrayList.get(position).getType().equals("BankEgypt") || arrayList.get(position).getType().equals("DistriputerPaymentRecord") || arrayList.get(position).getType().equals("BillsCompany") || arrayList.get(position).getType().equals("MomkenPaymentRecord") || arrayList.get(position).getType().equals("Card") || arrayList.get(position).getType().contains("EtisalatPaymentRecord")) {
            // Only the listed report types get reprint and share. All of them must match exactly
            // except Etisalat, which matches any type containing "EtisalatPaymentRecord".
            holder.reprint.setVisibility(View.VISIBLE);        //show the reprint menu
            holder.share.setVisibility(View.VISIBLE);              //show the share menu
        } else {
            // Both branches set visibility, so a recycled row never keeps the previous item's
            // buttons.
            holder.reprint.setVisibility(View.GONE);              //hide the reprint menu
            holder.share.setVisibility(View.GONE);                 //hide the share menu
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    //for getting the item of reprint
    public interface Interface_print {
        /**
         * Receives the reseller credit id and the notes text of the tapped report.
         */
        void click_item(String id, String data);        //method witch we need it for giving the value to the listener
        void share(String id, String data);        //method witch we need it for giving the value to the listener

    }

    public class viewHolder extends RecyclerView.ViewHolder {
        TextView date, note, after, before, amount, commission;          //ref from widget
        LinearLayout lin_data;                                      //for show the data
        Button reprint,share;                                             //for reprint and share menu

        public viewHolder(@NonNull View view) {
            super(view);
            date = view.findViewById(R.id.date_new_report);         //ref from widget
            note = view.findViewById(R.id.notes_new_report);        //ref from widget
            after = view.findViewById(R.id.after_new_report);       //ref from widget
            before = view.findViewById(R.id.balance_before_new_report);  //ref from widget
            amount = view.findViewById(R.id.amount_new_report);          //ref from widget
            commission = view.findViewById(R.id.commison_new_report);    //ref from widget
            lin_data = view.findViewById(R.id.lin_data);                 //ref from widget
            reprint = view.findViewById(R.id.but_reprint);               //ref from widget
            share = view.findViewById(R.id.share);               //ref from widget
        }
    }
}
