/*
 * Opens the repair screen from home, has an empty save refused, saves a new order through its
 * dialog, then reopens the order from its list row to edit the notes and mark it done. row reads
 * the first column of the first row of a query, or null, straight from SQLite. fill types into
 * whichever dialog is latest and returns it so the caller can press its buttons.
 */
package com.brinero.sharedpos.modules.repair;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.repair.views.customerRepair;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Repair orders from the home screen: a new order from its dialog, then edited from its row. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    private static String row(String sql) {
        // A new DataBaseHelper is made on every call, because the class keeps no database field
        // and has no setUp.
        Cursor res = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        String value = res.moveToFirst() ? res.getString(0) : null;
        res.close();
        return value;
    }

    private static Dialog fill(String name, String notes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.notes)).setText(notes);
        return dialog;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewOrderIsStoredListedAndEditedFromItsRow() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.repairs).performClick();
        customerRepair repairs = Robolectric.buildActivity(customerRepair.class, shadowOf(home).getNextStartedActivity()).setup().get();

        repairs.findViewById(R.id.new_repair).performClick();
        // Empty name and notes are refused with a toast. The final count of 1 shows this attempt
        // stored nothing.
        fill("", "").findViewById(R.id.save).performClick();
        assertEquals("ادخل اسم العميل والجهاز والعطل !", ShadowToast.getTextOfLatestToast());
        fill("خالد", "جوال لا يشحن").findViewById(R.id.save).performClick();
        assertEquals("خالد|جوال لا يشحن|0", row("SELECT name || '|' || notes || '|' || done FROM repairs"));
        ListView list = repairs.findViewById(R.id.list_repairs);
        // The row view at position 0 is built fresh with no recycled view, and it shows the saved
        // order as not yet done.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("خالد", text(item, R.id.name));
        assertEquals("قيد الاصلاح", text(item, R.id.state));

        item.performClick();
        // Clicking the row reopens the edit dialog, which fill picks up as the latest dialog.
        Dialog dialog = fill("خالد", "جوال لا يشحن - تغيير المنفذ");
        dialog.findViewById(R.id.done).performClick();
        dialog.findViewById(R.id.save).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("تم تعديل طلب الصيانه .", ShadowToast.getTextOfLatestToast());
        assertEquals("جوال لا يشحن - تغيير المنفذ|1", row("SELECT notes || '|' || done FROM repairs"));
        // There is still one row, so the edit changed the order in place, with done going from 0
        // to 1. The same row view read earlier now shows the done state.
        assertEquals("1", row("SELECT COUNT(*) FROM repairs"));
        assertEquals("تم الاصلاح", text(item, R.id.state));
    }
}
