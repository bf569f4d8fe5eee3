/*
 * Collects the total price for a chosen fuel and pump, shows the quantity that price buys,
 * optionally fills in client details, and then hands everything to oilpay. Fuel details arrive as
 * extras from pumpAdapter, and typing in the price field recomputes the quantity through a
 * TextWatcher. go_scan opens the scanner without finishing this screen. On return, onRestart looks
 * up a client by the text in the static client_id field and fills in name, phone, tax number and
 * price from that record. go_continue checks the quantity and forwards all the values.
 */
package com.brinero.sharedpos.modules.oil.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.scanner.scanner;
import com.brinero.sharedpos.utils.Round;

@SuppressWarnings("deprecation")
public class oilprice extends AppCompatActivity {
    EditText price;
    TextView size;
    TextView info;
    EditText client_name, client_phone, client_tax;
    /**
     * Public and static so code outside this activity can set the client id; onRestart reads it
     * when this screen comes back into view.
     */
    public static EditText client_id;
    /**
     * These defaults stay in place when the Intent carries no extras.
     */
    String num = "";
    String kind = "";
    String code = "";
    double val = 0.0;
    double buy = 0.0;
    double quan = 0.0;
    DataBaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oilprice);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            num = extras.getString("num");
            val = extras.getDouble("val");
            kind = extras.getString("kind");
            code = extras.getString("code");
            buy = extras.getDouble("buy");
            quan = extras.getDouble("quan");
        }

        db = new DataBaseHelper(getBaseContext());

        info = findViewById(R.id.kind);
        size = findViewById(R.id.size);
        price = findViewById(R.id.price);
        // client_phone is bound to the view with id client_address.
        client_phone = findViewById(R.id.client_address);
        client_name = findViewById(R.id.client_name);
        client_tax = findViewById(R.id.client_tax);
        client_id = findViewById(R.id.client_id);

        // The quantity is price divided by unit price, rounded to 2 places. For example, 100 at a
        // unit price of 8 gives 12.5. Empty input, or a lone "." or "-", shows "0.0", which
        // go_continue rejects.
        double finalVal = val;
        price.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (price.getText().toString().trim().equals("")) {
                    size.setText("0.0");
                } else {
                    try {
                        double price_val = Double.parseDouble(price.getText().toString().trim());
                        double size_val = Round.round(price_val / finalVal, 2);
                        size.setText(""+size_val);
                    } catch (NumberFormatException e) {
                        size.setText("0.0");
                    }
                }
            }
            @Override public void afterTextChanged(Editable editable) { }
        });

        info.setText(kind + "   -    " + "المضخه "+ num);
    }

    @Override protected void onRestart(){
        super.onRestart();
        super.onResume();
        double finalVal = val;
        // Result columns read below are 1 for name, 3 for phone, 11 for tax number, and 7 for the
        // value put into the price field.
        Cursor res4 = db.getomlabyid(client_id.getText().toString());
        if (res4 != null && res4.getCount() > 0) {
            // If several rows match, each one overwrites the fields in turn, so the last row wins.
            while (res4.moveToNext()) {
                omla omlad = new omla();
                omlad.setId(res4.getString(0));
                omlad.setName(res4.getString(1));
                omlad.setPaymoney(res4.getDouble(6));
                omlad.setHasmoney(res4.getDouble(5));
                omlad.setAddress(res4.getString(2));
                omlad.setPhone(res4.getString(3));
                omlad.setNotes(res4.getString(4));
                omlad.setMaxnotpaid(res4.getDouble(7));
                omlad.setAddedby(res4.getString(8));
                omlad.setTax(res4.getString(11));
                omlad.setUploaded("0");
                omlad.setLat(res4.getDouble(12));
                omlad.setLng(res4.getDouble(13));
                omlad.setMaxinvoices(res4.getInt(10));

                // setText also fires the price TextWatcher, so size is computed there and then
                // again just below with the same formula.
                price.setText("" + res4.getDouble(7));
                if (price.getText().toString().trim().equals("")) {
                    size.setText("0.0");
                } else {
                    double price_val = Double.parseDouble(price.getText().toString().trim());
                    double size_val = Round.round(price_val / finalVal, 2);
                    size.setText(""+size_val);
                }
                client_name.setText(res4.getString(1));
                client_phone.setText(res4.getString(3));
                client_tax.setText(res4.getString(11));
            }
        }
        // The cursor is closed after reading, whether or not a row matched.
        if (res4 != null) res4.close();
    }

    public void go_home(View view) {
        onBackPressed();
    }

    public void go_continue(View view) {
        // Compares the displayed text, so a total small enough to round to 0.0 is refused the same
        // way as an empty field.
        if (size.getText().toString().equals("0.0")) {
            Toast.makeText(getBaseContext(), "ادخل اجمالي السعر !", Toast.LENGTH_SHORT).show();
        } else {
            // size and price travel as the displayed strings, while val, buy and quan travel as
            // doubles. finish removes this screen, so going back from oilpay does not return here.
            Intent i = new Intent(this, oilpay.class);
            i.putExtra("num", num);
            i.putExtra("kind", kind);
            i.putExtra("val", val);
            i.putExtra("size", size.getText().toString());
            i.putExtra("price", price.getText().toString());
            i.putExtra("code", code);
            i.putExtra("buy", buy);
            i.putExtra("quan", quan);
            i.putExtra("client", client_name.getText().toString().trim());
            i.putExtra("phone", client_phone.getText().toString().trim());
            i.putExtra("tax", client_tax.getText().toString().trim());
            startActivity(i);
            finish();
        }
    }

    public void go_scan(View view) {
        // The scanner receives "oil" under the key "activity". This activity is not finished, so
        // onRestart runs when the user comes back from the scanner.
        String come = "oil";
        Intent i = new Intent(this, scanner.class);
        i.putExtra("activity", come);
        startActivity(i);
    }

}
