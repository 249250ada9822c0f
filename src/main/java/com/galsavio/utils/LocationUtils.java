package com.galsavio.utils;

import com.galsavio.model.AgentModel;

/**
 * Lazily created single instance holding the last known coordinates, with default values until
 * setLocation is called.
 */
public class LocationUtils {
	private boolean isReload;
	private AgentModel agentModel;
	private static LocationUtils instance = null;
	private double lat = 30.759006;
	private double lng = 103.927206;
	private volatile boolean isRunning = false;
	private Thread uploadThread;

	private LocationUtils() {

	}

	public static LocationUtils getInstance() {
		if (instance == null) {
			instance = new LocationUtils();
		}
		return instance;
	}

	public void setLocation (double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
	public boolean isReload() {
		return isReload;
	}

	public void setIsReload(boolean isReload) {
		this.isReload = isReload;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/**
	 * Reports the current coordinates on a new thread, so the listener runs off the main thread,
	 * then again every ten minutes until stopUploadLocation is called.
	 */
	public void startUploadLocation(final OnLocationUpdateListener onLocationUpdateListener) {
		isRunning = true;
		uploadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while(isRunning) {
					onLocationUpdateListener.onLocationUpdate(lat, lng);
					try {
						// 10*60*1000 ms is ten minutes; a stop interrupts the sleep and ends the thread.
						Thread.sleep(10*60*1000);
					} catch (InterruptedException e) {
						return;
					}
				}

			}
		});
		uploadThread.start();

	}

	public void stopUploadLocation() {
		isRunning = false;
		if (uploadThread != null) {
			uploadThread.interrupt();
		}
	}

	public interface OnLocationUpdateListener {
		public void onLocationUpdate (double lat, double lng);
	}
}
