/*
 * Drives the admin dashboard activity under Robolectric against database rows put in setUp and
 * checks each report it builds: the shop list, the Excel export, the invoice dialogs, and the
 * stock, expense, income and profit PDFs. The static helpers run the main looper, open a filter
 * dialog, pick calendar dates and read back the shared PDF. So each test starts the activity,
 * clicks a button, idles the looper, then reads the shown dialogs or files written on external
 * storage. holdFirstAnswer reorders queued database answers to act like a slow shop. Admin A1 owns
 * shops 011 and 012, and shop 013 belongs to B2, so 013 must never show in A1's results.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import com.brinero.sharedpos.TestData;
import static com.brinero.sharedpos.modules.dashboard.views.MandoobMonitorTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.login.views.addnewshop;
import com.google.firebase.database.FirebaseDatabase;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class DashboardAdminTest {

    /**
     * Rows stamped NOW fall in the default report range, while rows stamped OLD show only once a
     * range is picked around them.
     */
    static final String NOW = "" + System.currentTimeMillis(), OLD = "1709380800000"; // 02-03-2024 12:00 UTC
    final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resetting before every test keeps rows put by one test from reaching the next.
        FirebaseDatabase.reset();
        adminmodel admin = new adminmodel();
        admin.setId("A1");
        SheredPrefranseHelper.addAdminData(app, admin);
        // The exports write under external storage, so the write permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestData.forgetFileProviderRoots();
        // Uses the same dd-MM-yyyy form as the invoice date field, so the rows stamped NOW also
        // carry a matching date string.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new java.util.Date());
        put("Users/011", "name", "فرع 1", "phone", "011", "adminid", "A1");
        put("Users/012", "name", "فرع 2", "phone", "012", "adminid", "A1");
        // Shop 013 is owned by B2, so its 900 invoice must stay out of every A1 total below.
        put("Users/013", "name", "غريب", "phone", "013", "adminid", "B2");
        String s = "database/A1/011/", t = "database/A1/012/";
        // put takes a path followed by key/value pairs. The export shows 15.0 for 100 at 15 and
        // 20.0 for 200 at 10, so value works as a percentage of afterdiscount.
        put(s + "sellinvoices/1", "id", "1", "customer_name", "علي", "date", today, "date_long", NOW,
                "afterdiscount", "100", "value", "15", "discount_type", "ايراد");
        put(s + "sellinvoices/2", "id", "2", "customer_name", "سعيد", "date", "02-03-2024", "date_long", OLD,
                "afterdiscount", "40", "value", "15", "discount_type", "ايراد");
        put(t + "sellinvoices/1", "id", "7", "customer_name", "منى", "date", today, "date_long", NOW,
                "afterdiscount", "200", "value", "10", "discount_type", "ايراد");
        put("database/A1/013/sellinvoices/1", "id", "9", "date_long", NOW, "afterdiscount", "900", "value", "0", "discount_type", "ايراد");
        put(s + "products/1", "name", "زيت", "quantity", "13", "buyprice", "40", "sellprice", "55.5");
        put(t + "products/1", "name", "فلتر", "quantity", "27", "buyprice", "8", "sellprice", "12");
        // Only today's مصروف rows (20 for 011, 30 for 012) count as expenses. The ايراد row of 70
        // goes to the income report, and the old 99 lies outside the range.
        put(s + "moneybox/1", "type", "مصروف", "notes", "بنزين", "value", "20", "date_long", NOW);
        put(s + "moneybox/2", "type", "ايراد", "notes", "تحصيل", "value", "70", "date_long", NOW);
        put(s + "moneybox/3", "type", "مصروف", "notes", "قديم", "value", "99", "date_long", OLD);
        put(t + "moneybox/1", "type", "مصروف", "notes", "اكل", "value", "30", "date_long", NOW);
        put(s + "buyinvoices/1", "total_price", "6.5", "date_long", NOW);
        put(t + "buyinvoices/1", "total_price", "3.25", "date_long", NOW);
        // These give the profit report's margins: (50-40)×2 = 20 for shop 011 and (12-8)×1 = 4 for
        // shop 012.
        put(s + "sellproducts/1", "quantity", "2", "sellprice", "50", "buyprice", "40");
        put(t + "sellproducts/1", "quantity", "1", "sellprice", "12", "buyprice", "8");
    }

    /** Runs the data's callbacks, then what they post ms later. */
    static void idle(long ms) {
        // idle() runs everything due now, database callbacks included, and idleFor then moves the
        // clock on by ms so that delayed posts run too.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Holds the first database answer waiting on the main looper back by 3 s, as a slow network does. */
    static void holdFirstAnswer() {
        // The queue keeps its pending messages as a linked list headed by mMessages and chained by
        // next, which are read by reflection.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        // Stops at the first message whose callback class name starts with the FirebaseDatabase
        // class name. If none is queued the walk reaches null and throws, so call this only after
        // a query's answer has been posted.
        while (m.getCallback() == null || !m.getCallback().getClass().getName().startsWith(FirebaseDatabase.class.getName())) {
            m = ReflectionHelpers.getField(m, "next");
        }
        Handler stand_in = m.getTarget();
        Runnable answer = m.getCallback();
        // Removing and reposting with 3000 ms delay puts that one answer behind every other queued
        // message. An idle of at least 3000 ms releases it.
        stand_in.removeCallbacks(answer);
        stand_in.postDelayed(answer, 3000);
    }

    static Dialog progress() {
        // Takes the last ProgressDialog shown; get() throws if none has been shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((x, y) -> y).get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    dashboardadmin start() {
        // setup() takes the activity through create, start and resume, and idle(0) then delivers
        // the first database answers that fill the shop list.
        dashboardadmin a = Robolectric.buildActivity(dashboardadmin.class).setup().get();
        idle(0);
        return a;
    }

    /** Opens a filter dialog from its button, picks shop position pos and presses OK. */
    static Dialog filter(Activity a, int button, int pos) {
        a.findViewById(button).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // A negative pos leaves the spinner on its default selection.
        if (pos >= 0) ((Spinner) filter.findViewById(R.id.omla2)).setSelection(pos);
        filter.findViewById(R.id.ok).performClick();
        return filter;
    }

    static void pick(Dialog d, int id, int y, int m, int day) {
        d.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based as in DatePicker, so month 2 appears as 03 in the field, as the
        // assertion below shows.
        picker.updateDate(y, m, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** The text of the PDF that the share sheet was opened for. */
    static String sharedPdf(Activity a) throws Exception {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose EXTRA_STREAM uri names the written PDF.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri path starts with /external/; dropping that prefix and resolving the rest under
        // the external storage directory gives the file.
        File pdf = new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("/external/", ""));
        return PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
    }

    @Test
    public void homeButtonOpensTheAdminsShopsAndAddShopAddsOne() {
        // With no admin saved, the dashboard button only toasts and starts nothing.
        SheredPrefranseHelper.addAdminData(app, null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.dashboard).performClick();
        assertEquals("لا يوجد بيانات مستخدم !", ShadowToast.getTextOfLatestToast());
        adminmodel admin = new adminmodel();
        admin.setId("A1");
        SheredPrefranseHelper.addAdminData(app, admin);
        home.findViewById(R.id.dashboard).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(dashboardadmin.class.getName(), next.getComponent().getClassName());

        dashboardadmin a = start();
        ListView list = a.findViewById(R.id.list_shops);
        // Only the two A1 shops are listed; 013 is left out.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("فرع 2", text(row, R.id.name));
        assertEquals("012", text(row, R.id.phone));
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());

        a.findViewById(R.id.go_adduser).performClick();
        // The add-shop screen is built from the very intent the dashboard started.
        addnewshop add = Robolectric.buildActivity(addnewshop.class, shadowOf(a).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.add_shop).performClick();
        // Empty name and phone fields are refused with a toast before anything is written.
        assertEquals("ادخل اسم الفرع ورقم الهاتف !", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.name)).setText("فرع 3");
        ((EditText) add.findViewById(R.id.phone)).setText("014");
        add.findViewById(R.id.add_shop).performClick();
        // idle(0) lets the write land and the dashboard's list update, so the same adapter now
        // counts three rows.
        idle(0);
        assertTrue(add.isFinishing());
        assertEquals(3, list.getAdapter().getCount());
        row = list.getAdapter().getView(2, null, list);
        assertEquals("فرع 3", text(row, R.id.name));
        assertEquals("014", text(row, R.id.phone));
    }

    @Test
    public void excelHasTheInvoicesInRangeTaggedWithTheirShopAndTotals() throws Exception {
        dashboardadmin a = start();
        Dialog f = filter(a, R.id.create_excel, -1);
        idle(1000);
        File xls = new File(Environment.getExternalStorageDirectory(), "cashpos/report.xls");
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Five rows, with totals on row index 4, because only invoices 1 and 7 are current A1
        // invoices. Invoice 2 is old and invoice 9 belongs to B2.
        assertEquals(5, sheet.getRows());
        String[][] expected = {{"فرع 1", "1", "علي", "100", "15.0"}, {"فرع 2", "7", "منى", "200", "20.0"}};
        for (int r = 0; r < 2; r++) {
            // Column 3 is skipped by the check; columns 4 and 5 hold the amount and its tax, 15%
            // of 100 = 15.0 and 10% of 200 = 20.0.
            for (int c = 0; c < 5; c++) assertEquals(expected[r][c], sheet.getCell(c < 3 ? c : c + 1, r + 1).getContents());
        }
        // Totals: 100 + 200 = 300 for amounts and 15 + 20 = 35 for tax.
        assertEquals("300.0", sheet.getCell(4, 4).getContents());
        assertEquals("35.0", sheet.getCell(5, 4).getContents());

        // one shop over an earlier range picked from the calendar
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.finalsound),
                new ShadowMediaPlayer.MediaInfo());
        ((Spinner) f.findViewById(R.id.omla2)).setSelection(1);
        // The picked range spans the OLD day only, so today's invoices drop out.
        pick(f, R.id.search_date, 2024, 2, 1);
        pick(f, R.id.search_date2, 2024, 2, 3);
        assertEquals("03-03-2024", text(f.getWindow().getDecorView(), R.id.search_date2));
        f.findViewById(R.id.ok).performClick();
        idle(1000);
        sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Four rows now: only invoice 2 of shop 011 is in range, so the tax total is 15% of 40 =
        // 6.0.
        assertEquals(4, sheet.getRows());
        assertEquals("فرع 1", sheet.getCell(0, 1).getContents());
        assertEquals("2", sheet.getCell(1, 1).getContents());
        assertEquals("6.0", sheet.getCell(5, 3).getContents());
        // A row added after the export still leaves four rows, so the written file does not follow
        // later database changes.
        put("database/A1/011/sellinvoices/3", "id", "3", "date_long", OLD, "afterdiscount", "10", "value", "0");
        idle(1000);
        assertEquals(4, Workbook.getWorkbook(xls).getSheet(0).getRows());
    }

    @Test
    public void excelOfAllShopsWaitsForTheSlowShop() throws Exception {
        dashboardadmin a = start();
        filter(a, R.id.create_excel, 0);
        // Holds one shop's answer back by 3 s; the export must wait for it rather than write once
        // the other shop answers.
        holdFirstAnswer();
        idle(0);
        // a change meanwhile is not taken for the slow shop's answer
        put("database/A1/012/sellinvoices/2", "id", "8", "date_long", NOW, "afterdiscount", "50", "value", "0");
        // idle(5000) releases the held answer. The sheet must still show only the original
        // invoices with a 300.0 total, and the progress must be closed.
        idle(5000);
        Sheet sheet = Workbook.getWorkbook(new File(Environment.getExternalStorageDirectory(), "cashpos/report.xls")).getSheet(0);
        assertEquals(5, sheet.getRows());
        assertEquals("300.0", sheet.getCell(4, 4).getContents());
        assertFalse(progress().isShowing());
    }

    @Test
    public void excelWithNoShopsClosesItsProgress() {
        // Admin C3 owns no shops, so no shop answer arrives, yet the progress must still close.
        adminmodel admin = new adminmodel();
        admin.setId("C3");
        SheredPrefranseHelper.addAdminData(app, admin);
        filter(start(), R.id.create_excel, 0);
        idle(1000);
        assertFalse(progress().isShowing());
    }

    @Test
    public void oneShopsInvoicesShowInADialog() {
        dashboardadmin a = start();
        // Position 1 in this dialog selects shop 012, whose only invoice is 7, totalling 200.
        filter(a, R.id.report_users_money, 1);
        idle(1000);
        Dialog shown = ShadowDialog.getLatestDialog();
        LinearLayout rows = shown.findViewById(R.id.invoices_container);
        assertEquals(1, rows.getChildCount());
        assertEquals("فاتوره رقم : 7", text(rows.getChildAt(0), R.id.invoice_id));
        assertEquals("عدد الفواتير : 1   |   الاجمالي : 200.0", text(shown.getWindow().getDecorView(), R.id.summary));
        assertEquals("تم ارجاع كل فواتير فرع 2", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void allShopsOrOneShopsInvoicesShowInADialogAndTheProgressCloses() {
        dashboardadmin a = start();
        // Position 0 here covers both shops, giving invoices 1 and 7.
        filter(a, R.id.report_users_tax, 0);
        idle(1000);
        assertEquals(2, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.invoices_container)).getChildCount());
        // Position 1 in this dialog selects shop 011, so only invoice 1 should show.
        filter(a, R.id.report_users_tax, 1);
        // The dialog is taken before idling so that this exact dialog is checked for dismissal.
        Dialog progress = progress();
        idle(1000);
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.invoices_container);
        assertEquals(1, rows.getChildCount());
        assertEquals("فاتوره رقم : 1", text(rows.getChildAt(0), R.id.invoice_id));
    }

    @Test
    public void stockReportOfAllShopsIsShared() throws Exception {
        dashboardadmin a = start();
        a.findViewById(R.id.quantities).performClick();
        idle(1000);
        String text = sharedPdf(a);
        // 55.5 is 011's sell price, 27 is 012's quantity and 40.0 is 011's buy price, so both
        // shops are in the report.
        assertTrue(text, text.contains("55.5") && text.contains("27") && text.contains("40.0"));
    }

    @Test
    public void expenseAndIncomeReportsOfAShopAreShared() throws Exception {
        dashboardadmin a = start();
        // Position 0 selects shop 011, whose name appears in the PDF file name checked below.
        filter(a, R.id.report_masrouf, 0);
        idle(0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "cashpos/تقرير المنصرف لعميل فرع 1.pdf").exists());
        String text = sharedPdf(a);
        // Only today's 20 expense is listed: not the 70 income row and not the old 99.
        assertTrue(text, text.contains("20.0") && !text.contains("70") && !text.contains("99"));
        // a later expense does not print and share the report again
        put("database/A1/011/moneybox/4", "type", "مصروف", "notes", "زيت", "value", "5", "date_long", NOW);
        idle(0);
        // No new started activity means the later expense did not print and share the report
        // again.
        assertNull(shadowOf(a).getNextStartedActivity());
        filter(a, R.id.report_box, 0);
        idle(0);
        text = sharedPdf(a);
        // The income report holds the 70 row and none of the expenses.
        assertTrue(text, text.contains("70.0") && !text.contains("20.0"));
    }

    @Test
    public void profitReportHasALinePerShop() throws Exception {
        dashboardadmin a = start();
        filter(a, R.id.profit, -1);
        // One shop's answer is held back 3 s, and idle(3000) releases it, so the report must wait
        // for both shops.
        holdFirstAnswer();
        idle(3000);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "cashpos/.pdf").exists());
        String text = sharedPdf(a);
        // sold margins + sell tax part - buy - expenses: 20 + 15 - 6.5 - 20 and 4 + 20 - 3.25 - 30
        assertTrue(text, text.contains("8.5 1") && text.contains("-9.25 2"));
        // The combined result, 8.5 - 9.25 = -0.75, appears in the text as these digits.
        assertTrue(text, text.contains("0.75"));
    }
}
