package com.brinero.sharedpos.modules.login.views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.login.models.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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

    /** A phone that is already a user's is refused, so no other shop is overwritten. */
    public void add_shop(View view) {
        String shopName = name.getText().toString().trim();
        String shopPhone = phone.getText().toString().trim();
        if (shopName.isEmpty() || shopPhone.isEmpty()) {
            Toast.makeText(this, "ادخل اسم الفرع ورقم الهاتف !", Toast.LENGTH_SHORT).show();
            return;
        }
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users").child(shopPhone);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Toast.makeText(addnewshop.this, "رقم الهاتف مسجل من قبل !", Toast.LENGTH_SHORT).show();
                    return;
                }
                User user = new User();
                user.setName(shopName);
                user.setPhone(shopPhone);
                user.setAdminid(SheredPrefranseHelper.getAdminData(addnewshop.this).getId());
                reference.setValue(user).addOnSuccessListener(v -> {
                    Toast.makeText(addnewshop.this, "تم اضافة الفرع", Toast.LENGTH_SHORT).show();
                    finish();
                }).addOnFailureListener(e -> Toast.makeText(addnewshop.this, "حدث خطأ في الحفظ حاول مره اخري !", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(addnewshop.this, "حدث خطأ في ارجاع البيانات حاول مره اخري !", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
