/*
 * Bound location service that can outlive its clients: requestLocationUpdates saves the on flag
 * through Utils and starts itself, onUnbind turns it into a foreground service while that flag is
 * set, and onBind and onRebind drop foreground again. Each fused location fix is sent as a local
 * broadcast and then checked against the shop list handed in by setListItem. A notification is
 * raised when a shop lies within mSearchingDistance, no alarm came within mAlarmTime, and the map
 * screen flag is off. removeLocationUpdates clears the flag, resets the alarm timer and stops the
 * service.
 */
package com.telvevex.gyeonggilocalcurrency.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.telvevex.gyeonggilocalcurrency.Adapter.SearchResult;
import com.telvevex.gyeonggilocalcurrency.Map.GoogleMapActivity;
import com.telvevex.gyeonggilocalcurrency.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 결제 알림 서비스: MainSubActivity 가 바인딩하고, 위치 업데이트가 켜진 채 바인딩이 모두 풀리면
 * 포그라운드 서비스로 계속 실행된다. 위치가 들어올 때마다 방송하고, 설정 거리 안에 가맹점이 있으면 알림을 띄운다.
 */
public class LocationUpdatesService extends Service {

    private static final String PACKAGE_NAME = "com.telvevex.gyeonggilocalcurrency";

    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";
    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";

    private static final String CHANNEL_ID = "channel_alarm";
    /**
     * Distinct IDs, so an alarm never replaces the ongoing running notification, and removing the
     * running one leaves the alarm in place.
     */
    private static final int NOTIFICATION_ID_RUNNING = 1;  // 포그라운드 실행 알림
    private static final int NOTIFICATION_ID_ALARM = 2;    // 가맹점 알림

    /**
     * Asks for a fix every 10 s; fixes may arrive as often as every 5 s when other requests
     * produce them.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10 * 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private final IBinder mBinder = new LocalBinder();

    private NotificationManager mNotificationManager;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    private ArrayList<SearchResult> mListItem = new ArrayList<>(); // 감시할 가맹점
    private float mSearchingDistance = 500;           // 감시 거리 (m)
    private long mAlarmTime = 10 * 60 * 1000;         // 알림 간격 (ms)
    /**
     * Reset to -1 by removeLocationUpdates so the first fix after a restart can alarm at once.
     */
    private long mLastAlarmTime = -1;                 // 마지막 알림 시각 (elapsedRealtime), -1 : 아직 없음

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Results can come in a batch; only the last, newest location is used.
                List<Location> locationList = locationResult.getLocations();
                if (locationList.size() > 0) {
                    onNewLocation(locationList.get(locationList.size() - 1));
                }
            }
        };
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on; older versions ignore CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 목록은 MainSubActivity 가 다시 넘겨주므로 시스템이 다시 시작하지 않는다
        return START_NOT_STICKY;
    }

    /**
     * Removing foreground also removes the running notification; when the service is not in the
     * foreground the call changes nothing.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // 화면이 보이면 포그라운드 해제
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 위치 업데이트 중에 화면이 사라지면 포그라운드로 계속 실행
        if (Utils.requestingLocationUpdates(this)) {
            // If startForeground throws, the exception is dropped and the service keeps running as
            // a plain started service.
            try {
                startForeground(NOTIFICATION_ID_RUNNING, getRunningNotification());
            } catch (Exception e) {}
        }
        return true; // 다시 바인딩되면 onRebind 호출
    }

    public void setListItem(ArrayList<SearchResult> listItem) {
        // The list reference is kept as passed, and null becomes an empty list so checkAlarm can
        // loop without a null check.
        mListItem = listItem != null ? listItem : new ArrayList<SearchResult>();
    }

    /**
     * In metres, compared with distanceTo and shown in the alarm text cut to an int.
     */
    public void setSearchingDistance(float distance) {
        mSearchingDistance = distance;
    }

    public void setAlarmTime(long alarmTime) {
        mAlarmTime = alarmTime;
    }

    /**
     * 위치 업데이트 시작: 바인딩이 풀려도 계속 실행되도록 서비스를 시작한다.
     */
    public void requestLocationUpdates() {
        // Written before the calls so onUnbind sees it; set back to false if either call throws.
        Utils.setRequestingLocationUpdates(this, true);
        try {
            startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
            // Callbacks run on the calling thread's Looper, so when this is called from the main
            // thread every fix and alarm check runs there.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (Exception e) {
            // 위치 권한이 없거나 서비스를 시작할 수 없음
            Utils.setRequestingLocationUpdates(this, false);
        }
    }

    /**
     * 위치 업데이트 중지 및 서비스 종료
     */
    public void removeLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        Utils.setRequestingLocationUpdates(this, false);
        mLastAlarmTime = -1;
        // The service ends only after every client has also unbound, since a bound service
        // outlives stopSelf.
        stopSelf();
    }

    private void onNewLocation(Location location) {
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        // Sent before the alarm check, so listeners get every fix even when no notification
        // follows.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        checkAlarm(location);
    }

    /**
     * 감시 거리 안에 가맹점이 있고, 알림 간격이 지났고, 지도가 화면에 없으면 알림
     */
    private void checkAlarm(Location location) {
        // Leaves mLastAlarmTime alone, so an alarm may fire on the first fix after the map flag
        // clears.
        if (Utils.requestingShowGoogleMap(this)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes; with mAlarmTime 600000 and a last alarm at
        // 1000000, a fix at 1300000 is skipped and one at 1600000 is checked.
        if (mLastAlarmTime >= 0 && now - mLastAlarmTime < mAlarmTime) {
            return;
        }

        // Counts every shop within range and keeps the closest: shops at 120 m, 480 m and 700 m
        // with a 500 m range give count 2 and the 120 m shop.
        SearchResult nearest = null;
        float nearestDistance = 0;
        int count = 0;
        for (SearchResult item : mListItem) {
            try {
                // A null or non-numeric coordinate makes parseDouble throw, and the catch skips
                // that shop.
                Location position = new Location("sector");
                position.setLatitude(Double.parseDouble(item.getStrLocation_Lat()));
                position.setLongitude(Double.parseDouble(item.getStrLocation_Lon()));
                float distance = location.distanceTo(position);
                if (distance <= mSearchingDistance) {
                    count++;
                    if (nearest == null || distance < nearestDistance) {
                        nearest = item;
                        nearestDistance = distance;
                    }
                }
            } catch (Exception e) {} // 좌표가 없는 가맹점은 건너뜀
        }

        if (nearest != null) {
            // The time is stamped only when a notification is shown, so fixes with no shop in
            // range never delay the next alarm.
            mLastAlarmTime = now;
            showAlarmNotification(location, nearest, count);
        }
    }

    private void showAlarmNotification(Location location, SearchResult nearest, int count) {
        Intent intent = new Intent(this, GoogleMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(getString(R.string.search_result), true);
        intent.putExtra(getString(R.string.search_result_location), location.getLatitude() + "," + location.getLongitude());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest location.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.alarm_notification_title))
                .setContentText(getString(R.string.alarm_notification_text,
                        nearest.getStrPlaceName(), count, (int) mSearchingDistance))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        // The fixed ID makes each alarm replace the previous one instead of adding another.
        mNotificationManager.notify(NOTIFICATION_ID_ALARM, builder.build());
    }

    private Notification getRunningNotification() {
        // Used only by onUnbind as the foreground notification; ongoing keeps it from being swiped
        // away, and it alerts only once.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.alarm_service_running))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .build();
    }
}
