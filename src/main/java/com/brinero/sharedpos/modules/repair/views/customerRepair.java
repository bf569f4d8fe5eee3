/*
 * Lists the repair orders and adds new ones. showRepairs copies the cursor from getallrepairs into
 * five-column String[] rows and gives them to a fresh repairAdapter, which handles edits on its
 * own. new_repair opens the same dialog layout the adapter uses, and onNewRepair checks the input,
 * inserts the order and then rebuilds the list so the new order appears first.
 */
package com.brinero.sharedpos.modules.repair.views;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.repair.adapters.repairAdapter;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The customers' repair orders, newest first; a new order from its dialog; a row opens its order to edit. */
public class customerRepair extends AppCompatActivity {

    DataBaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_repair);
        db = new DataBaseHelper(this);
        showRepairs();
    }

    private void showRepairs() {
        List<String[]> repairs = new ArrayList<>();
        Cursor res = db.getallrepairs();
        while (res.moveToNext()) {
            // Column 4 is the INTEGER done flag; read with getString it gives "1" or "0", which is
            // the form repairAdapter compares with "1".
            repairs.add(new String[]{res.getString(0), res.getString(1), res.getString(2), res.getString(3), res.getString(4)});
        }
        // The cursor is closed once its rows are copied, because the adapter works only from the
        // copied arrays.
        res.close();
        ((ListView) findViewById(R.id.list_repairs)).setAdapter(new repairAdapter(this, repairs, db));
    }

    public void new_repair(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.repair_dialog);
        // Day-month-year with two-digit day and month; Locale.US keeps Western digits. The same
        // string is shown in the dialog and passed on to be stored.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        ((TextView) dialog.findViewById(R.id.date)).setText(date);
        dialog.findViewById(R.id.save).setOnClickListener(new NewRepairClickListener(this, date,
                dialog.findViewById(R.id.name), dialog.findViewById(R.id.notes), dialog.findViewById(R.id.done), dialog));
        dialog.show();
    }

    public void onNewRepair(String date, EditText name, EditText notes, RadioButton done, Dialog dialog, View view) {
        if (name.getText().toString().trim().isEmpty() || notes.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "ادخل اسم العميل والجهاز والعطل !", Toast.LENGTH_SHORT).show();
            return;
        }
        // The order is saved with the date fixed when the dialog opened. On failure the dialog
        // stays open with what was typed.
        if (db.insert_repair(date, name.getText().toString().trim(), notes.getText().toString().trim(), done.isChecked())) {
            dialog.dismiss();
            Toast.makeText(this, "تم حفظ طلب الصيانه .", Toast.LENGTH_SHORT).show();
            // Rereads the whole table and replaces the adapter, which puts the new order first
            // because of the id DESC order.
            showRepairs();
        } else {
            Toast.makeText(this, "فشل حفظ طلب الصيانه !", Toast.LENGTH_SHORT).show();
        }
    }
}
