/*
 * Adapts a list of invoices to list rows and lets the user send an unsent invoice to ZATCA.
 * getView builds each row from invoiceLists. When ZATCA settings rows exist in the database and
 * the invoice is marked unsent, getView wires a button that calls send_to_zatca. send_to_zatca
 * reads the customer and product rows on a worker thread, builds a JSON payload and sends it
 * through ZatcaHelper. It records the outcome in the database and posts the result back to the
 * main thread, where the button's callback restarts the backview screen so the list reloads.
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
import com.brinero.sharedpos.modules.invoice.views.backview;
import com.brinero.sharedpos.modules.invoice.views.invoicebackdetails;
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

public class invoiceAdapter2 extends ArrayAdapter {

    /**
     * Backing list for getCount and getView; setinvoiceAdapter swaps it, but ArrayAdapter's own
     * list stays the one given to the constructor.
     */
    List<invoice> invoiceLists;
    /**
     * Used for inflating, toasts, dialogs and starting activities, so it must be an Activity; the
     * reload after a send further casts it to backview.
     */
    Context con;
    /**
     * One helper is opened per adapter and shared by every getView call and by the worker thread
     * in send_to_zatca; only the reload runnable closes it.
     */
    DataBaseHelper db;
    /**
     * Read in send_to_zatca to decide whether stored sell prices already include tax.
     */
    Settings info;

    public invoiceAdapter2(Context context, List<invoice> invoiceList) {
        // R.id.value is handed to ArrayAdapter, but getView inflates and binds rows itself, so the
        // default text binding is never used.
        super(context, R.layout.invoiceview_item, R.id.value, invoiceList);
        this.invoiceLists = invoiceList;
        this.con = context;
        db = new DataBaseHelper(con);
        info = AppConfig.getsettings(con);

    }

    /**
     * This replaces the field that getView reads, and the row count with it.
     */
    public void setinvoiceAdapter(List<invoice> invoicelist) {
        this.invoiceLists = invoicelist;
        notifyDataSetChanged();
    }

    /**
     * Overridden so the row count follows invoiceLists, including after setinvoiceAdapter replaces
     * it.
     */
    @Override
    public int getCount() {
        return invoiceLists.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row and also runs a database query
        // below.
        LayoutInflater invoiceinflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View invoiceview = invoiceinflater.inflate(R.layout.invoiceview_item,
                parent, false);

        TextView invoice_id = (TextView) invoiceview.findViewById(R.id.invoice_id);
        TextView total = (TextView) invoiceview.findViewById(R.id.total);
        TextView customer_name = (TextView) invoiceview
                .findViewById(R.id.customer_name);
        TextView date = (TextView) invoiceview.findViewById(R.id.date);
        TextView cashier = (TextView) invoiceview.findViewById(R.id.cashier_name);
        TextView discount = (TextView) invoiceview.findViewById(R.id.discount);
        TextView zatca = (TextView) invoiceview.findViewById(R.id.zatca);
        TextView zatca_error = (TextView) invoiceview.findViewById(R.id.zatca_error);

        // A non-empty result means ZATCA credentials are configured. With no rows, both ZATCA
        // views keep whatever visibility the layout gives them.
        Cursor res = db.getallZatca();
        if (res != null && res.getCount() > 0) {
            // Zero means not yet accepted by ZATCA; only those rows get the send button and a
            // possible error label.
            if (invoiceLists.get(position).getZatcaSend() == 0) {
                zatca.setVisibility(View.VISIBLE);
                String savedError = invoiceLists.get(position).getZatcaError();
                // A null, empty or whitespace-only saved error hides the label instead of opening
                // an empty dialog.
                if (savedError != null && !savedError.trim().isEmpty()) {
                    zatca_error.setVisibility(View.VISIBLE);
                    zatca_error.setOnClickListener(view -> invoiceAdapter.showZatcaErrorDialog(con, "سبب فشل إرسال المرتجع رقم " + invoiceLists.get(position).getInvoice_id(), savedError));
                } else {
                    zatca_error.setVisibility(View.GONE);
                }
                zatca.setOnClickListener(view -> {
                    // The invoice is read at click time, not bind time, from whatever list the
                    // adapter holds then.
                    invoice clickedInvoice = invoiceLists.get(position);
                    ProgressDialog pd = new ProgressDialog(con);
                    pd.setMessage("جاري إرسال المرتجع إلى هيئة الزكاة والضريبة ... برجاء الانتظار");
                    // The dialog cannot be dismissed by the user, so the screen stays blocked
                    // until the worker thread's callback dismisses it.
                    pd.setCancelable(false);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                    send_to_zatca(con, clickedInvoice, result -> {
                        // Any exception from dismiss is swallowed so the result is still shown and
                        // the reload still happens.
                        try { pd.dismiss(); } catch (Exception ignored) {}
                        // Closes the shared helper before restarting backview and finishing the
                        // current screen. The new screen rebuilds the list, so the row's sent
                        // state is read again from the database.
                        Runnable reload = () -> {
                            Intent i = new Intent(con, backview.class);
                            db.close();
                            con.startActivity(i);
                            ((backview) con).finish();
                        };
                        // A null result means send_to_zatca never attempted a send: there were no
                        // settings rows, no product rows, or no connection.
                        if (result != null && result.success) {
                            Toast.makeText(con, "تم الإرسال بنجاح", Toast.LENGTH_SHORT).show();
                            reload.run();
                        } else {
                            String reason = (result == null)
                                    ? "لم يتم الإرسال : تأكد من الاتصال بالإنترنت ومن إعدادات الربط مع الهيئة"
                                    : result.errorMessage;
                            // On failure the reload waits until the user confirms the dialog, so
                            // the reason stays readable.
                            new AlertDialog.Builder(con)
                                    .setTitle("فشل إرسال المرتجع للهيئة")
                                    .setMessage(reason)
                                    .setCancelable(false)
                                    .setPositiveButton("حسنا", (d, w) -> reload.run())
                                    .show();
                        }
                    });
                });
            } else {
                // Already-sent invoices never show the error label, even if an old error is
                // stored.
                zatca_error.setVisibility(View.GONE);
            }
        }
        // Closed in every case, including when the cursor is empty.
        if (res != null) {
            res.close();
        }
        LinearLayout linearLayout = (LinearLayout) invoiceview.findViewById(R.id.linear);
        // Even positions (0, 2, 4, ...) get a tinted background; odd rows keep the layout colour.
        if (position % 2 == 0) {

            linearLayout.setBackgroundColor(Color.parseColor("#fff7f7"));
        }
        try {
            // The try covers all text binding. Any exception there, such as a null discount kind,
            // shows a toast, and the partly bound row is still returned.
            invoice invoiceItem = invoiceLists.get(position);

            // Opens the detail screen with the invoice id under "key" and the whole invoice under
            // "invoice", then finishes the current Activity.
            linearLayout.setOnClickListener(view -> {
                String value = invoiceLists.get(position).getInvoice_id();
                Intent i = new Intent(con, invoicebackdetails.class);
                i.putExtra("key", value);
                i.putExtra("invoice", invoiceItem);
                con.startActivity(i);
                ((Activity) con).finish();
            });


            invoice_id.setText(invoiceItem.getInvoice_id() + "");
            date.setText("" + invoiceItem.getDate());
            // The total is shown rounded to three places; the ZATCA payload rounds to two.
            total.setText(Round.round(invoiceItem.getTotal(), 3) + "");
            customer_name.setText("" + invoiceItem.getCustomer_name());
            // With no cashier, the view keeps the layout's default text.
            if (invoiceItem.getCashier() != null) {
                cashier.setText("الكاشير : " + invoiceItem.getCashier());
            }
            // A zero discount hides the label. Otherwise a kind of exactly "percentage" appends "
            // % ", and any other kind shows the bare amount.
            if (invoiceLists.get(position).getDiscount() == 0) {
                discount.setVisibility(View.GONE);
            } else if (invoiceLists.get(position).getDiscount_kind().equals("percentage")) {
                discount.setText(" خصم " + invoiceLists.get(position).getDiscount() + " % ");

            } else {
                discount.setText(" خصم " + invoiceLists.get(position).getDiscount() + " ");
            }

        } catch (Exception e) {
            Toast.makeText(con, "فشل ارجاع البيانات !", Toast.LENGTH_SHORT).show();
        }


        return invoiceview;
    }
    /**
     * Returns at once and does the work on a new thread. callback runs later on the main thread
     * with the last SendResult, or with null if nothing was sent.
     */
    public void send_to_zatca(Context context, invoice inv, ZatcaHelper.Callback callback) {
        // A one-element array lets the worker lambda assign a result that the posted runnable then
        // reads.
        final ZatcaHelper.SendResult[] sendResult = {null};
        new Thread(() -> {
            List<sellproduct> productsList = new ArrayList<>();
            omla omla_data = new omla();
            // Taken once when the thread starts and used as IssueTime for every payload built in
            // the loop.
            String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.US)
                    .format(new Date());
            Cursor res = db.getallZatca();
            Cursor cc = db.getbackproduct(inv.getInvoice_id());
            // Customer rows are matched by the invoice's customer name. Each row overwrites
            // omla_data, so the last row wins; with no rows the empty omla is used.
            Cursor omlares = db.getomla(inv.getCustomer_name());
            if (omlares != null && omlares.getCount() > 0) {
                while (omlares.moveToNext()) {
                    omla o = new omla();
                    o.setName(omlares.getString(1));
                    o.setAddress(omlares.getString(2));
                    o.setPhone(omlares.getString(3));
                    // A null tax column becomes an empty string, so the later length checks read
                    // "" rather than null.
                    o.setTax(omlares.getString(11) == null ? "" : omlares.getString(11));
                    omla_data = o;
                }
            }
            if (omlares != null) omlares.close();
            // Each product row becomes a sellproduct: column 0 id, 1 invoice id, 2 quantity, 4
            // name, 6 sell price.
            if (cc != null && cc.getCount() > 0) {
                while (cc.moveToNext()) {
                    sellproduct n = new sellproduct();
                    n.setName(cc.getString(4));
                    n.setInvoice_id(cc.getString(1));
                    n.setQuantity(cc.getDouble(2));
                    n.setSellprice(cc.getDouble(6));
                    n.setId(cc.getInt(0));
                    productsList.add(n);
                }
            }
            // A send is attempted only with ZATCA settings, at least one product row and a
            // connection. Otherwise sendResult stays null.
            if (res != null && res.getCount() > 0 && cc != null && cc.getCount() > 0
                    && InternetConnection.isConnected(context)) {
                // Every settings row triggers its own send with a fresh UUID, and sendResult keeps
                // only the last outcome.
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
                    JSONObject send_data = new JSONObject();
                    try {
                        String inputDate = inv.getDate();
                        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        // The stored date must match dd-MM-yyyy; a parse failure falls to the
                        // catch below and becomes an error result.
                        Date date = inputFormat.parse(inputDate);
                        String formattedDateString = outputFormat.format(date);
                        send_data.put("InvoiceID", "" + inv.getId());
                        send_data.put("UUID", UUID.randomUUID().toString());
                        send_data.put("IssueDate", formattedDateString);
                        send_data.put("Invoice_type", "simplified");
                        send_data.put("IssueTime", currentTime);
                        send_data.put("TaxNumber", TAXNUMBER);
                        send_data.put("CompanyName", COMPANYNAME);
                        send_data.put("StreetName", STREETNAME);
                        send_data.put("BuildingNumber", BUILDINGNUMBER);
                        send_data.put("CitySubdivisionName", CITYSUBDIVISIONNAME);
                        send_data.put("CityName", CITYNAME);
                        send_data.put("PostalZone", POSTALZONE);
                        send_data.put("CustomerName", inv.getCustomer_name() == null ? "" : inv.getCustomer_name());
                        // Only a tax number of exactly 15 characters is sent as CustomerID;
                        // anything else sends an empty string.
                        send_data.put("CustomerID", (omla_data.getTax() != null && omla_data.getTax().length() == 15) ? omla_data.getTax() : "");
                        ZatcaHelper.putCustomerAddress(send_data, db, omla_data.getName(), omla_data.getAddress());
                        send_data.put("DeliveryDate", formattedDateString);
                        send_data.put("DiscountAmount", 0);
                        // Totals are treated as including 15% tax. For a total of 115:
                        // TaxableAmount 100, TotalTax 115 - 100 = 15, TotalWithTax 115.
                        send_data.put("TotalTax", Round.round(inv.getTotal(), 2) - Round.round(inv.getTotal() / 1.15, 2));
                        send_data.put("TaxableAmount", Round.round(inv.getTotal() / 1.15, 2));
                        send_data.put("TotalWithTax", Round.round(inv.getTotal(), 2));
                        send_data.put("Percentage", 15);
                        // Uses the same 15-character test as CustomerID: 5 with a customer tax
                        // number, 2 without.
                        send_data.put("zatcaInvoiceType", (omla_data.getTax() != null && omla_data.getTax().length() == 15) ? 5 : 2);
                        JSONObject keysobj = ZatcaHelper.buildKeys(context, PRIVATEKEY, PUBLICKEY, BINARYSECURITYTOCKEN, REQUESTID, SECRET);
                        send_data.put("Keys", keysobj);
                        JSONArray Itemsary = new JSONArray();
                        // Line IDs are 1-based and follow product row order.
                        for (int i = 0; i < productsList.size(); i++) {
                            JSONObject o = new JSONObject();
                            o.put("ID", i + 1);
                            o.put("UnitCode", "PCE");
                            o.put("Name", productsList.get(i).getName());
                            o.put("TaxPercentage", 15.0);
                            o.put("AllowanceCharge", 0.0);
                            o.put("Quantity", productsList.get(i).getQuantity());
                            // prices already include tax unless tax_added is unset or "0"
                            if (info.getTax_added() != null && !info.getTax_added().equals("0")) {
                                o.put("PriceAmount", productsList.get(i).getSellprice());
                                // Tax-inclusive price, e.g. price 11.5, quantity 2: TotalBeforeTax
                                // round(10.0) * 2 = 20, TaxValue round(23 - 20) = 3, TotalAfterTax
                                // 23.
                                o.put("TotalBeforeTax", Round.round(productsList.get(i).getSellprice() / 1.15, 2) * productsList.get(i).getQuantity());
                                o.put("TaxValue", Round.round(productsList.get(i).getSellprice() * productsList.get(i).getQuantity() - (productsList.get(i).getSellprice() / 1.15) * productsList.get(i).getQuantity(), 2));
                                o.put("TotalAfterTax", Round.round(productsList.get(i).getSellprice() * productsList.get(i).getQuantity(), 2));
                            } else {
                                o.put("PriceAmount", productsList.get(i).getSellprice());
                                // Price before tax, e.g. price 10, quantity 2: TotalBeforeTax 20,
                                // TaxValue 3, TotalAfterTax 23.
                                o.put("TotalBeforeTax", productsList.get(i).getSellprice() * productsList.get(i).getQuantity());
                                o.put("TaxValue", Round.round((productsList.get(i).getSellprice() * productsList.get(i).getQuantity()) * 0.15, 2));
                                o.put("TotalAfterTax", Round.round((productsList.get(i).getSellprice() * productsList.get(i).getQuantity()) * 1.15, 2));
                            }
                            Itemsary.put(o);
                        }
                        send_data.put("Items", Itemsary);
                        ZatcaHelper.SendResult result = ZatcaHelper.sendInvoice(send_data);
                        // Success stores sent = 1 with an empty error. Failure keeps sent = 0 and
                        // stores the raw response, so the row keeps offering a resend.
                        if (result.success) {
                            db.updateSendbackInvoiceZatca(inv.getId(), 1, "");
                        } else {
                            db.updateSendbackInvoiceZatca(inv.getId(), 0, result.rawResponse);
                        }
                        sendResult[0] = result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ZatcaHelper.SendResult errOut = new ZatcaHelper.SendResult();
                        errOut.success = false;
                        errOut.errorMessage = "خطأ اثناء تجهيز الفاتورة : " + e.getMessage();
                        sendResult[0] = errOut;
                    }
                }
            }
            // The customer cursor was closed earlier; these two are closed whether or not a send
            // happened.
            if (res != null) res.close();
            if (cc != null) cc.close();
            // Posted to the main looper so the callback can touch dialogs, toasts and activities.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onResult(sendResult[0]);
            });
        }).start();
    }
}
