/*
 * Drives the invoice screens end to end under Robolectric, against a local SQLite store seeded in
 * setUp, a reset Firebase reference and, where a test needs it, a local ZATCA gateway on port
 * 18181. Each test reaches a screen through a home button or a directly built activity and acts on
 * the first row its list adapter renders. It then checks the database rows, toasts, dialogs, the
 * next started activity, Firebase nodes or the exported PDF. The seed is one credit sale of two
 * units at 10.0 with a 23.0 total, a client balance of 100.0, stock of 10.0 and a box row ending
 * at 100.0, and the numbers below are worked from it.
 */
package com.brinero.sharedpos.modules.invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.BackBuyDetailss;
import com.brinero.sharedpos.modules.BackBuyViews;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.invoice.views.backview;
import com.brinero.sharedpos.modules.invoice.views.invoiceView;
import com.brinero.sharedpos.modules.invoice.views.invoicebackdetails;
import com.brinero.sharedpos.modules.invoice.wedgits.invoiceAdapter;
import com.brinero.sharedpos.modules.invoice.wedgits.invoiceAdapter2;
import com.brinero.sharedpos.modules.invoicedetails.views.invoicedetails;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.models.invoice;
import com.brinero.sharedpos.modules.zatca.ZatcaHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import gateway.ZatcaGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

/** Sales and return invoices, their ZATCA send, the return of a line, returned purchases and the cash-box PDF. */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

    private Application app;
    private DataBaseHelper db;
    /**
     * Set only by zatca(); it stays null in tests that never start the gateway, which is why
     * tearDown checks it before stopping.
     */
    private ZatcaGateway gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The cash-box report writes its PDF to external storage, so the permission is granted
        // before any activity runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirebaseDatabase.reset();
        // An admin with id a1 is stored so that cloud writes land under the a1 paths checked by
        // the return tests; returnWithNoAccountStoredIsKeptLocally clears it again.
        adminmodel admin = new adminmodel();
        admin.setId("a1");
        admin.setName("المشرف");
        SheredPrefranseHelper.addAdminData(app, admin);
        db = new DataBaseHelper(app);
        // Every test starts from these rows and later inserts add to them, so autoincrement ids
        // and the ORDER BY id DESC reads depend on this order.
        insert("settings", "name", "متجر النور", "notes", "", "tax_num", "300000000000003", "tax_added", "0");
        insert("omla", "id", "c1", "name", "أحمد", "paymoney", 100.0, "lat", 24.5, "lng", 46.5);
        insert("products", "name", "شاي", "quantity", 10.0);
        // The total of 23.0 sits against afterdiscount 20.0 for the two 10.0 units; the list row
        // shows the 23.0, and a return of one unit halves it.
        insert("sellinvoices", "invoice_id", "1", "date", "01-05-2024", "discount", 0.0, "total", 23.0, "afterdiscount", 20.0,
                "kind", "أجل", "discount_kind", "money", "customer_name", "أحمد");
        insert("sellproducts", "invoice_id", "1", "quantity", 2.0, "name", "شاي", "sellprice", 10.0);
        // This is the only money row at the start. A return appends a second one, which is why the
        // return test reads ORDER BY id DESC and the refusal test expects a count of exactly one.
        insert("money", "date", "01-05-2024", "value", 100.0, "totalbefore", 0.0, "totalAfter", 100.0, "notes", "اضافه رصيد");
    }

    @After
    public void tearDown() {
        if (gateway != null) gateway.stop();
    }

    /**
     * Takes column/value pairs in turn and stores every value as its String.valueOf text. An
     * odd-length array throws ArrayIndexOutOfBoundsException, and the row id returned by insert is
     * ignored.
     */
    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        db.getWritableDatabase().insert(table, null, values);
    }

    /**
     * Starts the local gateway and stores the single zatca row that a send reads; only the tax
     * number varies between tests, and SENDAUTO is 0, so each test starts its send itself.
     */
    private void zatca(String taxNumber) throws Exception {
        gateway = ZatcaGateway.start(18181);
        insert("zatca", "PRIVATEKEY", "pk", "PUBLICKEY", "pub", "BINARYSECURITYTOCKEN", "bst", "REQUESTID", "1", "SECRET", "s",
                "SENDAUTO", 0, "TAXNUMBER", taxNumber, "COMPANYNAME", "متجر النور", "CITYNAME", "الرياض", "POSTALZONE", "12345");
    }

    /**
     * Reads column 0 of the first row only, so a query with no rows makes getType throw. REAL
     * values go through getDouble and read as Java doubles such as 88.5; anything else goes
     * through getString, e.g. 1 for a flag.
     */
    private String value(String sql) {
        Cursor res = db.getReadableDatabase().rawQuery(sql, null);
        res.moveToFirst();
        String value = res.getType(0) == Cursor.FIELD_TYPE_FLOAT ? "" + res.getDouble(0) : res.getString(0);
        res.close();
        return value;
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, and idles the main looper each time so that
     * toasts, dialogs and callbacks posted from send threads get to run; the final assert fails
     * the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Checks that the intent targets the expected activity before building it, so a wrong
     * navigation fails here with both class names; a null intent, meaning nothing was started,
     * throws.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds a fresh home screen on each call, clicks one of its buttons and returns the intent it
     * started, or null if it started none.
     */
    private static Intent clickHome(int button) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Renders position 0 through the adapter instead of reading a laid-out child, so the view
     * carries the adapter's listeners without any layout pass; the list must hold at least one
     * item.
     */
    private static View row(Activity activity, int list) {
        ListView listView = activity.findViewById(list);
        return listView.getAdapter().getView(0, null, listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The cast fails if the latest dialog is a platform AlertDialog, which is the kind
     * returnQuantity works with.
     */
    private static androidx.appcompat.app.AlertDialog latestDialog() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void salesInvoiceIsSentToZatcaFromItsRow() throws Exception {
        zatca("300000000000003");
        invoiceView list = start(invoiceView.class, clickHome(R.id.sales_invoices));
        View row = row(list, R.id.list_invoices);
        assertEquals("1", text(row, R.id.invoice_id));
        assertEquals("23.0", text(row, R.id.total));
        assertEquals(View.VISIBLE, row.findViewById(R.id.zatca).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.zatca_error).getVisibility());

        // The send runs off the main thread; waitFor idles the looper until the success toast is
        // the latest one shown.
        row.findViewById(R.id.zatca).performClick();
        waitFor(() -> "تم الإرسال بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", value("SELECT zatca_send FROM sellinvoices"));
        // On success the list restarts itself by starting a new invoiceView and finishing, and the
        // new row hides the send button because zatca_send is now 1.
        invoiceView refreshed = start(invoiceView.class, shadowOf(list).getNextStartedActivity());
        assertTrue(list.isFinishing());
        assertEquals(View.GONE, row(refreshed, R.id.list_invoices).findViewById(R.id.zatca).getVisibility());
    }

    @Test
    public void refusedSendKeepsTheGatewayReasonForItsDialog() throws Exception {
        // With this stored row the gateway refuses the send. Its reason is shown verbatim in the
        // dialog and kept in zatca_error, and zatca_send stays 0.
        zatca("");
        invoiceView list = Robolectric.buildActivity(invoiceView.class).setup().get();
        row(list, R.id.list_invoices).findViewById(R.id.zatca).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals("- [MISSING_FIELD] TaxNumber is required", message.getText().toString());
        assertEquals("0", value("SELECT zatca_send FROM sellinvoices"));
        assertTrue(value("SELECT zatca_error FROM sellinvoices").contains("TaxNumber is required"));

        // Closing the dialog restarts the list. The new row shows the error button instead of the
        // send button, and clicking it reopens the stored reason under a title carrying invoice
        // number 1.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(start(invoiceView.class, shadowOf(list).getNextStartedActivity()), R.id.list_invoices);
        assertEquals(View.VISIBLE, row.findViewById(R.id.zatca_error).getVisibility());
        row.findViewById(R.id.zatca_error).performClick();
        TextView title = latestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("سبب فشل إرسال الفاتورة رقم 1", title.getText().toString());
        message = latestDialog().findViewById(android.R.id.message);
        assertEquals("- [MISSING_FIELD] TaxNumber is required", message.getText().toString());
    }

    @Test
    public void returnInvoiceIsSentAndShowsItsLines() throws Exception {
        zatca("300000000000003");
        // return number 7 in row 1: its lines are found by the number
        insert("backinvoices", "invoice_id", "7", "date", "02-05-2024", "discount", 0.0, "total", 11.5, "afterdiscount", 10.0,
                "kind", "كاش", "discount_kind", "money", "customer_name", "لا يوجد");
        insert("backproducts", "invoice_id", "7", "quantity", 1.0, "name", "شاي", "sellprice", 10.0);
        // Return invoices have their own list screen and adapter, but they follow the same send,
        // toast and self-restart flow as sales.
        backview list = start(backview.class, clickHome(R.id.back_invoices));
        row(list, R.id.list_invoices).findViewById(R.id.zatca).performClick();
        waitFor(() -> "تم الإرسال بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", value("SELECT zatca_send FROM backinvoices"));

        backview refreshed = start(backview.class, shadowOf(list).getNextStartedActivity());
        View row = row(refreshed, R.id.list_invoices);
        assertEquals(View.GONE, row.findViewById(R.id.zatca).getVisibility());
        // The row's linear area opens the return's details, whose lines are looked up by invoice
        // number 7; the line total of 10.0 is 1 unit × 10.0.
        row.findViewById(R.id.linear).performClick();
        invoicebackdetails details = start(invoicebackdetails.class, shadowOf(refreshed).getNextStartedActivity());
        View line = row(details, R.id.list_products);
        assertEquals("شاي", text(line, R.id.proname));
        assertEquals("10.0", text(line, R.id.total));
    }

    /** Sent at 15:xx local time, both kinds of invoice carry a 24-hour issue time (the gateway puts it in the QR). */
    @Test
    public void afternoonSendsCarryTheAfternoonIssueTime() throws Exception {
        zatca("300000000000003");
        insert("backinvoices", "invoice_id", "7", "date", "02-05-2024", "total", 11.5, "kind", "كاش", "customer_name", "لا يوجد");
        insert("backproducts", "invoice_id", "7", "quantity", 1.0, "name", "شاي", "sellprice", 10.0);
        TimeZone zone = TimeZone.getDefault();
        // The offset is (15 − current UTC hour) hours, which makes local time 15:xx now; for
        // example, at 09:xx UTC the zone is UTC+6. The default zone is JVM-wide, so the finally
        // block restores it.
        TimeZone.setDefault(new SimpleTimeZone((15 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) * 3600000, "afternoon"));
        try {
            ListView sold = Robolectric.buildActivity(invoiceView.class).setup().get().findViewById(R.id.list_invoices);
            invoiceAdapter sales = (invoiceAdapter) sold.getAdapter();
            // Calls send_to_zatca directly on item 0 instead of clicking, so the callback's
            // SendResult and QR can be read. Requiring 13 or more rejects a 12-hour form such as
            // 03 and still passes if the hour rolls over during the run.
            assertTrue(issueHour(callback -> sales.send_to_zatca(app, (invoice) sales.getItem(0), callback)) >= 13);
            ListView returned = Robolectric.buildActivity(backview.class).setup().get().findViewById(R.id.list_invoices);
            invoiceAdapter2 returns = (invoiceAdapter2) returned.getAdapter();
            assertTrue(issueHour(callback -> returns.send_to_zatca(app, (invoice) returns.getItem(0), callback)) >= 13);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Runs one send, captures its SendResult through the callback in a one-element array, waits
     * for it, and returns the hour of the first Thh:mm:ss found in the decoded QR.
     */
    private static int issueHour(java.util.function.Consumer<ZatcaHelper.Callback> send) throws InterruptedException {
        ZatcaHelper.SendResult[] result = new ZatcaHelper.SendResult[1];
        send.accept(sent -> result[0] = sent);
        waitFor(() -> result[0] != null);
        assertTrue(result[0].success);
        // ISO-8859-1 maps each byte to exactly one char, so the binary QR fields decode without
        // error and the ASCII timestamp is matched as it was written.
        Matcher time = Pattern.compile("T(\\d\\d):\\d\\d:\\d\\d").matcher(new String(Base64.getDecoder().decode(result[0].qr), StandardCharsets.ISO_8859_1));
        assertTrue(time.find());
        return Integer.parseInt(time.group(1));
    }

    /**
     * Set by firstLine so that a test can check what the details screen starts and whether it
     * finishes after a return.
     */
    private invoicedetails details;

    /**
     * Opens sale 1's details from its list row, checking that the invoice number travels in the
     * key extra, and returns the first product line.
     */
    private View firstLine() {
        invoiceView list = Robolectric.buildActivity(invoiceView.class).setup().get();
        row(list, R.id.list_invoices).findViewById(R.id.linear).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("key"));
        details = start(invoicedetails.class, intent);
        return row(details, R.id.list_products);
    }

    /**
     * Clicking the line opens a platform AlertDialog whose view is an EditText. The quantity is
     * typed there and confirmed, then the looper is idled so the toast and any restart are posted
     * before the caller checks them.
     */
    private static void returnQuantity(View line, String quantity) {
        line.findViewById(R.id.linearitem).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one Firebase node with a single-value listener and idles the main looper so the
     * callback runs; it returns null if the callback was not delivered or was cancelled.
     */
    private static DataSnapshot cloud(String path) {
        DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                snapshot[0] = data;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return snapshot[0];
    }

    @Test
    public void returningPartOfACreditLineUpdatesStockBoxClientAndInvoice() {
        View line = firstLine();
        assertEquals("20.0", text(line, R.id.total));
        // Returning 1 of 2 units takes the line from 2.0 to 1.0 and stock from 10.0 to 11.0. It
        // moves 11.5, half the 23.0 total, out of the box (a new money row, 100.0 → 88.5) and off
        // the client balance (100.0 → 88.5), and the invoice total falls from 23.0 to 11.5.
        returnQuantity(line, "1");

        assertEquals("1.0", value("SELECT quantity FROM sellproducts"));
        assertEquals("11.0", value("SELECT quantity FROM products"));
        assertEquals("11.5|100.0|88.5", value("SELECT value || '|' || totalbefore || '|' || totalAfter FROM money ORDER BY id DESC"));
        assertEquals("88.5", value("SELECT paymoney FROM omla"));
        assertEquals("ارجاع صنف|11.5|1", value("SELECT process || '|' || value || '|' || uploaded FROM omlatransactions"));
        assertEquals("11.5", value("SELECT total FROM sellinvoices"));

        // The client transaction is mirrored to Firebase under admin a1, client c1 and its local
        // id. The client node keeps its other fields, such as lat, and gains no nested c1 child.
        String id = value("SELECT id FROM omlatransactions");
        assertEquals("11.5", cloud("OmlaTransactions/a1/c1/" + id).child("value").getValue());
        DataSnapshot client = cloud("Omla/a1/c1");
        assertEquals("88.5", client.child("paymoney").getValue());
        assertEquals("24.5", client.child("lat").getValue());
        assertFalse(client.child("c1").exists());
        assertTrue(ShadowToast.showedToast("تم حذف الصنف من الفاتوره وخصم المبلغ من الخزينه ."));
        // After a return the details screen goes back to the sales list and finishes.
        assertEquals(invoiceView.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void returningMoreThanTheLineOrNoPositiveNumberIsRefused() {
        View line = firstLine();
        // 3 exceeds the 2.0 on the line, while a non-number and −1 get the other toast. None of
        // them changes the line, the stock or the money table, which still holds only its seed
        // row.
        returnQuantity(line, "3");
        assertEquals("الكميه المراد ارجاعها اكبر من كميه المنتج !", ShadowToast.getTextOfLatestToast());
        for (String quantity : new String[]{"ب", "-1"}) {
            returnQuantity(line, quantity);
            assertEquals("رجاء تحديد الكميه المراد ارجاعها !", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("2.0", value("SELECT quantity FROM sellproducts"));
        assertEquals("10.0", value("SELECT quantity FROM products"));
        assertEquals("1", value("SELECT COUNT(*) FROM money"));
    }

    /** With no account stored the return is kept here: the cloud has no place for it. */
    @Test
    public void returnWithNoAccountStoredIsKeptLocally() {
        // Clearing these preferences removes the admin stored in setUp.
        app.getSharedPreferences("sharedpos", 0).edit().clear().commit();
        returnQuantity(firstLine(), "1");
        // The amounts match the synced case, but the client row is marked uploaded 2 and the
        // transaction 0 with the placeholder addedby, and nothing reaches Firebase.
        assertEquals("88.5|2", value("SELECT paymoney || '|' || uploaded FROM omla"));
        assertEquals("11.5|0|تجريبي", value("SELECT value || '|' || uploaded || '|' || addedby FROM omlatransactions"));
        assertEquals("11.5", value("SELECT total FROM sellinvoices"));
        assertFalse(cloud("OmlaTransactions").exists());
    }

    @Test
    public void returnedPurchaseListsItsLines() {
        // Purchase return 7 holds 4.0 units at buyprice 10.0, so the line total is 40.0.
        insert("backbuyinvoices", "invoice_id", "7", "date", "03-05-2024", "total", 40.0, "supplier_name", "المورد");
        insert("backbuyproducts", "invoice_id", "7", "quantity", 4.0, "name", "سكر", "buyprice", 10.0);
        BackBuyViews list = start(BackBuyViews.class, clickHome(R.id.back_buy_invoices));
        ListView invoices = list.findViewById(R.id.list_invoices);
        // performItemClick with a null view still calls the list's item listener for position 0.
        invoices.performItemClick(null, 0, 0);
        BackBuyDetailss details = start(BackBuyDetailss.class, shadowOf(list).getNextStartedActivity());
        assertEquals("7", ((TextView) details.findViewById(R.id.invoice_id)).getText().toString());
        View line = row(details, R.id.list_products);
        assertEquals("سكر|4.0|10.0|40.0", text(line, R.id.proname) + "|" + text(line, R.id.quantity) + "|"
                + text(line, R.id.price) + "|" + text(line, R.id.total));
        details.findViewById(R.id.go_invoices).performClick();
        assertEquals(BackBuyViews.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cashBoxReportClassifiesEachEntryAndIsShared() throws Exception {
        // Credit sale 2, with a total of 70.0, is the invoice that the zero-value credit money row
        // below names by number.
        insert("sellinvoices", "invoice_id", "2", "date", "01-05-2024", "total", 70.0, "kind", "أجل", "customer_name", "أحمد");
        insert("money", "date", "01-05-2024", "value", 50.0, "totalbefore", 100.0, "totalAfter", 150.0, "notes", "مبيعات فاتوره كاش رقم 3", "pay", "box", "notvalue", "0");
        // This credit entry has a value of 0.0, yet its report row shows 70.0, the total of the
        // invoice its note names. The entry whose note names no invoice keeps its own 5.0, and the
        // credit total is 0.0 + 5.0 = 5.0.
        insert("money", "date", "01-05-2024", "value", 0.0, "totalbefore", 150.0, "totalAfter", 150.0, "notes", "مبيعات فاتوره أجل رقم 2", "pay", "box", "notvalue", "0");
        insert("money", "date", "01-05-2024", "value", 5.0, "totalbefore", 150.0, "totalAfter", 150.0, "notes", "مبيعات فاتوره أجل رقم x", "pay", "box", "notvalue", "0");
        insert("money", "date", "02-05-2024", "value", 20.0, "totalbefore", 150.0, "totalAfter", 130.0, "notes", "مصروف كهرباء", "pay", "box", "notvalue", "0");
        insert("money", "date", "02-05-2024", "value", 30.0, "totalbefore", 130.0, "totalAfter", 160.0, "notes", "دفع مبلغ العميل أحمد", "pay", "box", "notvalue", "0");
        // The home button writes the PDF under cashpos on external storage and starts a share
        // chooser.
        Intent share = clickHome(R.id.moneybox_report);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Takes the first PDF in cashpos, so the test expects the report to be the only PDF there.
        File pdf = new File(android.os.Environment.getExternalStorageDirectory(), "cashpos").listFiles((d, n) -> n.endsWith(".pdf"))[0];
        PdfReader reader = new PdfReader(pdf.getPath());
        // NFKC turns the Arabic presentation forms emitted by the extractor back into base
        // letters, matching what visual() produces.
        String text = Normalizer.normalize(PdfTextExtractor.getTextFromPage(reader, 1), Normalizer.Form.NFKC);
        // each row reads from the left: notes, payment, date, client, balance after, amount, operation
        assertTrue(text.contains(visual("متجر النور")));
        assertTrue(text.contains("150.0 50.0 " + visual("كاش")));
        assertTrue(text.contains("150.0 70.0 " + visual("أجل")));
        assertTrue(text.contains("150.0 5.0 " + visual("أجل")));
        // The expense row shows a balance after of 130.0 and the collection row 160.0; the current
        // box total of 160.0 equals the last totalAfter.
        assertTrue(text.contains("130.0 20.0 " + visual("مصروفات")));
        assertTrue(text.contains("160.0 30.0 " + visual("تحصيل")));
        assertTrue(text.contains("50.0 : " + visual("اجمالي المبيعات الكاش")));
        assertTrue(text.contains("5.0 : " + visual("اجمالي المبيعات الاجل")));
        assertTrue(text.contains("20.0 : " + visual("اجمالي المصروفات")));
        assertTrue(text.contains("30.0 : " + visual("اجمالي التحصيل من العملاء")));
        assertTrue(text.contains("160.0 : " + visual("اجمالي الصندوق الحالي")));
    }

    /** Arabic as the PDF's text reads back: shaped (lam-alef one glyph) and in visual order. */
    private static String visual(String arabic) {
        // The ligature goes in before the reversal so that lam-alef moves as one unit; once NFKC
        // splits it, lam still comes before alef, as the extractor emits it.
        return Normalizer.normalize(new StringBuilder(arabic.replace("لا", "\uFEFB")).reverse(), Normalizer.Form.NFKC);
    }
}
