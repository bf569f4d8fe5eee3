/*
 * Lists returned purchases read from the local database. The chosen one opens in BackBuyDetailss,
 * with its id passed under the key extra.
 */
package com.brinero.sharedpos.modules;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/** The returned purchases, newest first; a row opens its lines in BackBuyDetailss. */
public class BackBuyViews extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_view);
        // ids and rows are filled in the same order, so a list position indexes both.
        List<String> ids = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        Cursor res = new DataBaseHelper(this).getallbackbuyinvoices();
        while (res.moveToNext()) {
            // Column 1 is the id that is both shown and passed on. Columns 2 to 4 fill the rest of
            // the row text.
            ids.add(res.getString(1));
            rows.add("رقم : " + res.getString(1) + "   التاريخ : " + res.getString(2)
                    + "   الاجمالي : " + res.getDouble(3) + "   المورد : " + res.getString(4));
        }
        res.close();
        ListView list = findViewById(R.id.list_invoices);
        // Each string is shown in the stock one-line list layout.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            startActivity(new Intent(this, BackBuyDetailss.class).putExtra("key", ids.get(position)));
            // finish removes this list from the back stack, so going back from the details screen
            // skips it.
            finish();
        });
    }
}
