/*
 * Shows a Baidu map of house locations for a city, with a rotating advert strip above it. Located,
 * city-change and search events arrive through EventBus. They start requests on LoginModel,
 * HouseModel, HouseSourceModel and SmallMapModel, and every response comes back to
 * OnMessageResponse, which tells them apart by URL suffix. A location fix leads to a city code,
 * then adverts and the list; a city change leads to adverts, the city's coordinates, then the
 * list. The fields mapStatus, isShowRedMarker and redMarkerIndex decide whether a list response
 * redraws the map, adds markers, or shows one search hit.
 */
package com.galsavio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.BusinessResponse;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.external.activeandroid.util.Log;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.activity.CityListActivity;
import com.galsavio.activity.LoginActivity;
import com.galsavio.activity.MemberActivity;
import com.galsavio.activity.ReleaseMapActivity;
import com.galsavio.activity.SearchActivity;
import com.galsavio.adapter.HouseAdapter;
import com.galsavio.adapter.SmallMapHeaderPagerAdapter;
import com.galsavio.event.OnChangeCityEvent;
import com.galsavio.event.OnLocatedEvent;
import com.galsavio.event.OnSearchMapEvent;
import com.galsavio.map.LocationBase;
import com.galsavio.model.HouseModel;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.model.LoginModel;
import com.galsavio.model.SmallMapModel;
import com.galsavio.protocol.ADVERTISE;
import com.galsavio.protocol.LOCATIONMAP;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.view.HouseDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小地图
 */
public class SmallMapFragment extends Fragment implements BusinessResponse,
        View.OnClickListener, ViewPager.OnPageChangeListener, BaiduMap.OnMapTouchListener {
    private Context context;
    public TextView locName;
    private TextView locSearch;
    private TextView locLogin;
    private LinearLayout locCity;
    private LinearLayout locVip;
    private LinearLayout locFilter;
    /**
     * Public and static, so other code can set it; while it is true, every pause reloads the list
     * with the current city and coordinates, and nothing here resets it.
     */
    public static Boolean isNeedRefresh=false;
    private ImageView ivRelocate;
    private ImageView ivRefresh;
    /**
     * Holds the stored cookie, or "1" when none is stored; it decides which activity the relocate
     * button and the login or VIP entries lead to.
     */
    private String status;
    /**
     * Coordinates are kept as strings because the model requests take them that way; they are the
     * last fix, city centre or chosen search hit.
     */
    private String lng,lat;
    private String cityCode;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    private HouseModel houseModel;
    private HouseSourceModel sourceModel;
    //地图
    private MapView mapView;
    private LoginModel loginModel;
    //定位
    private LocationBase locationBase;
    private List<ADVERTISE> adversiting = new ArrayList<ADVERTISE>();
    /**
     * Index of the advert page the rotation shows now; it is not reset when a new advert list
     * arrives.
     */
    private int pageIndex;
    private ViewPager viewpagerLife;
    private LinearLayout pagerPoints;
    private SmallMapHeaderPagerAdapter smallMapHeaderPagerAdapter;
    private Boolean isMapLoaded=false;
    private SmallMapModel mSmallMapModel;
    private List<ImageView> pointsList=new ArrayList<ImageView>();
    /**
     * Message code for the advert rotation tick.
     */
    private final int TIME = 1;
    /**
     * True when the next OnChangeCityEvent should be skipped; see onCreateView and the city-change
     * handler.
     */
    private boolean isFirst=true;
    private boolean isShowRedMarker=false;
    /**
     * Index into searchLocations of the hit shown as the red marker; reset to 0 by each search
     * response.
     */
    private int redMarkerIndex;
    //列表数据
    public List<LOCATIONMAP> locations=new ArrayList<LOCATIONMAP>();
    /**
     * 0 until the first event, 1 after a located, city or search event, 2 after any map touch; it
     * decides how a list response is drawn.
     */
    private int mapStatus;
    private LatLng lastLocation;               //按下时地图左上角坐标
    private HouseDialog houseDialog;
    /**
     * Sent as the SEARCH_TYPE extra when opening SearchActivity from this map.
     */
    public final static int SEARCHMAP = 555;
    /**
     * Read from the host activity's intent, default 0; nonzero means the city-code response posts
     * no city-change event and the first such event is handled.
     */
    private int isReload;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smallmap, null);
        initView(view);
        // Registered here and unregistered in onDestroyView, so events only reach a fragment whose
        // views exist.
        EventBus.getDefault().register(this);
        isShowRedMarker=false;
        isReload=getActivity().getIntent().getIntExtra("isReload",0);
        isFirst=isReload==0;
        return view;
    }

    private void initView(View view) {
        context=getActivity();
        locCity = (LinearLayout) view.findViewById(R.id.loc_city);
        locFilter= (LinearLayout) view.findViewById(R.id.loc_filter);
        locVip = (LinearLayout)view.findViewById(R.id.loc_vip);
        locFilter.setVisibility(View.GONE);
        locName = (TextView) view.findViewById(R.id.loc_city_name);
        locSearch = (TextView) view.findViewById(R.id.loc_search);
        locSearch.setHint(R.string.search_small_map);
        locLogin = (TextView)view.findViewById(R.id.loc_login);
        locLogin.setText("登录");
        ivRelocate = (ImageView) view.findViewById(R.id.iv_relocate);
        ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
        mapView = (MapView) view.findViewById(R.id.bMapView);
        // LocationBase draws onto this MapView; the OnLocatedEvent handler reads its
        // currentCityName once locating has produced a city.
        locationBase=new LocationBase(getActivity(), mapView);
        //开启定位
        locationBase.startLoc();
        //拖动地图刷新
        mapView.getMap().setOnMapTouchListener(this);
        ivRelocate.setOnClickListener(this);
        //登陆
        locLogin.setOnClickListener(this);
        locCity.setOnClickListener(this);
        locVip.setOnClickListener(this);
        locSearch.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        //存储定位城市
        shared = context.getSharedPreferences("userLocation",context.MODE_PRIVATE);
        editor = shared.edit();
        loginModel = new LoginModel (context);
        // Each model gets this fragment as listener, so all their responses meet in
        // OnMessageResponse.
        loginModel.addResponseListener(this);
        mSmallMapModel = new SmallMapModel (context);
        mSmallMapModel.addResponseListener (this);
        status = loginModel.shared.getString("cookie","1");
        if(status== "1"){
            locLogin.setVisibility(View.VISIBLE);
            locVip.setVisibility(View.GONE);
        }else{
            locLogin.setVisibility(View.GONE);
            locVip.setVisibility(View.VISIBLE);
        }
        houseModel = new HouseModel(context);
        houseModel.addResponseListener(this);
        sourceModel=new HouseSourceModel (context);
        sourceModel.addResponseListener (this);
        shared = context.getSharedPreferences("userLocation",context.MODE_PRIVATE);
        editor = shared.edit();
        pagerPoints=(LinearLayout)view.findViewById(R.id.layout_life_viewpager);
        viewpagerLife=(ViewPager)view.findViewById(R.id.viewpager_life);
    }

    public void onEventMainThread(OnLocatedEvent event) {
        mapStatus=1;
        // Cuts the name at the first 市, so 杭州市 shows as 杭州; a name without it is shown whole.
        int index=locationBase.currentCityName.indexOf("市");
        if(index<0){
            index=locationBase.currentCityName.length();
        }
        locName.setText(locationBase.currentCityName.subSequence(0,index));
        lng=event.getLng();
        lat=event.getLat();
        // The reply comes back as GET_CITY_CODE_BY_LLNG and drives adverts and the list.
        sourceModel.getCityCodeByLlng(lat,lng);
    }

    public void onEventMainThread(OnChangeCityEvent event) {
        mapStatus=1;
        // With isReload 0, the first city-change event after creation is ignored. After locating,
        // the city-code response posts one for the located city, and that response has already
        // requested the ads and the list itself.
        if(isFirst){
            isFirst=false;
        }else {
        // Kept for later list requests, searches and refreshes, which all use it.
        cityCode=event.getCityCode();
        isShowRedMarker=false;
        locName.setText(event.getCityName());
        houseModel.getAdversiting(event.getCityCode());
        // Set here so the list response that follows the coordinate lookup can draw.
        isMapLoaded=true;
        // The reply, GET_LLNG_BY_CITY_NAME, supplies the city's coordinates and then requests the
        // list.
        sourceModel.getLLngByCityName(event.getCityName());
        }
    }
    public void onEventMainThread(OnSearchMapEvent event) {
        mapStatus=1;
        // The search is scoped to the current cityCode.
        mSmallMapModel.searchSmallMap(event.getKeyWord(),cityCode);
    }
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // The checks below are separate ifs, so each response runs only the branch whose suffix
        // matches.
        if(url.endsWith(ProtocolConst.GET_CITY_CODE_BY_LLNG)){
            // Saves the located city code under "region" in the userLocation preferences.
            editor.putString("region", sourceModel.city.cityCode);
            cityCode=sourceModel.city.cityCode;
            editor.commit();
            houseModel.getAdversiting(sourceModel.city.cityCode);
            mSmallMapModel.getSmallMapList(sourceModel.city.cityCode,lat,lng);
            if(isReload==0){
                EventBus.getDefault().post(new OnChangeCityEvent(locName.getText().toString(),cityCode));
            }
        }
        if(url.endsWith (ProtocolConst.GET_ADVERSTING)){
            adversiting = houseModel.adversiting;
            setViewPager(adversiting);
        }
        if(url.endsWith (ProtocolConst.SEARCH_MAP_BY_KEY_WORD)){
            redMarkerIndex=0;
            // One hit recentres on it at once; several open a chooser; none clears the red-marker
            // mode.
            if(mSmallMapModel.searchLocations.size()==1){
                isMapLoaded=true;
                lat=mSmallMapModel.searchLocations.get(0).lat;
                lng=mSmallMapModel.searchLocations.get(0).lng;
                isShowRedMarker=true;
                locationBase.showMap(lat, lng);
                // The marker for a hit is looked up in locationSearchMap by the hit's id.
                locationBase.showRedMarker (mSmallMapModel.locationSearchMap.get (mSmallMapModel.searchLocations.get (0).id));
                Toast.makeText(context, "搜索成功", Toast.LENGTH_SHORT).show();
            }else if(mSmallMapModel.searchLocations.size()>1){
                // The dialog takes its row count and texts from searchLocations and recentres on
                // the row picked.
                houseDialog=new HouseDialog (getActivity(), "搜索结果", new HouseAdapter.ItemSelectListener () {
                    @Override
                    public int getCount() {
                        return mSmallMapModel.searchLocations.size();
                    }

                    @Override
                    public void onItemSelected(int position) {
                        lat=mSmallMapModel.searchLocations.get (position).lat;
                        lng=mSmallMapModel.searchLocations.get (position).lng;
                        isShowRedMarker=true;
                        redMarkerIndex=position;
                        locationBase.showMap(lat, lng);
                        locationBase.showRedMarker (mSmallMapModel.locationSearchMap.get (mSmallMapModel.searchLocations.get (position).id));
                    }

                    @Override
                    public String getText(int position) {
                        Log.i ("SmallMapFragment",mSmallMapModel.searchLocations.get (position).buildingName);
                        return mSmallMapModel.searchLocations.get (position).buildingName;
                    }
                });
                houseDialog.show ();
            }else {
                isShowRedMarker=false;
                Toast.makeText(getActivity(),"没有搜索结果",Toast.LENGTH_SHORT).show();
            }
        }
        if(url.endsWith (ProtocolConst.GET_SMALL_MAP_LIST)){
            isMapLoaded=true;
            // With mapStatus 0, as when refresh is pressed before any event, the response only
            // sets isMapLoaded and draws nothing.
            if(mapStatus==1){//定位状态
                showMap();
            }else if(mapStatus==2){//拖动地图状态
                // Appends and draws the new markers; unlike showMap it neither clears the map nor
                // recentres it.
                locations.addAll(mSmallMapModel.locations);
                locationBase.showMarker (mSmallMapModel.locationmapMap);
            }
        }
        if(url.endsWith (ProtocolConst.GET_LLNG_BY_CITY_NAME)){
            // Follows a city change: the list is requested around the city's coordinates with the
            // chosen cityCode.
            lat=sourceModel.llng.lat;
            lng=sourceModel.llng.lng;
            mSmallMapModel.getSmallMapList(cityCode,lat,lng);
        }

    }

    /**
     * Its only caller sets isMapLoaded just before, so the outer guard passes there.
     */
    private void showMap() {
        if(isMapLoaded){
        if(mSmallMapModel.locations.size()>0){
            // Clears old markers before drawing so a redraw doesn't stack them.
            locationBase.baiduMap.clear();
            locations.addAll(mSmallMapModel.locations);
            locations.addAll(mSmallMapModel.searchLocations);
            // After a search hit is chosen, later located-mode redraws show only that hit and not
            // the list markers, until a search finds nothing or another city is chosen.
            if(isShowRedMarker){
            locationBase.showRedMarker (mSmallMapModel.locationSearchMap.get (mSmallMapModel.searchLocations.get (redMarkerIndex).id));
            }else {
                locationBase.showMarker (mSmallMapModel.locationmapMap);
            }
            // Recentres on lat and lng, the last fix, city centre or search hit, after the markers
            // are drawn.
            locationBase.showMap(lat, lng);
        }else{
            locationBase.showMap(lat, lng);
        }
    }}

    @Override
    public void onClick(View v) {
        switch (v.getId ()){
            case R.id.iv_refresh:
                // The target of the map status is the centre of the visible map.
                LatLng center= mapView.getMap().getMapStatus().target;
                // Reloads around the current map center, in the located or chosen city.
                mSmallMapModel.getSmallMapList(cityCode,String.valueOf(center.latitude),String.valueOf(center.longitude));
                break;
            case R.id.iv_relocate:
                if(status==  "1"){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{

                    // With a stored cookie the button opens ReleaseMapActivity; without one it
                    // opens the login screen.
                    Intent intent = new Intent(getActivity(),ReleaseMapActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.loc_city:
                Intent intent = new Intent(getActivity(), CityListActivity.class);
                startActivity(intent);
                break;
            case R.id.loc_search:
                Intent search=new Intent(getActivity (), SearchActivity.class);
                search.putExtra ("SEARCH_TYPE",SEARCHMAP);
                startActivity(search);
                break;
            case R.id.loc_vip:
                Intent intent3 = new Intent(getActivity(),MemberActivity.class);
                startActivity(intent3);
                break;
            case R.id.loc_login:
                Intent intent2 = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
    @Override
    public void onPause() {
        // MapView has to be told of the host's lifecycle, so pause and resume are passed on to it.
        mapView.onPause();
       if(isNeedRefresh&&mSmallMapModel!=null){
           mSmallMapModel.getSmallMapList(cityCode, lat, lng);
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // 销毁时同时销毁地图控件
        if (mapView != null) {
            // Releasing the map view here frees its resources; the field is set to null
            // afterwards.
            mapView.onDestroy();
            mapView = null;
        }
        // Stops the advert rotation, which would otherwise go on for ever.
        handler.removeMessages(TIME);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onCreateView, so a rebuilt view registers again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
    private void setViewPager(List<ADVERTISE> adversitings) {
        // Old dots are removed first so the dot count matches the new advert list.
        pointsList.clear();
        pagerPoints.removeAllViews();
        for (int i = 0; i < adversitings.size(); i++) {
            ImageView pointView = new ImageView(getActivity());

            android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 0, 5, 0);
            pointView.setLayoutParams(layoutParams);

            pointView.setPadding(5, 5, 5, 5);

            // The first dot starts orange because the pager starts on page 0.
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.point_oringe);
            } else {
                pointView.setBackgroundResource(R.drawable.point_white);
            }
            pointsList.add(pointView);
            pagerPoints.addView(pointView);
        }
        smallMapHeaderPagerAdapter = new SmallMapHeaderPagerAdapter(context, adversitings);
        viewpagerLife.setAdapter(smallMapHeaderPagerAdapter);
        // Removing a pending tick before sending keeps only one rotation chain running, even when
        // adverts load more than once.
        handler.removeMessages(TIME);
        handler.sendEmptyMessageDelayed(TIME, 3000);
        viewpagerLife.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for the rotation's setCurrentItem alike: all dots go white, then the
        // selected page's dot turns orange.
        for (int i = 0; i < pointsList.size(); i++) {
            pointsList.get(i).setBackgroundResource(R.drawable.point_white);
        }
        pointsList.get(position).setBackgroundResource(R.drawable.point_oringe);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    // 广告轮播，每3秒切换一页
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME:
                    // pageIndex goes back to 0 after the last dot, or past it once a shorter
                    // list has come.
                    if (pageIndex >= pointsList.size() - 1) {
                        pageIndex = 0;
                        // Setting the page fires onPageSelected, which moves the orange dot; with
                        // three adverts pageIndex goes 0, 1, 2, 0.
                        viewpagerLife.setCurrentItem(pageIndex);
                    } else {
                        pageIndex++;
                        viewpagerLife.setCurrentItem(pageIndex);
                    }
                    // Each tick schedules the next one 3000 ms later, so the rotation keeps itself
                    // going until onDestroy removes it.
                    handler.sendEmptyMessageDelayed(TIME, 3000);
                    break;
            }
        }
    };

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch, even a tap, sets dragging mode, so later list responses add markers instead
        // of redrawing through showMap until an event sets 1 again.
        mapStatus=2;
        Point point =  new Point();
        LatLng endLocation;
        double distance;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Screen point (0,0) is the top-left corner; comparing its map coordinate at press
                // and release measures how far the map moved.
                point.set(0, 0);
                lastLocation =mapView.getMap().getProjection().fromScreenLocation(point);//按下时的坐标
                break;
            case MotionEvent.ACTION_UP:
                point.set(0, 0);
                endLocation = mapView.getMap().getProjection().fromScreenLocation(point);//抬起后的坐标
                // Distance is in degrees of latitude and longitude; a move of 0.02 and 0.025 gives
                // about 0.032, which passes the 0.03 threshold below.
                distance = Math.sqrt(Math.pow(lastLocation.latitude - endLocation.latitude, 2) + Math.pow(lastLocation.longitude - endLocation.longitude, 2));
                // Smaller moves, such as taps and slight nudges, request nothing and keep the
                // current markers. A reload is around the map's centre, in the located or chosen
                // city.
                if( distance > 0.03){
                    LatLng center= mapView.getMap().getMapStatus().target;
                    mSmallMapModel.getSmallMapList(cityCode,String.valueOf(center.latitude),String.valueOf(center.longitude));
                }
                break;
            default:
                break;
        }
    }
}
