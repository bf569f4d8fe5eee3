/*
 * Walks a fuel sale through its screens under Robolectric: home, product grid, pump grid, amount
 * entry and payment, then the receipt dialog with its printout, shared image and ZATCA QR.
 * Printing goes over a real loopback socket that the home screen connects to, and ZATCA sends go
 * to a local gateway on port 18181. MainActivity's static printer fields, ISCONNECT, portType and
 * binder, are shared by all tests and reset in setUp, which also seeds a fuel product at 2.5 with
 * 1000 in stock and a box row ending at 500.0. The helpers move between screens by the intent each
 * activity starts.
 */
package com.brinero.sharedpos.modules.oil.view;

import com.brinero.sharedpos.TestData;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.scanner.scanner;
import com.brinero.sharedpos.modules.store.models.product;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;

import gateway.ZatcaGateway;

import net.posprinter.service.NetPrinterBinder;
import net.posprinter.utils.PosPrinterDev;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OilSaleTest {

    DataBaseHelper db;
    /**
     * The printer-side end of the loopback connection accepted in home(); tests read the printed
     * bytes from it and close it themselves.
     */
    Socket socket;

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The printer connection lives in static fields, so clearing them here keeps one test's
        // connection from leaking into the next.
        MainActivity.ISCONNECT = false;
        MainActivity.portType = null;
        db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        product fuel = new product();
        fuel.setCode_id("F91");
        fuel.setName("بنزين 91");
        fuel.setSellprice(2.5);
        fuel.setBuyprice(2);
        fuel.setQuantity(1000);
        db.insert_date(fuel);
        // Only totalAfter is set, so the box starts at 500.0 and the sale's own money row becomes
        // id 2.
        ContentValues box = new ContentValues();
        box.put("totalAfter", 500.0);
        db.getWritableDatabase().insert("money", null, box);
    }

    @Test
    public void cashSaleFromHomeToPrintedAndSharedReceipt() throws Exception {
        ContentValues shop = new ContentValues();
        shop.put("name", "محطة النور");
        shop.put("tax_num", "311111111111113");
        shop.put("notes", "");
        db.getWritableDatabase().insert("settings", null, shop);
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection the
        // home screen opens.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MainActivity home = home(printer);
            home.findViewById(R.id.oil).performClick();
            oilproducts grid = start(oilproducts.class, home);
            click(cell(grid.gridview, 0));
            choosepump pumps = start(choosepump.class, grid);
            // Position 1 is pump 2, as the info line shows, and choosing it finishes the pump
            // screen.
            click(cell(pumps.gridview, 1));
            assertTrue(pumps.isFinishing());
            oilprice amount = start(oilprice.class, pumps);
            assertEquals("بنزين 91   -    المضخه 2", amount.info.getText().toString());
            // Typing the amount recalculates the litres: 100 / 2.5 = 40.0.
            amount.price.setText("100");
            assertEquals("40.0", amount.size.getText().toString());
            click(amount, "متابعه");
            oilpay pay = start(oilpay.class, amount);
            click(pay, "كاش");
            click(pay, "دفع");

            // For a cash sale, stock becomes 1000 − 40 = 960 and the box becomes 500 + 100 = 600
            // in a new money row paid from the box.
            assertRow("SELECT invoice_id, total, kind FROM sellinvoices", "1", "100", "كاش");
            assertRow("SELECT invoice_id, quantity, code_id, sellprice FROM sellproducts", "1", "40", "F91", "2.5");
            assertRow("SELECT quantity FROM products", "960");
            assertRow("SELECT value, totalbefore, totalAfter, pay, notvalue FROM money WHERE id = 2", "100", "500", "600", "box", "0");

            Dialog receipt = ShadowDialog.getLatestDialog();
            idle();
            assertEquals("100.0", text(receipt, R.id.total_all));
            // 13.04 matches the tax inside a 100.0 total at 15%: 100 − 100 / 1.15 ≈ 13.04.
            assertEquals("13.04", text(receipt, R.id.value));
            assertEquals("311111111111113", text(receipt, R.id.tax_val));
            byte[] qr = Base64.getDecoder().decode(qr(receipt));
            // The QR holds TLV fields, with the tag at byte 0 and the length at byte 1, so the
            // first field, the seller name, spans bytes 2 to 2 + length; here it carries the shop
            // name from settings.
            assertEquals("محطة النور", new String(qr, 2, qr[1], UTF_8));

            receipt.findViewById(R.id.print).performClick();
            assertPrinted();

            TestData.forgetFileProviderRoots();
            receipt.findViewById(R.id.share).performClick();
            // Sharing writes the receipt as cashpos/invoices/ followed by the invoice id and .png,
            // then starts a chooser from the pay screen.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "cashpos/invoices/1.png").length() > 0);
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(pay).getNextStartedActivity().getAction());
            socket.close();
        }
    }

    /**
     * The printer address is set only while the home screen is being set up and is cleared right
     * after. accept blocks until the app connects, and waitFor then lets the connection flag turn
     * on through the main looper.
     */
    MainActivity home(ServerSocket printer) throws Exception {
        System.setProperty("printer.address", "127.0.0.1:" + printer.getLocalPort());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.clearProperty("printer.address");
        socket = printer.accept();
        waitFor(() -> MainActivity.ISCONNECT);
        return home;
    }

    /** ESC @ then the start of a GS v 0 raster reach the printer. */
    void assertPrinted() throws Exception {
        // Reads exactly 5 bytes with a 100 ms socket timeout, retrying up to 100 times and idling
        // between reads so that print work queued on the main thread can proceed.
        byte[] sent = new byte[5];
        socket.setSoTimeout(100);
        InputStream in = socket.getInputStream();
        int got = 0;
        for (int i = 0; i < 100 && got < 5; i++) {
            idle();
            try {
                got += in.read(sent, got, 5 - got);
            } catch (java.net.SocketTimeoutException ignored) {
            }
        }
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 'v', '0'}, sent);
    }

    @Test
    public void posSaleIsSentToZatcaAndTheReceiptShowsTheGatewayQr() throws Exception {
        // This zatca row stores SENDAUTO 1, and the sale below is sent without any click; its QR
        // carries this company name as its first field.
        zatca("شركة الوقود");
        ZatcaGateway gateway = ZatcaGateway.start(18181);
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            home(printer);
            MainActivity.portType = PosPrinterDev.PortType.USB;
            oilpay pay = pay();
            click(pay, "شبكه");
            click(pay, "دفع");
            // A card payment leaves the box at 500: the row's value is 0, the 100.0 is recorded in
            // notvalue, and pay is pos.
            assertRow("SELECT value, totalbefore, totalAfter, pay, notvalue FROM money WHERE id = 2", "0", "500", "500", "pos", "100.0");
            // The receipt with its QR image appears only once the send has finished, so the test
            // waits for the image view.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qrimage) != null);
            assertRow("SELECT zatca_send FROM sellinvoices", "1");
            byte[] qr = Base64.getDecoder().decode(qr(ShadowDialog.getLatestDialog()));
            assertEquals("شركة الوقود", new String(qr, 2, qr[1], UTF_8));
            ShadowDialog.getLatestDialog().findViewById(R.id.print).performClick();
            assertPrinted();
            socket.close();
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void refusedZatcaSendShowsTheGatewayErrorThenTheReceipt() throws Exception {
        zatca("");
        ZatcaGateway gateway = ZatcaGateway.start(18181);
        try {
            // The connection flag is set by hand with a new binder and no socket opened by the
            // test, and printing is then expected to show a view containing "failed".
            MainActivity.ISCONNECT = true;
            MainActivity.binder = new NetPrinterBinder();
            oilpay pay = pay();
            click(pay, "دفع");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
            // The gateway refuses this row; the reason appears in the dialog and in zatca_error,
            // while zatca_send stays 0.
            assertTrue(((TextView) failed.findViewById(android.R.id.message)).getText().toString().contains("CompanyName is required"));
            assertRow("SELECT zatca_send, zatca_error LIKE '%CompanyName is required%' FROM sellinvoices", "0", "1");

            failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Dialog receipt = ShadowDialog.getLatestDialog();
            // With no settings row stored in this test, the receipt shows CashPOS as the shop
            // name.
            assertEquals("CashPOS", text(receipt, R.id.shopname));
            receipt.findViewById(R.id.print).performClick();
            waitFor(() -> {
                ArrayList<View> shown = new ArrayList<>();
                pay.getWindow().getDecorView().findViewsWithText(shown, "failed", View.FIND_VIEWS_WITH_TEXT);
                return !shown.isEmpty();
            });
            // Cancel closes the receipt and finishes the payment screen.
            receipt.findViewById(R.id.cancel).performClick();
            assertTrue(pay.isFinishing());
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void emptyAmountStaysWithAToast() {
        oilprice amount = Robolectric.buildActivity(oilprice.class, new Intent().putExtra("val", 2.5)).setup().get();
        amount.price.setText("5");
        // A lone dot is no number, so the litres read 0.0 instead of the input throwing.
        amount.price.setText(".");
        assertEquals("0.0", amount.size.getText().toString());
        // An empty amount is refused with a toast, and the screen neither finishes nor starts
        // another screen.
        amount.price.setText("");
        click(amount, "متابعه");
        assertEquals("ادخل اجمالي السعر !", ShadowToast.getTextOfLatestToast());
        assertFalse(amount.isFinishing());
        assertNull(shadowOf(amount).getNextStartedActivity());
    }

    @Test
    public void scannedClientCodeFillsTheClient() {
        ContentValues client = new ContentValues();
        client.put("id", "C7");
        client.put("name", "سعيد");
        client.put("phone", "0555");
        client.put("maxnotpaid", 50.0);
        client.put("tax", "300000000000003");
        db.getWritableDatabase().insert("omla", null, client);
        // The controller is kept so the screen can be paused and stopped while the scanner runs,
        // then restarted afterwards, as when the user leaves and comes back.
        ActivityController<oilprice> controller = Robolectric.buildActivity(oilprice.class, new Intent().putExtra("val", 2.5)).setup();
        oilprice amount = controller.get();
        click(amount, "مسح الكود");
        controller.pause().stop();
        scanner camera = start(scanner.class, amount);
        // The scanner's callback receives code C7 as if it had been read from the camera. The
        // scanner finishes, and the resumed amount screen shows the omla row with that id.
        camera.callback.barcodeResult(new BarcodeResult(new Result("C7", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(camera.isFinishing());
        controller.restart().resume();
        assertEquals("C7", amount.client_id.getText().toString());
        assertEquals("سعيد", amount.client_name.getText().toString());
        assertEquals("0555", amount.client_phone.getText().toString());
        assertEquals("300000000000003", amount.client_tax.getText().toString());
        assertEquals("20.0", amount.size.getText().toString());
    }

    @Test
    public void addedPumpIsKept() {
        choosepump pumps = Robolectric.buildActivity(choosepump.class).setup().get();
        // There are three pumps by default. Adding one stores the whole list as a JSON array under
        // pumps in the default preferences, which a fresh screen reads back as 4 cells.
        assertEquals(3, pumps.gridview.getAdapter().getCount());
        click(pumps, "اضافه مضخه");
        assertEquals("[\"1\",\"2\",\"3\",\"4\"]",
                PreferenceManager.getDefaultSharedPreferences(pumps).getString("pumps", null));
        choosepump again = Robolectric.buildActivity(choosepump.class).setup().get();
        assertEquals("4", ((TextView) cell(again.gridview, 3).findViewById(R.id.number)).getText().toString());
    }

    /**
     * Builds the pay screen directly from the extras of a 40.0 L sale at 2.5 for 100 with client
     * details, skipping the earlier screens.
     */
    oilpay pay() {
        Intent sale = new Intent().putExtra("num", "1").putExtra("kind", "بنزين 91").putExtra("val", 2.5).putExtra("size", "40.0")
                .putExtra("price", "100").putExtra("code", "F91").putExtra("buy", 2.0).putExtra("quan", 1000.0)
                .putExtra("client", "سعيد").putExtra("phone", "0555").putExtra("tax", "300000000000003");
        return Robolectric.buildActivity(oilpay.class, sale).setup().get();
    }

    /**
     * Stores the single zatca row that sends read, with SENDAUTO 1; only the company name varies
     * between tests.
     */
    void zatca(String company) {
        ContentValues row = new ContentValues();
        row.put("PRIVATEKEY", "p");
        row.put("BINARYSECURITYTOCKEN", "b");
        row.put("SECRET", "s");
        row.put("SENDAUTO", 1);
        row.put("TAXNUMBER", "300000000000003");
        row.put("COMPANYNAME", company);
        db.getWritableDatabase().insert("zatca", null, row);
    }

    /**
     * Polls up to 200 times at 20 ms, about 4 s, idling the main looper between checks; the final
     * assert fails the test on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Renders one grid item through its adapter and returns its linear child; click() requires
     * performClick on it to return true.
     */
    static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.linear);
    }

    static void click(View view) {
        assertTrue(view.performClick());
    }

    /**
     * findViewsWithText matches any view whose text contains the given text, ignoring case, so
     * only exact matches are kept. The first one is clicked, and an empty list throws
     * IndexOutOfBoundsException.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        click(found.get(0));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Copies the receipt QR bitmap's pixels into ZXing and returns the decoded text, which here is
     * the Base64 TLV payload.
     */
    static String qr(Dialog dialog) throws Exception {
        Bitmap image = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrimage)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Compares the listed columns of the last row as strings, so numbers must be written as SQLite
     * returns them, e.g. 100 in one column and 100.0 in another.
     */
    void assertRow(String sql, String... values) {
        Cursor row = db.getReadableDatabase().rawQuery(sql, null);
        assertTrue(row.moveToLast());
        for (int i = 0; i < values.length; i++) assertEquals(values[i], row.getString(i));
        row.close();
    }
}
