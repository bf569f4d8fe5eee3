/*
 * Shows one sales invoice. Its id comes from the "key" extra, its lines are read from the local
 * database by that id and mapped to sellproduct objects, and the list adapter receives those lines
 * together with the invoice object passed as a Serializable extra.
 */
package com.brinero.sharedpos.modules.invoicedetails.views;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.invoicedetails.wedgits.invoicedetailsAdapter;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.models.invoice;
import com.brinero.sharedpos.modules.sales.models.sellproduct;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the sales invoice given as the "key" (invoice_id) and "invoice" extras; tapping a
 * line returns some or all of it.
 */
public class invoicedetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoicedetails);
        // The key is displayed as given and is also the value getsellproduct is called with.
        String key = getIntent().getStringExtra("key");
        ((TextView) findViewById(R.id.invoice_id)).setText(key);
        ((ListView) findViewById(R.id.list_products)).setAdapter(new invoicedetailsAdapter(this,
                readLines(new DataBaseHelper(this).getsellproduct(key)), (invoice) getIntent().getSerializableExtra("invoice")));
    }

    /** One line per row of sellproducts or backproducts (the same columns). */
    public static List<sellproduct> readLines(Cursor res) {
        // Walks the cursor from its start and keeps only columns 0, 1, 2, 4 and 6 (id, invoice id,
        // quantity, name and sell price), skipping the rest; an empty cursor gives an empty list.
        List<sellproduct> lines = new ArrayList<>();
        while (res.moveToNext()) {
            sellproduct line = new sellproduct();
            line.setId(res.getInt(0));
            line.setInvoice_id(res.getString(1));
            line.setQuantity(res.getDouble(2));
            line.setName(res.getString(4));
            line.setSellprice(res.getDouble(6));
            lines.add(line);
        }
        // The cursor is closed here, so the caller hands it over and cannot read it after this
        // returns.
        res.close();
        return lines;
    }
}
