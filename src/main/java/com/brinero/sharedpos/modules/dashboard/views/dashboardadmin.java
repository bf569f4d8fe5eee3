/*
 * Shows an admin the shops, which are the user records under the Firebase "Users" node whose admin
 * id equals the stored admin's id, and builds reports from each shop's data under database/<admin
 * id>/<shop phone>. The live Users listener keeps shopList current, and every report method reads
 * shopList, so spinner positions and per-shop loops follow the latest snapshot. Most report
 * actions open a filter dialog whose two date fields DateDialog fills, then send one-shot reads
 * when OK is pressed. They keep records whose day lies between the two dates inclusive and pass
 * the result to the Excel writer, ProductsUsersDialog, UserProductsreport or Receipts_Print.
 * Several outputs are then shared by name through shareFile, and the fields search, search2, omla,
 * omla_names, omla_id and reference are overwritten whenever a dialog opens or a read starts.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.DateUtil;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.dashboard.models.Buyinvoice2;
import com.brinero.sharedpos.modules.dashboard.models.Sellinvoice2;
import com.brinero.sharedpos.modules.dashboard.models.mandoop;
import com.brinero.sharedpos.modules.dashboard.pdf.UserProductsreport;
import com.brinero.sharedpos.modules.dashboard.wedgits.shopAdapter;
import com.brinero.sharedpos.modules.login.models.User;
import com.brinero.sharedpos.modules.login.views.addnewshop;
import com.brinero.sharedpos.modules.moneybox.models.money2;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.store.models.product2;
import com.brinero.sharedpos.modules.visits.views.allvisites;
import com.brinero.sharedpos.utils.Round;
import com.brinero.sharedpos.utils.SearchableSpinner;
import com.brinero.sharedpos.utils.ShareHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Activity behind the admin dashboard layout. onCreate loads the shop list and keeps it live,
 * onDestroy detaches that listener, and the public methods taking a View are the button handlers
 * that open other screens or build reports from shopList.
 */
public class dashboardadmin extends AppCompatActivity {
    private static final String AUTHORITY = "com.brinero.sharedpos.fileprovider";
    /**
     * Today's day, month and year, set by DateDialog each time it opens and used only as the
     * picker's starting date.
     */
    private int day;
    private int month;
    private int year;
    /**
     * Calendar read by DateDialog for today's date. It is replaced on every call, so it holds no
     * state between pickers.
     */
    private Calendar mcalendar;
    String search_1= "", search_2="";
    ListView shopsListView;
    shopAdapter shopAdapter;
    /**
     * Shops that belong to the stored admin, rebuilt on every "Users" snapshot. The same list
     * object is handed to shopAdapter, and report code maps a spinner position back to it:
     * position p means shopList.get(p), or shopList.get(p-1) when the spinner starts with "الكل".
     */
    List<User> shopList;
    ProgressBar progress;
    /**
     * Shared handle for every Firebase path this screen reads. It is reassigned just before each
     * addListener call, and a pending read keeps the query it was started on, so later
     * reassignment in a loop does not redirect it.
     */
    DatabaseReference reference;
    /**
     * Registration handle kept so onDestroy can remove the same listener it attached in onCreate.
     */
    ValueEventListener usersListener;
    TextView dateView;
    int num;
    TextView search,search2;
    /**
     * Local DataBaseHelper opened with the base context in onCreate and closed in go_home.
     */
    DataBaseHelper db;
    /**
     * Spinner labels and shop phones rebuilt by each filter dialog. In dialogs with "الكل" first
     * they are one longer than shopList; report_masrouf and report_box read omla_id by the raw
     * spinner position to get the shop phone for the query path.
     */
    String[] omla_id,omla_names,omla_pay;
    /**
     * Spinner in the current filter dialog. It is reassigned per dialog, and callbacks call
     * getSelectedItemPosition on it when they run, not when OK was pressed.
     */
    SearchableSpinner omla;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboardadmin);

        progress=findViewById(R.id.progress);
        db=new DataBaseHelper(getBaseContext());

        shopList = new ArrayList<>();
        shopAdapter = new shopAdapter(dashboardadmin.this, shopList);
        shopsListView = findViewById(R.id.list_shops);

        // This listener stays attached until the screen is destroyed, so every change under "Users"
        // runs onDataChange again.
        reference = FirebaseDatabase.getInstance().getReference("Users");
        usersListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is emptied first because each snapshot carries the whole "Users" node.
                // Appending without clearing would repeat every shop on each change.
                shopList.clear();
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                    // getValue maps the child into a User bean. The next line calls
                    // getAdminid().equals on the result, so every child must deserialize and carry
                    // an admin id.
                    User user = noteDataSnapshot.getValue(User.class);
                    // The whole "Users" node is downloaded and filtered on the device: a shop is
                    // kept only when its admin id string equals the id of the admin returned by
                    // SheredPrefranseHelper.getAdminData.
                    if(user.getAdminid().equals(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId())) {
                        shopList.add(user);
                    }
                }
                // The adapter receives the same list object and is set on the ListView again on
                // every snapshot, so the view redraws with the new contents.
                shopAdapter.setshopAdapter(shopList);
                shopsListView.setAdapter(shopAdapter);

                // Hidden after any snapshot, including one where no shop matched, so an empty list
                // shows with no spinner.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the list keeps whatever the last snapshot put in it, and the
                // progress bar is hidden so the screen does not wait forever.
                Toast.makeText(getBaseContext(),"حدث خطأ في ارجاع البيانات حاول مره اخري !",Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseDatabase.getInstance().getReference("Users").removeEventListener(usersListener);
    }

    public void go_adduser(View view) {
        startActivity(new Intent(dashboardadmin.this, addnewshop.class));
    }

    public void visits(View view) {
        startActivity(new Intent(dashboardadmin.this, allvisites.class));
    }


    /**
     * Opens a date picker that writes the chosen day into dateView and plays a short sound. It
     * also stores dateView and num in fields, and every call from this class passes num as 1.
     */
    public void DateDialog( TextView dateView,int num)
    {
        // Locale.setDefault changes the default for the whole process, so any formatter built
        // after this call without an explicit locale uses en-US rules.
        Locale locale = new Locale("en", "US");
        Locale.setDefault(locale);
        this.dateView = dateView;
        this.num = num;
        // The picker always starts at today's date, not at the date already shown in the field.
        mcalendar = Calendar.getInstance();
        year = mcalendar.get(Calendar.YEAR);
        month = mcalendar.get(Calendar.MONTH);
        day = mcalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener = (datePicker, currentyear, currentmonth, currentdayOfMonth) ->
        {

            // Report callbacks later parse this text with the pattern dd-MM-yyyy. Whatever
            // DateUtil.getDateOnly returns must parse with that pattern, or every record in that
            // report is skipped through the ParseException path. The picker's month is zero-based
            // and is passed on unchanged.
            dateView.setText(DateUtil.getDateOnly(currentyear, currentmonth, currentdayOfMonth));
            // A new player is created per pick, and the completion listener releases it once the
            // sound ends, so each pick frees its own player.
            MediaPlayer mp = MediaPlayer.create(dashboardadmin.this, R.raw.finalsound);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(dashboardadmin.this, listener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Export of sales invoices to an Excel sheet, filtered by shop and date range. The dialog's
     * spinner offers "الكل" for every shop or one shop, and pressing OK fetches the matching
     * sellinvoices nodes and hands the kept invoices to create_excel(List).
     */
    public void create_excel(View view) {
        Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.filter_masrouf);
        dialog.setCancelable(false);
        TextView cancel=dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Both arrays get one extra slot for "الكل" at index 0, so shop i sits at index i+1. With
        // 3 shops the spinner has 4 entries and position 2 means shopList.get(1).
        omla_names=new String[shopList.size()+1];
        omla_id=new String[shopList.size()+1];
        omla=dialog.findViewById(R.id.omla2);
        omla_names[0]="الكل";
        omla_id[0]="0";
        for (int i = 0; i < shopList.size(); i++) {
            omla_names[i+1]=shopList.get(i).getName();
            omla_id[i+1]=shopList.get(i).getPhone();
        }
        // The spinner shows omla_names in array order, so its positions line up with the index
        // scheme above.
        ArrayAdapter<String> adapter1=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,omla_names);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        omla.setAdapter(adapter1);

        // The default range is today through tomorrow. Both ends are inclusive in the filter
        // below, so records from both days are kept.
        Calendar c = Calendar.getInstance();
        // Built without an explicit locale, so it uses whatever default is current when the method
        // runs, which DateDialog may have switched to en-US.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String reg_date = df.format(c.getTime());
        c.add(Calendar.DATE, 1);  // number of days to add
        String end_date = df.format(c.getTime());
        search=dialog.findViewById(R.id.search_date);
        // Both fields reuse DateDialog, which replaces the field's text with the picked date.
        search.setOnClickListener(v -> DateDialog(search,1));
        search2=dialog.findViewById(R.id.search_date2);
        search2.setOnClickListener(v -> DateDialog(search2,1));
        search.setText(reg_date);
        search2.setText(end_date);



        Button ok=dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            // A new progress dialog per OK press. Each branch below dismisses it when its reads
            // end.
            ProgressDialog progressdialog=new ProgressDialog(this);
            progressdialog.setMessage("Please Wait....");
            progressdialog.show();
            // The range is read once per press. Changes made to the fields after OK do not affect
            // reads already sent.
            String d1=search.getText().toString();
            String d2=search2.getText().toString();
            // One list per press, shared by every callback started by this press. Invoices from
            // all shops land here in the order the answers arrive.
            List<Sellinvoice2> invoiceslist = new ArrayList<>();
            // Position 0 is "الكل", so every shop is queried and all results go into one shared
            // list. finished counts the shops that have answered.
            if(omla.getSelectedItemPosition()==0){
                int[] finished = {0};
                for (int i = 0; i < shopList.size(); i++) {
                    // Path for one shop's sales: database/<admin id>/<shop phone>/sellinvoices.
                    reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(i).getPhone()).child("sellinvoices");
                    // Loop index copied into an effectively final local so the callback can find
                    // this shop's name later.
                    int finalI1 = i;
                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                                // Each child is mapped to Sellinvoice2. The filter reads
                                // getDate_long, so every invoice needs a stored timestamp.
                                Sellinvoice2 invoice2 = noteDataSnapshot.getValue(Sellinvoice2.class);
                                try {
                                    // The bounds are parsed again for each invoice. If either
                                    // field's text does not match dd-MM-yyyy, the catch below
                                    // skips that invoice, and so every invoice of the shop.
                                    Date dateCompareOne=  df.parse(d1);
                                    Date dateCompareTwo = df.parse(d2);
                                    // Formatting the timestamp to dd-MM-yyyy and parsing it back
                                    // drops the time of day. An invoice at 15:30 on the end day
                                    // becomes that day's midnight, equals the parsed end bound,
                                    // and is kept.
                                    Date dateCompare  = df.parse(df.format(new Date(invoice2.getDate_long())));
                                    if(
                                            (dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&(dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))
                                    ){
                                        // discount_type is overwritten with the shop name.
                                        // create_excel writes getDiscount_type into column 0, so
                                        // this is how each row shows its shop.
                                        invoice2.setDiscount_type(shopList.get(finalI1).getName());
                                        invoiceslist.add(invoice2);
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Created on the thread running this callback. Firebase delivers value
                            // events on the Android main thread, so the posted export runs there
                            // too.
                            Handler handler=new Handler();
                            // Only the callback of the last shop to answer schedules the export.
                            // It runs one second later with the invoices of every shop.
                            if(++finished[0]==shopList.size()){
                                handler.postDelayed(() -> {
                                    create_excel(invoiceslist);
                                    if(finished[0] ==shopList.size()){
                                        progressdialog.dismiss();
                                    }

                                },1000);
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // A failed fetch counts as answered. If it is the last answer, only the
                            // progress dialog closes; otherwise the export leaves that shop out.
                            if(++finished[0] ==shopList.size()){
                                progressdialog.dismiss();
                            }

                        }
                    });

                }
                // With no shops the loop sends no reads and no callback will ever close the
                // dialog, so it is dismissed here and no file is written.
                if(shopList.isEmpty()) progressdialog.dismiss();
            }else {
                // The spinner position is reduced by one to skip "الكل". Position 1 reads
                // shopList.get(0)'s phone.
                reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(omla.getSelectedItemPosition()-1).getPhone()).child("sellinvoices");
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                            Sellinvoice2 invoice2 = noteDataSnapshot.getValue(Sellinvoice2.class);
                            try {
                                Date dateCompareOne=  df.parse(d1);
                                Date dateCompareTwo = df.parse(d2);
                                Date dateCompare  = df.parse(df.format(new Date(invoice2.getDate_long())));
                                if(
                                        (dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&(dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))
                                ){
                                    // The spinner is read again inside the callback, so the shop
                                    // name comes from its position at the time the answer arrives.
                                    invoice2.setDiscount_type(shopList.get(omla.getSelectedItemPosition()-1).getName());
                                    invoiceslist.add(invoice2);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        Handler handler=new Handler();

                            // A single shop always exports once the answer arrives, even with no
                            // invoices in range. The sheet then holds the header row and a totals
                            // row of 0.0.
                            handler.postDelayed(() -> {
                                create_excel(invoiceslist);
                                progressdialog.dismiss();
                            },1000);




                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A failed read closes the progress dialog without writing a file.
                        progressdialog.dismiss();
                    }
                });
            }

            dialog.show();
        });
        dialog.show();
    }

    /**
     * Writes the given invoices to report.xls in the cashpos folder on external storage, replacing
     * any earlier file of that name. Row 0 holds headers and rows 1 to n the invoices. Row n+1 is
     * left empty and row n+2 holds the totals, so with 2 invoices the totals sit in row 4.
     */
    public void create_excel(List<Sellinvoice2> invoices) {
        String Fnamexls = "report.xls";
        // mkdirs has no effect when the folder already exists. Its result is not checked, so a
        // folder that cannot be made only shows up when createWorkbook fails.
        File directory = new File(Environment.getExternalStorageDirectory() + "/cashpos/");
        directory.mkdirs();
        File file = new File(directory, Fnamexls);

        WorkbookSettings wbSettings = new WorkbookSettings();

        // The workbook locale comes from WorkbookSettings and does not depend on the process
        // default that DateDialog changes.
        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook;
        try {
            // If the file cannot be created, the error message is toasted and the method returns
            // before anything is written.
            workbook = Workbook.createWorkbook(file, wbSettings);
        } catch (IOException ex2) {
            ex2.printStackTrace();
            Toast.makeText(getBaseContext(), ex2.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // a failed cell write still saves whatever was written so far
        try {
            // Running sums for the totals row. excel_total adds the unrounded after-discount
            // amounts, and excel_total_tax adds the already rounded tax values.
            double excel_total=0,excel_total_tax=0;

            WritableSheet sheet = workbook.createSheet("First Sheet", 0);

            // Header labels for columns 0 to 5 in row 0. The data rows below use the same column
            // order.
            Label laborlbl = new Label(0, 0, " مندوب ");
            Label  m509lbl = new Label(1, 0, " رقم فاتوره ");
            Label m500lbl = new Label(2, 0, " عميل / مورد ");
            Label m501lbl = new Label(3, 0, " تاريخ ");
            Label m502lbl = new Label(4, 0, " اجمالي ");
            Label m503lbl = new Label(5, 0, " قيمة الضريبة ");
            sheet.addCell(laborlbl);
            sheet.addCell(m509lbl);
            sheet.addCell(m500lbl);

            sheet.addCell(m501lbl);
            sheet.addCell(m502lbl);
            sheet.addCell(m503lbl);
            for (int i = 0; i < invoices.size(); i++) {
                // Both start at 0 so an invoice whose numbers fail to parse still gets a row and
                // adds nothing it could not parse.
                double after=0,value=0;
                try {
                    // Tax is the after-discount amount times the invoice's value as a percentage,
                    // rounded to 2 places. "200" and "15" give 200 * 0.15 = 30.0. If afterdiscount
                    // parses but value does not, after stays 200 and value stays 0.
                    after=(Double.parseDouble(invoices.get(i).getAfterdiscount()));
                    value=Round.round(after*((Double.parseDouble(invoices.get(i).getValue()))/100),2);
                }catch (Exception e){

                }
                // Runs after the try, so whatever was parsed before an exception still counts
                // toward the totals.
                excel_total+=after;excel_total_tax+=(value);

                // Row i+1 because row 0 holds the headers.
                laborlbl = new Label(0, i + 1, invoices.get(i).getDiscount_type());
                m509lbl = new Label(1, i + 1, invoices.get(i).getId());
                m500lbl = new Label(2, i + 1, invoices.get(i).getCustomer_name());
                  m501lbl = new Label(3, i + 1, invoices.get(i).getDate());
                  // Column 4 gets the original string, not the parsed number, so it shows the
                  // amount exactly as stored.
                  m502lbl = new Label(4, i + 1, invoices.get(i).getAfterdiscount());
                  // Concatenating a double gives its Java text form, so 30 shows as "30.0".
                  m503lbl = new Label(5, i + 1, value+"");

                sheet.addCell(laborlbl);
                sheet.addCell(m509lbl);

                sheet.addCell(m500lbl);
                sheet.addCell(m501lbl);
                sheet.addCell(m502lbl);
                sheet.addCell(m503lbl);
            }
            // Two past the last data index, which leaves one blank row between the data and the
            // totals.
            int end=invoices.size()+2;
            sheet.addCell(new Label(3, end, " الاجمالي "));

            // Both totals are rounded to 2 places only here, when written.
            sheet.addCell(new Label(4, end, Round.round(excel_total, 2) + ""));
            sheet.addCell(new Label(5, end,  "" + Round.round(excel_total_tax, 2)));

            Toast.makeText(getBaseContext(), " تم حفظ التقرير في فولدر cashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
        } catch (WriteException ex) {
            ex.printStackTrace();
        }

        try {
            // write puts the sheet into the file and must come before close. A write error is
            // toasted, and close is then not reached.
            workbook.write();
            try {
                workbook.close();
            } catch (WriteException e) {
                e.printStackTrace();
            }

        } catch (IOException ex2) {
            ex2.printStackTrace();
            Toast.makeText(getBaseContext(), ex2.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaves the screen the same way the back button does, then closes the local database helper
     * opened in onCreate.
     */
    public void go_home(View view) {
        onBackPressed();
        db.close();
    }

    public void report_money(View view) {
        startActivity(new Intent(this,usersinvoices.class));
    }

    public void monitor_mandoob(View view) {
        startActivity(new Intent(this,mandoobmonitor.class));
    }

    public void mandoob_locations(View view) {
        startActivity(new Intent(this,mandooblocations.class));
    }

    /**
     * One shop's sales invoices in a date range, shown in ProductsUsersDialog. The spinner has no
     * "الكل" entry, so its position indexes shopList directly.
     */
    public void report_users_money(View view) {
        Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.filter_masrouf);
        dialog.setCancelable(false);
        TextView cancel=dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Sized exactly to shopList here, unlike the export dialog, because there is no "الكل"
        // slot.
        omla_names=new String[shopList.size()];
        omla_id=new String[shopList.size()];
        omla=dialog.findViewById(R.id.omla2);

        for (int i = 0; i < shopList.size(); i++) {
            omla_names[i]=shopList.get(i).getName();
            omla_id[i]=shopList.get(i).getPhone();
        }
        ArrayAdapter<String> adapter1=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,omla_names);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        omla.setAdapter(adapter1);
        // The default range is again today through tomorrow, both inclusive.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String reg_date = df.format(c.getTime());
        c.add(Calendar.DATE, 1);  // number of days to add
        String end_date = df.format(c.getTime());
        search=dialog.findViewById(R.id.search_date);
        search.setOnClickListener(v -> DateDialog(search,1));
        search2=dialog.findViewById(R.id.search_date2);
        search2.setOnClickListener(v -> DateDialog(search2,1));
        search.setText(reg_date);
        search2.setText(end_date);



        Button ok=dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            ProgressDialog progressdialog=new ProgressDialog(this);
            progressdialog.setMessage("Please Wait....");
            progressdialog.show();
            String d1=search.getText().toString();
            String d2=search2.getText().toString();
            List<Sellinvoice2> invoiceslist = new ArrayList<>();
            // The raw spinner position is used as the shopList index for the path database/<admin
            // id>/<shop phone>/sellinvoices.
            reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(omla.getSelectedItemPosition()).getPhone()).child("sellinvoices");
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                        Sellinvoice2 invoice2 = noteDataSnapshot.getValue(Sellinvoice2.class);
                        try {
                            Date dateCompareOne = df.parse(d1);
                            Date dateCompareTwo = df.parse(d2);
                            Date dateCompare = df.parse(df.format(new Date(invoice2.getDate_long())));
                            if((dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&
                                    (dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))){
                                // Unlike the export, discount_type is left as stored. The invoices
                                // go to the dialog unchanged.
                                invoiceslist.add(invoice2);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    // This finds the activity's own progress bar, not one in the filter dialog. It
                    // is shown for the one-second delay before the result dialog opens.
                    ProgressBar progress =findViewById(R.id.progress);

                    progress.setVisibility(View.VISIBLE);
                    Handler handler=new Handler();
                    // After one second the bar is hidden and ProductsUsersDialog is opened with
                    // the kept invoices. The toast reads the spinner again to name the shop.
                    handler.postDelayed(() -> {
                        progress.setVisibility(View.GONE);
                        ProductsUsersDialog dialogassign = new ProductsUsersDialog();
                        dialogassign.setAssigndialog(dashboardadmin.this, invoiceslist);
                        Toast.makeText(getBaseContext(),"تم ارجاع كل فواتير "+shopList.get(omla.getSelectedItemPosition()).getName(),Toast.LENGTH_SHORT).show();


                    },1000);

                        // Runs right after the delayed task is posted, so the progress dialog
                        // closes about a second before the result dialog appears.
                        progressdialog.dismiss();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressdialog.dismiss();
                }
            });
            dialog.show();
        });
        dialog.show();
    }

    /**
     * Sales invoices for one shop or, with "الكل", every shop, in a date range, shown in
     * ProductsUsersDialog. It follows the export's two-branch pattern, but the result goes to the
     * dialog, not to a spreadsheet.
     */
    public void report_users_tax(View view) {
        Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.filter_masrouf);
        dialog.setCancelable(false);
        TextView cancel=dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Same layout as the export dialog: "الكل" at index 0 and shop i at index i+1.
        omla_names=new String[shopList.size()+1];
        omla_id=new String[shopList.size()+1];
        omla=dialog.findViewById(R.id.omla2);
        omla_names[0]="الكل";
        omla_id[0]="";
        for (int i = 0; i < shopList.size(); i++) {
            omla_names[i+1]=shopList.get(i).getName();
            omla_id[i+1]=shopList.get(i).getPhone();
        }
        ArrayAdapter<String> adapter1=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,omla_names);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        omla.setAdapter(adapter1);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String reg_date = df.format(c.getTime());
        c.add(Calendar.DATE, 1);  // number of days to add
        String end_date = df.format(c.getTime());
        search=dialog.findViewById(R.id.search_date);
        search.setOnClickListener(v -> DateDialog(search,1));
        search2=dialog.findViewById(R.id.search_date2);
        search2.setOnClickListener(v -> DateDialog(search2,1));
        search.setText(reg_date);
        search2.setText(end_date);
        Button ok=dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            ProgressDialog progressdialog=new ProgressDialog(this);
            progressdialog.setMessage("Please Wait....");
            progressdialog.show();
            String d1=search.getText().toString();
            String d2=search2.getText().toString();
            List<Sellinvoice2> invoiceslist = new ArrayList<>();
            if(omla.getSelectedItemPosition()==0){
                // Counts the shops that have answered, successes and failures alike. A one-element
                // array lets the anonymous callbacks change it.
                int[] finished = {0};
                for (int i = 0; i < shopList.size(); i++) {
                    // Each iteration reads database/<admin id>/<shop phone>/sellinvoices for the
                    // shop at index i.
                    reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(i).getPhone()).child("sellinvoices");
                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                                Sellinvoice2 invoice2 = noteDataSnapshot.getValue(Sellinvoice2.class);
                                try {
                                    Date dateCompareOne=  df.parse(d1);
                                    Date dateCompareTwo = df.parse(d2);
                                    Date dateCompare  = df.parse(df.format(new Date(invoice2.getDate_long())));

                                    if(
                                            (dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&(dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))
                                    ){
                                        // Invoices from all shops are added as they are, with no
                                        // shop name set on them, so the dialog cannot tell the
                                        // shops apart by discount_type.
                                        invoiceslist.add(invoice2);
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            Handler handler=new Handler();
                            // As in the export, only the last shop to answer opens the dialog,
                            // one second later, with the invoices of every shop.
                            if(++finished[0] ==shopList.size()){
                                handler.postDelayed(() -> {
                                    ProductsUsersDialog dialogassign = new ProductsUsersDialog();
                                    dialogassign.setAssigndialog(dashboardadmin.this, invoiceslist);
                                    Toast.makeText(getBaseContext(),"تم ارجاع كل فواتير الجميع",Toast.LENGTH_SHORT).show();


                                },1000);
                            }
                            // Checked after the increment above, so the progress dialog closes
                            // when the last shop answers, about a second before the result dialog
                            // opens.
                            if(finished[0] ==shopList.size()){
                                progressdialog.dismiss();
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // A failed read still counts as an answer. If it is the last one, only
                            // the progress dialog closes and no result dialog opens, even if other
                            // shops returned invoices.
                            if(++finished[0] ==shopList.size()){
                                progressdialog.dismiss();
                            }

                        }
                    });

                }
                // With no shops no callbacks run, so the dialog is closed here and nothing is
                // shown.
                if(shopList.isEmpty()) progressdialog.dismiss();
            }else {
                // Position minus one skips "الكل" to reach the selected shop.
                reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(omla.getSelectedItemPosition()-1).getPhone()).child("sellinvoices");
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                            Sellinvoice2 invoice2 = noteDataSnapshot.getValue(Sellinvoice2.class);
                            try {
                                Date dateCompareOne=  df.parse(d1);
                                Date dateCompareTwo = df.parse(d2);
                                Date dateCompare  = df.parse(df.format(new Date(invoice2.getDate_long())));
                                if(
                                        (dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&(dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))
                                ){
                                    invoiceslist.add(invoice2);
                                }


                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        ProgressBar progress =findViewById(R.id.progress);

                        progress.setVisibility(View.VISIBLE);
                        Handler handler=new Handler();
                        // This branch opens the dialog after one second, and progressdialog
                        // closes at once, as in report_users_money.
                        handler.postDelayed(() -> {
                            progress.setVisibility(View.GONE);
                            ProductsUsersDialog dialogassign = new ProductsUsersDialog();
                            dialogassign.setAssigndialog(dashboardadmin.this, invoiceslist);
                            Toast.makeText(getBaseContext(),"تم ارجاع كل فواتير "+shopList.get(omla.getSelectedItemPosition()-1).getName(),Toast.LENGTH_SHORT).show();


                        },1000);
                        progressdialog.dismiss();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        progressdialog.dismiss();
                    }
                });
            }

            dialog.show();
        });
        dialog.show();


    }

    /**
     * Product stock of every shop, written to a report by UserProductsreport and shared. There is
     * no filter dialog; one read per shop goes to database/<admin id>/<shop phone>/products, and
     * the products are collected into one list.
     */
    public void quantities(View view) {
        ProgressDialog progressdialog=new ProgressDialog(this);
        progressdialog.setMessage("Please Wait....");
        progressdialog.show();
        List<product2> invoiceslist = new ArrayList<>();
        // Counts shops that have answered. Both the success and failure paths increment it, so it
        // reaches shopList.size() exactly once.
        int[] finished = {0};
        for (int i = 0; i < shopList.size(); i++) {
            reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(i).getPhone()).child("products");
            int finalI = i;
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                        product2 user1 = noteDataSnapshot.getValue(product2.class);
                        // The product id is overwritten with the shop name so the report can show
                        // which shop each product belongs to.
                        user1.setId("" + shopList.get(finalI).getName());
                        invoiceslist.add(user1);
                    }
                    // Only the last shop to answer builds the report. It does so one second
                    // later, with the products of every shop.
                    if(++finished[0] ==shopList.size()){
                        Handler handler=new Handler();
                        handler.postDelayed(() -> {
                            UserProductsreport report = new UserProductsreport();
                            // setUserProductsreport returns the name used for the file, and
                            // shareFile turns that name into the path cashpos/<name>.pdf on
                            // external storage.
                            String report_name = report.setUserProductsreport(dashboardadmin.this, invoiceslist);
                            shareFile(report_name);
                            Toast.makeText(getBaseContext(), " تم حفظ التقرير في فولدر cashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
                            progressdialog.dismiss();
                        },1000);

                    }


                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(getBaseContext(),"حدث خطأ في ارجاع البيانات حاول مره اخري !",Toast.LENGTH_SHORT).show();

                    // A failed fetch counts as answered. If it is the last answer, the report is
                    // still built and shared from what the other shops returned.
                    if(++finished[0] ==shopList.size()){
                        Handler handler=new Handler();
                        handler.postDelayed(() -> {
                            UserProductsreport report = new UserProductsreport();
                            String report_name = report.setUserProductsreport(dashboardadmin.this, invoiceslist);
                            shareFile(report_name);
                            Toast.makeText(getBaseContext(), " تم حفظ التقرير في فولدر cashPOS في ملفات الهاتف ", Toast.LENGTH_SHORT).show();
                            progressdialog.dismiss();
                        },1000);


                    }
                }
            });

        }
        // With no shops no callbacks run, so the progress dialog is closed here and no report is
        // built.
        if(shopList.isEmpty()) progressdialog.dismiss();
    }

    /**
     * Money-box entries of type "مصروف" for one shop, from the chosen start day to tomorrow,
     * printed by Receipts_Print and shared. The shop is picked by raw spinner position, and
     * omla_id supplies its phone for the path.
     */
    public void report_masrouf(View view) {

        Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.filter_masrouf);
        dialog.setCancelable(false);
        TextView cancel=dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        omla_names=new String[shopList.size()];
        omla_id=new String[shopList.size()];
        omla=dialog.findViewById(R.id.omla2);
        for (int i = 0; i < shopList.size(); i++) {
            omla_names[i]=shopList.get(i).getName();
            omla_id[i]=shopList.get(i).getPhone();
        }
        ArrayAdapter<String> adapter1=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,omla_names);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        omla.setAdapter(adapter1);
        Calendar c = Calendar.getInstance();
        // Built with Locale.US, so parsing and formatting here do not depend on the process
        // default.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String reg_date = df.format(c.getTime());
        c.add(Calendar.DATE, 1);  // number of days to add
        String end_date = df.format(c.getTime());
        search=dialog.findViewById(R.id.search_date);
        search.setOnClickListener(v -> DateDialog(search,1));
        search2=dialog.findViewById(R.id.search_date2);
        // The end field is disabled and keeps tomorrow's date, so the range always runs from the
        // chosen start day through tomorrow.
        search2.setEnabled(false);
        search.setText(reg_date);
        search2.setText(end_date);
        Button ok=dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            ProgressDialog progressdialog=new ProgressDialog(this);
            progressdialog.setMessage("Please Wait....");
            progressdialog.show();
            List<money2> money2List = new ArrayList<>();

            String d1=search.getText().toString();
            String d2=search2.getText().toString();
            // Reads database/<admin id>/<phone>/moneybox, with the phone taken from omla_id at the
            // spinner's position.
            reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(omla_id[omla.getSelectedItemPosition()]).child("moneybox");
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                        money2 user1 = noteDataSnapshot.getValue(money2.class);
                        // The type check runs before any date parsing, so entries of other types
                        // are skipped without touching the dates.
                        if(user1.getType().equals("مصروف")){
                            try {
                                Date dateCompareOne = df.parse(d1);
                                Date dateCompareTwo = df.parse(d2);
                                // The timestamp is cut to its day by format-then-parse, so any
                                // time on a boundary day passes the inclusive check.
                                Date dateCompare = df.parse(df.format(new Date(user1.getDate_long())));
                                if((dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&
                                        (dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))){

                                money2List.add(user1);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    Receipts_Print receipts=new Receipts_Print();
                    // The title is built from the selected shop's name, and the same text is then
                    // passed to shareFile as the file name.
                    receipts.setPrintreport2(dashboardadmin.this,"تقرير المنصرف لعميل "+omla_names[omla.getSelectedItemPosition()],money2List);
                    // shareFile looks for cashpos/<this text>.pdf, so this argument has to stay
                    // identical to the title given to setPrintreport2.
                    shareFile("تقرير المنصرف لعميل "+omla_names[omla.getSelectedItemPosition()]);
                    progressdialog.dismiss();


                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressdialog.dismiss();
                }
            });
            // The filter dialog closes right after the read is sent. Results and errors are
            // handled only through the progress dialog and the share step.
            dialog.dismiss();
        });
        dialog.show();

    }

    /**
     * Same flow as report_masrouf, but it keeps money-box entries of type "ايراد", and both date
     * fields can be changed.
     */
    public void report_box(View view) {

        Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.filter_masrouf);
        dialog.setCancelable(false);
        TextView cancel=dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        omla_names=new String[shopList.size()];
        omla_id=new String[shopList.size()];
        omla=dialog.findViewById(R.id.omla2);
        for (int i = 0; i < shopList.size(); i++) {
            omla_names[i]=shopList.get(i).getName();
            omla_id[i]=shopList.get(i).getPhone();
        }
        ArrayAdapter<String> adapter1=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,omla_names);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        omla.setAdapter(adapter1);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String reg_date = df.format(c.getTime());
        c.add(Calendar.DATE, 1);  // number of days to add
        String end_date = df.format(c.getTime());
        search=dialog.findViewById(R.id.search_date);
        search.setOnClickListener(v -> DateDialog(search,1));
        search2=dialog.findViewById(R.id.search_date2);
        search2.setOnClickListener(v -> DateDialog(search2,1));
        search.setText(reg_date);
        search2.setText(end_date);
        Button ok=dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            ProgressDialog progressdialog=new ProgressDialog(this);
            progressdialog.setMessage("Please Wait....");
            progressdialog.show();
            List<money2> money2List = new ArrayList<>();
            String d1=search.getText().toString();
            String d2=search2.getText().toString();
            // Path database/<admin id>/<phone>/moneybox, with the phone looked up in omla_id by
            // spinner position.
            reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(omla_id[omla.getSelectedItemPosition()]).child("moneybox");
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                        money2 user1 = noteDataSnapshot.getValue(money2.class);
                        // Only "ايراد" entries pass, and those are then kept when their day lies
                        // in the inclusive range.
                        if(user1.getType().equals("ايراد")){
                            try {
                                Date dateCompareOne = df.parse(d1);
                                Date dateCompareTwo = df.parse(d2);
                                Date dateCompare = df.parse(df.format(new Date(user1.getDate_long())));
                                if((dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&
                                        (dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))){


                                    money2List.add(user1);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    Receipts_Print receipts=new Receipts_Print();
                    // The title and the file name passed to shareFile are the same string, built
                    // from the selected shop's name.
                    receipts.setPrintreport2(dashboardadmin.this,"تقرير الحصيله لعميل "+omla_names[omla.getSelectedItemPosition()],money2List);
                    shareFile("تقرير الحصيله لعميل "+omla_names[omla.getSelectedItemPosition()]);
                    progressdialog.dismiss();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressdialog.dismiss();

                }
            });
            dialog.dismiss();
        });
        dialog.show();
    }

    /** The profit report's total: the sum of the shops' lines. */
    private static double total(List<mandoop> lines) {
        // Parses each line's stored total, which profit writes as Round.round(...) + "". Lines
        // "250.0" and "-40.5" give 209.5, and an empty list gives 0.
        double total = 0;
        for (mandoop line : lines) total += Double.parseDouble(line.getMandoob_total());
        return total;
    }

    /**
     * Profit per shop over a date range, one line per shop, printed by Receipts_Print with the sum
     * of all lines. For each shop four reads run in parallel: moneybox, sellinvoices, buyinvoices
     * and sellproducts. Whichever of the four answers last computes that shop's line.
     */
    public void profit(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.from_to);
        dialog.setCancelable(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String reg_date = df.format(c.getTime());

        c.add(Calendar.DATE, 1);  // number of days to add

        String end_date = df.format(c.getTime());

        search = dialog.findViewById(R.id.search_date);
        search.setOnClickListener(v -> DateDialog(search,1));
        search2 = dialog.findViewById(R.id.search_date2);
        search2.setOnClickListener(v -> DateDialog(search2,1));

        search.setText(reg_date);
        search2.setText(end_date);

        Button ok = dialog.findViewById(R.id.ok);

        ok.setOnClickListener(v -> {
            ProgressDialog progressdialog=new ProgressDialog(this);
            progressdialog.setMessage("Please Wait....");
            progressdialog.show();

            String d1 = search.getText().toString();
            String d2 = search2.getText().toString();
            // Shared by every shop of this press. Lines are added in the order shops finish, not
            // in shopList order.
            List<mandoop> mandooplist=new ArrayList<>();
            for (int i = 0; i < shopList.size(); i++) {
                String shop=shopList.get(i).getName();
                // Fresh arrays per loop iteration, so the four callbacks of one shop share these
                // totals and flags with each other and with no other shop.
                final double[] All_money = {0};
                final double[] All_sell = {0};
                final double[] All_buy = {0};
                final double[] All_profit = {0};

                // One flag per read. A callback sets its own flag and builds the line only if the
                // other three are already set.
                boolean[] sell_finished = {false};
                boolean[] money_finished = {false};
                boolean[] buy_finished = {false};
                boolean[] products_finished = {false};

                // Three copies of the same shop name, one used by each of three callbacks. The
                // sellproducts callback uses shop directly.
                String finalShop = shop;
                String finalShop1 = shop;
                String finalShop2 = shop;
                // Expenses for this shop: database/<admin id>/<shop phone>/moneybox.
                reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(i).getPhone()).child("moneybox");
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                            money2 money = noteDataSnapshot.getValue(money2.class);
                            try {
                                Date dateCompareOne = df.parse(d1);
                                Date dateCompareTwo = df.parse(d2);
                                Date dateCompare = df.parse(df.format(new Date(money.getDate_long())));
                                if((dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&
                                        (dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))){

                                    // Only entries of type "مصروف" inside the range are summed.
                                    // The sum is subtracted from the profit.
                                    if (money.getType().equals("مصروف")) {
                                        // The value string is parsed here. Entries outside the
                                        // range or of other types add nothing to All_money.
                                        All_money[0] += Double.parseDouble(money.getValue());
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // Firebase delivers these callbacks one at a time on the main thread, so
                        // when the fourth read finishes it sees the other three flags set, and
                        // exactly one callback builds the line.
                        money_finished[0] = true;
                        if (sell_finished[0] && buy_finished[0] && products_finished[0] ) {

                            // Profit is the sold products' margins plus sell minus buy minus money.
                            // Margins 100, sell 500, buy 300 and money 50 give 250.
                            All_profit[0] +=All_sell[0] - All_buy[0] - All_money[0] ;

                            mandoop mandoo = new mandoop();
                            mandoo.setMandoob(finalShop2);
                            // The line stores the profit rounded to 2 places as text, which
                            // total() later parses back.
                            mandoo.setMandoob_total(Round.round(All_profit[0],2) + "");
                            // The totals and flags are reset after the line is added. Each fetch
                            // answers once, so a shop gets one line.
                            All_money[0] = 0;
                            All_sell[0] = 0;
                            All_buy[0] = 0;
                            money_finished[0] = false;
                            sell_finished[0] = false;
                            products_finished[0] = false;
                            buy_finished[0] = false;
                            mandooplist.add(mandoo);
                            // Printing and sharing happen only when the last shop completes, so
                            // the printed list has a line for every shop.
                            if(mandooplist.size() ==shopList.size()){
                                progressdialog.dismiss();
                                Receipts_Print receipts=new Receipts_Print();
                                receipts.setPrintreport(dashboardadmin.this,"",""+ Round.round(total(mandooplist),2),mandooplist);
                                shareFile("");
                            }


                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A shop that fails gets no line, so the report is not printed.
                        progressdialog.dismiss();

                    }

                });


                // Sales for this shop: database/<admin id>/<shop phone>/sellinvoices.
                reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(i).getPhone()).child("sellinvoices");
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                            Sellinvoice2 sellinvoice2 = noteDataSnapshot.getValue(Sellinvoice2.class);
                            try {
                                Date dateCompareOne = df.parse(d1);
                                Date dateCompareTwo = df.parse(d2);
                                Date dateCompare = df.parse(df.format(new Date(sellinvoice2.getDate_long())));
                                if((dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&
                                        (dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))){

                                    // Only invoices whose discount_type is "ايراد" count, and only
                                    // their after-discount amount times value percent is added,
                                    // not the full amount.
                                    if (sellinvoice2.getDiscount_type().equals("ايراد")) {
                                        // Afterdiscount "200" with value "10" adds 200 * 0.10 =
                                        // 20.0 to All_sell.
                                        Double disc_value = Double.parseDouble(sellinvoice2.getAfterdiscount()) * (Double.parseDouble(sellinvoice2.getValue()) / 100);
                                        All_sell[0] += disc_value;                                }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                        sell_finished[0] = true;
                        if (money_finished[0] && buy_finished[0] && products_finished[0] ) {

                            // Same combination as in the other three callbacks: margins already in
                            // All_profit, plus sell, minus buy, minus money.
                            All_profit[0] +=All_sell[0] - All_buy[0] - All_money[0] ;

                            mandoop mandoo = new mandoop();
                            mandoo.setMandoob(finalShop1);
                            mandoo.setMandoob_total(Round.round(All_profit[0],2) + "");
                            All_money[0] = 0;
                            All_sell[0] = 0;
                            All_buy[0] = 0;
                            money_finished[0] = false;
                            sell_finished[0] = false;
                            products_finished[0] = false;
                            buy_finished[0] = false;
                            mandooplist.add(mandoo);
                            if(mandooplist.size() ==shopList.size()){
                                progressdialog.dismiss();
                                Receipts_Print receipts=new Receipts_Print();
                                receipts.setPrintreport(dashboardadmin.this,"",""+ Round.round(total(mandooplist),2),mandooplist);
                                shareFile("");
                            }


                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        progressdialog.dismiss();

                    }

                });

                // Purchases for this shop: database/<admin id>/<shop phone>/buyinvoices.
                reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(i).getPhone()).child("buyinvoices");
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                            Buyinvoice2 invoice2 = noteDataSnapshot.getValue(Buyinvoice2.class);
                            try {
                                Date dateCompareOne = df.parse(d1);
                                Date dateCompareTwo = df.parse(d2);
                                Date dateCompare = df.parse(df.format(new Date(invoice2.getDate_long())));
                                if((dateCompare.after(dateCompareOne)||dateCompare.equals(dateCompareOne))&&
                                        (dateCompare.before(dateCompareTwo)||dateCompare.equals(dateCompareTwo))){

                                    // Each in-range purchase adds its full total price to All_buy,
                                    // which the profit line then subtracts.
                                    All_buy[0] += Double.parseDouble(invoice2.getTotal_price());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                        buy_finished[0] = true;
                        if (sell_finished[0] && money_finished[0] && products_finished[0] ) {

                            All_profit[0] +=All_sell[0] - All_buy[0] - All_money[0] ;

                            mandoop mandoo = new mandoop();
                            mandoo.setMandoob(finalShop);
                            mandoo.setMandoob_total(Round.round(All_profit[0],2) + "");
                            All_money[0] = 0;
                            All_sell[0] = 0;
                            All_buy[0] = 0;
                            money_finished[0] = false;
                            sell_finished[0] = false;
                            products_finished[0] = false;
                            buy_finished[0] = false;
                            mandooplist.add(mandoo);
                            if(mandooplist.size() ==shopList.size()){
                                progressdialog.dismiss();
                                Receipts_Print receipts=new Receipts_Print();
                                receipts.setPrintreport(dashboardadmin.this,"",""+ Round.round(total(mandooplist),2),mandooplist);
                                shareFile("");
                            }


                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        progressdialog.dismiss();

                    }

                });

                // Sold products for this shop: database/<admin id>/<shop phone>/sellproducts. No
                // date filter is applied here, so every sold product counts toward the margin.
                reference=FirebaseDatabase.getInstance().getReference("database").child(SheredPrefranseHelper.getAdminData(dashboardadmin.this).getId()).child(shopList.get(i).getPhone()).child("sellproducts");
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot noteDataSnapshot : snapshot.getChildren()) {
                            product2 user1 = noteDataSnapshot.getValue(product2.class);
                            // Margin per sold product is (sell price - buy price) * quantity in
                            // float. Prices 12.5 and 10 with quantity 4 give 2.5 * 4 = 10.0.
                            float mp2 = (Float.parseFloat(user1.getSellprice()) - Float.parseFloat(user1.getBuyprice())) * Float.parseFloat(user1.getQuantity());
                            // Going through String.valueOf keeps the float's printed digits.
                            // Widening 0.1f straight to double would give 0.10000000149011612,
                            // while parsing "0.1" gives 0.1.
                            All_profit[0] += Double.parseDouble(String.valueOf(mp2));
                        }


                        products_finished[0] = true;
                        // Checks the other three flags. If this is the last of the four reads, it
                        // adds sell minus buy minus money on top of the margins summed above.
                        if (sell_finished[0] && money_finished[0] && buy_finished[0] ) {

                            All_profit[0] +=All_sell[0] - All_buy[0] - All_money[0] ;

                            mandoop mandoo = new mandoop();
                            mandoo.setMandoob(shop);
                            mandoo.setMandoob_total(Round.round(All_profit[0],2) + "");
                            All_money[0] = 0;
                            All_sell[0] = 0;
                            All_buy[0] = 0;
                            money_finished[0] = false;
                            sell_finished[0] = false;
                            products_finished[0] = false;
                            buy_finished[0] = false;
                            mandooplist.add(mandoo);
                            if(mandooplist.size() ==shopList.size()){
                                progressdialog.dismiss();
                                Receipts_Print receipts=new Receipts_Print();
                                receipts.setPrintreport(dashboardadmin.this,"",""+ Round.round(total(mandooplist),2),mandooplist);
                                shareFile("");
                            }


                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        progressdialog.dismiss();

                    }

                });
            }
            // With no shops no reads are sent, so the progress dialog is closed here and nothing
            // is printed.
            if(shopList.isEmpty()) progressdialog.dismiss();
                // The filter dialog closes as soon as all reads are sent, without waiting for any
                // answer.
                dialog.dismiss();


        });
        dialog.show();
    }
    /**
     * Builds the path cashpos/<file_name>.pdf under external storage, always with the PDF type,
     * and passes it with the share title to ShareHelper.share. Callers must pass the same name the
     * report writer used, without the extension.
     */
    final void shareFile(String file_name) {
        String storage= Environment.getExternalStorageDirectory()
                +"/cashpos/"+file_name+ ".pdf";
        String type="application/pdf";
        String title="مشاركة التقرير";

        ShareHelper.share(dashboardadmin.this,storage,type,title);

    }

}
