/*
 * Hosts a web-based referral store in a full-screen WebView. onCreate reads launch extras, falling
 * back to built-in URLs and a default app id, and builds a cached DMNReferralStoreEntity
 * describing the device. It then shows a bundled offline page if there is no network, or else
 * loads bootUrl. When DMNReferralStoreConstants.ENABLE_GCS_JSON_CALL is set, a remote config is
 * fetched first: on success its JSON is kept and passed to getGCSData once the boot page finishes
 * loading, and on failure a fallback store URL is loaded instead. ReferralStoreWebViewClient
 * intercepts navigations, turning analytics URLs into ad_action events and handing store links to
 * an external app; a main-button ad_action event is also logged whenever the device is online.
 */
package com.velvilix.referralstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.disneymobile.analytics.DMOAnalytics;
import com.velvilix.referralstore.entities.DMNAnalyticsEntity;
import com.velvilix.referralstore.entities.DMNReferralStoreEntity;
import com.velvilix.referralstore.utils.DMNReferralStoreUtils;
import com.velvilix.referralstore.utils.HttpCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main Class. Sets up and loads the Referral Store App inside a webView
 */
@SuppressLint("SetJavaScriptEnabled")
public class DMNReferralStoreActivity extends Activity {

	private static final String TAG = "ReferralStore";

	/**
	 * BOOT_URL - (String) - Url of the app to load inside the webView.
	 * A default is used if missing or invalid.
	 */
	public static final String BOOT_URL = "boot_url";
	/**
	 * GCS_URL - (String) - Url to get remote configuration data.
	 * A default is used if missing or invalid.
	 */
	public static final String GCS_URL = "gcs_url";
	/**
	 * DMO_USER_ID - (String) Optional - Player ID to be passed as part of
	 * analytics.
	 */
	public static final String DMO_USER_ID = "dmo_user_id";
	/**
	 * DISNEY_ID - (String) Optional - Share disneyID to be passed as part of
	 * analytics.
	 */
	public static final String DISNEY_ID = "disney_id";
	/**
	 * APP_ID - (String) Optional - IF not passed it will use com.evtetec.referralstore as the packageID.
	 */
	public static final String APP_ID = "app_id";

	/**
	 * Created in initWebView and used by every load method; it is null before that.
	 */
	private WebView referralStoreWebView;
	/**
	 * Created only on the config-fetch path, and dismissed when the first page finishes loading.
	 */
	private ProgressDialog progressBar;

	/**
	 * Validated in initDataFromIntent and replaced by the fallback store URL if the config fetch
	 * fails; onPageFinished uses it to recognise the boot page, and main-button analytics report
	 * it as url.
	 */
	private String bootUrl;
	private String gcsUrl;
	private String dmoUserId;
	private String disneyId;
	private String appId;
	/**
	 * Analytics player id: disneyId if present, otherwise dmoUserId, and null if neither was
	 * supplied.
	 */
	private String disneyUserId;
	private DMNReferralStoreEntity referralStoreEntity;
	/**
	 * Set only by a successful config fetch; while it is null, onPageFinished injects nothing.
	 */
	private String jsonString;
	/**
	 * logDebug writes only while this is true, and it starts out false.
	 */
	private boolean enableDebugLog;

	/**
	 * Populates all the extra info needed for debugging or tracking.
	 */
	private void initDataFromIntent() {
		// Get values from bundle
		if (getIntent().getExtras() != null) {
			// A key missing from the extras reads as null, and each null is handled by the
			// defaults below.
			bootUrl = getIntent().getExtras().getString(BOOT_URL);
			gcsUrl = getIntent().getExtras().getString(GCS_URL);
			dmoUserId = getIntent().getExtras().getString(DMO_USER_ID);
			disneyId = getIntent().getExtras().getString(DISNEY_ID);
			appId = getIntent().getExtras().getString(APP_ID);

		}

		// Collects one line for each defaulted URL, so a single error log reports every problem.
		StringBuffer error = new StringBuffer();
		if (bootUrl == null) {
			bootUrl = "https://cdn.referralstore.example/mobilenetwork/referralstore/bootstrap/";
			error.append("boot_url is missing. \n"); 
		}else{
			// bootUrl must be both well formed and an http or https URL, while gcsUrl below is
			// only checked for being well formed.
			if(!URLUtil.isValidUrl(bootUrl) || !URLUtil.isNetworkUrl(bootUrl)){
				bootUrl = "https://cdn.referralstore.example/mobilenetwork/referralstore/bootstrap/";
				error.append("Invalid bootUrl. \n");
			}
		}

		if (gcsUrl == null) {
			gcsUrl ="https://api.referralstore.example/mobilenetwork/referralstore/v1/config";
			error.append("gcs_url is missing. \n");
		}else{
			if(!URLUtil.isValidUrl(gcsUrl)){
				gcsUrl ="https://api.referralstore.example/mobilenetwork/referralstore/v1/config";
				error.append("Invalid gcs_url. \n");
			}
		}

		// Prefer disneyId, falling back to dmoUserId, as the user id used in
		// analytics
		disneyUserId = disneyId == null ? dmoUserId : disneyId;
		// The default package id stands in only when no app_id extra was supplied.
		appId = appId == null ? "com.evtetec.referralstore" : appId;

		if (error.length() > 0) {
			logError("Initialization error:Missing parameters - " + error.toString());
		}

	}

	private void initWebView() {

		referralStoreWebView = new WebView(this);
		// The store page needs JavaScript and DOM storage; local file access stays off for content
		// it loads.
		referralStoreWebView.getSettings().setJavaScriptEnabled(true);
		referralStoreWebView.getSettings().setDomStorageEnabled(true);
		referralStoreWebView.getSettings().setAllowFileAccess(false);
		referralStoreWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Must come after requestWindowFeature in onCreate, which Android requires to run before
		// any content is set.
		setContentView(referralStoreWebView);

		WebChromeClient client = new WebChromeClient();
		referralStoreWebView.setWebChromeClient(client);

	}

	private void loadOfflinePage() {
		referralStoreWebView
				.loadUrl("file:///android_asset/offline.html");
	}

	/**
	 * WebView calls must run on the UI thread, and this method is called from the config-fetch
	 * callbacks as well as from onCreate.
	 */
	private void loadUrlInWebView(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				referralStoreWebView.loadUrl(url);
				logDebug("Loading URL:" + url);
			}
		});
	}

	private void logDebug(String message) {
		if (enableDebugLog) {
			Log.d(TAG, message);
		}
	}

	private void logError(String message) {
		Log.e(TAG, message);
	}

	/*
	 * Initialize the data object describing the device, locale and launch
	 * parameters.
	 */
	public DMNReferralStoreEntity initalizeEntity() {

		// Built only once and then reused, so gcsUrl, the user ids and appId must be set before
		// the first call, as onCreate does.
		if (referralStoreEntity == null) {

			/*
			 * Device Information
			 */
			DisplayMetrics displayMetrics = null;
			String deviceType = "Tablet";
			int phoneType = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getPhoneType();
			// A device with no phone radio (PHONE_TYPE_NONE) counts as a Tablet; any other phone
			// type counts as a Phone.
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				deviceType = "Tablet";
			} else {
				deviceType = "Phone";
			}

			referralStoreEntity = new DMNReferralStoreEntity();
			// A separate WebView is created just to read the default user agent string.
			referralStoreEntity.setUserAgentStr(new WebView(this)
 			.getSettings().getUserAgentString());
			displayMetrics = getResources().getDisplayMetrics();
			// Joins the default language and country, e.g. en and US give en-US.
			referralStoreEntity.setLanguage(Locale.getDefault().getLanguage()
					+ "-" + Locale.getDefault().getCountry());
			referralStoreEntity.setPixelDensity(displayMetrics.densityDpi + "");
			referralStoreEntity.setDeviceType(deviceType);
			// Width first, e.g. 1080 by 1920 pixels gives 1080X1920.
			referralStoreEntity.setDimensions(displayMetrics.widthPixels + "X"
					+ displayMetrics.heightPixels);
			referralStoreEntity.setHeight(displayMetrics.heightPixels);
			referralStoreEntity.setWidth(displayMetrics.widthPixels);
			referralStoreEntity.setLocation(Locale.getDefault().getCountry());
			referralStoreEntity.setGcsUrl(gcsUrl);
			referralStoreEntity.setDmoUserId(dmoUserId);
			referralStoreEntity.setDisneyId(disneyId);
			referralStoreEntity.setAppId(appId);


		}

		return referralStoreEntity;

	}

	/**
	 * WebView client inner class which overrides the shouldOverrideUrlLoading
	 * method to handle the url loading.
	 */
	private class ReferralStoreWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			if (progressBar != null && progressBar.isShowing()) {
				progressBar.dismiss();
			}

			// Injects only on a page whose URL contains bootUrl, and only after a successful
			// fetch; jsonString is inserted verbatim as the JavaScript argument to getGCSData.
			if (DMNReferralStoreConstants.ENABLE_GCS_JSON_CALL && url.contains(bootUrl) && jsonString != null ) {
				referralStoreWebView.loadUrl("javascript:getGCSData("+ jsonString + ");");
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from loading analytics and market URLs itself; all
			// other URLs use the default WebViewClient decision.
			boolean isHandled = true;
			if (url.contains("dmoanalytics")) {

				// Each query parameter maps onto one entity field; a missing parameter gives null,
				// and logAnalyticsData skips null fields.
				Uri uri = Uri.parse(url);
				DMNAnalyticsEntity analyticsEntity = new DMNAnalyticsEntity();
				analyticsEntity.setPlayerId(uri.getQueryParameter("player_id"));
				analyticsEntity.setPlacement(uri.getQueryParameter("placement"));
				analyticsEntity
						.setCreative(uri.getQueryParameter("creative"));
				analyticsEntity.setOffer(uri.getQueryParameter("offer"));
				analyticsEntity.setType(uri.getQueryParameter("type"));
				analyticsEntity.setGrossRevenue(uri
						.getQueryParameter("gross_revenue"));
				analyticsEntity.setCurrency(uri.getQueryParameter("currency"));
				analyticsEntity.setLocale(uri.getQueryParameter("locale"));
				analyticsEntity.setMessage(uri.getQueryParameter("message"));
				analyticsEntity.setUrl(uri.getQueryParameter("url"));

				logAnalyticsData(false, analyticsEntity);
			} else if(url.contains("market://")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					// If no app can open the link, the error is logged and the WebView still does
					// not navigate, because isHandled stays true.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					logError("No app opens " + url);
				}
			} else {
				isHandled = super.shouldOverrideUrlLoading(view, url); 
			}
			
			return isHandled;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			// Splits on dots or plus signs and compares major.minor as a float, so 3.1.1 becomes
			// 3.1, which is above 2.2 and logs nothing; a parse failure ends onCreate before any
			// view is set.
			String analyticsVersion[] = "3.1.1".split("[.+]");
			if (Float.valueOf(analyticsVersion[0] + "."
					+ analyticsVersion[1]) <= 2.2) {
				Log.e("DMOAnalytics Version",
						"DMOAnaltyics version should be greater than 2.2");
			}
		} catch (Exception e) {
			Log.e("DMOAnalytics Version",
					"EXCEPTION: DMOAnaltyics version should be greater than 2.2");
			return;
		}
		/*
		 * Initialize data from the intent .
		 */
		initDataFromIntent();
		// Must follow initDataFromIntent, because the entity copies gcsUrl, the user ids and appId
		// at build time.
		initalizeEntity();
		/*  Initialize webview and set client.
		 */
		initWebView();
		if (!DMNReferralStoreUtils.checkNetworkConnection(getBaseContext())) {
                        // Redirect to error-page if no network connection is found.
			loadOfflinePage();
			logDebug("No Network Available");
		} else {
			if (DMNReferralStoreConstants.ENABLE_GCS_JSON_CALL) {
				progressBar = ProgressDialog.show(this, null, "Loading...");
				progressBar.setCancelable(true);
				// The client is set before loading so that onPageFinished can dismiss the dialog
				// and inject the config.
				referralStoreWebView.setWebViewClient(new ReferralStoreWebViewClient());
				
				DMNReferralStoreUtils.getConfigGCSJSON(this, referralStoreEntity,
						new HttpCallback() {

							@Override
							public void onFailure(String errorString) {
								// Because bootUrl now points at the fallback store, onPageFinished
								// matches that page, but jsonString is still null, so nothing is
								// injected.
								bootUrl ="https://cdn.referralstore.example/mobilenetwork/referralstore/default_store/";
								loadUrlInWebView(bootUrl);
								logError("Error in Getting GCS:"+ errorString);
							}

							@Override
							public void onSuccess(String resultString) {

								// Stored before the load starts so that onPageFinished finds it.
								jsonString = resultString;
								loadUrlInWebView(bootUrl);
								logDebug("GCS:"+resultString);
							}
						});

			} else {
				referralStoreWebView.setWebViewClient(new ReferralStoreWebViewClient());
				loadUrlInWebView(bootUrl);
			}
			logAnalyticsData(true, null);
		}
	}

	/*
	 * Log an ad_action analytics event.
	 */
	public void logAnalyticsData(boolean isMainButton,
			DMNAnalyticsEntity analyticsEntity) {

		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			if (disneyUserId != null) {
				paramMap.put("player_id", disneyUserId);
			}

			// Depends on referralStoreEntity having been built by initalizeEntity.
			paramMap.put("locale", referralStoreEntity.getLanguage());
			// The fixed placement applies unless a web analytics URL supplies its own non-null
			// placement below.
			paramMap.put("placement", "More_Disney");
			paramMap.put("referralstore_version", "01.01.00");
			// sending orientation
			DisplayMetrics displayMetrics = new DisplayMetrics();
			// Reads the current window metrics rather than the cached entity, so orientation
			// reflects any rotation since launch.
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
			String orientation = "Portrait";
			// A square display counts as Portrait.
			if (displayMetrics.heightPixels < displayMetrics.widthPixels) {
				orientation = "Landscape";
			}
			
			paramMap.put("orientation", orientation);

			if (isMainButton) {
				paramMap.put("creative", "Main_Button");
				paramMap.put("url", bootUrl);
				paramMap.put("type", "Tap");
			} else if(analyticsEntity != null) {

				// Type defaults to Tap when the URL gives none; every other field is sent only
				// when present.
				paramMap.put("type", (analyticsEntity.getType() != null) ?  analyticsEntity.getType() : "Tap");
				if (analyticsEntity.getCreative() != null) 
					paramMap.put("creative", analyticsEntity.getCreative());
				
				if (analyticsEntity.getPlacement() != null) 
					paramMap.put("placement", analyticsEntity.getPlacement());

				if (analyticsEntity.getOffer() != null) 	
					paramMap.put("offer", analyticsEntity.getOffer());
				
				if (analyticsEntity.getGrossRevenue() != null) 
					paramMap.put("gross_revenue", analyticsEntity.getGrossRevenue());
				
				if (analyticsEntity.getCurrency() != null) 
					paramMap.put("currency", analyticsEntity.getCurrency());
					
				if (analyticsEntity.getMessage() != null) 
					paramMap.put("message", analyticsEntity.getMessage());
				
				if (analyticsEntity.getUrl() != null) 
					paramMap.put("url", analyticsEntity.getUrl());

			}

			logEvent("ad_action", paramMap);
			
			logDebug("Analytics Data:"+paramMap);
		} catch (IllegalStateException e) {
			logError(e.getMessage());
		} catch (Exception e) {
			logError(e.getMessage());
		}
	}

	// Log Events
	public void logEvent(String action, Map<String, String> recs) {
		try {
			DMOAnalytics analytics = DMOAnalytics.sharedAnalyticsManager();
			// A null or empty map uses the plain event call; otherwise the map becomes a
			// JSONObject sent as event context.
			if (recs != null && recs.size() != 0)
				analytics.logAnalyticsEventWithContext(action, new JSONObject(
						recs));
			else
				analytics.logAnalyticsEvent(action);
		} catch (NoSuchMethodError ex) {
			// NoSuchMethodError is thrown when the installed analytics library lacks these
			// methods; it is logged here instead of crashing the activity.
			Log.e("DMOAnalytics Version",
					"EXCEPTION: DMOAnaltyics version should be greater than 2.2");
		}

	}

}
