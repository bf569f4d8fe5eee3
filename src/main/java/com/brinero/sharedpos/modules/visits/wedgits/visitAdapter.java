/*
 * Renders each visit assignment as a list row and attaches a tap action that depends on the stored
 * role. getView fills the row from the Visite at that position, treating the literal string
 * "false" as an unset notes or date field and a status of "false" as incomplete. When admin data
 * is stored, a tap asks for confirmation and then removes the visit from Firebase under the
 * admin's id. Otherwise, when user data is stored, a tap opens a completion form whose OK button
 * rewrites the visit with status "true". DateDialog backs the date field of that form.
 */
package com.brinero.sharedpos.modules.visits.wedgits;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.DateUtil;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.visits.models.Visite;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class visitAdapter extends ArrayAdapter
{
    /**
     * getView and its click handlers read rows from here by position, and the handlers look the
     * item up again when they run instead of keeping the object.
     */
    List<Visite> visites;
    Context con;
    /**
     * DateDialog sets this to today each time it opens, and day, month and year keep the values
     * read from it; month is zero-based, as Calendar returns it.
     */
    private Calendar mcalendar;
    private int day, month, year;

    public visitAdapter(Context context, List<Visite> users)
    {
        // The base class gets the same list and the row layout, but getView below builds every row
        // itself.
        super(context, R.layout.visit_item, R.id.name, users);
        this.visites = users;
        con = context;
    }

    /**
     * Swaps the list that getView reads; it does not call notifyDataSetChanged itself.
     */
    public void setvisitAdapter(List<Visite> users)
    {
        this.visites = users;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.visit_item, parent, false);
        TextView notes = (TextView) row.findViewById(R.id.notes);
        TextView assigndate = (TextView) row.findViewById(R.id.assigndate);
        TextView visitedate = (TextView) row.findViewById(R.id.visitedate);
        TextView client_name = (TextView) row.findViewById(R.id.username);
        TextView omla_name = (TextView) row.findViewById(R.id.client_name);

        ImageView statue = (ImageView) row.findViewById(R.id.statue);
        TextView statue_txt = (TextView) row.findViewById(R.id.statue_text);
        LinearLayout statue_linear = (LinearLayout) row.findViewById(R.id.linear_statue);
        LinearLayout visit_linear = (LinearLayout) row.findViewById(R.id.visit);

        // Admin data takes priority, so when both are stored only the delete action is attached;
        // when neither is, the row gets no tap action.
        if (SheredPrefranseHelper.getAdminData(con) != null)
        {
            visit_linear.setOnClickListener(view ->
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(con);
                dialog.setCancelable(false);
                dialog.setTitle("حذف التكليف !");
                dialog
                        .setPositiveButton("حذف", (dialog1, id) -> {
                            // Removes the node Visites/<admin id>/<visit id>. The toast reports
                            // the outcome, and the adapter's list is not changed here.
                            FirebaseDatabase.getInstance().getReference().child("Visites").child(SheredPrefranseHelper.getAdminData(con).getId()).child(visites.get(position).getId()).removeValue()
                                    .addOnSuccessListener(unused -> {
                                        Toast.makeText(con, "تم حذف التكليف بنجاح !", Toast.LENGTH_SHORT).show();
                                    })
                                    .addOnFailureListener(e -> {
                                        Toast.makeText(con, "فشل حذف التكليف تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                    });

                        })
                        .setNegativeButton("الغاء ", (dialog1, which) -> {
                        });
                AlertDialog alert = dialog.create();
                alert.show();

            });
        }
        else if (SheredPrefranseHelper.getUserData(con) != null)
        {
            visit_linear.setOnClickListener(view ->
            {

                // The date field starts at today as dd-MM-yyyy with US digits and is replaced by
                // the saved visit date unless that is "false". Saved notes are prefilled the same
                // way.
                final Dialog dialog = new Dialog(con);
                dialog.setContentView(R.layout.completevisitdialog);
                dialog.setCancelable(false);
                final TextView date = dialog.findViewById(R.id.visit_date);
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                final String formattedDate = df.format(c);
                date.setOnClickListener(v -> DateDialog(date));
                date.setText(formattedDate);
                final EditText notes_user = dialog.findViewById(R.id.notes);
                if (!visites.get(position).getNotes().equals("false"))
                    notes_user.setText(visites.get(position).getNotes());

                if (!visites.get(position).getVisit_date().equals("false"))
                    date.setText(visites.get(position).getVisit_date());

                Button ok = dialog.findViewById(R.id.ok);
                ok.setOnClickListener(view1 ->
                {

                    // This progress spinner stays up until the write completes, and both branches
                    // of the completion listener dismiss it along with the form.
                    final ProgressDialog dialog2 = ProgressDialog.show(con, "انتظر ...", "برجاء الانتظار جاري الارسال ! ", true);
                    dialog2.show();
                    // setValue rewrites the whole node, so every field except statue, notes and
                    // visit_date is copied from the model. A key left out of this map would be
                    // dropped from the stored visit.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("id", visites.get(position).getId());
                    hashMap.put("client_id", visites.get(position).getClient_id());
                    hashMap.put("client_name", visites.get(position).getClient_name());
                    hashMap.put("user_phone", visites.get(position).getUser_phone());
                    hashMap.put("user_name", visites.get(position).getUser_name());
                    hashMap.put("statue", "true");
                    hashMap.put("notes", notes_user.getText().toString());
                    hashMap.put("visit_date", date.getText().toString());
                    hashMap.put("assign_date", visites.get(position).getAssign_date());
                    // The path is Visites/<logged-in user's admin id>/<visit id>, the same node
                    // the admin's delete removes. The empty-string concatenation turns the admin
                    // id into a path segment.
                    DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Visites").child("" + SheredPrefranseHelper.getUserData(con).getAdminid()).child(visites.get(position).getId());
                    reference.setValue(hashMap).addOnCompleteListener(task ->
                    {
                        if (task.isSuccessful())
                        {
                            dialog2.dismiss();
                            dialog.dismiss();
                            Toast.makeText(con, "تم الاتمام بنجاح !", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            dialog.dismiss();
                            dialog2.dismiss();
                            Toast.makeText(con, "لم يتم الارسال تحقق من اتصال الانترنت !", Toast.LENGTH_SHORT).show();

                        }
                    });


                });
                TextView cancel = dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(view12 -> dialog.dismiss());
                dialog.show();

            });

        }

        Visite visite = visites.get(position);
        if (!visite.getNotes().equals("false"))
            notes.setText("" + visite.getNotes());

        if (!visite.getAssign_date().equals("false"))
        assigndate.setText("" + visite.getAssign_date());

        if (!visite.getVisit_date().equals("false"))
        visitedate.setText("" + visite.getVisit_date());

        client_name.setText("" + visite.getClient_name());
        omla_name.setText("" + visite.getUser_name());
        // Only the exact string "false" gets the incomplete icon, text and background. Any other
        // value, including the "true" written by the completion form, gets the completed style.
        if (visite.getStatue().equals("false"))
        {
            statue.setImageDrawable(con.getDrawable(R.drawable.ic_close_black_24dp));
            statue_txt.setText("غير مكتمله");
            statue_linear.setBackgroundColor(Color.parseColor("#EE3D48"));

        }
        else
        {
            statue.setImageDrawable(con.getDrawable(R.drawable.ic_baseline_check_box_24));
            statue_txt.setText("مكتمله");
            statue_linear.setBackgroundColor(Color.parseColor("#116315"));
        }

        return row;

    }

    /**
     * Opens a picker preset to today and writes the chosen date into txt through
     * DateUtil.getDateOnly; the month is passed on zero-based, as the picker reports it.
     */
    public void DateDialog(final TextView txt)
    {

        // This changes the default locale for the whole process, not just this dialog.
        Locale.setDefault(Locale.US);
        mcalendar = Calendar.getInstance();
        year = mcalendar.get(Calendar.YEAR);
        month = mcalendar.get(Calendar.MONTH);
        day = mcalendar.get(Calendar.DAY_OF_MONTH);

        // The lambda parameters shadow the year field, so the picked values reach DateUtil, not
        // the stored ones.
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> txt.setText(DateUtil.getDateOnly(year, monthOfYear, dayOfMonth));

        DatePickerDialog datePickerDialog = new DatePickerDialog(con, dateSetListener, year, month, day);
        datePickerDialog.show();

    }

}
