/*
 * Robolectric tests that drive the visits screens (allvisites, addvisite and the home screen)
 * against the in-process FirebaseDatabase used by these tests. That database keeps its tree in
 * static state and posts its callbacks to the main looper. setUp empties the tree and signs in
 * admin A1; each test then seeds nodes with put and starts screens with start. Results are read
 * through row and text, or straight from the tree with read. After any click or write, idle() must
 * run before asserting, or the posted callbacks and toasts have not happened yet.
 */
package com.brinero.sharedpos.modules.visits.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.login.models.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VisitsTest {

    Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads kv as alternating key and value, so put("Users/u1", "name", "احمد") stores {name:
     * احمد}; an odd count throws on the last key. Every value is text, so "false" is stored as a
     * string, not a boolean. The node at path is replaced, and its listeners hear of it only after
     * idle().
     */
    static void put(String path, String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        FirebaseDatabase.getInstance().getReference(path).setValue(m);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; the idle then delivers the
     * screen's first Firebase reads, so its list is filled before the caller asserts.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** The row the visits list shows at position i. */
    static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.list_prizes);
        // A null convertView makes the adapter build a fresh row from the data it holds now, not a
        // recycled view.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks the view that shows the given text, as a user taps a button by its label. */
    static boolean click(View v, String label) {
        // Searches depth-first and clicks the first TextView whose text equals label. performClick
        // gives true only when a click listener ran, so assertTrue(click(...)) also proves the
        // button is wired.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    DataSnapshot read(String path) {
        // The one-element array lets the anonymous listener hand back its snapshot; it stays null
        // if the read is cancelled, and the idle below is what runs the posted callback.
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    @Before
    public void setUp() {
        // The tree and its listeners are static, so without this reset the previous test's nodes
        // and listeners would leak in.
        FirebaseDatabase.reset();
        adminmodel admin = new adminmodel();
        admin.setId("A1");
        SheredPrefranseHelper.addAdminData(app, admin);
    }

    @Test
    public void adminAssignsVisitAndRepCompletesIt() {
        // One rep with phone 011, one client, and an existing visit 0 for another rep with phone
        // 099, so the admin's list starts at one row.
        put("Users/u1", "name", "احمد", "phone", "011", "adminid", "A1");
        put("Omla/A1/c1", "id", "c1", "name", "شركة النور", "phone", "0100");
        put("Visites/A1/0", "id", "0", "user_phone", "099", "user_name", "غيره", "client_name", "ع",
                "statue", "false", "notes", "false", "visit_date", "false", "assign_date", "01-01-2024");
        allvisites list = start(allvisites.class, null);
        assertEquals(1, ((ListView) list.findViewById(R.id.list_prizes)).getCount());

        list.findViewById(R.id.add).performClick();
        addvisite add = start(addvisite.class, shadowOf(list).getNextStartedActivity());
        // No rep or client is picked by hand; the row checks below show the new visit took the
        // only seeded client and rep.
        assertTrue(click(add.getWindow().getDecorView(), "ارسال"));
        idle();
        assertEquals("تم الارسال بنجاح !", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // The new visit is row 1, after visit 0; in these rows R.id.username shows the client's
        // name and R.id.client_name shows the rep's.
        View row = row(list, 1);
        assertEquals("شركة النور", text(row, R.id.username));
        assertEquals("احمد", text(row, R.id.client_name));
        assertEquals(today, text(row, R.id.assigndate));
        assertEquals("غير مكتمله", text(row, R.id.statue_text));

        // The rep signs in on his device and sees only his own visit.
        SheredPrefranseHelper.addAdminData(app, null);
        User rep = new User();
        rep.setPhone("011");
        rep.setAdminid("A1");
        SheredPrefranseHelper.addUserData(app, rep);
        // As rep 011, only the new visit is listed, since visit 0 belongs to phone 099.
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.visits).performClick();
        allvisites mine = start(allvisites.class, shadowOf(home).getNextStartedActivity());
        assertEquals(View.GONE, mine.findViewById(R.id.add).getVisibility());
        assertEquals(1, ((ListView) mine.findViewById(R.id.list_prizes)).getCount());

        // For a rep, the visit button opens the completion dialog prefilled with today's date; for
        // the admin it asks to delete, as the next test shows.
        row(mine, 0).findViewById(R.id.visit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(today, ((TextView) dialog.findViewById(R.id.visit_date)).getText().toString());
        ((EditText) dialog.findViewById(R.id.notes)).setText("تم التحصيل");
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("تم الاتمام بنجاح !", ShadowToast.getTextOfLatestToast());
        row = row(mine, 0);
        assertEquals("مكتمله", text(row, R.id.statue_text));
        assertEquals("تم التحصيل", text(row, R.id.notes));
        assertEquals(today, text(row, R.id.visitedate));
    }

    @Test
    public void adminFiltersByDateAndDeletesVisit() {
        put("Visites/A1/v1", "id", "v1", "user_phone", "011", "user_name", "احمد", "client_name", "س",
                "statue", "false", "notes", "false", "visit_date", "false", "assign_date", "01-03-2024");
        put("Visites/A1/v2", "id", "v2", "user_phone", "011", "user_name", "احمد", "client_name", "ص",
                "statue", "false", "notes", "false", "visit_date", "false", "assign_date", "02-03-2024");
        allvisites list = start(allvisites.class, null);
        ListView visits = list.findViewById(R.id.list_prizes);
        assertEquals(2, visits.getCount());

        list.findViewById(R.id.search_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2024, 2, 2) is 2 March 2024, which matches only
        // v2's "02-03-2024".
        picker.updateDate(2024, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, visits.getCount());
        assertEquals("ص", text(row(list, 0), R.id.username));

        row(list, 0).findViewById(R.id.visit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("تم حذف التكليف بنجاح !", ShadowToast.getTextOfLatestToast());
        // The tree itself is checked, not just the list. Afterwards the list shows v1 even though
        // its date did not match the chosen one, so the date filter no longer applies after the
        // delete.
        assertFalse(read("Visites/A1/v2").exists());
        assertEquals(1, visits.getCount());
        assertEquals("س", text(row(list, 0), R.id.username));
    }

    @Test
    public void sendWithoutClientShowsToastAndWritesNothing() {
        // Only a rep is seeded and no client under Omla/A1, so there is no client to send the
        // visit to.
        put("Users/u1", "name", "احمد", "phone", "011", "adminid", "A1");
        addvisite add = start(addvisite.class, null);
        assertEquals(View.GONE, add.findViewById(R.id.secondprogress).getVisibility());
        click(add.getWindow().getDecorView(), "ارسال");
        idle();
        assertEquals("اختيار المندوب و العميل !", ShadowToast.getTextOfLatestToast());
        assertFalse(read("Visites").exists());
        assertFalse(add.isFinishing());
    }

    @Test
    public void leftVisitsScreenNoLongerFollowsTheVisits() {
        ActivityController<allvisites> screen = Robolectric.buildActivity(allvisites.class).setup();
        idle();
        ListView visits = screen.get().findViewById(R.id.list_prizes);
        screen.get().go_home(null);
        // The visit written after destroy must not reach the old list; zero rows shows the screen
        // stopped following Visites/A1.
        screen.pause().stop().destroy();
        put("Visites/A1/v1", "id", "v1", "user_phone", "011", "user_name", "احمد", "client_name", "س",
                "statue", "false", "notes", "false", "visit_date", "false", "assign_date", "01-03-2024");
        idle();
        assertEquals(0, visits.getCount());
    }
}
