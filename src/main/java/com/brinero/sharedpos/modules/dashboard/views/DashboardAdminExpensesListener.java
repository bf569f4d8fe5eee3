/*
 * Filters money2 records from a Firebase snapshot to those dated between d1 and d2 whose notes
 * start with a fixed prefix. The kept records feed an expenses report PDF, which is shared 500 ms
 * later through a Handler on the current thread before the progress dialog closes. The list to
 * fill and the dialog come from the caller. A cancelled read shows a toast and closes the dialog
 * without building a report.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.dashboard.pdf.UserMasroufreport;
import com.brinero.sharedpos.modules.moneybox.models.money2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class DashboardAdminExpensesListener implements ValueEventListener {

    final dashboardadmin dashboardAdmin;

    final SimpleDateFormat df;

    final String d1;

    final String d2;

    final List<money2> money2List;

    final ProgressDialog progressDialog;

    DashboardAdminExpensesListener(dashboardadmin dashboardAdmin, SimpleDateFormat df, String d1, String d2, List<money2> money2List, ProgressDialog progressDialog) {
        this.dashboardAdmin = dashboardAdmin;
        this.df = df;
        this.d1 = d1;
        this.d2 = d2;
        this.money2List = money2List;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {


        for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

            money2 moneyobject = noteDataSnapshot.getValue(money2.class);

            String compare_date = moneyobject.getDate();

            try {
                // Each bound is parsed again for every record. A ParseException on a bound or on
                // the record's date only prints a trace and drops that record.
                Date date1 = df.parse(d1);
                Date date2 = df.parse(d2);

                Date date = df.parse(compare_date);

                // The notes prefix is tested only after the date test passes, because && stops
                // early, so getNotes is read only for records in range. A record whose date string
                // equals d2 and whose notes start with the prefix is kept.
                if (((date.after(date1) && date.before(date2)) || d1.equals(compare_date) || (d2.equals(compare_date))) && moneyobject.getNotes().startsWith("مصروف"))
                    money2List.add(moneyobject);

            } catch (ParseException e) {

                e.printStackTrace();

            }


        }

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // Orders by the raw date strings compared as text, not by parsed Date.
            Collections.sort(money2List, (lhs, rhs) -> lhs.getDate().compareTo(rhs.getDate()));
            UserMasroufreport usersreport = new UserMasroufreport();
            // The currency label is the omla_names entry at the spinner's selected position. The
            // period label joins the bounds, so bounds A and B give "A - B".
            String f_n = usersreport.setUserMasroufreport(dashboardAdmin, money2List, dashboardAdmin.omla_names[dashboardAdmin.omla.getSelectedItemPosition()], d1 + " - " + d2);

            dashboardAdmin.shareFile(f_n);

            Toast.makeText(dashboardAdmin.getBaseContext(), " تم حفظ التقرير في فولدر CashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();

            progressDialog.dismiss();

        }, 500);

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(dashboardAdmin.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();

        progressDialog.dismiss();
    }
}
