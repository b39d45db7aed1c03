/*
 * Tests the location alarm with Robolectric. Settings are saved through MainSubActivity's dialog
 * into the "alarm_save_place_sector" preferences. The main screen's switch starts or stops
 * location updates through a bound LocationUpdatesService. Simulated GPS fixes near or far from
 * saved-sector shops are then checked against posted notifications. setUp registers the real
 * service's binder before the activity is built, so the activity's bind receives it. The fix
 * helper moves the looper clock forward before each fix, and alarms clears what it counts, so each
 * check sees only new notifications.
 */
package com.telvevex.gyeonggilocalcurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.telvevex.gyeonggilocalcurrency.Map.GoogleMapActivity;
import com.telvevex.gyeonggilocalcurrency.Service.LocationUpdatesService;
import com.telvevex.gyeonggilocalcurrency.Service.Utils;

import org.junit.Before;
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

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    // 100 m from 소문난국밥, 1.15 km from 할매칼국수 (수원시 일반음식점)
    private static final double LAT = 37.2530, LON = 127.0180;

    private final Application app = RuntimeEnvironment.getApplication();
    private MainSubActivity main;
    private Switch alarmSwitch;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Location permission is granted before the service or activity exists, so nothing in the
        // tests waits on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // MainSubActivity's bindService gets the real service's binder, as the system would hand it over
        Intent bind = new Intent(app, LocationUpdatesService.class);
        // The service is created by Robolectric, and its onBind result is registered for the bind
        // intent's component, so a later bindService to that component gets this binder.
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        main = startMain();
        alarmSwitch = main.findViewById(R.id.switch_on_off);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * setup() takes the activity through create, start and resume; idle() then runs work those
     * callbacks posted to the main looper.
     */
    private MainSubActivity startMain() {
        MainSubActivity activity = Robolectric.buildActivity(MainSubActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the alarm dialog, checks the given radio buttons (null: none) and presses OK. */
    private void saveSettings(String... picks) {
        // Each entry of picks goes to the group at the same position: place, sector, distance,
        // then time. Entries beyond the array's length leave their groups unchanged.
        shadowOf(main).clickMenuItem(R.id.set_alarm);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling before the picks lets the dialog restore the saved choices first; otherwise those
        // checks could override the clicks below.
        idle(); // the saved choices are checked first
        int[] groups = {R.id.rg_place, R.id.rg_sector, R.id.rg_distance, R.id.rg_time};
        for (int i = 0; i < picks.length; i++) {
            RadioGroup group = dialog.findViewById(groups[i]);
            for (int c = 0; c < group.getChildCount(); c++) {
                RadioButton button = (RadioButton) group.getChildAt(c);
                // Buttons are matched by their visible text. A null pick never equals any text, so
                // its group keeps its restored choice.
                if (button.getText().toString().equals(picks[i])) button.performClick();
            }
        }
        // The save action sits in the dialog's negative-button slot.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private SharedPreferences saved() {
        // Holds the choices the dialog writes; the assertions read its keys directly.
        return app.getSharedPreferences("alarm_save_place_sector", Context.MODE_PRIVATE);
    }

    private static boolean requesting() {
        // Reads the default-preferences flag for requested location updates; the switch follows
        // this same flag, as the last test shows.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("requesting_location_updates", false);
    }

    /** A fix at (lat, lon) 11 s after the last one, past the service's 10 s request interval. */
    private void fix(double lat, double lon) {
        // Advancing the main looper clock also advances SystemClock, so the elapsed time stamped
        // below is 11 s later than the previous fix's.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation reaches only listeners registered with the LocationManager, so a fix
        // sent while updates are off is never seen by the service.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** The alarm notifications posted since the last call. */
    private int alarms() {
        // Counts first, then cancels everything. With the switch on, a fix at LAT, LON gives 1,
        // and a repeat within the waiting time then gives 0.
        int count = shadowOf(notifications).size();
        notifications.cancelAll();
        return count;
    }

    @Test
    public void dialogSavesChoicesAndRefusesMissingRegionOrSector() {
        // The same refusal toast is expected for each incomplete save: nothing picked, a region
        // only, or a sector only.
        String none = app.getString(R.string.alarm_select_item_none_msg);
        saveSettings();
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        saveSettings("수원시");
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        saveSettings(null, "일반음식점");
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        // Refused saves write nothing to the preferences.
        assertFalse(saved().contains("alarm_save_place"));

        saveSettings("수원시", "카페/제과", "300 m", "1시간");
        assertEquals("수원시 지역의 카페/제과 업종이 저장되었습니다.\n 알림을 켜주세요.", ShadowToast.getTextOfLatestToast());
        // reopened, the saved choices stay checked: only the time changes
        saveSettings(null, null, null, "30분");
        assertEquals("수원시", saved().getString("alarm_save_place", null));
        assertEquals("카페/제과", saved().getString("alarm_save_sector", null));
        // The "300 m" label is stored as the float 300, and "30분" as 30 × 60 × 1000 = 1,800,000
        // ms.
        assertEquals(300f, saved().getFloat("alarm_save_distance", 0), 0);
        assertEquals(30 * 60 * 1000L, saved().getLong("alarm_save_time", 0));
    }

    @Test
    public void switchOnNearShopNotifiesAndTheNotificationOpensTheMapInAlarmMode() throws Exception {
        // With 2000 m, both shops named in the LAT comment are in range: one at 100 m and one at
        // 1.15 km.
        saveSettings("수원시", "일반음식점", "2000 m", "10분");
        alarmSwitch.performClick();
        idle();
        assertTrue(alarmSwitch.isChecked());
        assertTrue(requesting());

        fix(LAT, LON);
        // The fix is echoed as a toast of its coordinates; 37.2530 prints as 37.253, giving
        // "(37.253, 127.018)".
        assertEquals("(" + LAT + ", " + LON + ")", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.alarm_notification_title), shadowOf(notification).getContentTitle());

        // Sending the notification's PendingIntent records the started activity; that intent is
        // then used to build the map, so the map gets the notification's extras.
        notification.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), intent.getComponent().getClassName());
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
        // Moving the clock a second lets delayed work queued by the map run before its markers are
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A one-slot array holds the map, because the lambda can only write to an effectively
        // final local.
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.gMap))
                .getMapAsync(m -> googleMap[0] = m);
        idle();
        List<String> titles = new ArrayList<>();
        for (Marker marker : googleMap[0].getMarkers()) titles.add(marker.getTitle());
        // the saved sector's shops within 2000 m: not the 미용실 850 m away
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("소문난국밥", "할매칼국수")));
        assertFalse(titles.toString(), titles.contains("인계헤어"));
    }

    @Test
    public void alarmKeepsItsDistanceTimeAndMapRulesAndSwitchOffStops() {
        alarmSwitch.performClick(); // nothing saved yet
        idle();
        assertEquals(app.getString(R.string.alarm_select_item_err_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(alarmSwitch.isChecked());

        // A saved sector with no matching shop makes the switch refuse: it stays off and no
        // updates are requested.
        saveSettings("가평군", "주유소", "300 m", "10분"); // no such shop in 가평군
        alarmSwitch.performClick();
        idle();
        assertFalse(alarmSwitch.isChecked());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.alarm_search_item_none_msg)));
        assertFalse(requesting());
        fix(37.2558, 127.0175); // no updates: no toast of the fix
        assertFalse(ShadowToast.showedToast("(37.2558, 127.0175)"));

        saveSettings("수원시", "일반음식점", "300 m", "10분");
        alarmSwitch.performClick();
        idle();
        // 400 m is beyond the saved 300 m, so no alarm is posted.
        fix(37.2558, 127.0175); // 400 m from 소문난국밥
        assertEquals(0, alarms());
        // 100 m is within 300 m, so exactly one alarm is posted.
        fix(LAT, LON);
        assertEquals(1, alarms());
        fix(LAT, LON); // within the 10 minutes
        assertEquals(0, alarms());

        // Once the 10 minutes have passed, a fix would alarm again. While a GoogleMapActivity is
        // resumed, no alarm is posted; after pause and stop, the same fix posts one.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        ActivityController<GoogleMapActivity> map = Robolectric.buildActivity(GoogleMapActivity.class).setup();
        fix(LAT, LON);
        assertEquals(0, alarms());
        map.pause().stop();
        fix(LAT, LON);
        assertEquals(1, alarms());

        // the switch of a main screen started anew shows the saved state
        assertTrue(((Switch) startMain().findViewById(R.id.switch_on_off)).isChecked());

        // alarmSwitch still belongs to the first main screen and is on, so this click turns the
        // alarm off.
        alarmSwitch.performClick();
        idle();
        assertFalse(requesting());
        assertEquals(app.getString(R.string.alarm_stop_msg), ShadowToast.getTextOfLatestToast());
        // Even past the waiting time no alarm comes, because updates have stopped.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        fix(LAT, LON);
        assertEquals(0, alarms());

        Utils.setRequestingLocationUpdates(app, true); // the switch follows the saved state
        idle();
        // The switch was off before the flag was set, so it tracks the flag and not only its own
        // clicks.
        assertTrue(alarmSwitch.isChecked());
    }
}
