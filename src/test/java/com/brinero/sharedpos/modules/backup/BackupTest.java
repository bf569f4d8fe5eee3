/*
 * Drives the backup screen and the home screen under Robolectric against a local BackupServer.
 * Each test signs in as its own admin id, so files and database paths from different tests don't
 * mix. Work on the screens' threads is awaited by polling. Results are checked in screen texts,
 * BackupHelper preferences, database values read through TestData, and the local file.
 */
package com.brinero.sharedpos.modules.backup;

import com.brinero.sharedpos.TestData;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.exchange.views.allexchanges;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.utils.BackupHelper;
import com.google.firebase.database.FirebaseDatabase;

import backupserver.BackupServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * One server serves the whole class, started before the first test and stopped after the last.
     */
    static BackupServer server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackupServer.start(18182);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void homeButtonsOpenExchangesAndBackup() {
        signIn("a0");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.exchanges).performClick();
        // Each getNextStartedActivity call takes the oldest intent not yet taken, so the two
        // checks match the two clicks in order.
        assertEquals(allexchanges.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.backup).performClick();
        assertEquals(backup.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchAndIntervalAreKept() {
        signIn("a3");
        backup screen = Robolectric.buildActivity(backup.class).setup().get();
        // The interval choice is hidden while auto backup is off and shows once the switch is
        // turned on.
        assertEquals(View.GONE, screen.findViewById(R.id.interval_layout).getVisibility());
        screen.findViewById(R.id.auto_backup_switch).performClick();
        screen.findViewById(R.id.radio_12h).performClick();
        assertTrue(BackupHelper.getAutoBackupEnabled(app));
        assertEquals(12, BackupHelper.getAutoBackupInterval(app));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.interval_layout).getVisibility());
        assertEquals("مفعل - كل 12 ساعة عند فتح التطبيق", text(screen, R.id.auto_backup_status));
    }

    @Test
    public void uploadIsListedAndRestoreBringsItBack() throws Exception {
        signIn("a1");
        // Opening and closing a writable database makes sure the file exists before its bytes are
        // read.
        new DataBaseHelper(app).getWritableDatabase().close();
        File file = DataBaseHelper.databaseFile();
        byte[] uploaded = Files.readAllBytes(file.toPath());
        backup screen = Robolectric.buildActivity(backup.class).setup().get();
        // Waiting for the empty-list message first means the screen's initial server query has
        // answered before the upload starts.
        waitFor(() -> text(screen, R.id.no_backups_text).equals("لا توجد نسخ احتياطية على السيرفر"));
        TestData.click(screen, "رفع نسخة احتياطية للسيرفر");
        waitFor(() -> screen.findViewById(R.id.backup1_layout).getVisibility() == View.VISIBLE);
        assertEquals("تم الرفع بنجاح!", text(screen, R.id.upload_progress_text));
        assertEquals("النسخة الأولى", text(screen, R.id.backup1_name));
        // The stored URL is the server's base URL plus files/<admin id>/backup_1.db.
        assertEquals(server.url() + "files/a1/backup_1.db", TestData.value("admins/a1/databaseurl"));
        assertNotNull(TestData.value("admins/a1/databaseupdate"));

        // Overwrites the local file, so the comparison below passes only if the restore wrote the
        // uploaded bytes back.
        Files.write(file.toPath(), "changed".getBytes());
        restore(screen);
        waitFor(() -> text(screen, R.id.download_progress_text).equals("تم التنزيل بنجاح!"));
        assertArrayEquals(uploaded, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void brokenRestoreKeepsTheDatabase() throws Exception {
        signIn("a6");
        new DataBaseHelper(app).getWritableDatabase().close();
        byte[] kept = Files.readAllBytes(DataBaseHelper.databaseFile().toPath());
        // Port 0 lets the system choose a free port; the socket takes a backlog of one and listens
        // on loopback only.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Sends part of the announced file, then the connection drops.
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!request.readLine().isEmpty()) ;
                    // Sends a chunked response whose first chunk announces hex 1000, that is 4096
                    // bytes. It carries only the 15 bytes of SQLite format 3 before the socket
                    // closes.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\nSQLite format 3".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            FirebaseDatabase.getInstance().getReference("admins/a6/databaseurl").setValue("http://127.0.0.1:" + cut.getLocalPort() + "/b.db");
            // Both admin paths are set as the upload test shows an upload leaving them, with the
            // URL aimed at the cut server.
            FirebaseDatabase.getInstance().getReference("admins/a6/databaseupdate").setValue("01-01-2026/10:00:00");
            backup screen = Robolectric.buildActivity(backup.class).setup().get();
            restore(screen);
            waitFor(() -> text(screen, R.id.download_progress_text).equals("فشل - تأكد من اتصالك بالانترنت"));
        }
        // The database file must still hold its earlier bytes after the failed download.
        assertArrayEquals(kept, Files.readAllBytes(DataBaseHelper.databaseFile().toPath()));
    }

    @Test
    public void restoreWithoutServerBackupSaysSo() throws Exception {
        signIn("a4");
        backup screen = Robolectric.buildActivity(backup.class).setup().get();
        restore(screen);
        // Nothing is stored for a4, so the test waits for the no-backup toast.
        waitFor(() -> "لا توجد نسخة احتياطية على السيرفر!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareOffersTheDatabaseFile() throws Exception {
        signIn("a5");
        // Must run before the screen builds its share URI, or the provider would use roots cached
        // by an earlier test.
        TestData.forgetFileProviderRoots();
        backup screen = Robolectric.buildActivity(backup.class).setup().get();
        TestData.click(screen, "مشاركة ملف قاعدة البيانات");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser carries the original send intent in EXTRA_INTENT, and the file URI is that
        // intent's EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brinero.sharedpos.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("cashpos/database/Database.db"));
    }

    @Test
    public void autoBackupRunsOnceWhenDue() throws Exception {
        signIn("a2");
        new DataBaseHelper(app).getWritableDatabase().close();
        // Auto backup is enabled before the home screen starts while the last time is still at its
        // default 0, so the first start finds the backup due.
        BackupHelper.setAutoBackupEnabled(app, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> TestData.value("admins/a2/databaseupdate") != null);
        long first = BackupHelper.getLastAutoBackupTime(app);
        assertTrue(first > 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second start right after the first, inside the 24-hour default interval, must not
        // upload again. The sleep gives a wrongly started upload time to show in the checks below.
        Thread.sleep(300);
        assertEquals(first, BackupHelper.getLastAutoBackupTime(app));
        // Reads the whole list response as one token via the start-of-input delimiter and expects
        // a single backup for a2.
        assertEquals(1, new JSONObject(new Scanner(new URL(server.url() + "list.php?phone=a2").openStream()).useDelimiter("\\A").next()).getInt("count"));
    }

    private void signIn(String id) {
        adminmodel admin = new adminmodel();
        admin.setId(id);
        admin.setPhone("0500");
        SheredPrefranseHelper.addAdminData(app, admin);
    }

    /** Asks for the last backup from the server and confirms. */
    private static void restore(backup screen) throws InterruptedException {
        TestData.click(screen, "تنزيل اخر نسخة من السيرفر");
        // The confirmation dialog may come from worker-thread work, so it is awaited before its
        // positive button is pressed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the screens' worker threads finish, running what they post to the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round so
        // posted results reach the views. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
