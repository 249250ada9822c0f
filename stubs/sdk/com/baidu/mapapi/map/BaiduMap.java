// Stand-in for the Baidu map SDK (a renderer, which cannot be had here): keeps overlays, status, info window and listeners.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		/**
		 * Never called in this stub, which has no points of interest, while the Baidu SDK calls it
		 * when a labelled place on the map is tapped.
		 */
		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public final List<Marker> overlays = new ArrayList<Marker>();
	public InfoWindow infoWindow;
	public MyLocationData myLocationData;
	public boolean myLocationEnabled;
	OnMarkerClickListener markerListener;
	OnMapClickListener clickListener;
	OnMapTouchListener touchListener;
	private MapStatus status = new MapStatus(PlaceTable.at(PlaceTable.PLACES[0]), 12);
	private final View view;

	BaiduMap(View view) {
		this.view = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	/**
	 * Only MarkerOptions get past the cast, so other overlay options such as polylines throw
	 * ClassCastException here, whereas the Baidu SDK draws them; the marker is only kept in the
	 * list and nothing is drawn.
	 */
	public Marker addOverlay(OverlayOptions options) {
		Marker m = new Marker((MarkerOptions) options);
		overlays.add(m);
		return m;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	void moveBy(float dx, float dy) {
		Projection p = getProjection();
		status = new MapStatus(p.fromScreenLocation(new Point(Math.round(view.getWidth() / 2f - dx),
				Math.round(view.getHeight() / 2f - dy))), status.zoom);
	}

	/** A click hits the nearest marker within 40 pixels, else the map. */
	void click(float x, float y) {
		Projection p = getProjection();
		Marker hit = null;
		double best = 40 * 40;
		for (Marker m : overlays) {
			Point q = p.toScreenLocation(m.getPosition());
			double d = (q.x - x) * (q.x - x) + (q.y - y) * (q.y - y);
			if (d <= best) {
				best = d;
				hit = m;
			}
		}
		if (hit != null) {
			if (markerListener != null)
				markerListener.onMarkerClick(hit);
		} else if (clickListener != null) {
			clickListener.onMapClick(p.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
		}
	}
}
