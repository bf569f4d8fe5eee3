/*
 * Fills the invoice list screen with return invoices: the cursor from getallbackinvoices is turned
 * into invoice objects by invoiceView.readInvoices, which also closes it, and the resulting list
 * is handed to invoiceAdapter2.
 */
package com.brinero.sharedpos.modules.invoice.views;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.invoice.wedgits.invoiceAdapter2;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

/** The return invoices, newest first; a row opens its lines or sends it to ZATCA. */
public class backview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the sales list layout, so it must contain list_invoices.
        setContentView(R.layout.activity_invoice_view);
        ((ListView) findViewById(R.id.list_invoices)).setAdapter(
                new invoiceAdapter2(this, invoiceView.readInvoices(new DataBaseHelper(this).getallbackinvoices())));
    }
}
