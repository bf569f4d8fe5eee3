/*
 * Creates a shop account from two text fields. Both must be non-empty after trimming. A User
 * holding the name, the phone and the stored admin's id is then written to Users/<phone>, and the
 * screen closes only once that write succeeds.
 */
package com.brinero.sharedpos.modules.login.views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.login.models.User;
import com.google.firebase.database.FirebaseDatabase;

/** Adds a shop of the signed-in admin: Users/<phone> with its name, phone and the admin's id. */
public class addnewshop extends AppCompatActivity {
    EditText name, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnewshop);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
    }

    public void add_shop(View view) {
        String shopName = name.getText().toString().trim();
        String shopPhone = phone.getText().toString().trim();
        if (shopName.isEmpty() || shopPhone.isEmpty()) {
            Toast.makeText(this, "ادخل اسم الفرع ورقم الهاتف !", Toast.LENGTH_SHORT).show();
            return;
        }
        User user = new User();
        user.setName(shopName);
        user.setPhone(shopPhone);
        user.setAdminid(SheredPrefranseHelper.getAdminData(this).getId());
        // The phone is the child key, so adding a shop whose phone already exists replaces that
        // record through setValue. On failure the screen stays open with its input, so the user
        // can try again.
        FirebaseDatabase.getInstance().getReference("Users").child(shopPhone).setValue(user).addOnSuccessListener(v -> {
            Toast.makeText(this, "تم اضافة الفرع", Toast.LENGTH_SHORT).show();
            finish();
        }).addOnFailureListener(e -> Toast.makeText(this, "حدث خطأ في الحفظ حاول مره اخري !", Toast.LENGTH_SHORT).show());
    }
}
