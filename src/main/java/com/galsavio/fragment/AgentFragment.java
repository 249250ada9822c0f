/*
 * Shows estate agents on a Baidu map around the current location or a chosen city. Two routes lead
 * to an agent fetch through AgentModel.getDelegationLlng: a location event, or a city change whose
 * coordinate lookup (GET_LLNG_BY_CITY_NAME) answers first. The GET_DELEGATION_LLNG response is
 * then drawn according to mapStatus. Event handlers set mapStatus to 1, which gives a full redraw
 * centred on lat/lng, and touches set it to 2, which only adds markers. The stored cookie decides
 * whether the login or the member button shows. EventBus registration lasts from onCreateView to
 * onDestroyView.
 */
package com.galsavio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.model.BusinessResponse;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.activity.CityListActivity;
import com.galsavio.activity.LoginActivity;
import com.galsavio.activity.MemberActivity;
import com.galsavio.event.OnChangeCityEvent;
import com.galsavio.event.OnLocatedEvent;
import com.galsavio.map.LocationBase;
import com.galsavio.model.AgentModel;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.model.LoginModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentFragment extends Fragment implements BusinessResponse, View.OnClickListener, BaiduMap.OnMapTouchListener {

    private TextView locName;
    private LinearLayout loc_filter, loc_vip;
    private HouseSourceModel sourceModel;
    private Context context;
    private MapView agentMapView;
    private LocationBase locationBase;
    private String lat, lng;
    private String cityCode;
    /**
     * showAgent draws nothing until this is true. It is set by the first agent response or by a
     * city change.
     */
    private Boolean isMapLoaded = false;
    private boolean isFirst = true;
    private AgentModel mAgentModel;
    private SharedPreferences shared;
    private TextView locLogin;
    private LoginModel loginModel;
    /**
     * 1 after a location or city event, 2 after any map touch. OnMessageResponse reads it to
     * choose between a full redraw and markers only.
     */
    private int mapStatus;
    private LatLng lastLocation;
    private String status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent, null);
        context = getActivity();
        initView(view);
        // True unless the host intent carries a non-zero isReload. When it is false, even the
        // first city event triggers a coordinate lookup.
        isFirst = getActivity().getIntent().getIntExtra("isReload", 0) == 0;
        // Paired with unregister in onDestroyView, so a rebuilt view registers again. The
        // onEventMainThread methods receive events on the main thread.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView(View view) {
        locName = (TextView) view.findViewById(R.id.loc_city_name);
        loc_filter = (LinearLayout) view.findViewById(R.id.loc_filter);
        loc_filter.setVisibility(View.GONE);
        loc_vip = (LinearLayout) view.findViewById(R.id.loc_vip);
        loc_vip.setVisibility(View.VISIBLE);
        agentMapView = (MapView) view.findViewById(R.id.agent_map);
        // Its static currentLat and currentLng are what the location event handler reads.
        locationBase = new LocationBase(getActivity(), agentMapView);
        agentMapView.getMap().setOnMapTouchListener(this);
        sourceModel = new HouseSourceModel(context);
        sourceModel.addResponseListener(this);
        locLogin =((TextView)view. findViewById(R.id.loc_login));
        locLogin.setText("登录");
        loginModel = new LoginModel(getActivity());
// 获取 cookie
        status = loginModel.shared.getString(
                "cookie", "1");

        if (status=="1"){
            locLogin.setVisibility(View.VISIBLE);
            loc_vip.setVisibility(View.GONE);
        }
        else {
            locLogin.setVisibility(View.GONE);
            loc_vip.setVisibility(View.VISIBLE);
        }
        mAgentModel = new AgentModel(getActivity());
        mAgentModel.addResponseListener(this);
        loc_vip.setOnClickListener(this);
        locLogin.setOnClickListener(this);
        locName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loc_city_name:
                // The current label text goes to the city list as CITYNAME.
                Intent intent = new Intent(getActivity(), CityListActivity.class);
                intent.putExtra("CITYNAME", locName.getText());
                startActivity(intent);
                break;
            case R.id.loc_vip:
                intent = new Intent(getActivity(), MemberActivity.class);
                startActivity(intent);
                break;
            case R.id.loc_login:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Stores the located position for showAgent's centring and requests agents around it.
     */
    public void onEventMainThread(OnLocatedEvent event) {
        mapStatus = 1;
        lat = LocationBase.currentLat;
        lng = LocationBase.currentLng;
        mAgentModel.getDelegationLlng(LocationBase.currentLat, LocationBase.currentLng);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Sets isMapLoaded before drawing, so showAgent is not skipped after a location event. A
        // response arriving with mapStatus 0 (no event or touch yet) is not drawn.
        if (url.endsWith(ProtocolConst.GET_DELEGATION_LLNG)) {
            isMapLoaded = true;
            if(mapStatus == 1){
                showAgent();
            }
            else if(mapStatus == 2){
                locationBase.showAgentMaker(mAgentModel.agentMap);
            }
        }
        // Keeps the city's coordinates in lat/lng so the following redraw centres on the city,
        // then chains to the agent fetch.
        if (url.endsWith(ProtocolConst.GET_LLNG_BY_CITY_NAME)) {
            lat = sourceModel.llng.lat;
            lng = sourceModel.llng.lng;
            mAgentModel.getDelegationLlng(lat, lng);
        }
    }

    /**
     * With agents, it clears the map and draws them around lat/lng. With none, it only shows the
     * position, leaving earlier overlays in place.
     */
    private void showAgent() {
        if (isMapLoaded) {
            if (mAgentModel.agents.size() > 0) {
                locationBase.baiduMap.clear();
                locationBase.showAgent(mAgentModel.agentMap, lat, lng);
            } else {
                locationBase.showAgent(lat, lng);
            }
        }
    }

    /**
     * The first city event after registration (the located city, posted when the host's isReload
     * is 0) only sets the label. Later ones update the label and look up the city's coordinates.
     * The GET_LLNG_BY_CITY_NAME response then triggers the agent fetch.
     */
    public void onEventMainThread(OnChangeCityEvent event) {
        mapStatus = 1;
        if (isFirst) {
            isFirst = false;
            locName.setText(event.getCityName());
        } else {
            cityCode = event.getCityCode();
            locName.setText(event.getCityName());
            isMapLoaded = true;
            sourceModel.getLLngByCityName(event.getCityName());
        }
    }

    @Override
    public void onPause() {
        // The MapView lifecycle calls are forwarded so the map pauses and resumes with the
        // fragment.
        agentMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (agentMapView != null) {
            // Nulled after destruction, and the null check makes a repeated onDestroy harmless.
            agentMapView.onDestroy();
            agentMapView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch, even a tap, switches the next agent response to marker-only drawing.
        mapStatus = 2;
        Point point = new Point();
        LatLng end;
        switch (motionEvent.getAction()){
            // Screen point (0,0) is the map's top-left corner, so the drag is measured by how far
            // that corner moved.
            case MotionEvent.ACTION_DOWN:
                point.set(0, 0);
                lastLocation = agentMapView.getMap().getProjection().fromScreenLocation(point);
                break;
            // Compares with the corner recorded on ACTION_DOWN. Move and other actions record
            // nothing.
            case MotionEvent.ACTION_UP:
                point.set(0, 0);
                end = agentMapView.getMap().getProjection().fromScreenLocation(point);
                // reload agents only when the map was dragged far enough
                double distance = Math.sqrt(Math.pow(lastLocation.latitude - end.latitude , 2) + Math.pow(lastLocation.longitude - end.longitude, 2));
                // The distance is in raw degrees, not metres. A move of 0.02 lat and 0.025 lng
                // gives sqrt(0.0004 + 0.000625) ≈ 0.032, just over 0.03. The refetch is centred on
                // the centre of the map as it now shows.
                if(distance > 0.03) {
                    LatLng center = agentMapView.getMap().getMapStatus().target;
                    mAgentModel.getDelegationLlng(String.valueOf(center.latitude), String.valueOf(center.longitude));
                }
        }
    }
}
