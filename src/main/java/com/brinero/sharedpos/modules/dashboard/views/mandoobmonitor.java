/*
 * Builds an admin screen that pulls each representative's invoices, money-box movements and
 * product stock from Firebase, merges them into in-memory lists, and shows filtered views across
 * five tabs. onCreate wires the views and calls loadReps, which reads the Users node, keeps users
 * whose admin id matches, appends the admin himself, fills the spinner and starts loadAllData.
 * loadAllData fires three single-value reads per entry; when the last one answers, applyFilters
 * rebuilds the filtered lists, summary figures and charts from the selected rep and date range.
 * bindCurrentTab then shows either the overview scroll or the current tab's list. Tab clicks and
 * the filter buttons re-run only these last two steps, over data already loaded.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.brinero.sharedpos.utils.SimpleBarChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * mandoobmonitor: admin dashboard that aggregates all representatives ("مندوبين")
 * data. Firebase structure being read: database / adminid / mandoopphone / ...
 */
public class mandoobmonitor extends AppCompatActivity {

    // ---------- views ----------
    SearchableSpinner repSpinner;
    /**
     * dateFrom and dateTo hold the chosen bounds as text; applyFilters re-parses them every time,
     * so an empty field means no bound on that side.
     */
    TextView dateFrom, dateTo, tabTotal, emptyText;
    ListView listView;
    ScrollView overviewScroll;
    ProgressBar progress;

    TextView tabOverview, tabStock, tabInvoices, tabBox, tabMasrouf;
    TextView statSales, statCount, statMasrouf, statNet;
    SimpleBarChart chartSales, chartMasrouf;

    // ---------- data sources ----------
    List<User> repList = new ArrayList<>();
    /**
     * Raw rows gathered from every rep's branch; each row carries its rep's display name, which is
     * what the rep filter compares against.
     */
    List<usersinvoice> allInvoices = new ArrayList<>();
    List<MoneyItem> allMoney = new ArrayList<>();
    List<StockItem> allStock = new ArrayList<>();

    // ---------- filtered views ----------
    List<usersinvoice> fInvoices = new ArrayList<>();
    /**
     * Filtered copies rebuilt by applyFilters; the adapters read these same list objects, so they
     * are cleared and refilled in place rather than replaced.
     */
    List<MoneyItem> fBox = new ArrayList<>();
    List<MoneyItem> fMasrouf = new ArrayList<>();
    List<StockItem> fStock = new ArrayList<>();

    // ---------- adapters ----------
    usersinvoiceAdapter invoicesAdapter;
    StockAdapter stockAdapter;
    MoneyAdapter boxAdapter, masroufAdapter;

    /**
     * Parallel arrays: index 0 is the "all" entry with a null phone, and index i+1 holds repList
     * entry i.
     */
    String[] repNames;
    String[] repPhones;
    /**
     * 0 is overview, 1 stock, 2 invoices, 3 money box, 4 masrouf; in bindCurrentTab any value
     * other than 0 to 3 takes the masrouf branch.
     */
    int currentTab = 0;

    /**
     * Used by parseDate both for stored record dates and for the filter fields; it is only called
     * from click listeners and Firebase callbacks, which Firebase delivers on the main thread.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandoobmonitor);

        repSpinner = findViewById(R.id.rep_spinner);
        dateFrom = findViewById(R.id.date_from);
        dateTo = findViewById(R.id.date_to);
        tabTotal = findViewById(R.id.tab_total);
        emptyText = findViewById(R.id.empty_text);
        listView = findViewById(R.id.list_content);
        overviewScroll = findViewById(R.id.overview_scroll);
        progress = findViewById(R.id.progress);

        tabOverview = findViewById(R.id.tab_overview);
        tabStock = findViewById(R.id.tab_stock);
        tabInvoices = findViewById(R.id.tab_invoices);
        tabBox = findViewById(R.id.tab_box);
        tabMasrouf = findViewById(R.id.tab_masrouf);

        statSales = findViewById(R.id.stat_sales);
        statCount = findViewById(R.id.stat_count);
        statMasrouf = findViewById(R.id.stat_masrouf);
        statNet = findViewById(R.id.stat_net);
        chartSales = findViewById(R.id.chart_sales);
        chartMasrouf = findViewById(R.id.chart_masrouf);

        // The invoice adapter is handed fInvoices directly, while the other three adapters read
        // the activity's lists through their inner-class reference.
        invoicesAdapter = new usersinvoiceAdapter(this, fInvoices);
        stockAdapter = new StockAdapter();
        boxAdapter = new MoneyAdapter(true);
        masroufAdapter = new MoneyAdapter(false);

        dateFrom.setOnClickListener(v -> dateDialog(dateFrom));
        dateTo.setOnClickListener(v -> dateDialog(dateTo));
        findViewById(R.id.btn_filter).setOnClickListener(v -> applyFilters());
        // Clearing empties both dates, selects "all" at position 0, then re-filters; the length
        // check avoids setSelection before the spinner has been filled.
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            dateFrom.setText("");
            dateTo.setText("");
            if (repNames != null && repNames.length > 0) {
                repSpinner.setSelection(0);
            }
            applyFilters();
        });

        tabOverview.setOnClickListener(v -> switchTab(0));
        tabStock.setOnClickListener(v -> switchTab(1));
        tabInvoices.setOnClickListener(v -> switchTab(2));
        tabBox.setOnClickListener(v -> switchTab(3));
        tabMasrouf.setOnClickListener(v -> switchTab(4));

        // currentTab starts at 0, so bindCurrentTab shows the overview first, although no tab is
        // styled as selected until switchTab is called.
        loadReps();
    }

    public void go_home(View view) { onBackPressed(); }

    // ---------- admin id ----------
    private String adminId() {
        // Admin data wins when both are stored; a plain user resolves to the admin id it belongs
        // to, so either kind of login sees the same admin's reps.
        if (SheredPrefranseHelper.getAdminData(this) != null) {
            return SheredPrefranseHelper.getAdminData(this).getId();
        }
        if (SheredPrefranseHelper.getUserData(this) != null) {
            return SheredPrefranseHelper.getUserData(this).getAdminid();
        }
        return null;
    }

    // ---------- load representatives ----------
    private void loadReps() {
        String adminId = adminId();
        // Without an admin id no query is made and the progress bar is never shown.
        if (adminId == null) {
            Toast.makeText(this, "لا يوجد بيانات مستخدم !", Toast.LENGTH_LONG).show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users");
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                repList.clear();
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                    User user = noteDataSnapshot.getValue(User.class);
                    // Only users whose adminid equals this admin are kept; records that fail to
                    // map or lack an adminid are skipped.
                    if (user != null && user.getAdminid() != null && user.getAdminid().equals(adminId)) {
                        repList.add(user);
                    }
                }
                // include the admin (المشرف) himself as an extra entry, stored under his own id
                User admin = new User();
                admin.setName("المشرف");
                // The admin entry's phone is the admin id, so loadAllData reads
                // database/adminId/adminId for the admin's own records.
                admin.setPhone(adminId);
                repList.add(admin);
                // The spinner is filled before loadAllData can finish, because applyFilters reads
                // repNames to resolve the selection.
                fillRepSpinner();
                loadAllData(adminId);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure nothing else is loaded and the existing lists are left as they were.
                progress.setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillRepSpinner() {
        // One slot larger than repList to make room for the "all" entry; two reps plus the admin
        // give arrays of four.
        repNames = new String[repList.size() + 1];
        repPhones = new String[repList.size() + 1];
        repNames[0] = "الكل";
        repPhones[0] = null;
        for (int i = 0; i < repList.size(); i++) {
            repNames[i + 1] = repList.get(i).getName();
            repPhones[i + 1] = repList.get(i).getPhone();
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, repNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repSpinner.setAdapter(spinnerAdapter);
    }

    // ---------- load invoices/money/stock for every rep (counted so we know when all done) ----------
    private void loadAllData(final String adminId) {
        // Cleared first so that a reload does not duplicate rows.
        allInvoices.clear();
        allMoney.clear();
        allStock.clear();

        // An empty list goes straight to filtering, so the progress bar is hidden and every view
        // shows zero totals.
        if (repList.isEmpty()) {
            progress.setVisibility(View.GONE);
            applyFilters();
            return;
        }

        // Each entry issues exactly three reads (sellinvoices, moneybox, products), and each
        // success or cancel callback bumps the shared counter once. Two reps plus the admin give
        // 9, and filtering runs when the ninth callback arrives, in whatever order they come.
        final int totalLoads = repList.size() * 3;
        // A one-element array lets the anonymous listeners increment a value captured from this
        // method, which a plain local int would not allow.
        final int[] completed = {0};

        for (final User rep : repList) {
            DatabaseReference base = FirebaseDatabase.getInstance()
                    .getReference("database").child(adminId).child(rep.getPhone());

            // --- invoices ---
            base.child("sellinvoices").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot s : dataSnapshot.getChildren()) {
                        // A child that throws while parsing is logged and skipped; the counter
                        // still advances after the loop.
                        try {
                            allInvoices.add(parseInvoice(s, rep.getName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    oneLoadDone(++completed[0], totalLoads);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    oneLoadDone(++completed[0], totalLoads);
                }
            });

            // --- money box (الخزينه) ---
            base.child("moneybox").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot s : dataSnapshot.getChildren()) {
                        try {
                            MoneyItem m = new MoneyItem();
                            m.mandoop = rep.getName();
                            m.date = str(s, "date");
                            m.notes = str(s, "notes");
                            // num turns missing or non-numeric values into 0 instead of throwing,
                            // so one bad field does not drop the whole movement.
                            m.value = num(s, "value");
                            m.totalafter = num(s, "totalafter");
                            allMoney.add(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    oneLoadDone(++completed[0], totalLoads);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    oneLoadDone(++completed[0], totalLoads);
                }
            });

            // --- stock / items counter ---
            base.child("products").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot s : dataSnapshot.getChildren()) {
                        try {
                            StockItem st = new StockItem();
                            st.mandoop = rep.getName();
                            st.name = str(s, "name");
                            st.quantity = num(s, "quantity");
                            st.sellprice = num(s, "sellprice");
                            allStock.add(st);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    oneLoadDone(++completed[0], totalLoads);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    oneLoadDone(++completed[0], totalLoads);
                }
            });
        }
    }

    /**
     * Callers pass the already incremented count; earlier calls do nothing, so the tabs are built
     * only once every read has answered.
     */
    private void oneLoadDone(int completed, int total) {
        if (completed >= total) {
            progress.setVisibility(View.GONE);
            applyFilters();
        }
    }

    /**
     * Every field is copied as a string through str, so missing fields become "" rather than null;
     * nested products are read from the child spelled "producs" and keyed by their Firebase child
     * keys.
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
        // Stored numbers come back as Long or Double and are turned into their text form here, so
        // 15 becomes "15" and 12.5 becomes "12.5".
        Object value = snapshot.child(key).getValue();
        return value == null ? "" : String.valueOf(value);
    }

    private double num(DataSnapshot snapshot, String key) {
        try {
            // The empty string returned for a missing key fails to parse and yields 0, as does any
            // non-numeric text.
            return Double.parseDouble(str(snapshot, key));
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------- filtering ----------
    private void applyFilters() {
        // Position 0 or an unfilled spinner means no rep filter; otherwise the rep is identified
        // by its display name, so records are matched by name and not by phone.
        int pos = repSpinner.getSelectedItemPosition();
        String selectedRep = null;
        if (repNames != null && pos > 0 && pos < repNames.length) {
            selectedRep = repNames[pos];
        }
        // Either bound may be null, and dateInRange treats a null bound as open.
        Date from = parseDate(dateFrom.getText().toString().trim());
        Date to = parseDate(dateTo.getText().toString().trim());

        // ------- invoices -------
        fInvoices.clear();
        double totalSales = 0;
        Map<String, Double> salesByRep = new LinkedHashMap<>();
        for (usersinvoice inv : allInvoices) {
            if (selectedRep != null && !selectedRep.equals(inv.getMandoop())) continue;
            if (!dateInRange(inv.getDate(), from, to)) continue;
            fInvoices.add(inv);
            double v = 0;
            // Sales use the after-discount amount; text that does not parse adds 0, but the
            // invoice still counts in fInvoices.
            try { v = Double.parseDouble(inv.getAfterdiscount()); } catch (Exception ignored) {}
            totalSales += v;
            Double old = salesByRep.get(inv.getMandoop());
            // LinkedHashMap keeps reps in the order their first matching invoice was met, and that
            // order becomes the bar order in the chart.
            salesByRep.put(inv.getMandoop(), (old == null ? 0 : old) + v);
        }
        Collections.sort(fInvoices, (a, b) -> compareDatesDesc(a.getDate(), b.getDate()));

        // ------- money box & masrouf -------
        fBox.clear();
        fMasrouf.clear();
        double totalMasrouf = 0;
        Map<String, Double> masroufByRep = new LinkedHashMap<>();
        for (MoneyItem m : allMoney) {
            if (selectedRep != null && !selectedRep.equals(m.mandoop)) continue;
            if (!dateInRange(m.date, from, to)) continue;
            fBox.add(m);
            // Every filtered movement goes to the box list; only those whose notes start with the
            // masrouf prefix also go to the expense list and its totals.
            if (m.notes != null && m.notes.startsWith("مصروف")) {
                fMasrouf.add(m);
                totalMasrouf += m.value;
                Double old = masroufByRep.get(m.mandoop);
                masroufByRep.put(m.mandoop, (old == null ? 0 : old) + m.value);
            }
        }
        Collections.sort(fBox, (a, b) -> compareDatesDesc(a.date, b.date));
        Collections.sort(fMasrouf, (a, b) -> compareDatesDesc(a.date, b.date));

        // ------- stock -------
        fStock.clear();
        // With "all" selected, stock rows are merged by product name: quantities add up while
        // price comes from the first row seen. For example, 5 units at 10 from one rep and 3 at 12
        // from another give one row of 8 at 10.
        if (selectedRep == null) {
            // aggregated across all reps, by product name
            Map<String, StockItem> agg = new LinkedHashMap<>();
            for (StockItem st : allStock) {
                StockItem cur = agg.get(st.name);
                if (cur == null) {
                    cur = new StockItem();
                    cur.name = st.name;
                    cur.mandoop = "الكل";
                    cur.quantity = st.quantity;
                    cur.sellprice = st.sellprice;
                    agg.put(st.name, cur);
                } else {
                    cur.quantity += st.quantity;
                }
            }
            fStock.addAll(agg.values());
        } else {
            for (StockItem st : allStock) {
                if (selectedRep.equals(st.mandoop)) fStock.add(st);
            }
        }
        // Null names sort as empty strings, so the comparator never dereferences null.
        Collections.sort(fStock, (a, b) -> (a.name == null ? "" : a.name).compareTo(b.name == null ? "" : b.name));

        // ------- summary + charts -------
        statSales.setText("" + Round.round(totalSales, 2));
        statCount.setText("" + fInvoices.size());
        statMasrouf.setText("" + Round.round(totalMasrouf, 2));
        statNet.setText("" + Round.round(totalSales - totalMasrouf, 2));

        // Colors are ARGB ints; keys and values are copied in the same map order, so each label
        // lines up with its bar.
        chartSales.setData(new ArrayList<>(salesByRep.keySet()), new ArrayList<>(salesByRep.values()), 0xFF204969);
        chartMasrouf.setData(new ArrayList<>(masroufByRep.keySet()), new ArrayList<>(masroufByRep.values()), 0xFFF44336);

        // Stats and charts are set even while a list tab is showing, so switching back to the
        // overview needs no refilter.
        bindCurrentTab();
    }

    // newest-first comparator; unparseable dates go last
    private int compareDatesDesc(String d1, String d2) {
        // When both dates parse, b is compared to a so newer dates come first. Otherwise
        // Boolean.compare(false, true) is negative, so a parsed date sorts ahead of an unparsed
        // one, and two unparsed dates compare equal.
        Date a = parseDate(d1);
        Date b = parseDate(d2);
        if (a != null && b != null) return b.compareTo(a);
        return Boolean.compare(a == null, b == null);
    }

    private Date parseDate(String value) {
        // Null, empty or non-matching text yields null, which callers read as no date.
        if (value == null || value.isEmpty()) return null;
        try {
            return df.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private boolean dateInRange(String dateStr, Date from, Date to) {
        // With no bounds every record passes, even one with an unreadable date; once any bound is
        // set, such records are dropped.
        if (from == null && to == null) return true;
        Date date = parseDate(dateStr);
        if (date == null) return false;
        // Bounds are inclusive: a record dated on the from or to day parses to the same midnight,
        // which is neither before nor after, so it passes.
        if (from != null && date.before(from)) return false;
        if (to != null && date.after(to)) return false;
        return true;
    }

    private void dateDialog(final TextView target) {
        // This changes the default locale for the whole process, not only for this dialog.
        Locale.setDefault(Locale.US);
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date; the chosen day is written into the field and is read
        // back only when a filter is applied.
        DatePickerDialog.OnDateSetListener listener = (view, y, m, d) -> target.setText(DateUtil.getDateOnly(y, m, d));
        new DatePickerDialog(this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    // ---------- tabs ----------
    private void switchTab(int tab) {
        // Exactly one tab gets the selected style and the other four get the unselected style.
        currentTab = tab;
        styleTab(tabOverview, tab == 0);
        styleTab(tabStock, tab == 1);
        styleTab(tabInvoices, tab == 2);
        styleTab(tabBox, tab == 3);
        styleTab(tabMasrouf, tab == 4);
        bindCurrentTab();
    }

    private void styleTab(TextView tabView, boolean selected) {
        if (selected) {
            tabView.setBackgroundResource(R.drawable.btn);
            tabView.setTextColor(getResources().getColor(R.color.white));
        } else {
            tabView.setBackgroundResource(R.drawable.edittextborder3);
            tabView.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void bindCurrentTab() {
        // The overview shows stats and charts already computed by applyFilters, so the list, empty
        // text and total line are hidden.
        if (currentTab == 0) {
            overviewScroll.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            tabTotal.setVisibility(View.GONE);
            return;
        }
        overviewScroll.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        tabTotal.setVisibility(View.VISIBLE);

        int count;
        if (currentTab == 1) {
            // Setting the adapter again on every bind makes the ListView redraw from the current
            // filtered list.
            listView.setAdapter(stockAdapter);
            count = fStock.size();
            double totalQ = 0;
            for (StockItem st : fStock) totalQ += st.quantity;
            tabTotal.setText("عدد الاصناف : " + count + "   |   اجمالي الكميات : " + Round.round(totalQ, 2));
        } else if (currentTab == 2) {
            // The invoice adapter is handed fInvoices again before being attached, and the total
            // recomputes sales from the same after-discount text that applyFilters uses.
            invoicesAdapter.setusersinvoiceAdapter(fInvoices);
            listView.setAdapter(invoicesAdapter);
            count = fInvoices.size();
            double total = 0;
            for (usersinvoice inv : fInvoices) {
                try { total += Double.parseDouble(inv.getAfterdiscount()); } catch (Exception ignored) {}
            }
            tabTotal.setText("عدد الفواتير : " + count + "   |   اجمالي المبيعات : " + Round.round(total, 2));
        } else if (currentTab == 3) {
            listView.setAdapter(boxAdapter);
            count = fBox.size();
            double total = 0;
            // The box total is a plain sum of values, expenses included, so it can differ from the
            // overview's net figure.
            for (MoneyItem m : fBox) total += m.value;
            tabTotal.setText("عدد الحركات : " + count + "   |   اجمالي الحركه : " + Round.round(total, 2));
        } else {
            listView.setAdapter(masroufAdapter);
            count = fMasrouf.size();
            double total = 0;
            for (MoneyItem m : fMasrouf) total += m.value;
            tabTotal.setText("عدد المصروفات : " + count + "   |   اجمالي المصروفات : " + Round.round(total, 2));
        }
        // The empty message appears on any list tab whose filtered list has no rows.
        emptyText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    // ---------- models ----------
    private static class MoneyItem {
        /**
         * date and notes come through str, so they are "" rather than null when missing; value and
         * totalafter default to 0.
         */
        String mandoop, date, notes;
        double value, totalafter;
    }

    private static class StockItem {
        /**
         * mandoop is the rep's display name, or the "all" label for rows merged in applyFilters.
         */
        String mandoop, name;
        double quantity, sellprice;
    }

    // ---------- stock adapter ----------
    private class StockAdapter extends BaseAdapter {
        /**
         * Reads fStock on every call, so it reflects whatever applyFilters last put there.
         */
        @Override
        public int getCount() { return fStock.size(); }

        @Override
        public Object getItem(int position) { return fStock.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A row is inflated only when the ListView has none to recycle; every field of a
            // recycled row is overwritten below.
            if (row == null) {
                row = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.monitor_stock_item, parent, false);
            }
            // For merged rows the price shown is the first rep's price, while the quantity is the
            // sum across all reps.
            StockItem st = fStock.get(position);
            ((TextView) row.findViewById(R.id.name)).setText(st.name);
            ((TextView) row.findViewById(R.id.mandoop)).setText(st.mandoop);
            ((TextView) row.findViewById(R.id.sellprice)).setText("سعر : " + Round.round(st.sellprice, 2));
            ((TextView) row.findViewById(R.id.quantity)).setText("كميه : " + Round.round(st.quantity, 2));
            return row;
        }
    }

    // ---------- money adapter (used for both الخزينه and المصروفات) ----------
    private class MoneyAdapter extends BaseAdapter {
        /**
         * true shows the box list and false the expense list; the choice is fixed when the adapter
         * is built.
         */
        private final boolean boxMode;

        MoneyAdapter(boolean boxMode) { this.boxMode = boxMode; }

        /**
         * Resolved on each call rather than stored, so the adapter follows the lists that
         * applyFilters refills in place.
         */
        private List<MoneyItem> data() {
            return boxMode ? fBox : fMasrouf;
        }

        @Override
        public int getCount() { return data().size(); }

        @Override
        public Object getItem(int position) { return data().get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.monitor_money_item, parent, false);
            }
            // Empty notes are shown as a dash, and the balance-after line shows the stored
            // totalafter rather than a value recomputed here.
            MoneyItem m = data().get(position);
            ((TextView) row.findViewById(R.id.notes)).setText(m.notes == null || m.notes.isEmpty() ? "-" : m.notes);
            ((TextView) row.findViewById(R.id.value)).setText("" + Round.round(m.value, 2));
            ((TextView) row.findViewById(R.id.date)).setText(m.date);
            ((TextView) row.findViewById(R.id.mandoop)).setText(m.mandoop);
            ((TextView) row.findViewById(R.id.totalafter)).setText("الرصيد بعد الحركه : " + Round.round(m.totalafter, 2));
            return row;
        }
    }
}
