/*
 * Main screen for looking up merchants that accept the regional currency, and for running a
 * background location alarm. The user picks a region, then a sector, then optionally a name or
 * keyword chip; clickHandler loads that region's CSV data, filters it, measures distances from the
 * current GPS fix, and lists the matches. Favorites are read from a JSON array of "="-joined
 * strings in the default SharedPreferences, shown in a dialog and deleted from there. Alarm
 * settings (place, sector, distance, time, on/off) are stored in a private preference file. When
 * the bound LocationUpdatesService connects or the switch turns on, getAlarmStateSetting hands it
 * the matching merchants. The screen also loads banner and interstitial ads and can show a remote
 * notice in a WebView dialog.
 */
package com.telvevex.gyeonggilocalcurrency;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.telvevex.gyeonggilocalcurrency.Adapter.GridItemPlaceAdapter;
import com.telvevex.gyeonggilocalcurrency.Adapter.GridItemSectorsAdapter;
import com.telvevex.gyeonggilocalcurrency.Adapter.RecyclerViewAdapter;
import com.telvevex.gyeonggilocalcurrency.Adapter.RecyclerViewFavoriteAdapter;
import com.telvevex.gyeonggilocalcurrency.Adapter.ResultAdapter;
import com.telvevex.gyeonggilocalcurrency.Adapter.SearchResult;
import com.telvevex.gyeonggilocalcurrency.CSV.CSVReader;
import com.telvevex.gyeonggilocalcurrency.GPS.GPSTracker;
import com.telvevex.gyeonggilocalcurrency.Json.JsonParser;
import com.telvevex.gyeonggilocalcurrency.Map.GoogleMapActivity;
import com.telvevex.gyeonggilocalcurrency.Network.NetworkReceiver;
import com.telvevex.gyeonggilocalcurrency.Network.RequestHttpURLConnection;
import com.telvevex.gyeonggilocalcurrency.Service.LocationUpdatesService;
import com.telvevex.gyeonggilocalcurrency.Service.Utils;
import com.telvevex.gyeonggilocalcurrency.Share.FriendLink;
import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.InterstitialAdItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the click-listener interfaces of the grid, result and favorite adapters, so each
 * adapter is built with this activity as its callback target. It also listens for
 * SharedPreferences changes so the alarm switch follows the location-updates flag while the
 * activity is started.
 */
public class MainSubActivity extends AppCompatActivity
        implements GridItemPlaceAdapter.ListClickLister,
        GridItemSectorsAdapter.SectorsClickListener,
        ResultAdapter.LocationClickListener,
        ResultAdapter.PhoneCallClickListener,
        RecyclerViewAdapter.LocationClickListener,
        RecyclerViewAdapter.RecyclerViewPhoneCallClickListener,
        RecyclerViewFavoriteAdapter.FavoriteLocationClickListener,
        RecyclerViewFavoriteAdapter.FavoritePhoneCallClickListener,
        RecyclerViewFavoriteAdapter.FavoriteDeleteClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener  {


    /**
     * Log tag for the permission-request messages in requestPermissionLocation.
     */
    private static final String TAG = MainSubActivity.class.getSimpleName();

    /**
     * The four sections of the search flow (place grid, sector grid, name search, results).
     * clickHandler, OnListClick and OnSectorsListClick toggle their visibility so that mostly one
     * step is shown at a time.
     */
    private LinearLayout layout_place;
    private LinearLayout layout_sector;
    private LinearLayout layout_search;
    private LinearLayout layout_result;

    /**
     * Hold the current selection. The place and sector fields are filled by the grid callbacks,
     * and the name field is typed or filled from a keyword chip; clickHandler reads all three when
     * a search runs.
     */
    private EditText et_txt_place;
    private EditText et_txt_sector;
    private EditText et_txt_name;
    private ChipGroup chip_keyword;

    private Button btn_place;
    private Button btn_sector;
    private Button btn_name;

    private Switch btn_switch_on_off; // 결제 수당 알람 사용여부 버튼
    /**
     * Mirrored into the private alarm preference file by setAlarmPlaceAndSector and read back by
     * getAlarmPlaceAndSector. getAlarmStateSetting starts the service only when it is true after
     * that reload.
     */
    private boolean BOOL_ALARM_ON_OFF; // 결제 수당 알람 사용여부 상태값
    private ScrollView scrollView;
    private InputMethodManager imm;

    private WebView webView;
    private RecyclerView recyclerViewFavorite;

    private LinearLayout layout_ad_1;
    private LinearLayout layout_ad_2;
    private LinearLayout layout_ad_3;

    private LinearLayout resultLayout;
    /**
     * Result rows of the latest search, replaced on every search. Positions passed back by
     * RecyclerViewAdapter in onLocationClick and onPhoneCallClick index into this list, so it must
     * stay in step with the adapter built from it.
     */
    private ArrayList<SearchResult> searchResultArrayList;
    /**
     * Rebuilt from preferences each time the favorites dialog opens. Favorite adapter positions in
     * onFavoriteLocationClick and onFavoriteDeleteClick index into this list, and deletes remove
     * entries from it directly.
     */
    private ArrayList<SearchResult> favoriteArrayList;
    /**
     * Kept so onFavoriteDeleteClick can notify the open favorites dialog's list after removing an
     * entry.
     */
    private RecyclerViewFavoriteAdapter favoriteAdapter;

    /** 결제 수당 검색 지역 (ex.경기 성남시 / 경기 광명시)
     */
    private String STR_ALARM_SETTING_PLACE;

    /** 결제 수당 검색 업종 (ex.일반음식점 / 미용실)
     */
    private String STR_ALARM_SETTING_SECTOR;

    /** 결제 수당 검색 거리 (ex.500 (m 단위) / 1000)
     */
    private float FLOAT_ALARM_SETTING_DISTANCE = 500;

    /** 결제 수당 검색 시간 (밀리초 단위, 기본 10분)
     */
    private long LONG_ALARM_SETTING_TIME = 10*60*1000;

    /**
     * 키워드 칩으로 이름이 입력되었는지 여부
     */
    private boolean bKeywordAddName = false;

    /**
     * Created in onCreate before onResume first runs, because onResume registers it for
     * LocationUpdatesService.ACTION_BROADCAST and onPause unregisters it.
     */
    private MyReceiver myReceiver; // 위치 정보 수신 리시버

    private BannerAdView adView1;
    private BannerAdView adView2;
    private BannerAdView adView3;

    /**
     * Created and registered only on Lollipop and later, in onCreate. The share menu item checks
     * the same version before calling getConnectivityStatus on it, and onDestroy unregisters it
     * only when it is non-null.
     */
    private NetworkReceiver networkReceiver;

    /**
     * Request codes that let onRequestPermissionsResult tell a phone-call permission answer from a
     * location permission answer; each maps to its own denial message.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE_LOCATION = 35;

    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later. A second press
     * inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;


    // 위치 업데이트시 사용할 서비스
    private LocationUpdatesService mService = null;

    // 서비스 바운드 상태를 추적하는 부울 변수
    private boolean mBound = false;

    // 서비스의 상태를 연결하고 모니터링하는 데 사용하는 ServiceConnection 개체를 정의합니다.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Called once bindService in onStart succeeds. The binder is cast to the service's local
        // binder so the activity can call the service directly. getAlarmStateSetting runs only
        // after mService is set, because it needs the service to start location updates.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                getAlarmStateSetting();
            }catch (Exception e){}
        }

        // Clears the service reference so getAlarmStateSetting skips the service calls and onStop
        // does not unbind a connection that is already gone.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                mService = null;
                mBound = false;
            }catch (Exception e){}
        }
    };
    
    /**
     * Builds the screen in a fixed order. The content view is set before any findViewById, and UI
     * fields are bound before the grids and ads use them. The notice fetch, button handlers,
     * network receiver and startup location permission request come last. Any exception stops the
     * remaining steps silently.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Location 리시버 등록
        myReceiver = new MyReceiver();

        // Must come before initUIControls, initGridView and the ad setup, which all look up views
        // in this layout.
        setContentView(R.layout.activity_main_sub);

        try{
            actionbarTitle(); //액션바에 현재 버전이름 보여주기
            // Binds the fields and attaches AlarmSwitchListener. onStart later calls setChecked on
            // the switch, so this must have run before then.
            initUIControls();
            initGridView();
            setKakaoAdFit_1();
            setKakaoAdFit_2();
            setKakaoAdFit_3();
            setTNKOnStartAppAD();

            // 알림 요청
            if(!getNoticeDialogState()){
                // Fetches the remote notice only while the saved notice state is false. Pressing
                // OK in the notice dialog saves true, and exiting with the double back press saves
                // false, so the notice is checked again on the next launch after an exit.
                new NoticeTask().execute();
            }

            findViewById(R.id.btn_payment_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoticeDialogPayment();
                }
            });

            findViewById(R.id.btn_payment_favorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFavoriteDialog();
                }
            });

            // The receiver is created and registered only from Lollipop on. Below that,
            // networkReceiver stays null and the share path skips the connectivity check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                networkReceiver = new NetworkReceiver(getApplicationContext());
                networkReceiver.register();
            }

            // 위치 권한이 없으면 권한을 요청한다.
            if(!checkPermissionLocation()){
                // Requests fine location at startup if it is not granted yet. The answer arrives
                // in onRequestPermissionsResult with REQUEST_PERMISSIONS_REQUEST_CODE_LOCATION,
                // where a denial shows a Settings snackbar.
                ActivityCompat.requestPermissions(MainSubActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSIONS_REQUEST_CODE_LOCATION);
            }

        }catch (Exception e){}

    }

    // actionbar에 제목과 현재 버전이름을 표시해준다.
    private void actionbarTitle(){
        // On Honeycomb and later, sets the title and adds a subtitle "var." plus the package
        // versionName when that name is non-null and non-empty; for example, a version "2.1" gives
        // "var.2.1". Older versions get only the title. A missing action bar throws, and the
        // exception is swallowed.
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),0);
                String version = packageInfo.versionName;

                ActionBar actionBar = getSupportActionBar();
                actionBar.setTitle(getString(R.string.action_bar_title));

                if(version != null){
                    if(version.length() > 0){
                        actionBar.setSubtitle("var." + version);
                    }
                }
            }else{
                getSupportActionBar().setTitle(getString(R.string.action_bar_title));
            }
        }catch (Exception e){}
    }


    /**
     * Looks up the views the rest of the activity uses. The sector and result sections start
     * hidden, so only the place grid and search area are visible until a place is chosen.
     */
    private void initUIControls(){
        try{
            layout_place = findViewById(R.id.linear_layout_place);
            et_txt_place = findViewById(R.id.et_place);
            btn_place = findViewById(R.id.btn_change_place);
            layout_sector = findViewById(R.id.linear_layout_sector); layout_sector.setVisibility(View.GONE);
            et_txt_sector = findViewById(R.id.et_sector);
            btn_sector = findViewById(R.id.btn_change_sector);
            layout_search = findViewById(R.id.linear_layout_search);
            et_txt_name = findViewById(R.id.et_name);
            btn_name = findViewById(R.id.btn_change_search);
            chip_keyword = findViewById(R.id.cg_keyword);

            /*결제 수당 알람 사용여부 버튼 */
            btn_switch_on_off = findViewById(R.id.switch_on_off);
            // From here on, every setChecked change on the switch, including those made by
            // setSwitchOnOffButtonState and getAlarmStateSetting, runs AlarmSwitchListener when
            // the checked state actually changes.
            btn_switch_on_off.setOnCheckedChangeListener(new AlarmSwitchListener());

            layout_result = findViewById(R.id.linear_layout_result); layout_result.setVisibility(View.GONE);
            scrollView = findViewById(R.id.scroll_view_main);
            // Used by clickHandler to hide the keyboard before a search; it may be null, and that
            // case is checked there.
            imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);

            // 카카오 광고
            layout_ad_1 = findViewById(R.id.layout_ad_1);
            layout_ad_2 = findViewById(R.id.layout_ad_2);
            layout_ad_3 = findViewById(R.id.layout_ad_3);

        }catch (Exception e){}
    }

    /**
     * Replaces any existing adapter on both grids and lays each out in three columns. This
     * activity is passed as the listener, so taps come back through OnListClick for places and
     * OnSectorsListClick for sectors.
     */
    private void initGridView(){
        try{
            GridView gridViewPlace = findViewById(R.id.grid_view_place);
            if(gridViewPlace.getAdapter() != null){
                gridViewPlace.setAdapter(null);
            }
            gridViewPlace.setAdapter(new GridItemPlaceAdapter(this, R.layout.grid_layout, this));
            gridViewPlace.setNumColumns(3); //그리드 뷰 컬럼의 갯수

            GridView gridViewSectors = findViewById(R.id.grid_view_sector);
            if(gridViewSectors.getAdapter() != null){
                gridViewSectors.setAdapter(null);
            }
            gridViewSectors.setAdapter(new GridItemSectorsAdapter(this, R.layout.grid_layout, this));
            gridViewSectors.setNumColumns(3);
        }catch (Exception e){}
    }

    /**
     * Builds the start-up interstitial from a string resource and shows it as soon as it loads;
     * load errors are only logged. setBackPressedExit does the same for the exit interstitial.
     */
    private void setTNKOnStartAppAD(){
        try{
            InterstitialAdItem interstitialAd = new InterstitialAdItem(MainSubActivity.this, getString(R.string.tnk_logic_on_start));
            interstitialAd.setListener(new AdListener() { // 광고 이벤트를 수신할 listener 지정
                @Override
                public void onError(AdItem adItem, AdError adError) {
                    Log.e("Test", "Error : " + adError.getMessage()); //오류 로그
                }

                @Override
                public void onLoad(AdItem adItem) {
                    adItem.show();
                }
            });
            interstitialAd.load();
        }catch (Exception e){}
    }

    /**
     * Binds the first banner ad view, sets its client id, attaches a listener whose callbacks do
     * nothing, and starts loading. onResume, onPause and onDestroy resume, pause and destroy it.
     */
    private void setKakaoAdFit_1(){
        try{
            adView1 = findViewById(R.id.adView_1);  // Initialize AdView
            adView1.setClientId("YOUR_ADFIT_CLIENT_ID_1"); // 클라이언트 Id 설정
            adView1.setAdListener(new com.kakao.adfit.ads.AdListener() {
                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdFailed(int errorCode) {}

                @Override
                public void onAdClicked() {}
            });
            adView1.loadAd();  // Load ad
        }catch (Exception e){}
    }

    /**
     * Same setup as the first banner, for the second ad slot.
     */
    private void setKakaoAdFit_2(){
        try{
            adView2 = findViewById(R.id.adView_2);  // Initialize AdView
            adView2.setClientId("YOUR_ADFIT_CLIENT_ID_2"); // 클라이언트 Id 설정
            adView2.setAdListener(new com.kakao.adfit.ads.AdListener() {
                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdFailed(int errorCode) {}

                @Override
                public void onAdClicked() {}
            });
            adView2.loadAd();  // Load ad
        }catch (Exception e){}
    }

    /**
     * Same setup as the first banner, for the third ad slot. clickHandler also uses that slot's
     * layout bottom as a scroll target.
     */
    private void setKakaoAdFit_3(){
        try{
            adView3 = findViewById(R.id.adView_3);  // Initialize AdView
            adView3.setClientId("YOUR_ADFIT_CLIENT_ID_3"); // 클라이언트 Id 설정
            adView3.setAdListener(new com.kakao.adfit.ads.AdListener() {
                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdFailed(int errorCode) {}

                @Override
                public void onAdClicked() {}
            });
            adView3.loadAd();  // Load ad
        }catch (Exception e){}
    }

    /**
     * Starts listening for location broadcasts from the service while the activity is in the
     * foreground and resumes the banner ads. onPause undoes both steps in the same order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            //  Broadcast Receiver 등록
            LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter(LocationUpdatesService.ACTION_BROADCAST));
            // 카카오 광고
            if (adView1 != null) {adView1.resume();}
            if (adView2 != null) {adView2.resume();}
            if (adView3 != null) {adView3.resume();}
        }catch (Exception e){}

    }

    /**
     * Stops location broadcasts from reaching the receiver once the activity leaves the
     * foreground, then pauses the banners. Each banner is null-checked in case its setup threw in
     * onCreate.
     */
    @Override
    protected void onPause() {
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver); // Broadcast Receiver 등록 해제
            // 카카오 광고
            if (adView1 != null) {adView1.pause();}
            if (adView2 != null) {adView2.pause();}
            if (adView3 != null) {adView3.pause();}
        }catch (Exception e){
            return;
        }
        super.onPause();
    }

    /**
     * Releases the banner ads and unregisters the network receiver, which onCreate registered only
     * on Lollipop and later (hence the null check).
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // 카카오 광고
            if (adView1 != null) {adView1.destroy();}
            if (adView2 != null) {adView2.destroy();}
            if (adView3 != null) {adView3.destroy();}
            if (networkReceiver != null) {networkReceiver.unregister();}
        }catch (Exception e){}
    }

    /**
     * Registers the preference listener first, so later changes to the location-updates flag move
     * the switch. Then it sets the switch from Utils.requestingLocationUpdates and binds the
     * service; the bind callback runs getAlarmStateSetting. Finally it clears the show-map flag
     * that the location click handlers set when opening the map.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try{
            PreferenceManager.getDefaultSharedPreferences(this)
                    .registerOnSharedPreferenceChangeListener(this);

            // If the stored flag differs from the switch's current state, this setChecked call
            // fires AlarmSwitchListener. Restoring true can therefore run the ON branch before the
            // service has connected.
            setSwitchOnOffButtonState(Utils.requestingLocationUpdates(this));
            // 서비스 바인딩
            bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);


            Utils.setRequestingShowGoogleMap(getApplicationContext(), false);
        }catch (Exception e){}

    }

    /**
     * Unbinds only when the connection callback has marked the service bound. This keeps
     * unbindService from being called for a connection that never completed. It also removes the
     * preference listener that onStart registered.
     */
    @Override
    protected void onStop() {
        try{
            if (mBound) {
                // 서비스 바인딩 해제--액티비티가 보이지 않을 때 수행합니다.
                // 액티비티가 사용자에게 보이지 않는 경우에만 바인딩 해제하면됨
                // 서비스 백그라운드에서 실행되도 됨!!
                unbindService(mServiceConnection);
                mBound = false;
            }
            PreferenceManager.getDefaultSharedPreferences(this)
                    .unregisterOnSharedPreferenceChangeListener(this);
        }catch (Exception e){
            return;
        }
        super.onStop();
    }

    /**
     * Two-press exit. The first press shows a toast, opens a 2000 ms window and loads the exit
     * interstitial. A second press within the window saves the notice state as false and finishes
     * this activity and the activities below it in the task.
     */
    @Override
    public void onBackPressed() {
        try{
            // 두번 뒤로 가기 버튼 누르면 종료가 되도록
            if(doubleBackToExitPressedOnce){
                super.onBackPressed();
                saveNoticeDialogState(false);

                // Both branches finish the affinity; the compat call covers versions before Jelly
                // Bean, where finishAffinity is not on Activity.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    finishAffinity(); // 관련 형제 액티비티 종료
                }else{
                    ActivityCompat.finishAffinity(this); // 관련 형제 액티비티 종료..(하위호환)
                }
            }else{
                doubleBackToExitPressedOnce = true;
                Toast.makeText(MainSubActivity.this, getString(R.string.application_exit_msg), Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread, so the reset runs on the main thread;
                // after 2 seconds a single back press only warns again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);

                setBackPressedExit();

            }
        }catch (Exception e){}

    }

    /**
     * Loads the exit interstitial and shows it as soon as it loads, with a listener that only logs
     * errors. It is started on the first back press, so it can appear during the 2-second window.
     */
    private void setBackPressedExit(){
        try{
            InterstitialAdItem interstitialAd = new InterstitialAdItem(MainSubActivity.this, getString(R.string.tnk_logic_on_exit));
            interstitialAd.setListener(new AdListener() { // 광고 이벤트를 수신할 listener 지정
                @Override
                public void onError(AdItem adItem, AdError adError) {
                    Log.e("Test", "Error : " + adError.getMessage()); //오류 로그
                }

                @Override
                public void onLoad(AdItem adItem) {
                    adItem.show();
                }
            });
            interstitialAd.load();
        }catch (Exception e){}
    }

    /**
     * Dispatches on the clicked view's id. The place and sector buttons switch which step is
     * visible. The search button runs the whole query: read the fields, load the region's CSV,
     * filter, compute distances, sort, and bind the results list.
     */
    public void clickHandler(View view){
        try{
            if(view.getId() == R.id.btn_change_place){
                layout_place.setVisibility(View.VISIBLE);
                layout_sector.setVisibility(View.GONE);
                layout_search.setVisibility(View.GONE);
                layout_result.setVisibility(View.GONE);
            }

            if(view.getId() == R.id.btn_change_sector){
                layout_place.setVisibility(View.GONE);
                layout_sector.setVisibility(View.VISIBLE);
                layout_search.setVisibility(View.GONE);
                layout_result.setVisibility(View.GONE);
            }

            if(view.getId() == R.id.btn_change_search){
                // Place picks which CSV is read, sector filters rows, and the name field
                // optionally narrows the result further.
                String strPlace = et_txt_place.getText().toString();
                String strSector = et_txt_sector.getText().toString();
                String strSearch = et_txt_name.getText().toString();

                if(imm != null) imm.hideSoftInputFromWindow(et_txt_name.getWindowToken(),0);
                // readCSV must run before any match call; the match methods operate on the data
                // loaded for strPlace.
                CSVReader reader = new CSVReader(this);
                reader.readCSV(strPlace);

                if(searchResultArrayList != null){
                    searchResultArrayList.clear();
                }else{
                    searchResultArrayList = new ArrayList<>();
                }

                // Chooses the filter. A non-empty name that came from a keyword chip
                // (bKeywordAddName) matches by company name only, ignoring the sector. A typed
                // name matches sector and name together. An empty name matches the sector alone.
                if(strSearch != null) {
                    if (strSearch.length() > 0) {
                        if(bKeywordAddName){
                            searchResultArrayList = reader.matchTextCompanyName(strSearch);
                            // The chip flag is consumed by one search, so a later search with a
                            // typed name goes back to the sector-plus-name match.
                            bKeywordAddName = false;
                        }else{
                            searchResultArrayList = reader.matchTextName(strSector, strSearch);
                        }
                    }else{
                        searchResultArrayList = reader.matchText(strSector);
                    }
                }else{
                    searchResultArrayList = reader.matchText(strSector);
                }

                if(searchResultArrayList != null){
                    if(searchResultArrayList.size() > 0){
                        layout_place.setVisibility(View.GONE);
                        layout_sector.setVisibility(View.GONE);
                        layout_result.setVisibility(View.VISIBLE);

                        // 가까운 거리 순으로 정렬
                        Location pointLocation = null; // 현재 위치

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            GPSTracker gps = new GPSTracker(MainSubActivity.this);
                            pointLocation = gps.getLocation();
                            gps.stopUsingGPS();
                        }
                        if(pointLocation != null) {
                            // For each row with both coordinates, distanceTo gives metres, which
                            // are truncated to int. For example, 1234.8 m is stored as 1234. Rows
                            // missing either coordinate are skipped.
                            for (int i = 0; i < searchResultArrayList.size(); i++) {
                                // 좌표가 없는 가맹점은 거리 없이 표시
                                if(searchResultArrayList.get(i).getStrLocation_Lat().isEmpty() || searchResultArrayList.get(i).getStrLocation_Lon().isEmpty()) continue;
                                Location location = new Location("item");
                                location.setLatitude(Double.parseDouble(searchResultArrayList.get(i).getStrLocation_Lat()));
                                location.setLongitude(Double.parseDouble(searchResultArrayList.get(i).getStrLocation_Lon()));

                                float distance = pointLocation.distanceTo(location);
                                searchResultArrayList.get(i).setiDistance((int) distance);
                            }
                        }

                        // Sorts ascending by distance only on Android N and later, where
                        // Comparator.comparing exists. Older versions keep the CSV match order.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Collections.sort(searchResultArrayList, Comparator.comparing(SearchResult::getiDistance)); // 오름차순
                        }

                        // 검색결과 recyclerview 표시
                        RecyclerView recyclerView = findViewById(R.id.recyclerView);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                        if(recyclerView.getItemDecorationCount() == 0)
                            recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
                        recyclerView.setLayoutManager(linearLayoutManager);
                        // The activity is passed twice, as the location-click and phone-click
                        // listener, and the adapter reports row positions that index into
                        // searchResultArrayList.
                        recyclerView.setAdapter(new RecyclerViewAdapter(this, searchResultArrayList,this, this));

                        TextView tvResult = findViewById(R.id.tv_search_result);
                        // Appends the row count in parentheses to the result title; for example,
                        // 12 matches gives the title followed by "(12)".
                        tvResult.setText(getString(R.string.data_search_result)+"("+searchResultArrayList.size()+")");

                        // If the result section reports a top of 0 or less (for example, before it
                        // has been laid out after becoming visible), the view scrolls to the
                        // bottom of the third ad slot instead of to the results' top.
                        if(layout_result.getTop() <= 0){
                            scrollView.smoothScrollTo(0, layout_ad_3.getBottom());
                        }else{
                            scrollView.smoothScrollTo(0, layout_result.getTop());
                        }

                    }else{
                        // No match: a toast is shown and the sector step is shown again so another
                        // sector can be picked. The null branch below does the same.
                        Toast.makeText(this, getString(R.string.SEARCHING_DATA_NONE), Toast.LENGTH_SHORT).show();
                        layout_sector.setVisibility(View.VISIBLE);
                        layout_result.setVisibility(View.GONE);
                    }

                }else {
                    Toast.makeText(this, getString(R.string.SEARCHING_DATA_NONE), Toast.LENGTH_SHORT).show();
                    layout_sector.setVisibility(View.VISIBLE);
                    layout_result.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Inflates the main menu; it always returns true, so the menu is shown even if inflation
     * threw.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.main_menu, menu);
        }catch (Exception e){}
        return true;
    }

    /**
     * Handles each menu item by id: alarm settings dialog, notice dialog, share link,
     * current-location map, and the regional details screen. It falls through to the superclass
     * result at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            if(item.getItemId() == R.id.set_alarm){ // 결제 수당 알람 선택 처리
                showAlarmSettingDialog();
            }
            if(item.getItemId() == R.id.set_notice){ // 알림 선택 처리
                showNoticeDialog();
            }

            if(item.getItemId() == R.id.set_share){ // 공유 선택 처리
                // From Lollipop on, sharing is refused with an alert when the network receiver
                // reports no connection. Below Lollipop, the link is shared without a check, since
                // networkReceiver was never created there.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // 네트워크 상태 확인.
                    int iState = networkReceiver.getConnectivityStatus();
                    if(iState == NetworkReceiver.TYPE_NOT_CONNECTED) { // 네트워크 연결 오류 상태
                        setAlertDialog("", getString(R.string.NETWORK_CONNECT_ERROR));
                        return true;
                    }else{
                        FriendLink friendLink = new FriendLink(MainSubActivity.this);
                        friendLink.ShareLink(getPackageName());
                    }
                }else {
                    FriendLink friendLink = new FriendLink(MainSubActivity.this);
                    friendLink.ShareLink(getPackageName());
                }
            }

            // The map screen opens only with fine location granted; otherwise a permission request
            // (possibly with a rationale snackbar) is made and the user must choose the item
            // again.
            if(item.getItemId() == R.id.set_my_location){ // 현재위치 선택 처리
                if(!checkPermissionLocation()){ // 위치 권한 확인
                    requestPermissionLocation(); // 권한 설정 요청
                }else{
                    Intent intent = new Intent(MainSubActivity.this, GoogleMapActivity.class);
                    startActivity(intent);
                }
            }

            if(item.getItemId() == R.id.set_details){ // 지역별 안내 선택 처리
                startActivity(new Intent(MainSubActivity.this, DetailsActivity.class));
            }

        }catch (Exception e){}

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a simple message dialog with a single OK button placed in the negative slot. The
     * button colour and window background are set after show(), because getButton returns the
     * dialog's buttons only once it has been shown.
     */
    private void setAlertDialog(String title, String desc){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(desc);
            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.BLACK);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        }catch (Exception e){}
    }

    /**
     * Callback from the place grid. A non-empty place is written to the place field, and the
     * sector grid is shown in place of the place grid. Null or empty values are ignored.
     */
    @Override
    public void OnListClick(String place) {
        if(place != null){
            if(place.length() > 0) {
                et_txt_place.setText(place);
                layout_place.setVisibility(View.GONE);
                layout_sector.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callback from the sector grid. It stores the sector, shows the search step, clears any
     * previous name, and starts KeyWordTask so this sector's keyword chips replace the old ones
     * once the download finishes.
     */
    @Override
    public void OnSectorsListClick(String sector) {
        if(sector != null){
            if(sector.length() > 0){
                et_txt_sector.setText(sector);
                layout_place.setVisibility(View.GONE);
                layout_search.setVisibility(View.VISIBLE);

                if (et_txt_name != null) {
                    et_txt_name.setText("");
                }

                new KeyWordTask(sector).execute();
            }
        }
    }

    /**
     * Result-row map button. The position indexes searchResultArrayList. The map opens only with
     * location permission and when both coordinate strings are non-null and non-empty. The
     * merchant's name, sector, address and phone go along as extras keyed by string resources.
     */
    @Override
    public void onLocationClick(int position) {
        if(position > -1){
            try{
                if(!checkPermissionLocation()){ // 권한이 없는 경우
                    requestPermissionLocation(); // 권한 설정 요청
                }else{
                    // Handle Location Button Click.
                    SearchResult searchResult = searchResultArrayList.get(position);
                    if(searchResult != null){
                        if(searchResult.getStrLocation_Lat() != null && searchResult.getStrLocation_Lon() != null){
                            if(searchResult.getStrLocation_Lat().length() > 0 && searchResult.getStrLocation_Lon().length() > 0){
                                Intent intent = new Intent(MainSubActivity.this, GoogleMapActivity.class);
                                intent.putExtra(getString(R.string.location_find_item_one_lat), searchResult.getStrLocation_Lat());
                                intent.putExtra(getString(R.string.location_find_item_one_lon), searchResult.getStrLocation_Lon());
                                intent.putExtra(getString(R.string.location_find_item_one_name), searchResult.getStrPlaceName());
                                intent.putExtra(getString(R.string.location_find_item_one_sector), searchResult.getStrSectors());
                                intent.putExtra(getString(R.string.location_find_item_one_add), searchResult.getStrAddress());
                                intent.putExtra(getString(R.string.location_find_item_one_phone), searchResult.getStrPhoneNumber());
                                startActivity(intent);

                                // Marks that the map was opened from a result; onStart clears this
                                // flag when the activity becomes visible again.
                                Utils.setRequestingShowGoogleMap(getApplicationContext(), true);
                            }
                        }
                    }
                }


            }catch (Exception e){}
        }
    }

    /**
     * Result-row phone button by position. It needs the call permission first. ACTION_DIAL only
     * opens the dialer with the number filled in. When the number equals the "no information"
     * placeholder string, that text is shown as a toast instead.
     */
    @Override
    public void onPhoneCallClick(int position) {
        if(position > -1){
            try{
                if(!checkPermissionCallPhone()){ // 전화 권한 확인
                    requestPermissionCallPhone(); // 퍼미션 설정 요청
                }else{
                    // 전화 걸기 버튼 클릭 되었을때 처리....
                    // 리스트내 아이템의 정보를 확인하고, 전화걸기
                    SearchResult searchResult = searchResultArrayList.get(position);
                    if(searchResult != null){
                        if(searchResult.getStrPhoneNumber() != null){
                            if(searchResult.getStrPhoneNumber().length() > 0){
                                if(!searchResult.getStrPhoneNumber().equals(getString(R.string.layout_search_result_none_information))){
                                    // 전화걸기
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + searchResult.getStrPhoneNumber()));
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(this,searchResult.getStrPhoneNumber(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                }
            }catch (Exception e){}
        }
    }

    /**
     * Returns true only when fine location is granted; any exception counts as not granted.
     */
    private boolean checkPermissionLocation(){
        boolean bRet = false;
        try{
            int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if(permissionState == PackageManager.PERMISSION_GRANTED){
                bRet = true;
            }
        }catch (Exception e){}
        return bRet;
    }

    /**
     * When the system says a rationale is due, an indefinite snackbar explains why, and the
     * request is made only when its OK action is tapped. Otherwise the request is made directly.
     * Both use the location request code.
     */
    private void requestPermissionLocation(){
        try{
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if(shouldProvideRationale){
                Log.i(TAG,"Displaying permission rationale to provide additional context.");
                Snackbar.make(findViewById(R.id.activity_sub_main), R.string.permission_rationale,Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainSubActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE_LOCATION);
                    }
                }).show();
            }else{
                Log.i(TAG, "Requesting permission");
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSIONS_REQUEST_CODE_LOCATION);
            }
        }catch (Exception e){}
    }

    /**
     * 전화걸기 권한 체크
     */
    private boolean checkPermissionCallPhone(){
        // Returns true only when CALL_PHONE is granted; errors count as not granted.
        boolean bRet = false;
        try{
            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if(permissionState == PackageManager.PERMISSION_GRANTED){
                bRet = true;
            }
        }catch (Exception e){}
        return bRet;
    }

    /**
     * Same pattern as the location request, for the call-phone permission with
     * REQUEST_PERMISSIONS_REQUEST_CODE.
     */
    private void requestPermissionCallPhone(){
        try{
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
            if(shouldProvideRationale){
                Snackbar.make(findViewById(R.id.activity_sub_main),getString(R.string.permission_phone_call),Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MainSubActivity.this,
                                new String[] {Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_REQUEST_CODE);
                    }
                }).show();
            }else{
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_REQUEST_CODE);
            }
        }catch (Exception e){}
    }

    /**
     * On a denial for either request code, shows an indefinite snackbar whose Settings action
     * opens this package's app details screen. An empty grantResults array (request cancelled) and
     * grants do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try{
            if(requestCode == REQUEST_PERMISSIONS_REQUEST_CODE){
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Snackbar.make(findViewById(R.id.activity_main),getString(R.string.permission_phone_call_msg),Snackbar.LENGTH_INDEFINITE).setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package","com.telvevex.gyeonggilocalcurrency", null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).show();
                }
            }
            if(requestCode == REQUEST_PERMISSIONS_REQUEST_CODE_LOCATION){
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Snackbar.make(findViewById(R.id.activity_main),getString(R.string.permission_rationale),Snackbar.LENGTH_INDEFINITE).setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package","com.telvevex.gyeonggilocalcurrency", null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).show();
                }
            }

        }catch (Exception e){}
    }
    /**
     * 결제 수당 AlARM 설정 Dialog
     */
    public void showAlarmSettingDialog() {

        // Builds the alarm settings dialog from four string arrays (place, sector, distance,
        // time). The saved values are pre-checked, and the OK handler stores the choices.
        // One-element arrays serve as mutable holders that the anonymous listeners can write. They
        // start as "", so pressing OK with no place or sector chosen shows the error toast.
        try{
            final String[] arrayPlace = new String[]{""};
            final String[] arraySector = new String[]{""};
            final String[] arrayDistance = new String[]{""};
            final String[] arrayTime = new String[]{""};

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.main_activity_payment_alarm_title));

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.alarm_setting_new, null);

            // Each radio group sits in its own scroll view; these references let the pre-checked
            // button be scrolled into view.
            final ScrollView sv_Place = view.findViewById(R.id.scroll_view_place);
            final ScrollView sv_Sector = view.findViewById(R.id.scroll_view_sector);
            final ScrollView sv_Distance = view.findViewById(R.id.scroll_view_distance);
            final ScrollView sv_Time = view.findViewById(R.id.scroll_view_time);

            // Null or empty place entries are skipped. A button whose text equals the saved place
            // is checked and scrolled to. Both steps are posted so they run after the button is
            // attached and laid out, when getTop gives its real position.
            RadioGroup rgPlace = view.findViewById(R.id.rg_place);
            String[] itemPlace = getResources().getStringArray(R.array.place);
            if(itemPlace != null) {
                if (itemPlace.length > 0) {
                    for (int i = 0; i < itemPlace.length; i++) {
                        if (itemPlace[i] != null) {
                            if (itemPlace[i].length() > 0) {
                                final RadioButton btn = new RadioButton(this);
                                btn.setText(itemPlace[i]);
                                btn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                                if (STR_ALARM_SETTING_PLACE != null) {
                                    if (STR_ALARM_SETTING_PLACE.length() > 0) {
                                        if (btn.getText().equals(STR_ALARM_SETTING_PLACE)) {
                                            btn.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             btn.setChecked(true);
                                                             sv_Place.post(new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     sv_Place.smoothScrollTo(0, btn.getTop());
                                                                 }
                                                             });
                                                         }
                                                     }
                                            );
                                        }
                                    }
                                }
                                rgPlace.addView(btn);
                            }
                        }
                    }
                }
            }

            // Same construction for sectors, pre-checking the saved STR_ALARM_SETTING_SECTOR.
            RadioGroup rgSector = view.findViewById(R.id.rg_sector);
            String[] itemSector = getResources().getStringArray(R.array.sectors);
            if(itemSector != null) {
                if (itemSector.length > 0) {
                    for (int i = 0; i < itemSector.length; i++) {
                        if (itemSector[i] != null) {
                            if (itemSector[i].length() > 0) {
                                final RadioButton btn = new RadioButton(this);
                                btn.setText(itemSector[i]);
                                btn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                                if (STR_ALARM_SETTING_SECTOR != null) {
                                    if (STR_ALARM_SETTING_SECTOR.length() > 0) {
                                        if (btn.getText().equals(STR_ALARM_SETTING_SECTOR)) {
                                            btn.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             btn.setChecked(true);
                                                             sv_Sector.post(new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     sv_Sector.smoothScrollTo(0, btn.getTop());
                                                                 }
                                                             });
                                                         }
                                                     }
                                            );
                                        }
                                    }
                                }
                                rgSector.addView(btn);
                            }
                        }
                    }
                }
            }

            RadioGroup rgDistance = view.findViewById(R.id.rg_distance);
            String[] itemDistance = getResources().getStringArray(R.array.distance);
            if(itemDistance != null){
                if(itemDistance.length > 0){
                    for (int i = 0; i < itemDistance.length; i++) {
                        if(itemDistance[i] != null){
                            if(itemDistance[i].length() > 0 ){
                                final RadioButton btn = new RadioButton(this);
                                btn.setText(itemDistance[i]);
                                btn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                                // 현재 설정된 거리 값을 포함하는 항목을 선택
                                if(btn.getText().toString().contains(String.valueOf((int)FLOAT_ALARM_SETTING_DISTANCE))){
                                    btn.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     btn.setChecked(true);
                                                     sv_Distance.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             sv_Distance.smoothScrollTo(0, btn.getTop());
                                                         }
                                                     });
                                                 }
                                             }
                                    );
                                }
                                rgDistance.addView(btn);
                            }
                        }
                    }
                }
            }

            RadioGroup rgTime = view.findViewById(R.id.rg_time);
            String[] itemTime = getResources().getStringArray(R.array.time);
            if(itemTime != null){
                if(itemTime.length > 0){
                    for (int i = 0; i < itemTime.length; i++) {
                        if(itemTime[i] != null){
                            if(itemTime[i].length() > 0 ){
                                final RadioButton btn = new RadioButton(this);
                                btn.setText(itemTime[i]);
                                btn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                                // 현재 설정된 시간 값과 같은 항목을 선택 (저장할 때와 같이 분 또는 시간을 ms 로)
                                if(Long.parseLong(btn.getText().toString().replaceAll("[^0-9]","")) * (btn.getText().toString().contains("분") ? 1000 * 60 : 1000 * 60 * 60) == LONG_ALARM_SETTING_TIME){
                                    btn.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     btn.setChecked(true);
                                                     sv_Time.post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             sv_Time.smoothScrollTo(0, btn.getTop());
                                                         }
                                                     });
                                                 }
                                             }
                                    );
                                }
                                rgTime.addView(btn);
                            }
                        }
                    }
                }
            }

            // Records the checked button's text. Pre-checking a saved value also fires this, so
            // the holder already has the saved value when OK is pressed.
            rgPlace.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = view.findViewById(checkedId);
                    arrayPlace[0] = rb.getText().toString();
                }
            });

            // Asks the enclosing scroll view not to intercept this touch, so the list can scroll
            // and its buttons can be tapped. Returning false leaves the event to the radio
            // buttons.
            rgPlace.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rgPlace.requestDisallowInterceptTouchEvent(true); // 스크롤동작+라디오버튼클릭 동시에 하기위해
                    return false;
                }
            });

            rgSector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    RadioButton rb = view.findViewById(checkedId);
                    arraySector[0] = rb.getText().toString();
                }
            });
            rgSector.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rgSector.requestDisallowInterceptTouchEvent(true); // 스크롤동작+라디오버튼클릭 동시에 하기위해
                    return false;
                }
            });

            rgDistance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = view.findViewById(checkedId);
                    arrayDistance[0] = rb.getText().toString();
                }
            });
            rgDistance.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rgDistance.requestDisallowInterceptTouchEvent(true); // 스크롤동작+라디오버튼클릭 동시에 하기위해
                    return false;
                }
            });

            rgTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = view.findViewById(checkedId);
                    arrayTime[0] = rb.getText().toString();
                }
            });
            rgTime.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rgTime.requestDisallowInterceptTouchEvent(true); // 스크롤동작+라디오버튼클릭 동시에 하기위해
                    return false;
                }
            });


            builder.setView(view);

            // The OK action sits in the negative slot. Place and sector are both required.
            // Distance and time are applied only if a button was chosen, so otherwise the previous
            // values are kept and saved again.
            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strPlace, strSector;
                    if(arrayPlace[0] != null && arraySector[0] != null){
                        if(arrayPlace[0].length() > 0 && arraySector[0].length() > 0){
                            strPlace = arrayPlace [0];
                            strSector = arraySector[0];

                            MainSubActivity.this.STR_ALARM_SETTING_PLACE = strPlace;
                            MainSubActivity.this.STR_ALARM_SETTING_SECTOR = strSector;

                            String strDistance;
                            if(arrayDistance[0] != null){
                                if(arrayDistance[0].length() > 0){
                                    // Keeps only digits before parsing; for example, "1000m"
                                    // becomes "1000" and then 1000.0f.
                                    strDistance = arrayDistance[0].replaceAll("[^0-9]",""); // replace as integer
                                    FLOAT_ALARM_SETTING_DISTANCE = Float.parseFloat(strDistance);
                                }
                            }

                            String strTime;
                            if(arrayTime[0] != null){
                                if(arrayTime[0].length() > 0){
                                    // The digits give the amount, and the "분" check picks the
                                    // unit; for example, "30분" gives 30 × 60,000 = 1,800,000 ms,
                                    // and a label without it, such as "2" with an hour unit, gives
                                    // 2 × 3,600,000 = 7,200,000 ms.
                                    strTime = arrayTime[0].replaceAll("[^0-9]",""); // replace as integer

                                    if(arrayTime[0].contains("분")){
                                        LONG_ALARM_SETTING_TIME = Long.parseLong(strTime) * 1000 * 60;
                                    }else{
                                        LONG_ALARM_SETTING_TIME = Long.parseLong(strTime) * 1000 * 60 * 60;
                                    }
                                }
                            }

                            // 선택한 지역 및 업종 설정 저장
                            setAlarmPlaceAndSector();

                            // The message confirms what was saved and asks the user to turn the
                            // alarm on. Saving does not start or restart the service by itself.
                            String strMsg = arrayPlace[0] + " 지역의 " + arraySector[0] + " 업종이 저장되었습니다.\n 알림을 켜주세요.";
                            Toast.makeText(MainSubActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(MainSubActivity.this, getString(R.string.alarm_select_item_none_msg),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(MainSubActivity.this, getString(R.string.alarm_select_item_none_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Cancel is in the positive slot and does nothing beyond closing the dialog.
            builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Buttons and background are styled after show(), because the dialog's buttons and
            // window exist only once it is shown.
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();

            Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(Color.BLACK);
            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.BLACK);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        }catch (Exception e){}

    }

    /**
     * 결제 수당 AlARM 설정 Dialog (지역, 업종, 거리)
     */
    private void showPlaceSettingDialog(){
        // Variant of the alarm settings dialog built on the alram_setting layout with place,
        // sector and distance only. It keeps the time setting unchanged, and unlike
        // showAlarmSettingDialog it adds a button for every array entry without skipping empty
        // ones. Its OK handler follows the same rules for required place and sector.
        try{
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.main_activity_payment_alarm_title));

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.alram_setting, null);

            RadioGroup group = view.findViewById(R.id.rgPlace);
            final ScrollView sv_Place = view.findViewById(R.id.scrollview_Place);
            final ScrollView sv_Sector = view.findViewById(R.id.scrollview_Sector);
            final ScrollView sv_Distance = view.findViewById(R.id.scrollview_Distance);

            // Single-element holders written by the radio listeners and read by the OK handler.
            final String[] strSelectPlace = new String[]{""};
            final String[] strSelectSector = new String[]{""};
            final String[] strSelectDistance = new String[]{""};

            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = view.findViewById(checkedId);
                    strSelectPlace[0] = rb.getText().toString();
                }
            });

            RadioGroup group2 = view.findViewById(R.id.rgScetors);
            group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = view.findViewById(checkedId);
                    strSelectSector[0] = rb.getText().toString();
                }
            });

            RadioGroup group3 = view.findViewById(R.id.rgDistance);
            group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = view.findViewById(checkedId);
                    strSelectDistance[0] = rb.getText().toString();
                }
            });

            String[] itemPlace = getResources().getStringArray(R.array.place);
            String[] itemSector = getResources().getStringArray(R.array.sectors);
            String[] itemDistance = getResources().getStringArray(R.array.distance);

            if(itemPlace != null){
                if(itemPlace.length > 0){
                    for (int i = 0; i < itemPlace.length; i++) {
                        final RadioButton rButton = new RadioButton(this);
                        rButton.setText(itemPlace[i]);
                        rButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                        if(STR_ALARM_SETTING_PLACE != null){
                            if(STR_ALARM_SETTING_PLACE.length() > 0){
                                if(rButton.getText().equals(STR_ALARM_SETTING_PLACE)){
                                    rButton.post(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         rButton.setChecked(true);
                                                         sv_Place.post(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 sv_Place.smoothScrollTo(0, rButton.getTop());
                                                             }
                                                         });
                                                     }
                                                 }
                                    );
                                }
                            }
                        }
                        group.addView(rButton);
                    }
                }
            }

            if(itemSector != null){
                if(itemSector.length > 0){
                    for (int i = 0; i < itemSector.length; i++) {
                        final RadioButton rButton = new RadioButton(this);
                        rButton.setText(itemSector[i]);
                        rButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                        if(STR_ALARM_SETTING_SECTOR != null){
                            if(STR_ALARM_SETTING_SECTOR.length() > 0){
                                if(rButton.getText().equals(STR_ALARM_SETTING_SECTOR)){
                                    rButton.post(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         rButton.setChecked(true);
                                                         sv_Sector.post(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 sv_Sector.smoothScrollTo(0, rButton.getTop());
                                                             }
                                                         });
                                                     }
                                                 }
                                    );
                                }
                            }
                        }
                        group2.addView(rButton);
                    }
                }
            }

            if(itemDistance != null){
                if(itemDistance.length > 0){
                    for (int i = 0; i < itemDistance.length; i++) {
                        final RadioButton rButton = new RadioButton(this);
                        rButton.setText(itemDistance[i]);
                        rButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                        // 현재 설정된 거리 값을 포함하는 항목을 선택
                        if(rButton.getText().toString().contains(String.valueOf((int)FLOAT_ALARM_SETTING_DISTANCE))){
                            rButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    rButton.setChecked(true);
                                    sv_Distance.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sv_Distance.smoothScrollTo(0, rButton.getTop());
                                        }
                                    });
                                }
                            }
                            );
                        }
                        group3.addView(rButton);
                    }
                }
            }

            builder.setView(view);

            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strPlace, strSector;
                    if(strSelectPlace[0] != null && strSelectSector[0] != null){
                        if(strSelectPlace[0].length() > 0 && strSelectSector[0].length() > 0){
                            strPlace = strSelectPlace[0];
                            strSector = strSelectSector[0];

                            MainSubActivity.this.STR_ALARM_SETTING_PLACE = strPlace;
                            MainSubActivity.this.STR_ALARM_SETTING_SECTOR = strSector;

                            String strDistance;
                            if(strSelectDistance[0] != null){
                                if(strSelectDistance[0].length() > 0){
                                    strDistance = strSelectDistance[0].replaceAll("[^0-9]",""); // replace as integer
                                    FLOAT_ALARM_SETTING_DISTANCE = Float.parseFloat(strDistance);
                                }
                            }

                            // 선택한 지역 및 업종 설정 저장
                            setAlarmPlaceAndSector();

                            String strMsg = strPlace + " 지역의 " + strSector + " 업종이 저장되었습니다.\n 알림을 켜주세요.";
                            Toast.makeText(MainSubActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(MainSubActivity.this, getString(R.string.alarm_select_item_none_msg),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(MainSubActivity.this, getString(R.string.alarm_select_item_none_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });


            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();

            Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(Color.BLACK);
            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.BLACK);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        }catch (Exception e){}
    }

    /**
     * 알림 Dialog
     */
    private void showNoticeDialog(){
        // Shows the remote notice page in a WebView inside a dialog that cannot be cancelled, so
        // it closes only through OK. OK saves the notice as confirmed, so onCreate stops fetching
        // it, and pauses the WebView.
        try{
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.notic_layout, null);

            // Stored in a field so exitWebView can pause this instance after the dialog closes,
            // and so the error callback can reach it.
            webView = view.findViewById(R.id.wbNotice);
            webView.setWebViewClient(new WebViewClient());

            // JavaScript and DOM storage are on with caching off, so the page is reloaded each
            // time. File access and file-URL cross-origin access are turned off.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){ // 젤리빈 이상
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
            }
            webSettings.setAllowFileAccess(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mixed-content mode applies from Lollipop, and a fixed 100 percent
                // text zoom keeps the system font scale from resizing the page.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webSettings.setTextZoom(100);
            }

            // Replaces the plain client set above; this one handles load errors and SSL errors.
            webView.setWebViewClient(new WebViewClient() {

                // On a resource error the WebView background is made fully transparent
                // (0x00000000), so the dialog's own background shows through.
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    try{
                        if(webView != null){
                            webView.setBackgroundColor(0x00000000);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Shows a message dialog on an SSL error. Both buttons call handler.cancel(), so
                // the load stops whichever one is pressed.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainSubActivity.this);
                    builder.setMessage(getString(R.string.http_security_authentication_msg));
                    builder.setPositiveButton(getString(R.string.continuance), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nbutton.setTextColor(Color.BLACK);
                    Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    pbutton.setTextColor(Color.BLACK);

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

                }
            });

            // The notice address comes from a string resource; loading starts before the dialog is
            // shown.
            webView.loadUrl(getString(R.string.notice_http_url));
            builder.setView(view);

            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveNoticeDialogState(true);
                    exitWebView();
                }
            });

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
            // Set after show(), so back presses and outside taps do not dismiss the dialog and the
            // OK handler always runs.
            dialog.setCancelable(false);

            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.BLACK);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        }catch (Exception e){}
    }

    /**
     * Opens a fixed web page in whatever app handles ACTION_VIEW; an exception (for example, no
     * handler) is swallowed.
     */
    private void showNoticeDialogPayment(){
        try{
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setData(Uri.parse("https://www.gov.kr/portal/coronaPolicy/list/emergCalamSportAmt"));
            startActivity(intent1);
        }catch (Exception e){}
    }

    /**
     * Writes the notice-confirmed flag to its own preference file. getNoticeDialogState reads it
     * back; true stops the startup fetch.
     */
    public void saveNoticeDialogState(boolean bCheck){
        try{
            SharedPreferences shared = getSharedPreferences(getString(R.string.notice_dialog), MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean(getString(R.string.notice_dialog_state), bCheck);
            editor.commit();
        }catch (Exception e){}
    }

    /**
     * Calls WebView.onPause through reflection on the stored notice WebView, which pauses its
     * processing after the dialog closes. Each reflection failure is only printed.
     */
    private void exitWebView(){
        if(webView != null){
            try {
                Method method = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
                method.invoke(webView, (Object[]) null);
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }catch (InvocationTargetException e) {
                e.printStackTrace();
            }catch (NoSuchMethodException e){
                e.printStackTrace();
            }catch (SecurityException e) {
                e.printStackTrace();
            }catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 선택한 지역, 업종, 거리, 시간과 알림 상태를 SharedPreferences 에 저장
     */
    private void setAlarmPlaceAndSector(){
        // Saves all five alarm values together, but only when both place and sector are non-null.
        // Before anything has been chosen or loaded, nothing is written, so the stored on/off flag
        // also stays as it was.
        try{
            if(STR_ALARM_SETTING_PLACE != null && STR_ALARM_SETTING_SECTOR != null){
                SharedPreferences shared = getSharedPreferences(getString(R.string.alarm_save_place_sector), MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString(getString(R.string.alarm_save_place), STR_ALARM_SETTING_PLACE);
                editor.putString(getString(R.string.alarm_save_sector), STR_ALARM_SETTING_SECTOR);
                editor.putFloat(getString(R.string.alarm_save_distance), FLOAT_ALARM_SETTING_DISTANCE);
                editor.putLong(getString(R.string.alarm_save_time), LONG_ALARM_SETTING_TIME);
                editor.putBoolean(getString(R.string.alarm_save_on_off), BOOL_ALARM_ON_OFF);
                editor.commit();
            }
        }catch (Exception e){}
    }

    /**
     * 알림 Dialog 확인 상태 불러오기
     */
    public boolean getNoticeDialogState(){
        // Returns false when the key has never been written, so a first launch fetches the notice.
        boolean bRet = false;
        try{
            SharedPreferences pref = getSharedPreferences(getString(R.string.notice_dialog),MODE_PRIVATE);
            if(pref.contains(getString(R.string.notice_dialog_state))){
                bRet = pref.getBoolean(getString(R.string.notice_dialog_state), false);
            }
        }catch (Exception e){}

        return bRet;
    }

    /**
     * 버튼 온오프 설정 해주기
     */
    public void setSwitchOnOffButtonState(boolean bCheck){
        // Sets both the switch and BOOL_ALARM_ON_OFF. When the switch's state actually changes,
        // setChecked also runs AlarmSwitchListener.
        try{
            if(bCheck){
                this.btn_switch_on_off.setChecked(true);
                BOOL_ALARM_ON_OFF = true;
            }else{
                this.btn_switch_on_off.setChecked(false);
                BOOL_ALARM_ON_OFF = false;
            }
        }catch (Exception e){}
    }

    /**
     * SharedPreferences 변경 감지
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "requesting_location_updates" key is watched. Its value drives the switch, so
        // changes made elsewhere in the app show up here between onStart and onStop.
        try{
            if("requesting_location_updates".equals(key)){
                setSwitchOnOffButtonState(sharedPreferences.getBoolean("requesting_location_updates", false));
            }
        }catch (Exception e){}
    }

    /**
     * Reloads all alarm settings from preferences, then acts only if the alarm is on. It reads the
     * saved place's CSV and matches the saved sector. When rows exist and the service is bound, it
     * passes the rows, watch distance and check interval to the service, then starts its location
     * updates, in that order.
     */
    public void getAlarmStateSetting(){
        try{
            getAlarmPlaceAndSector(); // 지역 및 업종과 거리,  시간 정보를 불러온다.
            if(BOOL_ALARM_ON_OFF) { // 알람을 켠 상태이면
                // 지역, 업종 정보 다시 불러옴..
                if (STR_ALARM_SETTING_PLACE != null && STR_ALARM_SETTING_SECTOR != null) {
                    if (STR_ALARM_SETTING_PLACE.length() > 0 && STR_ALARM_SETTING_SECTOR.length() > 0) {
                        CSVReader reader = new CSVReader(MainSubActivity.this);
                        reader.readCSV(STR_ALARM_SETTING_PLACE);
                        ArrayList<SearchResult> searchResultArrayList = reader.matchText(STR_ALARM_SETTING_SECTOR);
                        if (searchResultArrayList != null && searchResultArrayList.size() > 0) {
                            if(mService != null) {
                                // 결제 수당 거리 및 시간 측정 좌표 리스트 설정
                                mService.setListItem(searchResultArrayList);
                                mService.setSearchingDistance(FLOAT_ALARM_SETTING_DISTANCE); // 감시 거리 설정
                                mService.setAlarmTime(LONG_ALARM_SETTING_TIME); // 시간체크 설정정보
                                mService.requestLocationUpdates(); // GPS 서비스 시작
                            }
                        } else {
                            // No merchants for the saved place and sector: the switch is turned
                            // off, which runs AlarmSwitchListener's off branch and saves the alarm
                            // as off, and a toast explains why.
                            btn_switch_on_off.setChecked(false);
                            Toast.makeText(this, getString(R.string.alarm_search_item_none_msg), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // An empty saved place or sector also turns the switch off, with the
                        // settings error toast.
                        btn_switch_on_off.setChecked(false);
                        Toast.makeText(this, getString(R.string.alarm_select_item_err_msg),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    btn_switch_on_off.setChecked(false);
                    Toast.makeText(this, getString(R.string.alarm_select_item_err_msg),Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){}
    }

    /**
     * Overwrites each field only when its key exists. On first run, the defaults stay: 500 m
     * distance, 600,000 ms (10 minutes) interval, and alarm off.
     */
    private void getAlarmPlaceAndSector(){
        try{
            SharedPreferences shared = getSharedPreferences(getString(R.string.alarm_save_place_sector), MODE_PRIVATE);
            if(shared.contains(getString(R.string.alarm_save_place))){
                STR_ALARM_SETTING_PLACE = shared.getString(getString(R.string.alarm_save_place),"");
            }

            if(shared.contains(getString(R.string.alarm_save_sector))){
                STR_ALARM_SETTING_SECTOR = shared.getString(getString(R.string.alarm_save_sector),"");
            }

            if(shared.contains(getString(R.string.alarm_save_distance))){
                FLOAT_ALARM_SETTING_DISTANCE = shared.getFloat(getString(R.string.alarm_save_distance),0);
            }

            if(shared.contains(getString(R.string.alarm_save_time))){
                LONG_ALARM_SETTING_TIME = shared.getLong(getString(R.string.alarm_save_time),0);
            }

            if(shared.contains(getString(R.string.alarm_save_on_off))){
                BOOL_ALARM_ON_OFF = shared.getBoolean(getString(R.string.alarm_save_on_off), false);
            }
        }catch (Exception e){}
    }

    /**
     * 빠른 전화 Click (검색 결과 List)
     */
    @Override
    public void onRecyclerViewPhoneCallClick(String strPhoneNumber) {
        // Result-list phone callback that receives the number directly rather than a position. It
        // uses the same permission check and placeholder rule as onPhoneCallClick.
        try{
            if(strPhoneNumber != null){
                if(strPhoneNumber.length() > 0){
                    if(!checkPermissionCallPhone()){ // 전화 권한 확인
                        requestPermissionCallPhone(); // 퍼미션 설정 요청
                    }else{
                        // 전화걸기
                        if(!strPhoneNumber.equals(getString(R.string.layout_search_result_none_information))){
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + strPhoneNumber));
                            startActivity(intent);
                        }else{
                            Toast.makeText(this,getString(R.string.layout_search_result_none_information), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Each stored favorite is one string of six "="-separated fields: name, sector, address,
     * phone, latitude, longitude. The split limit of -1 keeps trailing empty fields; for example,
     * "A=B=C=D==" yields empty latitude and longitude. A string with fewer than six fields throws,
     * and the whole list becomes null.
     */
    private ArrayList<SearchResult> convertFavoriteListStringToSearchResult(ArrayList<String> arrayList){
        ArrayList<SearchResult> resArrayList = null;
        try{
            resArrayList = new ArrayList<>();
            if(arrayList != null && arrayList.size() > 0){
                for (int i = 0; i <arrayList.size() ; i++) {
                    String arr = arrayList.get(i);
                    if(arr != null){
                        if(arr.length() > 0){
                            String resArr[] = arr.split("=", -1); // -1: 좌표 없는 항목의 빈 끝 칸도 유지

                            SearchResult result = new SearchResult();
                            result.setStrPlaceName(resArr[0]);
                            result.setStrSectors(resArr[1]);
                            result.setStrAddress(resArr[2]);
                            result.setStrPhoneNumber(resArr[3]);
                            result.setStrLocation_Lat(resArr[4]);
                            result.setStrLocation_Lon(resArr[5]);

                            resArrayList.add(result);
                        }
                    }
                }
            }
        }catch (Exception e){
            resArrayList = null;
        }
        return resArrayList;
    }

    /**
     * Loads the favorite strings and converts them to rows. The list is bound in a dialog with
     * distances from the current fix. An empty list shows a toast. A null list (read failure)
     * shows nothing.
     */
    private void showFavoriteDialog(){
        try{
            ArrayList<String> arrList = getFavorites();
            if(arrList != null){
                if(arrList.size() > 0){
                    if(favoriteArrayList == null){
                        favoriteArrayList = new ArrayList<>();
                    }else{
                        favoriteArrayList.clear();
                    }
                    favoriteArrayList = convertFavoriteListStringToSearchResult(arrList);
                    if(favoriteArrayList != null){
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainSubActivity.this);
                        builder.setTitle(getString(R.string.string_payment_favorite));
                        LayoutInflater layoutInflater = LayoutInflater.from(MainSubActivity.this);
                        View view = layoutInflater.inflate(R.layout.favorite_item_list, null);
                        builder.setView(view);

                        Location pointLocation = null; // 현재 위치
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            GPSTracker gps = new GPSTracker(MainSubActivity.this);
                            pointLocation = gps.getLocation();
                            gps.stopUsingGPS();
                        }

                        // pointLocation may be null below Android M or without a fix. The adapter
                        // receives the activity three times, as its location, phone and delete
                        // listener.
                        favoriteAdapter = new RecyclerViewFavoriteAdapter(MainSubActivity.this, favoriteArrayList, pointLocation, MainSubActivity.this, MainSubActivity.this, MainSubActivity.this);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainSubActivity.this);
                        recyclerViewFavorite = view.findViewById(R.id.RecyclerViewFavorite);
                        // The view is freshly inflated for each dialog, so the divider is added
                        // once per list.
                        recyclerViewFavorite.addItemDecoration(new DividerItemDecoration(MainSubActivity.this, linearLayoutManager.getOrientation()));
                        recyclerViewFavorite.setLayoutManager(linearLayoutManager);
                        recyclerViewFavorite.setAdapter(favoriteAdapter);

                        // OK only closes the dialog; deletions are saved immediately in
                        // onFavoriteDeleteClick.
                        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        androidx.appcompat.app.AlertDialog dialog = builder.create();
                        dialog.show();

                        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        nbutton.setTextColor(Color.BLACK);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                    }
                }else{
                    Toast.makeText(MainSubActivity.this, getString(R.string.FAVORITE_ADD_ITEM_NONE_ERROR), Toast.LENGTH_SHORT).show();
                }
            }

        }catch (Exception e){}
    }

    /**
     * Reads the favorites JSON array from the default preferences. A missing value gives an empty
     * list. Malformed JSON is caught inside, leaving the list empty. Any other exception returns
     * null, which the callers treat as nothing to show.
     */
    private ArrayList<String> getFavorites(){
        ArrayList<String> resArrList = null;
        try{
            // SharedPreferences Preferences 에서 기존 저장된 좋아요 정보 불러오기
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainSubActivity.this);
            String strList = pref.getString(getString(R.string.FAVORITE_LIST), null);
            resArrList = new ArrayList<>();
            if(strList != null){ // 처음에는 기존 저장 자료가 없으므로 널일 수 있다.
                if(strList.length() > 0){
                    try {
                        JSONArray jsonArray = new JSONArray(strList);
                        String item;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optString returns a string for each element, so a non-string JSON
                            // element becomes its text form rather than failing.
                            item = jsonArray.optString(i);
                            resArrList.add(item);
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        }catch (Exception e){
            resArrList = null;
        }
        return resArrList;
    }

    /**
     * 빠른 전화 Click (Favorite)
     */
    @Override
    public void onFavoritePhoneCallClick(String strPhoneNumber) {
        // Favorite-list phone callback, with the same permission check and placeholder rule as the
        // result-list version.
        try{
            if(strPhoneNumber != null){
                if(strPhoneNumber.length() > 0){
                    if(!checkPermissionCallPhone()){ // 전화 권한 확인
                        requestPermissionCallPhone(); // 퍼미션 설정 요청
                    }else{
                        // 전화걸기
                        if(!strPhoneNumber.equals(getString(R.string.layout_search_result_none_information))){
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + strPhoneNumber));
                            startActivity(intent);
                        }else{
                            Toast.makeText(this,getString(R.string.layout_search_result_none_information), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * 지도보기 Click (Favorite)
     */
    @Override
    public void onFavoriteLocationClick(int position) {
        // Map button for a favorite row. The position is checked against the list size before use;
        // otherwise the rules match onLocationClick, including setting the show-map flag after
        // opening the map.
        if(position > -1){
            try{
                if(!checkPermissionLocation()){ // 권한이 없는 경우
                    requestPermissionLocation(); // 권한 설정 요청
                }else{
                    // Handle Location Button Click.
                    if(favoriteArrayList != null) {
                        if (favoriteArrayList.size() > 0) {
                            if (favoriteArrayList.size() > position) {
                                SearchResult searchResult = favoriteArrayList.get(position);
                                if (searchResult != null) {
                                    if (searchResult.getStrLocation_Lat() != null && searchResult.getStrLocation_Lon() != null) {
                                        if (searchResult.getStrLocation_Lat().length() > 0 && searchResult.getStrLocation_Lon().length() > 0) {
                                            Intent intent = new Intent(MainSubActivity.this, GoogleMapActivity.class);
                                            intent.putExtra(getString(R.string.location_find_item_one_lat), searchResult.getStrLocation_Lat());
                                            intent.putExtra(getString(R.string.location_find_item_one_lon), searchResult.getStrLocation_Lon());
                                            intent.putExtra(getString(R.string.location_find_item_one_name), searchResult.getStrPlaceName());
                                            intent.putExtra(getString(R.string.location_find_item_one_sector), searchResult.getStrSectors());
                                            intent.putExtra(getString(R.string.location_find_item_one_add), searchResult.getStrAddress());
                                            intent.putExtra(getString(R.string.location_find_item_one_phone), searchResult.getStrPhoneNumber());
                                            startActivity(intent);

                                            Utils.setRequestingShowGoogleMap(getApplicationContext(), true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){}
        }
    }

    /**
     * Favorite 한개 Item 삭제 처리
     */
    @Override
    public void onFavoriteDeleteClick(int position) {
        // Deletes one favorite. It rebuilds the stored string from the row's six fields, joined
        // with "=" in the order convertFavoriteListStringToSearchResult splits them. It removes
        // the first equal entry, rewrites the JSON array, and then updates the open dialog's list.
        try{
            ArrayList<String> arrList = getFavorites();
            if(arrList != null){
                if(arrList.size() > 0){
                    // SharedPreferences Preferences 에서 기존 저장된 좋아요 정보 불러오기
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainSubActivity.this);
                    SharedPreferences.Editor editor = pref.edit();
                    if(favoriteArrayList != null){
                        if(favoriteArrayList.size() > 0){
                            SearchResult result = favoriteArrayList.get(position);
                            String strData = "";
                            strData += result.getStrPlaceName() + "=";
                            strData += result.getStrSectors() + "=";
                            strData += result.getStrAddress() + "=";
                            strData += result.getStrPhoneNumber() + "=";
                            strData += result.getStrLocation_Lat() + "=";
                            strData += result.getStrLocation_Lon();

                            // Removal happens only on an exact string match. If the rebuilt string
                            // differs from the stored one in any field, nothing changes and no
                            // toast is shown.
                            if(arrList.contains(strData)){
                                arrList.remove(strData);

                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < arrList.size(); i++) {
                                    jsonArray.put(arrList.get(i));
                                }

                                editor.putString(getString(R.string.FAVORITE_LIST), jsonArray.toString());
                                // apply writes asynchronously; the in-memory preferences already
                                // hold the new list, so an immediate getFavorites sees it.
                                editor.apply();

                                // The backing list is updated before the adapter is notified, so
                                // the item count it reports matches the removal.
                                favoriteArrayList.remove(position);
                                favoriteAdapter.notifyItemRemoved(position);
                                favoriteAdapter.notifyItemRangeChanged(position, favoriteArrayList.size());
                                favoriteAdapter.notifyDataSetChanged();
                                recyclerViewFavorite.removeView(recyclerViewFavorite.getLayoutManager().findViewByPosition(position));

                                Toast.makeText(MainSubActivity.this, getString(R.string.FAVORITE_ADD_ITEM_DELETE), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * 알림 표시 여부 조회
     */
    public class NoticeTask extends AsyncTask<Void, Void, Void> {

        /**
         * Parsed notice fields; it stays null if the download or parse fails, and then
         * onPostExecute shows nothing.
         */
        HashMap<String,String> NoticeMap;
        @Override
        protected Void doInBackground(Void... voids) {
            String str;
            try{
                RequestHttpURLConnection conn = new RequestHttpURLConnection();
                str = conn.request("http://notice-server.example/gmoney_notice/notice.json",null);

                if(str != null){
                    if(str.length() > 0){
                        if(NoticeMap != null){
                            NoticeMap.clear();
                        }else{
                            NoticeMap = new HashMap<>();
                        }
                        NoticeMap = new JsonParser(MainSubActivity.this).getShare(str);
                    }
                }
            }catch (Exception e){}

            return null;
        }

        /**
         * Runs on the main thread after the download. The notice dialog opens only when the map
         * has "onoff" equal to "1".
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                if(NoticeMap != null){
                    // 알림 표시가 켜져 있으면 알림 Dialog 를 보여준다.
                    if(NoticeMap.containsKey("onoff") && NoticeMap.get("onoff").equals("1")){
                        showNoticeDialog();
                    }
                }
            }catch (Exception e){}
        }
    }

    /**
     * 키워드 추출
     */
    public class KeyWordTask extends AsyncTask<Void, Void, Void> {

        /**
         * Sector name used as the lookup key into the downloaded keyword map.
         */
        private String selectItem;
        private HashMap<String, String> KeywordMap;

        public KeyWordTask(String selectItem) {
            this.selectItem = selectItem;
        }

        /**
         * Downloads the keyword JSON off the main thread and parses it into a map from sector to a
         * semicolon-separated keyword string.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            String str;
            try{
                RequestHttpURLConnection conn = new RequestHttpURLConnection();
                str = conn.request("http://notice-server.example/gmoney_notice/keyword.json",null);

                if(str != null){
                    if(str.length() > 0){
                        if(KeywordMap != null){
                            KeywordMap.clear();
                        }else{
                            KeywordMap = new HashMap<>();
                        }
                        KeywordMap = new JsonParser(MainSubActivity.this).getShare(str);
                    }
                }
            }catch (Exception e){}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                // Replaces the chips with this sector's keywords. For example, a value "a;b;;c"
                // produces chips a, b and c, with the empty piece skipped. A sector missing from
                // the map gives "", which splits to one empty piece, so the old chips are cleared
                // and no new ones are added.
                if(KeywordMap != null){
                    if(KeywordMap.size() > 0){
                        String allKey = KeywordMap.containsKey(selectItem) ? KeywordMap.get(selectItem) : "";
                        String[] allKeyArr = allKey.split(";");
                        if(allKeyArr != null){
                            if(allKeyArr.length > 0){
                                chip_keyword.removeAllViews();
                                for (int i = 0; i < allKeyArr.length; i++) {
                                    if(allKeyArr[i] != null){
                                        if(allKeyArr[i].length() > 0){
                                            Chip chip=new Chip(MainSubActivity.this);
                                            chip.setText(allKeyArr[i]);
                                            chip.setCheckable(false);
                                            // A chip tap fills the name field and sets
                                            // bKeywordAddName, but only while the search step is
                                            // visible. The next search then matches by company
                                            // name alone.
                                            chip.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        if (layout_search != null) {
                                                            if (layout_search.getVisibility() == View.VISIBLE) {
                                                                if (et_txt_name != null) {
                                                                    et_txt_name.setText(chip.getText().toString());
                                                                    bKeywordAddName = true;
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {}
                                                }
                                            });
                                            chip_keyword.addView(chip);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){}
        }
    }

    /**
     * Reacts to the alarm switch. Turning it on needs location permission: it saves the on-state,
     * then runs getAlarmStateSetting to start the service. Turning it off stops the service's
     * updates and saves the off-state.
     */
    class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener{
        // SharedPreferences 에 결제 수당 검색 설정 지역, 업종 저장
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            try{
                if(isChecked){ // 버튼 ON
                    // Without permission, only the request is made. Nothing is saved and the
                    // service is not started, so the user has to toggle again after granting.
                    if(!checkPermissionLocation()) { // 위치 권한 확인
                        requestPermissionLocation(); // 권한 설정 요청
                    }else{
                        BOOL_ALARM_ON_OFF = true; // 결제 수당 알림 현재 버튼 상태
                        // Saving before getAlarmStateSetting matters because that method reloads
                        // BOOL_ALARM_ON_OFF from preferences. When place and sector are set, the
                        // reload reads back true and the service starts.
                        setAlarmPlaceAndSector(); // 현재 설정 상태를 메모리 및 파일에 저장
                        getAlarmStateSetting(); // 서비스 실행

                        if(STR_ALARM_SETTING_PLACE != null && STR_ALARM_SETTING_SECTOR != null){
                            if(STR_ALARM_SETTING_PLACE.length() > 0 && STR_ALARM_SETTING_SECTOR.length() > 0){
                                String strMsg = STR_ALARM_SETTING_PLACE + " 지역의 " + STR_ALARM_SETTING_SECTOR + " 업종의 알림이 시작되었습니다.";
                                Toast.makeText(MainSubActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }else{ // 버튼 OFF

                    // Calls the bound service directly, so this branch relies on the connection
                    // from onStart having completed. Any exception is swallowed by the surrounding
                    // catch.
                    mService.removeLocationUpdates();

                    // The off-state is stored with the current place, sector, distance and time,
                    // so a later reload keeps those settings but does not restart the service.
                    BOOL_ALARM_ON_OFF = false; // 버튼 정상적으로 OFF
                    setAlarmPlaceAndSector(); // 현재 설정 상태를 메모리 및 파일에 저장
                    Toast.makeText(MainSubActivity.this, getString(R.string.alarm_stop_msg),Toast.LENGTH_SHORT).show();

                }
            }catch (Exception e){}
        }
    }

    /**
     * 위치 업데이트를 받는 데 사용되는 broadcast receiver
     */
    private class MyReceiver extends BroadcastReceiver {
        /**
         * Receives the service's location broadcasts while the activity is resumed. A non-null
         * location is shown as a short toast using Utils.getLocationText.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                Location location = intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION);
                if (location != null) {
                    Toast.makeText(MainSubActivity.this, Utils.getLocationText(location),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){}
        }
    }
}
