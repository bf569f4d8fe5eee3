/*
 * Robolectric tests for the rep-monitor dashboard. Each test seeds an in-memory Firebase tree
 * under Users and database/<adminid>/<phone>/..., builds the activity, then idles the main looper
 * so the database callbacks run before asserting. The assertions cover the stat fields, the tab
 * totals, the list rows and the chart pixels. The static helpers put, withMixedDates,
 * newestFirstUndatedLast and text are also imported by UsersInvoicesTest, so changing their data
 * or expectations changes both suites.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MandoobMonitorTest {

    /**
     * Turns alternating key/value arguments into one flat string map and writes it at path,
     * replacing whatever node was there. For example, put("Users/u1", "name", "x", "phone", "011")
     * writes {name=x, phone=011}. An odd number of kv arguments throws on kv[i + 1].
     */
    static void put(String path, String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        FirebaseDatabase.getInstance().getReference(path).setValue(m);
    }

    /** Opens screen over rep 011's 32 invoices: one in three undated, the rest on March 1-8 2024, mixed. */
    static Activity withMixedDates(Class<? extends Activity> screen) {
        // The user's adminid must be A1, matching the admin stored in setUp, or the screen does
        // not pick up this rep.
        put("Users/u1", "name", "احمد", "phone", "011", "adminid", "A1");
        // Of the 32 invoices, those with i % 3 == 0 (0, 3, …, 30) get an empty date, which gives
        // 11 undated and 21 dated. The day is i * 7 % 8 + 1, always between 1 and 8. For example,
        // i = 1 gives day 8 and i = 2 gives day 7, so the dates are not inserted in order.
        for (int i = 0; i < 32; i++) {
            put("database/A1/011/sellinvoices/" + i, "invoice_id", "" + i, "afterdiscount", "1",
                    "date", i % 3 == 0 ? "" : "0" + (i * 7 % 8 + 1) + "-03-2024");
        }
        // setup() drives the activity through create, start and resume. The idle that follows runs
        // the queued database callbacks, so the returned screen is already filled.
        Activity a = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The newest invoice is listed first and an undated one last. */
    static void newestFirstUndatedLast(ListView list) {
        // Row 0 must hold day 8, the latest date in the data, which proves the list is sorted by
        // date and not by insertion order.
        assertEquals("08-03-2024", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.date)).getText().toString());
        // Row 31 is the last of the 32 rows and must hold an undated invoice.
        assertEquals("", ((TextView) list.getAdapter().getView(31, null, list).findViewById(R.id.date)).getText().toString());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the date picker behind the clicked view and sets the date. The month is zero-based, as
     * DatePickerDialog uses it, so (2024, 2, 3) is shown as "03-03-2024". The method then confirms
     * with the positive button and idles so the screen updates.
     */
    static void pickDate(Activity a, int id, int y, int m, int d) {
        a.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chart's drawn colour at a fraction of its width, just above its labels. */
    static int pixel(Activity a, int id, float x) {
        View chart = a.findViewById(id);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (chart.getWidth() * x), chart.getHeight() - 40);
    }

    @Before
    public void setUp() {
        // The database is reset before the admin is stored, so each test seeds only the data it
        // asserts on.
        FirebaseDatabase.reset();
        adminmodel admin = new adminmodel();
        admin.setId("A1");
        // Stores admin A1 as the signed-in user, which makes the screen read database/A1.
        SheredPrefranseHelper.addAdminData(RuntimeEnvironment.getApplication(), admin);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filtersInvoicesMoneyAndStockByRepAndDates() {
        put("Users/u1", "name", "احمد", "phone", "011", "adminid", "A1");
        put("Users/u2", "name", "محمد", "phone", "012", "adminid", "A1");
        // u3 belongs to admin B2, so it must stay out of the rep list.
        put("Users/u3", "name", "غريب", "phone", "013", "adminid", "B2");
        put("database/A1/011/sellinvoices/1", "afterdiscount", "100", "date", "01-03-2024");
        put("database/A1/011/sellinvoices/2", "afterdiscount", "50.5", "date", "05-03-2024");
        put("database/A1/012/sellinvoices/1", "afterdiscount", "200", "date", "02-03-2024");
        put("database/A1/011/moneybox/1", "notes", "مصروف بنزين", "value", "20", "date", "01-03-2024");
        put("database/A1/011/moneybox/2", "notes", "تحصيل مصروف", "value", "100", "date", "01-03-2024");
        put("database/A1/012/moneybox/1", "notes", "مصروف اكل", "value", "30", "date", "02-03-2024");
        put("database/A1/011/products/1", "name", "زيت", "quantity", "3", "sellprice", "50");
        put("database/A1/012/products/1", "name", "زيت", "quantity", "4", "sellprice", "55");
        put("database/A1/012/products/2", "name", "فلتر", "quantity", "1", "sellprice", "10");

        Activity a = Robolectric.buildActivity(mandoobmonitor.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner reps = a.findViewById(R.id.rep_spinner);
        // There are four spinner entries although only two users belong to A1. The last entry is
        // المشرف, and u3 is not listed.
        assertEquals(4, reps.getCount());
        assertEquals("المشرف", reps.getItemAtPosition(3));
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        // 100 + 50.5 + 200 = 350.5 over all three invoices of both reps.
        assertEquals("350.5", text(a, R.id.stat_sales));
        assertEquals("3", text(a, R.id.stat_count));
        // The expenses total is 20 + 30 = 50.0. The moneybox entry worth 100 is not counted.
        assertEquals("50.0", text(a, R.id.stat_masrouf));
        // The net figure is sales minus expenses: 350.5 − 50.0 = 300.5.
        assertEquals("300.5", text(a, R.id.stat_net));
        // one bar per rep with sales (احمد, محمد), in each chart's colour
        assertEquals(0xFF204969, pixel(a, R.id.chart_sales, 0.25f));
        // Transparent at the middle, which shows that the two bars are separate with a gap between
        // them.
        assertEquals(0, pixel(a, R.id.chart_sales, 0.5f));
        assertEquals(0xFF204969, pixel(a, R.id.chart_sales, 0.75f));
        assertEquals(0xFFF44336, pixel(a, R.id.chart_masrouf, 0.75f));

        a.findViewById(R.id.tab_stock).performClick();
        // There are two distinct names, زيت and فلتر. The quantities sum to 3 + 4 + 1 = 8.0.
        assertEquals("عدد الاصناف : 2   |   اجمالي الكميات : 8.0", text(a, R.id.tab_total));
        ListView list = a.findViewById(R.id.list_content);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("الكل", ((TextView) row.findViewById(R.id.mandoop)).getText().toString());
        // The first row merges زيت across both reps under الكل: 3 + 4 = 7.0.
        assertEquals("كميه : 7.0", ((TextView) row.findViewById(R.id.quantity)).getText().toString());

        // Position 1 selects rep 011. The window then runs from 1 to 3 March (month 2 is March),
        // which drops the 50.5 invoice dated the 5th.
        reps.setSelection(1);
        pickDate(a, R.id.date_from, 2024, 2, 1);
        pickDate(a, R.id.date_to, 2024, 2, 3);
        assertEquals("03-03-2024", text(a, R.id.date_to));
        a.findViewById(R.id.btn_filter).performClick();
        assertEquals("100.0", text(a, R.id.stat_sales));
        // 100 − 20 = 80.0: only rep 011's fuel expense falls in the window.
        assertEquals("80.0", text(a, R.id.stat_net));
        assertEquals("عدد الاصناف : 1   |   اجمالي الكميات : 3.0", text(a, R.id.tab_total));
        a.findViewById(R.id.tab_masrouf).performClick();
        assertEquals("عدد المصروفات : 1   |   اجمالي المصروفات : 20.0", text(a, R.id.tab_total));
        a.findViewById(R.id.tab_box).performClick();
        // The box tab counts both of rep 011's moneybox entries, whatever their note says: 20 +
        // 100 = 120.0.
        assertEquals("عدد الحركات : 2   |   اجمالي الحركه : 120.0", text(a, R.id.tab_total));
        a.findViewById(R.id.tab_invoices).performClick();
        assertEquals("عدد الفواتير : 1   |   اجمالي المبيعات : 100.0", text(a, R.id.tab_total));

        a.findViewById(R.id.btn_clear).performClick();
        // Clearing returns the spinner to position 0 and brings back all three invoices.
        assertEquals(0, reps.getSelectedItemPosition());
        assertEquals("عدد الفواتير : 3   |   اجمالي المبيعات : 350.5", text(a, R.id.tab_total));
    }

    @Test
    public void undatedInvoicesAreListedAfterTheDatedOnes() {
        Activity a = withMixedDates(mandoobmonitor.class);
        // The count includes the 11 undated invoices.
        assertEquals("32", text(a, R.id.stat_count));
        a.findViewById(R.id.tab_invoices).performClick();
        newestFirstUndatedLast(a.findViewById(R.id.list_content));
    }

    @Test
    public void withoutSignedInUserShowsToastAndLoadsNothing() {
        // Storing null as the admin leaves no signed-in user, so the screen shows a toast and
        // never fills the rep spinner.
        SheredPrefranseHelper.addAdminData(RuntimeEnvironment.getApplication(), null);
        Activity a = Robolectric.buildActivity(mandoobmonitor.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("لا يوجد بيانات مستخدم !", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) a.findViewById(R.id.rep_spinner)).getCount());
    }
}
