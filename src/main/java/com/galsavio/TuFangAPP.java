package com.galsavio;

import android.app.Activity;
import android.app.Application;

import com.galsavio.protocol.ProtocolConst;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens for the double-back exit, sets up the image loader and
 * reads the server setting (system property tufang.web.url) into ProtocolConst.WEB_URL.
 */
public class TuFangAPP extends Application {

	private static TuFangAPP instance;
	public static List<Activity> activitys = new ArrayList<Activity>();

	public static TuFangAPP getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		String webUrl = System.getProperty("tufang.web.url");
		if (webUrl != null) {
			ProtocolConst.WEB_URL = webUrl;
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activitys.add(activity);
	}

	/**
	 * Finishes every registered screen; the process goes on.
	 */
	public void exit() {
		for (Activity activity : activitys) {
			activity.finish();
		}
		activitys.clear();
	}
}
