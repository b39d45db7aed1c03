/*
 * Shows a Google Map of shops, read from CSV data or handed over by the starting intent, grouped
 * into clusters, with the device's position drawn as a live marker. onCreate prepares the location
 * request and asks for the map asynchronously. onMapReady then builds the cluster manager, the
 * place spinner and the sector radio buttons, checks location permission and starts location
 * updates. Once the map has loaded, UpdateIntentLocation picks one of three modes from the intent
 * extras (a result list, an alarm search around a saved position, or a single shop), and the
 * spinner and sector selections that follow can start further CSV searches. The methods share
 * itemList, mCurrentLocation, bAlarmStart, SearchMarker and clusterDialog, and cluster-list rows
 * call back into this activity for selection and dialing.
 */
package com.telvevex.gyeonggilocalcurrency.Map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.ClusterManager;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.telvevex.gyeonggilocalcurrency.Adapter.Cluster.ClusterListView;
import com.telvevex.gyeonggilocalcurrency.Adapter.Cluster.ClusterViewItem;
import com.telvevex.gyeonggilocalcurrency.Adapter.SearchResult;
import com.telvevex.gyeonggilocalcurrency.CSV.CSVReader;
import com.telvevex.gyeonggilocalcurrency.MainSubActivity;
import com.telvevex.gyeonggilocalcurrency.Map.ClusterLib.Cluster;
import com.telvevex.gyeonggilocalcurrency.R;
import com.telvevex.gyeonggilocalcurrency.Service.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the map-ready callback and the two row listeners of ClusterListView;
 * setClustersListItem passes this activity as both listeners when it builds the list adapter, so
 * row buttons end up in OnListButtonClick and OnClusterPhoneCall.
 */
public class GoogleMapActivity extends AppCompatActivity
        implements OnMapReadyCallback, ClusterListView.ListViewButtonClickListener, ClusterListView.ListViewPhoneCallClickListener {
    private static final String TAG = GoogleMapActivity.class.getSimpleName();
    /**
     * Assigned only in onMapReady; methods that can run earlier either check it for null or are
     * started from the map callbacks.
     */
    private GoogleMap mMap;
    /**
     * Position marker: it starts as the red default marker from setDefaultLocation, and
     * setCurrentLocation replaces it with a blue marker on every location update.
     */
    private Marker currentMarker = null;
    /**
     * At most one selection marker exists, because every place that adds one removes the previous
     * one first.
     */
    private Marker SearchMarker = null;  // reference to Search Result Marker visible
    private ClusterManager clusterManager;  // clustering

    /**
     * Found in setKakaoAdView; the lifecycle methods check it for null, so a failed lookup there
     * does not break pause, resume or destroy.
     */
    private BannerAdView kakao_adView;  // banner View Ad

    /**
     * Also the threshold in onClusterClick: above this zoom a cluster tap lists its shops, and at
     * or below it the tap zooms in one level.
     */
    private static final int DEFAULT_ZOOM = 15;

    /**
     * Request codes that route results in onRequestPermissionsResult: 1 for the fine and coarse
     * location pair, 34 for CALL_PHONE.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    // The geographical location where the device is currently located. That is, the last-known
    // location retrieved by the Fused Location Provider.
    private Location mCurrentLocation;

    // A default location shown before the current location is known.
    private final LatLng mDefaultLocation = new LatLng(37.56, 126.97);

    /**
     * True only when both location permissions were already granted at check time, or when the
     * location request's result grants its first entry; updateLocationUI and getDeviceLocation do
     * nothing without it.
     */
    private boolean mLocationPermissionGranted;   // flag the permission is set or not
    private SupportMapFragment mapFragment;
    private View locationButton;

    /**
     * Filled at runtime by setSectorGroupAddButton and null until onMapReady runs it, which is why
     * the spinner listener and setScrollViewMoveToSelectSector check it.
     */
    private RadioGroup group_sector;
    /**
     * Scrolled by setScrollViewMoveToSelectSector so that the checked sector button comes into
     * view.
     */
    private HorizontalScrollView scrollViewSector;

    private Spinner spinner_place, spinner_distance;
    /**
     * Alarm radius in meters. In alarm mode only shops at most this far from the alarm position
     * are kept, and setCurrentLocation draws a circle of this radius. It starts at 500 and is
     * replaced by the saved float in getAlarmPlaceAndSector.
     */
    private Double DOUBLE_SPINNER_DISTANCE = 500.0;

    // Spinner layout
    private static String myLocationAdminAddress = null;

    // Middlebar
    private ArrayList<SearchResult> itemList;   // search than result items list

    // Location Settings
    private FusedLocationProviderClient mFusedLocationProviderClient; // currentLocation provider
    /**
     * Built once in onCreate and reused by every requestLocationUpdates call in getDeviceLocation.
     */
    private LocationRequest locationRequest;
    /**
     * 1000*60*15 = 900,000 ms, so regular updates come every 15 minutes; the fastest interval
     * below, 10,000 ms, allows updates as often as every 10 seconds when positions become
     * available sooner.
     */
    private static final int UPDATE_INTERVAL_MS = 1000 * 60 * 15;   // refresh 15min
    private static final int FASTEST_UPDATE_INTERVAL_MS = 1000 * 10;    // fast speed 10sec
    private static final int GPS_ENABLE_REQUEST_CODE = 2001;   // GPS turn on

    // Alarm Mode
    private Circle myCircle;
    /**
     * While true, searchCSVFileRead returns at once, so spinner and sector selections cannot
     * replace the alarm results. The spinner and sector listeners set it false when the chosen
     * place or sector differs from the saved alarm setting.
     */
    private boolean bAlarmStart = false;
    /**
     * Place and sector saved for the alarm and loaded by getAlarmPlaceAndSector;
     * setScrollViewMoveToSelectSector checks the radio button whose text equals the saved sector.
     */
    private String STR_ALARM_SETTING_PLACE, STR_ALARM_SETTING_SECTOR;

    // Single Location View Mode
    private String strOnceLat, strOnceLon, strOncePlaceName, strOnceSectorName, strOnceAddress, strOncePhoneNumber;

    // Attach InfoWindow to the relativeLayout
    private ViewGroup infoWindow;
    /**
     * Text views inside the one shared infoWindow; the single-shop mode and OnListButtonClick
     * write a shop's details into them before opening the marker's info window.
     */
    private TextView infotvName, infotvAddressd, infotvSector, infotvPhoneNumber;
    private Button infoButton1;
    /**
     * Handles touches on the call button inside the shared info window; getInfoWindow gives it the
     * marker that is currently shown.
     */
    private OnInfoWindowElemTouchListener infoButtonListener;

    // cluster list Dialog box
    private AlertDialog clusterDialog;

    // Cluster Optimization Listener : to add GooleMap
    private com.telvevex.gyeonggilocalcurrency.Map.ClusterLib.ClusterManager<SampleClusterItem> clusterManager2;
/////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);

        // Sets the title first; failures inside are swallowed, so the screen still opens without a
        // custom title.
        actionbarTitle();

        // Construct the FusedLocationProviderClient and the LocationSettingsRequest.
        locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL_MS)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL_MS);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // The same client starts updates in getDeviceLocation and removes them in onStop.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // setup a map fragment
        mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.gMap);
        // The map arrives later in onMapReady, and everything that touches mMap starts from there
        // rather than here.
        mapFragment.getMapAsync(this);

        // save request Google Map Activity
        Utils.setRequestingShowGoogleMap(getApplicationContext(), true);

        // Spinner : place
        spinner_place = findViewById(R.id.spinner_place);
        // Tints the spinner's background drawable white; SRC_ATOP keeps the drawable's shape and
        // replaces its colour.
        spinner_place.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Scroll view
        scrollViewSector = findViewById(R.id.scroll_view_radio_sector);
        // The banner is set up last, and its own catch keeps an ad failure from affecting the
        // setup above.
        setKakaoAdView();
    }

    // actionbar 에 현재버전 추가
    private void actionbarTitle() {
        // Any failure here, a missing action bar included, is swallowed and leaves the default
        // title.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // versionName from the package manager becomes the subtitle with a "var." prefix,
                // e.g. 1.2.3 gives var.1.2.3; a null or empty name leaves no subtitle.
                String version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                ActionBar actionBar = getSupportActionBar();
                actionBar.setTitle(getString(R.string.action_bar_title));      // Setting Title
                if(version != null && version.length()>0) {
                    actionBar.setSubtitle("var." + version);    // Setting Subtitle(var.xxxxx)
                }
            } else {
                // Older releases get only the title.
                ActionBar actionBar = getSupportActionBar();
                actionBar.setTitle(getString(R.string.action_bar_title));
            }
        }catch (Exception e){
            // error process
        }
    }
    ///////////////////////////////////////////////////////////////
    // banner : 카카오 광고 배너
    ////////////////////////////////////////////////////////////////
    private void setKakaoAdView() {
        // All three listener callbacks are empty, so a failed ad load changes nothing on screen,
        // and exceptions during setup are swallowed.
        try {
            kakao_adView = findViewById(R.id.kakao_map_adview);
            kakao_adView.setClientId("YOUR_ADFIT_CLIENT_ID");   // get Your App's ClientID from AdFit
            kakao_adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailed(int errorCode) {

                }

                @Override
                public void onAdClicked() {

                }
            });
            // Starts the ad request; onPause, onResume and onDestroy forward the lifecycle to the
            // same view.
            kakao_adView.loadAd();
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        // The map-showing flag kept by Utils is true only between onResume and the next onPause,
        // stop or destroy.
        Utils.setRequestingShowGoogleMap(getApplicationContext(), false);

        if(kakao_adView != null){
            kakao_adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Utils.setRequestingShowGoogleMap(getApplicationContext(), true);
        getDeviceLocation();    // again after onStop; on the first start the flag is still false and onMapReady asks

        if(kakao_adView != null){
            kakao_adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Utils.setRequestingShowGoogleMap(getApplicationContext(), false);
        // locationCallback comes from a field initializer and exists before onCreate runs; the
        // checks guard against the client not having been built.
        if (mFusedLocationProviderClient != null && locationCallback != null) {
            // Location updates stop when the activity is hidden. onResume requests them again
            // through getDeviceLocation.
            mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Utils.setRequestingShowGoogleMap(getApplicationContext(), false);

        if(kakao_adView != null){
            // Releases the banner view when the activity goes away.
            kakao_adView.destroy();
        }
    }

    ///////////////////////////////////////////////////////////////
    // 구글맵위에 버튼 올리기
    ///////////////////////////////////////////////////////////////
    public static int getPixelsFromDp(Context context, float dp) {
        // Converts dp to pixels rounded to nearest: with density 2.0, 59 dp gives 59*2+0.5 =
        // 118.5, cast down to 118; with density 2.75, 162.25+0.5 = 162.75 gives 162.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    ///////////////////////////////////////////////////////////////
    // On create options menu : return true
    ///////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.map_menu, menu);
            // Returning true makes the inflated menu visible; an inflation error hides it by
            // returning false.
            return true;
        } catch (Exception e){
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        try{
            // When Utils reports the alarm-show flag, back leads to MainSubActivity: that activity
            // starts, this one finishes, and the flag is cleared so the next back press skips this
            // branch. The default back handling below still runs afterwards.
            if(Utils.requestShowingAlarmShow(GoogleMapActivity.this)){
                startActivity(new Intent(GoogleMapActivity.this, MainSubActivity.class));
                finish();

                Utils.setRequestingAlarmShow(GoogleMapActivity.this, false);
            }
        }catch (Exception e){
            // An exception returns without the default back handling.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        try {
            // Only the home menu item is handled. In alarm mode it goes to MainSubActivity like
            // the back key; otherwise it calls the framework back handling directly, skipping this
            // class's onBackPressed.
            if (item.getItemId() == R.id.map_menu_go_home) {
                if (Utils.requestShowingAlarmShow(GoogleMapActivity.this)) {    // alarm
                    startActivity(new Intent(GoogleMapActivity.this, MainSubActivity.class));
                    finish();

                    Utils.setRequestingAlarmShow(GoogleMapActivity.this, false);
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e){
            return false;
        }
        // Every item, the handled home item included, is also passed on to the framework.
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////
    // 지도 Main
    ///////////////////////////////////////////////////////////////
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // Google Map이 즉시 로드
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Without a known position the camera stays where setDefaultLocation put it.
                if(mCurrentLocation != null) {
                    LatLng currentLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, DEFAULT_ZOOM));   // 지도화면 열리면 자동으로 현재위치로 focus
                }

                // Runs first because it may turn on alarm mode and load the saved place and
                // sector, which the two selection steps below depend on.
                UpdateIntentLocation();    // 검색결과 Update.

                // Selecting the spinner entry that matches the geocoded town can fire its item
                // listener, which searches if a sector button is already checked.
                setSpinnerPlaceItemSelectCurrentAddress(); // location 

                // Checking the saved sector's button fires its change listener, which searches if
                // a place is selected; in alarm mode bAlarmStart blocks both unless the selection
                // differs from the saved setting.
                setScrollViewMoveToSelectSector();  // selected scrollview
            }
        });

        ///////////////////////////////////////////////////////////////
        // cluster Optimize lasted ClusterUtils
        ///////////////////////////////////////////////////////////////
        clusterManager2 = new com.telvevex.gyeonggilocalcurrency.Map.ClusterLib.ClusterManager<>(this, googleMap);
        // Cluster taps: above DEFAULT_ZOOM a tap opens the list dialog of the cluster's shops,
        // otherwise it zooms one level in around the cluster. At zoom 14 a tap goes to 15, at 15
        // to 16, and only at 16 does a tap list the shops.
        clusterManager2.setCallbacks(new com.telvevex.gyeonggilocalcurrency.Map.ClusterLib.ClusterManager.Callbacks<SampleClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<SampleClusterItem> cluster) {
                Log.d(TAG, "onClusterClick");
                if(googleMap.getCameraPosition().zoom > DEFAULT_ZOOM){
                    // The green selection marker is removed before the list opens, so choosing a
                    // row can place a fresh one.
                    if(SearchMarker != null) SearchMarker.remove();

                    setClustersListItem(cluster);
                } else {
                    LatLng latlngZoomIn = new LatLng(cluster.getLatitude(), cluster.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlngZoomIn, googleMap.getCameraPosition().zoom+1.0f));
                }
                return true;
            }

            @Override
            public boolean onClusterItemClick(SampleClusterItem sampleClusterItem) {
                // A single shop opens a detail dialog built from the item's fields, with its
                // snippet used as the address.
                Log.d(TAG, "onClusterItemClick");

                // get Text from spinner
                setMarkerInfoWindowClick(sampleClusterItem.getTitle(), sampleClusterItem.getSector(), sampleClusterItem.getSnippet(), sampleClusterItem.getPhone(), sampleClusterItem.getLatitude(), sampleClusterItem.getLongitude());

                return true;
            }
        });

        // The cluster manager receives every camera-idle event, so it sees each new camera
        // position once movement stops.
        mMap.setOnCameraIdleListener(clusterManager2);

        // The spinner and sector controls are built only now because their listeners call
        // searchCSVFileRead, which draws on mMap and clusterManager2.
        setSpinnerItemAddList();    // 스피너 아이템
        setSectorGroupAddButton();  // 센터그룹 버튼들
        // The permission request is asynchronous: on a first run the flag is still false for the
        // two calls below, and onRequestPermissionsResult repeats them after a grant.
        getLocationPermission();    // 위치정보 체크

        updateLocationUI();
        getDeviceLocation();    // 위치정보 변화시 처리
        // Adds the red default marker and zooms to level 7 over mDefaultLocation; the first
        // location update removes that marker.
        setDefaultLocation();   // current position marker 설정. first visible
        // Builds the shared info window views; UpdateIntentLocation, run from the map-loaded
        // callback, writes into them.
        setInfoWindowOnlyOne(); // Singleton Info Window
    }

    /**
     * Builds one info window view that is reused for every marker: getInfoWindow returns the same
     * ViewGroup each time, so any marker shows whatever was last written into its text views.
     */
    private void setInfoWindowOnlyOne(){
        try {
            // We must call this to set the current ViewGroup.
            final MapWarpperLayout mapWarpperLayout = findViewById(R.id.map_relative_layout);
            mapWarpperLayout.init(mMap, getPixelsFromDp(this, 59));
            // MapWrapperLayout initialization
            // 39 - default marker height
            // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge
            infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.custom_infowindow, null);
            infoWindow.setBackgroundResource(R.drawable.border_layout);
            infoButton1 = infoWindow.findViewById(R.id.btnOne);
            infotvName = infoWindow.findViewById(R.id.nameTxt);
            infotvSector = infoWindow.findViewById(R.id.sectorTxt);
            infotvAddressd = infoWindow.findViewById(R.id.addressTxt);
            infotvPhoneNumber = infoWindow.findViewById(R.id.mobileTxt);

            // Setting up the infoWindow with DATA
            infoButtonListener = new OnInfoWindowElemTouchListener(infoButton1,
                    getResources().getDrawable(R.drawable.btn_bg),
                    getResources().getDrawable(R.drawable.btn_bg)){
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    // The call button reads the number currently in the shared window; without
                    // CALL_PHONE it asks for the permission instead, and an empty number does
                    // nothing.
                    if(!checkPhoneCallPermission()) {
                        requestPermissions();
                    } else {
                        String strPhoneNumber = infotvPhoneNumber.getText().toString();
                        if(strPhoneNumber != null && strPhoneNumber.length()>0 ){
                            // ACTION_DIAL opens the dialer with the number filled in rather than
                            // placing the call itself.
                            Intent callintent = new Intent(Intent.ACTION_DIAL);
                            callintent.setData(Uri.parse("tel:" + strPhoneNumber));
                            startActivity(callintent);
                        }
                    }
                }
            };

            // The same listener object is attached to the button here and told the current marker
            // in getInfoWindow.
            infoButton1.setOnTouchListener(infoButtonListener);
            // The adapter fills no text itself: getInfoWindow tells the touch listener and the
            // wrapper layout which marker is open and returns the shared view.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    // Setting up the infoWindow with current's marker info
                    infoButtonListener.setMarker(marker);

                    // We must call this to set the current marker and infoWindow references
                    // to the MapWrapperLayout
                    mapWarpperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                    infoWindow.setBackgroundResource(R.drawable.border_layout);
                    return infoWindow;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Never consulted, because getInfoWindow never returns null.
                    return null;
                }
            });
        } catch (Exception e){
            // error process
        }
    }

    ///////////////////////////////////////////////////////////////
    // 아이템 목록 리스트 표시
    ///////////////////////////////////////////////////////////////
    private void setClustersListItem(Cluster<SampleClusterItem> cluster) {
        // Builds a fresh dialog on every qualifying cluster tap, listing every item in the
        // cluster.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater clusterInflater = LayoutInflater.from(this);  // Layout inflater creation
            final View clusterDialogView = clusterInflater.inflate(R.layout.cluster_item_list, null); // layout xml file connection
            builder.setView(clusterDialogView);

            // 검색결과 에 리스트뷰 표시
            final ArrayList<ClusterViewItem> arrayClusterList = new ArrayList<ClusterViewItem>(); // 빈 배열을 만들기

            List<SampleClusterItem> clusterListShow = cluster.getItems();
            if(clusterListShow != null){
                if(clusterListShow.size()>0){
                    Iterator<SampleClusterItem> clusterItems = clusterListShow.iterator();
                    while (clusterItems.hasNext()){
                        SampleClusterItem sampleItem = clusterItems.next();

                        ClusterViewItem clusterViewItem = new ClusterViewItem();
                        clusterViewItem.setStrName(sampleItem.getTitle());
                        clusterViewItem.setStrSector(sampleItem.getSector());
                        clusterViewItem.setStrNumber(sampleItem.getPhone());
                        clusterViewItem.setStrAddress(sampleItem.getSnippet());

                        // Only items with both coordinates above zero get a Location; the others
                        // are listed with no location set.
                        if (sampleItem.getLatitude() > 0.0 && sampleItem.getLongitude() > 0.0) {
                            Location locationObj = new Location(sampleItem.getTitle());    // 클러스터 객체
                            locationObj.setLatitude(sampleItem.getLatitude());
                            locationObj.setLongitude(sampleItem.getLongitude());
                            clusterViewItem.setItemLocation(locationObj);
                        }
                        arrayClusterList.add(clusterViewItem);
                    }
                }
                // clusters dialog list title
                builder.setTitle("결제 매장 (" + clusterListShow.size() +")");

                // mCurrentLocation is passed as it is now and may still be null before the first
                // location update.
                ClusterListView clusterListAdapter = new ClusterListView(
                        this, R.layout.searchresult_layout, arrayClusterList, this, this, mCurrentLocation);

                ListView clusterListView = clusterDialogView.findViewById(R.id.cluster_item_list); // listview
                if(clusterListView.getAdapter() != null) clusterListView.setAdapter(null);
                clusterListView.setAdapter(clusterListAdapter);

                // The negative button only closes the dialog.
                builder.setNegativeButton("확 인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Kept in clusterDialog so OnListButtonClick can dismiss it when a row is chosen.
                clusterDialog  = builder.create();
                clusterDialog.show();

                // change button font
                clusterDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

                // The window background is first made transparent and then replaced by the
                // dialog_bg drawable, which is what shows.
                clusterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                clusterDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            }
        } catch (Exception e){
            // none
        }
    }

    ///////////////////////////////////////////////////////////////
    // XML : set layout to scroll view when selected
    // 표시된 위치로 스크롤 변경
    ///////////////////////////////////////////////////////////////
    private void setScrollViewMoveToSelectSector() {
        try {
            // Acts only when a saved alarm sector exists: the first button whose text equals it is
            // checked, which fires its change listener, and the scroll view moves so that button's
            // left edge is at the start.
            if(STR_ALARM_SETTING_SECTOR != null && STR_ALARM_SETTING_SECTOR.length() > 0) {
                if(group_sector != null){
                    for (int i = 0; i < group_sector.getChildCount(); i++) {
                        RadioButton child = (RadioButton)group_sector.getChildAt(i);
                        if(child.getText().equals(STR_ALARM_SETTING_SECTOR)){
                            child.setChecked(true);
                            final int finalBtnwidth = child.getLeft();
                            // Posted so the scroll runs from the main thread's queue after the
                            // current work finishes.
                            scrollViewSector.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollViewSector.smoothScrollTo(finalBtnwidth, 0);
                                }
                            });
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // error process
        }
    }

    private void setSpinnerPlaceItemSelectCurrentAddress(){
        // Without a known position nothing happens. Otherwise the position is geocoded into
        // myLocationAdminAddress, which is static: if geocoding fails, the town from an earlier
        // call, even one made by an earlier instance of this activity, is used instead.
        try {
            if(mCurrentLocation != null){
                LatLng posLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                getCurrentAddress(posLatLng);

                // place names defined in resources (R.array.spinner_place)
                if(myLocationAdminAddress != null && myLocationAdminAddress.length() > 0){
                    String[] array_spinner_place = getResources().getStringArray(R.array.spinner_place);
                    if(array_spinner_place != null && array_spinner_place.length > 0) {
                        for(int i=0;i<array_spinner_place.length;i++){
                            // The lowercased locality must equal a resource entry exactly; with no
                            // match the spinner keeps its selection.
                            if(array_spinner_place[i].equals(myLocationAdminAddress)){
                                spinner_place.setSelection(i);
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e){
            // error process
        }
    }

    ///////////////////////////////////////////////////////////////
    // 현재 위치정보 읽어오기
    // MyLoactionAddress
    ///////////////////////////////////////////////////////////////
    private void getCurrentAddress(LatLng latlng) {
        if (latlng ==null) {
            return;
        }
        // Asks the platform Geocoder for at most one address at the point and keeps its locality
        // in lowercase; an I/O error, no results or a null locality leave myLocationAdminAddress
        // unchanged.
        try {
            // Geocoder 객체 생성
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

            List<Address> addresses = null;    // 주소 받아 오는 리스트
            try {
                // 위도, 경도, 결과수
                addresses = geocoder.getFromLocation(
                        latlng.latitude,
                        latlng.longitude,
                        1);
            } catch (IOException e) {
                // error process
                e.printStackTrace();
                return;
            }
            if (addresses.size() < 1) {
                // error process
                return;
            }
            Address address = addresses.get ( 0 );    // 주소 얻어 오기
            if(address.getLocality() != null){
                myLocationAdminAddress = address.getLocality().toLowerCase();
            }
        } catch (Exception e){
            // error process
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////
    // 카테고리 스피너
    // spinner_place
    ///////////////////////////////////////////////////////////////
    private void setSpinnerItemAddList() {
        try{
            // Entries come from R.array.spinner_place, shown with the custom spinner_item layout
            // and the support dropdown layout.
            String[] item_place = getResources().getStringArray(R.array.spinner_place);

            ArrayAdapter<String> spinnerAdapter_place = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, item_place);
            spinnerAdapter_place.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            spinner_place.setAdapter(spinnerAdapter_place);
            spinner_place.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 never starts a search. A later position also needs a checked
                    // sector button, and then the place text and that button's text go to
                    // searchCSVFileRead.
                    if(position > 0){
                        // get Text from spinner
                        String strTextPlaceValue = spinner_place.getSelectedItem().toString();

                        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

                        if(group_sector != null){
                            // RadioGroup reports -1 when no button is checked.
                            int selectedId = group_sector.getCheckedRadioButtonId();    // get RadioButton Id
                            if(selectedId > -1){
                                View radioButton = group_sector.findViewById(selectedId);
                                if(radioButton != null) {
                                    int idx = group_sector.indexOfChild(radioButton);
                                    RadioButton r = (RadioButton)group_sector.getChildAt(idx);
                                    if(r != null) {
                                        // get Text from spinner
                                        String strTextPlaceSector = r.getText().toString();
                                        if (strTextPlaceSector != null && strTextPlaceSector.length() > 0) {

                                            /////////////////////////////////////////////////////////////////////////
                                            if(STR_ALARM_SETTING_PLACE != null){
                                                // Choosing a place other than the saved alarm place
                                                // turns off alarm mode so the search below can run;
                                                // the same place keeps it blocked.
                                                if(!STR_ALARM_SETTING_PLACE.equals(strTextPlaceValue)){
                                                    bAlarmStart = false;    // reset Alarm check
                                                }
                                            }
                                            searchCSVFileRead(strTextPlaceValue, strTextPlaceSector);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        } catch (Exception e){
            // error process
        }
    }

    //////////////////////////////////////////////////
    // 현재위치 거리 표시 설정
    /////////////////////////////////////////////////
    private String setDistanceConvert(int distanceObj) {
        // Formats meters, truncating to one decimal above 999: 1234 gives ( 1.2 km ) since
        // 1234/1000 = 1 and 1234%1000/100 = 2, 1050 gives ( 1.0 km ), and 999 gives ( 999 m ).
        // Zero or a negative value gives an empty string, so a shop at the same spot shows no
        // distance.
        String distanceStr = "";
        if(distanceObj > 0){
            try {
                if (distanceObj > 999) {
                    distanceStr = "( " + (distanceObj / 1000) + "." + (distanceObj % 1000) / 100 + " km )";
                } else {
                    distanceStr = "( " + distanceObj + " m )";
                }
            } catch (Exception e){
                // error process
            }
        }
        return distanceStr;
    }

    //////////////////////////////////////////////////
    // 마커 라이브러리 에서 사용.
    /////////////////////////////////////////////////
    private void setMarkerInfoWindowClick(String tvTitle, String tvSector, String tvAddress, String tvNumber, double itemP_Lat, double itemP_Lon) {
        try {
            // Opens a dialog with one shop's details in the custom_infowindow layout, separate
            // from the shared map info window.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Add the buttons
            builder.setTitle("결제 매장");
            LayoutInflater inflater = LayoutInflater.from(this);  // Layout inflater creation

            final View dialogView = inflater.inflate(R.layout.custom_infowindow, null); // layout xml file connection
            dialogView.setBackgroundResource(R.drawable.border_layout);
            builder.setView(dialogView);

            /////////////////////////////
            final TextView tvName = dialogView.findViewById(R.id.nameTxt); // Name
            // Distance is appended to the title only when both coordinates are above zero and the
            // current position is known; a shop 850 m away gets a title ending in ( 850 m ).
            if(itemP_Lat > 0.0 && itemP_Lon > 0.0){
                Location myLocationObj = new Location(tvTitle);    // 왼쪽 메인 리스트 객체
                myLocationObj.setLatitude(itemP_Lat);
                myLocationObj.setLongitude(itemP_Lon);

                if(mCurrentLocation != null){
                    // 두 지점간 거리 구하기
                    int Meterdistance = (int) mCurrentLocation.distanceTo(myLocationObj);
                    String distance = setDistanceConvert(Meterdistance);
                    tvTitle += distance;
                }
            }
            // Each field is set only when it is non-empty, so an empty value leaves the layout's
            // default text.
            if(tvTitle != null && tvTitle.length() > 0){
                tvName.setText(tvTitle);
            }
            final TextView tvSectors = dialogView.findViewById(R.id.sectorTxt); // Sectors
            if(tvSector != null && tvSector.length() > 0){
                tvSectors.setText(tvSector);
            }

            /////////////////////////////
            TextView tvAdds = dialogView.findViewById(R.id.addressTxt); // tvAdds
            if(tvAddress != null && tvAddress.length() > 0){
                tvAdds.setText(tvAddress);
            }

            /////////////////////////////
            final TextView tvPhone = dialogView.findViewById(R.id.mobileTxt); // tvPhone
            if(tvNumber != null && tvNumber.length() > 0){
                tvPhone.setText(tvNumber);
            }

            Button infoButton1 = dialogView.findViewById(R.id.btnOne);
            // The layout's own call button is hidden here; calling goes through the dialog's
            // negative button, which makes the same checks.
            infoButton1.setVisibility(View.GONE);
            infoButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!checkPhoneCallPermission()){
                        requestPermissions(); // request phone call permission
                    }else{
                        String strPhoneNumber_1 = tvPhone.getText().toString();
                        if(strPhoneNumber_1 != null && strPhoneNumber_1.length() > 0){
                            // A number equal to the no-information string is shown as a toast
                            // rather than dialed.
                            if(!strPhoneNumber_1.equals(getString(R.string.layout_search_result_none_information))) {
                                Intent callintent = new Intent(Intent.ACTION_DIAL);
                                callintent.setData(Uri.parse("tel:" + strPhoneNumber_1));
                                startActivity(callintent);
                            } else {
                                Toast.makeText(GoogleMapActivity.this, strPhoneNumber_1, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            /////////////////////////////

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // None button Action
                }
            });

            builder.setNegativeButton(getString(R.string.layout_search_result_btn_phonecall), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(!checkPhoneCallPermission()){
                        requestPermissions(); // request phone call permission
                    } else{
                        String strPhoneNumber = tvPhone.getText().toString();
                        if(strPhoneNumber != null && strPhoneNumber.length()>0 ){
                            if(!strPhoneNumber.equals(getString(R.string.layout_search_result_none_information))) {
                                Intent callintent = new Intent(Intent.ACTION_DIAL);
                                callintent.setData(Uri.parse("tel:" + strPhoneNumber));
                                startActivity(callintent);
                            } else {
                                Toast.makeText(GoogleMapActivity.this, strPhoneNumber, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            // Dialog buttons exist only after show(), so their text colour is set afterwards.
            AlertDialog dialog = builder.create();
            dialog.show();

            // Dialog 배경 바꾸기
            // change button font's color
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        }catch (Exception e) {
            // error process
        }
    }

    ///////////////////////////////////////////////////////////////
    // XML 그룹 섹터 배열 버튼생성
    // group_sector
    ///////////////////////////////////////////////////////////////
    private void setSectorGroupAddButton() {
        try{
            // Adds one RadioButton per R.array.sectors entry. None gets an explicit id; RadioGroup
            // assigns generated ids as they are added, and getCheckedRadioButtonId in the spinner
            // listener depends on that.
            group_sector = findViewById(R.id.group_sector);
            String[] sectorsArray = getResources().getStringArray(R.array.sectors);

            for(int i = 0 ; i < sectorsArray.length ; i++ ){
                final RadioButton radioButton = new RadioButton(this);
                radioButton.setText(sectorsArray[i]);
                radioButton.setBackgroundResource(R.drawable.back_radiobutton);
                // Padding is in pixels, 25 on the right only.
                radioButton.setPadding(0, 0, 25 , 0);

                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking also fires this listener; only the button that became checked
                        // continues.
                        if(buttonView == null || !isChecked) return;   // check free

                        String strSector = buttonView.getText().toString();
                        // With an ArrayAdapter the selected item id equals the position, so the
                        // check below applies the spinner's position-0 rule: no search until a
                        // place is chosen.
                        if(strSector != null && strSector.length() > 0) {
                            // 현재 선택 지역 가져오기
                            if (spinner_place == null || spinner_place.getSelectedItemId() <= 0) return; // 미선택시 return

                            // get Text from spinner
                            String strTextPlaceValue = spinner_place.getSelectedItem().toString();
                            if(strTextPlaceValue != null && strTextPlaceValue.length() > 0){
                                /////////////////////////////////////////////////////////////////////////
                                if(STR_ALARM_SETTING_SECTOR != null){   // 업종알람 class
                                    // A sector other than the saved alarm sector turns off alarm
                                    // mode so the search can run.
                                    if(!STR_ALARM_SETTING_SECTOR.equals(strSector)){
                                        bAlarmStart = false;    // reset Alarm check
                                    }
                                }
                                searchCSVFileRead(strTextPlaceValue, strSector);
                            }
                        }
                    }
                });
                group_sector.addView(radioButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////
    // CSV 파일 읽기
    //
    ///////////////////////////////////////////////////////////////
    private void searchCSVFileRead(String strPlaceName, String strSector){
        try {
            if (bAlarmStart) return;

            // Each call builds a new CSVReader, loads the file for the place and filters it by
            // sector, so nothing is cached between searches.
            if(strPlaceName != null && strSector != null && strPlaceName.length()>0 && strSector.length() > 0){
                // read CSV File
                CSVReader reader = new CSVReader(GoogleMapActivity.this);
                reader.readCSV(strPlaceName);

                // 검색 결과
                ArrayList<SearchResult> tempList = reader.matchText(strSector);
                // Three outcomes: a null result shows a no-data toast, an empty list clears the
                // map, and a non-empty list replaces itemList and the cluster items and then moves
                // the camera.
                if(tempList != null){
                    if (tempList.size() >= 1) {     // 검색결과 있을때만
                        // The green selection marker is removed because the new results replace
                        // the selection.
                        if(SearchMarker != null){
                            SearchMarker.remove();
                        }

                        // itemList holds only the shops placed on the map, and OnListButtonClick
                        // looks a chosen row up in it.
                        if(itemList != null){
                            itemList.clear();
                        } else {
                            itemList = new ArrayList<SearchResult>(); // 빈 배열을 만들기
                        }
                        List<SampleClusterItem> sampleCluster = new ArrayList<SampleClusterItem>();

                        for (SearchResult sr : tempList) {
                            // Coordinates are parsed from strings. A shop with none is left off
                            // the map; one value that does not parse throws, and the catch below
                            // ends the whole update with itemList partly filled.
                            if(sr.getStrLocation_Lat().isEmpty() || sr.getStrLocation_Lon().isEmpty()) continue;
                            LatLng localCardPosition = new LatLng(Double.parseDouble(sr.getStrLocation_Lat()), Double.parseDouble(sr.getStrLocation_Lon()));
                            itemList.add(sr);

                            sampleCluster.add(new SampleClusterItem(
                                    localCardPosition,  //double lat, double lng,
                                    sr.getStrPlaceName(),    //String title,
                                    sr.getStrAddress(),     //String snippet,
                                    sr.getStrPhoneNumber(),
                                    sr.getStrSectors()));
                        }
                        // The cluster items are handed over once, after the loop has collected
                        // them all.
                        clusterManager2.setItems(sampleCluster);

                        // 첫번째 아이템으로 포커스
                        LatLng firstPosition = new LatLng(Double.parseDouble(itemList.get(0).getStrLocation_Lat()), Double.parseDouble(itemList.get(0).getStrLocation_Lon()));
                        // Zooms to level 13 on the first shop that had coordinates, a wider view
                        // than DEFAULT_ZOOM.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstPosition, 13.0f));

                    } else {    // ArrayList 가 없으면 지도초기화
                        // clear removes every marker and circle on the map, the position marker
                        // included, until the next location update draws a new one.
                        if (mMap != null) mMap.clear();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.SEARCHING_DATA_NONE), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e){
        }
    }

    ///////////////////////////////////////////////////////////////
    // 구글지도 Set Marker Default View Location
    ///////////////////////////////////////////////////////////////
    private void setDefaultLocation() {
        try{
            if (mMap == null) {
                return;
            }

            // 마커 설정 클래스
            MarkerOptions markerOptions = new MarkerOptions();
            // The marker is draggable, red and placed at mDefaultLocation; zoom 7 shows a wide
            // area until a position arrives.
            markerOptions.position(mDefaultLocation);
            markerOptions.title(getString(R.string.map_activity_my_marker_title));
            markerOptions.snippet(getString(R.string.map_activity_my_marker_content));
            markerOptions.draggable(true);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)); // 마커 색상설정
            // Kept as currentMarker so that the first setCurrentLocation removes it.
            currentMarker = mMap.addMarker(markerOptions);   // 마커 추가

            // 지도 위치로 애니메이션시킴.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, 7.0f));
        }catch (Exception e){
            // error process
        }
    }

    ///////////////////////////////////////////////////////////////
    // Main actinity intent Item Single Click 위치정보 갱신
    ///////////////////////////////////////////////////////////////
    private void UpdateIntentLocation() {
        try{
            if (mMap == null) return;
            if (getIntent() == null) return;

            // itemList is emptied first, so a mode that finds no data leaves no stale entries for
            // OnListButtonClick.
            if(itemList != null){
                itemList.clear();
            } else {
                itemList = new ArrayList<SearchResult>(); // 빈 배열을 만들기
            }

            // The extras select the mode: a result array, then an alarm flag, otherwise a single
            // shop. An intent without extras changes nothing.
            if(getIntent().getExtras() != null){

                if(getIntent().getExtras().containsKey(getString(R.string.search_result_array_data))){
                    // 기종별 분류
                    itemList = getIntent().getParcelableArrayListExtra(getString(R.string.search_result_array_data));  // 배열 받기
                    // The parcelled list replaces itemList and keeps shops without coordinates;
                    // those are skipped only when placing items on the map.
                    if(itemList != null){
                        if(itemList.size() > 0){
                            List<SampleClusterItem> sampleCluster = new ArrayList<SampleClusterItem>();
                            for(int i = 0 ; i < itemList.size(); i++){
                                SearchResult item = itemList.get(i); // 1개 Item
                                if(item.getStrLocation_Lat().isEmpty() || item.getStrLocation_Lon().isEmpty()) continue; // 좌표 없는 가맹점

                                LatLng localCardPosition = new LatLng(Double.parseDouble(item.getStrLocation_Lat()), Double.parseDouble(item.getStrLocation_Lon()));

                                sampleCluster.add(new SampleClusterItem(
                                        localCardPosition,  //double lat, double lng,
                                        item.getStrPlaceName(),    //String title,
                                        item.getStrAddress(),     //String snippet,
                                        item.getStrPhoneNumber(),
                                        item.getStrSectors()));
                            }
                            clusterManager2.setItems(sampleCluster);
                            // The camera goes to the current position if it is known, else to the
                            // list's first entry.
                            if(mCurrentLocation != null){
                                LatLng currentLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, DEFAULT_ZOOM));
                            } else {
                                // 아이템 처음(첫번째)위치
                                SearchResult item = itemList.get(0); // 한 Item
                                LatLng firstPosition = new LatLng(Double.parseDouble(item.getStrLocation_Lat()), Double.parseDouble(item.getStrLocation_Lon()));
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstPosition, DEFAULT_ZOOM));
                            }
                        }
                    }
                } else if(getIntent().getExtras().containsKey(getString(R.string.search_result))){    // false : 일반화면  true : Alarm
                    // Alarm mode
                    bAlarmStart = getIntent().getExtras().getBoolean(getString(R.string.search_result));
                    // Utils records the alarm flag, and onBackPressed and the home menu item read
                    // it to return to MainSubActivity.
                    Utils.setRequestingAlarmShow(GoogleMapActivity.this, bAlarmStart); // 실시간 위치정보 전달 객체
                    // The alarm position arrives as one comma-separated string, e.g. 37.1,127.2
                    // splits into latitude 37.1 and longitude 127.2.
                    String arrLocation_LatLon = getIntent().getExtras().getString(getString(R.string.search_result_location));

                    if (bAlarmStart) {  // Alarm run
                        // The saved place, sector and radius are loaded before the circle is
                        // drawn, so the circle uses the saved radius.
                        getAlarmPlaceAndSector();
                        if (mCurrentLocation != null) setCurrentLocation(mCurrentLocation); // the circle for the fix already known

                        if(STR_ALARM_SETTING_PLACE != null && STR_ALARM_SETTING_SECTOR != null && STR_ALARM_SETTING_PLACE.length() > 0 && STR_ALARM_SETTING_SECTOR.length() > 0) {
                            // Same lookup as searchCSVFileRead but with the saved place and
                            // sector, so the alarm block there does not apply.
                            CSVReader alarmReader = new CSVReader(this);
                            alarmReader.readCSV(STR_ALARM_SETTING_PLACE);

                            ArrayList<SearchResult> alarmSearchResult = alarmReader.matchText(STR_ALARM_SETTING_SECTOR);

                            if(itemList != null){
                                itemList.clear();
                            } else {
                                itemList = new ArrayList<SearchResult>(); // 빈 배열을 만들기
                            }

                            if(alarmSearchResult != null && alarmSearchResult.size() > 0){
                                String [] arraylatlon = arrLocation_LatLon.split(",");

                                Location gpsLocationObj = new Location("position");
                                gpsLocationObj.setLatitude(Double.parseDouble(arraylatlon[0]));
                                gpsLocationObj.setLongitude(Double.parseDouble(arraylatlon[1]));

                                List<SampleClusterItem> sampleCluster = new ArrayList<SampleClusterItem>();
                                // The empty list is handed to the cluster manager before filtering
                                // and handed again at the end once it is filled.
                                clusterManager2.setItems(sampleCluster);
                                for (int i = 0; i < alarmSearchResult.size(); i++) {
                                    SearchResult item = alarmSearchResult.get(i); // 1개 Item
                                    if(item.getStrLocation_Lat().isEmpty() || item.getStrLocation_Lon().isEmpty()) continue; // 좌표 없는 가맹점
                                    LatLng localCardPosition = new LatLng(Double.parseDouble(item.getStrLocation_Lat()), Double.parseDouble(item.getStrLocation_Lon()));

                                    // Only shops within DOUBLE_SPINNER_DISTANCE meters of the
                                    // alarm position go into itemList and onto the map: with a
                                    // radius of 500, a shop 480 m away is kept and one 520 m away
                                    // is dropped.
                                    Location positionObj = new Location("sector");    // 아이템 객체 새로운 객체
                                    positionObj.setLatitude(Double.parseDouble(item.getStrLocation_Lat()));
                                    positionObj.setLongitude(Double.parseDouble(item.getStrLocation_Lon()));

                                    // 거리체크해서 주변 N.N km 체크
                                    if (gpsLocationObj.distanceTo(positionObj) <= DOUBLE_SPINNER_DISTANCE) {
                                        itemList.add(item);

                                        sampleCluster.add(new SampleClusterItem(
                                                localCardPosition,  //double lat, double lng,
                                                item.getStrPlaceName(),    //String title,
                                                item.getStrAddress(),     //String snippet,
                                                item.getStrPhoneNumber(),
                                                item.getStrSectors()));
                                    }
                                }
                                clusterManager2.setItems(sampleCluster);
                                // 현재 위치가 있으면 현재위치 참조
                                if (mCurrentLocation != null) {
                                    LatLng currentLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, DEFAULT_ZOOM));
                                } else {
                                    if (alarmSearchResult != null) {    // 현재 위치가 없고, 나의 주변상가가 있으면
                                        if(alarmSearchResult.size() > 0){
                                            // 아이템 처음(첫번째)위치
                                            SearchResult item = alarmSearchResult.get(0); // 한 Item
                                            LatLng firstPosition = new LatLng(Double.parseDouble(item.getStrLocation_Lat()), Double.parseDouble(item.getStrLocation_Lon()));
                                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstPosition, DEFAULT_ZOOM));
                                        } else {
                                            // 나의 주변상가가 없으면 알람 위치
                                            LatLng firstPosition = new LatLng(gpsLocationObj.getLatitude(), gpsLocationObj.getLongitude());
                                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstPosition, DEFAULT_ZOOM));
                                        }
                                    } else {    // 현재 위치 없고, 다른 장소도 없어
                                        LatLng firstPosition = new LatLng(gpsLocationObj.getLatitude(), gpsLocationObj.getLongitude());
                                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstPosition, DEFAULT_ZOOM));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    /////////////////////// Single Location Mode ///////////////////////////
                    strOnceLat = getIntent().getStringExtra(getString(R.string.location_find_item_one_lat));
                    strOnceLon = getIntent().getStringExtra(getString(R.string.location_find_item_one_lon));
                    strOncePlaceName = getIntent().getStringExtra(getString(R.string.location_find_item_one_name));
                    strOnceSectorName = getIntent().getStringExtra(getString(R.string.location_find_item_one_sector));
                    strOnceAddress = getIntent().getStringExtra(getString(R.string.location_find_item_one_add));
                    strOncePhoneNumber = getIntent().getStringExtra(getString(R.string.location_find_item_one_phone));

                    // All six values come from string extras; without both coordinates nothing is
                    // shown.
                    if(strOnceLat != null && strOnceLon != null){
                        LatLng latLng = new LatLng(Double.parseDouble(strOnceLat), Double.parseDouble(strOnceLon));

                        final MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                        Location myLocationObj = new Location("item");    // 왼쪽 메인 리스트 객체
                        myLocationObj.setLatitude(latLng.latitude);
                        myLocationObj.setLongitude(latLng.longitude);

                        // 두 지점간 거리 구하기: no distance before the first location fix
                        String distance = "";
                        if(mCurrentLocation != null) {
                            int Meterdistance = (int) mCurrentLocation.distanceTo(myLocationObj);
                            distance = setDistanceConvert(Meterdistance);
                        }

                        // Writes into the shared info window's text views, which getInfoWindow
                        // returns when showInfoWindow opens it below.
                        infotvName.setText(strOncePlaceName + distance);
                        infotvSector.setText(strOnceSectorName);
                        infotvAddressd.setText(strOnceAddress);
                        infotvPhoneNumber.setText(strOncePhoneNumber);

                        /////////////////////////////////////////////
                        if(SearchMarker != null){
                            SearchMarker.remove();
                        }
                        SearchMarker = mMap.addMarker(markerOptions); // 선택된 아이템 반드시 포커스
                        SearchMarker.setTag(getString(R.string.map_one_data_tag));   // 마커 선택
                        SearchMarker.showInfoWindow();  // 정보창 표시
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
                    }
                }
            }
        }catch (Exception e){
            // error process
        }
    }

    @SuppressLint("MissingPermission")
    private void updateLocationUI() {
        try{
            if(mMap == null) return;
            // Enables the my-location layer, zoom controls and all gestures only when the flag is
            // set and at least one of fine or coarse location is actually granted; without the
            // flag the layer and its button are turned off.
            if (mLocationPermissionGranted) {
                // Check Permission
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
                // 줌 컨트롤러 생성
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);

                locationButton = mapFragment.getView().findViewById(Integer.parseInt("2"));
            }
            else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }catch (Exception e){
            // error process
        }
    }

    @SuppressLint("MissingPermission")
    private void getDeviceLocation() {
        try {
            // Does nothing without the flag. Otherwise updates start on the calling thread's
            // looper and arrive in locationCallback; onMapReady, onResume and a location grant
            // call this, and onStop removes the updates.
            if(mLocationPermissionGranted){
                // 위치 실시간 업데이트
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 위치 사용 권한 체크
                    return;
                }
                mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }catch (Exception e){
            // error process
        }
    }

    private String CurrentTime() {
        Date date=new Date();
        // 12-hour clock with an AM/PM marker, e.g. 02:05:09 PM, in the default locale; used only
        // in the log line of locationCallback.
        SimpleDateFormat simpleTimeFormat=new SimpleDateFormat("hh:mm:ss a");
        return simpleTimeFormat.format(date);
    }

    /**
     * Keeps mCurrentLocation at the newest position: the batch runs from oldest to newest, so the
     * last entry is taken, and setCurrentLocation redraws the marker and, in alarm mode, the
     * circle. An empty batch changes nothing.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            try {
                List<Location> locationList = locationResult.getLocations();
                if (locationList.size() > 0) {
                    Location location = locationList.get(locationList.size()-1);
                    LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    if(location != null) {
                        String markerSnippet = "위도:" + String.valueOf(location.getLatitude()) + " 경도:" + String.valueOf(location.getLongitude());
                        Log.d(TAG, "Time :" + CurrentTime() + " onLocationResult : " + markerSnippet);

                        // 현재 위치 update
                        mCurrentLocation = location;
                        setCurrentLocation(mCurrentLocation);
                    }
                }
            }catch (Exception e){
            }
        }
    };

    private boolean checkPhoneCallPermission() {
        // Any exception while checking counts as not granted.
        boolean b_phone_call_permission = false;
        try{
            int permissionPhoneCallCheck = ContextCompat.checkSelfPermission(GoogleMapActivity.this, Manifest.permission.CALL_PHONE);
            if(permissionPhoneCallCheck == PackageManager.PERMISSION_GRANTED){
                b_phone_call_permission = true;
            }
        }catch (Exception e){
        }
        return b_phone_call_permission;
    }

    ///////////////////////////////////////////////////////////////
    // Request Permissions
    ///////////////////////////////////////////////////////////////
    private void requestPermissions() {
        try{
            // Asks for CALL_PHONE under code 34; the outcome arrives in
            // onRequestPermissionsResult.
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
            if (shouldProvideRationale) {
                ActivityCompat.requestPermissions(
                       this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS_REQUEST_CODE);
            }
        } catch (Exception e){
        }
    }

    ///////////////////////////////////////////////////////////////
    // [위치정보 얻기 허가OK]
    // 위치정보 얻기
    ///////////////////////////////////////////////////////////////
    private void getLocationPermission(){
        try{
            // The flag is set here only if fine and coarse are both already granted; otherwise
            // both are requested together under code 1, and the flag keeps its value until the
            // result arrives.
            int permissionLocationCheck = ContextCompat.checkSelfPermission(GoogleMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCoarseLocationCheck = ContextCompat.checkSelfPermission(GoogleMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if(permissionLocationCheck == PackageManager.PERMISSION_GRANTED && permissionCoarseLocationCheck == PackageManager.PERMISSION_GRANTED){
                mLocationPermissionGranted = true;
            } else {
                ActivityCompat.requestPermissions(GoogleMapActivity.this,
                        new String [] { Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION },
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // The location request's result clears the location flag first; the phone-call result
            // leaves it. Only a granted first entry of the location request sets it back to true,
            // so only the fine-location result counts here.
            switch (requestCode){
                case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                    mLocationPermissionGranted = false;
                    if(grantResults.length > 0) {
                        if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            mLocationPermissionGranted = true;
                            // After a grant the map's my-location layer, configured earlier while
                            // the flag was still false, is set again and the location updates start.
                            updateLocationUI();
                            getDeviceLocation();
                        }
                    }
                    break;

                case REQUEST_PERMISSIONS_REQUEST_CODE:
                    if(grantResults.length > 0){
                        // A phone-call denial shows a Snackbar that stays until dismissed; its
                        // action opens this app's details page in system settings, where the
                        // permission can be changed.
                        if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                            Snackbar.make(findViewById(R.id.activity_main), getString(R.string.permission_phone_call_msg), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.settings), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", "com.telvevex.gyeonggilocalcurrency", null);
                                    intent.setData(uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    }
                    break;
            }

        } catch (Exception e){
        }
    }

    //////////////////////////////
    private void setCurrentLocation(Location location) {
        try{
            // Replaces the position marker on every update: the old one is removed and a blue
            // draggable marker tagged map_my_location is added.
            if(currentMarker != null){
                currentMarker.remove(); // 선택된 아이템 (기존) 제거
            }
            LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());

            // 마커 설정 클래스
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(currentPosition);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)); // 마커 색상설정
            markerOptions.title(getString(R.string.map_my_location));
            markerOptions.draggable(true);

            currentMarker = mMap.addMarker(markerOptions);
            currentMarker.setTag(getString(R.string.map_my_location));

            // In alarm mode a circle of DOUBLE_SPINNER_DISTANCE meters follows the position,
            // replacing the previous circle. Fill alpha 10 of 255 makes it about 4% opaque, inside
            // a fully opaque red outline 3 screen pixels wide.
            if(bAlarmStart){
                // Grape background Circle
                if (myCircle != null) {
                    myCircle.remove();  // 이전 Circle 제거
                }
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(currentPosition);
                circleOptions.radius(DOUBLE_SPINNER_DISTANCE);   // radius in meters
                circleOptions.strokeColor(Color.argb(255, 234, 53, 53));  // stroke line red(R), 배경 grape(GB)
                circleOptions.fillColor(Color.argb(10, 234, 53, 53));   // background(argb:"alpha 0- 255")
                circleOptions.strokeWidth(3.0f);
                myCircle = mMap.addCircle(circleOptions);  // Add a circle on the map
            }
        } catch (Exception e){
        }
    }

    ///////////////////////////////////////////////////////////////
    // 선택된 업종리스트 및 거리 반경 선택
    // SharedPreferences below
    ///////////////////////////////////////////////////////////////
    private void getAlarmPlaceAndSector() {
        try{
            // Each value is read only when its key exists, so a missing key keeps the earlier
            // value, e.g. the 500 m default radius. The radius is stored as a float and widened to
            // double.
            SharedPreferences preferencesAd = getSharedPreferences(getString(R.string.alarm_save_place_sector), MODE_PRIVATE);
            if(preferencesAd.contains(getString(R.string.alarm_save_place))){
                STR_ALARM_SETTING_PLACE = preferencesAd.getString(getString(R.string.alarm_save_place), "");
            }
            if(preferencesAd.contains(getString(R.string.alarm_save_sector))){
                STR_ALARM_SETTING_SECTOR = preferencesAd.getString(getString(R.string.alarm_save_sector), "");
            }
            if(preferencesAd.contains(getString(R.string.alarm_save_distance))){
                DOUBLE_SPINNER_DISTANCE = (double) preferencesAd.getFloat(getString(R.string.alarm_save_distance), 0);
            }
        }catch (Exception e){
            // error process
        }
    }

    //////////////////////////////////////
    // Implement InfoWindow custom Interface : ListViewButtonClickListener(listView Button Click OnClickListener())
    //////////////////////////////////////
    @Override
    public void OnListButtonClick(String strNumberName) {
        try{
            if(strNumberName != null && strNumberName.length() > 0){
                if(itemList != null && itemList.size() > 0){
                    // strNumberName has the form "phone:name". The first store whose phone number
                    // and name both match is used.
                    String[] splitString = strNumberName.split(":");    // 번호:가게이름
                    for(int i=0;i<itemList.size();i++){
                        // The match needs both the name and the phone number: 031-123-4567:Cafe
                        // matches the entry whose phone is 031-123-4567 and whose name is Cafe.
                        if(itemList.get(i).getStrPlaceName().equals(splitString[1]) && itemList.get(i).getStrPhoneNumber().equals(splitString[0])){
                            // The list dialog closes before the selection marker is placed.
                            clusterDialog.dismiss();

                            ////////////////////////////
                            LatLng latLng = new LatLng(Double.parseDouble(itemList.get(i).getStrLocation_Lat()), Double.parseDouble(itemList.get(i).getStrLocation_Lon()));

                            final MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                            Location myLocationObj = new Location("item");    // 왼쪽 메인 리스트 객체
                            myLocationObj.setLatitude(latLng.latitude);
                            myLocationObj.setLongitude(latLng.longitude);

                            // 두 지점간 거리 구하기: no distance before the first location fix
                            String distance = "";
                            if(mCurrentLocation != null) {
                                int Meterdistance = (int) mCurrentLocation.distanceTo(myLocationObj);
                                distance = setDistanceConvert(Meterdistance);
                            }

                            // The shop's details go into the shared info window views, as in the
                            // single-shop mode.
                            infotvName.setText(itemList.get(i).getStrPlaceName() + distance);
                            infotvSector.setText(itemList.get(i).getStrSectors());
                            infotvAddressd.setText(itemList.get(i).getStrAddress());
                            infotvPhoneNumber.setText(itemList.get(i).getStrPhoneNumber());

                            if(SearchMarker != null){
                                SearchMarker.remove();
                            }
                            SearchMarker = mMap.addMarker(markerOptions); // 선택된 아이템 반드시 포커스
                            SearchMarker.setTag(getString(R.string.map_one_data_tag));   // 마커 선택
                            SearchMarker.showInfoWindow();  // 정보창 표시
                            // Only the center moves, and the zoom stays as it was, which is above
                            // DEFAULT_ZOOM because the list opens only there.
                            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public void OnClusterPhoneCall(String PhoneNumber) {
        try{
            // Row call button handler: without CALL_PHONE it asks for the permission; otherwise it
            // dials the number, unless it equals the no-information string, which is shown as a
            // toast.
            if(!checkPhoneCallPermission()) {
                requestPermissions();
            } else {
                // get call Permission to Phone call
                if(PhoneNumber != null && PhoneNumber.length()>0 ){
                    if(!PhoneNumber.equals(getString(R.string.layout_search_result_none_information))) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + PhoneNumber));
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, PhoneNumber, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }catch (Exception e){

        }
    }
}
