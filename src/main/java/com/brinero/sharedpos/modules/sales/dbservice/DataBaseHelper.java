/*
 * Creates and opens one SQLite file outside the app's private storage and gives each screen small
 * typed calls on its tables. Writes use ContentValues built from model getters, or from plain
 * arguments, and report success as a boolean: an insert succeeds unless it returns -1, and an
 * update or delete succeeds when it touched at least one row. Reads return raw cursors that the
 * caller walks by column index and must close. The few methods that return plain values
 * (getallproducts, getsellnextid, gettotalbyid, getZatcaKeys) close their cursor themselves. All
 * reads and writes go through getWritableDatabase, so every call uses the same opened connection.
 */
package com.brinero.sharedpos.modules.sales.dbservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.brinero.sharedpos.modules.moneybox.models.money;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.omla.models.omla2;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction;
import com.brinero.sharedpos.modules.sales.models.invoice;
import com.brinero.sharedpos.modules.sales.models.sellproduct;
import com.brinero.sharedpos.modules.store.models.product;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database, kept in the file cashpos/database/Database.db on external storage
 * (the file that the backup screen shares, uploads and restores). The column order of each table
 * is the order in which the screens read the cursors.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the file has no schema yet. Changing TABLES does not alter an
     * existing file unless this number is raised and onUpgrade does the change.
     */
    public static final int VERSION = 1;

    /**
     * Executed in this order by onCreate. The AUTOINCREMENT tables make SQLite keep
     * sqlite_sequence, which getsellnextid reads. omla and omlatransactions have no key, so the
     * same id can be stored twice; removeDuplicateClients exists to clear such copies.
     */
    private static final String[] TABLES = {
            "CREATE TABLE omla (id TEXT, name TEXT, address TEXT, phone TEXT, notes TEXT, hasmoney REAL, paymoney REAL, maxnotpaid REAL, addedby TEXT, uploaded TEXT, maxinvoices INTEGER, tax TEXT, lat REAL, lng REAL, mandoop TEXT, STREET TEXT, CITY TEXT, POSTALZONE TEXT)",
            "CREATE TABLE omlatransactions (id TEXT, date TEXT, name TEXT, invoiceId TEXT, value REAL, notpaid REAL, process TEXT, addedby TEXT, uploaded TEXT)",
            "CREATE TABLE products (id INTEGER PRIMARY KEY AUTOINCREMENT, code_id TEXT, name TEXT, description TEXT, buyprice REAL, sellprice REAL, quantity REAL, expiredate TEXT, itemid INTEGER, image BLOB, category TEXT, sellprice2 REAL, sellprice3 REAL)",
            "CREATE TABLE sellinvoices (id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_id TEXT, date TEXT, discount REAL, total REAL, afterdiscount REAL, value REAL, kind TEXT, discount_kind TEXT, notpaid REAL, cashier TEXT, customer_name TEXT, zatca_send INTEGER DEFAULT 0, zatca_error TEXT)",
            "CREATE TABLE sellproducts (id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_id TEXT, quantity REAL, code_id TEXT, name TEXT, description TEXT, sellprice REAL, buyprice REAL, date TEXT, itemid INTEGER)",
            "CREATE TABLE backinvoices (id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_id TEXT, date TEXT, discount REAL, total REAL, afterdiscount REAL, value REAL, kind TEXT, discount_kind TEXT, notpaid REAL, cashier TEXT, customer_name TEXT, zatca_send INTEGER DEFAULT 0, zatca_error TEXT)",
            "CREATE TABLE backproducts (id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_id TEXT, quantity REAL, code_id TEXT, name TEXT, description TEXT, sellprice REAL, buyprice REAL, date TEXT, itemid INTEGER)",
            "CREATE TABLE backbuyinvoices (id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_id TEXT, date TEXT, total REAL, supplier_name TEXT)",
            "CREATE TABLE backbuyproducts (id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_id TEXT, quantity REAL, code_id TEXT, name TEXT, description TEXT, sellprice REAL, buyprice REAL, date TEXT, itemid INTEGER)",
            "CREATE TABLE money (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, value REAL, totalAfter REAL, totalbefore REAL, notes TEXT, client_name TEXT, time TEXT, pay TEXT, notvalue TEXT)",
            "CREATE TABLE zatca (id INTEGER PRIMARY KEY AUTOINCREMENT, PRIVATEKEY TEXT, PUBLICKEY TEXT, BINARYSECURITYTOCKEN TEXT, REQUESTID TEXT, SECRET TEXT, SENDAUTO INTEGER, TAXNUMBER TEXT, COMPANYNAME TEXT, STREETNAME TEXT, BUILDINGNUMBER TEXT, CITYSUBDIVISIONNAME TEXT, CITYNAME TEXT, POSTALZONE TEXT, KEYS TEXT)",
            "CREATE TABLE settings (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, tax_num TEXT, notes TEXT, address TEXT, phone TEXT, image BLOB, tax_added TEXT)",
            "CREATE TABLE repairs (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, name TEXT, notes TEXT, done INTEGER)",
    };

    public DataBaseHelper(Context context) {
        // An absolute path as the database name makes SQLiteOpenHelper open that exact file, so
        // every instance on any screen works on the same file.
        super(context, databaseFile().getAbsolutePath(), null, VERSION);
    }

    public static File databaseFile() {
        // The folder is resolved from external storage on every construction; mkdirs creates any
        // missing levels and changes nothing when they already exist.
        File folder = new File(Environment.getExternalStorageDirectory(), "cashpos/database");
        folder.mkdirs();
        return new File(folder, "Database.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates every table in one pass when the file is new; nothing creates a table later.
        for (String table : TABLES) db.execSQL(table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The args fill the ? placeholders in order, so names and ids are bound as values instead of
     * being pasted into the SQL text.
     */
    private Cursor query(String sql, String... args) {
        return getWritableDatabase().rawQuery(sql, args);
    }

    public Cursor getsettings() {
        return query("SELECT * FROM settings");
    }

    public Cursor getallZatca() {
        return query("SELECT * FROM zatca");
    }

    /** The raw key text saved with the last ZATCA row, or null. */
    public String getZatcaKeys() {
        // The highest id is the most recently inserted row. An empty table, or a null KEYS column,
        // gives null.
        Cursor res = query("SELECT KEYS FROM zatca ORDER BY id DESC LIMIT 1");
        String keys = res.moveToFirst() ? res.getString(0) : null;
        res.close();
        return keys;
    }

    public Cursor getomla(String name) {
        return query("SELECT * FROM omla WHERE name = ?", name);
    }

    public boolean insert_date(omla omla) {
        return getWritableDatabase().insert("omla", null, values(omla)) != -1;
    }

    /**
     * Fills every omla column except STREET, CITY and POSTALZONE. An insert leaves those null, and
     * updateData(omla) leaves whatever they already hold.
     */
    private static ContentValues values(omla omla) {
        ContentValues values = new ContentValues();
        values.put("id", omla.getId());
        values.put("name", omla.getName());
        values.put("address", omla.getAddress());
        values.put("phone", omla.getPhone());
        values.put("notes", omla.getNotes());
        values.put("hasmoney", omla.getHasmoney());
        values.put("paymoney", omla.getPaymoney());
        values.put("maxnotpaid", omla.getMaxnotpaid());
        values.put("addedby", omla.getAddedby());
        values.put("uploaded", omla.getUploaded());
        values.put("maxinvoices", omla.getMaxinvoices());
        values.put("tax", omla.getTax());
        values.put("lat", omla.getLat());
        values.put("lng", omla.getLng());
        values.put("mandoop", omla.getMandoop());
        return values;
    }

    /** Drops the clients that came from the cloud; those changed offline (uploaded "2") stay. */
    public void deleteuploadedclient() {
        // Only rows whose uploaded is exactly "1" go; any other value, or null, stays.
        getWritableDatabase().delete("omla", "uploaded = ?", new String[]{"1"});
    }

    /** Keeps the first row of each client id. */
    public void removeDuplicateClients() {
        // Example: two rows with id "A" at rowid 3 and 7 leave only rowid 3. Rows with a null id
        // are grouped together, so only one of them stays.
        getWritableDatabase().execSQL("DELETE FROM omla WHERE rowid NOT IN (SELECT MIN(rowid) FROM omla GROUP BY id)");
    }

    /** Sets the client's balance from the cloud record. */
    public boolean updateData(omla2 omla) {
        ContentValues values = new ContentValues();
        // The cloud record carries the balance as text; it is parsed before storing, and only the
        // paymoney column changes.
        values.put("paymoney", Double.parseDouble(omla.getPaymoney()));
        return getWritableDatabase().update("omla", values, "id = ?", new String[]{omla.getId()}) > 0;
    }

    public boolean insert_date(omlatransaction transaction) {
        ContentValues values = new ContentValues();
        values.put("id", transaction.getId());
        values.put("date", transaction.getDate());
        values.put("name", transaction.getName());
        values.put("invoiceId", transaction.getInvoiceId());
        values.put("value", transaction.getValue());
        values.put("notpaid", transaction.getNotpaid());
        values.put("process", transaction.getProcess());
        values.put("addedby", transaction.getAddedby());
        values.put("uploaded", transaction.getUploaded());
        return getWritableDatabase().insert("omlatransactions", null, values) != -1;
    }

    public void deleteuploadedclienttrans() {
        getWritableDatabase().delete("omlatransactions", "uploaded = ?", new String[]{"1"});
    }

    public Cursor getproductbycodeid(String code_id) {
        return query("SELECT * FROM products WHERE code_id = ?", code_id);
    }

    public boolean insert_date(product product) {
        return getWritableDatabase().insert("products", null, values(product)) != -1;
    }

    public boolean updateData(product product) {
        // values(product) has no id, so inserts get a new AUTOINCREMENT id and updates find the
        // row by the product's own id.
        return getWritableDatabase().update("products", values(product), "id = ?", new String[]{"" + product.getId()}) > 0;
    }

    private static ContentValues values(product product) {
        ContentValues values = new ContentValues();
        values.put("code_id", product.getCode_id());
        values.put("name", product.getName());
        values.put("description", product.getDescription());
        values.put("buyprice", product.getBuyprice());
        values.put("sellprice", product.getSellprice());
        values.put("quantity", product.getQuantity());
        values.put("expiredate", product.getExpiredate());
        values.put("itemid", product.getItemid());
        values.put("image", product.getImage());
        values.put("category", product.getCategory());
        values.put("sellprice2", product.getSellprice2());
        values.put("sellprice3", product.getSellprice3());
        return values;
    }

    /** Every local product. */
    public List<product> getallproducts() {
        List<product> products = new ArrayList<>();
        Cursor res = query("SELECT * FROM products");
        while (res.moveToNext()) {
            product item = new product();
            // Indexes follow the products column order in TABLES. Column 9 (image) is skipped, so
            // these products carry no image.
            item.setId(res.getInt(0));
            item.setCode_id(res.getString(1));
            item.setName(res.getString(2));
            item.setDescription(res.getString(3));
            item.setBuyprice(res.getDouble(4));
            item.setSellprice(res.getDouble(5));
            item.setQuantity(res.getDouble(6));
            item.setExpiredate(res.getString(7));
            item.setItemid(res.getInt(8));
            item.setCategory(res.getString(10));
            item.setSellprice2(res.getDouble(11));
            item.setSellprice3(res.getDouble(12));
            products.add(item);
        }
        res.close();
        return products;
    }

    public Cursor getomlabyid(String id) {
        return query("SELECT * FROM omla WHERE id = ?", id);
    }

    /** The id the next sales invoice row gets (invoice ids are these row ids). */
    public long getsellnextid() {
        Cursor res = query("SELECT seq FROM sqlite_sequence WHERE name = ?", "sellinvoices");
        // sqlite_sequence holds the highest id ever given, so deleted invoices still count.
        // Example: seq 41 gives 42; before any invoice has been inserted there is no row, and the
        // result is 1.
        long next = res.moveToFirst() ? res.getLong(0) + 1 : 1;
        res.close();
        return next;
    }

    public boolean insert_date(invoice invoice) {
        // zatca_send and zatca_error are not set here, so a new invoice starts with zatca_send 0
        // (the column default) and zatca_error null.
        ContentValues values = new ContentValues();
        values.put("invoice_id", invoice.getInvoice_id());
        values.put("date", invoice.getDate());
        values.put("discount", invoice.getDiscount());
        values.put("total", invoice.getTotal());
        values.put("afterdiscount", invoice.getAfterdiscount());
        values.put("value", invoice.getValue());
        values.put("kind", invoice.getKind());
        values.put("discount_kind", invoice.getDiscount_kind());
        values.put("notpaid", invoice.getNotpaid());
        values.put("cashier", invoice.getCashier());
        values.put("customer_name", invoice.getCustomer_name());
        return getWritableDatabase().insert("sellinvoices", null, values) != -1;
    }

    public boolean insert_date(sellproduct sellproduct) {
        ContentValues values = new ContentValues();
        values.put("invoice_id", sellproduct.getInvoice_id());
        values.put("quantity", sellproduct.getQuantity());
        values.put("code_id", sellproduct.getCode_id());
        values.put("name", sellproduct.getName());
        values.put("description", sellproduct.getDescription());
        values.put("sellprice", sellproduct.getSellprice());
        values.put("buyprice", sellproduct.getBuyprice());
        values.put("date", sellproduct.getDate());
        values.put("itemid", sellproduct.getItemid());
        return getWritableDatabase().insert("sellproducts", null, values) != -1;
    }

    public boolean insert_date(money money) {
        ContentValues values = new ContentValues();
        values.put("date", money.getDate());
        values.put("value", money.getValue());
        values.put("totalAfter", money.getTotalAfter());
        values.put("totalbefore", money.getTotalbefore());
        values.put("notes", money.getNotes());
        values.put("client_name", money.getClient_name());
        values.put("time", money.getTime());
        values.put("pay", money.getPay());
        values.put("notvalue", money.getNotvalue());
        return getWritableDatabase().insert("money", null, values) != -1;
    }

    /** Sets the stock quantity of the products with this name. */
    public boolean updateDatabyName(String name, double quantity) {
        ContentValues values = new ContentValues();
        values.put("quantity", quantity);
        // Every product row with this exact name gets the same quantity.
        return getWritableDatabase().update("products", values, "name = ?", new String[]{name}) > 0;
    }

    /** The cash-box entries in the order they were made; column 3 is the balance after each. */
    public Cursor getallTransactions() {
        // Ascending id is the order of insertion, so the last row holds the latest balance.
        return query("SELECT * FROM money ORDER BY id");
    }

    /** Records whether the invoice reached ZATCA (1) or not (0, with the gateway's answer). */
    public boolean updateSendInvoiceZatca(int id, int send, String error) {
        ContentValues values = new ContentValues();
        values.put("zatca_send", send);
        values.put("zatca_error", error);
        // Matched by the row id, not by invoice_id.
        return getWritableDatabase().update("sellinvoices", values, "id = ?", new String[]{"" + id}) > 0;
    }

    /** The product rows of a code; column 6 is its quantity in stock. */
    public Cursor getQuantites2(String code_id) {
        return query("SELECT * FROM products WHERE code_id = ?", code_id);
    }

    public boolean updateDatabycode_id(String code_id, double quantity) {
        ContentValues values = new ContentValues();
        values.put("quantity", quantity);
        // Like updateDatabyName, but every row sharing the code_id is set.
        return getWritableDatabase().update("products", values, "code_id = ?", new String[]{code_id}) > 0;
    }

    public Cursor getallsellinvoices() {
        return query("SELECT * FROM sellinvoices ORDER BY id DESC");
    }

    public Cursor getallbackinvoices() {
        return query("SELECT * FROM backinvoices ORDER BY id DESC");
    }

    public Cursor getallbackbuyinvoices() {
        return query("SELECT * FROM backbuyinvoices ORDER BY id DESC");
    }

    public Cursor getsellproduct(String invoice_id) {
        return query("SELECT * FROM sellproducts WHERE invoice_id = ?", invoice_id);
    }

    public Cursor getbackproduct(String invoice_id) {
        return query("SELECT * FROM backproducts WHERE invoice_id = ?", invoice_id);
    }

    public Cursor getbackBuyproduct(String invoice_id) {
        return query("SELECT * FROM backbuyproducts WHERE invoice_id = ?", invoice_id);
    }

    /** Records whether the return invoice reached ZATCA (1) or not (0, with the gateway's answer). */
    public boolean updateSendbackInvoiceZatca(int id, int send, String error) {
        ContentValues values = new ContentValues();
        values.put("zatca_send", send);
        values.put("zatca_error", error);
        return getWritableDatabase().update("backinvoices", values, "id = ?", new String[]{"" + id}) > 0;
    }

    public boolean deletesellProduct(String id) {
        return getWritableDatabase().delete("sellproducts", "id = ?", new String[]{id}) > 0;
    }

    public boolean updatesellproduct(String id, double quantity) {
        ContentValues values = new ContentValues();
        values.put("quantity", quantity);
        return getWritableDatabase().update("sellproducts", values, "id = ?", new String[]{id}) > 0;
    }

    public Cursor getQuantites(String name) {
        return query("SELECT * FROM products WHERE name = ?", name);
    }

    public Cursor getsellinvoicebyInvoiceId(String invoice_id) {
        return query("SELECT * FROM sellinvoices WHERE invoice_id = ?", invoice_id);
    }

    /** Sets the total of the sales invoice with this invoice_id. */
    public boolean updatesellinvoicebyName(String invoice_id, double total) {
        ContentValues values = new ContentValues();
        values.put("total", total);
        // Matched by invoice_id, not by the row id; every row with this invoice_id gets the total.
        return getWritableDatabase().update("sellinvoices", values, "invoice_id = ?", new String[]{invoice_id}) > 0;
    }

    /** The total of the sales invoice with this invoice_id, 0 when there is none. */
    public double gettotalbyid(String invoice_id) {
        Cursor res = query("SELECT total FROM sellinvoices WHERE invoice_id = ?", invoice_id);
        // When several rows share the invoice_id, the total comes from whichever row the query
        // returns first.
        double total = res.moveToFirst() ? res.getDouble(0) : 0;
        res.close();
        return total;
    }

    public boolean updateData(omla omla) {
        // Matched by the client id. Because omla has no key, every copy with this id is
        // overwritten.
        return getWritableDatabase().update("omla", values(omla), "id = ?", new String[]{omla.getId()}) > 0;
    }

    /** Every client, for the payment dialog's client list (column 1 is the name). */
    public Cursor getallomla() {
        return query("SELECT * FROM omla ORDER BY name");
    }

    /** The client's transactions (kept under the client's name) in the order they were stored. */
    public Cursor getomlatransactions(String name) {
        return query("SELECT * FROM omlatransactions WHERE name = ? ORDER BY rowid", name);
    }

    public boolean deleteomlatransaction(String id) {
        return getWritableDatabase().delete("omlatransactions", "id = ?", new String[]{id}) > 0;
    }

    /** The repair orders, newest first: id, date, customer name, device and fault, done (1 or 0). */
    public Cursor getallrepairs() {
        return query("SELECT * FROM repairs ORDER BY id DESC");
    }

    public boolean insert_repair(String date, String name, String notes, boolean done) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("name", name);
        values.put("notes", notes);
        // done is stored as 1 or 0, which the repair screens read back as the strings "1" and "0".
        values.put("done", done ? 1 : 0);
        return getWritableDatabase().insert("repairs", null, values) != -1;
    }

    public boolean updateRepair(String id, String name, String notes, boolean done) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("notes", notes);
        values.put("done", done ? 1 : 0);
        // No row with this id means 0 rows changed, and the result is false.
        return getWritableDatabase().update("repairs", values, "id = ?", new String[]{id}) > 0;
    }
}
