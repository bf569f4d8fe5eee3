/*
 * Checks two helpers. The QR encoder's output is walked tag by tag against the five input values,
 * and the connection checks are driven through a shadowed active network.
 */
package com.brinero.sharedpos.base;

import static android.net.ConnectivityManager.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class QrAndConnectionTest {

    @Test
    public void qrTextDecodesToTheFiveTags() {
        String[] values = {"محطة الوقود", "300000000000003", "2024-01-31T10:15:00", "115.00", "15.00"};
        byte[] qr = Base64.getDecoder().decode(QRBarcodeEncoder.encode(new Seller(values[0]), new TaxNumber(values[1]),
                new InvoiceDate(values[2]), new InvoiceTotalAmount(values[3]), new InvoiceTaxAmount(values[4])));
        int at = 0;
        for (int i = 0; i < 5; i++) {
            // Each field is a tag byte, a length byte read unsigned, then that many UTF-8 bytes.
            // For 115.00 that is tag 4 and length 6, and at moves on by 8.
            int length = qr[at + 1] & 0xff;
            assertEquals(i + 1, qr[at]);
            // The length counts bytes, not chars. An Arabic letter takes two UTF-8 bytes, so the
            // seller's length exceeds its String length.
            assertEquals(values[i].getBytes(UTF_8).length, length);
            assertEquals(values[i], new String(qr, at + 2, length, UTF_8));
            at += 2 + length;
        }
        // at must land exactly on the end, so no extra bytes follow the fifth field.
        assertEquals(qr.length, at);
    }

    @Test
    public void connectionChecksFollowTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // type, checkConnection, isConnected
        int[][] cases = {{TYPE_WIFI, 1, 1}, {TYPE_MOBILE, 1, 1}, {TYPE_ETHERNET, 0, 1}};
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(c[1] == 1, InternetConnection.checkConnection(context));
            assertEquals(c[2] == 1, InternetConnection.isConnected(context));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(InternetConnection.checkConnection(context));
        assertFalse(InternetConnection.isConnected(context));
    }
}
