/*
 * Shows the sales invoices: getallsellinvoices yields a cursor, readInvoices turns each row into
 * an invoice object and closes the cursor, and the list goes to invoiceAdapter. readInvoices is
 * static and package-visible so that backview can reuse it for the return invoices.
 */
package com.brinero.sharedpos.modules.invoice.views;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.invoice.wedgits.invoiceAdapter;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.models.invoice;

import java.util.ArrayList;
import java.util.List;

/** The sales invoices, newest first; a row opens its lines or sends it to ZATCA. */
public class invoiceView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_view);
        List<invoice> invoices = readInvoices(new DataBaseHelper(this).getallsellinvoices());
        ((ListView) findViewById(R.id.list_invoices)).setAdapter(new invoiceAdapter(this, invoices));
    }

    /** One invoice per row of sellinvoices or backinvoices (the same columns). */
    static List<invoice> readInvoices(Cursor res) {
        List<invoice> invoices = new ArrayList<>();
        // The cursor starts before the first row, so every row is read once; an empty cursor
        // yields an empty list.
        while (res.moveToNext()) {
            invoice in = new invoice();
            // Columns are read by index, so both tables' queries must keep columns 0 to 13 in
            // exactly this order.
            in.setId(res.getInt(0));
            in.setInvoice_id(res.getString(1));
            in.setDate(res.getString(2));
            in.setDiscount(res.getDouble(3));
            in.setTotal(res.getDouble(4));
            in.setAfterdiscount(res.getDouble(5));
            in.setValue(res.getDouble(6));
            in.setKind(res.getString(7));
            in.setDiscount_kind(res.getString(8));
            in.setNotpaid(res.getDouble(9));
            in.setCashier(res.getString(10));
            in.setCustomer_name(res.getString(11));
            in.setZatcaSend(res.getInt(12));
            in.setZatcaError(res.getString(13));
            invoices.add(in);
        }
        // The cursor is closed here, so callers must not use it after this call.
        res.close();
        return invoices;
    }
}
