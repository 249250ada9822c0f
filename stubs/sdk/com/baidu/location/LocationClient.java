// Stand-in for the Baidu location SDK (a device, which cannot be had here): reports system property baidu.location ("lat,lng"; default the first place of PlaceTable) on the main thread, every scan span (>= 1000 ms) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String[] first = PlaceTable.PLACES[0];
			String[] ll = System.getProperty("baidu.location", first[4] + "," + first[5]).split(",");
			LatLng at = new LatLng(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
			BDLocation location = new BDLocation(at.latitude, at.longitude, PlaceTable.nearest(at)[2]);
			for (BDLocationListener l : listeners)
				l.onReceiveLocation(location);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
