/*
 * Wraps a Baidu MapView. It draws markers from maps of LOCATIONMAP entries, moves the camera, runs
 * the location client and the geocoder, and handles taps on markers and on the map. The
 * constructor calls initMap, which builds the geocoder and registers listeners, then initLoc,
 * which configures the LocationClient; no fixes arrive until startLoc is called. The first fix
 * stores coordinates in the static currentLat and currentLng, centers the map and starts a reverse
 * geocode, whose result moveMark sends either to EventBus or to SharedPreferences. Tapping an
 * agent marker asks AgentModel for details, and OnMessageResponse later fills the open info window
 * with them.
 */
package com.galsavio.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.RoundedWebImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.event.OnLocatedEvent;
import com.galsavio.event.OnSearchEvent;
import com.galsavio.event.OnSearchFailEvent;
import com.galsavio.event.OnSearchLocationEvent;
import com.galsavio.model.AgentModel;
import com.galsavio.protocol.LOCATIONMAP;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.utils.LocationUtils;
import com.galsavio.view.SmallMapDialog;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationBase implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener, BusinessResponse, BaiduMap.OnMapTouchListener {

    private Context context;
    private MapView mapView;
    public BaiduMap baiduMap;
    public OverlayOptions option;
    /**
     * Holds the last coordinate set by showAgent, by a successful forward geocode or by the first
     * fix. OnSearchEvent carries no data, so its subscribers read the geocoded result from this
     * field.
     */
    public LatLng point;
    private MapStatusUpdate mMapStatusUpdate;
    public LocationClient locClient;
    private MyLocationData locationData;
    private MyLocationListner myListener;
    /**
     * While true, the next fix records the city name and posts OnLocatedEvent, then clears the
     * flag. requestInfo(true) makes this happen once more.
     */
    private boolean requestInfo = true;
    private InfoWindow mInfoWindow;
    private GeoCoder mSearch = null;
    /**
     * Only the first fix after construction centers the map, sets locationData and starts the
     * reverse geocode, because nothing shown sets this back to true.
     */
    private Boolean isFirstGeo = true;
    public String currentAddress;
    /**
     * Static, so every instance shares the first-fix coordinates. They are stored as strings built
     * with "" + double.
     */
    public static String currentLat;
    public static String currentLng;
    public String currentCityName;
    /**
     * When true, a map tap moves the single landmark and reverse geocodes it, and reverse geocode
     * results go out as events. When false, a tap only hides the info window.
     */
    private Boolean moveMark = false;
    private AgentModel agentModel;
    /**
     * The view of the most recently opened agent info window. OnMessageResponse writes into it, so
     * the marker tap must set it before the agent request answers.
     */
    private View agentInfo;

    /**
     * Setup runs at once, so baiduMap, the geocoder and the location client can be used right
     * after construction. Location updates still wait for startLoc.
     */
    public LocationBase(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        initMap();
    }

    public void initMap() {
        // The listener is created before initLoc so that registerLocationListener receives a
        // non-null listener.
        myListener = new MyLocationListner();

        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();

        // 初始化地理位置搜索器
        mSearch = GeoCoder.newInstance();
        // Geocoder answers come back asynchronously to onGetGeoCodeResult and
        // onGetReverseGeoCodeResult on this object.
        mSearch.setOnGetGeoCodeResultListener(this);

        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);

        initLoc();
    }

    public void initLoc() {
        // Open the location layer
        baiduMap.setMyLocationEnabled(true);
        // The gps location data
        locClient = new LocationClient(context);
        // The listener is registered before start, so the first fix is not missed.
        locClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // Sets the coordinate type
        // 1000 ms asks for a fix about every second. onReceiveLocation runs on each one, but most
        // of its work happens only on the first fix or when requestInfo is set.
        option.setScanSpan(1000); // Set the output cycle
        option.setIsNeedAddress(true); // Returns the current location address

        locClient.setLocOption(option);
        mapView.getMap().getProjection();
    }

    public void setMoveMark(Boolean moveMark) {
        this.moveMark = moveMark;
    }

    /**
     * start positioning
     */
    public void startLoc() {
        // Relies on initLoc having created and configured locClient, which the constructor
        // guarantees.
        locClient.start();
    }

    /**
     * Each entry becomes a type 0 marker whose extra info holds location.id. The map key itself is
     * not used. A tap on one of these markers opens SmallMapDialog for that id. Existing overlays
     * are not cleared, so repeated calls add more markers.
     */
    public void showMarker(Map<Integer, LOCATIONMAP> locationList) {
        BitmapDescriptor bdR = BitmapDescriptorFactory.fromResource(R.drawable.weiditu_icon_dibiao);
        Iterator<Integer> it = locationList.keySet().iterator();
        while (it.hasNext()) {
            Integer key = it.next();
            LOCATIONMAP location = locationList.get(key);
            LatLng llE = new LatLng(location.getLat(), location.getLng());
            option = new MarkerOptions().position(llE).icon(bdR);
            Marker m1 = (Marker) baiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            bundle.putInt("marker_index", location.id);
            bundle.putInt("marker_type", 0);
            m1.setExtraInfo(bundle);
        }
    }

    /**
     * Draws a single type 0 marker with the highlight icon. Any marker already at that spot stays
     * underneath, because nothing is removed first.
     */
    public void showRedMarker(LOCATIONMAP location) {
        BitmapDescriptor bdR = BitmapDescriptorFactory
                .fromResource(R.drawable.weiditu_icon_dibiao_highlight);
        LatLng llE = new LatLng(location.getLat(), location.getLng());
        option = new MarkerOptions().position(llE).icon(bdR);
        Marker m1 = (Marker) baiduMap.addOverlay(option);
        Bundle bundle = new Bundle();
        bundle.putInt("marker_index", location.id);
        bundle.putInt("marker_type", 0);
        m1.setExtraInfo(bundle);
    }

    /**
     * Centers at zoom level 15. Strings that are not numbers make parseDouble throw
     * NumberFormatException before the map moves.
     */
    public void showMap(String lat, String lng) {

        mMapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
                new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 15);
        baiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * Draws type 1 agent markers, centers at zoom 15, then creates a new AgentModel with this
     * object as its listener. That model replaces any earlier one, so later responses come from
     * it.
     */
    public void showAgent(Map<Integer, LOCATIONMAP> agentList, String lat, String lng) {
        showAgentMaker(agentList);
        point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        mMapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(point, 15);
        baiduMap.setMapStatus(mMapStatusUpdate);
        baiduMap.setOnMapClickListener(this);
        agentModel = new AgentModel(context);
        agentModel.addResponseListener(this);
    }

    /**
     * Works like showMarker, but marker_type 1 sends taps to the agent branch of onMarkerClick.
     */
    public void showAgentMaker(Map<Integer, LOCATIONMAP> locationList) {
        BitmapDescriptor bdR = BitmapDescriptorFactory
                .fromResource(R.drawable.weituodaiban_icon_dingwei);
        Iterator<Integer> it = locationList.keySet().iterator();
        while (it.hasNext()) {
            Integer key = it.next();
            LOCATIONMAP location = locationList.get(key);
            LatLng llE = new LatLng(location.getLat(), location.getLng());
            option = new MarkerOptions().position(llE).icon(bdR);
            Marker m1 = (Marker) baiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            bundle.putInt("marker_index", location.id);
            bundle.putInt("marker_type", 1);
            m1.setExtraInfo(bundle);
        }
    }

    /**
     * Moves only the camera and point. It draws no markers and creates no AgentModel.
     */
    public void showAgent(String lat, String lng) {
        point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        mMapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(point, 15);

        baiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * The address arrives later in onGetReverseGeoCodeResult, which moveMark routes.
     */
    public void searchAddressByPoint(LatLng latLng) {

        ReverseGeoCodeOption geoOpt = new ReverseGeoCodeOption();
        geoOpt.location(latLng);
        mSearch.reverseGeoCode(geoOpt);
    }

    /**
     * The outcome arrives in onGetGeoCodeResult, which stores the coordinate in point and posts
     * OnSearchEvent or OnSearchFailEvent.
     */
    public void searchPointByAddress(String cityName, String address) {
        // search by address
        mSearch.geocode(new GeoCodeOption().city(cityName).address(address));
    }

    /**
     * Stores the first-fix coordinates from locationData and the latest currentAddress under
     * "userLocation". Casting to float keeps about seven significant digits, so 31.2304567 can be
     * read back as about 31.230457. commit writes synchronously.
     */
    public void saveLocation() {
        SharedPreferences sPreferences = context.getSharedPreferences("userLocation",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putFloat("lat", (float) locationData.latitude);
        editor.putFloat("lng", (float) locationData.longitude);
        editor.putString("address", currentAddress);
        editor.commit();
    }

    /**
     * clear removes every overlay, including other markers, before the new marker goes down, so
     * only one landmark is ever visible. Its type 3 matches no case in onMarkerClick, so tapping
     * it does nothing. The camera zooms to 17.
     */
    public void setOneLandMark(float lat, float lng) {
        baiduMap.clear();
        LatLng llD = new LatLng(lat, lng);
        BitmapDescriptor bdR = BitmapDescriptorFactory
                .fromResource(R.drawable.weiditu_icon_dibiao);
        option = new MarkerOptions().position(llD).icon(bdR);
        Marker m3 = (Marker) baiduMap.addOverlay(option);
        Bundle bundle = new Bundle();
        bundle.putInt("marker_type", 3);
        bundle.getInt("marker_index", 3);
        m3.setExtraInfo(bundle);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(llD, 17));

    }

    public void requestInfo(boolean requestInfo) {
        this.requestInfo = requestInfo;
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Returns true in every case, so the map does not apply its own marker-click handling. The
     * marker type set when the marker was drawn picks the branch.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle b = marker.getExtraInfo();
        int index = b.getInt("marker_index");
        int markerType = b.getInt("marker_type");
        switch (markerType) {
            case 0:
                SmallMapDialog smallMapDialog = new SmallMapDialog(context, index);
                smallMapDialog.show();
                break;
            case 1:
                // agentModel is created by showAgent(Map, String, String), or here when only
                // showAgentMaker drew the markers. The request's answer fills the window later in
                // OnMessageResponse. Until then agent is null and call and SMS do nothing.
                if (agentModel == null) {
                    agentModel = new AgentModel(context);
                    agentModel.addResponseListener(this);
                }
                agentModel.agent = null;
                agentModel.getDelegationById(index);
                // A new view is inflated on every tap, and agentInfo points at the newest one.
                // Because of this, a response writes into the window that is currently shown.
                agentInfo = LayoutInflater.from(context).inflate(R.layout.map_info_window, null);
                ImageView call = (ImageView) agentInfo.findViewById(R.id.iv_call);
                ImageView sms = (ImageView) agentInfo.findViewById(R.id.iv_sms);
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (agentModel.agent == null) return;
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                + agentModel.agent.userName));
                        context.startActivity(callIntent);
                    }
                });
                sms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (agentModel.agent == null) return;
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                                + agentModel.agent.userName));
                        context.startActivity(smsIntent);
                    }
                });
                LatLng ll = marker.getPosition();
                // The info window is anchored at the marker's position, passed to screen
                // coordinates and back through the projection, with a vertical offset of 0.
                Point p = baiduMap.getProjection().toScreenLocation(ll);
                LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
                mInfoWindow = new InfoWindow(agentInfo, llInfo, 0);
                baiduMap.showInfoWindow(mInfoWindow);
                break;
        }
        return true;
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return true;
    }

    @Override
    public void onMapClick(LatLng point) {

        if (moveMark) {
            setOneLandMark((float) point.latitude, (float) point.longitude);
            searchAddressByPoint(point);
        } else {
            baiduMap.hideInfoWindow();
        }

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error code posts OnSearchFailEvent, and point keeps its earlier
        // value.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            EventBus.getDefault().post(new OnSearchFailEvent());
        } else {
            point = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
            EventBus.getDefault().post(new OnSearchEvent());
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // moveMark decides what a reverse geocode means. When true, the address goes to
        // subscribers as OnSearchLocationEvent. When false, it becomes currentAddress and is
        // persisted. A failed or null result changes nothing, so the stored address stays.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        if (moveMark) {
            // The event is built with the address first, then longitude, then latitude. This
            // differs from the usual latitude-then-longitude order.
            EventBus.getDefault().post(
                    new OnSearchLocationEvent(reverseGeoCodeResult.getAddress(),
                            reverseGeoCodeResult.getLocation().longitude,
                            reverseGeoCodeResult.getLocation().latitude));
        } else {
            currentAddress = reverseGeoCodeResult.getAddress();
            saveLocation();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Matches on the URL suffix only. It assumes agentModel.agent has been filled by the model
        // and that agentInfo exists from the marker tap that sent the request.
        if (url.endsWith(ProtocolConst.GET_DELEGATION_BY_ID)) {
            TextView userInfo = (TextView) agentInfo.findViewById(R.id.tv_user_info);
            RoundedWebImageView userHeadPic = (RoundedWebImageView) agentInfo
                    .findViewById(R.id.iv_head_pic);
            userInfo.setText(agentModel.agent.nickName + "(" + agentModel.agent.userName + ")");
            userHeadPic.setImageWithURL(context, agentModel.agent.thumbPic);
        }
    }

    /**
     * TouchMap Listener
     */

    @Override
    public void onTouch(MotionEvent event) {
        event.getX();
        event.getY();
    }

    /**
     * baidu map Location API to monitor the listener class
     */
    private class MyLocationListner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is dropped, and so is every fix once mapView is null.
            if (location == null || mapView == null)
                return;
            // Every fix, not only the first, updates the LocationUtils singleton. Other code can
            // read the latest position there without this class.
            LocationUtils.getInstance().setLocation(location.getLatitude(), location.getLongitude());
            if (isFirstGeo) {
                currentLat = "" + location.getLatitude();
                currentLng = "" + location.getLongitude();
                isFirstGeo = false;
                point = new LatLng(location.getLatitude(), location.getLongitude());
                locationData = new MyLocationData.Builder().latitude(location.getLatitude())
                        .longitude(location.getLongitude()).accuracy(location.getRadius()).build();
                // The reverse geocode of the first fix finishes in onGetReverseGeoCodeResult. When
                // moveMark is false, that result becomes currentAddress and is saved with these
                // coordinates.
                searchAddressByPoint(point);
                baiduMap.setMyLocationData(locationData);
                // The first fix uses zoom 17, closer than the 15 used by showMap and showAgent.
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
                        location.getLatitude(), location.getLongitude()), 17);

                if (msu != null) {
                    baiduMap.setMapStatus(msu);
                } else {
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);// 打开gps
                    option.setCoorType("bd09ll"); // Sets the coordinate type
                    option.setScanSpan(30000); // Set the output cycle
                    option.setIsNeedAddress(true); // Returns the current location address
                    locClient.setLocOption(option);
                }

            }

            // Runs on the first fix after construction and again after each requestInfo(true). The
            // coordinates reach subscribers as strings.
            if (requestInfo) {
                currentCityName = location.getCity();
                requestInfo = false;
                EventBus.getDefault().post(
                        new OnLocatedEvent(location.getLatitude() + "", location.getLongitude()
                                + ""));
            }
        }
    }

}
