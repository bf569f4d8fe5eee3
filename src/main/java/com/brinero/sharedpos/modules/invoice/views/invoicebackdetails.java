/*
 * Lists the lines of one return invoice. The invoice_id from the intent is shown in the header and
 * passed to getbackproduct. invoicedetails.readLines turns the resulting cursor into sellproduct
 * lines. Each line becomes a map of display strings, which SimpleAdapter binds to the detail row
 * layout by key.
 */
package com.brinero.sharedpos.modules.invoice.views;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.invoicedetails.views.invoicedetails;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.models.sellproduct;
import com.brinero.sharedpos.utils.Round;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The lines of the return invoice given as the "key" (invoice_id) extra. */
public class invoicebackdetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoicedetails);
        // A missing extra gives null, which is then both displayed and passed to getbackproduct.
        String key = getIntent().getStringExtra("key");
        ((TextView) findViewById(R.id.invoice_id)).setText(key);
        List<Map<String, String>> rows = new ArrayList<>();
        for (sellproduct line : invoicedetails.readLines(new DataBaseHelper(this).getbackproduct(key))) {
            Map<String, String> row = new HashMap<>();
            row.put("name", line.getName());
            // Quantity is rounded to 2 places, while price is shown exactly as stored.
            row.put("quantity", "" + Round.round(line.getQuantity(), 2));
            row.put("price", "" + line.getSellprice());
            // The line total is recomputed from quantity times sell price rather than read from
            // storage; for example, 2.5 × 1.25 = 3.125 before Round.round to 3 places.
            row.put("total", "" + Round.round(line.getQuantity() * line.getSellprice(), 3));
            rows.add(row);
        }
        ((ListView) findViewById(R.id.list_products)).setAdapter(new SimpleAdapter(this, rows, R.layout.invoicedetails_item,
                new String[]{"name", "quantity", "price", "total"}, new int[]{R.id.proname, R.id.quantity, R.id.price, R.id.total}));
    }
}
