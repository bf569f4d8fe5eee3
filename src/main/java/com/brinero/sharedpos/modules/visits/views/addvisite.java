/*
 * Screen for assigning a visit: it loads the admin's users and clients from Firebase into two
 * searchable spinners, lets the operator pick an assignment date, and writes one visit record
 * under Visites. onCreate starts two independent single-shot reads. Each read fills a pair of
 * parallel name/phone arrays and hides its own progress bar. send() later indexes those arrays by
 * the spinners' selected positions, so it relies on both reads having finished. The date label
 * starts at today and changes only through DateDialog.
 */
package com.brinero.sharedpos.modules.visits.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.brinero.sharedpos.modules.login.models.User;
import com.brinero.sharedpos.modules.omla.models.omla2;
import com.brinero.sharedpos.utils.SearchableSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class addvisite extends AppCompatActivity {


     /**
      * The item order in these spinners matches usernames and omla_names, so their selected
      * positions also index the matching phone arrays.
      */
     SearchableSpinner users,omla;
     ProgressBar firstprogress;
    ProgressBar secondprogress;
     DatabaseReference reference;
     DatabaseReference usersReference;
     DatabaseReference omlaRefrence;
     List<User> shopList;
    List<omla2> omlaList;

    /**
     * Parallel arrays rebuilt on each load: index i of usernames and userphones describe the same
     * user, and likewise for omla_names and omlaphones.
     */
    String [] usernames;
    String [] userphones;
    String [] omla_names;
    String [] omlaphones;


    TextView date;

    /**
     * Seeded with today's date each time DateDialog opens; the value the operator picks arrives as
     * lambda parameters instead of being stored here.
     */
    private int year;
    private int month;
    private int day;


    private Calendar mcalendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addvisite);

        omla = findViewById(R.id.omla);
        users = findViewById(R.id.users);
        date =findViewById(R.id.date);

        // The initial assignment date uses a day-month-year pattern with the US locale, so digits
        // stay Western whatever the device language is.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String formattedDate2 = df2.format(c);

        date.setText(""+formattedDate2);

        date.setOnClickListener(view -> DateDialog());



        firstprogress =findViewById(R.id.firstprogress);
        secondprogress =findViewById(R.id.secondprogress);

        firstprogress.setVisibility(View.VISIBLE);
        secondprogress.setVisibility(View.VISIBLE);

        shopList = new ArrayList<>();
        omlaList = new ArrayList<>();

        usersReference = FirebaseDatabase.getInstance().getReference("Users");
        // One-time read of every node under Users; it is not kept live, so users added later
        // appear only when the screen is reopened.
        usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                shopList.clear();

                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                    User user1 = noteDataSnapshot.getValue(User.class);
                    // Keeps only users whose admin id equals the signed-in admin's id. Any
                    // exception during the comparison, such as no stored admin data or a missing
                    // field, drops that user silently instead of ending the loop.
                    try {
                        if (user1.getAdminid().equals(SheredPrefranseHelper.getAdminData(addvisite.this).getId())) {
                            shopList.add(user1);
                        }
                    } catch (Exception e) { }
                }


                firstprogress.setVisibility(View.GONE);
                // Arrays are sized from the filtered list, so an empty result gives an empty
                // spinner rather than an error.
                usernames = new String[shopList.size()];
                userphones= new String[shopList.size()];

                for (int i = 0; i < shopList.size(); i++) {
                    usernames[i] = shopList.get(i).getName();
                    userphones[i] = shopList.get(i).getPhone();

                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(addvisite.this,
                        android.R.layout.simple_spinner_item, usernames);
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Apply the adapter to the spinner
                users.setAdapter(adapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getBaseContext(), "حدث خطأ في ارجاع المندوبين حاول مره اخري !", Toast.LENGTH_SHORT).show();
                firstprogress.setVisibility(View.GONE);
            }
        });


        // Clients live under Omla/<adminId>. An admin uses its own id and anyone else uses the
        // stored user's admin id, so both roles read the same client set.
        if (SheredPrefranseHelper.getAdminData(addvisite.this)!= null) {
            omlaRefrence = FirebaseDatabase.getInstance().getReference("Omla").child(SheredPrefranseHelper.getAdminData(addvisite.this).getId());

        }else{
            omlaRefrence = FirebaseDatabase.getInstance().getReference("Omla").child(SheredPrefranseHelper.getUserData(addvisite.this).getAdminid());

        }

        omlaRefrence.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                omlaList.clear();
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                    // Unlike the user list, clients are not filtered; every child of the admin's
                    // node is shown.
                    omla2 omla = noteDataSnapshot.getValue(omla2.class);
                    omlaList.add(omla);
                }
                secondprogress.setVisibility(View.GONE);

                omla_names = new String[omlaList.size()];
                omlaphones= new String[omlaList.size()];
                for (int i = 0; i < omlaList.size(); i++) {
                    omla_names[i] = omlaList.get(i).getName();
                    omlaphones[i] = omlaList.get(i).getPhone();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(addvisite.this,
                        android.R.layout.simple_spinner_item, omla_names);
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Apply the adapter to the spinner
                omla.setAdapter(adapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getBaseContext(), "حدث خطأ في ارجاع المندوبين حاول مره اخري !", Toast.LENGTH_SHORT).show();
                secondprogress.setVisibility(View.GONE);
            }
        });


    }

    public void go_home(View view) {
        onBackPressed();
    }

    public void send(View view) {
        // Rejects the form when either spinner has nothing selected or a blank label, before any
        // array is indexed by position.
        if (omla.getSelectedItem() == null || users.getSelectedItem() == null
                || omla.getSelectedItem().toString().equals("") || users.getSelectedItem().toString().equals("")){
            Toast.makeText(getBaseContext(), "اختيار المندوب و العميل !", Toast.LENGTH_SHORT).show();

        }else{
            // Indeterminate, non-cancellable dialog that stays up until the write completes,
            // whether it succeeds or fails.
            final ProgressDialog dialog = ProgressDialog.show(addvisite.this,
                    "انتظر ...",
                    "برجاء الانتظار جاري الارسال ! ", true);
            dialog.show();

            Date c = Calendar.getInstance().getTime();
            // The key and id come from the current time; SSSSSSS left-pads milliseconds to seven
            // digits, giving a 21-character string. It starts with the day, so keys do not sort
            // chronologically, and two sends within the same millisecond share a key, so the
            // second overwrites the first.
            SimpleDateFormat df2 = new SimpleDateFormat("ddMMyyyyHHmmssSSSSSSS", Locale.US);
            final String formattedDate2 = df2.format(c);

            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("id",formattedDate2);
            // client_id stores the client's phone, read from the same position as client_name.
            hashMap.put("client_id",omlaphones[omla.getSelectedItemPosition()]);
            hashMap.put("client_name",omla_names[omla.getSelectedItemPosition()]);
            hashMap.put("user_phone",userphones[users.getSelectedItemPosition()]);
            hashMap.put("user_name",usernames[users.getSelectedItemPosition()]);
            // statue, notes and visit_date start as the text "false" rather than a boolean or an
            // empty value.
            hashMap.put("statue","false");
            hashMap.put("notes","false");
            hashMap.put("visit_date","false");
            hashMap.put("assign_date",date.getText().toString());

            // Stored at Visites/<adminId>/<key>, the node that allvisites listens to when an admin
            // is signed in.
            reference = FirebaseDatabase.getInstance().getReference("Visites").child(""+SheredPrefranseHelper.getAdminData(addvisite.this).getId()).child(formattedDate2);
            // On success the screen closes. On failure it stays open with the selections intact,
            // so the operator can send again.
            reference.setValue(hashMap).addOnCompleteListener(task1 -> {
                if (task1.isSuccessful()){
                    dialog.dismiss();
                    Toast.makeText(getBaseContext(), "تم الارسال بنجاح !", Toast.LENGTH_SHORT).show();
                    onBackPressed();

                }else {
                    dialog.dismiss();
                    Toast.makeText(getBaseContext(), "لم يتم الارسال تحقق من اتصال الانترنت !", Toast.LENGTH_SHORT).show();

                }

            });
        }
    }


    /**
     * Opens a picker preset to today. Locale.setDefault changes the default locale for the whole
     * process, not just this dialog.
     */
    public void DateDialog(){

        Locale.setDefault(Locale.US);
        mcalendar=Calendar.getInstance();
        year=mcalendar.get(Calendar.YEAR);
        month=mcalendar.get(Calendar.MONTH);
        day=mcalendar.get(Calendar.DAY_OF_MONTH);

        // monthOfYear arrives zero-based, as Calendar counts months. DateUtil.getDateOnly turns
        // the three parts into the label text that send() stores as assign_date.
        DatePickerDialog.OnDateSetListener ondate = (view, year, monthOfYear, dayOfMonth) -> date.setText(DateUtil.getDateOnly(year,monthOfYear ,dayOfMonth));

        new DatePickerDialog(this, ondate, year, month,
                day).show();


    }






}
