/*
 * Filters Sellinvoice2 records from a Firebase snapshot to those dated between d1 and d2. It
 * stamps each kept invoice's discount_type with a shop name picked through the omla spinner. One
 * second later it builds a sales tax PDF through Userstaxreport2 and shares the file through
 * ShareHelper. The caller owns the invoice list and the progress dialog, and the dialog is
 * dismissed only inside the delayed step. A cancelled read shows an error toast and still runs the
 * same report step on whatever the list holds.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.dashboard.models.Sellinvoice2;
import com.brinero.sharedpos.modules.dashboard.pdf.Userstaxreport2;
import com.brinero.sharedpos.utils.ShareHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class DashboardAdminTaxReportListener implements ValueEventListener {

    final dashboardadmin dashboardAdmin;

    final SimpleDateFormat df;

    final String d1;

    final String d2;

    /**
     * Raw list from the caller. Only Sellinvoice2 values are added here, in snapshot order, with
     * no sort.
     */
    final List invoiceslist;

    final ProgressDialog progressDialog;

    DashboardAdminTaxReportListener(dashboardadmin dashboardAdmin, SimpleDateFormat df, String d1, String d2, List invoiceslist, ProgressDialog progressDialog) {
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

            // Both bounds are reparsed for each invoice. If a parse fails, only that invoice is
            // skipped, because the catch sits inside the loop.
            try {
                Date date1 = df.parse(d1);
                Date date2 = df.parse(d2);

                Date date = df.parse(compare_date);


                // Inclusive range. Dates strictly between the bounds pass by Date comparison, and
                // the bounds themselves pass only when the invoice's date string equals d1 or d2
                // exactly.
                if ((date.after(date1) && date.before(date2)) || compare_date.equals(d1) || compare_date.equals(d2)) {
                    // The shop index is one below the spinner position. If position 3 is selected,
                    // the name of shopList.get(2) is stored in discount_type.
                    invoice.setDiscount_type(dashboardAdmin.shopList.get(dashboardAdmin.omla.getSelectedItemPosition() -1).getName());
                    invoiceslist.add(invoice);
                }

            } catch (ParseException e) {

                e.printStackTrace();

            }
        }

        Handler handler = new Handler();
        handler.postDelayed(() -> {

            Userstaxreport2 userstaxreport2 = new Userstaxreport2();
            // The builder receives both bounds and a fixed title, and returns a name. That name
            // becomes a path under the cashpos folder of external storage with a .pdf suffix. The
            // share call opens that path, so it only finds the file if the builder wrote it there
            // under that name.
            String name = userstaxreport2.setUserInvoicesreportreport(dashboardAdmin, invoiceslist, d1, d2, "تقرير ضريبه المبيعات");

            final String file = Environment.getExternalStorageDirectory().toString() + "/cashpos/" + name + ".pdf";

            ShareHelper.share(dashboardAdmin, file, "application/pdf", "مشاركة التقرير");

            Toast.makeText(dashboardAdmin.getBaseContext(), " تم حفظ التقرير في فولدر cashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();

            progressDialog.dismiss();
        }, 1000);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(dashboardAdmin.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();

        // The failure path runs the full report step after the same one second delay, so the
        // dialog is dismissed only when that step finishes. The report then holds only invoices
        // already in the list.
        Handler handler = new Handler();
        handler.postDelayed(() -> {

            Userstaxreport2 userstaxreport2 = new Userstaxreport2();
            String name = userstaxreport2.setUserInvoicesreportreport(dashboardAdmin, invoiceslist, d1, d2, "تقرير ضريبه المبيعات");

            final String file = Environment.getExternalStorageDirectory().toString() + "/cashpos/" + name + ".pdf";

            ShareHelper.share(dashboardAdmin, file, "application/pdf", "مشاركة التقرير");

            Toast.makeText(dashboardAdmin.getBaseContext(), " تم حفظ التقرير في فولدر cashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();

            progressDialog.dismiss();
        }, 1000);
    }
}
