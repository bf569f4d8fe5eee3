/*
 * Keeps the sell invoices from a Firebase value query that fall within a date range, and hands
 * them to dashboardadmin.create_excel. It shares invoiceslist and the progress dialog with the
 * dashboard. shopList and the omla spinner must be set before the query answers, because each kept
 * invoice is labelled with the selected shop's name. Success and failure both end the same way:
 * one second later the spreadsheet is built from the list and the dialog is dismissed.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.dashboard.models.Sellinvoice2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

    /**
     * Collects the sell invoices of the single shop chosen in omla into the list for a spreadsheet
     * export.
     */
    class DashboardAdminExcelListener implements ValueEventListener {
        final dashboardadmin dashboard;
        final SimpleDateFormat df;
        final String d1;
        final String d2;
        /**
         * A raw List shared with the caller, to which this listener only appends Sellinvoice2
         * objects.
         */
        final List invoiceslist;
        final ProgressDialog progressdialog;

        DashboardAdminExcelListener(dashboardadmin dashboard, SimpleDateFormat df, String d1, String d2, List invoiceslist, ProgressDialog progressdialog) {
            this.dashboard = dashboard;
            this.df = df;
            this.d1 = d1;
            this.d2 = d2;
            this.invoiceslist = invoiceslist;
            this.progressdialog = progressdialog;
        }

        public void onDataChange(DataSnapshot dataSnapshot) {
            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                Sellinvoice2 invoice = noteDataSnapshot.getValue(Sellinvoice2.class);
                String compare_date = invoice.getDate();

                try {
                    // d1 and d2 are parsed again for every child. They must match the pattern of
                    // df, or every child throws ParseException and nothing is kept.
                    Date date1 = df.parse(d1);
                    Date date2 = df.parse(d2);
                    Date date = df.parse(compare_date);
                    // Both ends are included. The string checks cover dates equal to d1 or d2,
                    // which the strict after/before test leaves out.
                    if (date.after(date1) && date.before(date2) || compare_date.equals(d1) || compare_date.equals(d2)) {
                        // The spinner position is one ahead of shopList, so position 0 maps to no
                        // shop. For example, selected position 3 names shopList entry 2. The name
                        // is stored in discount_type for the export.
                        invoice.setDiscount_type(dashboard.shopList.get(dashboard.omla.getSelectedItemPosition() - 1).getName());
                        invoiceslist.add(invoice);
                    }
                } catch (ParseException e) {
                    // An invoice with an unparsable date is left out of the export.
                    e.printStackTrace();
                }
            }

            // There is only one shop, so the spreadsheet is always created after 1000 ms, even if
            // no invoice matched.
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's looper, so create_excel runs on the
            // thread that received the callback.
            handler.postDelayed(() -> {
                dashboard.create_excel(invoiceslist);
                progressdialog.dismiss();
            }, 1000L);
        }

        /**
         * On failure the short toast is shown. The spreadsheet is still
         * created from the current list, which may be empty.
         */
        public void onCancelled(DatabaseError databaseError) {
            Toast.makeText(dashboard.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            // Uses the same one-second delay as the success path, with whatever the list held when
            // the query failed.
            handler.postDelayed(() -> {
                dashboard.create_excel(invoiceslist);
                progressdialog.dismiss();
            }, 1000L);
        }
    }
