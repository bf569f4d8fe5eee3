/*
 * Keeps a sales cart in three parallel lists that share one index per line: the products (the same
 * list the ArrayAdapter shows), their quantities and their price levels. Every change to an
 * existing line goes through setline, which first checks the product's own stock quantity, then
 * writes the quantity and level lists and this row's views, and then calls notifyDataSetChanged.
 * getView builds each row and hands its position and views to small listener classes, which call
 * back into addOne, removeOne and openEditDialog, and through the dialog's OK into saveEditDialog.
 * Lines are only appended by addproduct and only removed by removeOne, and both keep the three
 * lists the same length.
 */
package com.brinero.sharedpos.modules;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.store.models.product;
import com.brinero.sharedpos.utils.Round;

import java.util.ArrayList;
import java.util.List;

/**
 * The sales cart: a row per product with its price level ("one", "two" or "three"), quantity and
 * line total. A tap on the row adds one, the minus button takes one off (the line leaves at zero)
 * and the edit button opens the dialog of the quantity and the price level. A quantity above the
 * product's stock is refused. productSelectedAdapter2 and sales.wedgit.productSelectedAdapter are
 * this cart under their listeners' names.
 */
public class productSelectedAdapter4 extends ArrayAdapter<product> {
    /**
     * The context used to inflate rows and to build the dialogs and toasts.
     */
    Context con;
    /**
     * The same list object given to ArrayAdapter in the constructor, so the adapter's add and
     * remove change it directly.
     */
    List<product> productsList;
    /**
     * Entry i is the quantity of productsList entry i; it is a double because the edit dialog
     * accepts fractional quantities such as 1.5.
     */
    List<Double> quantityList;
    /**
     * Entry i is the level "one", "two" or "three" of productsList entry i, turned into a price by
     * price().
     */
    ArrayList<String> pricesList;

    /** The three lists are the cart: the adapter changes them in place. */
    public productSelectedAdapter4(Context c, List<product> products, List<Double> quantities, ArrayList<String> prices) {
        // Passing the caller's list, not a copy, makes the adapter's own items and productsList
        // one list, so an index into one is an index into the other.
        super(c, R.layout.selected_item, R.id.name, products);
        con = c;
        productsList = products;
        quantityList = quantities;
        pricesList = prices;
    }

    /** The price of the level as the tax invoice reads it: "one", "two", else the third price. */
    public static double price(product item, String level) {
        // Example: a product with sellprice 10, sellprice2 12.5 and sellprice3 15 gives 12.5 for
        // "two", and 15 for "three" or for any other string.
        if (level.equals("one")) return item.getSellprice();
        if (level.equals("two")) return item.getSellprice2();
        return item.getSellprice3();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call instead of reusing convertView, so the listeners
        // set below always belong to this position.
        View row = LayoutInflater.from(con).inflate(R.layout.selected_item, parent, false);
        product item = productsList.get(position);
        TextView price = row.findViewById(R.id.price);
        TextView quantity = row.findViewById(R.id.quantity);
        TextView total = row.findViewById(R.id.total);
        ((TextView) row.findViewById(R.id.name)).setText(item.getName());
        price.setText("" + price(item, pricesList.get(position)));
        quantity.setText("" + quantityList.get(position));
        // Example: quantity 3 at level "two" with sellprice2 12.5 gives 37.5, passed through
        // Round.round with 2.
        total.setText("" + Round.round(quantityList.get(position) * price(item, pricesList.get(position)), 2));
        // The listeners keep this row's views, so a click can update the visible row at once
        // without waiting for the redraw.
        row.findViewById(R.id.linear).setOnClickListener(new RowTapListener(this, position, item, quantity, total));
        row.findViewById(R.id.minus).setOnClickListener(new MinusListener(this, position, item, quantity, total));
        row.findViewById(R.id.edit).setOnClickListener(new EditListener(this, position, quantity, price, total));
        return row;
    }

    /** Puts the product in the cart at the first price, or adds one to its line. */
    public void addproduct(product item) {
        // indexOf finds an existing line by the list's equals test. A product already in the cart
        // gets one more at its current level, and setline checks the stock for the new total.
        int position = productsList.indexOf(item);
        if (position >= 0) {
            setline(position, item, quantityList.get(position) + 1, pricesList.get(position), null, null, null);
        } else if (instock(item, 1)) {
            quantityList.add(1.0);
            pricesList.add("one");
            add(item);
        }
    }

    /** Row tap: one more. */
    public void addOne(int position, product item, TextView quantity, TextView total, View view) {
        // The price view is passed as null because the level does not change. When the stock is
        // too small, nothing changes and instock shows the available quantity.
        setline(position, item, quantityList.get(position) + 1, pricesList.get(position), quantity, null, total);
    }

    /** Minus: one less; the line leaves the cart at zero. */
    public void removeOne(int position, product item, TextView quantity, TextView total, View view) {
        // A quantity above 1 drops by one, for example 2.5 becomes 1.5; at 1 or below, including
        // 0.5 set in the dialog, the whole line leaves the cart.
        if (quantityList.get(position) > 1) {
            setline(position, item, quantityList.get(position) - 1, pricesList.get(position), quantity, null, total);
            return;
        }
        // The two parallel lists are shortened before remove(item), because remove redraws the
        // list and getView reads them by the new positions.
        quantityList.remove(position);
        pricesList.remove(position);
        remove(item);
    }

    /** Edit: the dialog of the line's quantity and price level. */
    public void openEditDialog(int position, TextView quantity, TextView price, TextView total, View view) {
        product item = productsList.get(position);
        // A new dialog is built on every edit, so its fields always start from the line's current
        // values.
        Dialog dialog = new Dialog(con);
        dialog.setContentView(R.layout.product_dialog);
        ((EditText) dialog.findViewById(R.id.quantity)).setText("" + quantityList.get(position));
        ((RadioButton) dialog.findViewById(R.id.one)).setText("السعر الاول : " + item.getSellprice());
        ((RadioButton) dialog.findViewById(R.id.two)).setText("السعر الثاني : " + item.getSellprice2());
        ((RadioButton) dialog.findViewById(R.id.three)).setText("السعر الثالث : " + item.getSellprice3());
        // Any level other than "one" or "two" checks the third button, the same fall-through that
        // price() uses.
        String level = pricesList.get(position);
        ((RadioGroup) dialog.findViewById(R.id.levels)).check(level.equals("one") ? R.id.one : level.equals("two") ? R.id.two : R.id.three);
        // The OK listener carries the row's views and this dialog, so saving can update the row
        // and close this dialog.
        dialog.findViewById(R.id.ok).setOnClickListener(new EditOkListener(this, position, quantity, price, item, total, dialog));
        dialog.show();
    }

    /** The edit dialog's OK: the typed quantity at the checked price level. */
    public void saveEditDialog(int position, TextView quantity, TextView price, product item, TextView total, Dialog dialog, View view) {
        String text = ((EditText) dialog.findViewById(R.id.quantity)).getText().toString().trim();
        // An empty field or a lone "." counts as 0 and is refused below; "2." parses as 2.0.
        double value = text.isEmpty() || text.equals(".") ? 0 : Double.parseDouble(text);
        if (value <= 0) {
            Toast.makeText(con, "ادخل الكميه !", Toast.LENGTH_SHORT).show();
            return;
        }
        // When no button is checked the id is -1, which falls through to "one".
        int checked = ((RadioGroup) dialog.findViewById(R.id.levels)).getCheckedRadioButtonId();
        // The dialog closes only when setline accepts the quantity; when the stock is too small it
        // stays open with the typed values so they can be corrected.
        if (setline(position, item, value, checked == R.id.two ? "two" : checked == R.id.three ? "three" : "one", quantity, price, total)) {
            dialog.dismiss();
        }
    }

    private boolean instock(product item, double value) {
        // Compares with the quantity held in the product object, not a fresh database read.
        // Example: with stock 5, asking for 5 passes, and asking for 6 returns false with a toast
        // showing 5.
        if (value <= item.getQuantity()) return true;
        Toast.makeText(con, "الكميه المطلوبه غير متوفره في المخزن ! المتاح : " + item.getQuantity(), Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Sets the line when the stock has the quantity, shows it in the row's views, and tells the screen. */
    private boolean setline(int position, product item, double value, String level, TextView quantity, TextView price, TextView total) {
        // A refused quantity leaves both lists and the row's views as they were, and the caller
        // sees false.
        if (!instock(item, value)) return false;
        quantityList.set(position, value);
        pricesList.set(position, level);
        // The view arguments may be null, as from addproduct, which has no row views at hand.
        if (quantity != null) quantity.setText("" + value);
        if (price != null) price.setText("" + price(item, level));
        if (total != null) total.setText("" + Round.round(value * price(item, level), 2));
        // Redraws every row from the lists and informs whatever observes this adapter.
        notifyDataSetChanged();
        return true;
    }

    /** A tap on the row: its position, product, quantity and total views, into addOne. */
    private static final class RowTapListener implements View.OnClickListener {
        final productSelectedAdapter4 adapter;
        /**
         * Fixed when the row is drawn; getView makes new listeners on every redraw, so the
         * position matches the lists as they stood at the last redraw.
         */
        final int position;
        final product product;
        final TextView quantity;
        final TextView total;

        RowTapListener(productSelectedAdapter4 adapter, int position, product product, TextView quantity, TextView total) {
            this.adapter = adapter;
            this.position = position;
            this.product = product;
            this.quantity = quantity;
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            adapter.addOne(position, product, quantity, total, view);
        }
    }

    /** The row's minus button: its position, product, quantity and total views, into removeOne. */
    private static final class MinusListener implements View.OnClickListener {
        final productSelectedAdapter4 adapter;
        final int position;
        final product product;
        final TextView quantity;
        final TextView total;

        MinusListener(productSelectedAdapter4 adapter, int position, product product, TextView quantity, TextView total) {
            this.adapter = adapter;
            this.position = position;
            this.product = product;
            this.quantity = quantity;
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            adapter.removeOne(position, product, quantity, total, view);
        }
    }

    /** The row's edit button: its position, quantity, price and total views, into openEditDialog. */
    private static final class EditListener implements View.OnClickListener {
        final productSelectedAdapter4 adapter;
        final int position;
        final TextView quantity;
        final TextView price;
        final TextView total;

        EditListener(productSelectedAdapter4 adapter, int position, TextView quantity, TextView price, TextView total) {
            this.adapter = adapter;
            this.position = position;
            this.quantity = quantity;
            this.price = price;
            this.total = total;
        }

        @Override
        public void onClick(View view) {
            adapter.openEditDialog(position, quantity, price, total, view);
        }
    }

    /** The edit dialog's OK: the row's position, views, product and the dialog, into saveEditDialog. */
    private static final class EditOkListener implements View.OnClickListener {
        final productSelectedAdapter4 adapter;
        final Dialog dialog;
        final int position;
        final TextView quantity;
        final TextView price;
        final product product;
        final TextView total;

        EditOkListener(productSelectedAdapter4 adapter, int position, TextView quantity, TextView price, product product, TextView total, Dialog dialog) {
            this.adapter = adapter;
            this.position = position;
            this.quantity = quantity;
            this.price = price;
            this.product = product;
            this.total = total;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            adapter.saveEditDialog(position, quantity, price, product, total, dialog, view);
        }
    }
}
