/*
 * Renders each product as a tappable card and, on tap, opens the pump-choosing screen with that
 * product's details. getView builds the row, fills in the name and sell price, tints the card, and
 * attaches a click handler. The handler packs name, sell price, code, buy price and quantity into
 * Intent extras under the keys choosepump reads: kind, val, code, buy and quan. The card tint
 * comes from the product name first and from the row position second.
 */
package com.brinero.sharedpos.modules.oil.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.oil.view.choosepump;
import com.brinero.sharedpos.modules.store.models.product;

import java.util.List;

public class oilAdapter extends ArrayAdapter {
    /**
     * getView and the click handler index into this list by position, but the row count still
     * comes from the list handed to the ArrayAdapter constructor.
     */
    List<product> products;
    Context con;

    public oilAdapter(Context context, List<product> products) {
        super(context, R.layout.oil_item, R.id.name, products);
        this.products = products;
        con = context;
    }

    /**
     * Swaps only the list that getView reads; it does not touch the superclass list or refresh the
     * view.
     */
    public void setoilAdapter(List<product> products) {
        this.products = products;
    }

    @SuppressLint("ResourceType")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.oil_item, parent, false);
        TextView txtTitle = rowView.findViewById(R.id.text);
        TextView pricetext = rowView.findViewById(R.id.price);
        CardView card = rowView.findViewById(R.id.card);
        LinearLayout linear = rowView.findViewById(R.id.linear);

        // The handler captures position, so it reads the product at that index at tap time, from
        // whatever list products holds at that moment.
        linear.setOnClickListener(view -> {
            String itemname = products.get(position).getName();
            double itemvalue = products.get(position).getSellprice();

            Intent i = new Intent(con, choosepump.class);
            Bundle extras = new Bundle();
            extras.putString("kind", itemname);
            extras.putDouble("val", itemvalue);
            extras.putString("code", products.get(position).getCode_id());
            extras.putDouble("buy", products.get(position).getBuyprice());
            extras.putDouble("quan", products.get(position).getQuantity());
            i.putExtras(extras);
            con.startActivity(i);
        });

        txtTitle.setText("" + products.get(position).getName());
        pricetext.setText("" + products.get(position).getSellprice());

        // Branches are tried in order and the first match wins, so the three name tests beat the
        // position tests. For example, a product at position 4 whose name contains "95" gets the
        // "95" tint, not position 4's. Positions 0 to 2, and positions above 10, keep the layout's
        // own card color when no name test matches.
        if (products.get(position).getName().contains("91")) {
            card.setCardBackgroundColor(Color.parseColor("#32a852"));
        } else if (products.get(position).getName().contains("95")) {
            card.setCardBackgroundColor(Color.parseColor("#a83a32"));
        } else if (products.get(position).getName().contains("ديزل")) {
            card.setCardBackgroundColor(Color.parseColor("#a8a232"));
        } else if (position == 3) {
            card.setCardBackgroundColor(Color.parseColor("#eb4034"));
        } else if (position == 4) {
            card.setCardBackgroundColor(Color.parseColor("#45a148"));
        } else if (position == 5) {
            card.setCardBackgroundColor(Color.parseColor("#45a192"));
        } else if (position == 6) {
            card.setCardBackgroundColor(Color.parseColor("#eb4034"));
        } else if (position == 7) {
            card.setCardBackgroundColor(Color.parseColor("#eb6834"));
        } else if (position == 8) {
            card.setCardBackgroundColor(Color.parseColor("#eb4034"));
        } else if (position == 9) {
            card.setCardBackgroundColor(Color.parseColor("#45a148"));
        } else if (position == 10) {
            card.setCardBackgroundColor(Color.parseColor("#45a192"));
        }

        return rowView;
    }
}
