/*
 * Exercises GoogleMapActivity under Robolectric in each mode its intent extras select. open grants
 * location permissions, optionally seeds a last-known GPS fix, builds the activity, moves the
 * clock past the map's loading delay and captures the GoogleMap, so tests read its markers, camera
 * and circles. Markers are told apart by icon hue; a null icon marks the cluster markers, whose
 * titles are a count or a lone shop's name. choose, tap and click drive the place spinner, the
 * sector radio group, marker clicks and buttons, and each idles the looper so the resulting work
 * runs before the asserts.
 */
package com.telvevex.gyeonggilocalcurrency;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.telvevex.gyeonggilocalcurrency.Adapter.SearchResult;
import com.telvevex.gyeonggilocalcurrency.Map.GoogleMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The map as the app opens it: plain, single shop, alarm, list. Data: assets/csv/seongnam.csv. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapActivityTest {
    private static final String HALMAE = "할매칼국수", MYEONGDONG = "명동칼국수";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<GoogleMapActivity> controller;
    private GoogleMapActivity activity;
    private GoogleMap map;

    /**
     * Fix n has elapsed time n × 10^12 ns: n = 1 gives 1000 s and n = 2 gives 2000 s.
     */
    private static Location fix(double lat, double lon, int n) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(n * 1000_000_000_000L);   // 1000 s apart: past the 15 min interval
        return l;
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Replaces activity and controller on each call, so a test can reopen the map with other
     * extras. A fix seeded earlier stays as the last known one unless cleared explicitly.
     */
    private GoogleMapActivity open(Intent intent, Location last) {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        if (last != null) shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        activity = (controller = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup()).get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);   // onMapLoaded
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gMap)).getMapAsync(m -> map = m);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent intent() {
        return new Intent(app, GoogleMapActivity.class);
    }

    /** Markers of one hue; null: the cluster markers (default icon). */
    private List<Marker> markers(Float hue) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers())
            if (hue == null ? m.getIcon() == null : m.getIcon() != null && m.getIcon().getHue() == hue) found.add(m);
        return found;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(null)) titles.add(m.getTitle());
        return titles;
    }

    private void choose(String place, String sector) {
        Spinner spinner = activity.findViewById(R.id.spinner_place);
        // The position comes from the same string array the spinner shows; a place not in it
        // yields -1.
        spinner.setSelection(Arrays.asList(app.getResources().getStringArray(R.array.spinner_place)).indexOf(place));
        ShadowLooper.idleMainLooper();
        RadioGroup group = activity.findViewById(R.id.group_sector);
        for (int i = 0; i < group.getChildCount(); i++)
            if (((RadioButton) group.getChildAt(i)).getText().equals(sector)) group.getChildAt(i).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tap(String title) {
        // Calls the map's registered click listener directly for each cluster marker with that
        // title.
        for (Marker m : markers(null)) if (m.getTitle().equals(title)) map.getOnMarkerClickListener().onMarkerClick(m);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertDials(String phone) {
        // started() consumes the next recorded intent, so each dial check sees only the newest
        // start.
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    private static void assertAt(double lat, double lon, com.google.android.gms.maps.model.LatLng p) {
        // 1e-7 degrees is about a centimetre, so these checks need the exact coordinates.
        assertEquals(lat, p.latitude, 1e-7);
        assertEquals(lon, p.longitude, 1e-7);
    }

    /**
     * Coordinates are passed as strings; empty strings give a shop with no position.
     */
    private static SearchResult shop(String name, String lat, String lon) {
        return new SearchResult("일반음식점", name, "경기도 성남시", "031-000-0000", lat, lon, 0);
    }

    @Test
    public void plainMapShowsDefaultPlaceChoicesAndEachFixMovesTheBlueMarker() {
        open(intent(), null);
        // Before any fix there is a single hue-0 marker at the default point, with the camera at
        // zoom 7.
        assertEquals(1, map.getMarkers().size());
        assertAt(37.56, 126.97, markers(0f).get(0).getPosition());
        assertEquals(7f, map.getCameraPosition().zoom, 0f);
        Spinner place = activity.findViewById(R.id.spinner_place);
        assertEquals(32, place.getCount());
        assertEquals("성남시", place.getItemAtPosition(12));
        RadioGroup sectors = activity.findViewById(R.id.group_sector);
        assertEquals(12, sectors.getChildCount());
        assertEquals("카페/제과", ((RadioButton) sectors.getChildAt(1)).getText());

        for (int n = 1; n <= 2; n++) {
            // n = 1 puts the fix at 37.43 and n = 2 at 37.44. The marker count stays 1, so each
            // fix leaves one hue-240 marker and replaces the default one.
            shadowOf(locations()).simulateLocation(fix(37.42 + n / 100.0, 127.12, n));
            ShadowLooper.idleMainLooper();
            assertEquals(1, map.getMarkers().size());
            assertAt(37.42 + n / 100.0, 127.12, markers(240f).get(0).getPosition());
        }
        // The call permission answered, then home and back: the fixes move the marker again
        activity.onRequestPermissionsResult(34, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs a full pause-to-resume cycle so the map reacts to fixes again after returning.
        controller.pause().stop().restart().start().resume();
        shadowOf(locations()).simulateLocation(fix(37.45, 127.12, 3));
        ShadowLooper.idleMainLooper();
        assertAt(37.45, 127.12, markers(240f).get(0).getPosition());
    }

    @Test
    public void regionAndSectorSearchClustersItsShopsOrToastsNone() {
        open(intent(), fix(37.425, 127.1237, 1));
        choose("성남시", "일반음식점");
        assertEquals(Arrays.asList("2"), titles());   // the two shops 18 m apart
        // The camera centres on the shops at 37.424 and zoom 13, not on the seeded fix at 37.425.
        assertAt(37.424, 127.1237, map.getCameraPosition().target);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);

        choose("성남시", "카페/제과");   // both terms: 제과 shops 1.3 km apart
        assertEquals(Arrays.asList("여수베이커리", "우리밀빵집"), titles());

        choose("성남시", "편의점");
        // A sector with no shops only shows the "none" toast and leaves the previous two markers
        // in place.
        assertEquals(app.getString(R.string.SEARCHING_DATA_NONE), ShadowToast.getTextOfLatestToast());
        assertEquals(2, titles().size());

        choose("화성시", "약국");   // its third 약국 has no coordinates: left off the map
        assertEquals(Arrays.asList("온누리남양약국", "남양온누리약국"), titles());
    }

    @Test
    public void clusterTapZoomsInUpTo15ThenListsItsShopsWhoseButtonsWork() {
        shadowOf(app).grantPermissions(CALL_PHONE);
        open(intent(), fix(37.425, 127.1237, 1));
        choose("성남시", "일반음식점");
        // Each of the first three taps zooms in one level (14, 15, 16) around the same target,
        // without opening a dialog.
        for (float zoom = 14; zoom <= 16; zoom++) {
            tap("2");
            assertEquals(zoom, map.getCameraPosition().zoom, 0f);
            assertAt(37.424, 127.1237, map.getCameraPosition().target);
        }
        assertNull(ShadowDialog.getLatestDialog());
        tap("2");   // above 15 the two stay one cluster, listed
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.cluster_item_list);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        // The fix is 0.001° north of the shop, about 111 m, so the row name ends in "( 1xx m )".
        assertTrue(text(row, R.id.tvPlaceName), text(row, R.id.tvPlaceName).matches(HALMAE + "\\( 1\\d\\d m \\)"));
        assertEquals("일반음식점", text(row, R.id.tvSectorName));
        assertEquals("031-509-4763", text(row, R.id.tvPhone));
        assertEquals("경기도 성남시 중원구 성남대로 114", text(row, R.id.tvAddress));

        row.findViewById(R.id.btn_phonecall).performClick();
        assertDials("031-509-4763");

        row.findViewById(R.id.btn_favorites).performClick();
        assertEquals(app.getString(R.string.FAVORITE_ADD_ITEM_OK), ShadowToast.getTextOfLatestToast());
        // A favourite is stored as a JSON array of strings whose fields are joined by '=': name,
        // sector, address, phone, latitude and longitude.
        assertEquals("[\"할매칼국수=일반음식점=경기도 성남시 중원구 성남대로 114=031-509-4763=37.424=127.1237\"]",
                PreferenceManager.getDefaultSharedPreferences(app).getString("favorite_list", null));
        // Adding the same shop a second time is refused.
        row.findViewById(R.id.btn_favorites).performClick();
        assertEquals(app.getString(R.string.FAVORITE_ADD_ITEM_ERROR), ShadowToast.getTextOfLatestToast());

        // The second row's show-location button closes the list and puts a hue-120 marker on that
        // shop, with its distance in the info window.
        click(list.getChildAt(1).findViewById(R.id.btn_showLocation));
        assertFalse(dialog.isShowing());
        Marker green = markers(120f).get(0);
        assertAt(37.42415, 127.1238, green.getPosition());
        assertTrue(text(green.getInfoWindow(), R.id.nameTxt).startsWith(MYEONGDONG + "( "));
        assertEquals("031-919-2402", text(green.getInfoWindow(), R.id.mobileTxt));

        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);   // no fix yet
        open(intent(), null);
        choose("성남시", "일반음식점");
        // Three taps zoom to 16, and the fourth opens the list.
        for (int i = 0; i < 4; i++) tap("2");
        activity.OnListButtonClick("031-919-2402:" + MYEONGDONG);   // what the row's show-location button hands on (with no fix ClusterListView leaves the row unbound)
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no fix, the name carries no distance suffix, so the match is exact.
        assertEquals(MYEONGDONG, text(markers(120f).get(0).getInfoWindow(), R.id.nameTxt));
    }

    @Test
    public void loneShopTapOpensItsDialogWhoseCallButtonDials() {
        open(intent(), fix(37.425, 127.1237, 1));
        choose("성남시", "학원");
        tap("여수영어학원");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View body = dialog.findViewById(R.id.nameTxt).getRootView();
        // The name ends in a distance shown in km, "( 1.x km )".
        assertTrue(text(body, R.id.nameTxt).matches("여수영어학원\\( 1\\.\\d km \\)"));
        assertEquals("학원", text(body, R.id.sectorTxt));
        assertEquals("경기도 성남시 중원구 여수대로 2", text(body, R.id.addressTxt));
        assertEquals("031-628-4764", text(body, R.id.mobileTxt));

        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));   // no CALL_PHONE yet: asked
        assertEquals(CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_DIAL, started().getAction());   // the permission dialog
        shadowOf(app).grantPermissions(CALL_PHONE);
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertDials("031-628-4764");

        choose("성남시", "주유소");   // a shop with no phone: nothing to dial
        tap("GS칼텍스 여수주유소");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Nothing is started for a shop without a phone number.
        assertNull(started());
    }

    @Test
    public void singleShopModeOpensTheGreenMarkersInfoWindowWhoseCallButtonDials() {
        shadowOf(app).grantPermissions(CALL_PHONE);
        Intent one = intent().putExtra("location_find_item_one_lat", "37.424000").putExtra("location_find_item_one_lon", "127.123700")
                .putExtra("location_find_item_one_name", HALMAE).putExtra("location_find_item_one_sector", "일반음식점")
                .putExtra("location_find_item_one_add", "경기도 성남시 중원구 성남대로 114")
                .putExtra("location_find_item_one_phone", "031-509-4763");
        // The shop's coordinates arrive as strings in extras.
        open(one, null);   // no fix yet: the shop without its distance
        assertEquals(HALMAE, text(markers(120f).get(0).getInfoWindow(), R.id.nameTxt));
        open(one, fix(37.425, 127.1237, 1));
        Marker green = markers(120f).get(0);
        assertAt(37.424, 127.1237, green.getPosition());
        assertAt(37.424, 127.1237, map.getCameraPosition().target);
        // Single-shop mode centres on the shop at zoom 15.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        View window = green.getInfoWindow();
        assertTrue(text(window, R.id.nameTxt).matches(HALMAE + "\\( 1\\d\\d m \\)"));
        assertEquals("경기도 성남시 중원구 성남대로 114", text(window, R.id.addressTxt));

        // A finger on the window's call button, through the layout that holds the map
        View layout = activity.findViewById(R.id.map_relative_layout), button = window.findViewById(R.id.btnOne);
        // The window's offset plus the button's offset plus half its size gives the button's
        // centre in the coordinates of the layout that holds the map.
        float x = window.getLeft() + button.getLeft() + button.getWidth() / 2f;
        float y = window.getTop() + button.getTop() + button.getHeight() / 2f;
        // A down event and an up event 50 ms later at the same point make one tap, dispatched
        // through the layout as a real touch would be.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertDials("031-509-4763");
    }

    @Test
    public void alarmModeShowsSavedShopsWithinTheDistanceAndItsCircleThenBackGoesToMainScreen() {
        app.getSharedPreferences("alarm_save_place_sector", Context.MODE_PRIVATE).edit()   // as MainSubActivity saves them
                .putString("alarm_save_place", "성남시").putString("alarm_save_sector", "카페/제과")
                .putFloat("alarm_save_distance", 500f).putLong("alarm_save_time", 600000L)
                .putBoolean("alarm_save_on_off", true).commit();
        // search_result selects alarm mode; search_result_location carries "lat,lon" as one
        // string.
        open(intent().putExtra("search_result", true).putExtra("search_result_location", "37.41116,127.132736"),
                fix(37.4112, 127.1327, 1));
        assertEquals(Arrays.asList("여수베이커리"), titles());   // 우리밀빵집 is 1.3 km off
        List<Circle> circles = map.getCircles();
        assertEquals(1, circles.size());
        // The circle is centred on the fix (37.4112, 127.1327), not on the extra's 37.41116, which
        // lies outside the 1e-7 tolerance. Its radius is the saved 500 m.
        assertAt(37.4112, 127.1327, circles.get(0).getCenter());
        assertEquals(500.0, circles.get(0).getRadius(), 0);
        assertEquals(0xFFEA3535, circles.get(0).getStrokeColor());

        // In alarm mode, back finishes the map and starts MainSubActivity.
        activity.onBackPressed();
        assertEquals(MainSubActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // a saved sector one of whose shops has no coordinates: the others still show
        app.getSharedPreferences("alarm_save_place_sector", Context.MODE_PRIVATE).edit()
                .putString("alarm_save_place", "화성시").putString("alarm_save_sector", "약국").commit();
        open(intent().putExtra("search_result", true).putExtra("search_result_location", "37.199782,126.827453"),
                fix(37.1998, 126.8275, 2));
        assertEquals(Arrays.asList("온누리남양약국"), titles());   // 남양온누리약국 is 1.1 km off
    }

    @Test
    public void listModeClustersTheGivenShops() {
        ArrayList<SearchResult> shops = new ArrayList<>(Arrays.asList(shop(HALMAE, "37.424000", "127.123700"),
                shop(MYEONGDONG, "37.424150", "127.123800"), shop("여수베이커리", "37.411160", "127.132736"), shop("좌표없음", "", "")));
        open(intent().putParcelableArrayListExtra("search_result_array_data", shops), fix(37.425, 127.1237, 1));
        // The two shops 0.00015° apart (about 17 m) merge into "2", the bakery stands alone, and
        // the shop without coordinates gets no marker.
        assertEquals(Arrays.asList("2", "여수베이커리"), titles());
        // List mode centres on the fix at zoom 15, unlike region search, which centred on the
        // shops at 13.
        assertAt(37.425, 127.1237, map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void clusterListRowScrolledToAShopWithNoPhoneShowsNoneOfAnothers() {   // the cluster list on the list mode's shops
        ArrayList<SearchResult> shops = new ArrayList<>();
        // Six shops share one point; the last has an empty phone number.
        for (int i = 0; i < 5; i++) shops.add(shop("S" + i, "37.4240", "127.1237"));
        shops.add(new SearchResult("주유소", "C", "경기도 성남시", "", "37.4240", "127.1237", 0));
        open(intent().putParcelableArrayListExtra("search_result_array_data", shops), null);
        tap("6");
        // The first tap zooms from 15 to 16; the second, above 15, opens the list.
        tap("6");   // above 15: listed
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.cluster_item_list);
        while (list.getLastVisiblePosition() < 5) list.scrollListBy(100);   // C's row is a reused one
        // Child views are numbered from the first visible row, so adapter position 5 maps to index
        // 5 − first visible position.
        View row = list.getChildAt(5 - list.getFirstVisiblePosition());
        assertEquals("C", text(row, R.id.tvPlaceName));   // no location known: no distance
        // The reused row must show C's empty phone number, not the one left from the shop it
        // showed before.
        assertEquals("", text(row, R.id.tvPhone));
    }

    @Test
    public void homeMenuLeavesThePlainMapButTakesTheAlarmMapToMainScreen() {
        // From the plain map, home only finishes the activity and starts nothing.
        shadowOf(open(intent(), null)).clickMenuItem(R.id.map_menu_go_home);
        assertTrue(activity.isFinishing());
        assertNull(started());

        open(intent().putExtra("search_result", true).putExtra("search_result_location", "37.41116,127.132736"), null);
        shadowOf(activity).clickMenuItem(R.id.map_menu_go_home);
        assertEquals(MainSubActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeShopsGroupFarOnesStandApartZoomingInSplitsAndTapsDiffer() {
        ArrayList<SearchResult> shops = new ArrayList<>(Arrays.asList(shop("A", "37.4000", "127.1000"),
                shop("B", "37.4009", "127.1000"), shop("C", "37.4100", "127.1000")));   // B 100 m, C 1.1 km off A
        open(intent().putParcelableArrayListExtra("search_result_array_data", shops), fix(37.4, 127.1, 1));
        // B lies 0.0009° from A (about 100 m) and merges with it into "2"; C lies 0.01° away
        // (about 1.1 km) and stays alone.
        assertEquals(Arrays.asList("2", "C"), titles());

        tap("C");   // a lone shop: its dialog, the camera stays
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.nameTxt).getRootView(), R.id.nameTxt).startsWith("C( "));
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        tap("2");   // a group: one level in, where 100 m no longer groups
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        // One zoom level in, all three shops get their own markers.
        assertEquals(Arrays.asList("A", "B", "C"), titles());
    }
}
