/*
 * Shows each repair order from a String[] row and edits it in place. getView fills the row from
 * fields 1 to 3 and turns field 4 into a status label; a tap on the row opens edit, which fills a
 * dialog from the same array. The save button's listener gets the values that onItemClick takes.
 * onItemClick checks the input and writes the change through DataBaseHelper.updateRepair; only
 * when that succeeds does it update the same array and the row's status view, so the list shows
 * the change without reading the database again.
 */
package com.brinero.sharedpos.modules.repair.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

import java.util.List;

/** Repair order rows (id, date, customer, device and fault, done "1"/"0"); a row's dialog edits its order. */
public class repairAdapter extends ArrayAdapter<String[]> {

    private final DataBaseHelper db;

    public repairAdapter(Context context, List<String[]> repairs, DataBaseHelper db) {
        super(context, R.layout.repair_item, repairs);
        this.db = db;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView. The click listener is set again on every call, so a reused row opens
        // the order at its current position.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.repair_item, parent, false);
        String[] repair = getItem(position);
        ((TextView) row.findViewById(R.id.date)).setText(repair[1]);
        ((TextView) row.findViewById(R.id.name)).setText(repair[2]);
        ((TextView) row.findViewById(R.id.notes)).setText(repair[3]);
        TextView state = row.findViewById(R.id.state);
        state.setText(state(repair[4]));
        row.setOnClickListener(v -> edit(position, state));
        return row;
    }

    /**
     * "1" gives the repaired label; "0", null or any other value gives the in-repair label.
     */
    private static String state(String done) {
        return "1".equals(done) ? "تم الاصلاح" : "قيد الاصلاح";
    }

    private void edit(int position, TextView state) {
        String[] repair = getItem(position);
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.repair_dialog);
        ((TextView) dialog.findViewById(R.id.date)).setText(repair[1]);
        EditText name = dialog.findViewById(R.id.name);
        name.setText(repair[2]);
        EditText notes = dialog.findViewById(R.id.notes);
        notes.setText(repair[3]);
        ((RadioGroup) dialog.findViewById(R.id.states)).check("1".equals(repair[4]) ? R.id.done : R.id.waiting);
        dialog.findViewById(R.id.save).setOnClickListener(new RepairItemClickListener(this, position, repair[0], name, notes,
                dialog.findViewById(R.id.done), state, db, dialog));
        dialog.show();
    }

    public void onItemClick(int position, String id, EditText name, EditText notes, RadioButton done, TextView state,
                            DataBaseHelper db, Dialog dialog, View view) {
        // Both trimmed fields are required. When either is empty, a toast is shown and the dialog
        // stays open.
        if (name.getText().toString().trim().isEmpty() || notes.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), "ادخل اسم العميل والجهاز والعطل !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a successful update changes the cached row; when no row has this id, or the update
        // fails, the row and the dialog are left as they were.
        if (db.updateRepair(id, name.getText().toString().trim(), notes.getText().toString().trim(), done.isChecked())) {
            String[] repair = getItem(position);
            repair[2] = name.getText().toString().trim();
            repair[3] = notes.getText().toString().trim();
            repair[4] = done.isChecked() ? "1" : "0";
            state.setText(state(repair[4]));
            notifyDataSetChanged();
            dialog.dismiss();
            Toast.makeText(getContext(), "تم تعديل طلب الصيانه .", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "فشل تعديل طلب الصيانه !", Toast.LENGTH_SHORT).show();
        }
    }
}
