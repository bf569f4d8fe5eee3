/*
 * Shows one card per pump label and, on tap, forwards the chosen pump to the oilprice screen along
 * with the fuel details held in choosepump's static fields. choosepump must have filled those
 * fields from its own Intent before a card is tapped, because the handler reads them only at click
 * time. After starting oilprice, the handler finishes the hosting activity, so going back from
 * oilprice skips the pump list.
 */
package com.brinero.sharedpos.modules.oil.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import androidx.core.content.ContextCompat;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.oil.view.choosepump;
import com.brinero.sharedpos.modules.oil.view.oilprice;

import java.util.List;

public class pumpAdapter extends ArrayAdapter {
    /**
     * Pump labels as strings, such as "1", "2" and "3". getView reads labels from here, while the
     * row count comes from the list given to super.
     */
    List<String> numbers;
    /**
     * Must be an Activity, because the click handler casts it in order to finish the screen.
     */
    Context con;
    public pumpAdapter(Context context, List<String> numbers) {
        super(context, R.layout.pump_item, R.id.name, numbers);
        this.numbers = numbers;
        con = context;
    }

    /**
     * Replaces only the list getView reads; the callers in choosepump pass the same list they gave
     * the constructor.
     */
    public void setpumpAdapter(List<String> numbers) {
        this.numbers = numbers;
    }

    @SuppressLint("ResourceType")
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, and convertView is ignored.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.pump_item, parent, false);
        TextView txtTitle = rowView.findViewById(R.id.number);
        LinearLayout linear = rowView.findViewById(R.id.linear);

        // The extras use the same keys choosepump receives, plus "num" for the tapped label, and
        // oilprice reads them all.
        linear.setOnClickListener(view -> {
            String itemname = numbers.get(position);

            Intent i = new Intent(con, oilprice.class);
            Bundle extras = new Bundle();
            extras.putString("num", itemname);
            extras.putString("kind", choosepump.kind);
            extras.putDouble("val", choosepump.val);
            extras.putString("code", choosepump.code);
            extras.putDouble("buy", choosepump.buy);
            extras.putDouble("quan", choosepump.quan);
            i.putExtras(extras);
            con.startActivity(i);
            ((Activity) con).finish();
        });
        CardView card = rowView.findViewById(R.id.card);
        txtTitle.setText("" + numbers.get(position));

            // Tint is picked by position alone, not by label. Position 0 uses the app's
            // colorPrimary resource, positions 1 to 10 use fixed colors, and from position 11 on
            // the layout default stays. With 12 pumps, labels "11" and "12" sit at positions 10
            // and 11, so only "11" is tinted.
            if(position==0)
            {
                card.setCardBackgroundColor(ContextCompat.getColor(con, R.color.colorPrimary));
            }
            else if(position==1)
            {
                card.setCardBackgroundColor(Color.parseColor("#eb4034"));
            }
            else if(position==2)
            {
                card.setCardBackgroundColor(Color.parseColor("#eb6834"));
            }
            else if(position==3)
            {
                card.setCardBackgroundColor(Color.parseColor("#ebba34"));
            }
            else if(position==4)
            {
                card.setCardBackgroundColor(Color.parseColor("#45a148"));
            }
            else if(position==5)
            {
                card.setCardBackgroundColor(Color.parseColor("#45a192"));
            }
            else if(position==6)
            {
                card.setCardBackgroundColor(Color.parseColor("#eb4034"));
            }
            else if(position==7)
            {
                card.setCardBackgroundColor(Color.parseColor("#eb6834"));
            }
            else if(position==8)
            {
                card.setCardBackgroundColor(Color.parseColor("#eb4034"));
            }
            else if(position==9)
            {
                card.setCardBackgroundColor(Color.parseColor("#45a148"));
            }
            else if(position==10)
            {
                card.setCardBackgroundColor(Color.parseColor("#45a192"));
            }

        return rowView;
    }
}
