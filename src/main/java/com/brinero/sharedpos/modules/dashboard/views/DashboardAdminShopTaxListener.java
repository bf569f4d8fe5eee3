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

/**
 * One instance exists per shop, and all of them append to the same invoiceslist and count in the
 * same finished array. Only the instance of the last shop to answer builds the sales tax report.
 */
class DashboardAdminShopTaxListener implements ValueEventListener {

    final dashboardadmin dashboardAdmin;

    final SimpleDateFormat df;

    final String d1;

    final String d2;

    final int shopIndex;

    final List invoiceslist;

    final int lastIndex;

    final ProgressDialog progressDialog;

    final int[] finished;

    DashboardAdminShopTaxListener(dashboardadmin dashboardAdmin, SimpleDateFormat df, String d1, String d2, int shopIndex, List invoiceslist, int lastIndex, ProgressDialog progressDialog, int[] finished) {
        this.dashboardAdmin = dashboardAdmin;
        this.df = df;
        this.d1 = d1;
        this.d2 = d2;
        this.shopIndex = shopIndex;
        this.invoiceslist = invoiceslist;
        this.lastIndex = lastIndex;
        this.progressDialog = progressDialog;
        this.finished = finished;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

            Sellinvoice2 invoice = noteDataSnapshot.getValue(Sellinvoice2.class);


            String compare_date = invoice.getDate();

            // If d1 or d2 fails to parse, every record is skipped. An unparsable record date skips
            // only that record.
            try {
                Date date1 = df.parse(d1);
                Date date2 = df.parse(d2);

                Date date = df.parse(compare_date);

                // after and before are strict, so a record on a bound is kept only when its date
                // text matches d1 or d2 exactly.
                if ((date.after(date1) && date.before(date2)) || compare_date.equals(d1) || compare_date.equals(d2)) {
                    // The shop name goes into discount_type so each row still shows its shop once
                    // every shop's invoices share one list.
                    invoice.setDiscount_type(dashboardAdmin.shopList.get(shopIndex).getName());
                    invoiceslist.add(invoice);
                }

            } catch (ParseException e) {

                e.printStackTrace();

            }
        }


        // the report is built only by the listener of the last shop to answer
        if (++finished[0] == dashboardAdmin.shopList.size()) {
            // The report holds every shop's invoices, 1000 ms after the last shop's data arrives.
            Handler handler = new Handler();
            handler.postDelayed(() -> {

                Userstaxreport2 userstaxreport2 = new Userstaxreport2();
                String name = userstaxreport2.setUserInvoicesreportreport(dashboardAdmin, invoiceslist, d1, d2, "تقرير ضريبه المبيعات");

                // The path is rebuilt from the returned name: a name "tax1" gives the external
                // storage root + "/cashpos/tax1.pdf".
                final String file = Environment.getExternalStorageDirectory().toString() + "/cashpos/" + name + ".pdf";

                ShareHelper.share(dashboardAdmin, file, "application/pdf", "مشاركة التقرير");

                Toast.makeText(dashboardAdmin.getBaseContext(), " تم حفظ التقرير في فولدر cashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();

                progressDialog.dismiss();
            }, 1000);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(dashboardAdmin.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
        // A failure counts as an answer. When it is the last one, the listener still builds and
        // shares a report from what the list holds.
        if (++finished[0] == dashboardAdmin.shopList.size()) {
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
}
