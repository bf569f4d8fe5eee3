/*
 * Runs one client's account screen over fields that load refills each time: client, the
 * transactions list, and the purchases and payments totals. A payment goes in three steps: pay
 * writes the client with its lowered balance to Omla, onAfterCheck writes the transaction to
 * OmlaTransactions, and onGoPay stores the transaction, the balance and a cash-box entry in
 * SQLite. Removing a transaction deletes it from Firebase, then from SQLite, then recounts and
 * pushes the balance. A step whose task failed ends the chain through failed.
 */
package com.brinero.sharedpos.modules.omlatransactions.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.moneybox.models.money;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.omla.models.omla2;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.utils.Round;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A client's account (Intent extra "id"): its transactions, their totals and its balance; a payment
 * by box, pos or bank (the client's record, then the transaction, to Firebase, then SQLite and the
 * cash box); a tap on a wrong transaction removes it.
 */
public class omlatransactions extends AppCompatActivity {

    DataBaseHelper db;
    omla client;
    /**
     * Holds the current client's rows in cursor order and is refilled in place on every read.
     */
    List<omlatransaction> transactions = new ArrayList<>();
    double purchases;
    double payments;
    /**
     * Replaced by each new operation, while later steps receive it as an argument, so each
     * callback dismisses the dialog it was handed.
     */
    ProgressDialog progressDialog;
    EditText amount;
    /**
     * Read when pay is clicked. onGoPay checks box first, then pos, and records every other case
     * as bank, including none checked.
     */
    RadioButton box;
    RadioButton pos;
    RadioButton bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omlatransactions);
        db = new DataBaseHelper(this);
        amount = findViewById(R.id.amount);
        box = findViewById(R.id.box);
        pos = findViewById(R.id.pos);
        bank = findViewById(R.id.bank);
        ((ListView) findViewById(R.id.list_transactions)).setOnItemClickListener((parent, view, position, id) -> remove(transactions.get(position)));
        load();
    }

    /** Reads the client and its transactions, then posts the totals' display. */
    private void load() {
        // The dialog is handed to the posted runnable, and onTransactionFinished is what dismisses
        // it.
        progressDialog = progress();
        // The client is re-read from SQLite each time, so after a payment the name and balance
        // come from the updated row.
        client = client(getIntent().getStringExtra("id"));
        ((TextView) findViewById(R.id.client_name)).setText(client.getName());
        // Fills transactions, purchases and payments before the rows and totals are built from
        // them.
        readTransactions();
        List<String> rows = new ArrayList<>();
        for (omlatransaction t : transactions) {
            // A payment of 50 shows its process, 50.0 and a notpaid of 0.0, with its date on a
            // second line.
            rows.add(t.getProcess() + " : " + t.getValue() + " - الآجل : " + t.getNotpaid() + "\n" + t.getDate());
        }
        ((ListView) findViewById(R.id.list_transactions)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Posting to the main looper runs the runnable after this method returns and the list is
        // set. It receives the three total views and the dialog, which are the arguments
        // onTransactionFinished takes.
        new Handler(Looper.getMainLooper()).post(new TransactionProgressRunnable(this, findViewById(R.id.purchases),
                findViewById(R.id.payments), findViewById(R.id.balance), progressDialog));
    }

    /**
     * The shown balance is the client row's stored paymoney, not a sum over the list, so it shows
     * whatever the last payment or removal wrote.
     */
    public void onTransactionFinished(TextView purchasesView, TextView paymentsView, TextView balanceView, ProgressDialog progressDialog) {
        purchasesView.setText("" + Round.round(purchases, 3));
        paymentsView.setText("" + Round.round(payments, 3));
        balanceView.setText("" + Round.round(client.getPaymoney(), 3));
        progressDialog.dismiss();
    }

    /**
     * Fills the client's transactions and their totals, and returns the balance they make as the
     * home's refresh counts it: شراء and رصيد add notpaid, دفع and ارجاع subtract value, تصحيح sets it.
     */
    private double readTransactions() {
        // Everything is reset first because load and onRemoveError both fill these same fields.
        transactions.clear();
        purchases = 0;
        payments = 0;
        double notPaid = 0;
        // Rows are looked up by the client's name, not by its id.
        Cursor res = db.getomlatransactions(client.getName());
        while (res.moveToNext()) {
            omlatransaction t = new omlatransaction();
            t.setId(res.getString(0));
            t.setDate(res.getString(1));
            t.setName(res.getString(2));
            t.setInvoiceId(res.getString(3));
            t.setValue(res.getDouble(4));
            t.setNotpaid(res.getDouble(5));
            t.setProcess(res.getString(6));
            t.setAddedby(res.getString(7));
            t.setUploaded(res.getString(8));
            transactions.add(t);
            // The test uses contains rather than equals, and the branches run in this order, so a
            // text holding both a purchase word and a payment word counts as a purchase. For
            // example, شراء with notpaid 200 followed by دفع with value 50 gives 150.
            if (t.getProcess().contains("شراء") || t.getProcess().contains("رصيد")) {
                purchases += t.getNotpaid();
                notPaid += t.getNotpaid();
            } else if (t.getProcess().contains("دفع") || t.getProcess().contains("ارجاع")) {
                payments += t.getValue();
                notPaid -= t.getValue();
            } else if (t.getProcess().contains("تصحيح")) {
                // Everything counted so far is discarded, but later rows still add or subtract, so
                // شراء 200, then تصحيح 80, then دفع 30 ends at 50. purchases and payments are left
                // untouched here.
                notPaid = t.getNotpaid();
            }
        }
        res.close();
        return Round.round(notPaid, 3);
    }

    public void pay(View view) {
        // An empty amount stops here, before any dialog is shown or anything is written.
        if (amount.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "ادخل المبلغ المدفوع !", Toast.LENGTH_SHORT).show();
            return;
        }
        double value = Double.parseDouble(amount.getText().toString().trim());
        progressDialog = progress();
        // Reading the client again from SQLite makes the subtraction start from the stored
        // balance: for 150.5 and a payment of 50 the new paymoney is 100.5.
        omla omla = client(client.getId());
        omla.setPaymoney(Round.round(omla.getPaymoney() - value, 3));
        Date c = Calendar.getInstance().getTime();
        // The id is the current time as digits and becomes the transaction's key. date is the
        // readable 24-hour form.
        String id = new SimpleDateFormat("ddMMyyyyhhmmssSSSSSSS", Locale.US).format(c);
        String date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(c);
        // The first write sends the whole client record with the lowered balance; nothing is
        // stored locally yet. The radio states are captured at this point for the later steps.
        reference(this, "Omla").child(omla.getId()).setValue(clientRecord(omla))
                .addOnCompleteListener(new AfterCheckListener(this, omla, id, date, amount, value, box.isChecked(), pos.isChecked(), bank.isChecked()));
    }

    /** The client's record is in Firebase with its new balance: now the payment itself. */
    public void onAfterCheck(omla omla, String id, String date, EditText input, double value, Boolean box, Boolean pos, Boolean bank, Task task) {
        // If the client write failed, no transaction is written and SQLite keeps the old balance.
        if (!task.isSuccessful()) {
            failed(progressDialog);
            return;
        }
        // A payment has no invoice, a notpaid of 0 and process دفع, so readTransactions subtracts
        // its value.
        omlatransaction omlatransaction = new omlatransaction();
        omlatransaction.setId(id);
        omlatransaction.setDate(date);
        omlatransaction.setName(omla.getName());
        omlatransaction.setInvoiceId("");
        omlatransaction.setValue(value);
        omlatransaction.setNotpaid(0);
        omlatransaction.setProcess("دفع");
        // addedby prefers the signed-in user's name, then the admin's name, then a fixed fallback
        // text when neither is stored.
        if (SheredPrefranseHelper.getUserData(this) != null) {
            omlatransaction.setAddedby(SheredPrefranseHelper.getUserData(this).getName());
        } else if (SheredPrefranseHelper.getAdminData(this) != null) {
            omlatransaction.setAddedby(SheredPrefranseHelper.getAdminData(this).getName());
        } else {
            omlatransaction.setAddedby("تجريبي");
        }
        omlatransaction.setUploaded("1");
        // The pay kind stays the one chosen when pay was clicked.
        this.box.setChecked(box);
        this.pos.setChecked(pos);
        this.bank.setChecked(bank);
        // The second write goes under the client id and the time-based id. The new balance travels
        // on as text, for example "100.5", for the local update.
        reference(this, "OmlaTransactions").child(omla.getId()).child(id).setValue(transactionRecord(omlatransaction))
                .addOnCompleteListener(new GoPayListener(this, omlatransaction, input, "" + omla.getPaymoney(), progressDialog, this.box, this.pos, this.bank));
    }

    /** Both writes reached Firebase: the transaction, the client's balance and the cash-box entry are saved here. */
    public void onGoPay(omlatransaction omlatransaction, EditText input, String balance, ProgressDialog progressDialog,
                        RadioButton box, RadioButton pos, RadioButton bank, Task task) {
        // On failure nothing at all is written to SQLite.
        if (!task.isSuccessful()) {
            failed(progressDialog);
            return;
        }
        // Local saves happen only here, after both remote writes. The balance is written through
        // an omla2 holding just the id and the new paymoney text.
        db.insert_date(omlatransaction);
        omla2 omla = new omla2();
        omla.setId(client.getId());
        omla.setPaymoney(balance);
        db.updateData(omla);

        money mone = new money();
        mone.setDate(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        mone.setNotes("دفعه من العميل : " + client.getName());
        mone.setClient_name(client.getName());
        mone.setValue(omlatransaction.getValue());
        // The loop keeps only the last row's column 3, so the starting box total is the value in
        // the final row that getallTransactions returns.
        Cursor res = db.getallTransactions();
        double total = 0;
        while (res.moveToNext()) {
            total = res.getDouble(3);
        }
        res.close();
        // With a last total of 1000 and a payment of 50, totalbefore is 1000 and a box payment
        // gives totalAfter 1050.
        mone.setTotalbefore(Round.round(total, 3));
        mone.setTotalAfter(Round.round(total + omlatransaction.getValue(), 3));
        mone.setTime(new SimpleDateFormat("hh:mm:ss a", Locale.US).format(new Date()));
        // As the fuel sale does: a pos or bank payment is kept outside the box (notvalue).
        if (box.isChecked()) {
            mone.setPay("box");
            mone.setNotvalue("0");
        } else {
            mone.setPay(pos.isChecked() ? "pos" : "bank");
            mone.setNotvalue("" + omlatransaction.getValue());
            mone.setValue(0);
            mone.setTotalAfter(Round.round(total, 3));
        }
        db.insert_date(mone);
        input.setText("");
        progressDialog.dismiss();
        Toast.makeText(this, "تم تسجيل الدفعه بنجاح .", Toast.LENGTH_SHORT).show();
        // Reloading re-reads the client and its transactions, so the list and totals include the
        // new payment.
        load();
    }

    /**
     * Only the positive button starts the delete; cancel leaves everything as it was.
     */
    private void remove(omlatransaction omlatransaction) {
        new AlertDialog.Builder(this)
                .setMessage("حذف العمليه : " + omlatransaction.getProcess() + " " + omlatransaction.getValue() + " ؟")
                .setPositiveButton("حذف", (d, which) -> {
                    progressDialog = progress();
                    // The remote copy is deleted before the local one, and the client id and
                    // amount field are passed on for the follow-up.
                    reference(this, "OmlaTransactions").child(client.getId()).child(omlatransaction.getId()).removeValue()
                            .addOnCompleteListener(new RemoveErrorListener(this, omlatransaction, amount, client.getId(), progressDialog));
                })
                .setNegativeButton("الغاء", null)
                .show();
    }

    /** The wrong transaction is gone from Firebase: it goes here too and the balance is counted again. */
    public void onRemoveError(omlatransaction omlatransaction, EditText input, String clientId, ProgressDialog progressDialog, Task task) {
        // If the remote delete failed, the local row is kept and the balance is unchanged.
        if (!task.isSuccessful()) {
            failed(progressDialog);
            return;
        }
        db.deleteomlatransaction(omlatransaction.getId());
        omla2 omla = new omla2();
        omla.setId(clientId);
        // The balance is recounted from the remaining rows rather than adjusted by the removed
        // amount: removing دفع 50 from شراء 200 and دفع 50 turns 150 into 200.
        omla.setPaymoney("" + readTransactions());
        db.updateData(omla);
        // The client row is read back after the local update so the pushed record carries the
        // recounted balance. This write's result is not awaited.
        reference(this, "Omla").child(clientId).setValue(clientRecord(client(clientId)));
        input.setText("");
        progressDialog.dismiss();
        Toast.makeText(this, "تم حذف العمليه وتعديل رصيد العميل .", Toast.LENGTH_SHORT).show();
        load();
    }

    /**
     * Shared by all three remote steps: it closes the dialog it is given and shows the same
     * message whichever step failed.
     */
    private void failed(ProgressDialog progressDialog) {
        progressDialog.dismiss();
        Toast.makeText(this, "فشل الاتصال بالسيرفر ، لم يتم تسجيل العمليه !", Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays up until a callback dismisses it.
     */
    private ProgressDialog progress() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("انتظر ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Reads the first row for this id and maps columns 0 to 14 in omla's field order, closing the
     * cursor before returning.
     */
    private omla client(String id) {
        Cursor res = db.getomlabyid(id);
        res.moveToFirst();
        omla omla = new omla();
        omla.setId(res.getString(0));
        omla.setName(res.getString(1));
        omla.setAddress(res.getString(2));
        omla.setPhone(res.getString(3));
        omla.setNotes(res.getString(4));
        omla.setHasmoney(res.getDouble(5));
        omla.setPaymoney(res.getDouble(6));
        omla.setMaxnotpaid(res.getDouble(7));
        omla.setAddedby(res.getString(8));
        omla.setUploaded(res.getString(9));
        omla.setMaxinvoices(res.getInt(10));
        omla.setTax(res.getString(11));
        omla.setLat(res.getDouble(12));
        omla.setLng(res.getDouble(13));
        omla.setMandoop(res.getString(14));
        res.close();
        return omla;
    }

    /** The client's record as Omla/<admin>/<client> keeps it. */
    public static HashMap<String, String> clientRecord(omla omla) {
        // Every value becomes a string. Numbers appear as their Java text, so 100.5 becomes
        // "100.5", and uploaded is always "1". tax, lat, lng and mandoop go through concatenation,
        // so a null one is stored as "null", while a null name or phone stays null.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("name", omla.getName());
        hashMap.put("id", omla.getId());
        hashMap.put("phone", omla.getPhone());
        hashMap.put("address", omla.getAddress());
        hashMap.put("notes", omla.getNotes());
        hashMap.put("hasmoney", "" + omla.getHasmoney());
        hashMap.put("maxnotpaid", "" + omla.getMaxnotpaid());
        hashMap.put("addedby", omla.getAddedby());
        hashMap.put("uploaded", "1");
        hashMap.put("maxinvoices", "" + omla.getMaxinvoices());
        hashMap.put("paymoney", "" + omla.getPaymoney());
        hashMap.put("tax", "" + omla.getTax());
        hashMap.put("lat", "" + omla.getLat());
        hashMap.put("lng", "" + omla.getLng());
        hashMap.put("mandoop", "" + omla.getMandoop());
        return hashMap;
    }

    /** The transaction as OmlaTransactions/<admin>/<client>/<id> keeps it. */
    public static HashMap<String, String> transactionRecord(omlatransaction omlatransaction) {
        // value and notpaid become text through concatenation, so 50 and 0 become "50.0" and
        // "0.0"; uploaded is always "1".
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", omlatransaction.getId());
        hashMap.put("name", omlatransaction.getName());
        hashMap.put("value", "" + omlatransaction.getValue());
        hashMap.put("invoiceId", omlatransaction.getInvoiceId());
        hashMap.put("date", omlatransaction.getDate());
        hashMap.put("notpaid", "" + omlatransaction.getNotpaid());
        hashMap.put("process", omlatransaction.getProcess());
        hashMap.put("addedby", omlatransaction.getAddedby());
        hashMap.put("uploaded", "1");
        return hashMap;
    }

    /** <node>/<admin id>: the admin's own id, else the signed-in user's admin. */
    public static DatabaseReference reference(Context context, String node) {
        // Admin data takes precedence when present, so an admin writes under its own id and a shop
        // user under the adminid it stores. Every Omla and OmlaTransactions path on this screen
        // goes through here.
        String adminId = SheredPrefranseHelper.getAdminData(context) != null ? SheredPrefranseHelper.getAdminData(context).getId()
                : SheredPrefranseHelper.getUserData(context).getAdminid();
        return FirebaseDatabase.getInstance().getReference(node).child(adminId);
    }
}
