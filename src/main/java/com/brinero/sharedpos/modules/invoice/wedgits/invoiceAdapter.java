/*
 * Lists saved invoices as tappable rows and lets the user resend an unsent invoice to ZATCA, then
 * reports the outcome. getView binds each row from invoiceLists, and its resend button runs
 * send_to_zatca. That method assembles a JSON invoice on a worker thread from the shared
 * DataBaseHelper (ZATCA settings, sold products, customer), sends it through ZatcaHelper, records
 * the send state and posts the result back to the main thread. The row handler then shows a toast
 * or a failure dialog and restarts invoiceView so the list is read again. showZatcaErrorDialog
 * turns a stored raw response into a readable dialog.
 */
package com.brinero.sharedpos.modules.invoice.wedgits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.AppConfig;
import com.brinero.sharedpos.base.InternetConnection;
import com.brinero.sharedpos.modules.invoice.views.invoiceView;
import com.brinero.sharedpos.modules.invoicedetails.views.invoicedetails;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.models.invoice;
import com.brinero.sharedpos.modules.sales.models.sellproduct;
import com.brinero.sharedpos.modules.settings.models.Settings;
import com.brinero.sharedpos.modules.zatca.ZatcaHelper;
import com.brinero.sharedpos.utils.Round;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows come from invoiceLists rather than the list given to the superclass, so getCount and
 * getView both read this field and stay in step after setinvoiceAdapter swaps it.
 */
public class invoiceAdapter extends ArrayAdapter {
    List<invoice> invoiceLists;
    Context con;
    /**
     * One helper is opened per adapter and shared by getView, the worker thread in send_to_zatca
     * and the refresh step that closes it before relaunching the list.
     */
    DataBaseHelper db;
    /**
     * Settings read once at construction; send_to_zatca uses its tax_added flag to decide whether
     * sell prices already include tax.
     */
    Settings info;

    public invoiceAdapter(Context c, List<invoice> invoiceLists) {
        // The layout and text-view id satisfy the ArrayAdapter constructor, but getView is
        // overridden and inflates the layout itself.
        super(c, R.layout.invoiceview_item, R.id.value, invoiceLists);
        this.invoiceLists = invoiceLists;
        this.con = c;
        this.db = new DataBaseHelper(this.con);
        this.info = AppConfig.getsettings(this.con);

    }

    /**
     * This field is replaced, and the row count with it.
     */
    public void setinvoiceAdapter(List<invoice> invoice) {
        // Only this field is swapped, not the list held by the superclass, so anything that reads
        // rows through it sees the new data.
        this.invoiceLists = invoice;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Must match the list getView indexes by position, or getView would go out of range.
        return invoiceLists.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused, so listeners set
        // below never carry over from another position.
        View row = mi.inflate(R.layout.invoiceview_item,parent, false);
        TextView invoice_id = (TextView) row.findViewById(R.id.invoice_id);
        TextView total = (TextView) row.findViewById(R.id.total);
        TextView customer_name = (TextView) row.findViewById(R.id.customer_name);
        TextView date = (TextView) row.findViewById(R.id.date);
        TextView cashier = (TextView) row.findViewById(R.id.cashier_name);
        TextView discount = (TextView) row.findViewById(R.id.discount);
        TextView zatca = (TextView) row.findViewById(R.id.zatca);
        TextView zatca_error = (TextView) row.findViewById(R.id.zatca_error);
        // The resend controls are wired only when at least one ZATCA settings row exists; the
        // cursor is closed right after that check.
        Cursor res = this.db.getallZatca();
        if (res != null && res.getCount() > 0) {
            // A send flag of 0 marks an invoice not yet accepted, and only then does the resend
            // button get a listener.
            if (this.invoiceLists.get(position).getZatcaSend() == 0) {
                zatca.setVisibility(View.VISIBLE);
                String savedError = this.invoiceLists.get(position).getZatcaError();
                // A null or blank saved error hides the error label, so only failed sends with
                // stored text offer the reason dialog.
                if (savedError == null || savedError.trim().isEmpty()) {
                    zatca_error.setVisibility(View.GONE);
                } else {
                    zatca_error.setVisibility(View.VISIBLE);
                    zatca_error.setOnClickListener(v -> showZatcaErrorDialog(con,
                            "سبب فشل إرسال الفاتورة رقم " + this.invoiceLists.get(position).getInvoice_id(),
                            savedError));
                }
                // Tapping resend blocks the screen with a non-cancellable progress dialog until
                // send_to_zatca's callback fires on the main thread.
                zatca.setOnClickListener(v -> {
                    invoice newin = this.invoiceLists.get(position);
                    ProgressDialog sending = new ProgressDialog(this.con);
                    sending.setMessage("جاري إرسال الفاتورة إلى هيئة الزكاة والضريبة ... برجاء الانتظار");
                    sending.setCancelable(false);
                    sending.setCanceledOnTouchOutside(false);
                    sending.show();
                    send_to_zatca(this.con, newin, result -> {
                        // The dialog may no longer be attached if the activity went away during
                        // the send, so a failed dismiss is ignored.
                        try { sending.dismiss(); } catch (Exception ignored) {}
                        // Closes the shared helper, starts a new invoiceView and finishes the
                        // current one; the cast means the adapter's context must be an invoiceView
                        // or this throws ClassCastException.
                        Runnable refreshList = () -> {
                            Intent in = new Intent(this.con, invoiceView.class);
                            this.db.close();
                            this.con.startActivity(in);
                            ((invoiceView) this.con).finish();
                        };
                        if (result != null && result.success) {
                            Toast.makeText(this.con, "تم الإرسال بنجاح", Toast.LENGTH_SHORT).show();
                            refreshList.run();
                        } else {
                            // A null result means the worker never sent anything (no settings row,
                            // no product lines or no connection), so a generic connectivity
                            // message is shown instead of the helper's error text.
                            String reason = (result == null) ? "لم يتم الإرسال : تأكد من الاتصال بالإنترنت ومن إعدادات الربط مع الهيئة" : result.errorMessage;
                            new AlertDialog.Builder(this.con)
                                    .setTitle("فشل إرسال الفاتورة للهيئة")
                                    .setMessage(reason)
                                    .setCancelable(false)
                                    .setPositiveButton("حسنا", (d, w) -> refreshList.run())
                                    .show();
                        }
                    });
                });
            } else {
                zatca_error.setVisibility(View.GONE);
            }
        }
        if (res != null) {
            res.close();
        }
        LinearLayout li = (LinearLayout) row.findViewById(R.id.linear);
        // Even positions get a background tint so rows alternate.
        if (position%2==0){
            li.setBackgroundColor(Color.parseColor("#fff7f7"));

        }
        // Any exception while binding, such as a null discount kind, ends in a toast and returns
        // the row with whatever fields were already set.
        try {
            final invoice in =invoiceLists.get(position);
            // Tapping the row opens invoicedetails with the invoice id and the invoice object as
            // extras, then finishes the hosting activity.
            li.setOnClickListener(v -> {
                String key = invoiceLists.get(position).getInvoice_id();
                Intent i = new Intent(con, invoicedetails.class);
                i.putExtra("key", key);
                i.putExtra("invoice",in);
                con.startActivity(i);
                ((Activity) con).finish();
            });
            invoice_id.setText(in.getInvoice_id()+"");
            date.setText(in.getDate()+"");
            total.setText(Round.round(in.getTotal(),3)+"" );
            customer_name.setText(in.getCustomer_name()+"");
            // With no cashier the label keeps whatever text the layout gives it.
            if (in.getCashier() != null) {
                cashier.setText("الكاشير : " + in.getCashier());
            }
            // A zero discount hides the label; otherwise "percentage" prints the value with a
            // percent sign and any other kind prints it as a plain amount.
            if (invoiceLists.get(position).getDiscount() == 0 ){
                discount.setVisibility(View.GONE);
            }else if (invoiceLists.get(position).getDiscount_kind().equals("percentage")){
                discount.setText(" خصم "+invoiceLists.get(position).getDiscount()+" % ");
            }else {
                discount.setText(" خصم "+invoiceLists.get(position).getDiscount()+" ");
            }



        }catch (Exception e) {
            Toast.makeText(this.con, "فشل ارجاع البيانات !" , Toast.LENGTH_SHORT).show();
        }
        return row;
    }

    /**
     * Sends the invoice to ZATCA on a background thread and hands the result
     * to the callback on the main thread.
     */
    public void send_to_zatca(Context context, invoice inv, ZatcaHelper.Callback callback) {
        // A one-element array lets the worker lambda store a result that is read again after the
        // loop.
        final ZatcaHelper.SendResult[] sendResult = {null};
        new Thread(() -> {
        List<sellproduct> prodlsit = new ArrayList<>();
        Cursor res2;
        omla omla_data = new omla();
        // For percentage discounts the stored after-discount amount is scaled by d/(100−d) to
        // recover the amount taken off. For example, 90 after a 10 percent discount gives 90 ×
        // 10/90 = 10, the cut from an original 100. Other kinds use the stored discount as an
        // amount.
        double discount_val = inv.getDiscount_kind().equals("percentage") ? Round.round(inv.getAfterdiscount() * (inv.getDiscount() / (100 - inv.getDiscount())) , 2) : inv.getDiscount();
        // The issue time is the current clock time when the send starts, not the time the invoice
        // was made, and one value serves every settings row.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        Cursor res = this.db.getallZatca();
        res2 = this.db.getsellproduct(inv.getInvoice_id() + "");
        Cursor  res5 = this.db.getomla(inv.getCustomer_name());
        // When several customer rows share the name, the last one read wins. A null tax column
        // becomes an empty string.
        if (res5 != null && res5.getCount() > 0) {
            while (res5.moveToNext()) {
                omla gsit = new omla();
                gsit.setName(res5.getString(1));
                gsit.setAddress(res5.getString(2));
                gsit.setPhone(res5.getString(3));
                gsit.setTax(res5.getString(11) == null ? "" : res5.getString(11));
                omla_data = gsit;
            }
        }
        if (res5 != null) res5.close();
        if (res2 != null && res2.getCount() > 0) {
            while (res2.moveToNext()) {
                sellproduct prod = new sellproduct();
                prod.setName(res2.getString(4));
                prod.setInvoice_id(res2.getString(1));
                prod.setQuantity(res2.getDouble(2));
                prod.setSellprice(res2.getDouble(6));
                prod.setId(res2.getInt(0));
                prodlsit.add(prod);
            }
        }
        // Sending needs both a settings row and at least one product line plus a live connection.
        // Otherwise sendResult stays null.
        if (res != null && res.getCount() > 0 && res2 != null && res2.getCount() > 0) {
                if (InternetConnection.isConnected(context)) {
                    // Each settings row triggers a separate send with a fresh UUID, and only the
                    // last row's result reaches the callback.
                    while (res.moveToNext()) {
                        String PRIVATEKEY = res.getString(1);
                        String PUBLICKEY = res.getString(2);
                        String BINARYSECURITYTOCKEN = res.getString(3);
                        String REQUESTID = res.getString(4);
                        String SECRET = res.getString(5);
                        String TAXNUMBER = res.getString(7);
                        String COMPANYNAME = res.getString(8);
                        String STREETNAME = res.getString(9);
                        String BUILDINGNUMBER = res.getString(10);
                        String CITYSUBDIVISIONNAME = res.getString(11);
                        String CITYNAME = res.getString(12);
                        String POSTALZONE = res.getString(13);
                        JSONObject send2 = new JSONObject();
                        try {
                            String invoicedate = inv.getDate();
                            SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            SimpleDateFormat spf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            // The stored date is parsed as dd-MM-yyyy and written as yyyy-MM-dd. A
                            // parse failure falls into the catch and becomes an error result.
                            Date newDate = spf.parse(invoicedate);
                            spf = spf2;
                            String invoicedate2 = spf.format(newDate);
                            send2.put("InvoiceID", inv.getId() + "");
                            send2.put("UUID", UUID.randomUUID().toString());
                            send2.put("IssueDate", invoicedate2);
                            send2.put("Invoice_type", "simplified");
                            send2.put("IssueTime", time);
                            send2.put("TaxNumber", TAXNUMBER);
                            send2.put("CompanyName", COMPANYNAME);
                            send2.put("StreetName", STREETNAME);
                            send2.put("BuildingNumber", BUILDINGNUMBER);
                            send2.put("CitySubdivisionName", CITYSUBDIVISIONNAME);
                            send2.put("CityName", CITYNAME);
                            send2.put("PostalZone", POSTALZONE);
                            send2.put("CustomerName", inv.getCustomer_name() == null ? "" : inv.getCustomer_name());
                            // A customer tax number of exactly 15 characters is sent as CustomerID
                            // and selects zatcaInvoiceType 4. Any other length sends an empty ID
                            // and type 1.
                            send2.put("CustomerID", (omla_data.getTax() == null || omla_data.getTax().length() != 15) ? "" : omla_data.getTax());
                            ZatcaHelper.putCustomerAddress(send2, this.db, omla_data.getName(), omla_data.getAddress());
                            send2.put("DeliveryDate", invoicedate2);
                            send2.put("DiscountAmount", discount_val);
                            // Tax is the rounded total minus the rounded after-discount amount,
                            // e.g. 115.00 − 100.00 = 15.00.
                            send2.put("TotalTax", Round.round(inv.getTotal(), 2) - Round.round(inv.getAfterdiscount(), 2));
                            send2.put("TaxableAmount", inv.getAfterdiscount() + 0.0);
                            send2.put("TotalWithTax", Round.round(inv.getTotal(), 2));
                            send2.put("Percentage", 15);
                            send2.put("zatcaInvoiceType", (omla_data.getTax() == null || omla_data.getTax().length() != 15) ? 1 : 4);
                            send2.put("Keys", ZatcaHelper.buildKeys(context, PRIVATEKEY, PUBLICKEY, BINARYSECURITYTOCKEN, REQUESTID, SECRET));
                            JSONArray itemsarray = new JSONArray();
                            int q = 0;
                            while (q < prodlsit.size()) {
                                JSONObject item = new JSONObject();
                                item.put("ID", q + 1);
                                item.put("UnitCode", "PCE");
                                item.put("Name", prodlsit.get(q).getName());
                                item.put("TaxPercentage", 15.0d);
                                item.put("AllowanceCharge", 0.0d);
                                item.put("Quantity", prodlsit.get(q).getQuantity());
                                // With tax_added null or "0", sell prices are net: price 10 ×
                                // quantity 2 gives before-tax 20, tax 3.00 and after-tax 23.00.
                                if (info.getTax_added() == null || info.getTax_added().equals("0")) {
                                    item.put("PriceAmount", prodlsit.get(q).getSellprice() + 0.0d);
                                    item.put("TotalBeforeTax",  prodlsit.get(q).getSellprice() * prodlsit.get(q).getQuantity());
                                    item.put("TaxValue",  Round.round(prodlsit.get(q).getSellprice() * prodlsit.get(q).getQuantity() * 0.15d, 2));
                                    item.put("TotalAfterTax",  Round.round(prodlsit.get(q).getSellprice() * prodlsit.get(q).getQuantity() * 1.15d, 2));
                                } else {
                                    item.put("PriceAmount", prodlsit.get(q).getSellprice() + 0.0d);
                                    // Otherwise prices include 15 percent tax. Price 10 gives a
                                    // net unit of 8.70 after rounding, so before-tax 17.40 for
                                    // quantity 2, tax round(20 − 17.391) = 2.61 and after-tax
                                    // 20.00.
                                    double pa = prodlsit.get(q).getSellprice() / 1.15d;
                                    item.put("TotalBeforeTax",  Round.round(pa, 2) * prodlsit.get(q).getQuantity());
                                    item.put("TaxValue",  Round.round((prodlsit.get(q).getSellprice() * prodlsit.get(q).getQuantity()) - (prodlsit.get(q).getSellprice() / 1.15d * prodlsit.get(q).getQuantity()), 2));
                                    item.put("TotalAfterTax", Round.round(prodlsit.get(q).getSellprice() * prodlsit.get(q).getQuantity(), 2));
                                }
                                itemsarray.put(item);
                                q++;
                            }
                            send2.put("Items",  itemsarray);
                            ZatcaHelper.SendResult result = ZatcaHelper.sendInvoice(send2);
                            // The send state is written back before the callback runs: 1 with an
                            // empty error on success, 0 with the raw response on failure.
                            if (result.success) {
                                this.db.updateSendInvoiceZatca(inv.getId(), 1, "");
                            } else {
                                this.db.updateSendInvoiceZatca(inv.getId(), 0, result.rawResponse);
                            }
                            sendResult[0] = result;

                        } catch (Exception e) {
                            e.printStackTrace();
                            ZatcaHelper.SendResult err = new ZatcaHelper.SendResult();
                            err.success = false;
                            err.errorMessage = "خطأ اثناء تجهيز الفاتورة : " + e.getMessage();
                            sendResult[0] = err;
                        }
                    }
                }
            }
            if (res != null) {
                res.close();
            }
            if (res2 != null) {
                res2.close();
            }
        ZatcaHelper.SendResult finalResult = sendResult[0];
        // The callback is always posted to the main looper, even with a null result, so it can
        // touch views and dialogs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onResult(finalResult);
            }
        });
        }).start();
    }

    /** Show a readable error dialog (extracts the readable reason from the Zatca raw response). */
    public static void showZatcaErrorDialog(Context context, String title, String rawError) {
        // A null or blank extracted reason is replaced by fixed fallback text, so the dialog never
        // shows an empty message. The button has no listener and only closes the dialog.
        String reason = ZatcaHelper.extractError(rawError);
        if (reason == null || reason.trim().isEmpty()) {
            reason = "لا يوجد تفاصيل عن سبب الفشل";
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(reason)
                .setPositiveButton("حسنا", null)
                .show();
    }

}
