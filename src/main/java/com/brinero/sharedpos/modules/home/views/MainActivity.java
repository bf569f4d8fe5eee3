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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brinero.sharedpos.R;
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
import com.brinero.sharedpos.modules.omlatransactions.views.omlatransactions;
import com.brinero.sharedpos.modules.repair.views.customerRepair;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.views.sales;
import com.brinero.sharedpos.modules.settings.models.screens;
import com.brinero.sharedpos.modules.visits.views.allvisites;
import com.brinero.sharedpos.utils.BackupHelper;
import com.brinero.sharedpos.utils.ShareHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The home screen: a button per screen, the refresh of clients and products from the cloud, the
 * arrangement of the home's buttons, and the connection to the POS printer.
 */
public class MainActivity extends AppCompatActivity {

    public static IMyBinder binder;
    public static boolean ISCONNECT;
    public static final String DISCONNECT = "com.brinero.sharedpos.DISCONNECT";
    public static PosPrinterDev.PortType portType;

    DataBaseHelper db;
    DatabaseReference reference;
    Dialog dialog;
    LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = new DataBaseHelper(this);
        showArrangedViews(loadScreens());
        connectPrinter();
        autoBackup();
    }

    /** The home's buttons that the arrange dialog shows or hides, in its check boxes' order. */
    private View[] arrangedViews() {
        return new View[]{findViewById(R.id.refresh_clients)
                // monitor and visits
                , findViewById(R.id.visits)
                // fuel sale
                , findViewById(R.id.oil)
                // exchanges and backup
                , findViewById(R.id.exchanges), findViewById(R.id.backup)
                // invoices, returns and the cash box
                , findViewById(R.id.sales_invoices), findViewById(R.id.back_invoices)
                , findViewById(R.id.back_buy_invoices), findViewById(R.id.moneybox_report)
                // sales screen
                , findViewById(R.id.sales)
                // client accounts and repairs
                , findViewById(R.id.client_accounts), findViewById(R.id.repairs)
                // admin dashboard
                , findViewById(R.id.dashboard)
                // location sharing
                , findViewById(R.id.share_location)
        };
    }

    // ---- monitor and visits

    public void visits(View view) {
        startActivity(new Intent(this, allvisites.class));
    }

    // ---- fuel sale

    public void oil(View view) {
        startActivity(new Intent(this, oilproducts.class));
    }

    // ---- exchanges and backup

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
        long due = BackupHelper.getLastAutoBackupTime(this) + BackupHelper.getAutoBackupInterval(this) * 3600000L;
        File dbFile = DataBaseHelper.databaseFile();
        boolean user = SheredPrefranseHelper.getUserData(this) != null;
        String phone = user ? SheredPrefranseHelper.getUserData(this).getPhone()
                : SheredPrefranseHelper.getAdminData(this) != null ? SheredPrefranseHelper.getAdminData(this).getId() : null;
        if (!BackupHelper.getAutoBackupEnabled(this) || System.currentTimeMillis() < due || phone == null || !dbFile.exists()) return;
        DatabaseReference node = FirebaseDatabase.getInstance().getReference(user ? "Users" : "admins").child(phone);
        new Thread(() -> {
            try {
                String boundary = "----Backup" + System.currentTimeMillis();
                HttpURLConnection conn = (HttpURLConnection) new URL(backup.BASE_API_URL + "upload.php?phone=" + URLEncoder.encode(phone, "UTF-8")).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"database\"; filename=\"Database.db\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                FileInputStream fis = new FileInputStream(dbFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) dos.write(buffer, 0, bytesRead);
                fis.close();
                dos.writeBytes("\r\n--" + boundary + "--\r\n");
                dos.close();
                JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                conn.disconnect();
                if (json.getBoolean("success")) {
                    String date = new SimpleDateFormat("dd-MM-yyyy/HH:mm:ss", Locale.US).format(new Date());
                    node.child("databaseurl").setValue(json.getString("url"))
                            .addOnSuccessListener(v -> node.child("databaseupdate").setValue(date));
                    BackupHelper.setLastAutoBackupTime(this, System.currentTimeMillis());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    // ---- invoices, returns and the cash box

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
        String period = moneyList.isEmpty() ? "" : moneyList.get(0).getDate() + " - " + moneyList.get(moneyList.size() - 1).getDate();
        String name = new Moneyboxreport().setMoneyboxreport(this, moneyList, period);
        File pdf = new File(Environment.getExternalStorageDirectory(), "cashpos/" + name + ".pdf");
        if (pdf.exists()) ShareHelper.share(this, pdf.getPath(), "application/pdf", "تقرير الخزينه");
    }

    // ---- sales screen

    public void sales(View view) {
        startActivity(new Intent(this, sales.class));
    }

    // ---- client accounts and repairs

    /** Picks a client, then opens its account. */
    public void client_accounts(View view) {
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

    // ---- admin dashboard

    /** The admin's dashboard, for a signed-in admin only. */
    public void dashboard(View view) {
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
        User user = SheredPrefranseHelper.getUserData(this);
        if (user == null) {
            Toast.makeText(this, "لا يوجد بيانات مستخدم !", Toast.LENGTH_SHORT).show();
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationListener != null) {
            manager.removeUpdates(locationListener);
            locationListener = null;
            Toast.makeText(this, "تم ايقاف مشاركه الموقع", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Android 12 asks for the fine location only together with the coarse one.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        DatabaseReference node = FirebaseDatabase.getInstance().getReference("Locations").child(user.getAdminid()).child(user.getPhone());
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Date time = new Date(location.getTime());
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
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
        Toast.makeText(this, "تم تفعيل مشاركه الموقع", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) share_location(null);
    }

    /** The sharing ends with the home screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationListener != null) ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    // ---- printer

    /** Connects to the network printer whose address the setting printer.address gives. */
    private void connectPrinter() {
        if (ISCONNECT) return;
        String[] address = System.getProperty("printer.address", "127.0.0.1:9100").split(":");
        binder = new NetPrinterBinder();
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
        dialog = new AlertDialog.Builder(this)
                .setMessage("تحديث بيانات العملاء والمنتجات من السيرفر ؟")
                .setPositiveButton("تحديث", (d, which) -> {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("انتظر ...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    FirebaseDatabase.getInstance().getReference("Omla").child(adminId())
                            .addListenerForSingleValueEvent(new MainActivity$11(this, new ArrayList<>(), progressDialog));
                })
                .setNegativeButton("الغاء", null)
                .show();
    }

    void getproductsfromserver(ProgressDialog progressDialog) {
        progressDialog.show();
        String phone = SheredPrefranseHelper.getUserData(this) != null
                ? SheredPrefranseHelper.getUserData(this).getPhone() : adminId();
        FirebaseDatabase.getInstance().getReference("database").child(adminId()).child(phone).child("products")
                .addListenerForSingleValueEvent(new MainActivity$12(this, new ArrayList<>(), progressDialog));
    }

    private String adminId() {
        if (SheredPrefranseHelper.getAdminData(this) != null)
            return SheredPrefranseHelper.getAdminData(this).getId();
        return SheredPrefranseHelper.getUserData(this).getAdminid();
    }

    // ---- arranging the home's buttons

    public void arrange(View view) {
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
                boxes[i].setChecked(views[i].getVisibility() == View.VISIBLE);
            } else {
                boxes[i].setVisibility(View.GONE);
            }
        }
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
        getSharedPreferences("screens", MODE_PRIVATE).edit().putString("screens", new Gson().toJson(flags)).apply();
        showArrangedViews(flags);
        dialog.dismiss();
    }

    private screens loadScreens() {
        String json = getSharedPreferences("screens", MODE_PRIVATE).getString("screens", null);
        return json == null ? new screens() : new Gson().fromJson(json, screens.class);
    }

    /** A null flag (never arranged) shows the button. */
    private void showArrangedViews(screens flags) {
        Boolean[] shown = {flags.getPass1(), flags.getPass2(), flags.getPass3(), flags.getPass4(), flags.getPass5(),
                flags.getPass6(), flags.getPass7(), flags.getPass8(), flags.getPass9(), flags.getPass10(),
                flags.getPass11(), flags.getPass12(), flags.getPass13(), flags.getPass14(), flags.getPass15()};
        View[] views = arrangedViews();
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(shown[i] == null || shown[i] ? View.VISIBLE : View.GONE);
        }
    }
}
