/*
 * Manages the local database file kept at a fixed path on external storage. It can share the file
 * through another app, upload it as a multipart POST to a backup server, download a replacement,
 * list the copies the server holds and change the auto-backup settings stored by BackupHelper. An
 * upload sends the file, gets a download URL from the server's JSON reply, and writes that URL and
 * a timestamp under the signed-in account's Firebase node. A download reads that same node back
 * and fetches from the stored URL, so a restore only finds what a completed upload recorded.
 * Network work runs on plain background threads, and every view change is posted back through
 * runOnUiThread. The account key comes from saved user data first and admin data second, and it is
 * used for both the server query strings and the Firebase paths.
 */
package com.brinero.sharedpos.modules.backup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.login.models.User;
import com.brinero.sharedpos.utils.BackupHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class backup extends AppCompatActivity {

    /**
     * The server root can be overridden with the backup.url system property. Every endpoint is
     * appended straight onto it, for example "upload.php?phone=...", so the value must end with a
     * slash.
     */
    public static final String BASE_API_URL = System.getProperty("backup.url", "https://backup-server.example/sharedpos/api/");
    /**
     * Must match the authority of a FileProvider declared for this app, or getUriForFile fails
     * when the file is shared.
     */
    private static final String AUTHORITY = "com.brinero.sharedpos.fileprovider";

    /**
     * Set by send_server just before its upload thread starts and read later in the Firebase
     * success callbacks, so it points at the node of the account that started the latest upload.
     */
    DatabaseReference database_reference;
    ProgressBar progress;

    LinearLayout uploadProgressLayout;
    ProgressBar uploadProgressBar;
    TextView uploadProgressText;

    LinearLayout downloadProgressLayout;
    ProgressBar downloadProgressBar;
    TextView downloadProgressText;

    ProgressBar listProgress;
    TextView noBackupsText;
    LinearLayout backupsContainer;

    /**
     * Two fixed slots, which loadBackupList fills only for server entries whose names contain
     * backup_1 or backup_2.
     */
    LinearLayout backup1Layout, backup2Layout;
    TextView backup1Name, backup1Date, backup1Size;
    TextView backup2Name, backup2Date, backup2Size;

    SwitchCompat autoBackupSwitch;
    TextView autoBackupStatus;
    LinearLayout intervalLayout;
    RadioGroup intervalRadioGroup;
    RadioButton radio24h, radio12h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // Initialize views
        progress = findViewById(R.id.progress);
        uploadProgressLayout = findViewById(R.id.upload_progress_layout);
        uploadProgressBar = findViewById(R.id.upload_progress_bar);
        uploadProgressText = findViewById(R.id.upload_progress_text);
        downloadProgressLayout = findViewById(R.id.download_progress_layout);
        downloadProgressBar = findViewById(R.id.download_progress_bar);
        downloadProgressText = findViewById(R.id.download_progress_text);
        listProgress = findViewById(R.id.list_progress);
        noBackupsText = findViewById(R.id.no_backups_text);
        backupsContainer = findViewById(R.id.backups_container);
        backup1Layout = findViewById(R.id.backup1_layout);
        backup2Layout = findViewById(R.id.backup2_layout);
        backup1Name = findViewById(R.id.backup1_name);
        backup1Date = findViewById(R.id.backup1_date);
        backup1Size = findViewById(R.id.backup1_size);
        backup2Name = findViewById(R.id.backup2_name);
        backup2Date = findViewById(R.id.backup2_date);
        backup2Size = findViewById(R.id.backup2_size);

        // Auto-backup views
        autoBackupSwitch = findViewById(R.id.auto_backup_switch);
        autoBackupStatus = findViewById(R.id.auto_backup_status);
        intervalLayout = findViewById(R.id.interval_layout);
        intervalRadioGroup = findViewById(R.id.interval_radio_group);
        radio24h = findViewById(R.id.radio_24h);
        radio12h = findViewById(R.id.radio_12h);

        // Setup auto-backup controls
        boolean isAutoEnabled = BackupHelper.getAutoBackupEnabled(this);
        autoBackupSwitch.setChecked(isAutoEnabled);
        intervalLayout.setVisibility(isAutoEnabled ? View.VISIBLE : View.GONE);
        updateAutoBackupStatus(isAutoEnabled);

        // Set saved interval
        int savedInterval = BackupHelper.getAutoBackupInterval(this);
        if (savedInterval == 12) {
            radio12h.setChecked(true);
        } else {
            radio24h.setChecked(true);
        }

        // Switch listener
        autoBackupSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Saves the flag, shows or hides the interval choices to match, and rebuilds the
            // status text from the values BackupHelper has stored.
            BackupHelper.setAutoBackupEnabled(this, isChecked);
            intervalLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            updateAutoBackupStatus(isChecked);

            if (isChecked) {
                Toast.makeText(this, "تم تفعيل النسخ الاحتياطي التلقائي", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "تم إيقاف النسخ الاحتياطي التلقائي", Toast.LENGTH_SHORT).show();
            }
        });

        // Radio listener
        intervalRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_12h) {
                BackupHelper.setAutoBackupInterval(this, 12);
                Toast.makeText(this, "سيتم النسخ كل 12 ساعة (مرتين يوميا)", Toast.LENGTH_SHORT).show();
            } else {
                BackupHelper.setAutoBackupInterval(this, 24);
                Toast.makeText(this, "سيتم النسخ كل 24 ساعة (مرة يوميا)", Toast.LENGTH_SHORT).show();
            }
            updateAutoBackupStatus(true);
        });

        // Load backup list
        loadBackupList();
    }

    /**
     * Builds the status text from the interval and last auto-backup time stored by BackupHelper.
     * The second line with the time is added only when that time is positive, so a stored 0 reads
     * as never having run. An interval of 12 gives the "كل 12 ساعة" wording, and any other value
     * gives the 24-hour wording.
     */
    private void updateAutoBackupStatus(boolean enabled) {
        if (enabled) {
            int interval = BackupHelper.getAutoBackupInterval(this);
            long lastBackup = BackupHelper.getLastAutoBackupTime(this);

            String intervalText = interval == 12 ? "كل 12 ساعة" : "كل 24 ساعة";
            String lastBackupText = "";

            if (lastBackup > 0) {
                // Locale.US keeps Western digits in the formatted time whatever the device locale
                // is.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                lastBackupText = "\nآخر نسخ تلقائي: " + sdf.format(new Date(lastBackup));
            }

            autoBackupStatus.setText("مفعل - " + intervalText + " عند فتح التطبيق" + lastBackupText);
            autoBackupStatus.setTextColor(getResources().getColor(R.color.success_green));
        } else {
            autoBackupStatus.setText("النسخ التلقائي غير مفعل");
            autoBackupStatus.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Upload, sharing and the existence check all read this path. getDatabaseDir below must name
     * the same folder, because downloads write Database.db into it.
     */
    private String getDatabasePath() {
        return Environment.getExternalStorageDirectory() + "/cashpos/database/Database.db";
    }

    private File getDatabaseDir() {
        return new File(Environment.getExternalStorageDirectory(), "cashpos/database");
    }

    /**
     * Button handler that takes the clicked View and only opens the share chooser through
     * openFolder; nothing is emailed directly.
     */
    public void send_email(View view) {
        openFolder();
    }

    /**
     * Wraps the database file in a content URI from the FileProvider and offers it through
     * ACTION_SEND to any app that accepts an octet-stream. The read-grant flag lets the chosen app
     * open that URI for this one share.
     */
    private void openFolder() {
        File internalFile = new File(getDatabasePath());
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), AUTHORITY, internalFile);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("application/octet-stream");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "قم بعمل مشاركه لملف قاعدة البيانات "));
    }

    /**
     * Returns the saved user's phone when user data exists, otherwise the saved admin's id,
     * otherwise null. Callers treat null as no signed-in account and stop. A user record therefore
     * wins when both are saved.
     */
    private String getUserPhone() {
        if (SheredPrefranseHelper.getUserData(getBaseContext()) != null) {
            return SheredPrefranseHelper.getUserData(getBaseContext()).getPhone();
        } else if (SheredPrefranseHelper.getAdminData(getBaseContext()) != null) {
            return SheredPrefranseHelper.getAdminData(getBaseContext()).getId();
        }
        return null;
    }

    /**
     * Button handler that uploads the database. It resolves the account the same way getUserPhone
     * does, but also stores the matching Firebase node, Users/<phone> or admins/<id>, in
     * database_reference for the callbacks that run after the upload.
     */
    public void send_server(View view) {
        String phone;
        if (SheredPrefranseHelper.getUserData(getBaseContext()) != null) {
            phone = SheredPrefranseHelper.getUserData(getBaseContext()).getPhone();
            database_reference = FirebaseDatabase.getInstance().getReference("Users").child(phone);
        } else if (SheredPrefranseHelper.getAdminData(getBaseContext()) != null) {
            phone = SheredPrefranseHelper.getAdminData(getBaseContext()).getId();
            database_reference = FirebaseDatabase.getInstance().getReference("admins").child(phone);
        } else {
            Toast.makeText(getBaseContext(), "لا يوجد بيانات مستخدم!", Toast.LENGTH_LONG).show();
            return;
        }

        // Check if database file exists
        File dbFile = new File(getDatabasePath());
        // Stops before any view or network work when the file is absent, so no upload progress
        // panel is left showing.
        if (!dbFile.exists()) {
            Toast.makeText(getBaseContext(), "لا يوجد ملف قاعدة بيانات!", Toast.LENGTH_LONG).show();
            return;
        }

        // Show progress
        uploadProgressLayout.setVisibility(View.VISIBLE);
        uploadProgressBar.setProgress(0);
        uploadProgressText.setText("جاري الرفع... 0%");

        // Upload to PHP server
        final String userPhone = phone;
        // Read once before the thread starts, and the percentages below divide by it. An empty
        // file never reaches that division because the first read returns -1.
        final long fileSize = dbFile.length();

        // Network calls are not allowed on Android's main thread, so the upload runs here and
        // touches views only inside runOnUiThread.
        new Thread(() -> {
            try {
                // The time suffix makes the boundary string. The body written below is a single
                // part: the boundary line, the part headers, a blank line, the raw file bytes, a
                // CRLF, and the closing boundary with trailing hyphens.
                String boundary = "----WebKitFormBoundary" + System.currentTimeMillis();
                String lineEnd = "\r\n";
                String twoHyphens = "--";

                URL url = new URL(BASE_API_URL + "upload.php?phone=" + URLEncoder.encode(userPhone, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // Allows 30 seconds to connect and up to 2 minutes between reads while waiting for
                // the server's reply.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(120000);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                // Write file field
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                // The server receives the file under the form field name database, always with the
                // filename Database.db.
                dos.writeBytes("Content-Disposition: form-data; name=\"database\"; filename=\"Database.db\"" + lineEnd);
                dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                dos.writeBytes(lineEnd);

                FileInputStream fis = new FileInputStream(dbFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                long totalUploaded = 0;

                while ((bytesRead = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, bytesRead);
                    totalUploaded += bytesRead;

                    // The multiplication is done on a long before dividing, so large files don't
                    // overflow. For a 10000-byte file, the first 4096-byte chunk gives 409600 /
                    // 10000 = 40 percent. A UI update is posted after every chunk.
                    final int progress = (int) ((totalUploaded * 100) / fileSize);
                    final long uploaded = totalUploaded;
                    runOnUiThread(() -> {
                        uploadProgressBar.setProgress(progress);
                        uploadProgressText.setText("جاري الرفع... " + progress + "% (" +
                                formatSize(uploaded) + " / " + formatSize(fileSize) + ")");
                    });
                }

                fis.close();

                // The CRLF ends the file bytes, then the boundary with two trailing hyphens marks
                // the end of the multipart body.
                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                dos.flush();
                dos.close();

                // The file is fully sent at this point, but getResponseCode below still blocks
                // until the server answers, so the bar shows 100 with a saving message meanwhile.
                runOnUiThread(() -> {
                    uploadProgressBar.setProgress(100);
                    uploadProgressText.setText("جاري حفظ البيانات على السيرفر...");
                });

                int responseCode = conn.getResponseCode();

                // Any status other than 200 is reported with its code, and nothing is written to
                // Firebase.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    // The reply must be a JSON object with a boolean success. On success a url
                    // string is required; on failure an optional message is shown in place of the
                    // default text.
                    JSONObject jsonResponse = new JSONObject(response.toString());

                    if (jsonResponse.getBoolean("success")) {
                        String downloadUrl = jsonResponse.getString("url");

                        // Save URL to Firebase
                        Calendar calendar = Calendar.getInstance();
                        Date c = calendar.getTime();
                        SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy/HH:mm:ss", Locale.US);
                        String formattedDate2 = df2.format(c);
                        // Shared by both Firebase writes, so a failure of either shows the same
                        // text. Task listeners added without an executor run on the main thread,
                        // which is why this one touches views directly.
                        OnFailureListener notSaved = e -> {
                            uploadProgressText.setText("فشل - تأكد من اتصالك بالانترنت");
                            Toast.makeText(getBaseContext(), "فشل تسجيل النسخه الاحتياطيه تأكد من اتصالك بالانترنت!", Toast.LENGTH_LONG).show();
                        };

                        // The two writes are chained, so the timestamp is stored only after the
                        // URL write succeeds, and success is shown only when both have succeeded.
                        database_reference.child("databaseurl").setValue(downloadUrl).addOnSuccessListener(aVoid -> {
                            database_reference.child("databaseupdate").setValue(formattedDate2).addOnSuccessListener(aVoid1 -> {
                                runOnUiThread(() -> {
                                    uploadProgressText.setText("تم الرفع بنجاح!");
                                    Toast.makeText(getBaseContext(), "تم الاحتفاظ بالنسخه الاحتياطيه", Toast.LENGTH_LONG).show();
                                    // Reloads the server list so the new copy appears, and hides
                                    // the progress panel two seconds later.
                                    loadBackupList(); // Refresh backup list
                                    uploadProgressLayout.postDelayed(() -> {
                                        uploadProgressLayout.setVisibility(View.GONE);
                                    }, 2000);
                                });
                            }).addOnFailureListener(notSaved);
                        }).addOnFailureListener(notSaved);
                    } else {
                        String message = jsonResponse.optString("message", "فشل رفع النسخة الاحتياطية");
                        runOnUiThread(() -> {
                            uploadProgressText.setText("فشل: " + message);
                            Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                        });
                    }
                } else {
                    runOnUiThread(() -> {
                        uploadProgressText.setText("فشل الرفع - كود: " + responseCode);
                        Toast.makeText(getBaseContext(), "فشل تسجيل النسخه الاحتياطيه - كود: " + responseCode, Toast.LENGTH_LONG).show();
                    });
                }

                // The catch below posts the same generic connection failure for any error,
                // including an unparsable reply or a missing success or url field.
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    uploadProgressText.setText("فشل - تأكد من اتصالك بالانترنت");
                    Toast.makeText(getBaseContext(), "فشل تسجيل النسخه الاحتياطيه تأكد من اتصالك بالانترنت!", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Button handler that first queries list.php only to describe the latest copy in the
     * confirmation dialog. The actual download later uses the URL stored in Firebase, not this
     * list.
     */
    public void download_server(View view) {
        String phone = getUserPhone();
        if (phone == null) {
            Toast.makeText(this, "لا يوجد بيانات مستخدم!", Toast.LENGTH_LONG).show();
            return;
        }

        // Fetch latest backup info and show confirmation
        progress.setVisibility(View.VISIBLE);

        new Thread(() -> {
            try {
                URL url = new URL(BASE_API_URL + "list.php?phone=" + URLEncoder.encode(phone, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.connect();

                String backupInfo = "";
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    JSONObject json = new JSONObject(response.toString());
                    // The dialog gets a date and size only when success is true and the array is
                    // not empty. Every other outcome, including any exception, still shows the
                    // dialog without details.
                    if (json.getBoolean("success")) {
                        JSONArray backups = json.getJSONArray("backups");
                        if (backups.length() > 0) {
                            // The last element of the array is treated as the latest copy.
                            JSONObject latest = backups.getJSONObject(backups.length() - 1);
                            String date = latest.getString("date");
                            long size = latest.getLong("size");
                            backupInfo = "\n\nتاريخ النسخة: " + date + "\nالحجم: " + formatSize(size);
                        }
                    }
                }
                conn.disconnect();

                final String info = backupInfo;
                // The dialog must be built on the UI thread, so the details are handed back
                // through runOnUiThread.
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    showDownloadConfirmDialog(info);
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    showDownloadConfirmDialog("");
                });
            }
        }).start();
    }

    /**
     * The dialog is not cancelable, so only its buttons dismiss it. Its text warns that the
     * current database will be replaced and appends the details from download_server, which may be
     * empty.
     */
    private void showDownloadConfirmDialog(String backupInfo) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("تاكيد تنزيل النسخة الاحتياطية");
        alertDialog.setMessage("هل تريد تنزيل اخر نسخة احتياطية من السيرفر؟\nسيتم استبدال قاعدة البيانات الحالية." + backupInfo);

        alertDialog.setPositiveButton("تنزيل", (dialogInterface, i) -> {
            progress.setVisibility(View.VISIBLE);

            // Reads the account's Firebase node once with a single-value listener and maps it to
            // User or adminmodel, depending on which saved data exists. It uses the same
            // user-first order as getUserPhone.
            if (SheredPrefranseHelper.getUserData(getBaseContext()) != null) {
                DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                        .getReference("Users")
                        .child(SheredPrefranseHelper.getUserData(this).getPhone());

                databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        progress.setVisibility(View.GONE);
                        // Both databaseupdate and databaseurl must be set, and send_server writes
                        // them only after the server accepted an upload. Otherwise the user is
                        // told no backup exists.
                        if (user != null && user.getDatabaseupdate() != null && user.getDatabaseurl() != null) {
                            downloadfile(user.getDatabaseurl());
                        } else {
                            Toast.makeText(backup.this, "لا توجد نسخة احتياطية على السيرفر!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(backup.this, "فشل الاتصال بالسيرفر!", Toast.LENGTH_LONG).show();
                    }
                });
            } else if (SheredPrefranseHelper.getAdminData(getBaseContext()) != null) {
                DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                        .getReference("admins")
                        .child(SheredPrefranseHelper.getAdminData(this).getId());

                databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        adminmodel user = dataSnapshot.getValue(adminmodel.class);
                        progress.setVisibility(View.GONE);
                        // Same check as for users, against the admins node that send_server writes
                        // for admin accounts.
                        if (user != null && user.getDatabaseupdate() != null && user.getDatabaseurl() != null) {
                            downloadfile(user.getDatabaseurl());
                        } else {
                            Toast.makeText(backup.this, "لا توجد نسخة احتياطية على السيرفر!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(backup.this, "فشل الاتصال بالسيرفر!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Cancelling does nothing else: no download starts and the database stays as it is.
        alertDialog.setNegativeButton("الغاء", (dialogInterface, i) -> {});

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Streams the file at downloadUrl into Database.db.download beside the database, then renames
     * it over Database.db. The current file stays unchanged unless the whole body arrived and the
     * rename worked. Progress and results are posted to the UI thread.
     */
    final void downloadfile(String downloadUrl) {
        downloadProgressLayout.setVisibility(View.VISIBLE);
        downloadProgressBar.setProgress(0);
        downloadProgressText.setText("جاري التنزيل... 0%");

        new Thread(() -> {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(120000);
                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // getContentLength returns -1 when the server sends no length. The loop then
                    // shows only the running byte count instead of a percentage.
                    long totalSize = conn.getContentLength();

                    File rootPath = getDatabaseDir();
                    // Creates the folder on a first restore so the output stream below can open
                    // its file.
                    if (!rootPath.exists()) {
                        rootPath.mkdirs();
                    }

                    File localFile = new File(rootPath, "Database.db");
                    // Written beside the database, which it replaces only once it has all arrived.
                    File downloadFile = new File(rootPath, "Database.db.download");

                    InputStream inputStream = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(downloadFile);

                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    long totalDownloaded = 0;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                        totalDownloaded += bytesRead;

                        // Same long arithmetic as the upload: 8192 bytes of a 16384-byte body
                        // gives 819200 / 16384 = 50 percent.
                        if (totalSize > 0) {
                            final int progress = (int) ((totalDownloaded * 100) / totalSize);
                            final long downloaded = totalDownloaded;
                            runOnUiThread(() -> {
                                downloadProgressBar.setProgress(progress);
                                downloadProgressText.setText("جاري التنزيل... " + progress + "% (" +
                                        formatSize(downloaded) + " / " + formatSize(totalSize) + ")");
                            });
                        } else {
                            final long downloaded = totalDownloaded;
                            runOnUiThread(() -> {
                                downloadProgressText.setText("جاري التنزيل... " + formatSize(downloaded));
                            });
                        }
                    }

                    fos.flush();
                    fos.close();
                    inputStream.close();
                    // A failed rename becomes an IOException, so the catch reports the generic
                    // failure and the old database is kept.
                    if (!downloadFile.renameTo(localFile)) {
                        throw new IOException("Database.db not replaced");
                    }

                    // Cleared only after the new file is in place; every key in the sync_prefs
                    // preferences is removed.
                    getSharedPreferences("sync_prefs", MODE_PRIVATE).edit().clear().apply();

                    runOnUiThread(() -> {
                        downloadProgressBar.setProgress(100);
                        downloadProgressText.setText("تم التنزيل بنجاح!");
                        Toast.makeText(this, "تم تحميل قاعده البيانات بنجاح!", Toast.LENGTH_SHORT).show();
                        downloadProgressLayout.postDelayed(() -> {
                            downloadProgressLayout.setVisibility(View.GONE);
                        }, 2000);
                    });

                } else {
                    // A non-200 answer writes nothing to disk and shows the status code.
                    runOnUiThread(() -> {
                        downloadProgressText.setText("فشل التنزيل - كود: " + responseCode);
                        Toast.makeText(this, "فشل تحميل النسخة - كود: " + responseCode, Toast.LENGTH_LONG).show();
                    });
                }

                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    downloadProgressText.setText("فشل - تأكد من اتصالك بالانترنت");
                    Toast.makeText(this, "حدثت مشكله في تحميل قاعده البيانات تأكد من اتصالك بالانترنت!", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Button handler that reloads the list of server copies.
     */
    public void refresh_backups(View view) {
        loadBackupList();
    }

    /**
     * Asks list.php for the account's copies and maps them into the two fixed slots. Names
     * containing backup_1 go to the first slot, names containing backup_2 go to the second, which
     * is labelled as newest, and any other name is ignored. With no account it only changes the
     * message text.
     */
    private void loadBackupList() {
        String phone = getUserPhone();
        if (phone == null) {
            noBackupsText.setText("لا يوجد بيانات مستخدم");
            return;
        }

        // The spinner replaces both the empty message and the list while the request runs, and
        // every branch below hides it again.
        listProgress.setVisibility(View.VISIBLE);
        noBackupsText.setVisibility(View.GONE);
        backupsContainer.setVisibility(View.GONE);

        new Thread(() -> {
            try {
                URL url = new URL(BASE_API_URL + "list.php?phone=" + URLEncoder.encode(phone, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                // Both timeouts are 10 seconds here, against the 30 and 120 seconds used for file
                // transfers.
                conn.setReadTimeout(10000);
                conn.connect();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    JSONObject json = new JSONObject(response.toString());
                    if (json.getBoolean("success")) {
                        JSONArray backups = json.getJSONArray("backups");
                        // Whether the empty-list message appears depends on the server's count
                        // field, not on the array's length.
                        int count = json.getInt("count");

                        runOnUiThread(() -> {
                            listProgress.setVisibility(View.GONE);

                            if (count == 0) {
                                noBackupsText.setVisibility(View.VISIBLE);
                                noBackupsText.setText("لا توجد نسخ احتياطية على السيرفر");
                                backupsContainer.setVisibility(View.GONE);
                            } else {
                                noBackupsText.setVisibility(View.GONE);
                                backupsContainer.setVisibility(View.VISIBLE);

                                // Reset
                                backup1Layout.setVisibility(View.GONE);
                                backup2Layout.setVisibility(View.GONE);

                                // JSON errors while filling the slots are caught here on the UI
                                // thread, and slots filled before the error stay visible.
                                try {
                                    for (int i = 0; i < backups.length(); i++) {
                                        JSONObject b = backups.getJSONObject(i);
                                        String name = b.getString("name");
                                        String date = b.getString("date");
                                        long size = b.getLong("size");

                                        if (name.contains("backup_1")) {
                                            backup1Layout.setVisibility(View.VISIBLE);
                                            backup1Name.setText("النسخة الأولى");
                                            backup1Date.setText("التاريخ: " + date);
                                            backup1Size.setText("الحجم: " + formatSize(size));
                                        } else if (name.contains("backup_2")) {
                                            backup2Layout.setVisibility(View.VISIBLE);
                                            backup2Name.setText("النسخة الثانية (الأحدث)");
                                            backup2Date.setText("التاريخ: " + date);
                                            backup2Size.setText("الحجم: " + formatSize(size));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            listProgress.setVisibility(View.GONE);
                            noBackupsText.setVisibility(View.VISIBLE);
                            noBackupsText.setText("فشل تحميل قائمة النسخ");
                        });
                    }
                } else {
                    runOnUiThread(() -> {
                        listProgress.setVisibility(View.GONE);
                        noBackupsText.setVisibility(View.VISIBLE);
                        noBackupsText.setText("فشل الاتصال بالسيرفر");
                    });
                }

                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    listProgress.setVisibility(View.GONE);
                    noBackupsText.setVisibility(View.VISIBLE);
                    noBackupsText.setText("فشل الاتصال - تأكد من الانترنت");
                });
            }
        }).start();
    }

    /**
     * Uses 1024-based units, and Locale.US keeps the decimal point a dot. For example, 500 gives
     * "500 B", 1536 gives "1.5 KB" and 2621440 gives "2.50 MB".
     */
    private String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        } else {
            return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0));
        }
    }

    /**
     * Layout button handler that behaves like the system back button.
     */
    public void go_home(View view) {
        onBackPressed();
    }
}
