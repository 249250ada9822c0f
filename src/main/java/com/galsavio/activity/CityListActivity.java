/*
 * Shows the current city from extra CITYNAME, then asks HouseSourceModel for the served cities.
 * When the GET_MAP_CITY reply arrives, the model's cityList is bound to a new ClientAdapter on the
 * list. A tap posts OnChangeCityEvent with the city's name and code on the default EventBus and
 * closes the screen.
 */
package com.galsavio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.adapter.ClientAdapter;
import com.galsavio.event.OnChangeCityEvent;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.protocol.CITY;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市: the served cities by pinyin initial; a pick tells every tab and closes the list.
 */
public class CityListActivity extends BaseActivity implements BusinessResponse, AdapterView.OnItemClickListener {

	private ListView lvCity;
	private ClientAdapter clientAdapter;
	private HouseSourceModel sourceModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		CharSequence cityName = getIntent().getCharSequenceExtra("CITYNAME");
		if (cityName != null) {
			((TextView) findViewById(R.id.tv_current_city)).setText(getString(R.string.search_header) + "：" + cityName);
		}
		lvCity = (ListView) findViewById(R.id.lv_city);
		lvCity.setOnItemClickListener(this);
		sourceModel = new HouseSourceModel(this);
		sourceModel.addResponseListener(this);
		sourceModel.getMapCity();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Other replies reaching this listener are ignored.
		if (url.endsWith(ProtocolConst.GET_MAP_CITY)) {
			clientAdapter = new ClientAdapter(this);
			clientAdapter.bindData(sourceModel.cityList);
			lvCity.setAdapter(clientAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// clientAdapter exists by now: the list has no rows to tap until the reply has set the
		// adapter.
		CITY city = clientAdapter.getItem(position);
		// Subscribers to OnChangeCityEvent on the default bus receive the pick before this screen
		// finishes.
		EventBus.getDefault().post(new OnChangeCityEvent(city.cityName, city.cityCode));
		finish();
	}
}
