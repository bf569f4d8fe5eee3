/*
 * Robolectric tests for stock-transfer orders between branches. The exchange screen writes a new
 * order under Exchange/<adminid>/<id>. The allexchanges screen lists the orders and moves each one
 * through its statue, minus and delivered states after confirmation dialogs. Moving stock changes
 * the local SQLite quantities read through DataBaseHelper. setUp signs in admin a1 with phone 0500
 * and seeds local stock p1 = 10 and p2 = 5. The order helper writes a fixture order, and row,
 * answer, stock and changeLine drive and inspect the list.
 */
package com.brinero.sharedpos.modules.exchange;

import com.brinero.sharedpos.TestData;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.exchange.models.Product2;
import com.brinero.sharedpos.modules.exchange.views.allexchanges;
import com.brinero.sharedpos.modules.exchange.views.exchange;
import com.brinero.sharedpos.modules.login.models.User;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.store.models.product;
import com.brinero.sharedpos.utils.SearchableSpinner;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    Application app;
    DataBaseHelper db;
    /**
     * Kept as a field so receiverRefusesThenSenderReturnsTheStock can sign the same admin back in
     * after acting as a branch.
     */
    adminmodel admin = new adminmodel();

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        app = RuntimeEnvironment.getApplication();
        admin.setId("a1");
        admin.setName("المدير");
        admin.setPhone("0500");
        SheredPrefranseHelper.addAdminData(app, admin);
        db = new DataBaseHelper(app);
        // Local starting stock: p1 = 10 and p2 = 5. The deduction and return tests measure their
        // changes from these numbers.
        for (String[] p : new String[][]{{"p1", "10"}, {"p2", "5"}}) {
            product pro = new product();
            pro.setCode_id(p[0]);
            pro.setName("صنف " + p[0]);
            pro.setQuantity(Double.parseDouble(p[1]));
            db.insert_date(pro);
        }
    }

    @Test
    public void newExchangeWritesTheOrder() {
        User shop = new User();
        shop.setName("فرع 1");
        shop.setPhone("0511");
        shop.setAdminid("a1");
        // A branch user under admin a1, so it appears as a destination in the send dialog.
        FirebaseDatabase.getInstance().getReference("Users/0511").setValue(shop);
        exchange screen = Robolectric.buildActivity(exchange.class).setup().get();
        idle();
        ((EditText) screen.findViewById(R.id.code)).setText("p1");
        ((EditText) screen.findViewById(R.id.quantity)).setText("3");
        TestData.click(screen, "اضافة الصنف");
        TestData.click(screen, "متابعة");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SearchableSpinner) dialog.findViewById(R.id.to)).setSelection(1);
        dialog.findViewById(R.id.ok).performClick();
        idle();
        Map<?, ?> orders = (Map<?, ?>) TestData.value("Exchange/a1");
        String id = (String) orders.keySet().iterator().next();
        // A generated 14-digit id, the same shape as the fixture id 01012024101010.
        assertTrue(id.matches("[0-9]{14}"));
        // The new order records sender and receiver names and phones and the product line, with
        // statue, minus and delivered all starting at "0".
        assertEquals("{delivered=0, from=0500, fromname=المدير, id=" + id + ", minus=0, products={0={code_id=p1, name=صنف p1, quantity=3}}, "
                + "statue=0, to=0511, toname=فرع 1}", orders.get(id).toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownProductAndSameShopAreRefused() {
        exchange screen = Robolectric.buildActivity(exchange.class).setup().get();
        idle();
        ((EditText) screen.findViewById(R.id.code)).setText("zz");
        ((EditText) screen.findViewById(R.id.quantity)).setText("3");
        TestData.click(screen, "اضافة الصنف");
        // Code zz matches no local product, so the line is refused.
        assertEquals("ادخل كود صنف موجود والكميه !", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.code)).setText("p1");
        TestData.click(screen, "اضافة الصنف");
        TestData.click(screen, "متابعة");
        // Confirming without choosing a destination is refused, and nothing is written under
        // Exchange/a1.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
        assertEquals("اختر فرعين مختلفين للارسال والاستلام !", ShadowToast.getTextOfLatestToast());
        assertNull(TestData.value("Exchange/a1"));
    }

    @Test
    public void productsDialogListsTheOrder() {
        order("0", "0", "0", "0511", "p1", "3", "p2", "2");
        row().findViewById(R.id.image).performClick();
        idle();
        // Each order line is shown as "code - name - quantity" on its own line, with a newline
        // before the first one.
        assertEquals("\np1 - صنف p1 - 3\np2 - صنف p2 - 2", messageOf());
    }

    @Test
    public void adminApprovesTheOrder() {
        order("0", "0", "0", "0511", "p1", "3");
        // The visit button is the admin's approval. Confirming it sets statue to "1".
        row().findViewById(R.id.visit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", TestData.value("Exchange/a1/01012024101010/statue"));
    }

    @Test
    public void senderDeductsEveryProduct() {
        // The order is approved (statue 1) but not yet deducted (minus 0), so the sender sees the
        // prompt to deduct.
        order("1", "0", "0", "0511", "p1", "3", "p2", "2");
        View row = row();
        assertEquals("اضغط لقبول امر الصرف ", ((TextView) row.findViewById(R.id.minus)).getText().toString());
        row.findViewById(R.id.minus).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", TestData.value("Exchange/a1/01012024101010/minus"));
        // Deducting takes each line off local stock: 10 − 3 = 7 and 5 − 2 = 3.
        assertEquals(7.0, stock("p1"), 0);
        assertEquals(3.0, stock("p2"), 0);
        // Stock stays put after the order changes, so the deduction is not repeated when the data
        // changes again.
        changeLine();
        assertEquals(7.0, stock("p1"), 0);
        assertEquals(3.0, stock("p2"), 0);
    }

    @Test
    public void overStockProductRefusesTheWholeOrder() {
        // p1 asks for 20 against 10 in stock, so minus becomes "2" and neither product is
        // deducted, p2 included.
        order("1", "0", "0", "0511", "p1", "20", "p2", "2");
        row().findViewById(R.id.minus).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", TestData.value("Exchange/a1/01012024101010/minus"));
        assertEquals(10.0, stock("p1"), 0);
        assertEquals(5.0, stock("p2"), 0);
    }

    @Test
    public void receiverReceivesAndStockRises() {
        Map<String, Object> o = order("1", "1", "0", "0500", "p1", "3");
        // The order is rewritten as coming from 0511, so the signed-in admin (0500) is the
        // receiver. minus is already 1.
        o.put("from", "0511");
        FirebaseDatabase.getInstance().getReference("Exchange/a1/01012024101010").setValue(o);
        View row = row();
        row.findViewById(R.id.delivered).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", TestData.value("Exchange/a1/01012024101010/delivered"));
        // Receiving adds the line to local stock: 10 + 3 = 13.
        assertEquals(13.0, stock("p1"), 0);
        assertEquals("تم استلام امر الصرف ", ((TextView) row.findViewById(R.id.delivered)).getText().toString());
        assertEquals("تم الخصم من المخزن", ((TextView) row.findViewById(R.id.minus)).getText().toString());
        changeLine();
        assertEquals(13.0, stock("p1"), 0);
    }

    @Test
    public void receiverRefusesThenSenderReturnsTheStock() {
        order("1", "1", "0", "0511", "p1", "3");
        // Removing the stored admin and storing user 0511 makes the screen act as the receiving
        // branch.
        app.getSharedPreferences("sharedpos", 0).edit().remove("admin").commit();
        User shop = new User();
        shop.setPhone("0511");
        shop.setAdminid("a1");
        SheredPrefranseHelper.addUserData(app, shop);
        row().findViewById(R.id.delivered).performClick();
        // The negative button is the receiver's refusal, which sets delivered to "2".
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", TestData.value("Exchange/a1/01012024101010/delivered"));

        app.getSharedPreferences("sharedpos", 0).edit().remove("user").commit();
        SheredPrefranseHelper.addAdminData(app, admin);
        View row = row();
        // Back as the admin, a refused order offers to return its quantities to stock.
        assertEquals("مرفوض - اضغط لارجاع الكميات للمخزن", ((TextView) row.findViewById(R.id.delivered)).getText().toString());
        row.findViewById(R.id.delivered).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", TestData.value("Exchange/a1/01012024101010/delivered"));
        // The return sets delivered to "3" and adds the 3 units back: 10 + 3 = 13. No deduction
        // ran before this return.
        assertEquals(13.0, stock("p1"), 0);
    }

    @Test
    public void reportListsEachDeliveredOrder() throws Exception {
        // The report PDF is written under external storage in the cashpos folder, which needs the
        // write permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestData.forgetFileProviderRoots();
        // Three orders with delivered values 1, 0 and 1. The report must list only the two with
        // delivered = 1.
        for (String[] o : new String[][]{{"01012024101010", "1"}, {"02012024101010", "0"}, {"03012024101010", "1"}}) {
            Map<String, Object> order = order("1", "1", o[1], "0511", "p1", "3");
            order.put("id", o[0]);
            FirebaseDatabase.getInstance().getReference("Exchange/a1/" + o[0]).setValue(order);
        }
        allexchanges screen = Robolectric.buildActivity(allexchanges.class).setup().get();
        idle();
        TestData.click(screen, "تقرير الطلبات المستلمة");
        idle();
        // Advances the clock 600 ms so delayed work on the main looper runs before the folder is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        File[] pdfs = new File(Environment.getExternalStorageDirectory(), "cashpos").listFiles((d, n) -> n.endsWith(".pdf"));
        // Exactly one PDF must be created.
        assertEquals(1, pdfs.length);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdfs[0].getPath()), 1);
        assertTrue(text, text.contains("01012024101010") && text.contains("03012024101010"));
        assertFalse(text.contains("02012024101010"));
        // The report is then offered for sharing through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** Puts order 01012024101010 from the admin (0500) to `to` with code/quantity pairs. */
    private Map<String, Object> order(String statue, String minus, String delivered, String to, String... products) {
        Map<String, Object> o = new HashMap<>();
        o.put("id", "01012024101010");
        o.put("from", "0500");
        o.put("to", to);
        o.put("fromname", "المدير");
        o.put("toname", "فرع 1");
        o.put("statue", statue);
        o.put("minus", minus);
        o.put("delivered", delivered);
        Map<String, Object> lines = new HashMap<>();
        for (int i = 0; i < products.length; i += 2) {
            Product2 line = new Product2();
            line.setCode_id(products[i]);
            line.setName("صنف " + products[i]);
            line.setQuantity(products[i + 1]);
            lines.put("" + i / 2, line);
        }
        o.put("products", lines);
        FirebaseDatabase.getInstance().getReference("Exchange/a1/01012024101010").setValue(o);
        return o;
    }

    /** The order's first line changes later (another device edits it): no stock moves again. */
    private void changeLine() {
        FirebaseDatabase.getInstance().getReference("Exchange/a1/01012024101010/products/0/quantity").setValue("1");
        idle();
    }

    private View row() {
        // Builds a fresh screen on every call, so the returned row reflects the data as it is now.
        allexchanges screen = Robolectric.buildActivity(allexchanges.class).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.list_prizes);
        return list.getAdapter().getView(0, null, list);
    }

    private void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static String messageOf() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private double stock(String code) {
        Cursor c = db.getQuantites2(code);
        c.moveToFirst();
        // Column 6 of the getQuantites2 cursor is the value compared against expected stock. The
        // cursor must be moved to its first row before it is read.
        return c.getDouble(6);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
