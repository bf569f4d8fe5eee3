/*
 * Filters Sellinvoice2 records from a Firebase snapshot to those dated between d1 and d2. It tags
 * each kept invoice with the name of the shop at the spinner's selected position. After a 1000 ms
 * delay it builds an invoices report PDF, shares it and dismisses the progress dialog. The caller
 * owns the list and the dialog. When the read is cancelled, the listener shows an error toast and
 * still builds and shares a report from whatever the list already holds.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.dashboard.models.Sellinvoice2;
import com.brinero.sharedpos.modules.dashboard.pdf.UserInvoicesreport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class DashboardAdminInvoicesListener implements ValueEventListener {

    final dashboardadmin dashboardAdmin;

    final SimpleDateFormat df;

    final String d1;

    final String d2;

    /**
     * Raw list passed in by the caller. Only Sellinvoice2 values are added here, and nothing sorts
     * it before the report is built.
     */
    final List invoiceslist;

    final ProgressDialog progressDialog;

    DashboardAdminInvoicesListener(dashboardadmin dashboardAdmin, SimpleDateFormat df, String d1, String d2, List invoiceslist, ProgressDialog progressDialog) {
        this.dashboardAdmin = dashboardAdmin;
        this.df = df;
        this.d1 = d1;
        this.d2 = d2;
        this.invoiceslist = invoiceslist;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {


        for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

            Sellinvoice2 invoice = noteDataSnapshot.getValue(Sellinvoice2.class);


            String compare_date = invoice.getDate();

            // Both bounds are parsed again for every invoice. If a bound or the invoice date fails
            // to parse, that invoice is dropped after a printed trace.
            try {
                Date date1 = df.parse(d1);
                Date date2 = df.parse(d2);

                Date date = df.parse(compare_date);


                // The range is inclusive. Dates strictly inside pass by Date comparison, and an
                // invoice whose date string is exactly d1 or d2 passes by string equality.
                if ((date.after(date1) && date.before(date2)) || compare_date.equals(d1) || compare_date.equals(d2)) {
                    // shopList is read at the same spinner position as omla. If position 2 is
                    // selected, the name of shopList.get(2) is written into the invoice's value
                    // field.
                    invoice.setValue("" + dashboardAdmin.shopList.get(dashboardAdmin.omla.getSelectedItemPosition()).getName());
                    invoiceslist.add(invoice);
                }

            } catch (ParseException e) {

                e.printStackTrace();

            }
        }

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            UserInvoicesreport userInvoicesreport = new UserInvoicesreport();
            String f_n = userInvoicesreport.setUserInvoicesreportreport(dashboardAdmin, invoiceslist);

            dashboardAdmin. shareFile(f_n);
            Toast.makeText(dashboardAdmin.getBaseContext(), " تم حفظ التقرير في فولدر cashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }, 1000);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(dashboardAdmin.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();

        // The failure path repeats the success path's report step, so the shared report holds only
        // the invoices already in the list, possibly none.
        handler.postDelayed(() -> {
            UserInvoicesreport userInvoicesreport = new UserInvoicesreport();
            String f_n = userInvoicesreport.setUserInvoicesreportreport(dashboardAdmin, invoiceslist);

            dashboardAdmin.shareFile(f_n);

            Toast.makeText(dashboardAdmin.getBaseContext(), " تم حفظ التقرير في فولدر cashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();


        }, 1000);
    }
}
