/*
 * Sets up a single camera decode in onCreate and runs the camera only between onResume and
 * onPause. On the first result it writes the text out and closes the activity.
 */
package com.brinero.sharedpos.modules.scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.oil.view.oilprice;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Reads one code with the camera and hands it to the screen named by the "activity" extra
 * ("oil": the client id field of oilprice), then closes.
 */
public class scanner extends AppCompatActivity {
    DecoratedBarcodeView barcodeView;
    /**
     * Stays empty when the extra is missing, so a scan then only closes the screen.
     */
    String activity = "";

    public final BarcodeCallback callback = result -> {
        if ("oil".equals(activity)) {
            // client_id is a static view field of oilprice, so the text lands in whichever view
            // that screen last stored there.
            oilprice.client_id.setText(result.getText());
        }
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        if (getIntent().getStringExtra("activity") != null) {
            activity = getIntent().getStringExtra("activity");
        }
        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.decodeSingle(callback);
        // Below API 23 the permission is granted at install, so the check and request run only on
        // newer versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
