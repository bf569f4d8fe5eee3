/*
 * Lists the products of one purchase invoice. onCreate reads the invoice id from the intent extra
 * "key" and shows it. It then queries getbackBuyproduct with that id, copies each row into a
 * buyproduct, and gives the list to the adapter behind the list view. go_invoices opens the
 * invoice list screen and closes this one.
 */
package com.brinero.sharedpos.modules;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.buy.models.buyproduct;
import com.brinero.sharedpos.modules.buyinvoicedetails.wedgits.invoicedetailsAdapter;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class BackBuyDetailss extends AppCompatActivity {

    invoicedetailsAdapter invoicedetailsAdapter;
    DataBaseHelper db;
    ListView productsListView;
    TextView invoiceid;
    ImageView printer_status;
    List<buyproduct> productsList;
    String value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_buy_detailss);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            value = extras.getString("key");
        }
        invoiceid = findViewById(R.id.invoice_id);
        // If the intent has no extras, value stays null and the label shows the text "null".
        invoiceid.setText(""+value);

        productsListView = (ListView) findViewById(R.id.list_products);
        productsList = new ArrayList<>();
        db = new DataBaseHelper(getBaseContext());

        invoicedetailsAdapter = new invoicedetailsAdapter(this,productsList);

        // The id is passed as is, even when it is null.
        Cursor res = db.getbackBuyproduct(value);

        if(res != null && res.getCount() > 0) {
            while(res.moveToNext()){
                // Column positions are fixed: 0 is the id, 1 the invoice id, 2 the quantity, 4 the
                // name and 7 the buy price. Changing the query's column order breaks this mapping.
                buyproduct buyproduct = new buyproduct();
                buyproduct.setName(res.getString(4));
                buyproduct.setQuantity(res.getDouble(2));
                buyproduct.setBuyprice(res.getDouble(7));
                buyproduct.setId(res.getInt(0));
                buyproduct.setInvoice_id(res.getString(1));
                productsList.add(buyproduct);
            }
            invoicedetailsAdapter.setinvoicedetailsAdapter(productsList);
            productsListView.setAdapter(invoicedetailsAdapter);

        } else {

            Toast.makeText(getBaseContext(),"لا يوجد منتجات حاليا !",Toast.LENGTH_SHORT).show();
            // A null or empty cursor still ends with an adapter set on an empty list, so the list
            // view shows no rows.
            productsList.clear();
            invoicedetailsAdapter.setinvoicedetailsAdapter(productsList);
            productsListView.setAdapter(invoicedetailsAdapter);
        }
        // It is safe to close the cursor here because every row has already been copied into
        // productsList, which the adapter uses.
        if (res != null) res.close();



    }
    public void go_invoices(View view)
    {
        Intent intent = new Intent(getBaseContext(),BackBuyViews.class);
        startActivity(intent);
        // Finishing this activity keeps it from sitting under the invoice list in the back stack.
        finish();
    }
}
