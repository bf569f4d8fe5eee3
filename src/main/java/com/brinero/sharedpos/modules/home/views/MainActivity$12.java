package com.brinero.sharedpos.modules.home.views;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.modules.store.models.product;
import com.brinero.sharedpos.modules.store.models.product2;

import java.util.List;

/**
 * Mirrors the product node into the local table. Quantity, image and local id come from an
 * existing local row, so local stock survives the refresh.
 */
class MainActivity$12 implements ValueEventListener {
    List productsList;
    MainActivity mainActivity;
    ProgressDialog progressDialog;

    MainActivity$12(MainActivity mainActivity, List list, ProgressDialog progressDialog) {
        this.mainActivity = mainActivity;
        this.productsList = list;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The list is shared with the caller and refilled on each snapshot.
        if (productsList.size() > 0) {
            productsList.clear();
        }

        //looping through all the nodes in Firebase database
        for (final DataSnapshot noteDataSnapshot : dataSnapshot.getChildren()) {
            product2 products = noteDataSnapshot.getValue(product2.class);

            productsList.add(products);

        }
        if (productsList.size() > 0) {
            for (int j = 0; j < productsList.size(); j++) {

                product pro = new product();
                pro.setCode_id(((product2) productsList.get(j)).getCode_id());
                pro.setName(((product2) productsList.get(j)).getName());
                pro.setDescription(((product2) productsList.get(j)).getDescription());
                pro.setBuyprice(price(((product2) productsList.get(j)).getBuyprice()));
                pro.setSellprice(price(((product2) productsList.get(j)).getSellprice()));

                // Quantity starts at 0 and is overwritten only when a local row already exists, so
                // new products start with zero stock.
                pro.setQuantity(0);
                pro.setExpiredate(((product2) productsList.get(j)).getExpiredate());
                pro.setItemid(0);
                pro.setCategory(((product2) productsList.get(j)).getCategory());
                pro.setSellprice2(price(((product2) productsList.get(j)).getSellprice2()));
                pro.setSellprice3(price(((product2) productsList.get(j)).getSellprice3()));


                Cursor res = mainActivity.db.getproductbycodeid(((product2) productsList.get(j)).getCode_id());
                if (res != null && res.getCount() > 0) {

                    while (res.moveToNext()) {
                        // Columns 9, 0 and 6 hold the image, id and quantity. Every local row with
                        // this code id gets its own update.
                        byte[] imgByte = res.getBlob(9);
                        pro.setImage(imgByte);
                        pro.setId(res.getInt(0));
                        pro.setQuantity(res.getDouble(6));
                        mainActivity.db.updateData(pro);
                    }

                } else {
                    // first time
                    try {
                        // A failed insert is logged and skipped so the remaining products are
                        // still processed.
                        mainActivity.db.insert_date(pro);
                    } catch (Exception e) {
                        Log.d("addproduct", "" + e);
                    }
                }
                if (res != null) res.close();
                if (j == productsList.size() - 1) {
                    progressDialog.dismiss();

                    Toast.makeText(mainActivity, "تم تحديث بيانات المنتجات بنجاح ..", Toast.LENGTH_SHORT).show();
                }


            }

            // The dialog was already dismissed at the last item, so this second dismiss is
            // guarded.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        } else {

            progressDialog.dismiss();
            Toast.makeText(mainActivity, " بيانات المنتجات فارغه ..", Toast.LENGTH_SHORT).show();
        }

    }

    /** A price the record leaves out or empty counts as 0. */
    private static double price(String value) {
        return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(mainActivity.getBaseContext(), "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        mainActivity.dialog.dismiss();
    }


}
