/*
 * Shows a live, newest-first list of exchanges stored under the owning admin's node in Firebase,
 * and builds a PDF report of the delivered ones. onCreate picks the node and attaches a value
 * listener. Each time the node changes, that listener rebuilds exchangesList, filters it by the
 * current user's phone, sorts it by the timestamp encoded in each id and installs a fresh adapter.
 * complete_report works on whatever exchangesList holds at that moment, and onDestroy detaches the
 * listener.
 */
package com.brinero.sharedpos.modules.exchange.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.exchange.models.Exchange;
import com.brinero.sharedpos.modules.exchange.pdf.Exchangereport;
import com.brinero.sharedpos.modules.exchange.wedgit.exchangeAdapter;
import com.brinero.sharedpos.modules.store.models.product2;
import com.brinero.sharedpos.utils.ShareHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class allexchanges extends AppCompatActivity {
    /**
     * This list is shared by the live listener, which clears and refills it on every change, and
     * complete_report, which reads it. It is empty until the first onDataChange.
     */
    List<Exchange> exchangesList;
    ListView exchangeListView;
    exchangeAdapter exchangeAdapter;
    DatabaseReference reference;
    ValueEventListener listener;
    ProgressBar progress;
    FloatingActionButton addbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allexchanges);
        progress = findViewById(R.id.progress);
        addbutton = findViewById(R.id.add);
        addbutton.setVisibility(View.VISIBLE);
        // An admin reads its own id's node. Otherwise the node is the one named by the signed-in
        // user's admin id, so both roles share one subtree.
        if (SheredPrefranseHelper.getAdminData(this) != null) {
            reference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(this).getId());
        } else {
            reference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(this).getAdminid());

        }

        exchangesList = new ArrayList<>();
        exchangeListView = findViewById(R.id.list_prizes);

        // The returned listener is kept so onDestroy can detach this exact instance.
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //clearing the previous exchange list
                exchangesList.clear();

                //iterating through all the nodes
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                    //getting exchange
                    Exchange visite = noteDataSnapshot.getValue(Exchange.class);

                    //users only see exchanges they take part in, admins see all
                    if (SheredPrefranseHelper.getUserData(allexchanges.this) != null) {
                        // The user's phone may match either side of the exchange. User data is
                        // checked before admin data, so the user filter wins when both are stored.
                        // When neither is stored, nothing is added.
                        if (visite.getFrom().equals(SheredPrefranseHelper.getUserData(allexchanges.this).getPhone()) || visite.getTo().equals(SheredPrefranseHelper.getUserData(allexchanges.this).getPhone())) {
                            exchangesList.add(visite);
                        }
                    } else if (SheredPrefranseHelper.getAdminData(allexchanges.this) != null) {
                        exchangesList.add(visite);
                    }

                }
                // Ids are parsed as timestamps laid out as day, month, four-digit year, hour,
                // minute and second digits. Two parseable ids are compared by instant, so the
                // later id sorts after the earlier one.
                Collections.sort(exchangesList, (arg0, arg1) -> {

                    int compare;
                    SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US);

                    try {
                        Date d1 = df.parse(arg0.getId());
                        Date d2 = df.parse(arg1.getId());
                        compare = d1.compareTo(d2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // If either id fails to parse, the two ids are compared as plain strings.
                        compare = arg0.getId().compareTo(arg1.getId());
                    }

                    return compare;
                });
                //newest exchanges first
                Collections.reverse(exchangesList);
                //creating adapter
                exchangeAdapter = new exchangeAdapter(allexchanges.this, exchangesList);
                // A new adapter is built on every data change, so the list view always shows the
                // freshly sorted list.
                exchangeAdapter.setexchangeAdapter(exchangesList);
                //attaching adapter to the listview
                exchangeListView.setAdapter(exchangeAdapter);
                // The progress bar is hidden after the first load, whether or not any exchange
                // passed the filter.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure exchangesList keeps its previous contents; only the progress bar is
                // hidden.
                Toast.makeText(getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This detaches the listener so that later database changes no longer touch this destroyed
        // activity's views.
        reference.removeEventListener(listener);
    }

    public void go_home(View view) {
        onBackPressed();
    }

    public void new_exchange(View view) {
        Intent i = new Intent(this, exchange.class);
        startActivity(i);
    }

    /**
     * Shows a blocking progress dialog, waits for a one-time read of the products child, then
     * reports only the delivered exchanges from the current list.
     */
    public void complete_report(View view) {
        ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("Please Wait....");
        progressdialog.show();
        List<product2> poductsList = new ArrayList<>();
        reference.child("products").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                product2 pro = snapshot.getValue(product2.class);
                poductsList.add(pro);
                List<Exchange> newlist = new ArrayList<>();
               for (int i = 0;i<exchangesList.size();i++){
                   // Only exchanges whose delivered flag is exactly the string "1" go into the
                   // report.
                   if (exchangesList.get(i).getDelivered().equals("1")){
                       newlist.add(exchangesList.get(i));
                   }
               }
                Handler handler = new Handler();
                // The report is built and shared 500 ms later on this thread's handler. The dialog
                // is dismissed only after the share call returns.
                handler.postDelayed(() -> {

                    Exchangereport report = new Exchangereport();
                    String report_name =  report.setMoneyOmlareport(allexchanges.this, newlist);
                    shareFile(report_name);
                    progressdialog.dismiss();
                }, 500);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a failed read no report is made; only the dialog is closed.
                progressdialog.dismiss();
            }
        });
    }

    private static final String AUTHORITY = "com.brinero.sharedpos.fileprovider";

    private void shareFile(String file_name) {
        // The path must match where Exchangereport wrote the file: the cashpos folder in external
        // storage, named with the returned report name plus ".pdf".
        String filePath = Environment.getExternalStorageDirectory()
                + "/cashpos/"
                +file_name+".pdf";
        ShareHelper.share(this,
                filePath,
                "application/pdf",
                "مشاركة التقرير");

    }
}
