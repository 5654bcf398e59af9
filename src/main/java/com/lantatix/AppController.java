/*
 * Process-wide state shared by the screens. onCreate stores the running instance for getInstance,
 * which returns null before that. All requests share one Volley queue, which is built on the first
 * addToRequestQueue call, and each request is tagged with TAG. Each analytics tracker is made once
 * per enum key and cached, and clearApplicationData empties the app's data directory.
 */
package com.lantatix;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;

/**
 * The application: one Volley queue for every screen, the analytics trackers, and the data wipe of
 * the logout.
 */
public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	public enum TrackerName {
		APP_TRACKER
	}

	private static AppController mInstance;
	private RequestQueue mRequestQueue;
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		req.setTag(TAG);
		mRequestQueue.add(req);
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}

	/** Deletes everything in the app's data folder but its native libraries. */
	public void clearApplicationData() {
		File appDir = new File(getApplicationInfo().dataDir);
		String[] children = appDir.list();
		if (children != null) {
			for (String child : children) {
				// The lib entry is skipped; every other entry, file or folder, goes through
				// deleteDir.
				if (!child.equals("lib")) {
					deleteDir(new File(appDir, child));
				}
			}
		}
	}

	/**
	 * Children are deleted before the folder itself, because a folder that still holds entries is
	 * not removed; listFiles gives null for a plain file, so the recursion stops there.
	 */
	private static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}
}
