/*
 * Shows the admin's shop users in a list, one shop_item row each, with the user's name and phone.
 * The base ArrayAdapter counts the rows from the list given to the constructor, and getView reads
 * each row's data from the shopList field.
 */
package com.brinero.sharedpos.modules.dashboard.wedgits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.login.models.User;

import java.util.List;

/** The admin's shops, a row each: name and phone. */
public class shopAdapter extends ArrayAdapter<User> {
    /**
     * This is the list getView indexes by position; the constructor sets it to the same list the
     * base adapter counts.
     */
    List<User> shopList;

    public shopAdapter(Context context, List<User> shopList) {
        // The base adapter counts this same list, which the dashboard refills in place.
        super(context, R.layout.shop_item, R.id.name, shopList);
        this.shopList = shopList;
    }

    /**
     * This replaces only the list getView reads; getCount still comes from the list handed to the
     * constructor.
     */
    public void setshopAdapter(List<User> shopList) {
        this.shopList = shopList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and a new one is inflated without attaching it to the
        // parent, which is what getView requires.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.shop_item, parent, false);
        ((TextView) row.findViewById(R.id.name)).setText(shopList.get(position).getName());
        ((TextView) row.findViewById(R.id.phone)).setText(shopList.get(position).getPhone());
        return row;
    }
}
