/*
 * Robolectric tests for the home screen. The refresh action rebuilds client balances from their
 * transactions and downloads products into local SQLite, while keeping local quantities and
 * images. The button arrangement chosen in a dialog persists across restarts. The printer link
 * goes over a loopback socket, and a dropped link must broadcast DISCONNECT. signIn stores admin
 * id 1, so the screen reads Omla/1, OmlaTransactions/1 and database/1/1.
 */
package com.brinero.sharedpos.modules.home.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.TestData;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.store.models.product;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() {
        FirebaseDatabase.reset();
        adminmodel admin = new adminmodel();
        admin.setId("1");
        admin.setName("المشرف");
        SheredPrefranseHelper.addAdminData(RuntimeEnvironment.getApplication(), admin);
    }

    /**
     * Alternating key/value arguments turned into a mutable map. Callers add more keys to it with
     * putAll.
     */
    private static Map<String, Object> map(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static void idle() {
        // Advances the main looper 20 × 50 ms = 1 s of simulated time, enough for delayed posts as
        // well as immediate ones.
        for (int i = 0; i < 20; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void refreshRecomputesBalancesAndDownloadsProducts() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        for (String id : new String[]{"c1", "c2"})
            root.child("Omla/1/" + id).setValue(map("id", id, "name", "عميل " + id, "phone", "05", "address", "الرياض",
                    "notes", "", "hasmoney", "0", "maxnotpaid", "1000", "paymoney", "15", "maxinvoices", "3",
                    "uploaded", "1", "lat", "24.7", "lng", "46.6"));
        // Each entry is {process, value, notpaid}. c1's balance should become the sum of notpaid
        // minus the sum of value: (200 + 100 + 20) − (30 + 10) = 280.
        String[][] transactions = {{"تصحيح", "0", "200"}, {"شراء", "0", "100"}, {"دفع", "30", "0"}, {"ارجاع", "10", "0"}, {"رصيد", "0", "20"}};
        for (int i = 0; i < transactions.length; i++)
            root.child("OmlaTransactions/1/c1/t" + i).setValue(map("id", "t" + i, "date", "0" + (i + 1) + "-01-2024 10:00:00",
                    "name", "عميل c1", "invoiceId", "", "process", transactions[i][0], "value", transactions[i][1],
                    "notpaid", transactions[i][2], "addedby", "المشرف", "uploaded", "1"));
        String[] prices = {"buyprice", "5", "sellprice", "7", "sellprice2", "6.5", "sellprice3", "6", "description", "", "expiredate", "", "category", "عام"};
        // Each product gets its own map built from the shared price fields, so adding the code and
        // name to one does not touch the other.
        Map<String, Object> rice = map(prices), sugar = map(prices);
        rice.putAll(map("code_id", "A1", "name", "رز"));
        sugar.putAll(map("code_id", "A2", "name", "سكر"));
        root.child("database/1/1/products/p1").setValue(rice);
        root.child("database/1/1/products/p2").setValue(sugar);
        idle();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        product local = new product();
        local.setCode_id("A1");
        local.setName("رز قديم");
        local.setQuantity(12);
        local.setImage(new byte[]{1, 2, 3});
        // A local A1 with quantity 12 and an image exists before the refresh. The download must
        // rename it but keep both fields.
        home.db.insert_date(local);

        home.findViewById(R.id.refresh_clients).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Cursor clients = home.db.getReadableDatabase().rawQuery("SELECT id, paymoney FROM omla ORDER BY id", null);
        assertEquals(2, clients.getCount());
        clients.moveToFirst();
        // c1's balance is rebuilt from its transactions: 280.0 replaces the stored 15.
        assertEquals(280.0, clients.getDouble(1), 0.001);
        clients.moveToNext();
        // c2 has no transactions and keeps its stored 15.
        assertEquals(15.0, clients.getDouble(1), 0.001);
        clients.close();

        // The rebuilt balance is also written back to Firebase as a string, and the other fields,
        // such as lat, are kept.
        assertEquals("280.0", TestData.value("Omla/1/c1/paymoney"));
        assertEquals("24.7", TestData.value("Omla/1/c1/lat"));

        assertEquals("تم تحديث بيانات المنتجات بنجاح ..", ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed once the product download finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Cursor products = home.db.getReadableDatabase().rawQuery("SELECT code_id, name, quantity, image FROM products ORDER BY code_id", null);
        assertEquals(2, products.getCount());
        products.moveToFirst();
        assertEquals("رز", products.getString(1));
        assertEquals(12.0, products.getDouble(2), 0.001);
        assertArrayEquals(new byte[]{1, 2, 3}, products.getBlob(3));
        products.moveToNext();
        // A2 had no local row and comes in with quantity 0.
        assertEquals(0.0, products.getDouble(2), 0.001);
        products.close();
    }

    @Test
    public void refreshWithNoClientsDownloadsProducts() {
        // Products with missing or empty price fields must still import, and with no clients the
        // refresh goes straight to products.
        FirebaseDatabase.getInstance().getReference("database/1/1/products/p1").setValue(map("code_id", "A1", "name", "رز",
                "buyprice", "5", "sellprice", "7", "sellprice2", "6", "sellprice3", "6"));
        FirebaseDatabase.getInstance().getReference("database/1/1/products/p2").setValue(map("code_id", "A2", "name", "سكر",
                "buyprice", "5", "sellprice", "7", "sellprice2", ""));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.refresh_clients).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("تم تحديث بيانات المنتجات بنجاح ..", ShadowToast.getTextOfLatestToast());
        assertEquals(2, home.db.getReadableDatabase().rawQuery("SELECT name FROM products", null).getCount());
    }

    @Test
    public void arrangedButtonsStayHiddenAfterRestart() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.arrange).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.check1)).setChecked(false);
        // Unchecking check1 and confirming hides refresh_clients and closes the dialog.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.refresh_clients).getVisibility());
        assertFalse(dialog.isShowing());

        // A new instance still hides the button, so the arrangement is stored and not only set on
        // the old view.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.refresh_clients).getVisibility());
    }

    @Test
    public void printReachesThePrinterAndADropIsBroadcast() throws Exception {
        // Port 0 takes a free port, and the socket listens only on loopback. The printer.address
        // property points the app at it.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("printer.address", "127.0.0.1:" + printer.getLocalPort());
            // ISCONNECT is static and outlives earlier activities, so it is cleared before
            // connecting.
            MainActivity.ISCONNECT = false;
            Robolectric.buildActivity(MainActivity.class).setup();
            printer.setSoTimeout(5000);
            Socket connection = printer.accept();
            // Polls up to 100 × 20 ms = 2 s, idling the looper so the connect callback can set
            // ISCONNECT.
            for (int i = 0; i < 100 && !MainActivity.ISCONNECT; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            assertTrue(MainActivity.ISCONNECT);

            // A 16 × 2 all-black image: 2 bytes per row, every bit set.
            Bitmap black = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
            black.eraseColor(0xFF000000);
            MainActivity.binder.writeDataByYouself(new UiExecute() {
                public void onsucess() {
                }

                public void onfailed() {
                }
            }, () -> Arrays.asList(DataForSendToPrinterPos80.initializePrinter(),
                    DataForSendToPrinterPos80.printRasterBmp(0, black, BitmapToByteData.BmpType.Dithering, BitmapToByteData.AlignType.Left, 590)));
            byte[] received = new byte[14];
            InputStream in = connection.getInputStream();
            for (int n = 0; n < received.length; ) n += in.read(received, n, received.length - n);
            // ESC/POS bytes: ESC @ initialises the printer. GS v 0 is followed by mode 0, width 2
            // bytes (16 px) and height 2 rows, then 2 × 2 = 4 data bytes of 0xFF. 2 + 8 + 4 = 14
            // bytes.
            assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 'v', '0', 0, 2, 0, 2, 0, -1, -1, -1, -1}, received);

            // Closing from the printer side is the drop that the app must detect.
            connection.close();
            for (int i = 0; i < 100 && MainActivity.ISCONNECT; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            // After the drop ISCONNECT falls back to false, and a DISCONNECT broadcast must have
            // been sent.
            assertFalse(MainActivity.ISCONNECT);
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(intent -> MainActivity.DISCONNECT.equals(intent.getAction())));
        } finally {
            // Cleared so later tests do not connect to this closed port.
            System.clearProperty("printer.address");
        }
    }
}
