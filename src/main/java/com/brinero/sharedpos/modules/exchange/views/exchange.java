/*
 * Builds a stock-transfer order on this device and sends it to the cloud. onCreate loads the shops
 * that can be chosen: the admin itself in an admin session, followed by every user whose adminid
 * is the admin's. add_product appends validated lines. go_continue opens a dialog of two spinners
 * over the shop names. goContinue turns the chosen positions into phones and names and writes the
 * whole order with setValue. The shop lists are filled asynchronously, so the dialog shows only
 * the shops that have arrived by the time it opens.
 */
package com.brinero.sharedpos.modules.exchange.views;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.exchange.models.Product2;
import com.brinero.sharedpos.modules.login.models.User;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.utils.SearchableSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A new stock-transfer order: products of this device (by code) with their quantities, then a
 * dialog choosing the sending and receiving shops (the admin's shop users, and the admin itself in
 * an admin session); its button writes the order to Exchange/<admin>/<id>.
 */
public class exchange extends AppCompatActivity {

    EditText code, quantity;
    TextView items;
    List<Product2> productsList = new ArrayList<>();
    /**
     * This list and shopphones are parallel: index i in both is the same shop, and the spinner
     * positions index into both.
     */
    List<String> shopnames = new ArrayList<>();
    List<String> shopphones = new ArrayList<>();
    DataBaseHelper db;
    DatabaseReference reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        code = findViewById(R.id.code);
        quantity = findViewById(R.id.quantity);
        items = findViewById(R.id.items);
        db = new DataBaseHelper(this);
        String adminId;
        // In an admin session the admin is added at index 0, ahead of the cloud users. In a user
        // session the lists hold only the cloud users.
        if (SheredPrefranseHelper.getAdminData(this) != null) {
            adminId = SheredPrefranseHelper.getAdminData(this).getId();
            shopnames.add(SheredPrefranseHelper.getAdminData(this).getName());
            shopphones.add(SheredPrefranseHelper.getAdminData(this).getPhone());
        } else {
            adminId = SheredPrefranseHelper.getUserData(this).getAdminid();
        }
        // The order node is fixed here, once per screen, under the admin's id.
        reference = FirebaseDatabase.getInstance().getReference("Exchange").child(adminId);
        // This reads the whole Users node once and keeps only the users of this admin. The names
        // are appended to the list the dialog's adapter is later built on.
        FirebaseDatabase.getInstance().getReference("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
                    User user = noteDataSnapshot.getValue(User.class);
                    // The comparison is made from adminId, so a user with no adminid is simply
                    // skipped.
                    if (adminId.equals(user.getAdminid())) {
                        shopnames.add(user.getName());
                        shopphones.add(user.getPhone());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the lists keep only what was added before, which is the admin
                // alone in an admin session.
                Toast.makeText(getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This adds one product line. The quantity must be digits with an optional decimal part, so
     * "3" and "2.5" pass, while "-1", ".5" and "" are rejected. The code must also match a local
     * product row.
     */
    public void add_product(View view) {
        String c = code.getText().toString().trim();
        String q = quantity.getText().toString().trim();
        Cursor res = db.getproductbycodeid(c);
        if (!q.matches("[0-9]+(\\.[0-9]+)?") || !res.moveToFirst()) {
            Toast.makeText(this, "ادخل كود صنف موجود والكميه !", Toast.LENGTH_SHORT).show();
            return;
        }
        Product2 pro = new Product2();
        pro.setCode_id(c);
        // Column 2 of the product row gives the name that is stored in the line.
        pro.setName(res.getString(2));
        pro.setQuantity(q);
        productsList.add(pro);
        // The on-screen list shows each line as "code - name - quantity", one per line.
        items.append("\n" + c + " - " + pro.getName() + " - " + q);
        code.setText("");
        quantity.setText("");
    }

    /**
     * An order needs at least one product line before the shops can be chosen.
     */
    public void go_continue(View view) {
        if (productsList.isEmpty()) {
            Toast.makeText(this, "اضف الاصناف اولا !", Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.exchange_dialog);
        SearchableSpinner from = dialog.findViewById(R.id.from);
        SearchableSpinner to = dialog.findViewById(R.id.to);
        // Both spinners share one adapter over shopnames, so a position means the same shop in
        // either spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, shopnames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        from.setAdapter(adapter);
        to.setAdapter(adapter);
        dialog.findViewById(R.id.ok).setOnClickListener(new ExchangeGoContinueClickListener(this, from, to, productsList, dialog));
        dialog.show();
    }

    /** Writes the order with every stage at "0"; the id is the time, ddMMyyyyhhmmss. */
    void goContinue(SearchableSpinner fromSpinner, SearchableSpinner toSpinner, List list, Dialog dialog, View view) {
        // A position of -1 means that nothing is selected.
        int from = fromSpinner.getSelectedItemPosition();
        int to = toSpinner.getSelectedItemPosition();
        if (from < 0 || to < 0 || from == to) {
            Toast.makeText(this, "اختر فرعين مختلفين للارسال والاستلام !", Toast.LENGTH_SHORT).show();
            return;
        }
        String id = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US).format(Calendar.getInstance().getTime());
        HashMap<String, Object> order = new HashMap<>();
        order.put("id", id);
        // The order stores the phones as its from and to, and the names beside them for display.
        order.put("from", shopphones.get(from));
        order.put("to", shopphones.get(to));
        order.put("fromname", shopnames.get(from));
        order.put("toname", shopnames.get(to));
        order.put("statue", "0");
        order.put("minus", "0");
        order.put("delivered", "0");
        HashMap<String, Object> products = new HashMap<>();
        // The products are keyed "0", "1", … in the order they were added. Firebase serializes
        // each Product2 through its getters as code_id, name and quantity.
        for (int i = 0; i < list.size(); i++) {
            products.put("" + i, list.get(i));
        }
        order.put("products", products);
        // setValue replaces anything already stored under the same id. On success the dialog and
        // the screen close; on failure both stay open, so the order can be sent again.
        reference.child(id).setValue(order).addOnSuccessListener(task -> {
            Toast.makeText(this, "تم ارسال طلب الصرف .", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            finish();
        }).addOnFailureListener(e -> Toast.makeText(this, "فشل الارسال تأكد من اتصالك بالانترنت !", Toast.LENGTH_SHORT).show());
    }
}
