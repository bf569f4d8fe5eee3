/*
 * Records one fuel-pump sale passed in through intent extras, optionally submits it through
 * ZatcaHelper, and shows a receipt dialog that can be printed, shared or saved as an image. go_pay
 * writes the invoice, its single product row, the stock update and a money transaction, then calls
 * recipt_dialog, which runs send_to_zatca first and builds the receipt only in its completion
 * callback, so Qr_va is already set when the QR code is drawn. Printing renders the receipt view
 * to a bitmap, cuts it into vertical slices, whitens and compresses each one, and lets the handler
 * resize it for the configured printer before raster commands are sent. The sale values,
 * invoice_id and formattedDate are fields shared by every later step.
 */
package com.brinero.sharedpos.modules.oil.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;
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
import com.brinero.sharedpos.modules.moneybox.models.money;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.sales.models.invoice;
import com.brinero.sharedpos.modules.sales.models.sellproduct;
import com.brinero.sharedpos.modules.settings.models.Settings;
import com.brinero.sharedpos.modules.tiny.Tiny;
import com.brinero.sharedpos.modules.tiny.callback.BitmapCallback;
import com.brinero.sharedpos.modules.zatca.ZatcaHelper;
import com.brinero.sharedpos.utils.Round;
import com.brinero.sharedpos.utils.ShareHelper;

import java.io.File;
import java.io.FileNotFoundException;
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
import java.util.UUID;

import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.PosPrinterDev;

import org.json.JSONObject;

public class oilpay extends AppCompatActivity {


    /**
     * Sale values read from the intent extras in onCreate. price and size are later fed to
     * Double.parseDouble, so the caller must pass numeric strings; if extras are absent they stay
     * empty and go_pay throws NumberFormatException. quan is the stock level before the sale, val
     * the unit price, buy the buy price.
     */
    double val = 0, buy = 0, quan = 0; String num = "", kind = "", size = "", price = "", code = "", client = "", phone = "", tax = "";
    /**
     * Set by go_pay from the database's next sell id and reused for the product row, the money
     * note, the submitted payload, the stored send status and the saved PNG file name.
     */
    int invoice_id = 0;
    /**
     * Payment choice: card maps to "bank", card2 to "box", card3 to "pos" in go_pay. The listeners
     * in onCreate keep at most one of them checked, but all three may be unchecked.
     */
    CheckBox card, card2, card3;
    /**
     * Written by go_pay as dd-MM-yyyy; send_to_zatca parses it with that pattern and the receipt
     * prints it, so go_pay must run before either of them.
     */
    String formattedDate;

    /**
     * Shop settings loaded once in onCreate; may be null, and the receipt then falls back to fixed
     * labels.
     */
    Settings info;

    LinearLayout container;
    /**
     * Created and registered on the first print only, and unregistered in onDestroy when non-null.
     */
    Receiver netReciever;
    /**
     * rasterBitmap is the whitened copy of a receipt slice; printBitmap is the compressed result
     * that the handler resizes and prints.
     */
    private Bitmap rasterBitmap, printBitmap;


    /**
     * QR payload returned by a successful send; reset to empty before every attempt so the receipt
     * falls back to the locally encoded QR.
     */
    String Qr_va = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain container, printer and the three card checkboxes, since they are
        // looked up right after.
        setContentView(R.layout.activity_oilpay);
        container = findViewById(R.id.container);
        info = AppConfig.getsettings(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            num = extras.getString("num");
            val = extras.getDouble("val");
            kind = extras.getString("kind");
            size = extras.getString("size");
            price = extras.getString("price");
            code = extras.getString("code");
            buy = extras.getDouble("buy");
            quan = extras.getDouble("quan");
            client = extras.getString("client");
            phone = extras.getString("phone");
            tax = extras.getString("tax");

        }
        ImageView printer_status = findViewById(R.id.printer);

        // The printer icon reflects the connection state only at creation time; it is not
        // refreshed later in this activity.
        if (MainActivity.ISCONNECT == true) {
            printer_status.setImageResource(R.drawable.printerconnected);

        } else {
            printer_status.setImageResource(R.drawable.printeroffline);

        }
        card = findViewById(R.id.card);
        card2 = findViewById(R.id.card2);
        card3 = findViewById(R.id.card3);

        // Each listener unchecks the other two only when its own box becomes checked, so
        // unchecking a box leaves every box clear rather than selecting another.
        card.setOnCheckedChangeListener((compoundButton, b) -> {
            if (card.isChecked()) {
                card2.setChecked(false);
                card3.setChecked(false);
            }
        });
        card2.setOnCheckedChangeListener((compoundButton, b) -> {
            if (card2.isChecked()) {
                card.setChecked(false);
                card3.setChecked(false);
            }
        });
        card3.setOnCheckedChangeListener((compoundButton, b) -> {
            if (card3.isChecked()) {
                card.setChecked(false);
                card2.setChecked(false);
            }
        });
    }


    public void go_home(View view) {
        onBackPressed();
    }


    /**
     * Selects card3 alone; setting the boxes directly also fires the listeners above, which agree
     * with this state.
     */
    public void three(View view) {
        card.setChecked(false);
        card2.setChecked(false);
        card3.setChecked(true);
    }

    public void two(View view) {
        card.setChecked(false);
        card2.setChecked(true);
        card3.setChecked(false);
    }

    public void one(View view) {
        card.setChecked(true);
        card2.setChecked(false);
        card3.setChecked(false);
    }

    /**
     * Saves the sale and then opens the receipt flow. Nothing after the invoice insert runs unless
     * that insert returns true, so a failed insert shows no receipt and changes no stock.
     */
    public void go_pay(View view) {

        invoice sell = new invoice();
        DataBaseHelper db = new DataBaseHelper(
                this.getBaseContext());

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        formattedDate = df.format(c);

        // The id is read before the insert, so the invoice, the product row and the transaction
        // note all share the same number.
        invoice_id = ((int) db.getsellnextid());

        sell.setInvoice_id(invoice_id + "");

        sell.setDiscount(0.0);
        sell.setDate(formattedDate);
        // No discount is applied, so the after-discount value and the total are both the price
        // string; total is additionally rounded to 2 places.
        sell.setAfterdiscount(Double.parseDouble(price + ""));
        sell.setValue(0.0);

        // Payment kind is always the fixed cash label here, whichever checkbox is chosen; the
        // checkboxes only affect the money record below.
        sell.setKind("كاش");
        sell.setDiscount_kind("money");
        sell.setNotpaid(0.0);
        sell.setTotal(Round.round(Double.parseDouble(price + ""), 2));
        if (SheredPrefranseHelper.getcurrentcashier(this) != null) {
            sell.setCashier(SheredPrefranseHelper.getcurrentcashier(this).getName());
        }
        sell.setCustomer_name("لا يوجد");

        if (db.insert_date(sell) == true) {

            sellproduct sell_product = new sellproduct();
            sell_product.setCode_id(code + "");
            sell_product.setInvoice_id(invoice_id + "");
            // Quantity sold is the size extra, while sellprice is the unit price val rounded to 2
            // places.
            sell_product.setQuantity(Double.parseDouble(size));
            sell_product.setName(kind + "");

            sell_product.setDescription("");
            sell_product.setSellprice(Round.round(val, 2));
            sell_product.setBuyprice(buy);
            sell_product.setDate(formattedDate);
            sell_product.setItemid(0);
            db.insert_date(sell_product);
            // Writes the new stock for this product name as quan minus size, rounded to 2 places;
            // for example quan 500 and size 20.5 gives 479.5.
            db.updateDatabyName(kind, Round.round((quan - (Double.parseDouble(size))), 2));
            money mone = new money();

            mone.setDate(formattedDate);

            String client_name_txt = this.client;
            mone.setNotes("مبيعات فاتوره كاش رقم " + invoice_id);
            mone.setValue(Round.round((Double.parseDouble(price + "")), 2));
            mone.setClient_name(client_name_txt);
            // The loop keeps overwriting total1, so after it ends total1 holds column 3 of the
            // last transaction row; with no rows it stays 0.
            Cursor res1 = db.getallTransactions();

            double total1 = 0;
            if (res1 != null) {
                if (res1.getCount() > 0) {
                    while (res1.moveToNext()) {
                        total1 = res1.getDouble(3);
                    }
                }
                res1.close();
            }
            mone.setTotalbefore(Round.round(total1, 2));
            // Running total after this sale: with total1 1000 and price 50, totalAfter is 1050.
            // The pos and bank branches below replace it with total1 unchanged.
            double totalAfter = (Double.parseDouble(price + "") + total1);
            mone.setTotalAfter(Round.round(totalAfter, 3));
            SimpleDateFormat d_f2 = new SimpleDateFormat("hh:mm:ss a", Locale.US);
            String currentDate2222 = d_f2.format(new Date());

            mone.setTime(currentDate2222);



            // card2 ("box") keeps the value and running total; card3 ("pos") and card ("bank")
            // move the amount into notvalue, zero the value and leave the running total at its
            // previous level. If no box is checked, pay and notvalue are never set and the cash
            // defaults stay.
            if (card2.isChecked()) {
                mone.setPay("box");
                mone.setNotvalue("0");

            } else if (card3.isChecked()) {
                mone.setPay("pos");
                mone.setNotvalue(Double.parseDouble(price + "") + "");
                mone.setValue(0);
                mone.setTotalAfter(0 + total1);


            } else if (card.isChecked()) {
                mone.setPay("bank");
                mone.setNotvalue(Double.parseDouble(price + "") + "");
                mone.setValue(0);
                mone.setTotalAfter(0 + total1);

            }

            db.insert_date(mone);
            SimpleDateFormat d_f1 = new SimpleDateFormat("ddMMyyyyhhmmssSSSSSSS", Locale.US);
            SimpleDateFormat d_f2222 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            String currentDate222 = d_f2222.format(c);


            // Paid and after-discount are both the full price; not paid, total not paid and the
            // shared value are passed as 0.
            recipt_dialog("كاش", Double.parseDouble(price + ""), 0, 0, Double.parseDouble(price + ""), 0);
        }
    }

    /**
     * Tries to submit the current invoice and always reports back through onDone on the UI thread
     * when the send loop finishes. When auto-send is off or there is no connection, onDone runs
     * immediately and synchronously with Qr_va empty.
     */
    public void send_to_zatca(Runnable onDone) {

        DataBaseHelper db = new DataBaseHelper(this);

        if (!ZatcaHelper.isAutoSendEnabled(db) || !InternetConnection.isConnected(this)) {
            Qr_va = "";
            onDone.run();
            return;
        }

        // Non-cancelable progress dialog, so the user cannot reach the receipt until the
        // background send ends.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("جاري إرسال الفاتورة إلى هيئة الزكاة والضريبة ... برجاء الانتظار");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // A one-element array lets the worker lambda record an error that the UI-thread lambda
        // later reads; null means no error.
        final String[] zatcaError = {null};
        Qr_va = "";

        // Network and database work run on a plain background thread; only the dialog handling is
        // posted back with runOnUiThread.
        Thread thread = new Thread(() -> {

            String time11 = new SimpleDateFormat("hh:mm:ss", Locale.US).format(new Date());

            Cursor res = db.getallZatca();

            // Every stored row with SENDAUTO 1 submits the invoice once; if several rows qualify,
            // Qr_va and the stored send status end up reflecting the last row processed.
            if (res != null && res.getCount() > 0) {
                while (res.moveToNext()) {
                    String PRIVATEKEY = res.getString(1);
                    String PUBLICKEY = res.getString(2);
                    String BINARYSECURITYTOCKEN = res.getString(3);
                    String REQUESTID = res.getString(4);
                    String SECRET = res.getString(5);
                    int SENDAUTO = res.getInt(6);
                    String TAXNUMBER = res.getString(7);
                    String COMPANYNAME = res.getString(8);
                    String STREETNAME = res.getString(9);
                    String BUILDINGNUMBER = res.getString(10);
                    String CITYSUBDIVISIONNAME = res.getString(11);
                    String CITYNAME = res.getString(12);
                    String POSTALZONE = res.getString(13);

                    if (SENDAUTO == 1) {
                        JSONObject send_data = new JSONObject();

                        try {
                            // Converts the dd-MM-yyyy date saved by go_pay into yyyy-MM-dd; a
                            // parse failure lands in the catch below and is recorded as a send
                            // error.
                            String formatedIssueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                    .format(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(formattedDate));

                            // The price is treated as tax-inclusive at the 15 percent rate sent
                            // below: price 115 gives total 115.0, taxable 115 / 1.15 = 100.0 and
                            // tax 15.0.
                            double total_with_tax = Round.round(Double.parseDouble(price + ""), 2);
                            double taxable_amount = Round.round(total_with_tax / 1.15, 2);
                            double tax_value = Round.round(total_with_tax - taxable_amount, 2);

                            String customer_tax = tax == null ? "" : tax.trim();
                            String customer_name = client == null ? "" : client.trim();
                            // A trimmed customer tax number of exactly 15 characters is put in
                            // CustomerID and selects zatcaInvoiceType 4; any other length sends an
                            // empty CustomerID and type 1. Invoice_type stays "simplified" in both
                            // cases.
                            boolean is_standard = customer_tax.length() == 15;

                            send_data.put("InvoiceID", invoice_id + "");
                            send_data.put("UUID", UUID.randomUUID().toString());
                            send_data.put("IssueDate", formatedIssueDate);
                            send_data.put("Invoice_type", "simplified");
                            send_data.put("IssueTime", time11);
                            send_data.put("TaxNumber", TAXNUMBER);
                            send_data.put("CompanyName", COMPANYNAME);
                            send_data.put("StreetName", STREETNAME);
                            send_data.put("BuildingNumber", BUILDINGNUMBER);
                            send_data.put("CitySubdivisionName", CITYSUBDIVISIONNAME);
                            send_data.put("CityName", CITYNAME);
                            send_data.put("PostalZone", POSTALZONE);
                            send_data.put("CustomerName", customer_name);
                            send_data.put("CustomerID", is_standard ? customer_tax : "");

                            ZatcaHelper.putCustomerAddress(send_data, db, customer_name, "");

                            send_data.put("DeliveryDate", formatedIssueDate);
                            send_data.put("DiscountAmount", 0.0);
                            send_data.put("TotalTax", tax_value);
                            send_data.put("TaxableAmount", taxable_amount);
                            send_data.put("TotalWithTax", total_with_tax);
                            send_data.put("Percentage", 15);
                            send_data.put("zatcaInvoiceType", is_standard ? 4 : 1);

                            // Credentials come from the same row, so each qualifying row is signed
                            // with its own keys.
                            org.json.JSONObject keys = ZatcaHelper.buildKeys(this, PRIVATEKEY, PUBLICKEY, BINARYSECURITYTOCKEN, REQUESTID, SECRET);
                            send_data.put("Keys", keys);

                            // The sale is always sent as one line item with ID 1 and unit code
                            // LTR, whose amounts equal the invoice totals above; a null kind is
                            // replaced by a fixed product label.
                            org.json.JSONArray items_send = new org.json.JSONArray();
                            org.json.JSONObject item_send = new org.json.JSONObject();
                            double quantity = Double.parseDouble(size + "");

                            item_send.put("ID", 1);
                            item_send.put("UnitCode", "LTR");
                            item_send.put("Name", kind == null ? "بنزين" : kind);
                            item_send.put("TaxPercentage", 15.0);
                            item_send.put("AllowanceCharge", 0.0);
                            item_send.put("Quantity", quantity);
                            item_send.put("PriceAmount", Round.round(val, 2));
                            item_send.put("TotalBeforeTax", taxable_amount);
                            item_send.put("TaxValue", tax_value);
                            item_send.put("TotalAfterTax", total_with_tax);

                            items_send.put(item_send);
                            send_data.put("Items", items_send);

                            // On success the returned QR becomes the receipt payload and the
                            // invoice is marked sent with an empty response; on failure status 0
                            // is stored with the raw response for a later resend.
                            ZatcaHelper.SendResult sendResult = ZatcaHelper.sendInvoice(send_data);
                            if (sendResult.success) {
                                Qr_va = sendResult.qr;
                                db.updateSendInvoiceZatca(invoice_id, 1, "");
                            } else {
                                Qr_va = "";
                                zatcaError[0] = sendResult.errorMessage;
                                db.updateSendInvoiceZatca(invoice_id, 0, sendResult.rawResponse);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            zatcaError[0] = "خطأ اثناء تجهيز الفاتورة : " + e.getMessage();
                            db.updateSendInvoiceZatca(invoice_id, 0,
                                    "{\"status\":0,\"errors\":[{\"message\":\"" +
                                            String.valueOf(e.getMessage()).replace("\"", "'") + "\"}]}");
                        }
                    }
                }
            }

            // The cursor is closed after the loop whether or not any row was sent.
            if (res != null) res.close();

            // The progress dialog is dismissed first; on error the alert stays up until the user
            // presses its button, and only that button runs onDone, so the receipt appears after
            // the error is acknowledged.
            runOnUiThread(() -> {
                try { progressDialog.dismiss(); } catch (Exception e) {}

                if (zatcaError[0] != null) {
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle("فشل إرسال الفاتورة للهيئة")
                            .setMessage("تم حفظ الفاتورة محليا ولكن لم يتم إرسالها لهيئة الزكاة.\n" +
                                    "يمكنك إعادة الإرسال من شاشة الفواتير.\n\n" +
                                    "السبب :\n" + zatcaError[0])
                            .setCancelable(false)
                            .setPositiveButton("حسنا", (dialog, which) -> onDone.run())
                            .show();
                } else {
                    onDone.run();
                }
            });

        });

        thread.start();
    }

    /**
     * Entry point used by go_pay: the receipt is built inside the send callback, so Qr_va and the
     * stored send status are final before the QR code is encoded.
     */
    public void recipt_dialog(String kind,
                              double paid,
                              double not_paid,
                              double total_not_paid_val,
                              double afer_discount_shared,
                              double value_shared) {
        send_to_zatca(() -> show_recipt_dialog(kind, paid, not_paid, total_not_paid_val, afer_discount_shared, value_shared)

        );
    }

    /**
     * Fills and shows the receipt dialog. A printer type of "58" selects the narrow dialog and row
     * layouts; any other or missing type uses the default ones.
     */
    private void show_recipt_dialog(String kind,
                                    double paid,
                                    double not_paid,
                                    double total_not_paid_val,
                                    double afer_discount_shared,
                                    double value_shared) {

        Dialog after_dialog = new Dialog(this);
        if (SheredPrefranseHelper.getprinter_type(this) != null) {
            if (SheredPrefranseHelper.getprinter_type(this).equals("58")) {
                after_dialog.setContentView(R.layout.after_sales_dialog2);

            } else {
                after_dialog.setContentView(R.layout.after_sales_dialog);

            }
        } else after_dialog.setContentView(R.layout.after_sales_dialog);

        after_dialog.setCancelable(false);
        ImageView print = after_dialog.findViewById(R.id.print);
        ImageView share = after_dialog.findViewById(R.id.share);

        ImageView close = after_dialog.findViewById(R.id.cancel);
        LinearLayout invoice_image = after_dialog.findViewById(R.id.linear_invoice);
        TableLayout table = after_dialog.findViewById(R.id.table);
        TableRow row;

        if (SheredPrefranseHelper.getprinter_type(this) != null) {
            if (SheredPrefranseHelper.getprinter_type(this).equals("58")) {
                row = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_item2, null);
            } else {
                row = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_item, null);
            }
        } else {
            row = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_item, null);
        }

        ((TextView) row.findViewById(R.id.name)).setText("مضخه  " + num + "   -  " + this.kind + "  ");
        ((TextView) row.findViewById(R.id.price)).setText(val + "");
        ((TextView) row.findViewById(R.id.quantity)).setText(size + "");
        ((TextView) row.findViewById(R.id.total)).setText(price + "");
        table.addView(row);
        table.requestLayout();


        String ClientName = this.client;
        TextView date = after_dialog.findViewById(R.id.date);
        date.setText(formattedDate);
        TextView time = after_dialog.findViewById(R.id.time);
        SimpleDateFormat d_f2 = new SimpleDateFormat("hh:mm:ss", Locale.US);
        String currentDate2 = d_f2.format(new Date());

        time.setText(currentDate2);

        TextView invoice_num = after_dialog.findViewById(R.id.invoice);
        invoice_num.setText(invoice_id + "");
        TextView client = after_dialog.findViewById(R.id.client);

        client.setText(ClientName + "");


        TextView cashier = after_dialog.findViewById(R.id.cashier);
        if (SheredPrefranseHelper.getUserData(oilpay.this) != null) {
            if (SheredPrefranseHelper.getUserData(oilpay.this).getName() != null) {
                cashier.setText("" + SheredPrefranseHelper.getUserData(oilpay.this).getName());
            } else {
                cashier.setText("لا يوجد");
            }
        } else {
            cashier.setText("لا يوجد");
        }
        TextView total_all_text = after_dialog.findViewById(R.id.total_all);
        TextView v2 = after_dialog.findViewById(R.id.v2);
        v2.setText(" الاجمالي شامل الضريبه");
        // Total with tax is paid rounded to 2 places; the after-discount field is filled but both
        // it and its label are hidden.
        total_all_text.setText("" + Round.round((Round.round(paid, 2)), 2));


        TextView total_after_discount_text = after_dialog.findViewById(R.id.afterdiscount);
        total_after_discount_text.setVisibility(View.INVISIBLE);
        TextView v1 = after_dialog.findViewById(R.id.v1);
        total_after_discount_text.setText("" + afer_discount_shared);
        v1.setVisibility(View.INVISIBLE);

        TextView value_text = after_dialog.findViewById(R.id.value);
        // Tax shown is paid minus paid / 1.15 rounded: paid 115 gives 115 - 100.0 = 15.0. The QR
        // code below reads this text back, so both always agree.
        value_text.setText("" + Round.round(paid - (Round.round(paid / 1.15, 2)), 2));

        TextView after_value_text = after_dialog.findViewById(R.id.aftervalue);
        after_value_text.setText("" + Round.round(paid, 2));

        LinearLayout tax_linear = after_dialog.findViewById(R.id.tax_linear);
        // The first tax block is always hidden; the second shows the shop tax number and is hidden
        // when settings or the number are missing.
        tax_linear.setVisibility(View.GONE);
        LinearLayout tax_linear2 = after_dialog.findViewById(R.id.tax_linear2);
        TextView tax_val = after_dialog.findViewById(R.id.tax_val);

        if (info != null && info.getTax_num() != null) {
            tax_val.setText("" + info.getTax_num());
        } else {
            tax_linear2.setVisibility(View.GONE);
        }

        TextView invoice_kind = after_dialog.findViewById(R.id.pay_kind);
        invoice_kind.setText(kind);

        TextView paid_text = after_dialog.findViewById(R.id.paid);
        paid_text.setText(paid + "");

        TextView not_paid_text = after_dialog.findViewById(R.id.not_paid);
        not_paid_text.setText("" + not_paid);

        TextView notification_text = after_dialog.findViewById(R.id.notification);
        TextView address_phone = after_dialog.findViewById(R.id.address_phone);
        TextView shopname = after_dialog.findViewById(R.id.shopname);
        ImageView logo = after_dialog.findViewById(R.id.logo);
        LinearLayout layout = after_dialog.findViewById(R.id.clientdata);
        TextView client_tax = after_dialog.findViewById(R.id.clientـtax);
        client_tax.setText(tax + "");


        TextView client_address = after_dialog.findViewById(R.id.client_address);
        // The client address field shows the phone extra passed in with the sale.
        client_address.setText(phone + "");


        // With settings present, empty notes or name fall back to a default message and the app
        // name; the logo is decoded from the stored bytes or hidden when there are none.
        if (info != null) {
            if (!info.getNotes().equals("")) {
                notification_text.setText("" + info.getNotes());
            } else {
                notification_text.setText("برجاء الاحتفاظ بالفاتوره لاسترجاع المشتريات .");
            }
            if (!info.getName().equals("")) {
                shopname.setText("" + info.getName());
            } else {
                shopname.setText(R.string.app_name);
            }

            if (info.getImage() != null) {
                logo.setImageBitmap(BitmapFactory.decodeByteArray(info.getImage(), 0, info.getImage().length));
            } else {
                logo.setVisibility(View.GONE);
            }
            address_phone.setText(info.getAddress() + " - " + info.getPhone());

        } else {
            notification_text.setText("برجاء الاحتفاظ بالفاتوره لاسترجاع المشتريات .");
            address_phone.setText(" خدمات البيع الذكية ");
            shopname.setText(R.string.app_name);

        }
        // A missing printer type is saved as "80" for future use; in that case the total-not-paid
        // field keeps its layout visibility this time, while known types "58" and "80" make it
        // visible with the passed value.
        if (SheredPrefranseHelper.getprinter_type(this) == null) {
            SheredPrefranseHelper.addprinter_type(this, "80");

        } else if (SheredPrefranseHelper.getprinter_type(oilpay.this).equals("58") || SheredPrefranseHelper.getprinter_type(oilpay.this).equals("80")) {


            TextView view = after_dialog.findViewById(R.id.past_not_paid);

            TextView total_not_paid_txt = after_dialog.findViewById(R.id.total_not_paid);
            total_not_paid_txt.setVisibility(View.VISIBLE);
            total_not_paid_txt.setText(total_not_paid_val + "");


        }
        LinearLayout back_linear = after_dialog.findViewById(R.id.back_linear);
        back_linear.setVisibility(View.GONE);
        LinearLayout count = after_dialog.findViewById(R.id.count);
        count.setVisibility(View.GONE);


        // Builds the QR image for the receipt. Any failure shows the exception message in a toast
        // and leaves the image empty, but the dialog is still shown.
        ImageView qrimage = after_dialog.findViewById(R.id.qrimage);

        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The phone comes from the logged-in user, or the admin when no user is stored; it is
            // not used in the payload below.
            String phone = "";
            if (SheredPrefranseHelper.getUserData(oilpay.this) != null) {

                phone = SheredPrefranseHelper.getUserData(oilpay.this).getPhone();
            } else if (SheredPrefranseHelper.getAdminData(oilpay.this) != null) {
                phone = SheredPrefranseHelper.getAdminData(oilpay.this).getPhone();
            }
            String Shop_name = "اسم المؤسسه";
            if (info != null && info.getName() != null) {
                Shop_name = info.getName();
            }
            String tax_name = "الرقم الضريبي";
            if (info != null && info.getTax_num() != null) {
                tax_name = info.getTax_num();

            }
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String date_time = df.format(c.getTime());
            String tax_num = value_text.getText().toString();
            String after_tax_num = after_value_text.getText().toString();

            // Turns "yyyy-MM-dd HH:mm:ss" into the same value with a T between date and time, so
            // the encoded timestamp has date and time joined.
            String date_time1 = date_time.replace(" ", "T");

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hintMap.put(EncodeHintType.MARGIN, 1); /* default = 4 */
            // Margin 1 instead of the default 4 and low error correction keep the modules larger
            // inside the fixed 500 by 500 image.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            Seller Name = new Seller(Shop_name);

            TaxNumber taxNumber = new TaxNumber(tax_name);

            InvoiceDate invoiceDate = new InvoiceDate(date_time1);
            InvoiceTotalAmount invoice_Total_Amount = new InvoiceTotalAmount(after_tax_num);
            InvoiceTaxAmount invoiceTax_amount = new InvoiceTaxAmount(tax_num);

            String qrBarcodeHash = QRBarcodeEncoder.encode(Name, taxNumber, invoiceDate, invoice_Total_Amount, invoiceTax_amount);
            // A non-empty QR from a successful send wins; otherwise the locally encoded seller,
            // tax number, time, total and tax fields are used.
            String qrPayload = (Qr_va != null && !Qr_va.isEmpty()) ? Qr_va : qrBarcodeHash;

            BitMatrix bitMatrix = multiFormatWriter.encode(qrPayload, BarcodeFormat.QR_CODE, 500, 500, hintMap);

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            runOnUiThread(() -> qrimage.setImageBitmap(bitmap));
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage()+"",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }


        // Delivery details are shown only when the stored delivery flag is exactly the string
        // "true".
        LinearLayout delivery_lin = after_dialog.findViewById(R.id.delivery_lin);
        if (SheredPrefranseHelper.getdelivery(this) != null) {
            if (!SheredPrefranseHelper.getdelivery(this).equals("true")) {
                delivery_lin.setVisibility(View.GONE);
            }
        } else {
            delivery_lin.setVisibility(View.GONE);

        }

        // Without a printer connection the print button is disabled and shows the offline icon;
        // share and close still work.
        if (!MainActivity.ISCONNECT) {
            print.setImageResource(R.drawable.printeroffline);
            print.setEnabled(false);


        }

        // Renders the receipt layout into a bitmap of its current size, painting white first when
        // the view has no background so transparent areas print as white.
        print.setOnClickListener(view -> {
            View image_png = invoice_image;
            Bitmap returnedBitmap = Bitmap.createBitmap(image_png.getWidth(), image_png.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = image_png.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            image_png.draw(canvas);




            // The image is cut into height / 1390 + 1 equal horizontal slices, each printed in
            // order: a 3000 px tall receipt gives 3 slices of 1000 px.
            Bitmap[][] list_pic = splitBitmap(returnedBitmap, 1, returnedBitmap.getHeight() / 1390 + 1);
            for (int i = 0; i < returnedBitmap.getHeight() / 1390 + 1; i++) {
                printImage(list_pic[0][i]);

            }

        });
        // Saves the rendered receipt as invoice_id.png under cashpos/invoices on external storage,
        // overwriting any earlier file with that id, then opens the share sheet for that path.
        share.setOnClickListener(view -> {
            View image_png = invoice_image;
            Bitmap returnedBitmap = Bitmap.createBitmap(image_png.getWidth(), image_png.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = image_png.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            image_png.draw(canvas);


            FileOutputStream out = null;

            try {


                File file = new File(Environment.getExternalStorageDirectory() + "/cashpos/invoices/", invoice_id + ".png");
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                returnedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                String oilPath = Environment.getExternalStorageDirectory().getPath() + "/cashpos/invoices/" + invoice_id + ".png";


                ShareHelper.share(this, oilPath, "image/png", "مشاركة الفاتورة");

                Toast.makeText(getBaseContext(), "تم حفظ الفاتورة في : "
                        + file.toString(), Toast.LENGTH_LONG).show();


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                Toast.makeText(getBaseContext(), "الملف غير موجود !", Toast.LENGTH_SHORT).show();
            }

        });
        // Saves the same PNG as the share button and then leaves the activity; if writing fails,
        // the exception is only logged and the dialog stays open.
        close.setOnClickListener(view -> {

            View image_png = invoice_image;
            Bitmap returnedBitmap = Bitmap.createBitmap(image_png.getWidth(), image_png.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = image_png.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            image_png.draw(canvas);

            FileOutputStream out = null;

            try {
                File file = new File(Environment.getExternalStorageDirectory() + "/cashpos/invoices/", invoice_id + ".png");
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                returnedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                Toast.makeText(getBaseContext(), "تم حفظ الفاتورة في : "
                        + file.toString(), Toast.LENGTH_LONG).show();
                onBackPressed();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        });
        after_dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if something was printed, hence the null check before
        // unregistering.
        if (netReciever != null) unregisterReceiver(netReciever);
    }

    private void showSnackbar(String showstring) {
        // Set the snackbar action text color, and show the snackbar message.
        Snackbar.make(container, showstring, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.button_unable)).show();
    }

    // The following code is related to printing.
    private void printImage(Bitmap image) {
        Bitmap bitm = image;
        // One receiver is registered on the first print and unregistered in onDestroy.
        if (netReciever == null) {
            netReciever = new Receiver();
            registerReceiver(netReciever, new IntentFilter(MainActivity.DISCONNECT));
        }
        // Show a notification if the printer is not connected.
        if (!MainActivity.ISCONNECT) {
            showSnackbar(getString(R.string.con_has_discon));
        }
        // Copies the slice onto a white canvas of the same size and config so transparent pixels
        // become white before dithering.
        rasterBitmap = Bitmap.createBitmap(bitm.getWidth(), bitm.getHeight(), bitm.getConfig());
        Canvas canvas = new Canvas(rasterBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitm, 0, 0, null);

        // The message is passed straight to handleMessage on the current thread rather than
        // queued; the handler acts only on code 2, so code 1 has no effect there.
        Message message = new Message();
        message.what = 1;
        this.handler.handleMessage(message);

        // Resize (compress) bitmap using library.
        Tiny.BitmapCompressOptions options = new Tiny.BitmapCompressOptions();
        // On successful compression the result is stored in printBitmap and code 2 triggers the
        // resize and print; an unsuccessful callback prints nothing for that slice.
        Tiny.getInstance()
                .source(rasterBitmap)
                .asBitmap()
                .withOptions(options)
                .compress(new BitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, Throwable t) {
                        if (isSuccess == true) {
                            printBitmap = bitmap;

                            Message message = new Message();
                            message.what = 2;
                            handler.handleMessage(message);
                        }
                    }
                });
        Tiny.getInstance().init(getApplication());
    }


    // Handles the message sent after the bitmap is compressed: resizes it and prints it.
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 2 prints. Target widths: USB with a "58" or unset printer type uses 335,
            // other ports with "58" or unset use 395, any other type uses 590. resizeImage never
            // enlarges narrower images.
            if (msg.what == 2) {
                // Print image.
                if (PosPrinterDev.PortType.USB == MainActivity.portType) {
                    if (SheredPrefranseHelper.getprinter_type(oilpay.this) != null) {
                        if (SheredPrefranseHelper.getprinter_type(oilpay.this).equals("58")) {

                            printBitmap = resizeImage(printBitmap, 335, false);
                        } else {
                            printBitmap = resizeImage(printBitmap, 590, false);
                        }
                    } else {
                        printBitmap = resizeImage(printBitmap, 335, false);
                    }

                    AppConfig.printUSBbitamp(printBitmap);
                } else {
                    if (SheredPrefranseHelper.getprinter_type(oilpay.this) != null) {
                        if (SheredPrefranseHelper.getprinter_type(oilpay.this).equals("58")) {
                            printBitmap = resizeImage(printBitmap, 395, false);
                        } else {
                            printBitmap = resizeImage(printBitmap, 590, false);
                        }
                    } else {
                        printBitmap = resizeImage(printBitmap, 395, false);
                    }
                    printpicCode(printBitmap);
                }


            }
        }
    };

    /**
     * Sends a printer initialize command followed by the dithered, left-aligned raster image
     * through the shared binder; only the failure callback gives the user feedback.
     */
    private void printpicCode(Bitmap printBmp) {

        // Print data according to the command.
        MainActivity.binder.writeDataByYouself(

                new UiExecute() {
                    @Override
                    public void onsucess() {

                    }

                    @Override
                    public void onfailed() {
                        showSnackbar("failed");
                    }
                },
                () -> {

                    List<byte[]> list = new ArrayList<>();
                    //Initializes printer. 初始化打印机
                    list.add(DataForSendToPrinterPos80.initializePrinter());
                    //print picture.
                    list.add(DataForSendToPrinterPos80.printRasterBmp(
                            0, printBmp, BitmapToByteData.BmpType.Dithering, BitmapToByteData.AlignType.Left, 590));

                    return list;
                });
    }

    /**
     * On a disconnect broadcast it passes code 4 directly to the handler, which does not act on
     * that code.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MainActivity.DISCONNECT)) {
                Message message = new Message();
                message.what = 4;
                handler.handleMessage(message);
            }
        }
    }

    /**
     * Returns the same bitmap when it already fits within w. Otherwise, with ischecked false, only
     * the width is scaled and the height kept, so 800 by 2000 becomes 590 by 2000 and the image is
     * squeezed horizontally; with ischecked true the left w columns are cropped without scaling.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, boolean ischecked) {

        Bitmap BitmapOrg = bitmap;

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        if (width <= w) {
            //no need to resize
            return bitmap;
        }
        Bitmap resizedBitmap;
        if (!ischecked) {
            int newWidth = w;
            int newHeight = height;


            float scaleWidth = ((float) newWidth) / width;

            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP

            resizedBitmap = Bitmap.createBitmap(
                    BitmapOrg, 0, 0, width, height, matrix, true);
        } else
            resizedBitmap = Bitmap.createBitmap(
                    BitmapOrg, 0, 0, w, height);

        return resizedBitmap;
    }

    /**
     * Tile size uses integer division, so a 1000 by 2999 bitmap split into 1 by 3 gives three 1000
     * by 999 tiles starting at y 0, 999 and 1998; the counts must be positive.
     */
    public Bitmap[][] splitBitmap(Bitmap bitmap, int xCount, int yCount) {
        // Allocate a two dimensional array to hold the individual images.
        Bitmap[][] bitmaps = new Bitmap[xCount][yCount];
        int width, height;
        // Divide the original bitmap width by the desired vertical column count
        width = bitmap.getWidth() / xCount;
        // Divide the original bitmap height by the desired horizontal row count
        height = bitmap.getHeight() / yCount;
        // Loop the array and create bitmaps for each coordinate
        for (int x = 0; x < xCount; ++x) {
            for (int y = 0; y < yCount; ++y) {
                // Create the sliced bitmap
                bitmaps[x][y] = Bitmap.createBitmap(bitmap, x * width, y * height, width, height);
            }
        }
        // Return the array
        return bitmaps;
    }
}
