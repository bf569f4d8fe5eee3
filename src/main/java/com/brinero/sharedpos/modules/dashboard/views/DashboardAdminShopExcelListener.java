/*
 * Gathers one shop's sell invoices dated from d1 to d2, tags each with the shop's name and appends
 * it to an invoice list shared by one listener per shop. A shared counter in finished counts
 * answers, failures included. The listener whose answer brings the counter up to the size of
 * dashboard.shopList schedules the spreadsheet export of the whole list and closes the progress
 * dialog.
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
     * Collects one shop's sell invoices within the range into a shared list for a spreadsheet
     * export covering all shops.
     */
    class DashboardAdminShopExcelListener implements ValueEventListener {
        /**
         * Supplies shopList for the name tag and the count, and create_excel for the export.
         */
        final dashboardadmin dashboard;
        /**
         * Parses both range ends and every invoice date, so they must all share its pattern.
         */
        final SimpleDateFormat df;
        final String d1;
        final String d2;
        /**
         * Position of this listener's shop in dashboard.shopList, used to look up the name for
         * each row.
         */
        final int shopIndex;
        /**
         * Shared by the listeners of every shop, so it holds the tagged invoices of all shops in
         * the order they arrive.
         */
        final List invoiceslist;
        final int lastIndex;
        /**
         * Shared by all listeners and dismissed only by the one that triggers the export.
         */
        final ProgressDialog progressdialog;
        /** The number of shops that have answered, shared by the listeners of one export. */
        final int[] finished;

        /**
         * The shared list and counter are kept by reference, so every listener updates the same
         * ones.
         */
        DashboardAdminShopExcelListener(dashboardadmin dashboard, SimpleDateFormat df, String d1, String d2, int shopIndex, List invoiceslist, int lastIndex, ProgressDialog progressdialog, int[] finished) {
            this.dashboard = dashboard;
            this.df = df;
            this.d1 = d1;
            this.d2 = d2;
            this.shopIndex = shopIndex;
            this.invoiceslist = invoiceslist;
            this.lastIndex = lastIndex;
            this.progressdialog = progressdialog;
            this.finished = finished;
        }

        public void onDataChange(DataSnapshot dataSnapshot) {
            // An empty snapshot adds no invoice but still counts below as this shop's answer.
            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                Sellinvoice2 invoice = noteDataSnapshot.getValue(Sellinvoice2.class);
                String compare_date = invoice.getDate();

                try {
                    // Both ends are parsed again for each invoice. If either fails, no invoice
                    // from this shop is added.
                    Date date1 = df.parse(d1);
                    Date date2 = df.parse(d2);
                    Date date = df.parse(compare_date);
                    // The range includes both ends. Dates equal to d1 or d2 are matched by string,
                    // because after and before are strict.
                    if (date.after(date1) && date.before(date2) || compare_date.equals(d1) || compare_date.equals(d2)) {
                        // discount_type is overwritten with the shop's name, taken from shopList
                        // at index shopIndex, so each exported row shows which shop it came from.
                        invoice.setDiscount_type(dashboard.shopList.get(shopIndex).getName());
                        // The invoice object itself is stored, carrying the overwritten
                        // discount_type.
                        invoiceslist.add(invoice);
                    }
                } catch (ParseException e) {
                    // An invoice whose date fails to parse is not added to the list.
                    e.printStackTrace();
                }
            }

            // Only the listener of the last shop to answer creates the spreadsheet. It waits
            // 1000 ms and uses the invoices of every shop.
            if (++finished[0] == dashboard.shopList.size()) {
                // Bound to the looper of the thread that delivers this callback.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    // Receives every invoice gathered so far; a shop whose query failed
                    // contributes none.
                    dashboard.create_excel(invoiceslist);
                    progressdialog.dismiss();
                }, 1000L);
            }

        }

        /**
         * A failure counts as an answer. When it is the last one, the spreadsheet is still created
         * from the other shops' invoices.
         */
        public void onCancelled(DatabaseError databaseError) {
            // Shows an error toast on the base context. The dialog stays open until the last
            // answer.
            Toast.makeText(dashboard.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
            if (++finished[0] == dashboard.shopList.size()) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    dashboard.create_excel(invoiceslist);
                    progressdialog.dismiss();
                }, 1000L);
            }

        }
    }
