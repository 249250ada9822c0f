/*
 * Lets the user pick a location on a map and returns it to the calling screen. The starting point
 * and label come from the "userLocation" preferences. A typed keyword is sent to the Baidu
 * suggestion search, and the hits are listed in a HouseDialog; picking one moves the marker and
 * changes the label. EventBus handlers registered in onCreate and removed in onDestroy update the
 * shared lat, lng and address fields. Confirm asks HouseSourceModel for the city code of the
 * current coordinates, and its response finishes the activity with the result.
 */
package com.galsavio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.adapter.HouseAdapter;
import com.galsavio.event.OnSearchEvent;
import com.galsavio.event.OnSearchFailEvent;
import com.galsavio.event.OnSearchLocationEvent;
import com.galsavio.map.LocationBase;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.view.HouseDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMarkActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private MapView mapView;
    private LocationBase locationBase;
    /**
     * Current coordinates as floats. They start from preferences, are replaced by events and
     * suggestion picks, and are put into every result Intent.
     */
    private float lng;
    private float lat;
    /**
     * Launch extra read in initView: 2 selects result code 233 and any other value (default 0)
     * selects 244, in all three exit paths.
     */
    private int type;
    private TextView top_setting_wukuang;
    private ImageView top_icon_back;
    private EditText top_view_edit;
    private String locAddress;
    private SuggestionSearch mSuggestionSearch;
    private List<SuggestionResult.SuggestionInfo> suggestionInfos = new ArrayList<>();
    private HouseDialog houseDialog;
    private Button releaseOk;
    private TextView releaseLoc;
    private Context context;
    private HouseSourceModel houseSourceModel;
    private SharedPreferences shared;
    /**
     * Region code from preferences, returned unchanged by the top-bar back button; the confirm
     * path returns the server's city code instead.
     */
    private String region;
    /**
     * Label text for releaseLoc, and also the city that scopes suggestion searches.
     */
    private String address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_map);
        // Registration must come before any event can arrive and is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        shared = getSharedPreferences("userLocation", Context.MODE_PRIVATE);
        // Both coordinates default to 0 when nothing is saved, so the first marker is then placed
        // at (0, 0).
        lng = shared.getFloat("lng", 0);
        lat = shared.getFloat("lat", 0);
        address = shared.getString("address", "成都");
        region = shared.getString("region", "75");
        context = this;
        mSuggestionSearch = SuggestionSearch.newInstance();
        // listener is a field initializer, which runs before onCreate, so it is already non-null
        // here.
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        initView();
    }

    private void initView() {
        type = getIntent().getIntExtra("type", 0);
        top_view_edit = (EditText) findViewById(R.id.top_view_edit);
        top_view_edit.setVisibility(View.VISIBLE);
        top_view_edit.setHint("请输入搜索内容");
        top_setting_wukuang = (TextView) findViewById(R.id.top_setting_wukuang);
        top_setting_wukuang.setVisibility(View.VISIBLE);
        top_setting_wukuang.setText("搜索");
        top_setting_wukuang.setOnClickListener(this);
        releaseOk = (Button) findViewById(R.id.release_ok);
        releaseOk.setOnClickListener(this);
        releaseLoc = (TextView) findViewById(R.id.release_loc);
        releaseLoc.setText(address);
        houseSourceModel = new HouseSourceModel(this);
        houseSourceModel.addResponseListener(this);
        mapView = (MapView) findViewById(R.id.release_map);
        locationBase = new LocationBase(this, mapView);
        locationBase.setMoveMark(true);
        top_icon_back = (ImageView) findViewById(R.id.top_view_back);
        top_icon_back.setOnClickListener(this);
        // Needs locationBase to exist, so it must stay after the constructor call above.
        locationBase.setOneLandMark(lat,lng);
    }

    /**
     * Reads locationBase.point and narrows its doubles to float, then re-marks the map; the label
     * gets the existing address because this event does not change it.
     */
    public void onEventMainThread(OnSearchEvent event) {
        lng = (float) locationBase.point.longitude;
        lat = (float) locationBase.point.latitude;
        locationBase.setOneLandMark(lat,lng);
        releaseLoc.setText(address);
    }

    /**
     * Parses the event's coordinate strings with Float.valueOf, which throws NumberFormatException
     * on text that is not numeric; the marker is not moved here.
     */
    public void onEventMainThread(OnSearchLocationEvent event) {
        address = event.getAddress();
        lng = Float.valueOf(event.getLng());
        lat = Float.valueOf(event.getLat());
        releaseLoc.setText(event.getAddress());
    }
    public void onEventMainThread(OnSearchFailEvent event){
        Toast.makeText(context,"请输入详细地址",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // The top-bar back button returns the preference region and current address,
                // unlike the hardware back key, which blanks both.
                Intent data = new Intent();
                data.putExtra("localRegoin", region);
                data.putExtra("address", address);
                data.putExtra("lat", lat);
                data.putExtra("lng", lng);
                if(type==2){
                    setResult(233, data);
                }else{
                    setResult(244, data);
                }
                finish();
                break;
            case R.id.top_setting_wukuang:
                locAddress = top_view_edit.getText().toString();
                // The query's city is the current address string, so results are limited to the
                // label currently shown, for example the default city when nothing was saved.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(locAddress).city(address));
                break;
            case R.id.release_ok:
                // Coordinates go out as their float text, e.g. 30.66f becomes "30.66"; the
                // activity only closes when OnMessageResponse receives the reply.
                houseSourceModel.getCityCodeByLlng(lat + "", lng + "");
                break;
            default:
                break;
        }
    }

    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // A null result or null suggestion list shows a toast and opens no dialog.
            if (res == null || res.getAllSuggestions() == null) {
                Toast.makeText(MapMarkActivity.this, "未找到相关结果", Toast.LENGTH_SHORT).show();
                return;
            }
            res.getAllSuggestions();

            // The adapter callbacks read res each time, so row count, row text and selection all
            // index the same suggestion list.
            houseDialog = new HouseDialog(MapMarkActivity.this, "搜索结果", new HouseAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    // A suggestion without a point keeps the previous lat/lng; the marker is
                    // re-placed there, but the label still changes to the suggestion's text.
                    if (res.getAllSuggestions().get(position).pt != null) {
                        lng = (float) res.getAllSuggestions().get(position).pt.longitude;
                        lat = (float) res.getAllSuggestions().get(position).pt.latitude;
                    }
                    locationBase.setOneLandMark(lat, lng);
                    releaseLoc.setText(res.getAllSuggestions().get(position).district + " " + res.getAllSuggestions().get(position).key);
                }

                @Override
                public int getCount() {
                    return res.getAllSuggestions().size();
                }

                @Override
                public String getText(int position) {
                    // Row text is "district key", the same string written to releaseLoc on
                    // selection.
                    return res.getAllSuggestions().get(position).district + " " + res.getAllSuggestions().get(position).key;
                }
            });
            houseDialog.show();
        }
    };

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only the city-code reply is handled; responses for other URLs are ignored.
        if (url.endsWith(ProtocolConst.GET_CITY_CODE_BY_LLNG)) {
            Intent data = new Intent();
            // Returns the server's city code and whatever the label shows, either the address or a
            // picked suggestion's "district key".
            data.putExtra("localRegoin", houseSourceModel.city.cityCode);
            data.putExtra("address", releaseLoc.getText().toString());
            data.putExtra("lat", lat);
            data.putExtra("lng", lng);
            if(type==2){
                setResult(233, data);
            }else{
                setResult(244, data);
            }
            finish();
        }
    }

    @Override
    public void onPause() {
        // The map is paused before the activity's own pause and resumed before super.onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        if (mapView != null) {
            mapView.onDestroy();
            // Clearing the reference keeps a second onDestroy call from touching the destroyed
            // map.
            mapView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back returns empty region and address but keeps the coordinates, and returns
        // true so the key is consumed; other keys fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("localRegoin", "");
            data.putExtra("address", "");
            data.putExtra("lat", lat);
            data.putExtra("lng", lng);
            if(type==2){
                setResult(233, data);
            }else{
                setResult(244, data);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
