/*
 * Checks the representatives' map screen under Robolectric. Location rows put under the admin's
 * Locations path become markers, spinner entries and a polyline of today's history on a mocked
 * GoogleMap. setUp stubs the Play services static factories and builds the activity. Each test
 * puts rows, then calls mapReady, which hands over the map and runs the main looper so the
 * database answers arrive. Map calls are then checked with Mockito captors, and one test feeds
 * locations through the home screen's sharing path instead of put.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import static com.brinero.sharedpos.modules.dashboard.views.MandoobMonitorTest.put;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.login.models.User;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MandoobLocationsTest {

    MockedStatic<BitmapDescriptorFactory> icons;
    MockedStatic<CameraUpdateFactory> camera;
    /**
     * RETURNS_DEEP_STUBS makes addMarker, addPolyline and other map calls return mocks instead of
     * null, so code using their results keeps running.
     */
    GoogleMap map = mock(GoogleMap.class, RETURNS_DEEP_STUBS);
    mandooblocations activity;

    @Before
    public void setUp() {
        // Resetting keeps one test's location rows from reaching the next.
        FirebaseDatabase.reset();
        adminmodel admin = new adminmodel();
        admin.setId("A1");
        SheredPrefranseHelper.addAdminData(RuntimeEnvironment.getApplication(), admin);
        // Play services are absent here: the factories the map code calls are stubbed.
        icons = mockStatic(BitmapDescriptorFactory.class);
        camera = mockStatic(CameraUpdateFactory.class);
        activity = Robolectric.buildActivity(mandooblocations.class).setup().get();
    }

    @After
    public void tearDown() {
        // A static mock stays registered on the thread until closed. Without closing, the next
        // test's mockStatic of the same class would fail.
        icons.close();
        camera.close();
    }

    void mapReady() {
        // onMapReady is called directly because no real map loads here; idling then delivers the
        // queued database answers.
        activity.onMapReady(map);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsRepMarkersAndTodaysTrack() {
        Date now = new Date();
        put("Locations/A1/011", "name", "احمد", "lat", "30.1", "lng", "31.2",
                "time", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(now));
        // 012 has an empty name and an old time, and 013 has a lat that is not a number, so each
        // takes a different path from 011.
        put("Locations/A1/012", "name", "", "lat", "30.5", "lng", "31.5", "time", "01-01-2020 10:00:00");
        put("Locations/A1/013", "name", "بلا موقع", "lat", "x");
        // History is keyed by today's date in dd-MM-yyyy, and the three points below form today's
        // track.
        String history = "Locations/A1/011/history/" + new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(now);
        put(history + "/1", "lat", "30.0", "lng", "31.0");
        put(history + "/2", "lat", "30.05", "lng", "31.1");
        put(history + "/3", "lat", "30.1", "lng", "31.2");
        mapReady();

        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        ArgumentCaptor<MarkerOptions> markers = ArgumentCaptor.forClass(MarkerOptions.class);
        // Only two markers are drawn, because 013's unparsable lat gives none.
        verify(map, times(2)).addMarker(markers.capture());
        // Marker order is not fixed, so the marker titled احمد is found by its title.
        MarkerOptions first = markers.getAllValues().get(0).getTitle().equals("احمد")
                ? markers.getAllValues().get(0) : markers.getAllValues().get(1);
        assertEquals(30.1, first.getPosition().latitude, 1e-9);
        assertEquals("آخر تحديث : " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(now),
                first.getSnippet());
        // The freshly updated rep gets a green marker, and the one with the old time an orange
        // one.
        icons.verify(() -> BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        icons.verify(() -> BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));

        Spinner reps = activity.findViewById(R.id.rep_spinner);
        // Three entries: the two reps with markers plus the entry at position 0. The unnamed rep
        // is listed by its phone 012.
        assertEquals(3, reps.getCount());
        // The reps' order is not fixed, so احمد sits at 1 or 2 and 012 at the other position, 3 -
        // ahmed.
        int ahmed = reps.getItemAtPosition(1).equals("احمد") ? 1 : 2;
        assertEquals("012", reps.getItemAtPosition(3 - ahmed));
        reps.setSelection(ahmed);
        shadowOf(Looper.getMainLooper()).idle();

        ArgumentCaptor<PolylineOptions> track = ArgumentCaptor.forClass(PolylineOptions.class);
        // Each selection draws the track again over the removed one; the last one is shown.
        verify(map, atLeastOnce()).addPolyline(track.capture());
        List<?> points = track.getValue().getPoints();
        assertEquals(3, points.size());
        // ARGB colour the track is drawn with.
        assertEquals(0xFFF44336, track.getValue().getColor());
        assertEquals("خط السير اليوم : 3 نقطه", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedLocationsShowOnTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        // With no admin but a rep saved, the home screen acts for rep 011 under admin A1.
        SheredPrefranseHelper.addAdminData(app, null);
        User rep = new User();
        rep.setPhone("011");
        rep.setName("احمد");
        rep.setAdminid("A1");
        SheredPrefranseHelper.addUserData(app, rep);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // share_location can start location updates because fine location was granted above.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.share_location).performClick();
        assertEquals("تم تفعيل مشاركه الموقع", ShadowToast.getTextOfLatestToast());
        // noon today: both points fall on the day whose track the map reads
        long now = java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30 + i / 10.0);
            fix.setLongitude(31);
            fix.setTime(now + i * 1000);
            // Two locations a minute apart on the elapsed clock, at latitude 30.0 and then 30.1.
            fix.setElapsedRealtimeNanos(i * 60_000_000_000L);
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        mapReady();

        ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
        // One marker is drawn, at the rep's latest location, 30.1.
        verify(map).addMarker(marker.capture());
        assertEquals("احمد", marker.getValue().getTitle());
        assertEquals(30.1, marker.getValue().getPosition().latitude, 1e-9);
        ((Spinner) activity.findViewById(R.id.rep_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ArgumentCaptor<PolylineOptions> track = ArgumentCaptor.forClass(PolylineOptions.class);
        verify(map, atLeastOnce()).addPolyline(track.capture());
        // Both locations landed in today's history, giving a two-point track.
        assertEquals(2, track.getValue().getPoints().size());
    }

    @Test
    public void aRepsMoveKeepsTheChosenRepsView() {
        put("Locations/A1/011", "name", "احمد", "lat", "30.1", "lng", "31.2", "time", "01-01-2020 10:00:00");
        put("Locations/A1/012", "name", "علي", "lat", "30.5", "lng", "31.5", "time", "01-01-2020 10:00:00");
        mapReady();
        ((Spinner) activity.findViewById(R.id.rep_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Recorded map calls are cleared so that only the calls after the move are checked.
        clearInvocations(map);
        put("Locations/A1/011", "name", "احمد", "lat", "30.2", "lng", "31.2", "time", "01-01-2020 10:05:00");
        shadowOf(Looper.getMainLooper()).idle();
        // With a rep chosen, a rep's move must not animate the camera away from the chosen rep's
        // view.
        verify(map, never()).animateCamera(any());
    }

    @Test
    public void noLocationsShowsToast() {
        mapReady();
        assertEquals("لا توجد مواقع بعد - اطلب من المناديب تفعيل مشاركه الموقع من الصفحه الرئيسيه",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedReadShowsErrorToast() {
        // deny makes reads of Locations fail, so the screen must show its error toast and hide the
        // progress.
        FirebaseDatabase.deny("Locations");
        mapReady();
        assertEquals("حدث خطأ في ارجاع البيانات حاول مره اخري !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }
}
