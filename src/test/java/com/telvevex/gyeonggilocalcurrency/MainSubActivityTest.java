/*
 * Exercises the main search screen end to end under Robolectric. Helpers start the activity,
 * optionally granting location and fixing the last known GPS position, then tap grid cells, click
 * buttons and read views, idling the main looper after each action so posted work has run. Tests
 * cover switching between the place, sector and search panels, results ordered by distance, the
 * row buttons for dialing, map and favourites, the favourites dialog, menu items, the double-back
 * exit and the location permission flow. Favourites are read back from default shared preferences
 * as a JSON array of strings. Permission requests are answered by feeding a denial result back to
 * the request intent the activity started.
 */
package com.telvevex.gyeonggilocalcurrency;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.telvevex.gyeonggilocalcurrency.Map.GoogleMapActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainSubActivityTest {

    /**
     * Extra key under which the platform's permission request intent carries the requested names;
     * deny reads it from the captured intent and echoes it back in the result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the main screen; "located" grants location and puts the phone by 명동칼국수 in 성남시. */
    private MainSubActivity start(boolean located) {
        // The grant and the fixed GPS position are set before the activity is built. The distances
        // asserted below, such as 7 m and 25 m, are measured from this point.
        if (located) {
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(37.4242);
            here.setLongitude(127.12385);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        }
        MainSubActivity a = Robolectric.buildActivity(MainSubActivity.class).setup().get();
        // setup() only drives the lifecycle; idling afterwards runs whatever the activity posted
        // to the main looper while it was being created.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the first child cell whose tvGirdItem text equals the label, then idles. A label that
     * is not among the grid's current children fails the test instead of being skipped.
     */
    private static void tap(MainSubActivity a, int grid, String cell) {
        ViewGroup g = a.findViewById(grid);
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView tv = g.getChildAt(i).findViewById(R.id.tvGirdItem);
            if (tv.getText().toString().equals(cell)) {
                tv.performClick();
                idle();
                return;
            }
        }
        fail("no cell " + cell);
    }

    /**
     * Clicks the view with this id inside the given parent, then idles so the click's handlers and
     * any toast have run before the assertions.
     */
    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int shown(MainSubActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Located by 명동칼국수: region 성남시, the sector, then the search. */
    private MainSubActivity search(String sector) {
        MainSubActivity a = start(true);
        tap(a, R.id.grid_view_place, "성남시");
        tap(a, R.id.grid_view_sector, sector);
        click(screen(a), R.id.btn_change_search);
        return a;
    }

    private static View screen(MainSubActivity a) {
        return a.findViewById(R.id.activity_sub_main);
    }

    /**
     * Returns the i-th attached row of the result list, which matches its adapter position only
     * while the list is unscrolled.
     */
    private static View row(MainSubActivity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next pending
     * intent, or null when none is left.
     */
    private static Intent started(MainSubActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The permission dialog the activity opened asks for the permission; the user denies it. */
    private static void deny(MainSubActivity a, String permission) {
        // The activity's request arrives as a started intent with the platform request action and
        // exactly one name. The result sent back marks that single permission as denied.
        Intent ask = started(a);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertArrayEquals(new String[]{permission}, ask.getStringArrayExtra(NAMES));
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(NAMES, ask.getStringArrayExtra(NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
    }

    /**
     * A missing value is read as an empty array. Each entry is one '='-separated string in the
     * order it was stored.
     */
    private String[] favourites() throws Exception {
        JSONArray list = new JSONArray(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.FAVORITE_LIST), "[]"));
        String[] out = new String[list.length()];
        for (int i = 0; i < out.length; i++) out[i] = list.getString(i);
        return out;
    }

    /**
     * Idles first so a Snackbar shown from posted work is attached, then returns the last
     * SnackbarLayout among the root's children, which is the newest one. It throws an
     * AssertionError when there is none.
     */
    private static Snackbar.SnackbarLayout snackbar(MainSubActivity a) {
        idle();
        ViewGroup root = a.findViewById(R.id.activity_sub_main);
        for (int i = root.getChildCount() - 1; i >= 0; i--) { // the latest
            if (root.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return (Snackbar.SnackbarLayout) root.getChildAt(i);
            }
        }
        throw new AssertionError("no Snackbar");
    }

    @Test
    public void regionTapThenSectorTapOpenTheirPanels() {
        MainSubActivity a = start(false);
        // With no location, the action bar shows the app title and a version subtitle.
        assertEquals("경기지역화폐 가맹점 찾기 / var.1.5.0",
                a.getSupportActionBar().getTitle() + " / " + a.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, shown(a, R.id.linear_layout_sector));

        // Tapping a region fills et_place and swaps the place panel for the sector panel; the
        // search panel stays hidden until a sector is chosen.
        tap(a, R.id.grid_view_place, "성남시");
        assertEquals("성남시", text(screen(a), R.id.et_place));
        assertEquals(View.GONE, shown(a, R.id.linear_layout_place));
        assertEquals(View.VISIBLE, shown(a, R.id.linear_layout_sector));
        assertEquals(View.GONE, shown(a, R.id.linear_layout_search));

        tap(a, R.id.grid_view_sector, "카페/제과");
        assertEquals("카페/제과", text(screen(a), R.id.et_sector));
        assertEquals(View.VISIBLE, shown(a, R.id.linear_layout_search));

        // the change buttons switch the panels back
        click(screen(a), R.id.btn_change_place);
        assertEquals(View.VISIBLE, shown(a, R.id.linear_layout_place));
        assertEquals(View.GONE, shown(a, R.id.linear_layout_search));
        // btn_change_sector brings the sector panel back and hides the place panel.
        click(screen(a), R.id.btn_change_sector);
        assertEquals(View.GONE, shown(a, R.id.linear_layout_place));
        assertEquals(View.VISIBLE, shown(a, R.id.linear_layout_sector));
    }

    @Test
    public void searchListsTheSectorsShopsNearestFirstAndToastsNoMatch() {
        MainSubActivity a = search("일반음식점");
        assertEquals(View.VISIBLE, shown(a, R.id.linear_layout_result));
        // The header count equals the number of matching rows, here the two restaurants in 성남시.
        assertEquals("검색 결과(2)", text(screen(a), R.id.tv_search_result));
        // the file holds 할매칼국수 first; 명동칼국수 is nearer
        assertEquals("명동칼국수( 7 m )", text(row(a, 0), R.id.tvPlaceName));
        assertEquals("할매칼국수( 25 m )", text(row(a, 1), R.id.tvPlaceName));
        assertEquals("031-509-4763", text(row(a, 1), R.id.tvPhone));

        // both terms of 카페/제과, nearest first
        click(screen(a), R.id.btn_change_sector);
        tap(a, R.id.grid_view_sector, "카페/제과");
        click(screen(a), R.id.btn_change_search);
        assertEquals("검색 결과(2)", text(screen(a), R.id.tv_search_result));
        // From a kilometre up, the distance is shown in km with one decimal, as in 1.6 km.
        assertTrue(text(row(a, 0), R.id.tvPlaceName).startsWith("우리밀빵집( 1.6 km"));

        // a shop name narrows the sector's rows
        tap(a, R.id.grid_view_sector, "일반음식점");
        ((EditText) a.findViewById(R.id.et_name)).setText("할매");
        // The typed name narrows the rows of the chosen sector to those matching it, leaving one
        // of the two restaurants.
        click(screen(a), R.id.btn_change_search);
        assertEquals("검색 결과(1)", text(screen(a), R.id.tv_search_result));
        assertEquals("할매칼국수( 25 m )", text(row(a, 0), R.id.tvPlaceName));

        // a shop with no coordinates is listed with no distance
        ((EditText) a.findViewById(R.id.et_name)).setText("");
        click(screen(a), R.id.btn_change_place);
        tap(a, R.id.grid_view_place, "화성시");
        tap(a, R.id.grid_view_sector, "약국");
        click(screen(a), R.id.btn_change_search);
        assertEquals("검색 결과(3)", text(screen(a), R.id.tv_search_result));
        // Of the three pharmacies, the one with no coordinates leads the list and its name carries
        // no distance suffix.
        assertEquals("새봄약국", text(row(a, 0), R.id.tvPlaceName));

        ((EditText) a.findViewById(R.id.et_name)).setText("스타벅스");
        click(screen(a), R.id.btn_change_search);
        // A search with no match only shows a toast, hides the result panel and returns to the
        // sector panel.
        assertEquals(a.getString(R.string.SEARCHING_DATA_NONE), toast());
        assertEquals(View.GONE, shown(a, R.id.linear_layout_result));
        assertEquals(View.VISIBLE, shown(a, R.id.linear_layout_sector));
    }

    @Test
    public void rowCallsMapsAndSavesFavouritesUpToTen() throws Exception {
        MainSubActivity a = search("일반음식점");

        // the phone permission is asked first; denied, a Snackbar leads to the settings
        click(row(a, 0), R.id.btn_phonecall);
        // The first call click without CALL_PHONE only sends the permission request, which is
        // consumed here and denied; nothing is dialed.
        deny(a, CALL_PHONE);
        assertEquals(a.getString(R.string.permission_phone_call_msg), text(snackbar(a), R.id.snackbar_text));

        // With the permission granted, the same button starts ACTION_DIAL with the row's number as
        // a tel: URI.
        shadowOf(app).grantPermissions(CALL_PHONE);
        click(row(a, 0), R.id.btn_phonecall);
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:031-919-2402", dial.getDataString());

        // The map button passes the shop's name and latitude as string extras, the latitude
        // written with six decimals, as in 37.424150.
        click(row(a, 0), R.id.btn_showLocation);
        Intent map = started(a);
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("명동칼국수", map.getStringExtra(a.getString(R.string.location_find_item_one_name)));
        assertEquals("37.424150", map.getStringExtra(a.getString(R.string.location_find_item_one_lat)));

        // eight saved already: the ninth and tenth go in, a repeat and an eleventh are refused
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.FAVORITE_LIST),
                "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\"]").commit();
        // With eight entries saved, row 0 makes nine and a repeat of it is refused, then row 1
        // makes ten. A second click on row 1 at ten reports the count limit rather than a
        // duplicate, so the limit is checked first.
        click(row(a, 0), R.id.btn_favorites);
        assertEquals(a.getString(R.string.FAVORITE_ADD_ITEM_OK), toast());
        click(row(a, 0), R.id.btn_favorites);
        assertEquals(a.getString(R.string.FAVORITE_ADD_ITEM_ERROR), toast());
        click(row(a, 1), R.id.btn_favorites);
        assertEquals(a.getString(R.string.FAVORITE_ADD_ITEM_OK), toast());
        click(row(a, 1), R.id.btn_favorites);
        assertEquals(a.getString(R.string.FAVORITE_ADD_ITEM_COUNT_OVER), toast());
        String[] saved = favourites();
        assertEquals(10, saved.length);
        // Each entry is name=sector=address=phone=lat=lon with six-decimal coordinates, and new
        // entries are appended at the end.
        assertEquals("할매칼국수=일반음식점=경기도 성남시 중원구 성남대로 114=031-509-4763=37.424000=127.123700", saved[9]);

        // the shop with no phone
        click(screen(a), R.id.btn_change_sector);
        tap(a, R.id.grid_view_sector, "주유소");
        click(screen(a), R.id.btn_change_search);
        // A shop with no phone shows 정보 없음, and its call button only toasts that text and starts
        // nothing.
        assertEquals("정보 없음", text(row(a, 0), R.id.tvPhone));
        click(row(a, 0), R.id.btn_phonecall);
        assertNull(started(a));
        assertEquals("정보 없음", toast());
        shadowOf(app).denyPermissions(CALL_PHONE);   // nor is the phone permission asked for it
        // The toast is cleared so the next assertion must see a toast from this click, not the
        // earlier one.
        ShadowToast.reset();
        click(row(a, 0), R.id.btn_phonecall);
        assertNull(started(a));
        assertEquals("정보 없음", toast());
    }

    @Test
    public void favouritesDialogCallsMapsAndDeletes() throws Exception {
        MainSubActivity a = search("일반음식점");
        click(screen(a), R.id.btn_payment_favorite);
        // With nothing saved, the favourites button only toasts and opens no dialog.
        assertEquals(a.getString(R.string.FAVORITE_ADD_ITEM_NONE_ERROR), toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Row 1 is saved before row 0, and the dialog lists 할매칼국수 (25 m) first, so the dialog
        // follows the saved order, not distance.
        click(row(a, 1), R.id.btn_favorites);
        click(row(a, 0), R.id.btn_favorites);
        click(screen(a), R.id.btn_payment_favorite);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView list = dialog.findViewById(R.id.RecyclerViewFavorite);
        assertEquals(2, list.getChildCount());
        assertEquals("할매칼국수( 25 m )", text(list.getChildAt(0), R.id.tvPlaceName));
        // Rows in the dialog hide the add-favourite button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_favorites).getVisibility());

        shadowOf(app).grantPermissions(CALL_PHONE);
        click(list.getChildAt(1), R.id.btn_phonecall);
        assertEquals("tel:031-919-2402", started(a).getDataString());
        click(list.getChildAt(1), R.id.btn_showLocation);
        assertEquals("명동칼국수", started(a).getStringExtra(a.getString(R.string.location_find_item_one_name)));

        // Deleting removes the entry from preferences and its row from the open dialog at once,
        // leaving only 명동칼국수.
        click(list.getChildAt(0), R.id.btn_favorite_delete);
        assertEquals(a.getString(R.string.FAVORITE_ADD_ITEM_DELETE), toast());
        assertEquals(1, favourites().length);
        assertTrue(favourites()[0].startsWith("명동칼국수="));
        assertEquals(1, list.getChildCount());
        assertEquals("명동칼국수( 7 m )", text(list.getChildAt(0), R.id.tvPlaceName));

        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);   // here unknown: no distance
        click(screen(a), R.id.btn_payment_favorite);
        list = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerViewFavorite);
        assertEquals("명동칼국수", text(list.getChildAt(0), R.id.tvPlaceName));

        // ten saved (가게0 with no coordinates), the list scrolled to its end: the last row's delete takes that favourite
        ShadowDialog.getLatestDialog().dismiss();
        StringBuilder ten = new StringBuilder("[");
        // Builds ten entries, 가게0 to 가게9, in the stored format. 가게0 has empty latitude and
        // longitude fields, and the rest share one position.
        for (int i = 0; i < 10; i++) ten.append(i > 0 ? "," : "").append("\"가게").append(i).append("=일반음식점=성남시=031=").append(i > 0 ? "37.4242=127.1238\"" : "=\"");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.FAVORITE_LIST), ten + "]").commit();
        click(screen(a), R.id.btn_payment_favorite);
        list = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.RecyclerViewFavorite);
        // After scrolling to position 9, the last attached child is the tenth entry even though
        // its child index is smaller than 9.
        list.scrollToPosition(9);
        idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertTrue(text(last, R.id.tvPlaceName).startsWith("가게9"));
        int toasts = ShadowToast.shownToastCount();
        click(last, R.id.btn_favorite_delete);
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // its delete toast
        assertEquals(9, favourites().length);
        // The last row shown is now 가게8, so the entry removed was 가게9, the one whose button was
        // clicked.
        assertTrue(text(list.getChildAt(list.getChildCount() - 1), R.id.tvPlaceName).startsWith("가게8"));
    }

    @Test
    public void noticeButtonOpensTheSupportPage() {
        MainSubActivity a = start(false);
        click(screen(a), R.id.btn_payment_notice);
        Intent page = started(a);
        // The notice button opens a web page with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.gov.kr/portal/coronaPolicy/list/emergCalamSportAmt", page.getDataString());
    }

    @Test
    public void myLocationOpensThePlainMapOrAsksForLocation() {
        MainSubActivity a = start(false);
        deny(a, ACCESS_FINE_LOCATION); // asked at start
        // While location is denied, the my-location item asks for the permission again instead of
        // opening the map.
        shadowOf(a).clickMenuItem(R.id.set_my_location);
        deny(a, ACCESS_FINE_LOCATION);

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(a).clickMenuItem(R.id.set_my_location);
        Intent map = started(a);
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        // With location granted, the map opens with no extras, unlike the row button, which passes
        // one shop.
        assertNull(map.getExtras());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesWithAdsAtStartAndExit() {
        MainSubActivity a = start(false);
        // The activity logs on_start under the tag Test when it starts, and on_exit on the first
        // back press.
        assertTrue(ShadowLog.getLogsForTag("Test").toString().contains("on_start"));

        // The first back press only shows the exit toast and keeps the activity running.
        a.onBackPressed();
        idle();
        assertEquals(a.getString(R.string.application_exit_msg), toast());
        assertTrue(ShadowLog.getLogsForTag("Test").toString().contains("on_exit"));
        assertFalse(a.isFinishing());

        // 2100 ms of virtual time exceeds the two-second window, so the next press starts a new
        // pair instead of finishing.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        a.onBackPressed(); // too late: counts as a first back again
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void locationAskedAtStartAndItsDenialOffersSettings() {
        MainSubActivity a = start(false);
        // The location request sent at start is denied. A Snackbar then explains, and its Settings
        // action opens this app's details page in the system settings.
        deny(a, ACCESS_FINE_LOCATION);
        Snackbar.SnackbarLayout bar = snackbar(a);
        assertEquals(a.getString(R.string.permission_rationale), text(bar, R.id.snackbar_text));
        assertEquals("Settings", text(bar, R.id.snackbar_action));
        click(bar, R.id.snackbar_action);
        Intent settings = started(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.telvevex.gyeonggilocalcurrency", settings.getDataString());

        // asked again after a denial: a Snackbar explains, its OK asks
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // When the rationale should be shown, the my-location item shows the Snackbar first and
        // sends no request; only the Snackbar's action sends it.
        shadowOf(a).clickMenuItem(R.id.set_my_location);
        assertNull(started(a));
        bar = snackbar(a);
        assertEquals(a.getString(R.string.permission_rationale), text(bar, R.id.snackbar_text));
        click(bar, R.id.snackbar_action);
        deny(a, ACCESS_FINE_LOCATION);
    }
}
