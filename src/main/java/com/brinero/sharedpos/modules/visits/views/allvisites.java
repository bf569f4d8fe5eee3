/*
 * Lists visits from Firebase and filters them by assignment date. onCreate chooses the Visites
 * node by role. A stored user reads its admin's node and sees only visits carrying its own phone.
 * An admin sees every visit under its own id and gets the add button. A live listener keeps
 * visitList current until onDestroy removes it, and the date picker narrows that in-memory list
 * without querying again.
 */
package com.brinero.sharedpos.modules.visits.views;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.DateUtil;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.visits.models.Visite;
import com.brinero.sharedpos.modules.visits.wedgits.visitAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class allvisites extends AppCompatActivity {


     ListView visitListView;
     List<Visite> visitList;
     visitAdapter visitAdapter;
     DatabaseReference reference;
     /**
      * Handle returned by addValueEventListener; onDestroy needs it to detach the listener.
      */
     ValueEventListener visitsListener;

     ProgressBar progress;

     TextView search_date;
    private int year;
    private int month;
    private int day;

    private Calendar mcalendar;

     FloatingActionButton addbutton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allvisites);


        progress =findViewById(R.id.progress);


        search_date =findViewById(R.id.search_date);
        search_date.setOnClickListener(v -> DateDialog());

        addbutton = findViewById(R.id.add);

        // User data is checked before admin data, so if both are stored the screen behaves as the
        // user's view.
        if (SheredPrefranseHelper.getUserData(allvisites.this)!= null){

            addbutton.setVisibility(View.GONE);
            reference = FirebaseDatabase.getInstance().getReference("Visites").child(SheredPrefranseHelper.getUserData(allvisites.this).getAdminid());

        }else if (SheredPrefranseHelper.getAdminData(allvisites.this)!= null){
            addbutton.setVisibility(View.VISIBLE);

            reference = FirebaseDatabase.getInstance().getReference("Visites").child(SheredPrefranseHelper.getAdminData(allvisites.this).getId());

        }

        visitList = new ArrayList<>();
        visitListView = (ListView) findViewById(R.id.list_prizes);

        // Live listener: it fires once with the current data and again on every change, rebuilding
        // visitList from scratch each time.
        visitsListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                visitList.clear();

                for (DataSnapshot noteDataSnapshot :dataSnapshot.getChildren()) {
                    Visite visite = noteDataSnapshot.getValue(Visite.class);

                    if (SheredPrefranseHelper.getUserData(allvisites.this) != null) {

                        // A user sees only visits whose user_phone equals its own phone, the same
                        // field addvisite fills from the chosen user.
                        if (visite.getUser_phone().equals(SheredPrefranseHelper.getUserData(allvisites.this).getPhone())) {

                            visitList.add(visite);
                        }

                    }else if (SheredPrefranseHelper.getAdminData(allvisites.this) != null) {
                        visitList.add(visite);
                    }

                }

                // A new adapter is set on every change, so a date filter applied earlier is
                // replaced by the full list.
                visitAdapter = new visitAdapter(allvisites.this, visitList);
                visitAdapter.setvisitAdapter(visitList);
                visitListView.setAdapter(visitAdapter);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                Toast.makeText(getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
            }
        });






    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops later database callbacks from updating this finished activity's views.
        reference.removeEventListener(visitsListener);
    }

    private void DateDialog(){
        Locale.setDefault(Locale.US);
        mcalendar=Calendar.getInstance();
        year=mcalendar.get(Calendar.YEAR);
        month=mcalendar.get(Calendar.MONTH);
        day=mcalendar.get(Calendar.DAY_OF_MONTH);

        // Filters the current visitList by exact string equality between assign_date and the
        // picked date as formatted by DateUtil. A visit matches only if its stored text is
        // identical, and no match shows an empty list.
        DatePickerDialog.OnDateSetListener ondate = (view, year, monthOfYear, dayOfMonth) -> {
            search_date.setText(DateUtil.getDateOnly(year,monthOfYear ,dayOfMonth));

            List<Visite> newlist = new ArrayList<>();
            for (int i =0 ;i <visitList.size() ;i++){
                if (visitList.get(i).getAssign_date().equals(DateUtil.getDateOnly(year,monthOfYear ,dayOfMonth))){
                    newlist.add(visitList.get(i));
                }
            }

            visitAdapter = new visitAdapter(this, newlist);
            visitAdapter.setvisitAdapter(newlist);
            visitListView.setAdapter(visitAdapter);


        };

        new DatePickerDialog(this, ondate, year, month,
                day).show();

    }

    public void go_home(View view) {
     onBackPressed();
    }

    /**
     * Opens addvisite. A visit saved there lands under the node watched here, so the live listener
     * refreshes the list without a reload.
     */
    public void new_visit(View view) {
        Intent intent = new Intent(allvisites.this,addvisite.class);
        startActivity(intent);
    }
}
