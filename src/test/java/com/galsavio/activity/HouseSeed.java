package com.galsavio.activity;

import com.galsavio.TestServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Listings for the house tests, made through the server replacement by an agent with paid days.
 */
public final class HouseSeed {

	/** Signs phone up as an agent (the app's session) and plays WeChat's notice for one paid month. */
	public static String agent(String phone) {
		return TestServer.payMonth(TestServer.signUp(RuntimeEnvironment.getApplication(), phone, 2));
	}

	/** Publishes a sale 住宅 in 成都 unless the name/value pairs say otherwise; returns its id. */
	public static int house(String session, String... pairs) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String[] d = {"buildingName", "锦城苑", "type", "2", "housingType", "2", "houseType", "3", "fitment", "4", "area", "89",
				"price", "120", "floor", "8", "totalFloor", "30", "region", "75", "address", "天府大道北段1号", "description", "南北通透"};
		for (int i = 0; i < d.length; i += 2) p.put(d[i], d[i + 1]);
		for (int i = 0; i < pairs.length; i += 2) p.put(pairs[i], pairs[i + 1]);
		List<String> all = new ArrayList<String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			all.add(e.getKey());
			all.add(e.getValue());
		}
		return TestServer.post("web/tufun/housing/issueHousing", session, all.toArray(new String[0])).optJSONObject("data").optInt("id");
	}
}
