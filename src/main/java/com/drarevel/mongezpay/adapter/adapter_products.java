package com.drarevel.mongezpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*this adapter for showing the products*/
public class adapter_products extends RecyclerView.Adapter<adapter_products.ViewHolder> {
    Context context;                //context
    ArrayList<Product> arrProduct;      //array list of product
    InterfaceSendRequest interfaceSendRequest;      // listener for the adapter that make it move from the adapter to the activity

    public adapter_products(Context context, ArrayList<Product> arrProduct) {
        this.context = context;             //get the context
        this.arrProduct = arrProduct;       //get the array list
        // The context must implement InterfaceSendRequest, or this cast throws ClassCastException
        // at construction.
        interfaceSendRequest = (adapter_products.InterfaceSendRequest) context; //get the listener from the context
    }

    @NonNull
    @Override
    public adapter_products.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);                //inflate the view
        return new adapter_products.ViewHolder(view);       //return the view holder after inflate it
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_products.ViewHolder holder, final int position) {
        holder.textPrice.setText(arrProduct.get(position).getPrice());              //set the price in the text view
        holder.textDescription.setText(arrProduct.get(position).getDescription());  // set the description in the text view
        holder.textName.setText(arrProduct.get(position).getName());                //set the name in the text view
        // The product's image path is appended to a fixed base address, and Picasso loads it
        // asynchronously into this row's image view.
        Picasso.with(context).load("https://shop.example/" + arrProduct.get(position).getImgUrl()).into(holder.imgProduct);//use the library of picasso for get the image of the product
        //on some action to click on button that in the list item
        holder.linSendReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the product code reaches the listener, read from the position captured at
                // bind time.
                interfaceSendRequest.sendRequest(arrProduct.get(position).getCode()); //get the code of the product and give it to the listener
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrProduct.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between rows and an image
        // view only ever receives its own product's image.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        TextView textName, textDescription, textPrice;//ref from widget
        LinearLayout linSendReq;//ref from widget

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.imgProduct);//ref from widget
            textName = itemView.findViewById(R.id.nameProduct);//ref from widget
            textDescription = itemView.findViewById(R.id.descriptionProduct);//ref from widget
            textPrice = itemView.findViewById(R.id.priceProduct);//ref from widget
            linSendReq = itemView.findViewById(R.id.linSendReq);//ref from widget
        }
    }

    public interface InterfaceSendRequest {//interface that the context using this adapter must implement
        /**
         * code is the value returned by getCode for the tapped product.
         */
        void sendRequest(final String code);
    }
}
