/*
 * Shows each sales rep's last known position as a live map marker, read from Firebase under
 * Locations/<adminid>, and lets the user pick a rep from a searchable spinner to zoom in on them
 * and draw today's route. onCreate installs the initial spinner adapter and requests the map.
 * onMapReady then attaches a value listener whose every update rebuilds repLocations, reconciles
 * the markers, rebuilds the spinner only when the rep list changed, and zooms once on the first
 * non-empty load. repNames and repPhones are parallel arrays indexed by spinner position, and
 * onRepSelected and drawTodayTrack map positions back to phones through them.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.utils.SearchableSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class mandooblocations extends AppCompatActivity implements OnMapReadyCallback {

    GoogleMap map;
    SearchableSpinner repSpinner;
    ProgressBar progress;

    DatabaseReference locationsRef;
    ValueEventListener locationsListener;

    /**
     * Cleared and refilled on every snapshot. markers, also keyed by phone, survives across
     * snapshots, so existing markers are moved instead of being recreated.
     */
    final Map<String, RepLocation> repLocations = new HashMap<>();
    final Map<String, Marker> markers = new HashMap<>();

    // spinner
    String[] repNames = {"الكل"};
    /**
     * Index 0 is the all-reps entry with a null phone, so every position above 0 maps to a rep's
     * phone in repPhones.
     */
    String[] repPhones = {null};

    /**
     * The single route polyline on the map; it is removed before any new selection or new route is
     * drawn.
     */
    Polyline currentTrack;

    /**
     * Makes the automatic zoom over all reps happen only on the first non-empty snapshot, so later
     * live updates leave the camera where the user put it.
     */
    boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandooblocations);

        repSpinner = findViewById(R.id.rep_spinner);
        progress = findViewById(R.id.progress);

        // Gives the spinner its single first entry before any data arrives, so position 0 is valid
        // from the start.
        setRepAdapter();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Everything that needs the map or Firebase waits for the onMapReady callback this request
        // triggers.
        if (mapFragment != null) mapFragment.getMapAsync(this);
    }

    public void go_home(View view) {
        onBackPressed();
    }

    /**
     * Stored admin data takes precedence and yields its own id; otherwise the stored user's admin
     * id is used; null if neither is stored.
     */
    private String adminId() {
        if (SheredPrefranseHelper.getAdminData(this) != null)
            return SheredPrefranseHelper.getAdminData(this).getId();
        if (SheredPrefranseHelper.getUserData(this) != null)
            return SheredPrefranseHelper.getUserData(this).getAdminid();
        return null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        String adminid = adminId();
        // Returning here leaves both the Firebase listener and the spinner selection handler
        // unset; the null check in onDestroy allows for this.
        if (adminid == null) {
            progress.setVisibility(View.GONE);
            Toast.makeText(this, "لا يوجد بيانات مستخدم !", Toast.LENGTH_LONG).show();
            return;
        }

        // Listener كامل على Locations/<adminid> يجيب كل المناديب مع name + lat + lng + time
        locationsRef = FirebaseDatabase.getInstance().getReference("Locations").child(adminid);

        locationsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                progress.setVisibility(View.GONE);

                // نمسح القديم ونعيد بناء الخريطة بالكامل
                repLocations.clear();

                // Each child key is a rep's phone. If lat or lng is missing, str returns "",
                // parseDouble throws, and that rep is skipped instead of being plotted at 0,0.
                for (DataSnapshot repSnap : snapshot.getChildren()) {
                    try {
                        RepLocation rl = new RepLocation();
                        rl.phone = repSnap.getKey();
                        // name + lat + lng + time داخل كل phone
                        rl.name = str(repSnap, "name");
                        rl.time = str(repSnap, "time");
                        rl.lat = Double.parseDouble(str(repSnap, "lat"));
                        rl.lng = Double.parseDouble(str(repSnap, "lng"));
                        if (rl.name.isEmpty()) rl.name = rl.phone;
                        repLocations.put(rl.phone, rl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Markers are reconciled before the spinner, so they are current when a selection
                // restored by refreshSpinner looks them up.
                refreshMarkers();
                refreshSpinner();

                // أول مرة بس نعمل zoom يلم كل المناديب
                if (firstLoad && !repLocations.isEmpty()) {
                    firstLoad = false;
                    zoomToAll();
                }

                // This shows on every update that yields no valid rep, not only the first.
                if (repLocations.isEmpty()) {
                    Toast.makeText(mandooblocations.this,
                            "لا توجد مواقع بعد - اطلب من المناديب تفعيل مشاركه الموقع من الصفحه الرئيسيه",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Only the progress bar and a message are updated; the listener is not attached
                // again.
                progress.setVisibility(View.GONE);
                Toast.makeText(mandooblocations.this,
                        "حدث خطأ في ارجاع البيانات حاول مره اخري !",
                        Toast.LENGTH_SHORT).show();
            }
        };
        locationsRef.addValueEventListener(locationsListener);

        // لما يختار مندوب معين من الـ spinner → يوريك خط سيره اليوم
        repSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onRepSelected(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * A missing child gives "" rather than null, so callers can call isEmpty and let parseDouble
     * fail into their catch. Numeric values come back through String.valueOf, e.g. 30.5 becomes
     * "30.5".
     */
    private String str(DataSnapshot snap, String key) {
        Object o = snap.child(key).getValue();
        return o == null ? "" : String.valueOf(o);
    }

    /**
     * Parses the time in the device's default time zone and treats it as fresh when it is at most
     * 20 minutes (1,200,000 ms) old. A stamp of 10:00:00 is fresh at 10:19 and stale at 10:21.
     * Empty or unparseable text is stale, and a future time gives a negative difference and counts
     * as fresh.
     */
    private boolean isFresh(String time) {
        try {
            SimpleDateFormat fmt =
                    new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            Date d = fmt.parse(time);
            if (d == null) return false;
            return (System.currentTimeMillis() - d.getTime()) <= 20L * 60 * 1000;
        } catch (Exception e) { return false; }
    }

    /** ينشئ/يحدّث صنفه بدل ما يشيلهم وينشئهم من جديد كل مرة */
    private void refreshMarkers() {
        if (map == null) return;

        for (RepLocation rl : repLocations.values()) {
            LatLng pos = new LatLng(rl.lat, rl.lng);
            // Green marks a fresh position and orange a stale one, so the color is recomputed on
            // every update even when the rep has not moved.
            float color = isFresh(rl.time) ? BitmapDescriptorFactory.HUE_GREEN : BitmapDescriptorFactory.HUE_ORANGE;

            Marker m = markers.get(rl.phone);
            if (m == null) {
                // أول مرة نعمل الماركر
                m = map.addMarker(new MarkerOptions()
                        .position(pos)
                        .title(rl.name)
                        .snippet("آخر تحديث : " + rl.time)
                        .icon(BitmapDescriptorFactory.defaultMarker(color)));
                markers.put(rl.phone, m);
            } else {
                // موجود فعلا → نحدّث الموقع/اللون بس
                m.setPosition(pos);
                m.setTitle(rl.name);
                m.setSnippet("آخر تحديث : " + rl.time);
                m.setIcon(BitmapDescriptorFactory.defaultMarker(color));
            }
        }

        // نشيل الماركرات لأي رقم اختفى (مندوب مسح/غاب)
        List<String> toRemove = new ArrayList<>();
        for (String phone : markers.keySet()) {
            if (!repLocations.containsKey(phone)) toRemove.add(phone);
        }
        for (String phone : toRemove) {
            Marker m = markers.remove(phone);
            if (m != null) m.remove();
        }
    }

    /** يبني الـ spinner من نفس الـ map → "الكل" + المناديب اللي ليهم موقع فعلا */
    private void refreshSpinner() {
        // نحفظ اللي متختار عشان لو الـ spinner اتبني تاني
        int oldPos = repSpinner.getSelectedItemPosition();
        // The phone is captured before the adapter is replaced, because the new adapter resets the
        // selection.
        String oldPhone = (repPhones != null && oldPos > 0 && oldPos < repPhones.length)
                ? repPhones[oldPos] : null;

        List<String> names = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        names.add("الكل");
        phones.add(null);

        // Rep order follows HashMap iteration and is not sorted.
        for (RepLocation rl : repLocations.values()) {
            names.add(rl.name);
            phones.add(rl.phone);
        }
        // A move of the same reps keeps the adapter, since a new one selects the rep again.
        if (names.equals(Arrays.asList(repNames)) && phones.equals(Arrays.asList(repPhones))) return;

        repNames = names.toArray(new String[0]);
        repPhones = phones.toArray(new String[0]);
        setRepAdapter();

        // نرجع نفس الـ selection
        if (oldPhone != null) {
            // The selection is restored by phone rather than by index, because indexes shift when
            // reps appear or disappear. If the rep is gone, nothing is restored.
            for (int i = 0; i < repPhones.length; i++) {
                if (oldPhone.equals(repPhones[i])) {
                    repSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void setRepAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, repNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repSpinner.setAdapter(adapter);
    }

    /** لما يختار مندوب → zoom لموقعه + رسم خط سيره اليوم (من /history/<dd-MM-yyyy>) */
    private void onRepSelected(int position) {
        if (map == null) return;

        // امسح خط السير القديم
        if (currentTrack != null) {
            currentTrack.remove();
            currentTrack = null;
        }

        if (repPhones == null || position <= 0 || position >= repPhones.length) {
            // "الكل" → يرجع يلم الكل
            zoomToAll();
            return;
        }

        String phone = repPhones[position];
        RepLocation rl = repLocations.get(phone);
        // The phone can be missing here when the latest snapshot dropped it; the method returns
        // with the route already cleared.
        if (rl == null) return;

        // 1) zoom لموقع المندوب
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(rl.lat, rl.lng), 14f));
        Marker m = markers.get(phone);
        if (m != null) m.showInfoWindow();

        // 2) رسم خط سيره اليوم
        drawTodayTrack(phone);
    }

    /** يقرأ /Locations/<adminid>/<phone>/history/<dd-MM-yyyy> ويرسم نقاطه خط */
    private void drawTodayTrack(final String phone) {
        String adminid = adminId();
        if (adminid == null) return;

        // Uses the device's current date with US locale, so the history key is built with ASCII
        // digits.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());

        DatabaseReference hRef = FirebaseDatabase.getInstance().getReference("Locations")
                .child(adminid).child(phone).child("history").child(today);

        // A one-time read, so a drawn route does not grow while it is being viewed; selecting the
        // rep again reads it afresh.
        hRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<LatLng> points = new ArrayList<>();
                // Each child is one recorded point, in the order Firebase returns them; a point
                // without a numeric lat or lng is skipped.
                for (DataSnapshot p : snapshot.getChildren()) {
                    try {
                        double lat = Double.parseDouble(str(p, "lat"));
                        double lng = Double.parseDouble(str(p, "lng"));
                        points.add(new LatLng(lat, lng));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Selections can change while this read is pending: a reply for a rep who is no
                // longer selected is dropped, and the track is cleared again so at most one
                // polyline is ever shown.
                int pos = repSpinner.getSelectedItemPosition();
                // repPhones may also have been rebuilt by a snapshot during the read, so the phone
                // is checked again rather than trusting the old position.
                if (pos <= 0 || pos >= repPhones.length || !phone.equals(repPhones[pos])) return;
                if (currentTrack != null) {
                    currentTrack.remove();
                    currentTrack = null;
                }

                // A line needs at least two points, so zero or one point leads to the no-route
                // message.
                if (points.size() >= 2 && map != null) {
                    currentTrack = map.addPolyline(new PolylineOptions()
                            .addAll(points)
                            .width(8f)
                            .color(0xFFF44336));
                    Toast.makeText(mandooblocations.this,
                            "خط السير اليوم : " + points.size() + " نقطه",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mandooblocations.this,
                            "لا يوجد خط سير مسجل اليوم لهذا المندوب",
                            Toast.LENGTH_SHORT).show();
                }
            }
            // A failed read is ignored silently: no route and no message.
            @Override public void onCancelled(DatabaseError error) { }
        });
    }

    /** يعمل zoom يلم كل الماركرات */
    private void zoomToAll() {
        if (map == null || repLocations.isEmpty()) return;
        try {
            // The bounds of a single point have no extent, so a fixed zoom of 13 centred on that
            // rep is used instead.
            if (repLocations.size() == 1) {
                RepLocation only = repLocations.values().iterator().next();
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(only.lat, only.lng), 13f));
                return;
            }
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (RepLocation rl : repLocations.values()) {
                b.include(new LatLng(rl.lat, rl.lng));
            }
            // Applies 120 px of padding around the bounds; the catch below absorbs any camera
            // failure, so the zoom is simply skipped.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 120));
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops snapshot callbacks from reaching this destroyed activity. It
        // is only attempted if onMapReady attached one.
        if (locationsRef != null && locationsListener != null)
            locationsRef.removeEventListener(locationsListener);
    }

    /** بيان عن كل مندوب */
    private static class RepLocation {
        String phone;
        String name;
        String time;
        double lat;
        double lng;
    }
}
