/*
 * Collects helpers the Robolectric tests share: clearing FileProvider's cached roots, clicking a
 * view by its text, and reading a database value synchronously by idling the main looper.
 */
package com.brinero.sharedpos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What several tests need. */
public class TestData {

    /** FileProvider keeps the roots it read first, and each test has its own external storage. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field reached by reflection; clearing it makes the next
        // getUriForFile read the roots afresh.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Clicks the view of the activity that shows this text. */
    public static void click(Activity activity, String text) {
        // find returns null when no view shows the text, and the test then fails here with a
        // NullPointerException.
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    private static View find(View view, String text) {
        // Matches the whole text exactly; the first match found depth-first wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The raw value at path in the Firebase stand-in. */
    public static Object value(String path) {
        // A one-element array lets the anonymous listener hand its value out.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs the queued main-thread work so the listener has fired before returning. If it
        // hasn't, the result is null.
        shadowOf(getMainLooper()).idle();
        return out[0];
    }
}
