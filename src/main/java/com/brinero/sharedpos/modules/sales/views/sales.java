/*
 * Runs the sales screen, where products loaded once from the local database go into a cart made of
 * three parallel lists. A list adapter edits that cart, and every change recomputes the before-tax
 * and with-tax totals. The payment dialog's OK checks the amount paid and the client, then writes
 * the invoice, its lines, the stock changes and a cash-box entry. A credit sale also updates the
 * client's balance locally and in the cloud and records a transaction, then a tax-invoice PDF is
 * written. The receipt is shown after a ZATCA send when one is made, and from there it can be
 * printed in slices, shared or saved.
 */
package com.brinero.sharedpos.modules.sales.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.AppConfig;
import com.brinero.sharedpos.base.InternetConnection;
import com.brinero.sharedpos.base.InvoiceDate;
import com.brinero.sharedpos.base.InvoiceTaxAmount;
import com.brinero.sharedpos.base.InvoiceTotalAmount;
import com.brinero.sharedpos.base.QRBarcodeEncoder;
import com.brinero.sharedpos.base.Seller;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.base.TaxNumber;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.invoice.wedgits.invoiceAdapter;
import com.brinero.sharedpos.modules.moneybox.models.money;
import com.brinero.sharedpos.modules.oil.view.oilpay;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction;
import com.brinero.sharedpos.modules.omlatransactions.views.omlatransactions;
import com.brinero.sharedpos.modules.productSelectedAdapter4;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.models.invoice;
import com.brinero.sharedpos.modules.sales.models.sellproduct;
import com.brinero.sharedpos.modules.sales.pdf.Invoicereport;
import com.brinero.sharedpos.modules.settings.models.Settings;
import com.brinero.sharedpos.modules.store.models.product;
import com.brinero.sharedpos.modules.zatca.ZatcaHelper;
import com.brinero.sharedpos.utils.Round;
import com.brinero.sharedpos.utils.ShareHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.PosPrinterDev;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The sales screen: local products go into the cart (productSelectedAdapter4) by a tap in the
 * product list or by their code. The payment dialog records the sale as the fuel sale does for one
 * line (invoice, lines, stock, cash-box entry; for a credit sale the client's balance and a
 * "شراء" transaction) and writes the tax-invoice PDF; then the invoice goes to ZATCA when
 * auto-send is on, and the receipt shows with print, share and close.
 */
public class sales extends AppCompatActivity {

    /**
     * Loaded once in onCreate, in the same order as the names shown in the product list, so a
     * tapped row's position indexes straight into this list.
     */
    ArrayList<product> products = new ArrayList<>();
    /**
     * productsList, quantityList and pricesList are parallel, with index i in each describing the
     * same cart line. They are handed to the adapter, and every reader walks them by the same
     * index, so they must stay the same length.
     */
    ArrayList<product> productsList = new ArrayList<>();
    ArrayList<Double> quantityList = new ArrayList<>();
    ArrayList<String> pricesList = new ArrayList<>();
    productSelectedAdapter4 adapter;
    TextView total_text;
    EditText code;
    /**
     * May be null when no shop settings exist, and every use checks for that.
     */
    Settings info;
    /** The cart's total before tax (afterdiscount, no discount here) and with tax. */
    double afterdiscount, total;
    /**
     * Set only in onAfterCash. The receipt, the ZATCA send and the saved PNG's file name all read
     * it, so they must run after a payment has been recorded.
     */
    invoice sell;
    /**
     * Replaced with a new omla on each payment OK. When no client row matches, its fields stay
     * unset, and a null name hides the client block on the receipt.
     */
    omla client_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        info = AppConfig.getsettings(this);
        total_text = findViewById(R.id.total);
        code = findViewById(R.id.code);
        ArrayList<String> names = new ArrayList<>();
        for (product item : new DataBaseHelper(this).getallproducts()) {
            products.add(item);
            // Each row reads "name - price", and the tap handler below relies on the row index
            // matching products.
            names.add(item.getName() + " - " + item.getSellprice());
        }
        adapter = new productSelectedAdapter4(this, productsList, quantityList, pricesList);
        // Every change the adapter reports to the cart recomputes the totals, so the total shown
        // never lags behind the cart.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                show_total();
            }
        });
        ((ListView) findViewById(R.id.cart)).setAdapter(adapter);
        ListView list = findViewById(R.id.products);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The position works as an index because names and products were filled in the same loop.
        list.setOnItemClickListener((parent, view, position, id) -> adapter.addproduct(products.get(position)));
        // Run once at start so the total reads 0.0 before any product is added.
        show_total();
    }

    /** Prices are without tax (15 % is added) unless the settings say they include it. */
    void show_total() {
        double sum = 0;
        for (int i = 0; i < productsList.size(); i++) {
            // A line's amount is quantity times the unit price that productSelectedAdapter4.price
            // resolves from the product and that line's price text.
            sum += quantityList.get(i) * productSelectedAdapter4.price(productsList.get(i), pricesList.get(i));
        }
        // The sum is rounded before tax is applied or removed, so both totals start from a
        // two-place amount.
        sum = Round.round(sum, 2);
        // Prices exclude tax when info or tax_added is missing or tax_added is "0". For example, a
        // sum of 100 gives afterdiscount 100 and total 115, and a sum of 10.01 gives 11.5115,
        // which rounds to 11.51.
        if (info == null || info.getTax_added() == null || info.getTax_added().equals("0")) {
            afterdiscount = sum;
            total = Round.round(sum * 1.15, 2);
        } else {
            // When prices already include tax, a sum of 115 gives total 115 and afterdiscount 115
            // / 1.15 = 100.
            total = sum;
            afterdiscount = Round.round(sum / 1.15, 2);
        }
        total_text.setText("" + total);
    }

    public void go_home(View view) {
        onBackPressed();
    }

    public void go_code(View view) {
        for (product item : products) {
            // The match is exact against the trimmed code, products without a code are skipped,
            // and the first match wins.
            if (item.getCode_id() != null && item.getCode_id().equals(code.getText().toString().trim())) {
                adapter.addproduct(item);
                // The field is cleared only on a match, so an unknown code stays in place to be
                // corrected.
                code.setText("");
                return;
            }
        }
        Toast.makeText(this, "لا يوجد منتج بهذا الكود !", Toast.LENGTH_SHORT).show();
    }

    /** The payment dialog: kind, client, paid amount and what remains. */
    public void go_pay(View view) {
        // A sale needs at least one cart line, and nothing is written before this check passes.
        if (productsList.isEmpty()) {
            Toast.makeText(this, "اضف منتجات للفاتوره !", Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pay_dialog);
        ((TextView) dialog.findViewById(R.id.total)).setText("الاجمالي : " + total);
        // Defaults to cash until a radio button is checked. The holder lets the listener lambda
        // change a value that the OK handler reads later.
        AtomicReference<String> kind = new AtomicReference<>("كاش");
        ((RadioGroup) dialog.findViewById(R.id.kinds)).setOnCheckedChangeListener((group, checkedId) ->
                kind.set(((RadioButton) group.findViewById(checkedId)).getText().toString()));
        ArrayList<String> clients = new ArrayList<>();
        // The first entry means no client. onAfterCash decides has_client by whether getomla
        // returns rows for the selected text.
        clients.add("لا يوجد");
        Cursor res = new DataBaseHelper(this).getallomla();
        while (res.moveToNext()) clients.add(res.getString(1));
        res.close();
        Spinner client = dialog.findViewById(R.id.client);
        client.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, clients));
        EditText paid = dialog.findViewById(R.id.paid);
        TextView remaining = dialog.findViewById(R.id.remaining);
        paid.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Empty text or a lone "." counts as 0 so parseDouble is not handed them. With
                // total 115 and 100 typed, the remaining shows 15, and paying more than the total
                // shows a negative remainder.
                double value = text.isEmpty() || text.equals(".") ? 0 : Double.parseDouble(text);
                remaining.setText("المتبقي : " + Round.round(total - value, 2));
            }
        });
        // The listener receives total and afterdiscount as they are when the dialog opens.
        dialog.findViewById(R.id.ok).setOnClickListener(new AfterCashClickListener(this, client, paid, kind, remaining, dialog, total, afterdiscount));
        dialog.show();
    }

    /**
     * The payment dialog's OK. A cash, pos or bank sale needs the whole total; a credit sale
     * ("أجل") needs a client, whose balance takes what was not paid.
     */
    public void onAfterCash(Spinner spinner, EditText input, AtomicReference<String> reference, TextView remaining, Dialog dialog, double total, double afterdiscount, View view) {
        String kind = reference.get();
        String text = input.getText().toString().trim();
        // The paid amount must be entered even for a credit sale; 0 is accepted.
        if (text.isEmpty() || text.equals(".")) {
            Toast.makeText(this, "ادخل المبلغ المدفوع !", Toast.LENGTH_SHORT).show();
            return;
        }
        double paid = Double.parseDouble(text);
        // Only the exact label "أجل" makes a credit sale, while pos and bank count as paid in
        // full.
        boolean credit = kind.equals("أجل");
        DataBaseHelper db = new DataBaseHelper(this);
        client_data = new omla();
        Cursor res = db.getomla(spinner.getSelectedItem().toString());
        boolean has_client = res.getCount() > 0;
        // Columns 0 to 14 are copied in this order. When several rows share the name, the last row
        // wins.
        while (res.moveToNext()) {
            client_data.setId(res.getString(0));
            client_data.setName(res.getString(1));
            client_data.setAddress(res.getString(2));
            client_data.setPhone(res.getString(3));
            client_data.setNotes(res.getString(4));
            client_data.setHasmoney(res.getDouble(5));
            client_data.setPaymoney(res.getDouble(6));
            client_data.setMaxnotpaid(res.getDouble(7));
            client_data.setAddedby(res.getString(8));
            client_data.setUploaded(res.getString(9));
            client_data.setMaxinvoices(res.getInt(10));
            client_data.setTax(res.getString(11));
            client_data.setLat(res.getDouble(12));
            client_data.setLng(res.getDouble(13));
            client_data.setMandoop(res.getString(14));
        }
        res.close();
        // The check comes after the client lookup because a credit sale needs a real client row to
        // charge.
        if (credit && !has_client) {
            Toast.makeText(this, "اختر العميل للبيع الآجل !", Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-credit sale must cover the total; with total 115, a payment of 100 is refused.
        if (!credit && paid < total) {
            Toast.makeText(this, "المبلغ المدفوع اقل من الاجمالي !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any overpayment is capped, so paying 200 on 115 records 115 as paid, and no change
        // amount is stored anywhere.
        paid = Math.min(paid, total);
        // This is 0 for every non-credit sale. On credit, with total 115 and 40 paid, it is 75.
        double not_paid = Round.round(total - paid, 2);

        // A single instant is used for the invoice date and for the credit transaction's id and
        // date, so all of them agree.
        Date c = Calendar.getInstance().getTime();
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c);
        int invoice_id = (int) db.getsellnextid();
        sell = new invoice();
        sell.setId(invoice_id);
        sell.setInvoice_id(invoice_id + "");
        sell.setDate(formattedDate);
        sell.setDiscount(0.0);
        sell.setDiscount_kind("money");
        sell.setAfterdiscount(afterdiscount);
        // The tax part of the total, for example 115 - 100 = 15.
        sell.setValue(Round.round(total - afterdiscount, 2));
        sell.setTotal(total);
        // The stored kind collapses pos and bank into "كاش", while the original label is kept in
        // the local kind and passed on to the PDF and the receipt.
        sell.setKind(credit ? "أجل" : "كاش");
        sell.setNotpaid(not_paid);
        // The cashier is left null when no current cashier is saved.
        if (SheredPrefranseHelper.getcurrentcashier(this) != null) {
            sell.setCashier(SheredPrefranseHelper.getcurrentcashier(this).getName());
        }
        sell.setCustomer_name(has_client ? client_data.getName() : "لا يوجد");
        // If the invoice row is not saved, the method stops before any line, stock or box change
        // is written.
        if (!db.insert_date(sell)) {
            Toast.makeText(this, "فشل حفظ الفاتوره !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each cart line becomes one sellproduct row, and the stock is then reduced by name. For
        // example, a product holding 10 with 2.5 sold is set to 7.5, starting from the quantity
        // the product object held when it was loaded.
        for (int i = 0; i < productsList.size(); i++) {
            product item = productsList.get(i);
            sellproduct sell_product = new sellproduct();
            sell_product.setCode_id(item.getCode_id());
            sell_product.setInvoice_id(invoice_id + "");
            sell_product.setQuantity(quantityList.get(i));
            sell_product.setName(item.getName());
            sell_product.setDescription(item.getDescription());
            sell_product.setSellprice(productSelectedAdapter4.price(item, pricesList.get(i)));
            sell_product.setBuyprice(item.getBuyprice());
            sell_product.setDate(formattedDate);
            sell_product.setItemid(item.getItemid());
            db.insert_date(sell_product);
            db.updateDatabyName(item.getName(), Round.round(item.getQuantity() - quantityList.get(i), 2));
        }

        money mone = new money();
        mone.setDate(formattedDate);
        mone.setNotes((credit ? "مبيعات فاتوره أجل رقم " : "مبيعات فاتوره كاش رقم ") + invoice_id);
        mone.setClient_name(sell.getCustomer_name());
        double total1 = 0;
        Cursor res1 = db.getallTransactions();
        while (res1.moveToNext()) total1 = res1.getDouble(3);
        res1.close();
        mone.setTotalbefore(Round.round(total1, 2));
        mone.setTime(new SimpleDateFormat("hh:mm:ss a", Locale.US).format(new Date()));
        // A pos or bank payment does not reach the box: it is kept in notvalue.
        if (kind.equals("شبكه") || kind.equals("تحويل بنكي")) {
            mone.setPay(kind.equals("شبكه") ? "pos" : "bank");
            mone.setNotvalue(paid + "");
            mone.setValue(0);
            mone.setTotalAfter(Round.round(total1, 2));
        } else {
            mone.setPay("box");
            mone.setNotvalue("0");
            mone.setValue(paid);
            mone.setTotalAfter(Round.round(total1 + paid, 3));
        }
        db.insert_date(mone);

        if (credit) {
            // The client's owed amount grows by what was not paid, for example 200 + 75 = 275. The
            // local row is updated first, then the cloud record under "Omla" and the client id.
            client_data.setPaymoney(Round.round(client_data.getPaymoney() + not_paid, 2));
            db.updateData(client_data);
            omlatransactions.reference(this, "Omla").child(client_data.getId()).setValue(omlatransactions.clientRecord(client_data));
            omlatransaction transaction = new omlatransaction();
            // The transaction id comes from the sale's timestamp, and the same id names its cloud
            // child.
            transaction.setId(new SimpleDateFormat("ddMMyyyyhhmmssSSSSSSS", Locale.US).format(c));
            transaction.setDate(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(c));
            transaction.setName(client_data.getName());
            transaction.setInvoiceId(invoice_id + "");
            transaction.setValue(total);
            transaction.setNotpaid(not_paid);
            transaction.setProcess("شراء");
            // The name falls back from the user to the admin to "تجريبي".
            transaction.setAddedby(SheredPrefranseHelper.getUserData(this) != null ? SheredPrefranseHelper.getUserData(this).getName()
                    : SheredPrefranseHelper.getAdminData(this) != null ? SheredPrefranseHelper.getAdminData(this).getName() : "تجريبي");
            transaction.setUploaded("1");
            // As the item return does: kept as "0" when the cloud did not take it.
            omlatransactions.reference(this, "OmlaTransactions").child(client_data.getId()).child(transaction.getId())
                    .setValue(omlatransactions.transactionRecord(transaction)).addOnCompleteListener(task -> {
                        // The local transaction row is written only inside this callback, after
                        // the cloud write finishes either way, so a failed write is saved locally
                        // with uploaded "0".
                        if (!task.isSuccessful()) transaction.setUploaded("0");
                        db.insert_date(transaction);
                    });
        }

        // The tax invoice is written when the shop's settings are saved.
        if (info != null) {
            // This call receives both the radio label kind and the stored kind, along with the
            // client's balance after any credit update.
            new Invoicereport().setInvoicereport(this, kind, client_data, productsList, quantityList, pricesList, invoice_id + "",
                    sell.getCustomer_name(), afterdiscount, afterdiscount, sell.getValue(), total, sell.getKind(), paid, not_paid, client_data.getPaymoney());
        }
        dialog.dismiss();
        // Posting to the main looper defers the receipt until this click handler has returned and
        // the payment dialog has been dismissed. The balance passed is the updated one on credit;
        // otherwise it is whatever the client row, or the fresh omla, holds.
        new Handler(Looper.getMainLooper()).post(new ReceiptDialogRunnable(this, kind, paid, not_paid, client_data.getPaymoney(), afterdiscount, sell.getValue()));
    }

    /** Sends the saved invoice to ZATCA when auto-send is on, then shows the receipt. */
    public void onReceiptDialog(String kind, double paid, double not_paid, double total_not_paid, double afterdiscount, double value) {
        // When auto-send is off or there is no connection, the receipt opens at once with an empty
        // QR, which makes onShowReceipt build one itself.
        if (!ZatcaHelper.isAutoSendEnabled(new DataBaseHelper(this)) || !InternetConnection.isConnected(this)) {
            onShowReceipt(kind, "", paid, total_text, null, not_paid, total_not_paid, afterdiscount, null);
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("جاري إرسال الفاتورة إلى هيئة الزكاة والضريبة ... برجاء الانتظار");
        // The progress dialog cannot be cancelled, so the screen waits until the send result
        // arrives.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // An invoiceAdapter with an empty list is made only to call send_to_zatca. The result goes
        // back to the UI thread: ZATCA's QR only on success, a connection message when the result
        // is null, and the returned error message on failure.
        new invoiceAdapter(this, new ArrayList<>()).send_to_zatca(this, sell, result -> runOnUiThread(new ShowReceiptRunnable(this, kind,
                result != null && result.success ? result.qr : "", paid, total_text,
                result == null ? "لم يتم الإرسال : تأكد من الاتصال بالإنترنت ومن إعدادات الربط مع الهيئة" : result.success ? null : result.errorMessage,
                not_paid, total_not_paid, afterdiscount, progressDialog)));
    }

    /**
     * The receipt of the sale (all the cart's lines), after the ZATCA send's error when there was
     * one. The QR is ZATCA's when it came back, else made here.
     */
    public void onShowReceipt(String kind, String qr, double paid, TextView total_view, String error, double not_paid, double total_not_paid, double afterdiscount, ProgressDialog progressDialog) {
        if (progressDialog != null) progressDialog.dismiss();
        // On an error, the alert's button calls this method again with no error and no progress
        // dialog, so the receipt always follows the alert.
        if (error != null) {
            new AlertDialog.Builder(this)
                    .setTitle("فشل إرسال الفاتورة للهيئة")
                    .setMessage("تم حفظ الفاتورة محليا ولكن لم يتم إرسالها لهيئة الزكاة.\nيمكنك إعادة الإرسال من شاشة الفواتير.\n\nالسبب :\n" + error)
                    .setCancelable(false)
                    .setPositiveButton("حسنا", (d, which) -> onShowReceipt(kind, qr, paid, total_view, null, not_paid, total_not_paid, afterdiscount, null))
                    .show();
            return;
        }
        // The "58" printer type selects the narrower layouts for both the receipt and its rows.
        boolean small = "58".equals(SheredPrefranseHelper.getprinter_type(this));
        Dialog after_dialog = new Dialog(this);
        after_dialog.setContentView(small ? R.layout.after_sales_dialog2 : R.layout.after_sales_dialog);
        after_dialog.setCancelable(false);
        TableLayout table = after_dialog.findViewById(R.id.table);
        // The rows are read from the cart lists, which still hold the sale's lines at this point.
        for (int i = 0; i < productsList.size(); i++) {
            TableRow row = (TableRow) LayoutInflater.from(this).inflate(small ? R.layout.row_item2 : R.layout.row_item, null);
            double price = productSelectedAdapter4.price(productsList.get(i), pricesList.get(i));
            ((TextView) row.findViewById(R.id.name)).setText(productsList.get(i).getName());
            ((TextView) row.findViewById(R.id.price)).setText("" + price);
            ((TextView) row.findViewById(R.id.quantity)).setText("" + quantityList.get(i));
            ((TextView) row.findViewById(R.id.total)).setText("" + Round.round(quantityList.get(i) * price, 2));
            table.addView(row);
        }
        text(after_dialog, R.id.date, sell.getDate());
        // The time shown is when the receipt opens, not the time stored in the cash-box entry.
        text(after_dialog, R.id.time, new SimpleDateFormat("hh:mm:ss", Locale.US).format(new Date()));
        text(after_dialog, R.id.invoice, sell.getInvoice_id());
        text(after_dialog, R.id.client, sell.getCustomer_name());
        // The name comes from the saved user data, not from the invoice's cashier field.
        text(after_dialog, R.id.cashier, SheredPrefranseHelper.getUserData(this) != null ? SheredPrefranseHelper.getUserData(this).getName() : "لا يوجد");
        text(after_dialog, R.id.v2, " الاجمالي شامل الضريبه");
        // total_view holds the with-tax total that show_total wrote.
        text(after_dialog, R.id.total_all, total_view.getText().toString());
        text(after_dialog, R.id.afterdiscount, "" + afterdiscount);
        text(after_dialog, R.id.value, "" + sell.getValue());
        text(after_dialog, R.id.aftervalue, total_view.getText().toString());
        text(after_dialog, R.id.pay_kind, kind);
        text(after_dialog, R.id.paid, "" + paid);
        text(after_dialog, R.id.not_paid, "" + not_paid);
        text(after_dialog, R.id.total_not_paid, "" + total_not_paid);
        after_dialog.findViewById(R.id.total_not_paid).setVisibility(View.VISIBLE);
        text(after_dialog, R.id.client_address, client_data.getPhone() + "");
        text(after_dialog, R.id.clientـtax, client_data.getTax() + "");
        // No client name means the sale had no client row, so the client block is hidden.
        if (client_data.getName() == null) after_dialog.findViewById(R.id.clientdata).setVisibility(View.GONE);
        after_dialog.findViewById(R.id.back_linear).setVisibility(View.GONE);
        after_dialog.findViewById(R.id.count).setVisibility(View.GONE);
        // The delivery block is shown only when the delivery preference is the text "true".
        if (!"true".equals(SheredPrefranseHelper.getdelivery(this))) after_dialog.findViewById(R.id.delivery_lin).setVisibility(View.GONE);
        if (info != null && info.getTax_num() != null) {
            text(after_dialog, R.id.tax_val, info.getTax_num());
        } else {
            after_dialog.findViewById(R.id.tax_linear2).setVisibility(View.GONE);
        }
        ImageView logo = after_dialog.findViewById(R.id.logo);
        if (info != null) {
            text(after_dialog, R.id.notification, info.getNotes() == null || info.getNotes().equals("") ? "برجاء الاحتفاظ بالفاتوره لاسترجاع المشتريات ." : info.getNotes());
            text(after_dialog, R.id.shopname, info.getName() == null || info.getName().equals("") ? getString(R.string.app_name) : info.getName());
            text(after_dialog, R.id.address_phone, info.getAddress() + " - " + info.getPhone());
            if (info.getImage() != null) {
                // The stored logo bytes are decoded as an image and shown.
                logo.setImageBitmap(BitmapFactory.decodeByteArray(info.getImage(), 0, info.getImage().length));
            } else {
                logo.setVisibility(View.GONE);
            }
        } else {
            text(after_dialog, R.id.notification, "برجاء الاحتفاظ بالفاتوره لاسترجاع المشتريات .");
            text(after_dialog, R.id.shopname, getString(R.string.app_name));
            text(after_dialog, R.id.address_phone, " خدمات البيع الذكية ");
            logo.setVisibility(View.GONE);
        }
        try {
            String qrPayload = qr;
            // With no QR from ZATCA, one is encoded here from the seller name, the tax number, the
            // current date and time with "T" between them, the total and the tax amount.
            // Placeholder texts fill in for missing settings.
            if (qrPayload == null || qrPayload.isEmpty()) {
                qrPayload = QRBarcodeEncoder.encode(
                        new Seller(info != null && info.getName() != null ? info.getName() : "اسم المؤسسه"),
                        new TaxNumber(info != null && info.getTax_num() != null ? info.getTax_num() : "الرقم الضريبي"),
                        new InvoiceDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()).replace(" ", "T")),
                        new InvoiceTotalAmount(total_view.getText().toString()),
                        new InvoiceTaxAmount("" + sell.getValue()));
            }
            Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
            // UTF-8 is set so that Arabic text in the payload is encoded correctly.
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hintMap.put(EncodeHintType.MARGIN, 1);
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            ((ImageView) after_dialog.findViewById(R.id.qrimage)).setImageBitmap(new BarcodeEncoder().createBitmap(
                    new MultiFormatWriter().encode(qrPayload, BarcodeFormat.QR_CODE, 500, 500, hintMap)));
        } catch (Exception e) {
            // Any encoding failure only shows a message, and the receipt opens without a QR image.
            Toast.makeText(this, e.getMessage() + "", Toast.LENGTH_LONG).show();
        }

        View invoice_image = after_dialog.findViewById(R.id.linear_invoice);
        ImageView print = after_dialog.findViewById(R.id.print);
        // Printing is disabled when no printer is connected, while share and close still work.
        if (!MainActivity.ISCONNECT) {
            print.setImageResource(R.drawable.printeroffline);
            print.setEnabled(false);
        }
        // The bitmap is taken at click time, after the dialog has been laid out and has a size.
        print.setOnClickListener(v -> print_receipt(receipt_bitmap(invoice_image), small));
        after_dialog.findViewById(R.id.share).setOnClickListener(v -> {
            File file = save_receipt(invoice_image);
            if (file != null) ShareHelper.share(this, file.getPath(), "image/png", "مشاركة الفاتورة");
        });
        after_dialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            // The screen closes only after the PNG has been written. A failed save keeps the
            // dialog open.
            if (save_receipt(invoice_image) != null) onBackPressed();
        });
        after_dialog.show();
    }

    private static void text(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    private Bitmap receipt_bitmap(View image_png) {
        // The bitmap uses the view's current size, so the view must already be laid out;
        // Bitmap.createBitmap rejects a width or height of 0.
        Bitmap returnedBitmap = Bitmap.createBitmap(image_png.getWidth(), image_png.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The white fill keeps the PNG and the printed raster from having a transparent
        // background.
        canvas.drawColor(Color.WHITE);
        image_png.draw(canvas);
        return returnedBitmap;
    }

    /** Saves the receipt as cashpos/invoices/<invoice id>.png; null when it could not be written. */
    private File save_receipt(View image_png) {
        // The name is the invoice id, so share and close each overwrite the same file for a given
        // sale.
        File file = new File(Environment.getExternalStorageDirectory() + "/cashpos/invoices/", sell.getInvoice_id() + ".png");
        // The result of mkdirs is not checked. A missing folder shows up as an IOException when
        // the file is opened, which returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality value 90 has no effect, since Android ignores quality for this
            // lossless format.
            receipt_bitmap(image_png).compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            Toast.makeText(getBaseContext(), "فشل حفظ الفاتورة !", Toast.LENGTH_SHORT).show();
            return null;
        }
        Toast.makeText(getBaseContext(), "تم حفظ الفاتورة في : " + file, Toast.LENGTH_LONG).show();
        return file;
    }

    /** Prints the receipt in slices of 1390 pixels, at the printer's width, as the fuel sale does. */
    private void print_receipt(Bitmap receipt, boolean small) {
        boolean usb = PosPrinterDev.PortType.USB == MainActivity.portType;
        // A receipt 3000 pixels high is cut into slices starting at 0, 1390 and 2780, with heights
        // 1390, 1390 and 220.
        for (int top = 0; top < receipt.getHeight(); top += 1390) {
            // Each slice is scaled to a width of 590, or to 335 over USB and 395 otherwise when
            // the "58" layout is used.
            Bitmap slice = oilpay.resizeImage(Bitmap.createBitmap(receipt, 0, top, receipt.getWidth(), Math.min(1390, receipt.getHeight() - top)),
                    small ? (usb ? 335 : 395) : 590, false);
            // Over USB each slice goes straight to printUSBbitamp, without the binder steps that
            // follow.
            if (usb) {
                AppConfig.printUSBbitamp(slice);
                continue;
            }
            // Each slice is sent as its own job that first initialises the printer and then sends
            // the raster, and any failure shows a message.
            MainActivity.binder.writeDataByYouself(new UiExecute() {
                @Override
                public void onsucess() {
                }

                @Override
                public void onfailed() {
                    Toast.makeText(sales.this, "فشل الطباعه !", Toast.LENGTH_SHORT).show();
                }
            }, () -> {
                List<byte[]> list = new ArrayList<>();
                list.add(DataForSendToPrinterPos80.initializePrinter());
                list.add(DataForSendToPrinterPos80.printRasterBmp(0, slice, BitmapToByteData.BmpType.Dithering, BitmapToByteData.AlignType.Left, 590));
                return list;
            });
        }
    }
}
