// Place table of the Baidu location and search stand-ins (a geo server, which cannot be had here): name, address, city, district, lat, lng.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public final class PlaceTable {
	public static final String[][] PLACES = {
		{"天府广场", "成都市青羊区人民南路一段86号", "成都市", "青羊区", "30.6574", "104.0659"},
		{"春熙路", "成都市锦江区春熙路", "成都市", "锦江区", "30.6544", "104.0784"},
		{"宽窄巷子", "成都市青羊区长顺上街127号", "成都市", "青羊区", "30.6630", "104.0533"},
		{"武侯祠", "成都市武侯区武侯祠大街231号", "成都市", "武侯区", "30.6459", "104.0476"},
		{"成都东站", "成都市成华区邛崃山路333号", "成都市", "成华区", "30.6290", "104.1410"},
		{"环球中心", "成都市武侯区天府大道北段1700号", "成都市", "武侯区", "30.5720", "104.0650"},
		{"天府软件园", "成都市高新区天府大道中段1268号", "成都市", "高新区", "30.5460", "104.0660"},
		{"大熊猫繁育研究基地", "成都市成华区熊猫大道1375号", "成都市", "成华区", "30.7330", "104.1460"},
		{"双流国际机场", "成都市双流区机场东二路", "成都市", "双流区", "30.5785", "103.9471"},
		{"天安门广场", "北京市东城区东长安街", "北京市", "东城区", "39.9087", "116.3975"},
		{"王府井", "北京市东城区王府井大街", "北京市", "东城区", "39.9145", "116.4105"},
		{"外滩", "上海市黄浦区中山东一路", "上海市", "黄浦区", "31.2400", "121.4900"},
	};

	public static LatLng at(String[] place) {
		return new LatLng(Double.parseDouble(place[4]), Double.parseDouble(place[5]));
	}

	public static String[] nearest(LatLng ll) {
		String[] best = PLACES[0];
		double bestD = Double.MAX_VALUE;
		for (String[] p : PLACES) {
			LatLng q = at(p);
			double d = Math.pow(q.latitude - ll.latitude, 2) + Math.pow(q.longitude - ll.longitude, 2);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	/** True when no city is given, or the given text names the place's city ("成都", "成都市", or an address in it). */
	public static boolean inCity(String[] place, String city) {
		return city == null || place[2].contains(city) || city.contains(place[2].replace("市", ""));
	}
}
