/*
 * Serves as the home screen. Each button handler either starts another screen or runs a job here.
 * onCreate applies the saved button visibility, connects the network POS printer once per process
 * and may start an auto-backup upload. The cloud refresh is a chain: refresh_clients reads the
 * client node into ClientRefreshListener, which rebuilds the local clients, recomputes each
 * client's balance from its transactions and then calls getproductsfromserver, whose
 * ProductRefreshListener mirrors the products locally. One progress dialog is passed along the
 * whole chain. Location sharing toggles on the locationListener field, and the arrange dialog
 * saves button flags that showArrangedViews reads back.
 */
package com.brinero.sharedpos.modules.home.views;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.InternetConnection;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.BackBuyViews;
import com.brinero.sharedpos.modules.backup.backup;
import com.brinero.sharedpos.modules.dashboard.views.dashboardadmin;
import com.brinero.sharedpos.modules.exchange.views.allexchanges;
import com.brinero.sharedpos.modules.invoice.views.backview;
import com.brinero.sharedpos.modules.invoice.views.invoiceView;
import com.brinero.sharedpos.modules.login.models.User;
import com.brinero.sharedpos.modules.moneybox.models.money;
import com.brinero.sharedpos.modules.moneybox.pdf.Moneyboxreport;
import com.brinero.sharedpos.modules.oil.view.oilproducts;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.omla.models.omla2;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction2;
import com.brinero.sharedpos.modules.omlatransactions.views.omlatransactions;
import com.brinero.sharedpos.modules.repair.views.customerRepair;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.views.sales;
import com.brinero.sharedpos.modules.settings.models.screens;
import com.brinero.sharedpos.modules.store.models.product;
import com.brinero.sharedpos.modules.store.models.product2;
import com.brinero.sharedpos.modules.visits.views.allvisites;
import com.brinero.sharedpos.utils.BackupHelper;
import com.brinero.sharedpos.utils.ShareHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.NetPrinterBinder;
import net.posprinter.utils.PosPrinterDev;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * The home screen: a button per screen, the refresh of clients and products from the cloud, the
 * arrangement of the home's buttons, and the connection to the POS printer.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This is static so that other screens can print through the same connection. connectPrinter
     * replaces it with a new network binder on each connection attempt.
     */
    public static IMyBinder binder;
    /**
     * This is set only by the printer callbacks. While it is true, connectPrinter returns at once,
     * so later home screens in the same process do not reconnect.
     */
    public static boolean ISCONNECT;
    /**
     * This action is broadcast when the printer connection fails. It is limited to this app's
     * package by setPackage.
     */
    public static final String DISCONNECT = "com.brinero.sharedpos.DISCONNECT";
    /**
     * This is set to Ethernet only after a successful network connection.
     */
    public static PosPrinterDev.PortType portType;

    DataBaseHelper db;
    /**
     * This is reassigned for every client whose balance is uploaded during a refresh, so it always
     * holds the last client's Omla node.
     */
    DatabaseReference reference;
    /**
     * This holds the refresh confirmation dialog. The listeners' onCancelled methods dismiss it
     * together with the progress dialog.
     */
    Dialog dialog;
    /**
     * This is non-null exactly while location updates are registered. share_location uses it as
     * its on/off switch.
     */
    LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = new DataBaseHelper(this);
        // The saved visibility is applied before anything else, so hidden buttons never appear.
        showArrangedViews(loadScreens());
        connectPrinter();
        autoBackup();
    }

    /** The home's buttons that the arrange dialog shows or hides, in its check boxes' order. */
    private View[] arrangedViews() {
        return new View[]{findViewById(R.id.refresh_clients)
                , findViewById(R.id.visits)
                , findViewById(R.id.oil)
                , findViewById(R.id.exchanges), findViewById(R.id.backup)
                , findViewById(R.id.sales_invoices), findViewById(R.id.back_invoices)
                , findViewById(R.id.back_buy_invoices), findViewById(R.id.moneybox_report)
                , findViewById(R.id.sales)
                , findViewById(R.id.client_accounts), findViewById(R.id.repairs)
                , findViewById(R.id.dashboard)
                , findViewById(R.id.share_location)
        };
    }

    public void visits(View view) {
        startActivity(new Intent(this, allvisites.class));
    }

    public void oil(View view) {
        startActivity(new Intent(this, oilproducts.class));
    }

    public void exchanges(View view) {
        startActivity(new Intent(this, allexchanges.class));
    }

    public void backup(View view) {
        startActivity(new Intent(this, backup.class));
    }

    /**
     * The auto-backup: when it is on and its interval has passed since the last one, uploads the
     * database file as the backup screen does, writes the url and time where a restore reads them,
     * and records the time.
     */
    private void autoBackup() {
        // The interval is counted in hours. For example, an interval of 24 after a last backup at
        // time T gives T plus 86,400,000 ms. The long constant keeps the product from overflowing
        // int.
        long due = BackupHelper.getLastAutoBackupTime(this) + BackupHelper.getAutoBackupInterval(this) * 3600000L;
        File dbFile = DataBaseHelper.databaseFile();
        // A user session backs up under its phone in the Users node. An admin session backs up
        // under its id in the admins node. With neither session there is no key, and the method
        // returns.
        boolean user = SheredPrefranseHelper.getUserData(this) != null;
        String phone = user ? SheredPrefranseHelper.getUserData(this).getPhone()
                : SheredPrefranseHelper.getAdminData(this) != null ? SheredPrefranseHelper.getAdminData(this).getId() : null;
        // The upload runs only when it is switched on, is due, has a key, and a database file
        // exists. Otherwise nothing changes and the last time stays as it was.
        if (!BackupHelper.getAutoBackupEnabled(this) || System.currentTimeMillis() < due || phone == null || !dbFile.exists()) return;
        DatabaseReference node = FirebaseDatabase.getInstance().getReference(user ? "Users" : "admins").child(phone);
        // The upload runs on its own thread, because Android does not allow network access on the
        // main thread.
        new Thread(() -> {
            try {
                // The current time makes the multipart boundary unlikely to appear inside the file
                // bytes.
                String boundary = "----Backup" + System.currentTimeMillis();
                // The key is URL-encoded, so a phone with "+" or spaces survives the query string.
                HttpURLConnection conn = (HttpURLConnection) new URL(backup.BASE_API_URL + "upload.php?phone=" + URLEncoder.encode(phone, "UTF-8")).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // The form field is named database and the file name is Database.db. These are the
                // names the upload endpoint reads.
                dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"database\"; filename=\"Database.db\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                FileInputStream fis = new FileInputStream(dbFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) dos.write(buffer, 0, bytesRead);
                fis.close();
                // The closing boundary, with its trailing "--", ends the multipart body.
                dos.writeBytes("\r\n--" + boundary + "--\r\n");
                dos.close();
                // The \A delimiter reads the entire response as one token. The body must be JSON
                // with success and, on success, url. An empty body makes next() throw, and that is
                // caught below.
                JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                conn.disconnect();
                if (json.getBoolean("success")) {
                    String date = new SimpleDateFormat("dd-MM-yyyy/HH:mm:ss", Locale.US).format(new Date());
                    // databaseupdate is written only after the url write succeeds, so a reader
                    // never sees a new time paired with an old url.
                    node.child("databaseurl").setValue(json.getString("url"))
                            .addOnSuccessListener(v -> node.child("databaseupdate").setValue(date));
                    // The time is recorded once the server reports success, even before the cloud
                    // writes finish. A failed upload leaves the backup still due, so the next
                    // home-screen creation tries again.
                    BackupHelper.setLastAutoBackupTime(this, System.currentTimeMillis());
                }
            } catch (Exception e) {
                // Any network, file or JSON failure ends the upload here without touching the
                // recorded time.
                e.printStackTrace();
            }
        }).start();
    }

    public void sales_invoices(View view) {
        startActivity(new Intent(this, invoiceView.class));
    }

    public void back_invoices(View view) {
        startActivity(new Intent(this, backview.class));
    }

    public void back_buy_invoices(View view) {
        startActivity(new Intent(this, BackBuyViews.class));
    }

    /** Writes the cash-box PDF over every money row and shares it. */
    public void moneybox_report(View view) {
        List<money> moneyList = new ArrayList<>();
        Cursor res = db.getallTransactions();
        while (res.moveToNext()) {
            money entry = new money();
            entry.setDate(res.getString(1));
            entry.setValue(res.getDouble(2));
            entry.setTotalAfter(res.getDouble(3));
            entry.setTotalbefore(res.getDouble(4));
            entry.setNotes(res.getString(5));
            entry.setClient_name(res.getString(6));
            entry.setTime(res.getString(7));
            entry.setPay(res.getString(8));
            entry.setNotvalue(res.getString(9));
            moneyList.add(entry);
        }
        res.close();
        // The period runs from the first row's date to the last row's date in cursor order. It is
        // empty when there are no rows.
        String period = moneyList.isEmpty() ? "" : moneyList.get(0).getDate() + " - " + moneyList.get(moneyList.size() - 1).getDate();
        String name = new Moneyboxreport().setMoneyboxreport(this, moneyList, period);
        // The returned name is used to find the file under cashpos on external storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), "cashpos/" + name + ".pdf");
        // The file is shared only if it exists. When the report wrote nothing, the press ends
        // silently.
        if (pdf.exists()) ShareHelper.share(this, pdf.getPath(), "application/pdf", "تقرير الخزينه");
    }

    public void sales(View view) {
        startActivity(new Intent(this, sales.class));
    }

    /** Picks a client, then opens its account. */
    public void client_accounts(View view) {
        // ids and names are parallel, taken from columns 0 and 1, so the tapped index which
        // selects the matching id.
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        Cursor res = db.getallomla();
        while (res.moveToNext()) {
            ids.add(res.getString(0));
            names.add(res.getString(1));
        }
        res.close();
        if (names.isEmpty()) {
            Toast.makeText(this, "لا يوجد عملاء !", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("اختر العميل")
                .setItems(names.toArray(new String[0]), (d, which) -> startActivity(new Intent(this,
                        omlatransactions.class).putExtra("id", ids.get(which))))
                .show();
    }

    public void repairs(View view) {
        startActivity(new Intent(this, customerRepair.class));
    }

    /** The admin's dashboard, for a signed-in admin only. */
    public void dashboard(View view) {
        // User sessions are refused, because only admin data opens the dashboard.
        if (SheredPrefranseHelper.getAdminData(this) == null) {
            Toast.makeText(this, "لا يوجد بيانات مستخدم !", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, dashboardadmin.class));
    }

    // ---- location sharing

    /**
     * For the signed-in rep: a press starts writing each location where the admin's map reads it
     * (Locations/<adminid>/<phone> and today's track under its history); the next press stops it.
     * Without the location permission the press asks for it, and its grant starts the sharing.
     */
    public void share_location(View view) {
        // Sharing needs a user session, because the node path uses the user's adminid and phone.
        User user = SheredPrefranseHelper.getUserData(this);
        if (user == null) {
            Toast.makeText(this, "لا يوجد بيانات مستخدم !", Toast.LENGTH_SHORT).show();
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A second press while sharing is active unregisters the listener and clears the field,
        // which turns sharing off.
        if (locationListener != null) {
            manager.removeUpdates(locationListener);
            locationListener = null;
            Toast.makeText(this, "تم ايقاف مشاركه الموقع", Toast.LENGTH_SHORT).show();
            return;
        }
        // Request code 1 is the one onRequestPermissionsResult checks before it restarts the
        // sharing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Android 12 asks for the fine location only together with the coarse one.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        // The node is fixed when sharing starts, so every fix of this session writes to the same
        // rep's entry.
        DatabaseReference node = FirebaseDatabase.getInstance().getReference("Locations").child(user.getAdminid()).child(user.getPhone());
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The fix's own timestamp is used rather than the device clock, so the time shows
                // when the position was measured.
                Date time = new Date(location.getTime());
                // The current entry is overwritten on every fix, so the map always reads the
                // latest position.
                node.child("name").setValue(user.getName());
                node.child("lat").setValue(location.getLatitude());
                node.child("lng").setValue(location.getLongitude());
                node.child("time").setValue(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(time));
                // history/<day>/<time of day>: the track's key order is its time order.
                DatabaseReference point = node.child("history").child(new SimpleDateFormat("dd-MM-yyyy/HH:mm:ss", Locale.US).format(time));
                point.child("lat").setValue(location.getLatitude());
                point.child("lng").setValue(location.getLongitude());
            }

            // Androids before 11 call these as well.
            @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override public void onProviderEnabled(String provider) { }
            @Override public void onProviderDisabled(String provider) { }
        };
        // GPS updates come at most once a minute, and only after a move of at least 10 metres.
        // They are delivered on this thread's looper.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
        Toast.makeText(this, "تم تفعيل مشاركه الموقع", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission, the fine location, is checked. On a grant the press
        // is replayed with a null view, which share_location never reads.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) share_location(null);
    }

    /** The sharing ends with the home screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any recreation of the activity, such as a rotation, also unregisters the updates. The
        // new activity starts with sharing off.
        if (locationListener != null) ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    // ---- printer

    /** Connects to the network printer whose address the setting printer.address gives. */
    private void connectPrinter() {
        // The address must have the form host:port, for example "host:9100". The part after the
        // colon is parsed as the port number.
        if (ISCONNECT) return;
        String[] address = System.getProperty("printer.address", "127.0.0.1:9100").split(":");
        binder = new NetPrinterBinder();
        // The callbacks keep the static state: success marks the printer connected over Ethernet,
        // and failure clears the flag and broadcasts DISCONNECT.
        binder.connectNetPort(address[0], Integer.parseInt(address[1]), new UiExecute() {
            @Override
            public void onsucess() {
                ISCONNECT = true;
                portType = PosPrinterDev.PortType.Ethernet;
            }

            @Override
            public void onfailed() {
                ISCONNECT = false;
                sendBroadcast(new Intent(DISCONNECT).setPackage(getPackageName()));
            }
        });
    }

    // ---- clients and products from the cloud

    public void refresh_clients(View view) {
        // The dialog is kept in the field so that a failed read can dismiss it. A confirm opens a
        // non-cancellable progress dialog and reads Omla/<admin id> once.
        dialog = new AlertDialog.Builder(this)
                .setMessage("تحديث بيانات العملاء والمنتجات من السيرفر ؟")
                .setPositiveButton("تحديث", (d, which) -> {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("انتظر ...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    FirebaseDatabase.getInstance().getReference("Omla").child(adminId())
                            .addListenerForSingleValueEvent(new ClientRefreshListener(this, new ArrayList<>(), progressDialog));
                })
                .setNegativeButton("الغاء", null)
                .show();
    }

    /**
     * This shows again the progress dialog the client refresh dismissed just before. In an admin
     * session the admin id serves as both path keys.
     */
    void getproductsfromserver(ProgressDialog progressDialog) {
        progressDialog.show();
        String phone = SheredPrefranseHelper.getUserData(this) != null
                ? SheredPrefranseHelper.getUserData(this).getPhone() : adminId();
        FirebaseDatabase.getInstance().getReference("database").child(adminId()).child(phone).child("products")
                .addListenerForSingleValueEvent(new ProductRefreshListener(this, new ArrayList<>(), progressDialog));
    }

    /**
     * An admin session takes precedence; otherwise the user's adminid is used.
     */
    private String adminId() {
        if (SheredPrefranseHelper.getAdminData(this) != null)
            return SheredPrefranseHelper.getAdminData(this).getId();
        return SheredPrefranseHelper.getUserData(this).getAdminid();
    }

    /**
     * Rebuilds the local client table from a snapshot of the client node. For each client it then
     * reads that client's transactions, sorts them by date, recomputes the unpaid balance and writes
     * it back locally and to the cloud. After the last client (at once with none) it starts the
     * products download.
     */
    private static class ClientRefreshListener implements ValueEventListener {
        /**
         * This list is refilled from each snapshot, and the per-client callbacks index it by
         * client position.
         */
        List<omla2> omlaList;
        MainActivity mainActivity;
        ProgressDialog progressDialog;

        /**
         * The caller passes a new empty list and the progress dialog the whole chain shares.
         */
        ClientRefreshListener(MainActivity mainActivity, List<omla2> list, ProgressDialog progressDialog) {
            this.mainActivity = mainActivity;
            this.omlaList = list;
            this.progressDialog = progressDialog;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The list is shared with the caller and filled again on every snapshot, so it is emptied
            // first.
            if (omlaList.size() > 0) {
                omlaList.clear();
            }

            //looping through all the nodes in Firebase database
            for (final DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                // Firebase maps each child to omla2, whose numeric fields are strings that are
                // parsed below.
                omla2 user1 = noteDataSnapshot.getValue(omla2.class);

                omlaList.add(user1);

            }

            // With no clients the per-client loop below never runs, so the dialog is closed and the
            // products download is started from here in that case.
            if (omlaList.size() == 0) {
                progressDialog.dismiss();
                mainActivity.getproductsfromserver(progressDialog);
            }

            // This runs on every snapshot before the inserts, including when the snapshot has no
            // clients.
            mainActivity.db.deleteuploadedclient();

            for (int i = 0; i < omlaList.size(); i++) {
                // Each omla is the local row built from one cloud client, with its numbers parsed
                // from text.
                omla a = new omla();
                a.setId(omlaList.get(i).getId());
                a.setName(omlaList.get(i).getName());
                a.setPhone(omlaList.get(i).getPhone());
                a.setAddress(omlaList.get(i).getAddress());
                // parseDouble throws on null or non-numeric text. That ends the whole callback, so
                // every numeric field here must be present and numeric.
                a.setHasmoney(Double.parseDouble(omlaList.get(i).getHasmoney()));
                a.setId(omlaList.get(i).getId());
                a.setNotes(omlaList.get(i).getNotes());
                a.setMaxnotpaid(Double.parseDouble(omlaList.get(i).getMaxnotpaid()));
                a.setPaymoney(Double.parseDouble(omlaList.get(i).getPaymoney()));
                a.setUploaded(omlaList.get(i).getUploaded());
                a.setMandoop(omlaList.get(i).getMandoop());
                a.setAddedby(omlaList.get(i).getAddedby());

                // Tax, lat and lng are optional; when they are null the omla keeps its
                // default.
                if (omlaList.get(i).getTax() != null)
                    a.setTax(omlaList.get(i).getTax());

                if (omlaList.get(i).getLat() != null)
                    a.setLat(Double.parseDouble(omlaList.get(i).getLat()));

                if (omlaList.get(i).getLng() != null)
                    a.setLng(Double.parseDouble(omlaList.get(i).getLng()));

                // maxinvoices falls back to 1 when it is null, an empty string or the literal text
                // "null".
                if (omlaList.get(i).getMaxinvoices() != null) {
                    if (!omlaList.get(i).getMaxinvoices().equals("")) {
                        if (omlaList.get(i).getMaxinvoices() != null && !omlaList.get(i).getMaxinvoices().equals("null"))
                            a.setMaxinvoices(Integer.parseInt(omlaList.get(i).getMaxinvoices()));
                        else
                            a.setMaxinvoices(1);
                    } else
                        a.setMaxinvoices(1);
                } else
                    a.setMaxinvoices(1);

                // A client with no mandoop is always stored. An admin session stores every client. A
                // user session stores only clients whose mandoop equals the user's phone or admin id.
                // With neither session, clients that have a mandoop are skipped.
                if (omlaList.get(i).getMandoop() != null) {
                    if (SheredPrefranseHelper.getAdminData(mainActivity) != null) {
                        mainActivity.db.insert_date(a);
                    } else if (SheredPrefranseHelper.getUserData(mainActivity) != null) {
                        if (SheredPrefranseHelper.getUserData(mainActivity).getPhone().equals(omlaList.get(i).getMandoop())
                                || SheredPrefranseHelper.getUserData(mainActivity).getAdminid().equals(omlaList.get(i).getMandoop())
                        )
                            mainActivity.db.insert_date(a);
                    }
                } else {
                    mainActivity.db.insert_date(a);
                }
            }

            // Duplicates are removed only after every client has been inserted.
            mainActivity.db.removeDuplicateClients();

            // The 1 ms delays move the per-client reads to later turns of the current thread's looper,
            // after the client inserts and duplicate removal above.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // One list is reused by every client's callback, and each callback clears it first.
                // This relies on the callbacks running one at a time on the main thread.
                final List<omlatransaction2> omlatransList = new ArrayList<>();
                // Counts the clients' callbacks that have arrived, in whatever order they come.
                final int[] done = {0};
                // One read is scheduled per client. finalI captures the index each callback uses
                // to find its client in omlaList.
                for (int i = 0; i < omlaList.size(); i++) {
                    int finalI = i;
                    Handler handler2 = new Handler();

                    handler2.postDelayed(() -> {
                        DatabaseReference omlatransReference;
                        // Path is OmlaTransactions/<admin id>/<client id>. An admin uses its own id; a
                        // user uses its adminid.
                        if (SheredPrefranseHelper.getAdminData(mainActivity) != null)
                            omlatransReference = FirebaseDatabase.getInstance().getReference("OmlaTransactions").child(SheredPrefranseHelper.getAdminData(mainActivity).getId()).child(omlaList.get(finalI).getId());
                        else
                            omlatransReference = FirebaseDatabase.getInstance().getReference("OmlaTransactions").child(SheredPrefranseHelper.getUserData(mainActivity).getAdminid()).child(omlaList.get(finalI).getId());
                        // Each client's transactions are read once. The callbacks may arrive in
                        // any order.
                        omlatransReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // if there is previous items
                                if (omlatransList.size() > 0) {
                                    omlatransList.clear();
                                }
                                // The first callback to arrive deletes, before any client's
                                // transactions are inserted, so it runs once per refresh.
                                if (done[0]++ == 0) {
                                    mainActivity.db.deleteuploadedclienttrans();
                                }
                                //looping through all the nodes in Firebase database
                                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                                    // Firebase maps each transaction to omlatransaction2, whose
                                    // value and notpaid are strings.
                                    omlatransaction2 transuser1 = noteDataSnapshot.getValue(omlatransaction2.class);

                                    omlatransList.add(transuser1);

                                }

                                // Sorting

                                Collections.sort(omlatransList, new Comparator<omlatransaction2>() {
                                    // Dates are tried as "dd-MM-yyyy HH:mm:ss", then "dd-MM-yyyy",
                                    // then "ddMMyyyyhhmmss", and finally plain string order. Both
                                    // dates must parse with the same format. A date-time compared with
                                    // a date-only value falls to the second format; that format reads
                                    // only the date part of the first value, so on the same day both
                                    // compare equal.
                                    public int compare(omlatransaction2 o1, omlatransaction2 o2) {
                                        int compare = 0;
                                        SimpleDateFormat formatter;
                                        Date date1;
                                        Date date2;
                                        try {
                                            formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                                            date1 = formatter.parse(o1.getDate());
                                            date2 = formatter.parse(o2.getDate());
                                            compare = date1.compareTo(date2);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            try {
                                                formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                                date1 = formatter.parse(o1.getDate());
                                                date2 = formatter.parse(o2.getDate());
                                                compare = date1.compareTo(date2);
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                                try {
                                                    formatter = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US);
                                                    date1 = formatter.parse(o1.getDate());
                                                    date2 = formatter.parse(o2.getDate());
                                                    compare = date1.compareTo(date2);
                                                } catch (Exception e3) {
                                                    e3.printStackTrace();
                                                    compare = o1.getDate().compareTo(o2.getDate());
                                                }
                                            }
                                        }
                                        return compare;
                                    }
                                });
                                // This is the running unpaid balance, and order matters because a
                                // correction entry replaces it. Example: purchase with notpaid 100
                                // gives 100, a payment with value 30 gives 70, then a correction with
                                // notpaid 50 gives 50.
                                Double not_paid = 0.0;
                                for (int j = 0; j < omlatransList.size(); j++) {
                                    omlatransaction a = new omlatransaction();
                                    a.setId(omlatransList.get(j).getId());
                                    a.setDate(omlatransList.get(j).getDate());
                                    a.setName(omlatransList.get(j).getName());
                                    a.setInvoiceId(omlatransList.get(j).getInvoiceId());
                                    // As in the client loop, a null or non-numeric value or
                                    // notpaid throws here and ends this client's callback.
                                    a.setValue(Double.parseDouble(omlatransList.get(j).getValue()));
                                    a.setNotpaid(Double.parseDouble(omlatransList.get(j).getNotpaid()));
                                    a.setProcess(omlatransList.get(j).getProcess());
                                    a.setAddedby(omlatransList.get(j).getAddedby());
                                    a.setUploaded(omlatransList.get(j).getUploaded());

                                    // Every transaction is inserted locally, whatever its process
                                    // text.
                                    mainActivity.db.insert_date(a);

                                    // Only the first marker found in the process text applies.
                                    // Purchase and balance entries add notpaid. Payment and return
                                    // entries subtract value. A correction sets the balance outright.
                                    // Other processes are still inserted but leave the balance
                                    // unchanged.
                                    if (omlatransList.get(j).getProcess().contains("شراء")) {
                                        not_paid = not_paid + Double.parseDouble(omlatransList.get(j).getNotpaid());
                                    } else if (omlatransList.get(j).getProcess().contains("دفع")) {
                                        not_paid = not_paid - Double.parseDouble(omlatransList.get(j).getValue());
                                    } else if (omlatransList.get(j).getProcess().contains("ارجاع")
                                    ) {
                                        not_paid = not_paid - Double.parseDouble(omlatransList.get(j).getValue());
                                    } else if (omlatransList.get(j).getProcess().contains("رصيد")) {
                                        not_paid = not_paid + Double.parseDouble(omlatransList.get(j).getNotpaid());
                                    } else if (omlatransList.get(j).getProcess().contains("تصحيح")) {
                                        not_paid = Double.parseDouble(omlatransList.get(j).getNotpaid());
                                    }
                                    // This runs only after the client's last transaction. A client
                                    // with no transactions never reaches it, so its paymoney stays as
                                    // downloaded.
                                    if (j == omlatransList.size() - 1) {
                                        // The balance is written into the shared omla2 object, so
                                        // later reads of this client in omlaList see the new
                                        // paymoney.
                                        omla2 newomla = omlaList.get(finalI);
                                        newomla.setPaymoney(not_paid + "");
                                        mainActivity.db.updateData(newomla);

                                        // upload to cloud ::
                                        if (InternetConnection.checkConnection(mainActivity)) {

                                            // The cloud copy is written only when a connection is
                                            // reported and someone is logged in. The local update
                                            // above happens regardless.
                                            if (SheredPrefranseHelper.getUserData(mainActivity) != null || SheredPrefranseHelper.getAdminData(mainActivity) != null) {
                                                final omla2 u = omlaList.get(finalI);
                                                final Map<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("id", u.getId());
                                                hashMap.put("name", u.getName());
                                                hashMap.put("phone", u.getPhone());
                                                hashMap.put("address", u.getAddress());
                                                hashMap.put("notes", u.getNotes());
                                                hashMap.put("hasmoney", u.getHasmoney() + "");
                                                // Numbers are stored as strings to match the string
                                                // fields omla2 reads back.
                                                hashMap.put("paymoney", not_paid + "");
                                                hashMap.put("maxnotpaid", u.getMaxnotpaid() + "");
                                                hashMap.put("maxinvoices", u.getMaxinvoices() + "");
                                                hashMap.put("addedby", u.getAddedby());
                                                hashMap.put("uploaded", "1");
                                                hashMap.put("tax", u.getTax());
                                                hashMap.put("mandoop", u.getMandoop());
                                                hashMap.put("lat", u.getLat());
                                                hashMap.put("lng", u.getLng());


                                                // The upload path follows the same session rule as
                                                // the transactions read: the admin's own id, or the
                                                // user's adminid.
                                                if (SheredPrefranseHelper.getAdminData(mainActivity) != null)
                                                    mainActivity.reference = FirebaseDatabase.getInstance().getReference("Omla").child(SheredPrefranseHelper.getAdminData(mainActivity).getId()).child(u.getId());
                                                else
                                                    mainActivity.reference = FirebaseDatabase.getInstance().getReference("Omla").child(SheredPrefranseHelper.getUserData(mainActivity).getAdminid()).child(u.getId());

                                                // The write's result is not acted on; the refresh
                                                // carries on whether it succeeds or fails.
                                                mainActivity.reference.setValue(hashMap)
                                                        .addOnCompleteListener(task1 -> {
                                                            boolean success = task1.isSuccessful();
                                                        });

                                            }

                                        }


                                    }
                                }
                                // Completion waits for every client's callback to have arrived.
                                if (done[0] == omlaList.size()) {
                                    progressDialog.dismiss();

                                    mainActivity.getproductsfromserver(progressDialog);
                                    Toast.makeText(mainActivity, "تم تحديث بيانات العملاء بنجاح ..", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed read for any single client closes both dialogs.
                                Toast.makeText(mainActivity.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                mainActivity.dialog.dismiss();

                            }
                        });

                    }, 1);

                }
            }, 1);

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Toast.makeText(mainActivity.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            mainActivity.dialog.dismiss();
        }
    }

    /**
     * Mirrors the product node into the local table. Quantity, image and local id come from an
     * existing local row, so local stock survives the refresh.
     */
    private static class ProductRefreshListener implements ValueEventListener {
        /**
         * This list is refilled on each snapshot and indexed in the loop below.
         */
        List<product2> productsList;
        MainActivity mainActivity;
        ProgressDialog progressDialog;

        ProductRefreshListener(MainActivity mainActivity, List<product2> list, ProgressDialog progressDialog) {
            this.mainActivity = mainActivity;
            this.productsList = list;
            this.progressDialog = progressDialog;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The list is shared with the caller and refilled on each snapshot.
            if (productsList.size() > 0) {
                productsList.clear();
            }

            //looping through all the nodes in Firebase database
            for (final DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                // Firebase maps each child to product2, whose prices arrive as text.
                product2 products = noteDataSnapshot.getValue(product2.class);

                productsList.add(products);

            }
            // An empty product node leaves the local table untouched and only reports that the
            // data is empty.
            if (productsList.size() > 0) {
                for (int j = 0; j < productsList.size(); j++) {

                    product pro = new product();
                    pro.setCode_id(productsList.get(j).getCode_id());
                    pro.setName(productsList.get(j).getName());
                    pro.setDescription(productsList.get(j).getDescription());
                    // The prices go through price, so a missing price becomes 0 instead of
                    // throwing.
                    pro.setBuyprice(price(productsList.get(j).getBuyprice()));
                    pro.setSellprice(price(productsList.get(j).getSellprice()));

                    // Quantity starts at 0 and is overwritten only when a local row already exists, so
                    // new products start with zero stock.
                    pro.setQuantity(0);
                    pro.setExpiredate(productsList.get(j).getExpiredate());
                    // itemid is always 0 for products that come from the cloud.
                    pro.setItemid(0);
                    pro.setCategory(productsList.get(j).getCategory());
                    pro.setSellprice2(price(productsList.get(j).getSellprice2()));
                    pro.setSellprice3(price(productsList.get(j).getSellprice3()));


                    // A matching local row means this is an update that keeps local data; no match
                    // means a first insert.
                    Cursor res = mainActivity.db.getproductbycodeid(productsList.get(j).getCode_id());
                    if (res != null && res.getCount() > 0) {

                        while (res.moveToNext()) {
                            // Columns 9, 0 and 6 hold the image, id and quantity. Every local row with
                            // this code id gets its own update.
                            byte[] imgByte = res.getBlob(9);
                            pro.setImage(imgByte);
                            pro.setId(res.getInt(0));
                            pro.setQuantity(res.getDouble(6));
                            mainActivity.db.updateData(pro);
                        }

                    } else {
                        // first time
                        try {
                            // A failed insert is logged and skipped so the remaining products are
                            // still processed.
                            mainActivity.db.insert_date(pro);
                        } catch (Exception e) {
                            Log.d("addproduct", "" + e);
                        }
                    }
                    if (res != null) res.close();
                    // The last product closes the dialog and reports success. That happens even if
                    // some inserts failed and were only logged.
                    if (j == productsList.size() - 1) {
                        progressDialog.dismiss();

                        Toast.makeText(mainActivity, "تم تحديث بيانات المنتجات بنجاح ..", Toast.LENGTH_SHORT).show();
                    }


                }

                // The dialog was already dismissed at the last item, so this second dismiss is
                // guarded.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            } else {

                progressDialog.dismiss();
                Toast.makeText(mainActivity, " بيانات المنتجات فارغه ..", Toast.LENGTH_SHORT).show();
            }

        }

        /** A price the record leaves out or empty counts as 0. */
        private static double price(String value) {
            // For example, null, "" and "  " give 0, and "12.5" gives 12.5. Any other non-numeric
            // text still throws.
            return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Toast.makeText(mainActivity.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            mainActivity.dialog.dismiss();
        }
    }

    // ---- arranging the home's buttons

    public void arrange(View view) {
        // The dialog has fifteen boxes. Each box takes its label and state from the matching home
        // button, and boxes with no button are hidden.
        Dialog arrangeDialog = new Dialog(this);
        arrangeDialog.setContentView(R.layout.arrange_dialog);
        int[] ids = {R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5, R.id.check6, R.id.check7,
                R.id.check8, R.id.check9, R.id.check10, R.id.check11, R.id.check12, R.id.check13, R.id.check14, R.id.check15};
        CheckBox[] boxes = new CheckBox[ids.length];
        View[] views = arrangedViews();
        for (int i = 0; i < ids.length; i++) {
            boxes[i] = arrangeDialog.findViewById(ids[i]);
            if (i < views.length) {
                boxes[i].setText(((Button) views[i]).getText());
                // A box starts checked when its button is currently visible, so the dialog opens
                // showing the current layout.
                boxes[i].setChecked(views[i].getVisibility() == View.VISIBLE);
            } else {
                boxes[i].setVisibility(View.GONE);
            }
        }
        // The fifteen boxes are handed over in order, so the first box ends up in pass1, the
        // second in pass2, and so on.
        arrangeDialog.findViewById(R.id.ok).setOnClickListener(new MainActivityArrangeViewsClickListener(this, boxes[0], boxes[1],
                boxes[2], boxes[3], boxes[4], boxes[5], boxes[6], boxes[7], boxes[8], boxes[9], boxes[10], boxes[11],
                boxes[12], boxes[13], boxes[14], arrangeDialog));
        arrangeDialog.show();
    }

    /** Keeps the check boxes' choice in the screens flags (pass1 for the first box ...). */
    public void arrangeViews(CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4,
                             CheckBox checkBox5, CheckBox checkBox6, CheckBox checkBox7, CheckBox checkBox8,
                             CheckBox checkBox9, CheckBox checkBox10, CheckBox checkBox11, CheckBox checkBox12,
                             CheckBox checkBox13, CheckBox checkBox14, CheckBox checkBox15, Dialog dialog, View view) {
        // Every flag is set from its box, including hidden boxes, which matters because
        // showArrangedViews treats only a null flag as shown.
        screens flags = new screens();
        flags.setPass1(checkBox1.isChecked());
        flags.setPass2(checkBox2.isChecked());
        flags.setPass3(checkBox3.isChecked());
        flags.setPass4(checkBox4.isChecked());
        flags.setPass5(checkBox5.isChecked());
        flags.setPass6(checkBox6.isChecked());
        flags.setPass7(checkBox7.isChecked());
        flags.setPass8(checkBox8.isChecked());
        flags.setPass9(checkBox9.isChecked());
        flags.setPass10(checkBox10.isChecked());
        flags.setPass11(checkBox11.isChecked());
        flags.setPass12(checkBox12.isChecked());
        flags.setPass13(checkBox13.isChecked());
        flags.setPass14(checkBox14.isChecked());
        flags.setPass15(checkBox15.isChecked());
        // The flags are saved as JSON in the screens preferences under the key screens. apply
        // writes to disk in the background while the new layout is applied at once.
        getSharedPreferences("screens", MODE_PRIVATE).edit().putString("screens", new Gson().toJson(flags)).apply();
        showArrangedViews(flags);
        dialog.dismiss();
    }

    /**
     * This reads back the JSON that arrangeViews saved.
     */
    private screens loadScreens() {
        String json = getSharedPreferences("screens", MODE_PRIVATE).getString("screens", null);
        // With nothing saved yet this returns a fresh screens object, so the buttons follow its
        // default flags.
        return json == null ? new screens() : new Gson().fromJson(json, screens.class);
    }

    /** A null flag (never arranged) shows the button. */
    private void showArrangedViews(screens flags) {
        // The flags are read into a 15-slot array, but only the first fourteen are used, one per
        // arranged view.
        Boolean[] shown = {flags.getPass1(), flags.getPass2(), flags.getPass3(), flags.getPass4(), flags.getPass5(),
                flags.getPass6(), flags.getPass7(), flags.getPass8(), flags.getPass9(), flags.getPass10(),
                flags.getPass11(), flags.getPass12(), flags.getPass13(), flags.getPass14(), flags.getPass15()};
        View[] views = arrangedViews();
        for (int i = 0; i < views.length; i++) {
            // For example, pass3 set to false hides the oil button at index 2, while null or true
            // shows it.
            views[i].setVisibility(shown[i] == null || shown[i] ? View.VISIBLE : View.GONE);
        }
    }
}
