/*
 * Renders each exchange record as a list row and drives its approval workflow between a Firebase
 * Realtime Database tree and this device's local DataBaseHelper store. Every record sits under
 * Exchange/<admin id>/<exchange id>, with string codes in statue, minus and delivered and a
 * products child. getView reads those codes to choose texts, icons and colours. When the signed-in
 * admin or user matches the record's from or to value, it also attaches click handlers that write
 * the next code. Approving the deduction subtracts product quantities locally, confirming receipt
 * adds them, and a sender can add refused quantities back while setting delivered to 3. In every
 * handler the Firebase write comes first, and local quantities change only inside that write's
 * success listener.
 */
package com.brinero.sharedpos.modules.exchange.wedgit;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.exchange.models.Exchange;
import com.brinero.sharedpos.modules.exchange.models.Product2;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ArrayAdapter over Exchange records using the exchange_item layout. The R.id.name given to super
 * is the text view ArrayAdapter would fill by default, but getView builds and fills every row
 * itself, so that default binding is not used.
 */
public class exchangeAdapter extends ArrayAdapter {

    /**
     * Context used to inflate rows and build dialogs, toasts and drawables. It is also passed to
     * SheredPrefranseHelper to read the stored admin or user session on every render and every
     * tap.
     */
    Context con;
    /**
     * Records that getView indexes by position. Click handlers either capture the record directly
     * or read from this list again when tapped, so replacing it affects the handlers that read at
     * tap time.
     */
    List<Exchange> exchanges;
    /**
     * Local store opened once in the constructor and shared by every row's handlers. getQuantites2
     * returns rows for a product code, and updateDatabycode_id writes a new value back for that
     * code.
     */
    DataBaseHelper db;
    /**
     * Text buffer for the products dialog, shared by all rows. Each tap on a row image resets it
     * before concatenating, so entries from an earlier tap never carry over.
     */
    String items;

    /**
     * Hands the list to ArrayAdapter, which uses it for the row count, and keeps its own reference
     * for getView. The DataBaseHelper is created with the same context.
     */
    public exchangeAdapter(Context context, List<Exchange> exchanges) {
        super(context, R.layout.exchange_item, R.id.name, exchanges);

        this.exchanges = exchanges;

        this.con = context;
        db = new DataBaseHelper(con);
    }

    /**
     * Replaces the list that getView and the image handler index by position.
     */
    public void setexchangeAdapter(List<Exchange> exchanges) {
        this.exchanges = exchanges;
    }

    /**
     * Builds a row for position, then branches on statue. A statue of 0 shows the waiting stage
     * and, for an admin, an accept/refuse handler. A statue of 1 goes on to the minus and
     * delivered codes. A statue of 2 shows the refused state. Any other statue keeps the layout's
     * own icon, colour and stage texts, and only time, from and to are filled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with attachToRoot false so the ListView attaches the row itself. convertView is
        // not used, so each call starts from a new row with no listeners left over from another
        // record.
        View row = inflater.inflate(R.layout.exchange_item, parent, false);
        TextView time = (TextView) row.findViewById(R.id.time);
        TextView minus = (TextView) row.findViewById(R.id.minus);
        TextView delivered = (TextView) row.findViewById(R.id.delivered);

        ImageView image = (ImageView) row.findViewById(R.id.image);
        // Tapping the image reads the record's products once from Firebase and lists them in a
        // modal dialog, one line per product. This works for any statue and any session.
        image.setOnClickListener(view -> {

            DatabaseReference databaseReference1;
            // An admin session keys the tree by its own id. Otherwise the stored user's admin id
            // is used, so both roles reach the same Exchange/<admin id> subtree. This admin-first
            // choice is repeated for every reference built below.
            if (SheredPrefranseHelper.getAdminData(con) != null) {
                // The record id comes from exchanges at tap time rather than from the exchange
                // captured below. The dialog therefore shows the products of whatever record sits
                // at this position in the current list.
                databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchanges.get(position).getId()).child("products");

            } else {

                databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchanges.get(position).getId()).child("products");
            }

            // A single-value listener fires once with the current products and then detaches. Each
            // tap fetches fresh data, and no listener stays registered after the dialog opens.
            databaseReference1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {


                    // Reset before each fill so only this snapshot's products appear.
                    items = "";
                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                        Product2 pro = noteDataSnapshot.getValue(Product2.class);


                        // Each product appends a newline and then code_id, name and quantity
                        // separated by " - ". For example, code 12, name Tea and quantity 3 append
                        // "12 - Tea - 3" on a new line, so the message always starts with an empty
                        // line.
                        items += "\n" + pro.getCode_id() + " - " + pro.getName() + " - " + pro.getQuantity();

                    }
                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(con);
                    // Not cancelable, so only the OK button closes the dialog. Its handler is
                    // empty, and the dialog closes by the button's default dismiss.
                    dialog2.setCancelable(false);
                    dialog2.setTitle("الاصناف");
                    dialog2.setMessage(items);
                    dialog2.setPositiveButton("OK",
                            (dialog12, id) -> {

                            });

                    AlertDialog alert = dialog2.create();
                    alert.show();


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or denied read only shows a toast. No dialog opens, and items keeps
                    // whatever it held before.
                    Toast.makeText(con, "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();

                }
            });
        });


        TextView from = (TextView) row.findViewById(R.id.from);
        TextView to = (TextView) row.findViewById(R.id.to);
        ImageView statue = (ImageView) row.findViewById(R.id.statue);
        TextView statue_txt = (TextView) row.findViewById(R.id.statue_text);
        LinearLayout statue_linear = (LinearLayout) row.findViewById(R.id.linear_statue);
        LinearLayout visit_linear = (LinearLayout) row.findViewById(R.id.visit);


        // The record captured here is what every handler below for statue, minus and delivered
        // writes against.
        Exchange exchange = exchanges.get(position);
        // The record id is also the creation timestamp in ddMMyyyyhhmmss form. If the reformat
        // fails it returns null, and TextView shows null as empty text.
        time.setText(parseDateToddMMyyyy(exchange.getId()));
        from.setText(exchange.getFromname());
        to.setText(exchange.getToname());

        // statue 0 means the request awaits a decision, so both later stages show their waiting
        // texts. statue, minus and delivered are compared by calling equals on the stored value,
        // so each must be non-null for a record to reach these branches.
        if (exchange.getStatue().equals("0")) {
            statue.setImageDrawable(con.getDrawable(R.drawable.ic_baseline_more_horiz_24));
            statue_txt.setText("انتظار ..");
            statue_linear.setBackgroundColor(Color.parseColor("#FAD635"));
            minus.setText("خصم المخزن انتظار ..");
            delivered.setText("استلام المندوب انتظار ..");
            // The listener is attached for every session, but its body acts only for an admin
            // session. For a user the tap does nothing.
            visit_linear.setOnClickListener(view -> {
                if (SheredPrefranseHelper.getAdminData(con) != null) {
                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(con);
                    dialog2.setCancelable(false);
                    dialog2.setTitle("قبول امر الصرف  !");


                    // Accept writes statue 1. This row is not changed here; the new icon, colour
                    // and stage texts appear once getView runs again with the updated record.
                    dialog2.setPositiveButton("قبول",
                            (dialog12, id) -> {
                                // ProgressDialog.show already displays the indeterminate spinner.
                                // It stays until the write's success or failure listener dismisses
                                // it.
                                ProgressDialog dialog = ProgressDialog.show(con, "ابرجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                dialog.show();


                                DatabaseReference databaseReference;
                                if (SheredPrefranseHelper.getAdminData(con) != null) {
                                    databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("statue");

                                } else {

                                    databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("statue");
                                }
                                // Only the statue child is written, and minus and delivered keep
                                // their current codes. The toast and dismiss happen only after the
                                // server answers.
                                databaseReference.setValue("1").addOnSuccessListener(task1 -> {

                                    Toast.makeText(con, "تم قبول طلب الصرف .", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();

                                }).addOnFailureListener(e -> {
                                    Toast.makeText(con, "فشل قبول تأكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                });

                            });

                    // Refuse writes statue 2. That code renders as the refused state, with both
                    // later stages refused and no handlers.
                    dialog2.setNegativeButton("رفض ", (dialog1, which) -> {
                                ProgressDialog dialog = ProgressDialog.show(con, "ابرجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                dialog.show();


                                DatabaseReference databaseReference;
                                if (SheredPrefranseHelper.getAdminData(con) != null) {
                                    databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("statue");

                                } else {

                                    databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("statue");
                                }
                                databaseReference.setValue("2").addOnSuccessListener(task1 -> {

                                    Toast.makeText(con, "تم رفض طلب الصرف .", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();

                                }).addOnFailureListener(e -> {
                                    Toast.makeText(con, "فشل رفض تأكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                });
                            }


                    );
                    AlertDialog alert = dialog2.create();
                    alert.show();


                }
            });

        } else if (exchange.getStatue().equals("1")) {

            // statue 1 means the request is approved. The row now depends on minus, the deduction
            // stage, and once minus is 1 it depends on delivered, the receipt stage.
            statue.setImageDrawable(con.getDrawable(R.drawable.ic_baseline_check_box_24));
            statue_txt.setText("طلب مقبول");
            statue_linear.setBackgroundColor(Color.parseColor("#116315"));


            // minus 0 means the deduction is pending. Only the session whose phone equals the
            // record's from value gets a clickable deduction text. Every other session sees the
            // waiting label with no handler.
            if (exchange.getMinus().equals("0")) {
                minus.setText("خصم المخزن انتظار ..");
                // A stored user session is checked first. The admin check in the else below runs
                // only when no user data is stored, so a device holding both is treated as a user
                // here.
                if (SheredPrefranseHelper.getUserData(con) != null) {
                    if (SheredPrefranseHelper.getUserData(con).getPhone().equals(exchange.getFrom())) {
                        minus.setText("اضغط لقبول امر الصرف ");
                        minus.setOnClickListener(view -> {
                            AlertDialog.Builder dialog2 = new AlertDialog.Builder(con);
                            dialog2.setCancelable(false);
                            dialog2.setTitle("قبول امر الصرف  !");
                            dialog2.setPositiveButton("قبول",
                                    (dialog12, id) -> {
                                        // This spinner covers the products read and the stock
                                        // check. It is dismissed right after the check loop, while
                                        // any minus write started inside the loop shows its own
                                        // spinner.
                                        ProgressDialog dialog = ProgressDialog.show(con, "ابرجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                        dialog.show();

                                        DatabaseReference databaseReference1;
                                        if (SheredPrefranseHelper.getAdminData(con) != null) {
                                            databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("products");

                                        } else {

                                            databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("products");
                                        }

                                        // Filled inside the callback. It is cleared first so it
                                        // holds exactly this snapshot's children.
                                        List<Product2> p = new ArrayList<>();

                                        databaseReference1.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                p.clear();
                                                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                                                    Product2 visite = noteDataSnapshot.getValue(Product2.class);
                                                    p.add(visite);


                                                }

                                                // A labelled loop, so the first product that fails
                                                // lets the code leave every product at once. Each
                                                // requested quantity is compared with column 6 of
                                                // its local row. For requests of 3 and 5 against
                                                // stored 10 and 4, the check fails at i = 1 (5 > 4)
                                                // and minus becomes 2. With stored 10 and 6, the
                                                // last product passes and minus becomes 1. With no
                                                // products the loop never runs and nothing is
                                                // written.
                                                check: for (int i = 0; i < p.size(); i++) {

                                                    // Queries this device's local rows for the product
                                                    // code. A null or empty result skips the product
                                                    // without failing the check.
                                                    Cursor res6 = db.getQuantites2(p.get(i).getCode_id());
                                                    if (res6 != null) {
                                                        if (res6.getCount() > 0) {
                                                            while (res6.moveToNext()) {


                                                                // Debug log of column 4; it has no effect on the
                                                                // decision.
                                                                Log.d("test", "result " + res6.getColumnName(4) + " " + res6.getDouble(4));
                                                                // Only a requested quantity strictly greater than
                                                                // the stored value rejects the whole request, so 5
                                                                // against a stored 5 passes. The quantity string
                                                                // must parse as a double, or parseDouble throws
                                                                // NumberFormatException inside the callback.
                                                                if (Double.parseDouble(p.get(i).getQuantity()) > res6.getDouble(6)) {

                                                                    Toast.makeText(con, "كميات طلب الصرف اكبر من كميات المخزن !  الطلب مرفوض  ", Toast.LENGTH_LONG).show();
                                                                    ProgressDialog dialog1 = ProgressDialog.show(con, "رجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                                    dialog1.show();


                                                                    DatabaseReference databaseReference;
                                                                    if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                                        databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("minus");

                                                                    } else {

                                                                        databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("minus");
                                                                    }
                                                                    // A rejection writes minus 2 and leaves every local
                                                                    // quantity unchanged. The toast above appears before
                                                                    // the write finishes, and a second toast reports the
                                                                    // outcome.
                                                                    databaseReference.setValue("2").addOnSuccessListener(task1 -> {

                                                                        Toast.makeText(con, "تم رفض طلب الصرف .", Toast.LENGTH_SHORT).show();
                                                                        dialog1.dismiss();

                                                                    }).addOnFailureListener(e -> {
                                                                        Toast.makeText(con, "فشل الرفض تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                                        dialog1.dismiss();
                                                                    });
                                                                    // The cursor is closed here because the labelled
                                                                    // break jumps past the close that follows the while
                                                                    // loop.
                                                                    res6.close();
                                                                    break check;
                                                                } else {


                                                                    // Acceptance can only start from the last product's
                                                                    // row. Reaching i equal to size minus one without a
                                                                    // break means no earlier product exceeded its stored
                                                                    // value. If the last product has no local row, this
                                                                    // branch never runs and minus stays 0.
                                                                    if (i == p.size() - 1) {
                                                                        ProgressDialog dialog1 = ProgressDialog.show(con, "رجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                                        dialog1.show();


                                                                        DatabaseReference databaseReference;
                                                                        if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                                            databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("minus");

                                                                        } else {

                                                                            databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("minus");
                                                                        }
                                                                        // minus 1 is written first, and local stock is
                                                                        // reduced only once the server confirms. A failed
                                                                        // write therefore leaves every local quantity
                                                                        // untouched.
                                                                        databaseReference.setValue("1").addOnSuccessListener(task1 -> {

                                                                            // Reads each product again instead of reusing the
                                                                            // check's cursors, which are closed by now. For a
                                                                            // stored 10 and a request of 3, the new value is 7.
                                                                            // When several rows come back, the last row read
                                                                            // decides the result.
                                                                            for (int j = 0; j < p.size(); j++) {

                                                                                Cursor res7 = db.getQuantites2(p.get(j).getCode_id());
                                                                                double newquantity = 0;
                                                                                if (res7 != null) {
                                                                                    if (res7.getCount() > 0) {

                                                                                        while (res7.moveToNext()) {


                                                                                            Log.d("test", "result " + res7.getColumnName(4) + " " + res7.getDouble(4));

                                                                                            newquantity = res7.getDouble(6) - Double.parseDouble(p.get(j).getQuantity());
                                                                                        }

                                                                                        // Stores the reduced value by code. It runs only
                                                                                        // when the cursor had rows, so the initial 0 is
                                                                                        // never written for a missing product.
                                                                                        db.updateDatabycode_id(p.get(j).getCode_id(), newquantity);


                                                                                    }
                                                                                    res7.close();
                                                                                }


                                                                            }

                                                                            Toast.makeText(con, "تم قبول طلب الصرف .", Toast.LENGTH_SHORT).show();
                                                                            dialog1.dismiss();

                                                                        }).addOnFailureListener(e -> {
                                                                            Toast.makeText(con, "فشل القبول تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                                            dialog1.dismiss();
                                                                        });
                                                                    }
                                                                }

                                                            }
                                                        }
                                                        res6.close();
                                                    }
                                                }

                                                // Closes the read spinner whatever the check
                                                // decided. The deduction outcome is reported by the
                                                // write's own listeners.
                                                dialog.dismiss();

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // On a failed products read the spinner closes and
                                                // neither minus nor local stock changes.
                                                Toast.makeText(con, "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();

                                            }
                                        });


                                    });

                            // Refusing the deduction writes minus 2 directly, with no stock check
                            // and no local change.
                            dialog2.setNegativeButton("رفض ", (dialog1, which) -> {
                                        ProgressDialog dialog = ProgressDialog.show(con, "ابرجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                        dialog.show();


                                        DatabaseReference databaseReference;
                                        if (SheredPrefranseHelper.getAdminData(con) != null) {
                                            databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("minus");

                                        } else {

                                            databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("minus");
                                        }
                                        databaseReference.setValue("2").addOnSuccessListener(task1 -> {

                                            Toast.makeText(con, "تم رفض طلب الصرف .", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();

                                        }).addOnFailureListener(e -> {
                                            Toast.makeText(con, "فشل الرفض تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        });
                                    }


                            );
                            AlertDialog alert = dialog2.create();
                            alert.show();


                        });

                    }

                } //administrator is the sender
                else {

                    // Reached only when no user session is stored. An admin whose phone equals
                    // from gets the same deduction handling as a user sender. Only the phone is
                    // compared here, not the admin id.
                    if (SheredPrefranseHelper.getAdminData(con) != null) {
                        if (SheredPrefranseHelper.getAdminData(con).getPhone().equals(exchange.getFrom())) {

                            minus.setText("اضغط لقبول امر الصرف ");
                            minus.setOnClickListener(view -> {
                                AlertDialog.Builder dialog2 = new AlertDialog.Builder(con);
                                dialog2.setCancelable(false);
                                dialog2.setTitle("قبول امر الصرف  !");
                                dialog2.setPositiveButton("قبول",
                                        (dialog12, id) -> {
                                            // Spinner for the products read and the check. It is
                                            // dismissed right after the loop, as in the user
                                            // branch.
                                            ProgressDialog dialog = ProgressDialog.show(con, "ابرجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                            dialog.show();

                                            DatabaseReference databaseReference1;
                                            if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("products");

                                            } else {

                                                databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("products");
                                            }

                                            // Captured by the listener and refilled from the
                                            // snapshot, so it holds only this record's products.
                                            List<Product2> p = new ArrayList<>();

                                            databaseReference1.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                    p.clear();
                                                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                                                        Product2 visite = noteDataSnapshot.getValue(Product2.class);
                                                        p.add(visite);


                                                    }

                                                    // Same stock check as the user sender's. The first
                                                    // product whose requested quantity exceeds column 6
                                                    // of its local row rejects the request. If the last
                                                    // product is reached without a rejection, the
                                                    // request is accepted.
                                                    check: for (int i = 0; i < p.size(); i++) {

                                                        Cursor res6 = db.getQuantites2(p.get(i).getCode_id());
                                                        if (res6 != null) {
                                                            if (res6.getCount() > 0) {
                                                                while (res6.moveToNext()) {


                                                                    Log.d("test", "result " + res6.getColumnName(4) + " " + res6.getDouble(4));
                                                                    // Strictly greater rejects: 4 against a stored 4
                                                                    // passes, and 4.5 against a stored 4 fails.
                                                                    if (Double.parseDouble(p.get(i).getQuantity()) > res6.getDouble(6)) {

                                                                        Toast.makeText(con, "كميات طلب الصرف اكبر من كميات المخزن !  الطلب مرفوض  ", Toast.LENGTH_LONG).show();
                                                                        ProgressDialog dialog1 = ProgressDialog.show(con, "رجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                                        dialog1.show();


                                                                        DatabaseReference databaseReference;
                                                                        if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                                            databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("minus");

                                                                        } else {

                                                                            databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("minus");
                                                                        }
                                                                        databaseReference.setValue("2").addOnSuccessListener(task1 -> {

                                                                            Toast.makeText(con, "تم رفض طلب الصرف .", Toast.LENGTH_SHORT).show();
                                                                            dialog1.dismiss();

                                                                        }).addOnFailureListener(e -> {
                                                                            Toast.makeText(con, "فشل الرفض تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                                            dialog1.dismiss();
                                                                        });
                                                                        // Closed before the labelled break, which skips the
                                                                        // close after the while loop.
                                                                        res6.close();
                                                                        break check;
                                                                    } else {


                                                                        // Accepts only on the last product's local row. A
                                                                        // last product with no local entry means no minus
                                                                        // write at all.
                                                                        if (i == p.size() - 1) {
                                                                            ProgressDialog dialog1 = ProgressDialog.show(con, "رجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                                            dialog1.show();


                                                                            DatabaseReference databaseReference;
                                                                            if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                                                databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("minus");

                                                                            } else {

                                                                                databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("minus");
                                                                            }
                                                                            // minus 1 must succeed on the server before this
                                                                            // device subtracts anything.
                                                                            databaseReference.setValue("1").addOnSuccessListener(task1 -> {

                                                                                // Subtracts each requested quantity from the current
                                                                                // column 6 value. For example, a stored 8 with a
                                                                                // request of 2 becomes 6. Products with no local row
                                                                                // are left alone.
                                                                                for (int j = 0; j < p.size(); j++) {

                                                                                    Cursor res7 = db.getQuantites2(p.get(j).getCode_id());
                                                                                    double newquantity = 0;
                                                                                    if (res7 != null) {
                                                                                        if (res7.getCount() > 0) {

                                                                                            while (res7.moveToNext()) {


                                                                                                Log.d("test", "result " + res7.getColumnName(4) + " " + res7.getDouble(4));

                                                                                                newquantity = res7.getDouble(6) - Double.parseDouble(p.get(j).getQuantity());
                                                                                            }

                                                                                            db.updateDatabycode_id(p.get(j).getCode_id(), newquantity);


                                                                                        }
                                                                                        res7.close();
                                                                                    }


                                                                                }

                                                                                Toast.makeText(con, "تم قبول طلب الصرف .", Toast.LENGTH_SHORT).show();
                                                                                dialog1.dismiss();

                                                                            }).addOnFailureListener(e -> {
                                                                                Toast.makeText(con, "فشل القبول تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                                                dialog1.dismiss();
                                                                            });
                                                                        }
                                                                    }

                                                                }
                                                            }
                                                            res6.close();
                                                        }
                                                    }

                                                    // Dismissed after the loop, independent of the minus
                                                    // write that may still be pending.
                                                    dialog.dismiss();

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    Toast.makeText(con, "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();

                                                }
                                            });

                                        });

                                // The admin's refusal writes minus 2 and changes no local
                                // quantities.
                                dialog2.setNegativeButton("رفض ", (dialog1, which) -> {
                                            ProgressDialog dialog = ProgressDialog.show(con, "ابرجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                            dialog.show();


                                            DatabaseReference databaseReference;
                                            if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("minus");

                                            } else {

                                                databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("minus");
                                            }
                                            databaseReference.setValue("2").addOnSuccessListener(task1 -> {

                                                Toast.makeText(con, "تم رفض طلب الصرف .", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();

                                            }).addOnFailureListener(e -> {
                                                Toast.makeText(con, "فشل الرفض تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            });
                                        }


                                );
                                AlertDialog alert = dialog2.create();
                                alert.show();


                            });

                        }

                    }
                }
                // Runs for every minus 0 row after the sender checks, so the receipt stage shows
                // as waiting while the deduction is pending.
                delivered.setText("استلام المندوب انتظار ..");
            } else {
                // minus 1 means the quantities were already subtracted on the sender's device. The
                // row now follows the delivered code.
                if (exchange.getMinus().equals("1")) {

                    minus.setText("تم الخصم من المخزن");
                    // delivered 1 means receipt is confirmed and no action remains.
                    if (exchange.getDelivered().equals("1")) {
                        delivered.setText("تم استلام المندوب");
                    } else if (exchange.getDelivered().equals("0")) {
                        // delivered 0 means receipt is awaited. Only the session whose phone
                        // equals the record's to value can confirm or refuse it.
                        delivered.setText("انتظار استلام المندوب ");
                        if (SheredPrefranseHelper.getUserData(con) != null) {
                            if (SheredPrefranseHelper.getUserData(con).getPhone().equals(exchange.getTo())) {
                                if (exchange.getDelivered().equals("0")) {
                                    delivered.setText("اضغط لاستلام امر الصرف ");
                                } else if (exchange.getDelivered().equals("1")) {
                                    delivered.setText("تم استلام امر الصرف ");
                                }
                                // The click opens a non-cancelable dialog offering to confirm
                                // receipt or refuse it.
                                delivered.setOnClickListener(view -> {
                                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(con);
                                    dialog2.setCancelable(false);
                                    dialog2.setTitle("استلام امر الصرف  !");

                                    dialog2.setPositiveButton("استلام",
                                            (dialog12, id) -> {
                                                // dialog1 covers the products read. It is dismissed
                                                // together with dialog_2 once the delivered write
                                                // settles, or alone if the read fails.
                                                ProgressDialog dialog1 = ProgressDialog.show(con, "برجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                dialog1.show();

                                                DatabaseReference databaseReference1;
                                                if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                    databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("products");

                                                } else {

                                                    databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("products");
                                                }

                                                // Filled by the single-value read and captured by
                                                // the success listener that adds the quantities.
                                                List<Product2> p = new ArrayList<>();

                                                databaseReference1.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                                        p.clear();
                                                        for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                                                            Product2 visite = noteDataSnapshot.getValue(Product2.class);
                                                            p.add(visite);




                                                        }

                                                        // A second spinner for the delivered write, shown on
                                                        // top of dialog1.
                                                        ProgressDialog dialog_2 = ProgressDialog.show(con, "رجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                        dialog_2.show();

                                                        DatabaseReference databaseReference;
                                                        if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                            databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("delivered");

                                                        } else {

                                                            databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("delivered");
                                                        }
                                                        // delivered 1 is written first, and then each
                                                        // product's quantity is added to this device's
                                                        // stored value: a stored 2 plus a received 5 gives
                                                        // 7. Unlike the deduction, receipt performs no
                                                        // comparison before adding.
                                                        databaseReference.setValue("1").addOnSuccessListener(task1 -> {

                                                            for (int j = 0; j < p.size(); j++) {

                                                                Cursor res7 = db.getQuantites2(p.get(j).getCode_id());
                                                                double newquantity = 0;
                                                                if (res7 != null) {
                                                                    if (res7.getCount() > 0) {

                                                                        while (res7.moveToNext()) {


                                                                            Log.d("test", "result " + res7.getColumnName(4) + " " + res7.getDouble(4));

                                                                            newquantity = res7.getDouble(6) + Double.parseDouble(p.get(j).getQuantity());
                                                                        }

                                                                        db.updateDatabycode_id(p.get(j).getCode_id(), newquantity);


                                                                    }
                                                                    res7.close();
                                                                }


                                                            }
                                                            // The row is updated in place and its click listener
                                                            // removed, so a second tap on this row cannot add
                                                            // the same quantities again.
                                                            delivered.setText("تم استلام امر الصرف ");
                                                            delivered.setOnClickListener(null);

                                                            Toast.makeText(con, "تم استلام امر الصرف .", Toast.LENGTH_SHORT).show();
                                                            dialog_2.dismiss();
                                                            dialog1.dismiss();

                                                        }).addOnFailureListener(e -> {
                                                            Toast.makeText(con, "فشل الاستلام تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                            dialog_2.dismiss();
                                                            dialog1.dismiss();

                                                        });


                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                        Toast.makeText(con, "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                                                        dialog1.dismiss();

                                                    }
                                                });



                                            });

                                    // Refusing receipt writes delivered 2 and leaves local stock
                                    // alone. The sender's row then offers to return the
                                    // quantities.
                                    dialog2.setNegativeButton("رفض ", (dialog1, which) -> {
                                                ProgressDialog dialog = ProgressDialog.show(con, "ابرجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                dialog.show();


                                                DatabaseReference databaseReference;
                                                if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                    databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("delivered");

                                                } else {

                                                    databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("delivered");
                                                }
                                                databaseReference.setValue("2").addOnSuccessListener(task1 -> {

                                                    Toast.makeText(con, "تم رفض استلام طلب الصرف .", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();

                                                }).addOnFailureListener(e -> {
                                                    Toast.makeText(con, "فشل الرفض تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                });
                                            }


                                    );
                                    // Builder.show creates and shows the dialog in one call.
                                    dialog2.show();


                                });
                            }
                        } else {
                            // Reached only when no user session is stored. An admin whose phone
                            // equals to gets the same receipt flow as a user recipient.
                            if (SheredPrefranseHelper.getAdminData(con) != null) {
                                if (SheredPrefranseHelper.getAdminData(con).getPhone().equals(exchange.getTo())) {
                                    if (exchange.getDelivered().equals("0")) {
                                        delivered.setText("اضغط لاستلام امر الصرف ");
                                    } else if (exchange.getDelivered().equals("1")) {
                                        delivered.setText("تم استلام امر الصرف ");
                                    }
                                    delivered.setOnClickListener(view -> {
                                        AlertDialog.Builder dialog2 = new AlertDialog.Builder(con);
                                        dialog2.setCancelable(false);
                                        dialog2.setTitle("استلام امر الصرف  !");

                                        dialog2.setPositiveButton("استلام",
                                                (dialog12, id) -> {
                                                    // Covers the products read and stays up until the
                                                    // delivered write reports back.
                                                    ProgressDialog dialog1 = ProgressDialog.show(con, "برجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                    dialog1.show();

                                                    DatabaseReference databaseReference1;
                                                    if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                        databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("products");

                                                    } else {

                                                        databaseReference1 = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("products");
                                                    }

                                                    // Holds this record's products for the success
                                                    // listener below.
                                                    List<Product2> p = new ArrayList<>();

                                                    databaseReference1.addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                                            p.clear();
                                                            for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {

                                                                Product2 visite = noteDataSnapshot.getValue(Product2.class);
                                                                p.add(visite);




                                                            }

                                                            // Spinner for the delivered write, dismissed along
                                                            // with dialog1 on success or failure.
                                                            ProgressDialog dialog_2 = ProgressDialog.show(con, "رجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                            dialog_2.show();

                                                            DatabaseReference databaseReference;
                                                            if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                                databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("delivered");

                                                            } else {

                                                                databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("delivered");
                                                            }
                                                            // Local quantities are added only after delivered 1
                                                            // is stored. For example, a stored 0 plus a received
                                                            // 4 becomes 4 for a product this device already has
                                                            // a row for. Products with no local row get nothing.
                                                            databaseReference.setValue("1").addOnSuccessListener(task1 -> {

                                                                for (int j = 0; j < p.size(); j++) {

                                                                    Cursor res7 = db.getQuantites2(p.get(j).getCode_id());
                                                                    double newquantity = 0;
                                                                    if (res7 != null) {
                                                                        if (res7.getCount() > 0) {

                                                                            while (res7.moveToNext()) {


                                                                                Log.d("test", "result " + res7.getColumnName(4) + " " + res7.getDouble(4));

                                                                                newquantity = res7.getDouble(6) + Double.parseDouble(p.get(j).getQuantity());
                                                                            }

                                                                            db.updateDatabycode_id(p.get(j).getCode_id(), newquantity);


                                                                        }
                                                                        res7.close();
                                                                    }


                                                                }
                                                                // Marks this row as received and drops its handler
                                                                // so the addition cannot run twice from the same
                                                                // row.
                                                                delivered.setText("تم استلام امر الصرف ");
                                                                delivered.setOnClickListener(null);

                                                                Toast.makeText(con, "تم استلام امر الصرف .", Toast.LENGTH_SHORT).show();
                                                                dialog_2.dismiss();
                                                                dialog1.dismiss();

                                                            }).addOnFailureListener(e -> {
                                                                Toast.makeText(con, "فشل الاستلام تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                                dialog_2.dismiss();
                                                                dialog1.dismiss();

                                                            });


                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            Toast.makeText(con, "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                                                            dialog1.dismiss();

                                                        }
                                                    });



                                                });

                                        // The admin's refusal writes delivered 2 with no local
                                        // stock change.
                                        dialog2.setNegativeButton("رفض ", (dialog1, which) -> {
                                                    ProgressDialog dialog = ProgressDialog.show(con, "ابرجاء الانتظار ...", " جاري تعديل حاله الطلب ", true);
                                                    dialog.show();


                                                    DatabaseReference databaseReference;
                                                    if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                        databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId()).child("delivered");

                                                    } else {

                                                        databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId()).child("delivered");
                                                    }
                                                    databaseReference.setValue("2").addOnSuccessListener(task1 -> {

                                                        Toast.makeText(con, "تم رفض استلام طلب الصرف .", Toast.LENGTH_SHORT).show();
                                                        dialog.dismiss();

                                                    }).addOnFailureListener(e -> {
                                                        Toast.makeText(con, "فشل الرفض تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                        dialog.dismiss();
                                                    });
                                                }


                                        );
                                        dialog2.show();


                                    });

                                }

                            }
                        }
                    } /**İf user do not receive the exchange order**/
                    else if (exchange.getDelivered().equals("3")) {
                        // delivered 3 means the quantities were already returned to the sender's
                        // store. This is terminal, and no handler is attached.
                        delivered.setText("تم ارجاع الكميات لمخزن المرسل");
                    } else {
                        // Any other delivered code, including 2, shows receipt as refused. Only
                        // the sender may act on it, by returning the quantities.
                        delivered.setText("تم رفض الاستلام ");


                        /** person who send the exchange order */
                        boolean isSender = false;
                        // A user counts as sender when the phone matches from. An admin counts as
                        // sender when the id or the phone matches, and the phone is compared only
                        // when it is non-null.
                        if (SheredPrefranseHelper.getUserData(con) != null) {
                            isSender = SheredPrefranseHelper.getUserData(con).getPhone().equals(exchange.getFrom());
                        } else if (SheredPrefranseHelper.getAdminData(con) != null) {
                            isSender = SheredPrefranseHelper.getAdminData(con).getId().equals(exchange.getFrom()) ||
                                      (SheredPrefranseHelper.getAdminData(con).getPhone() != null && 
                                       SheredPrefranseHelper.getAdminData(con).getPhone().equals(exchange.getFrom()));
                        }

                        // Non-senders keep the plain refused text with no handler.
                        if (isSender) {
                            delivered.setText("مرفوض - اضغط لارجاع الكميات للمخزن");
                            delivered.setOnClickListener(view -> {
                                AlertDialog.Builder dialog2 = new AlertDialog.Builder(con);
                                dialog2.setCancelable(false);
                                dialog2.setTitle("ارجاع الكميات للمخزن !");
                                // Not cancelable, so the user must choose return or cancel.
                                dialog2.setMessage("تم رفض استلام هذا الطلب بعد خصم الكميات , سيتم ارجاع الكميات الي مخزنك , هل تريد الاستمرار ؟");
                                dialog2.setPositiveButton("ارجاع",
                                        (dialog12, id) -> {
                                            ProgressDialog dialog = ProgressDialog.show(con, "برجاء الانتظار ...", " جاري ارجاع الكميات ", true);
                                            dialog.show();

                                            DatabaseReference databaseReference;
                                            if (SheredPrefranseHelper.getAdminData(con) != null) {
                                                // The reference stops at the record node so that
                                                // products can be read and delivered written from
                                                // one base.
                                                databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getAdminData(con).getId()).child(exchange.getId());
                                            } else {
                                                databaseReference = FirebaseDatabase.getInstance().getReference("Exchange").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(exchange.getId());
                                            }

                                            // The listener reaches the record node through this
                                            // copy.
                                            DatabaseReference finalDatabaseReference = databaseReference;
                                            databaseReference.child("products").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // A new list for each callback, holding this
                                                    // record's products.
                                                    List<Product2> p = new ArrayList<>();
                                                    for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                                                        Product2 pro = noteDataSnapshot.getValue(Product2.class);
                                                        p.add(pro);
                                                    }

                                                    // delivered 3 is written before any stock changes,
                                                    // so a failed write leaves local quantities as they
                                                    // were. On success each product's quantity is added
                                                    // back: a stored 7 plus a returned 3 gives 10.
                                                    finalDatabaseReference.child("delivered").setValue("3").addOnSuccessListener(task1 -> {
                                                        for (int j = 0; j < p.size(); j++) {
                                                            Cursor res7 = db.getQuantites2(p.get(j).getCode_id());
                                                            double newquantity = 0;
                                                            // A product with no local row is skipped, so only
                                                            // codes this device already stores get quantities
                                                            // back.
                                                            if (res7 != null && res7.getCount() > 0) {
                                                                while (res7.moveToNext()) {
                                                                    newquantity = res7.getDouble(6) + Double.parseDouble(p.get(j).getQuantity());
                                                                }
                                                                db.updateDatabycode_id(p.get(j).getCode_id(), newquantity);
                                                            }
                                                            if (res7 != null) res7.close();
                                                        }
                                                        Toast.makeText(con, "تم ارجاع الكميات الي المخزن بنجاح .", Toast.LENGTH_SHORT).show();
                                                        // The row switches to the returned text and drops
                                                        // its handler, so the return cannot be repeated from
                                                        // this row.
                                                        delivered.setText("تم ارجاع الكميات لمخزن المرسل");
                                                        delivered.setOnClickListener(null);
                                                        dialog.dismiss();
                                                    }).addOnFailureListener(e -> {
                                                        Toast.makeText(con, "فشل الارجاع تاكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show();
                                                        dialog.dismiss();
                                                    });
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    Toast.makeText(con, "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                }
                                            });
                                        });
                                // Cancel only dismisses; nothing is written.
                                dialog2.setNegativeButton("الغاء ", (dialog1, which) -> {
                                });
                                dialog2.create().show();
                            });
                        }

                    }


                }/**if user cancel minus */
                else {

                    // Any minus code other than 0 or 1, such as 2, means the deduction was
                    // refused. Both later stages show refused, and no handler is attached.
                    minus.setText("خصم المخزن مرفوض");
                    delivered.setText("استلام المندوب مرفوض");

                }
            }
        } else if (exchange.getStatue().equals("2")) {
            // statue 2 means the admin refused the request. All three stages show refused, and no
            // handler is attached.
            statue.setImageDrawable(con.getDrawable(R.drawable.ic_close_black_24dp));
            statue_txt.setText("طلب مرفوض");
            minus.setText("خصم المخزن مرفوض");
            delivered.setText("استلام المندوب مرفوض ");
            statue_linear.setBackgroundColor(Color.parseColor("#EE3D48"));


        }
        // The row carries only the handlers that matched this record's codes and the current
        // session.
        return row;
    }


    /**
     * Rewrites a ddMMyyyyhhmmss string as dd-MM-yyyy hh:mm:ss. Abutting numeric fields are read by
     * pattern width: two digits of day, two of month, four of year, then two each of hour, minute
     * and second. It returns the formatted text, or null after printing the ParseException.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "ddMMyyyyhhmmss";
        String outputPattern = "dd-MM-yyyy hh:mm:ss";
        // New default-locale formatters on every call, so no SimpleDateFormat instance is shared
        // between rows.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            // parse reads from the start of the string. A string whose beginning does not fit the
            // pattern throws ParseException and skips the format step.
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // null when parsing failed, otherwise the reformatted text.
        return str;
    }


}
