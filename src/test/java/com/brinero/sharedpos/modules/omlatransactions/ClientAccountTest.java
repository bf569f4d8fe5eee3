/*
 * Drives a client's account screen from the home screen and checks that SQLite, the Firebase tree
 * under admin a1 and the screen's totals agree after each action. The seed is client c1 with a
 * balance of 120 and one opening transaction, t0. setUp writes the admin, the client and t0.
 * openAccount walks from home through the client picker to the account activity, and pay types an
 * amount, picks a payment kind and presses pay. The value and cloud helpers read back one SQLite
 * column and one Firebase path.
 */
package com.brinero.sharedpos.modules.omlatransactions;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.TestData;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.omlatransactions.views.omlatransactions;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.views.sales;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** A client's account from the home screen: a payment, the removal of a wrong one, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ClientAccountTest {

    private DataBaseHelper db;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Firebase is reset before the admin and seed rows are written, so the reset cannot wipe
        // them.
        FirebaseDatabase.reset();
        adminmodel admin = new adminmodel();
        // The id a1 is the first segment under Omla and OmlaTransactions in every Firebase path
        // these tests read or write.
        admin.setId("a1");
        admin.setName("المشرف");
        SheredPrefranseHelper.addAdminData(app, admin);
        db = new DataBaseHelper(app);
        insert("omla", "id", "c1", "name", "أحمد", "phone", "0500", "paymoney", 120.0, "maxinvoices", 3, "lat", 24.5, "lng", 46.5);
        // The opening entry has value 0 and notpaid 120, matching the client's paymoney of 120,
        // which is the figure every test starts from.
        transaction("t0", "رصيد", 0, 120);
    }

    /**
     * Takes alternating column names and values and stores each value as its String.valueOf text.
     * An odd argument count throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        db.getWritableDatabase().insert(table, null, values);
    }

    /** The transaction in SQLite and in Firebase, as the home's refresh leaves it. */
    private void transaction(String id, String process, double value, double notpaid) {
        insert("omlatransactions", "id", id, "date", "01-05-2024 10:00:00", "name", "أحمد", "invoiceId", "", "value", value,
                "notpaid", notpaid, "process", process, "addedby", "المشرف", "uploaded", "1");
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("process", process);
        map.put("value", "" + value);
        map.put("notpaid", "" + notpaid);
        map.put("date", "01-05-2024 10:00:00");
        // The cloud copy sits under OmlaTransactions/a1/c1/<id>, the path the tests later count
        // and expect emptied on removal. It carries numbers as text such as "50.0".
        FirebaseDatabase.getInstance().getReference("OmlaTransactions/a1/c1/" + id).setValue(map);
    }

    private String value(String sql) {
        Cursor res = db.getReadableDatabase().rawQuery(sql, null);
        // Returns the first column of the first row as text, or null when the query yields no row;
        // the removal test relies on that null.
        String value = res.moveToFirst() ? res.getString(0) : null;
        res.close();
        return value;
    }

    private static Object cloud(String path) {
        Object[] value = new Object[1];
        // A single-value listener fires once. onCancelled leaves the slot null, so a denied or
        // absent path reads back as null.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The looper is idled so that a callback posted to the main thread has run before value[0]
        // is returned.
        shadowOf(getMainLooper()).idle();
        return value[0];
    }

    /** Home -> client accounts -> the client picked from the list. */
    private static omlatransactions openAccount() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The client list offers only c1, picked at position 0. The picker dialog must be closed
        // once the account screen is up, as checked below.
        home.findViewById(R.id.client_accounts).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The picked client reaches the account screen only through the Intent the home started,
        // so that Intent is replayed into a fresh activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        omlatransactions account = Robolectric.buildActivity(omlatransactions.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return account;
    }

    private static String text(omlatransactions account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    /**
     * The kind (R.id.pos or R.id.box) is clicked before pay, and the looper is idled afterwards so
     * queued writes and UI updates finish before any assertion.
     */
    private static void pay(omlatransactions account, String amount, int kind) {
        ((EditText) account.findViewById(R.id.amount)).setText(amount);
        account.findViewById(kind).performClick();
        account.findViewById(R.id.pay).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void paymentByPosLowersTheBalanceEverywhere() {
        omlatransactions account = openAccount();
        assertEquals("أحمد", text(account, R.id.client_name));
        assertEquals("120.0", text(account, R.id.balance));

        // 120 - 50 = 70: SQLite keeps "70", Firebase keeps "70.0", and the cloud now holds two
        // transactions, t0 and the new payment.
        pay(account, "50", R.id.pos);
        assertEquals("تم تسجيل الدفعه بنجاح .", ShadowToast.getTextOfLatestToast());
        assertEquals("70", value("SELECT paymoney FROM omla WHERE id = 'c1'"));
        assertEquals("70.0", cloud("Omla/a1/c1/paymoney"));
        assertEquals("50", value("SELECT value FROM omlatransactions WHERE process = 'دفع' AND name = 'أحمد'"));
        Map<?, ?> payments = (Map<?, ?>) cloud("OmlaTransactions/a1/c1");
        assertEquals(2, payments.size());
        // A POS payment adds 0.0 to the cash column and puts the 50 into notvalue.
        assertEquals("pos|0.0|50.0", value("SELECT pay || '|' || value || '|' || notvalue FROM money"));
        // Purchases stay at t0's 120 and payments show 50, so the balance is their difference, 70.
        assertEquals("120.0", text(account, R.id.purchases));
        assertEquals("50.0", text(account, R.id.payments));
        assertEquals("70.0", text(account, R.id.balance));
    }

    @Test
    public void removingAWrongPaymentRestoresTheBalance() {
        // Seeds the state after a payment of 50: t1 exists in both stores and paymoney is lowered
        // locally to 70.
        transaction("t1", "دفع", 50, 0);
        db.getWritableDatabase().execSQL("UPDATE omla SET paymoney = 70");
        omlatransactions account = openAccount();
        ListView list = account.findViewById(R.id.list_transactions);
        // The row at position 1 is the one the checks below expect gone, t1. Confirming the dialog
        // removes it.
        list.performItemClick(null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Undoing the payment gives 70 + 50 = 120 in SQLite, in Firebase and on screen, and only
        // t0 stays in the list.
        assertNull(cloud("OmlaTransactions/a1/c1/t1"));
        assertNull(value("SELECT id FROM omlatransactions WHERE id = 't1'"));
        assertEquals("120", value("SELECT paymoney FROM omla WHERE id = 'c1'"));
        assertEquals("120.0", cloud("Omla/a1/c1/paymoney"));
        assertEquals("120.0", text(account, R.id.balance));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aFailedFirebaseWriteLeavesSqliteUnchanged() {
        // With OmlaTransactions denied, the payment must not touch SQLite: paymoney stays 120, t0
        // stays the only transaction, and no money row appears, since setUp adds none.
        FirebaseDatabase.deny("OmlaTransactions");
        omlatransactions account = openAccount();
        pay(account, "50", R.id.box);
        assertEquals("فشل الاتصال بالسيرفر ، لم يتم تسجيل العمليه !", ShadowToast.getTextOfLatestToast());
        assertEquals("120", value("SELECT paymoney FROM omla WHERE id = 'c1'"));
        assertEquals("1", value("SELECT COUNT(*) FROM omlatransactions"));
        assertEquals("0", value("SELECT COUNT(*) FROM money"));
        assertEquals("120.0", text(account, R.id.balance));
    }

    /** A credit sale's debt and transaction reach the cloud, so the home's refresh keeps them. */
    @Test
    public void aCreditSaleIsKeptByTheNextRefresh() {
        // Stock of 5 at a price of 20. Selling one on credit adds 23 to the client (20 plus 3
        // tax), which is where 120 becomes 143.
        insert("products", "code_id", "A1", "name", "قلم", "sellprice", 20.0, "quantity", 5.0);
        sales sale = Robolectric.buildActivity(sales.class).setup().get();
        ((ListView) sale.findViewById(R.id.products)).performItemClick(null, 0, 0);
        TestData.click(sale, "دفع");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.credit).performClick();
        ((Spinner) dialog.findViewById(R.id.client)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.paid)).setText("0");
        // Spinner position 1 is c1, and a paid amount of 0 leaves the whole 23 owed.
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(getMainLooper()).idle();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refresh is confirmed and the looper is run for a simulated second, so work the
        // refresh posts with a delay also runs.
        home.findViewById(R.id.refresh_clients).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 120 + 23 = 143 in both stores, and the purchase transaction survives the refresh.
        assertEquals("143", value("SELECT paymoney FROM omla WHERE id = 'c1'"));
        assertEquals("143.0", cloud("Omla/a1/c1/paymoney"));
        assertEquals("1", value("SELECT COUNT(*) FROM omlatransactions WHERE process = 'شراء'"));
    }

    @Test
    public void anEmptyAmountIsRefused() {
        omlatransactions account = openAccount();
        // An empty amount stops at the toast: nothing appears under Omla/a1/c1 and t0 stays the
        // only transaction.
        pay(account, "", R.id.box);
        assertEquals("ادخل المبلغ المدفوع !", ShadowToast.getTextOfLatestToast());
        assertNull(cloud("Omla/a1/c1"));
        assertEquals("1", value("SELECT COUNT(*) FROM omlatransactions"));
    }
}
