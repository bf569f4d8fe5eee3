/*
 * Lists the products sold on one invoice and lets the user return some or all of a product's
 * quantity. Each row shows the name, the unit sell price, the quantity and the line total, and a
 * tap on a row opens a dialog that asks for the amount to return. An accepted amount goes to
 * deleteproduct, which shrinks or removes the sold-product row and adds the amount back to the
 * product's stored quantity. It then records a money-box entry and, for an invoice whose customer
 * name and kind differ from the checked literals, lowers that customer's balance and stores a
 * transaction both locally and in Firebase. Last it lowers the invoice total and reopens
 * invoiceView. The adapter's list, invoice and DataBaseHelper fields are shared by every step.
 */
package com.brinero.sharedpos.modules.invoicedetails.wedgits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.InternetConnection;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.invoice.views.invoiceView;
import com.brinero.sharedpos.modules.moneybox.models.money;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction;
import com.brinero.sharedpos.modules.omlatransactions.views.omlatransactions;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.models.invoice;
import com.brinero.sharedpos.modules.sales.models.sellproduct;
import com.brinero.sharedpos.utils.Round;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from the products field, and the invoice field supplies the customer name, kind and
 * invoice id that a return uses.
 */
public class invoicedetailsAdapter extends ArrayAdapter {
    /**
     * Used for toasts, dialogs and helpers, and cast to Activity after a return succeeds, so it
     * must be an Activity.
     */
    Context con;
    List<sellproduct> products;
    /**
     * One DataBaseHelper per adapter, opened here and closed only after a successful invoice
     * update.
     */
    DataBaseHelper db;
    invoice invoice;
    public invoicedetailsAdapter(Context context, List<sellproduct> sellproduct, invoice in) {
        super(context, R.layout.invoicedetails_item,R.id.productname,sellproduct);
        this.products = sellproduct;
        this.con=context;
        db=new DataBaseHelper(con);
        invoice=in;


    }
    /**
     * Replaces the list and invoice that getView and deleteproduct read, and the row count with
     * them.
     */
    public void setinvoicedetailsAdapter(List<sellproduct> sellproduct, invoice in){
        this.products = sellproduct;
        invoice=in;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // The count follows the current list, so the list passed to setinvoicedetailsAdapter also
        // sets the number of rows.
        return products.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call instead of reusing convertView, so each row gets
        // its own click listener and background.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.invoicedetails_item, parent, false);
        TextView total = row.findViewById(R.id.total);
        TextView price = row.findViewById(R.id.price);
        TextView quantity = row.findViewById(R.id.quantity);
        TextView proname = row.findViewById(R.id.proname);
        LinearLayout linearLayout=row.findViewById(R.id.linearitem);
        // The listener captures this position and hands the product at that index to the return
        // dialog.
        linearLayout.setOnClickListener(view->{
            showdeleteDialog(products.get(position));
        });
        // Even positions (0, 2, 4, …) get the tinted background and odd ones keep the layout's
        // default.
        if (position%2==0){
            linearLayout.setBackgroundColor(Color.parseColor("#fff7f7"));
        }


    // Any exception while filling the row shows a toast, and the row is still returned with
    // whatever fields were set.
    try {
        sellproduct product=products.get(position);
        // The line total is quantity times sell price passed to Round.round with 3. For example,
        // 2.5 × 4 gives 10.0.
        double total_val= Round.round(product.getQuantity() * product.getSellprice(),3);
        total.setText(""+total_val);
        quantity.setText(""+ Round.round(product.getQuantity(),2));
        price.setText(""+product.getSellprice());
        proname.setText(""+product.getName());
    }catch (Exception ex){
        Toast.makeText(con,"فشل ارجاع المنتجات !",Toast.LENGTH_SHORT).show();
    }
        return row;
    }
    /**
     * Asks how much to return, prefilled with the full sold quantity. Input that is not a number
     * above zero, and amounts above the sold quantity, are refused with a toast.
     */
    private void showdeleteDialog(sellproduct sellproduct) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(con);
        builder1.setTitle("تحذير !");
        builder1.setIcon(R.drawable.notcompleted);

        final EditText input = new EditText(con);
        input.setText(""+sellproduct.getQuantity());

        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder1.setView(input);
        builder1.setMessage("هل تريد حذف الصنف من الفاتوره !");
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "حذف",
                (dialog, id) -> {
                    // The pattern needs at least one digit after an optional single dot, so "2",
                    // ".5" and "1.5" pass while "2." and "-1" fail. Because || short-circuits,
                    // parseDouble only runs on text that matched, which rules out a
                    // NumberFormatException.
                    if(!input.getText().toString().trim().matches("[0-9]*\\.?[0-9]+") || Double.parseDouble(input.getText().toString()) <= 0){
                        Toast.makeText(con,"رجاء تحديد الكميه المراد ارجاعها !",Toast.LENGTH_SHORT).show();

                    }else if (Double.parseDouble(""+ input.getText().toString())>sellproduct.getQuantity()){
                        Toast.makeText(con,"الكميه المراد ارجاعها اكبر من كميه المنتج !",Toast.LENGTH_SHORT).show();

                    }else {
                        deleteproduct(sellproduct,Double.parseDouble(""+ input.getText().toString()));

                    }


                    // The dialog closes in every branch, refused input included, so a bad amount
                    // means tapping the row again.
                    dialog.cancel();
                });

        builder1.setNegativeButton(
                "الغاء",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void deleteproduct(sellproduct sellproduct,double quantity) {
        // Only an exact match of the sold quantity deletes the row. Otherwise the remaining
        // quantity is written, so returning 2 of 5 leaves 3.
        if (sellproduct.getQuantity() == quantity) {

            db.deletesellProduct("" + sellproduct.getId());
        } else {
            db.updatesellproduct("" + sellproduct.getId(), sellproduct.getQuantity() - quantity);
        }
        String productName = sellproduct.getName();
        DataBaseHelper pdb = new DataBaseHelper(con);
        // Everything after this point, including the money entry, the customer update and the
        // invoice total, only runs when this lookup returns at least one row.
        Cursor res6 = pdb.getQuantites(productName);
        if (res6 != null && res6.getCount() > 0) {
            double newquantity = 0;
            while (res6.moveToNext()) {
                Log.d("test", "result " + res6.getColumnName(4) + " " + res6.getDouble(4));
                // Each row overwrites newquantity, so the value written is the last row's column 6
                // plus the returned amount.
                newquantity = res6.getDouble(6) + quantity;

            }
            res6.close();
            if (pdb.updateDatabyName(productName, newquantity)) {


                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                String formattedDate2 = df2.format(c);

                money money = new money();
                money.setDate(formattedDate2);
                money.setNotes("ارجاع الصنف :" + sellproduct.getName() + " : " + quantity);
                // The entry's value is the returned amount grossed up by 15%: price × quantity ×
                // 1.15. With price 4 and quantity 3 that is 12 + 1.8 = 13.8.
                money.setValue(Round.round(sellproduct.getSellprice() * quantity + (sellproduct.getSellprice() * quantity * 0.15), 3));
                Cursor res3 = db.getallTransactions();
                double total = 0;
                if (res3 != null && res3.getCount() > 0) {

                    while (res3.moveToNext()) {
                        // Only the last transaction row's column 3 survives the loop, and it
                        // becomes the balance before this entry. It stays 0 when there are no
                        // rows.
                        total = res3.getDouble(3);
                    }
                }
                if (res3 != null) res3.close();
                money.setTotalbefore(Round.round(total, 3));
                // The balance after subtracts the same grossed-up value, so a balance of 100 and a
                // value of 13.8 give 86.2.
                double totalAfter = Round.round(total - (sellproduct.getSellprice() * quantity + (sellproduct.getSellprice() * quantity * 0.15)), 3);
                Log.d("totalAfter", "" + totalAfter);
                money.setTotalAfter(totalAfter);
                String currentTime = new SimpleDateFormat("hh:mm:ss a", Locale.US).format(new Date());
                money.setTime(currentTime);
                if (!db.insert_date(money)) {
                    Toast.makeText(con, "فشل اضافه المبلغ في الصندوق ! ", Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(con, "حدث خطا في تعديل البيانات تاكد من ادخال بينات صحيحه !", Toast.LENGTH_SHORT).show();
            }
            pdb.close();
            // Both literals must differ for the customer-account branch to run. Otherwise no
            // customer balance or transaction is touched.
            if (!invoice.getCustomer_name().equals("لا يوجد") && !invoice.getKind().equals("كاش")) {
                SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Date c = Calendar.getInstance().getTime();
                System.out.println("Current time => " + c);
                df2.format(c);
                // Every row matching the customer name gets its own omla built from its columns
                // and written back.
                Cursor res = db.getomla(invoice.getCustomer_name());
                if (res != null && res.getCount() > 0) {
                    while (res.moveToNext()) {
                        omla omla = new omla();
                        // If the grossed-up value fits within the stored balance in column 6, the
                        // balance drops by it. Otherwise it becomes 0. With a balance of 50,
                        // price 10 and quantity 2: 23 ≤ 50, so the new balance is 50 − 23 = 27.
                        if (Round.round(sellproduct.getSellprice() * quantity + (sellproduct.getSellprice() * quantity * 0.15), 3) <= res.getDouble(6)) {

                            double newsouldpayvalue = res.getDouble(6) - Round.round(sellproduct.getSellprice() * quantity + (sellproduct.getSellprice() * quantity * 0.15), 3);
                            omla.setPaymoney(Round.round(newsouldpayvalue, 3));
                        } else {
                            omla.setPaymoney(0);
                        }

                        omla.setId(res.getString(0));
                        omla.setName(res.getString(1));
                        omla.setHasmoney(res.getDouble(5));
                        omla.setAddress(res.getString(2));
                        omla.setPhone(res.getString(3));
                        omla.setNotes(res.getString(4));
                        omla.setMaxnotpaid(res.getDouble(7));
                        omla.setAddedby(res.getString(8));
                        omla.setMaxinvoices(res.getInt(10));
                        omla.setTax(res.getString(11));
                        omla.setLat(res.getDouble(12));
                        omla.setLng(res.getDouble(13));
                        omla.setMandoop(res.getString(14));
                        // Starts at "0". It then becomes "1" after a successful upload, or "2"
                        // after a failed upload, when offline or when no account is stored.
                        omla.setUploaded("0");
                        // The upload needs a connection and at least one stored account, either
                        // admin or user.
                        if (InternetConnection.checkConnection(con) && (SheredPrefranseHelper.getAdminData(con) != null || SheredPrefranseHelper.getUserData(con) != null)) {
                            HashMap<String, String> hashMap = omlatransactions.clientRecord(omla);
                            DatabaseReference ref;
                            if (SheredPrefranseHelper.getAdminData(con) != null) {

                                // The path is Omla/<admin id>/<customer id>. The
                                // admin's own id is used when admin data is stored, otherwise the
                                // user's adminid.
                                ref = FirebaseDatabase.getInstance().getReference("Omla").child(SheredPrefranseHelper.getAdminData(con).getId()).child(omla.getId());
                            } else {
                                ref = FirebaseDatabase.getInstance().getReference("Omla").child(SheredPrefranseHelper.getUserData(con).getAdminid()).child(omla.getId());

                            }

                            // The completion runs later and asynchronously, and it writes the omla
                            // again with its final uploaded flag.
                            ref.setValue(hashMap).addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    omla.setUploaded("1");
                                    db.updateData(omla);

                                } else {
                                    omla.setUploaded("2");
                                    db.updateData(omla);
                                }

                            });


                        } else {
                            omla.setUploaded("2");
                            db.updateData(omla);
                        }
                        // This synchronous write runs whatever the upload outcome, and a false
                        // result only shows a toast.
                        if (!db.updateData(omla)) {
                            Toast.makeText(con, "لم يحدث تغيير في حساب العميل !", Toast.LENGTH_SHORT).show();

                        }


                    }
                    // The transaction id is built from the moment c taken above. With hh it uses
                    // 12-hour time and 7 fractional-second digits, so two returns at the same
                    // instant would share an id.
                    java.text.SimpleDateFormat df_id = new java.text.SimpleDateFormat("ddMMyyyyhhmmssSSSSSSS", Locale.US);
                    String id = df_id.format(c);
                    java.text.SimpleDateFormat d_f2 = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                    String curr_date = d_f2.format(c);
                    omlatransaction omlatransaction = new omlatransaction();
                    omlatransaction.setId(id);
                    omlatransaction.setInvoiceId(invoice.getInvoice_id());
                    omlatransaction.setDate(curr_date);
                    omlatransaction.setNotpaid(0);
                    omlatransaction.setName(invoice.getCustomer_name());
                    omlatransaction.setProcess("ارجاع صنف");
                    // The transaction value is the same grossed-up amount that was subtracted from
                    // the customer's balance and from the money box.
                    omlatransaction.setValue(Round.round(sellproduct.getSellprice() * quantity + (sellproduct.getSellprice() * quantity * 0.15), 3));

                    // The stored user's name is preferred, then the admin's, then a fixed literal.
                    // The Firebase path below uses the reverse order and picks the admin first.
                    if (com.brinero.sharedpos.base.SheredPrefranseHelper.getUserData(con) != null) {
                        omlatransaction.setAddedby(com.brinero.sharedpos.base.SheredPrefranseHelper.getUserData(con).getName());
                    } else if (com.brinero.sharedpos.base.SheredPrefranseHelper.getAdminData(con) != null) {
                        omlatransaction.setAddedby(com.brinero.sharedpos.base.SheredPrefranseHelper.getAdminData(con).getName());
                    } else {
                        omlatransaction.setAddedby("تجريبي");

                    }

                    omlatransaction.setUploaded("0");

                    String client_id = "";
                    // The customer id is the last matching row's column 0. It is part of the
                    // Firebase path, so it stays "" only when no row matches.
                    Cursor res4 = db.getomla(invoice.getCustomer_name());
                    if (res4 != null && res4.getCount() > 0) {
                        while (res4.moveToNext()) {
                            client_id = res4.getString(0);
                        }

                    }
                    if (res4 != null) res4.close();
                    if (InternetConnection.checkConnection(con) && (SheredPrefranseHelper.getAdminData(con) != null || SheredPrefranseHelper.getUserData(con) != null)) {
                        HashMap<String, String> hashMap = omlatransactions.transactionRecord(omlatransaction);
                        Date c2 = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US);
                        String formattedDate = df.format(c2);
                        DatabaseReference ref1;
                        if (com.brinero.sharedpos.base.SheredPrefranseHelper.getAdminData(con) != null) {

                            ref1 = FirebaseDatabase.getInstance().getReference("OmlaTransactions").child(com.brinero.sharedpos.base.SheredPrefranseHelper.getAdminData(con).getId()).child(client_id).child(id);
                        } else {
                            ref1 = FirebaseDatabase.getInstance().getReference("OmlaTransactions").child(com.brinero.sharedpos.base.SheredPrefranseHelper.getUserData(con).getAdminid()).child(client_id).child(id);

                        }

                        // The transaction is inserted locally whichever way the upload ends. Only
                        // on success is it inserted with uploaded "1" and confirmed by a toast.
                        ref1.setValue(hashMap).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                omlatransaction.setUploaded("1");

                                Toast.makeText(con, "تم تسجيل تعاملات العميل للجميع بنجاح .", Toast.LENGTH_SHORT).show();
                                db.insert_date(omlatransaction);
                            } else {
                                db.insert_date(omlatransaction);

                            }
                        });
                    } else {
                        // When offline or when no account is stored, the row is stored with
                        // uploaded "0".
                        db.insert_date(omlatransaction);
                    }


                } else {
                    Toast.makeText(con, "لا يوجد عملاء بهذا الاسم !", Toast.LENGTH_SHORT).show();
                }
                if (res != null) res.close();
            }
            //Update invoice
            Cursor res4 = db.getsellinvoicebyInvoiceId(sellproduct.getInvoice_id());
            if (res4 != null && res4.getCount() > 0) {
                // This local variable shadows the invoice field only inside this block.
                invoice invoice;
                List<invoice> invoices = new ArrayList<>();
                while (res4.moveToNext()) {
                    invoice = new invoice();
                    invoice.setTotal(res4.getDouble(4));
                    invoices.add(invoice);
                }
                res4.close();
                // The new total is the first row's column 4 minus the grossed-up value, so 200 −
                // 13.8 gives 186.2. Only on a successful update is the helper closed and
                // invoiceView started, with the current activity finished; if the update fails the
                // screen stays as it is.
                if (db.updatesellinvoicebyName("" + sellproduct.getInvoice_id(), Round.round(invoices.get(0).getTotal() - (sellproduct.getSellprice() * quantity + (sellproduct.getSellprice() * quantity * 0.15)), 3))) {
                    Toast.makeText(con, "تم حذف الصنف من الفاتوره وخصم المبلغ من الخزينه .", Toast.LENGTH_LONG).show();
                    db.close();
                    con.startActivity(new Intent(con, invoiceView.class));
                    ((Activity) con).finish();
                }


            }

        }

    }
}
