/*
 * Builds its own two-column GridView instead of inflating a layout. It fills the grid in onResume
 * rather than onCreate, so every return to this screen reloads all products from the local
 * database and sets a new adapter.
 */
package com.brinero.sharedpos.modules.oil.view;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.modules.oil.controller.oilAdapter;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.store.models.product;

import java.util.List;

/**
 * The fuel sale's first step: the local products as a grid of cards. The grid is read again each
 * time the screen comes back, so a sale's new stock is what the next sale starts from.
 */
public class oilproducts extends AppCompatActivity {
    GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("بيع الوقود");
        gridview = new GridView(this);
        gridview.setNumColumns(2);
        setContentView(gridview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<product> products = new DataBaseHelper(this).getallproducts();
        oilAdapter adapter = new oilAdapter(this, products);
        // The same list object reaches the adapter twice, once through the constructor and once
        // through setoilAdapter.
        adapter.setoilAdapter(products);
        gridview.setAdapter(adapter);
    }
}
