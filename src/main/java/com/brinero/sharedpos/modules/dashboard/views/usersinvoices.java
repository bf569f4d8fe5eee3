/*
 * Shows the sell invoices of every user linked to the logged-in admin, with a rep picker, a date
 * range, an invoice count and a sales total. Loading runs as a chain. loadReps reads all users
 * once and keeps those whose adminid matches the stored admin id. fillRepSpinner then builds the
 * picker, and loadInvoices fires one read per rep, calling finishLoading when the last read
 * answers. Every loaded invoice stays in masterList. applyFilter rebuilds filteredList from it,
 * and that is the same list object the adapter shows, so each filter, clear or load completion
 * redraws rows and totals without reading the database again.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.DateUtil;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.dashboard.models.sellproduct2;
import com.brinero.sharedpos.modules.dashboard.models.usersinvoice;
import com.brinero.sharedpos.modules.dashboard.wedgits.usersinvoiceAdapter;
import com.brinero.sharedpos.modules.login.models.User;
import com.brinero.sharedpos.utils.Round;
import com.brinero.sharedpos.utils.SearchableSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class usersinvoices extends AppCompatActivity {

    SearchableSpinner repSpinner;
    TextView dateFrom, dateTo, totalCount, totalAmount;
    ListView listView;
    ProgressBar progress;

    List<User> repList = new ArrayList<>();
    /**
     * Filled only by loadInvoices and never changed by filtering, so clearing the filters brings
     * every invoice back.
     */
    List<usersinvoice> masterList = new ArrayList<>();   // كل الفواتير
    /**
     * Passed to the adapter in onCreate. applyFilter clears and refills this same instance instead
     * of replacing it.
     */
    List<usersinvoice> filteredList = new ArrayList<>(); // بعد الفلتر

    usersinvoiceAdapter adapter;
    /**
     * Index 0 is the "all" entry and index i+1 is repList entry i. Stays null until the users read
     * succeeds.
     */
    String[] repNames;

    /**
     * Date-only pattern used for both the picker bounds and invoice dates. parse reads only the
     * leading part of the text, so an invoice date followed by a time still parses to midnight of
     * its day.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersinvoices);

        repSpinner = findViewById(R.id.rep_spinner);
        dateFrom = findViewById(R.id.date_from);
        dateTo = findViewById(R.id.date_to);
        totalCount = findViewById(R.id.total_count);
        totalAmount = findViewById(R.id.total_amount);
        listView = findViewById(R.id.list_invoices);
        progress = findViewById(R.id.progress);

        adapter = new usersinvoiceAdapter(this, filteredList);
        listView.setAdapter(adapter);

        dateFrom.setOnClickListener(view -> dateDialog(dateFrom));
        dateTo.setOnClickListener(view -> dateDialog(dateTo));

        findViewById(R.id.btn_filter).setOnClickListener(view -> applyFilter());
        findViewById(R.id.btn_clear).setOnClickListener(view -> {
            dateFrom.setText("");
            dateTo.setText("");
            // Position 0 is the all-reps entry. The guard is needed because the picker has no
            // entries until users load.
            if (repNames != null && repNames.length > 0) repSpinner.setSelection(0);
            applyFilter();
        });

        // Starts the load chain. The list stays empty and the totals stay unset until the reads
        // answer.
        loadReps();
    }

    public void go_home(View view) {
        onBackPressed();
    }

    // ============ تحميل المندوبين ============
    private void loadReps() {
        progress.setVisibility(View.VISIBLE);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users");
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                repList.clear();
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                    User user = noteDataSnapshot.getValue(User.class);
                    // Users without an adminid are skipped. The admin id is read again from stored
                    // preferences for each user checked.
                    if (user != null && user.getAdminid() != null
                            && user.getAdminid().equals(SheredPrefranseHelper.getAdminData(usersinvoices.this).getId())) {
                        repList.add(user);
                    }
                }
                fillRepSpinner();
                // Invoices are fetched only after reps are known, because their paths are built
                // from each rep's phone.
                loadInvoices();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure loadInvoices is never reached, so the picker stays empty and no
                // invoices load.
                progress.setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillRepSpinner() {
        // One extra slot holds the all entry, so 3 reps give a 4-entry array.
        repNames = new String[repList.size() + 1];
        repNames[0] = "الكل";
        for (int i = 0; i < repList.size(); i++) repNames[i + 1] = repList.get(i).getName();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, repNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repSpinner.setAdapter(spinnerAdapter);
    }

    // ============ تحميل الفواتير (مرة واحدة) ============
    private void loadInvoices() {
        masterList.clear();
        // With no reps, no callback would ever reach the completion count, so the empty result is
        // shown directly.
        if (repList.isEmpty()) {
            progress.setVisibility(View.GONE);
            applyFilter();
            return;
        }
        // An array so the anonymous listeners can increment one shared counter. It counts answered
        // reads, not successful ones.
        final int[] completed = {0};
        for (int i = 0; i < repList.size(); i++) {
            final User rep = repList.get(i);
            // The path is database, then the admin id, then the rep's phone, then sellinvoices.
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("database")
                    .child(SheredPrefranseHelper.getAdminData(this).getId())
                    .child(rep.getPhone())
                    .child("sellinvoices");
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                        try {
                            // The rep's name is stamped on each invoice here, and it is what the
                            // rep filter later compares against.
                            usersinvoice invoice = parseInvoice(noteDataSnapshot, rep.getName());
                            masterList.add(invoice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    completed[0]++;
                    // Only the read that brings the count up to the number of reps calls
                    // finishLoading, so it runs once per load.
                    if (completed[0] == repList.size()) finishLoading();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read still counts. Otherwise one failing rep would keep the
                    // progress bar showing forever.
                    completed[0]++;
                    if (completed[0] == repList.size()) finishLoading();
                }
            });
        }
    }

    /**
     * Every field is read as text through str, so a missing field becomes an empty string instead
     * of an error.
     */
    private usersinvoice parseInvoice(DataSnapshot s, String repName) {
        usersinvoice invoice = new usersinvoice();
        invoice.setId(str(s, "id"));
        invoice.setInvoice_id(str(s, "invoice_id"));
        invoice.setAfterdiscount(str(s, "afterdiscount"));
        invoice.setTotal(str(s, "total"));
        invoice.setCustomer_name(str(s, "customer_name"));
        invoice.setDate(str(s, "date"));
        invoice.setDiscount(str(s, "discount"));
        invoice.setDiscount_type(str(s, "discount_type"));
        invoice.setNot_paid(str(s, "not_paid"));
        invoice.setValue(str(s, "value"));
        invoice.setMandoop(repName);

        Map<String, sellproduct2> products = new HashMap<>();
        // Line items sit under the child key producs and are keyed by their own snapshot key. An
        // invoice without that child gets an empty map.
        for (DataSnapshot p : s.child("producs").getChildren()) {
            sellproduct2 sp = new sellproduct2();
            sp.setId(str(p, "id"));
            sp.setName(str(p, "name"));
            sp.setInvoice_id(str(p, "invoice_id"));
            sp.setQuantity(str(p, "quantity"));
            sp.setSellprice(str(p, "sellprice"));
            sp.setBuyprice(str(p, "buyprice"));
            sp.setDate(str(p, "date"));
            products.put(p.getKey(), sp);
        }
        invoice.setProducs(products);
        return invoice;
    }

    private String str(DataSnapshot snapshot, String key) {
        Object value = snapshot.child(key).getValue();
        // Numbers are turned into text, so a stored 12 becomes "12". Absent keys yield "".
        return value == null ? "" : String.valueOf(value);
    }

    private void finishLoading() {
        progress.setVisibility(View.GONE);
        applyFilter();
    }

    // ============ الفلترة ============
    private void applyFilter() {
        // المندوب المختار
        String selectedRep = null;
        int pos = repSpinner.getSelectedItemPosition();
        // Position 0 (all) or no selection leaves selectedRep null, which skips the rep check.
        // Matching is by name, so reps that share a name are filtered together.
        if (repNames != null && pos > 0 && pos < repNames.length) selectedRep = repNames[pos];

        // التواريخ بصيغة "dd-MM-yyyy"
        Date from = parseDate(dateFrom.getText().toString().trim());
        // Empty or unparseable text yields null, which removes that bound.
        Date to = parseDate(dateTo.getText().toString().trim());

        filteredList.clear();
        double sum = 0;
        for (usersinvoice invoice : masterList) {
            // فلتر المندوب
            if (selectedRep != null && !selectedRep.equals(invoice.getMandoop())) continue;

            // فلتر التاريخ
            if (!dateInRange(invoice.getDate(), from, to)) continue;

            filteredList.add(invoice);
            // An invoice whose afterdiscount is not a number is still listed and counted, but adds
            // nothing to the sum.
            try { sum += Double.parseDouble(invoice.getAfterdiscount()); } catch (Exception ignored) {}
        }

        // ترتيب من الأحدث للأقدم
        Collections.sort(filteredList, (a, b) -> {
            // Same-day invoices compare equal, and since Collections.sort is stable they keep
            // their load order.
            Date da = parseDate(a.getDate());
            Date db = parseDate(b.getDate());
            // Invoices with an unparseable date go last.
            if (da == null || db == null) return Boolean.compare(da == null, db == null);
            // The reversed arguments put the newest first.
            return db.compareTo(da);
        });

        // The adapter's list field already points at filteredList. Setting it again keeps the two
        // aligned and triggers a redraw.
        adapter.setusersinvoiceAdapter(filteredList);
        adapter.notifyDataSetChanged();

        // Count and total describe only the filtered set, not everything loaded.
        totalCount.setText("عدد الفواتير : " + filteredList.size());
        totalAmount.setText("اجمالي المبيعات : " + Round.round(sum, 2));
    }

    // تحويل "dd-MM-yyyy" (أو dd-MM-yyyy  h:m:s) لـ Date
    private Date parseDate(String value) {
        // Null covers both no input and bad input. Callers treat it as no bound or as an undatable
        // invoice.
        if (value == null || value.isEmpty()) return null;
        try {
            return df.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private boolean dateInRange(String invoiceDate, Date from, Date to) {
        // With no bounds every invoice passes, including ones whose date cannot be parsed.
        if (from == null && to == null) return true;
        Date d = parseDate(invoiceDate);
        // Once any bound is set, invoices whose date cannot be parsed are excluded.
        if (d == null) return false;
        if (from != null && d.before(from)) return false;
        // Both bounds are inclusive: a same-day invoice parses to the same midnight as the bound
        // and is neither before nor after it.
        if (to != null && d.after(to)) return false;
        return true;
    }

    // ============ DatePicker ============
    private void dateDialog(TextView target) {
        // Changes the default locale for the whole app process, not only for this dialog.
        Locale.setDefault(Locale.US);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The picker's month is zero-based and is passed to DateUtil.getDateOnly as given. The
        // text produced must match dd-MM-yyyy, or applyFilter treats this bound as empty.
        DatePickerDialog.OnDateSetListener listener = (view, y, m, d) ->
                target.setText(DateUtil.getDateOnly(y, m, d));
        // Opens on today's date each time, not on the date already in the field.
        new DatePickerDialog(usersinvoices.this, listener, year, month, day).show();
    }
}
