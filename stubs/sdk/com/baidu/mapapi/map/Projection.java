// Stand-in for the Baidu map SDK (a renderer, which cannot be had here): linear pixel/degree conversion around the map's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final double cx, cy, degPerPx;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		cx = width / 2.0;
		cy = height / 2.0;
		degPerPx = 360 / 256.0 / Math.pow(2, status.zoom);
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(cx + (ll.longitude - status.target.longitude) / degPerPx),
				(int) Math.round(cy - (ll.latitude - status.target.latitude) / degPerPx));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(status.target.latitude - (p.y - cy) * degPerPx,
				status.target.longitude + (p.x - cx) * degPerPx);
	}
}
