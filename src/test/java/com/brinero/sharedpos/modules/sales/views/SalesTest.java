/*
 * Drives the sales screen end to end against seeded stock, a cash box at 500 and shop settings.
 * The stock is A1 at price levels 10, 12 and 11 with 50 in stock, and B2 at 20 with 10. Each test
 * adds products to the cart, opens the pay dialog and picks a kind and amount by clicking views by
 * their shown text. It then checks SQLite rows through assertRow, the receipt dialog, the invoice
 * PDF, bytes sent to a local printer socket or the decoded QR. Unless settings mark prices as
 * tax-inclusive, tax is added on top, so 44 gains 6.6 and 20 gains 3.
 */
package com.brinero.sharedpos.modules.sales.views;

import com.brinero.sharedpos.TestData;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfImageObject;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import gateway.ZatcaGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    DataBaseHelper db;

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        // Storage is granted by default so the invoice PDF can be written; the no-storage test
        // revokes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ISCONNECT is static, so it is cleared to keep one test's printer connection out of the
        // next; the printer test polls it.
        MainActivity.ISCONNECT = false;
        db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        insert("products", "code_id", "A1", "name", "قلم", "sellprice", 10.0, "sellprice2", 12.0, "sellprice3", 11.0, "quantity", 50.0);
        insert("products", "code_id", "B2", "name", "دفتر", "sellprice", 20.0, "quantity", 10.0);
        // The opening cash-box row of 500. Each sale's own money row is then the one read with id
        // = 2.
        insert("money", "totalAfter", 500.0);
        insert("settings", "name", "متجر النور", "tax_num", "311111111111113", "notes", "", "address", "الرياض", "phone", "0500");
    }

    @Test
    public void cashSaleOfTwoProductsFromHomeIsRecordedPrintedAndShared() throws Exception {
        // A server accepting one connection on a free loopback port plays the printer.
        // Try-with-resources closes it even when an assert fails.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The address is set only around the home's setup and cleared right after it, so no
            // later activity in the run sees it.
            System.setProperty("printer.address", "127.0.0.1:" + printer.getLocalPort());
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.clearProperty("printer.address");
            // accept blocks until the home connects. The loop then waits up to 200 × 20 ms = 4 s
            // for ISCONNECT to turn true, idling the looper between checks.
            Socket socket = printer.accept();
            for (int i = 0; i < 200 && !MainActivity.ISCONNECT; i++) {
                Thread.sleep(20);
                idle();
            }
            home.findViewById(R.id.sales).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            sales sale = Robolectric.buildActivity(sales.class, intent).setup().get();

            ((ListView) sale.findViewById(R.id.products)).performItemClick(null, 0, 0);
            // A1 comes in from the product list, and B2 by typing its code and pressing the add
            // button.
            sale.code.setText("B2");
            click(sale.getWindow().getDecorView(), "اضافه");
            row(sale, 0).findViewById(R.id.edit).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.quantity)).setText("2");
            // Quantity 2 at the second price level, 12, gives 24.0 for A1. With B2's 20 that makes
            // 44, plus 6.6 tax, for 50.6.
            edit.findViewById(R.id.two).performClick();
            edit.findViewById(R.id.ok).performClick();
            assertEquals("24.0", ((TextView) row(sale, 0).findViewById(R.id.total)).getText().toString());
            assertEquals("50.6", sale.total_text.getText().toString());

            Dialog receipt = pay(sale, "كاش", "60");
            // Paying 60 against 50.6 gives afterdiscount 44, value holding the 6.6 tax, nothing
            // unpaid and no customer.
            assertRow("SELECT invoice_id, total, afterdiscount, value, kind, notpaid, customer_name FROM sellinvoices", "1", "50.6", "44", "6.6", "كاش", "0", "لا يوجد");
            assertRow("SELECT group_concat(code_id || ':' || quantity || ':' || sellprice) FROM sellproducts WHERE invoice_id = '1'", "A1:2.0:12.0,B2:1.0:20.0");
            // Stock falls to 50 - 2 = 48 and 10 - 1 = 9, and the cash box goes from 500 to 500 +
            // 50.6 = 550.6.
            assertRow("SELECT group_concat(quantity) FROM products", "48.0,9.0");
            assertRow("SELECT value, totalbefore, totalAfter, pay, notes FROM money WHERE id = 2", "50.6", "500", "550.6", "box", "مبيعات فاتوره كاش رقم 1");
            assertEquals(3, ((TableLayout) receipt.findViewById(R.id.table)).getChildCount());
            assertEquals("50.6", text(receipt, R.id.total_all));
            assertEquals("6.6", text(receipt, R.id.value));
            // Page 1 of the PDF must show both codes, A1's line total, the subtotal, the tax and
            // the total.
            String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(new File(Environment.getExternalStorageDirectory(), "cashpos/invoices/1.pdf").getPath()), 1);
            for (String shown : new String[]{"A1", "B2", "24.0", "44.0", "6.6", "50.6"}) assertTrue(shown, pdf.contains(shown));

            receipt.findViewById(R.id.print).performClick();
            byte[] sent = new byte[5];
            socket.setSoTimeout(100);
            InputStream in = socket.getInputStream();
            // Reads the first 5 bytes with a 100 ms timeout per try, for at most 100 tries, idling
            // between tries so the print job can go on.
            for (int i = 0, got = 0; i < 100 && got < 5; i++) {
                idle();
                try {
                    got += in.read(sent, got, 5 - got);
                } catch (java.net.SocketTimeoutException ignored) {
                }
            }
            // ESC @ (printer reset) then GS v 0 (raster image) is the ESC/POS start of an image
            // print.
            assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 'v', '0'}, sent);
            socket.close();

            TestData.forgetFileProviderRoots();
            receipt.findViewById(R.id.share).performClick();
            // Sharing writes the receipt as a PNG beside the PDF and opens a chooser.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "cashpos/invoices/1.png").length() > 0);
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(sale).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void creditSaleRaisesTheClientBalanceAndIsSentToZatca() throws Exception {
        // Client C1 owes 100, and SENDAUTO is 1, which matches zatca_send = 1 on the invoice
        // checked below.
        insert("omla", "id", "C1", "name", "سعيد", "phone", "0555", "paymoney", 100.0, "tax", "300000000000003", "uploaded", "1");
        insert("zatca", "PRIVATEKEY", "p", "BINARYSECURITYTOCKEN", "b", "SECRET", "s", "SENDAUTO", 1, "TAXNUMBER", "300000000000003", "COMPANYNAME", "شركة النور");
        // The gateway is stopped in finally, so the port is freed even when a check fails.
        ZatcaGateway gateway = ZatcaGateway.start(18181);
        adminmodel admin = new adminmodel();
        admin.setId("a1");
        admin.setName("المشرف");
        SheredPrefranseHelper.addAdminData(RuntimeEnvironment.getApplication(), admin);
        try {
            sales sale = Robolectric.buildActivity(sales.class).setup().get();
            sale.code.setText("B2");
            // B2 is added by its code. On credit with 3 paid of its 23, 20 stays owed.
            sale.go_code(null);
            click(sale.getWindow().getDecorView(), "دفع");
            Dialog dialog = ShadowDialog.getLatestDialog();
            click(dialog.getWindow().getDecorView(), "أجل");
            ((Spinner) dialog.findViewById(R.id.client)).setSelection(1);
            ((EditText) dialog.findViewById(R.id.paid)).setText("3");
            dialog.findViewById(R.id.ok).performClick();
            // Waits up to 4 s for a receipt carrying the QR image view, idling the looper so
            // background work can finish.
            for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().findViewById(R.id.qrimage) == null; i++) {
                Thread.sleep(20);
                idle();
            }
            Dialog receipt = ShadowDialog.getLatestDialog();
            // The client's balance becomes 100 + 20 = 120 owed, and the box gets only the 3 paid,
            // 500 + 3 = 503.
            assertRow("SELECT paymoney, uploaded FROM omla", "120", "1");
            assertRow("SELECT name, invoiceId, value, notpaid, process FROM omlatransactions", "سعيد", "1", "23", "20", "شراء");
            assertRow("SELECT kind, notpaid, customer_name, zatca_send FROM sellinvoices", "أجل", "20", "سعيد", "1");
            assertRow("SELECT value, totalAfter, pay, notes FROM money WHERE id = 2", "3", "503", "box", "مبيعات فاتوره أجل رقم 1");
            assertEquals("120.0", text(receipt, R.id.total_not_paid));
            // The QR text is Base64 of tag-length-value bytes. Byte 1 is the length of the first
            // value, which starts at byte 2 and holds the company name.
            byte[] qr = Base64.getDecoder().decode(decode(((BitmapDrawable) ((ImageView) receipt.findViewById(R.id.qrimage)).getDrawable()).getBitmap()));
            assertEquals("شركة النور", new String(qr, 2, qr[1], UTF_8));
            receipt.findViewById(R.id.cancel).performClick();
            // Cancel on the receipt closes the sale screen.
            assertTrue(sale.isFinishing());
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void paymentKindGoesBackToCash() {
        sales sale = Robolectric.buildActivity(sales.class).setup().get();
        ((ListView) sale.findViewById(R.id.products)).performItemClick(null, 0, 0);
        click(sale.getWindow().getDecorView(), "دفع");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.credit).performClick();
        // Picking credit and then cash must leave a cash invoice with no customer.
        dialog.findViewById(R.id.cash).performClick();
        ((EditText) dialog.findViewById(R.id.paid)).setText("11.5");
        dialog.findViewById(R.id.ok).performClick();
        assertRow("SELECT kind, customer_name FROM sellinvoices", "كاش", "لا يوجد");
    }

    /** Without the storage permission the sale reaches its receipt with no PDF, and the cash-box report asks for it. */
    @Test
    public void withoutStorageTheSaleGoesOnAndTheReportsAskForIt() {
        // With storage denied, the sale still reaches its receipt (10 + 1.5 tax = 11.5), but no
        // PDF is written.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sales sale = Robolectric.buildActivity(sales.class).setup().get();
        ((ListView) sale.findViewById(R.id.products)).performItemClick(null, 0, 0);
        assertEquals("11.5", text(pay(sale, "كاش", "11.5"), R.id.total_all));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "cashpos/invoices/1.pdf").exists());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The report's confirm button leads to a storage permission request.
        home.findViewById(R.id.moneybox_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** A file stands where the invoices folder goes: the sale reaches its receipt and says the PDF failed. */
    @Test
    public void invoiceFileThatCannotBeMadeIsToldAndTheSaleGoesOn() throws Exception {
        // A plain file named invoices stands where the folder goes, so the PDF under it cannot be
        // made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "cashpos/invoices").createNewFile());
        sales sale = Robolectric.buildActivity(sales.class).setup().get();
        ((ListView) sale.findViewById(R.id.products)).performItemClick(null, 0, 0);
        assertEquals("11.5", text(pay(sale, "كاش", "11.5"), R.id.total_all));
        assertTrue(ShadowToast.showedToast("فشل انشاء ملف الفاتوره !"));
    }

    @Test
    public void quantityAboveTheStockIsRefused() {
        sales sale = Robolectric.buildActivity(sales.class).setup().get();
        ((ListView) sale.findViewById(R.id.products)).performItemClick(null, 1, 1);
        // Position 1 added B2, whose stock is 10. Asking for 11 is refused, the dialog stays open,
        // and the row keeps quantity 1 and a total of 23.0 with tax.
        row(sale, 0).findViewById(R.id.edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.quantity)).setText("11");
        edit.findViewById(R.id.ok).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("الكميه المطلوبه غير متوفره في المخزن !"));
        assertTrue(edit.isShowing());
        assertEquals("1.0", ((TextView) row(sale, 0).findViewById(R.id.quantity)).getText().toString());
        assertEquals("23.0", sale.total_text.getText().toString());
    }

    @Test
    public void emptyAmountShowsItsToastAndRecordsNothing() {
        sales sale = Robolectric.buildActivity(sales.class).setup().get();
        ((ListView) sale.findViewById(R.id.products)).performItemClick(null, 0, 0);
        click(sale.getWindow().getDecorView(), "دفع");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("ادخل المبلغ المدفوع !", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Nothing was written: no invoice, only setUp's money row, and A1 still at 50.
        assertRow("SELECT (SELECT count(*) FROM sellinvoices), (SELECT count(*) FROM money), (SELECT quantity FROM products WHERE code_id = 'A1')", "0", "1", "50");
    }

    /** Prices that include the tax: the tax invoice's QR carries the shop, its VAT number, the total and the tax in it. */
    @Test
    public void taxInvoiceQrCarriesShopVatTotalAndTax() throws Exception {
        // A second settings row with tax_added 1, under which prices include the tax.
        insert("settings", "name", "متجر النور", "tax_num", "311111111111113", "notes", "", "address", "الرياض", "phone", "0500", "tax_added", "1");
        sales sale = Robolectric.buildActivity(sales.class).setup().get();
        ((ListView) sale.findViewById(R.id.products)).performItemClick(null, 0, 0);
        pay(sale, "شبكه", "10");
        // A POS payment of 10 leaves the box at 500 and goes into notvalue.
        assertRow("SELECT value, totalAfter, pay, notvalue FROM money WHERE id = 2", "0", "500", "pos", "10.0");
        PdfReader reader = new PdfReader(new File(Environment.getExternalStorageDirectory(), "cashpos/invoices/1.pdf").getPath());
        PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        PRStream qrImage = null;
        // The image with a soft mask (SMASK) is taken as the QR; if several have one, the last
        // wins.
        for (PdfName key : images.getKeys()) if (images.getAsStream(key).get(PdfName.SMASK) != null) qrImage = (PRStream) images.getAsStream(key);
        byte[] png = new PdfImageObject(qrImage).getImageAsBytes();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        byte[] tlv = Base64.getDecoder().decode(decode(pixels, image.getWidth(), image.getHeight()));
        ArrayList<String> values = new ArrayList<>();
        // Each entry is a tag byte, a length byte and that many value bytes, so i moves by 2 +
        // length. For example, an entry of length 10 at 0 puts the next entry at 12.
        for (int i = 0; i < tlv.length; i += 2 + tlv[i + 1]) values.add(new String(tlv, i + 2, tlv[i + 1], UTF_8));
        assertEquals("متجر النور", values.get(0));
        assertEquals("311111111111113", values.get(1));
        // Entries 3 and 4 hold the total 10.0 and the 1.3 tax included in it.
        assertEquals("10.0", values.get(3));
        assertEquals("1.3", values.get(4));
    }

    /**
     * Opens the pay dialog, picks the kind by its text, enters the paid amount and presses ok. The
     * dialog must then close, and after idling the latest dialog is the receipt.
     */
    Dialog pay(sales sale, String kind, String paid) {
        click(sale.getWindow().getDecorView(), "دفع");
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), kind);
        ((EditText) dialog.findViewById(R.id.paid)).setText(paid);
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static View row(sales sale, int position) {
        // Builds the cart row fresh with no recycled view, so it reflects the adapter's current
        // data.
        return sale.adapter.getView(position, null, sale.findViewById(R.id.cart));
    }

    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the query, ignoring case, so the
        // list is cut down to exact matches. get(0) throws when none is left.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        found.get(0).performClick();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String decode(Bitmap image) throws Exception {
        // Copies ARGB pixels row by row, with the width as stride, for the ZXing reader.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return decode(pixels, image.getWidth(), image.getHeight());
    }

    static String decode(int[] pixels, int width, int height) throws Exception {
        // QRCodeReader throws when no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void insert(String table, Object... values) {
        ContentValues row = new ContentValues();
        // Values are stored as their String.valueOf text, and an odd argument count throws.
        for (int i = 0; i < values.length; i += 2) row.put((String) values[i], String.valueOf(values[i + 1]));
        db.getWritableDatabase().insert(table, null, row);
    }

    void assertRow(String sql, String... values) {
        Cursor row = db.getReadableDatabase().rawQuery(sql, null);
        // moveToLast fails the test on an empty result, and it checks the last row. Only as many
        // columns as values given are compared, as strings.
        assertTrue(row.moveToLast());
        for (int i = 0; i < values.length; i++) assertEquals(values[i], row.getString(i));
        row.close();
    }
}
