/*
 * Robolectric tests for the per-rep invoices screen. They reuse MandoobMonitorTest's put,
 * withMixedDates, newestFirstUndatedLast and text helpers, and sign in as admin A1 in setUp so the
 * screen reads database/A1. One test checks the totals, the rep filter and the invoice detail
 * dialog. The other checks that undated invoices sort last.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import static com.brinero.sharedpos.modules.dashboard.views.MandoobMonitorTest.newestFirstUndatedLast;
import static com.brinero.sharedpos.modules.dashboard.views.MandoobMonitorTest.withMixedDates;
import static com.brinero.sharedpos.modules.dashboard.views.MandoobMonitorTest.put;
import static com.brinero.sharedpos.modules.dashboard.views.MandoobMonitorTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UsersInvoicesTest {

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        adminmodel admin = new adminmodel();
        admin.setId("A1");
        SheredPrefranseHelper.addAdminData(RuntimeEnvironment.getApplication(), admin);
    }

    @Test
    public void listsRepsInvoicesWithTotalsAndProducts() {
        put("Users/u1", "name", "احمد", "phone", "011", "adminid", "A1");
        put("Users/u2", "name", "محمد", "phone", "012", "adminid", "A1");
        put("database/A1/011/sellinvoices/1", "invoice_id", "7", "afterdiscount", "120.25", "date", "01-03-2024",
                "customer_name", "سعيد");
        // Written after its parent invoice because setValue on the parent replaces the whole node.
        // In the reverse order this product line would be erased.
        put("database/A1/011/sellinvoices/1/producs/p1", "name", "زيت", "quantity", "3", "sellprice", "12.5");
        put("database/A1/012/sellinvoices/1", "invoice_id", "9", "afterdiscount", "80", "date", "04-03-2024");

        Activity a = Robolectric.buildActivity(usersinvoices.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        // Two invoices over both reps, totalling 120.25 + 80 = 200.25.
        assertEquals("عدد الفواتير : 2", text(a, R.id.total_count));
        assertEquals("اجمالي المبيعات : 200.25", text(a, R.id.total_amount));
        ListView list = a.findViewById(R.id.list_invoices);
        // Invoice 9 is dated 04-03 and invoice 7 is dated 01-03, so the newer one is listed first.
        assertEquals("فاتوره رقم : 9", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.invoice_id)).getText().toString());

        ((Spinner) a.findViewById(R.id.rep_spinner)).setSelection(1);
        // The spinner selection alone does not refilter. The filter button must be clicked before
        // the totals drop to rep 011's single invoice.
        a.findViewById(R.id.btn_filter).performClick();
        assertEquals("عدد الفواتير : 1", text(a, R.id.total_count));
        assertEquals("اجمالي المبيعات : 120.25", text(a, R.id.total_amount));

        // Clicking the row's container opens the detail dialog for invoice 7.
        list.getAdapter().getView(0, null, list).findViewById(R.id.linear).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("المندوب : احمد", ((TextView) d.findViewById(R.id.mandoop)).getText().toString());
        LinearLayout products = d.findViewById(R.id.products_container);
        assertEquals(1, products.getChildCount());
        // The line total is quantity × price: 3 × 12.5 = 37.5.
        assertEquals("37.5", ((TextView) products.getChildAt(0).findViewById(R.id.line_total)).getText().toString());
        // The empty-state view is hidden because the invoice has one product.
        assertEquals(View.GONE, d.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void undatedInvoicesAreListedLast() {
        Activity a = withMixedDates(usersinvoices.class);
        // All 32 invoices are counted, undated ones included.
        assertEquals("عدد الفواتير : 32", text(a, R.id.total_count));
        newestFirstUndatedLast(a.findViewById(R.id.list_invoices));
    }
}
