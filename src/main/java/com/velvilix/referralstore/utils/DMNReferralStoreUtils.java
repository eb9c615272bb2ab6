/*
 * Fetches a configuration document over HTTP for a DMNReferralStoreEntity. getConfigGCSJSON
 * installs a disk response cache where the platform has one, builds a GET URL from the entity, and
 * makeHttpCall downloads it on a new thread, passing the body or an error message to the
 * HttpCallback on that thread. The last URL and the last response or error text are left in the
 * public static fields GCSURL and GCSResponse. checkNetworkConnection separately reports whether a
 * Wi-Fi or mobile network is connected.
 */
package com.velvilix.referralstore.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.velvilix.referralstore.entities.DMNReferralStoreEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DMNReferralStoreUtils
{
	/**
	 * Filled from the first activity passed in and reused for every later one.
	 */
	private static File cacheDir = null;
	public static String GCSURL = null;
	public static String GCSResponse = null;
	public static String urlErrorMessage;
	private static String disneyUserId = null;
	
	/**
	 * True when any network whose type name is WIFI or MOBILE, ignoring case, is connected; other
	 * types never count.
	 */
	public static boolean checkNetworkConnection(Context context)
	{
		boolean isAvailable = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
	    for (NetworkInfo net : netInfo) {
	        if ("WIFI".equalsIgnoreCase(net.getTypeName()))
	            if (net.isConnected())
	            	isAvailable = true;
     
	        if ("MOBILE".equalsIgnoreCase(net.getTypeName()))
	            if (net.isConnected())
	            	isAvailable = true;
	    }
	    
	    return isAvailable;
	}
	
	private static void enableHttpResponseCache(Activity activity) {
		try {
			long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
			File httpCacheDir = new File(getCacheDirectory(activity), "http");
			// Looked up by reflection: where the class is missing, the lookup throws and the empty
			// catch leaves caching off.
			Class.forName("android.net.http.HttpResponseCache")
				.getMethod("install", File.class, long.class)
				.invoke(null, httpCacheDir, httpCacheSize);

		} catch (Exception httpResponseCacheNotAvailable) {
		}
	}
	private static File getCacheDirectory(Activity activity) {
		if (cacheDir == null)
			cacheDir = activity.getCacheDir();
		return cacheDir;
	}
	public static void getConfigGCSJSON(Activity activity, DMNReferralStoreEntity referralStoreEntity, HttpCallback httpCallback) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// disable HTTP keep-alive on old platforms
			System.setProperty("http.keepAlive", Boolean.FALSE.toString().toLowerCase());
		}
		enableHttpResponseCache(activity);

		StringBuffer url = new StringBuffer(referralStoreEntity.getGcsUrl());
		if (referralStoreEntity != null)
		{
			// Values are appended as given, so appId "a", height 800 and width 480 give
			// ?referralstore_version=01.01.00&device_id=&product_id=a&view_height=800&view_width=480
			// after the base URL.
			url.append("?referralstore_version=01.01.00");
			url.append("&device_id=");
			url.append("&product_id="+referralStoreEntity.getAppId());
			url.append("&view_height="+referralStoreEntity.getHeight());
			url.append("&view_width="+referralStoreEntity.getWidth());
			if (disneyUserId != null){
				url.append("&disney_id="+disneyUserId);
			}
			url.append("&locale="+referralStoreEntity.getLanguage());
			url.append("&location="+referralStoreEntity.getLocation());
			url.append("&device_pixel_ratio="+referralStoreEntity.getPixelDensity());
		}
		// Returns at once; the result arrives later through the callback.
		makeHttpCall(url.toString(), httpCallback);
	}
	private static void makeHttpCall(final String url, final HttpCallback httpCallback) {
		new Thread() {
			HttpURLConnection urlConnection = null;
			InputStreamReader in = null;
			BufferedReader reader = null;
			@Override
			public void run() {
				try {
					URL requestURL = new URL(url);
					// Set before connecting, so it also records requests that then fail.
					GCSURL = url;
					urlConnection = (HttpURLConnection) requestURL.openConnection();
					urlConnection.setRequestProperty("Accept", "*/*");
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);
					urlConnection.setRequestProperty("Authorization", "FD YOUR_API_KEY:YOUR_API_SECRET");
					urlConnection.connect();
					in = new InputStreamReader(urlConnection.getInputStream());
					reader = new BufferedReader(in);
					String inputLine;
					StringBuilder sb = new StringBuilder();

					// readLine drops line endings and each line gets "\n" back, so a body with no
					// lines yields an empty string and onFailure.
					while ((inputLine = reader.readLine()) != null) {
						sb.append(inputLine + "\n");
					}
					String result = sb.toString();

					if (result != null && !result.isEmpty()) {
						GCSResponse = result;
						// If onSuccess throws, the catch below also calls onFailure.
						httpCallback.onSuccess(result);
					} else {
						GCSResponse = "GCS response result is empty";
						httpCallback.onFailure("GCS response result is empty");
					}
						
				} catch (MalformedURLException e) {
					GCSResponse = e.getMessage();
					httpCallback.onFailure(e.getMessage());
				} catch (IOException e) {
					GCSResponse = e.getMessage();
					httpCallback.onFailure(e.getMessage());
				} catch (Exception e) {
					GCSResponse = e.getMessage();
					httpCallback.onFailure(e.getMessage());
				} finally {
					// A failure while closing calls onFailure too, which can follow an earlier
					// onSuccess or onFailure.
					try {
						if (reader != null) {
							reader.close();
							reader = null;
						}
						if (in != null) {
							in.close();
							in = null;
						}
						if (urlConnection != null) {
							urlConnection.disconnect();
							urlConnection = null;
						}
					} catch (IOException e) {
						GCSResponse = e.getMessage();
						httpCallback.onFailure(e.getMessage());
					}
				}
			}
		}.start();
	}
	/**
	 * Logs only when enableDebug is true.
	 */
	public static void logd(String tag, String msg, boolean enableDebug) {
		if (enableDebug)
			Log.d(tag, msg);
	}
}
