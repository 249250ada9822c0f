// Stand-in for the Baidu search SDK (a geo server, which cannot be had here): answers from PlaceTable on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The first place in the city whose address holds the given address, or whose name the address holds. */
	public boolean geocode(GeoCodeOption option) {
		LatLng found = null;
		for (String[] p : PlaceTable.PLACES)
			if (found == null && PlaceTable.inCity(p, option.city)
					&& (p[1].contains(option.address) || option.address.contains(p[0])))
				found = PlaceTable.at(p);
		final GeoCodeResult result = new GeoCodeResult(found);
		handler.post(() -> listener.onGetGeoCodeResult(result));
		return true;
	}

	/** The nearest place's address, for the given point; no result when no place lies within a degree of it. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		String[] p = PlaceTable.nearest(option.location);
		LatLng q = PlaceTable.at(p);
		boolean near = Math.abs(q.latitude - option.location.latitude) < 1 && Math.abs(q.longitude - option.location.longitude) < 1;
		final ReverseGeoCodeResult result = near ? new ReverseGeoCodeResult(p[1], option.location) : new ReverseGeoCodeResult(null, null);
		handler.post(() -> listener.onGetReverseGeoCodeResult(result));
		return true;
	}
}
