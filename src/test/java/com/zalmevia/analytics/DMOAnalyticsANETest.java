/*
 * Tests the DMO analytics extension and its referral store screen with one HostScript per test,
 * built in the constructor with the extension initialized with key k1 and its queue flushed.
 * Analytics tests queue events and read the flush log lines. Store tests fake the Wi-Fi state with
 * Robolectric shadows, serve the store config from a local HttpServer started by gcsUrl, and
 * follow the store's webview loads and queued ad_action events in host.output. Store tests poll
 * with waitFor before asserting, and stop shuts the server down after each test.
 */
package com.zalmevia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alretix.host.HostScript;
import com.sun.net.httpserver.HttpServer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DMOAnalyticsANETest {
	static final String START = "extension com.zalmevia.analytics.DMOAnalyticsANEExtension";
	static final String STORE = "com.velvilix.referralstore.DMNReferralStoreActivity";
	/**
	 * JUnit builds a new instance for each test, so each test gets its own host from the
	 * constructor.
	 */
	final HostScript host;
	HttpServer server;
	/**
	 * Query string of the last config request, written on the server's handler thread and read by
	 * the assertions.
	 */
	String query;

	public DMOAnalyticsANETest() throws Exception {
		host = new HostScript();
		// the shared analytics instance outlives a test: empty its queue first
		host.run(START, "call initialize \"k1\" \"s1\"", "call flushAnalyticsQueue");
		// Clearing the output leaves only the test's own lines for the assertions.
		host.output.clear();
	}

	@After
	public void stop() {
		// The server is set only when gcsUrl ran.
		if (server != null) {
			server.stop(0);
		}
	}

	/** The device's Wi-Fi, as the store's network check reads it. */
	static void wifi(boolean connected) {
		// A Wi-Fi NetworkInfo that is available, with its connected state as given.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, connected);
		// Setting the type name directly makes getTypeName report WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	String gcsUrl() throws Exception {
		wifi(true);
		// Port 0 lets the system pick a free port, which is read back for the URL; a backlog of 0
		// uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler records the query and answers 200 with a fixed one-store JSON body, which
		// the page later receives through getGCSData.
		server.createContext("/config", exchange -> {
			query = exchange.getRequestURI().getQuery();
			byte[] body = "{\"stores\":[\"a\"]}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
	}

	void showStore() throws Exception {
		// The arguments are the boot URL, the config URL, player id p7, null and app id com.game.
		host.run("call showReferralStore \"https://boot.example/store/\" \"" + gcsUrl() + "\" \"p7\" null \"com.game\"");
		waitFor("webview javascript:getGCSData(");
	}

	/** The config fetch runs on its own thread: waits up to ten seconds for the page it leads to. */
	void waitFor(String line) throws Exception {
		// 40 tries of 0.25 s give ten seconds of host waits; the loop stops early once the line
		// appears and does not fail if it never does, which leaves that to the assertions after
		// it.
		for (int i = 0; i < 40 && !host.has(line); i++) {
			host.run("wait 0.25");
		}
	}

	@Test
	public void flushSendsQueuedEvents() throws Exception {
		// Two events are queued and then flushed twice: the first flush sends both under key k1,
		// and the second sends an empty list.
		host.run("call logAnalyticsEvent \"start\"",
				"call logAnalyticsEventWithContext \"buy\" [\"item\",\"n\"] [\"sword\",\"2\"]",
				"call flushAnalyticsQueue", "call flushAnalyticsQueue");
		assertEquals("log I/DMOAnalytics: flush key=k1 events=[{\"event\":\"start\"},"
				+ "{\"event\":\"buy\",\"context\":{\"item\":\"sword\",\"n\":\"2\"}}]", host.lines("flush key").get(0));
		assertTrue(host.has("flush key=k1 events=[]"));
	}

	@Test
	public void badArgumentsSendFatalEventsAndQueueNothing() throws Exception {
		// Each call is malformed: no arguments, a single array, a string where an array belongs,
		// and a store call with one argument. Each gives a FATAL event, none starts an activity,
		// and the flush sends nothing.
		host.run("call logAnalyticsEvent", "call logAnalyticsEventWithContext \"buy\" [\"item\"]",
				"call logAnalyticsEventWithContext \"buy\" \"item\" [\"sword\"]", "call showReferralStore \"u\"",
				"call flushAnalyticsQueue");
		assertTrue(host.has("event FATAL Invalid arguments number for method 'LogAnalyticsEvent'"));
		assertTrue(host.has("event FATAL Invalid arguments number for method 'LogAnalyticsEventWithContext'"));
		assertTrue(host.has("event FATAL LogAnalyticsEventWithContext method failed because:"));
		assertTrue(host.has("event FATAL Invalid arguments number for method 'ShowReferralStore'"));
		assertFalse(host.has("activity "));
		assertTrue(host.has("flush key=k1 events=[]"));
	}

	@Test
	public void showReferralStoreLoadsStoreWithGcsData() throws Exception {
		showStore();
		assertTrue(host.has("activity " + STORE + " {app_id=com.game, boot_url=https://boot.example/store/, "
				+ "dmo_user_id=p7, gcs_url=http://127.0.0.1:"));
		// device_id is empty in the config request's query.
		assertTrue(query, query.startsWith("referralstore_version=01.01.00&device_id=&product_id=com.game&view_height="));
		assertTrue(host.has("webview https://boot.example/store/"));
		assertTrue(host.has("webview javascript:getGCSData({\"stores\":[\"a\"]}"));
		// Showing the store queues an ad_action event with creative Main_Button and player id p7.
		assertTrue(host.has("\"event\":\"ad_action\",\"context\":{"));
		assertTrue(host.has("\"creative\":\"Main_Button\""));
		assertTrue(host.has("\"player_id\":\"p7\""));
	}

	@Test
	public void storeOfflinePage() throws Exception {
		wifi(false);
		host.run("call showReferralStore \"https://boot.example/store/\" null");
		// With Wi-Fi off, the webview loads the bundled offline page.
		assertTrue(host.has("webview file:///android_asset/offline.html"));
	}

	@Test
	public void storeDefaultsAndFallbackUrls() throws Exception {
		// gcsUrl turns Wi-Fi on, but the store is then pointed at a different config URL.
		gcsUrl();
		// A ServerSocket opened on port 0 and closed again yields a local port where nothing
		// listens, so the config fetch fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The ftp boot URL is rejected and replaced by the bootstrap URL, and the failed config
		// fetch makes the store fall back to the default_store page.
		host.run("call showReferralStore \"ftp://x\" \"http://127.0.0.1:" + closed.getLocalPort() + "/config\"");
		waitFor("webview https://cdn.referralstore.example/mobilenetwork/referralstore/default_store/");
		assertTrue(host.has("E/ReferralStore: Initialization error:Missing parameters - Invalid bootUrl."));
		assertTrue(host.has("\"url\":\"https:\\/\\/cdn.referralstore.example\\/mobilenetwork\\/referralstore\\/bootstrap\\/\""));
		assertTrue(host.has("E/ReferralStore: Error in Getting GCS:"));
		assertTrue(host.has("webview https://cdn.referralstore.example/mobilenetwork/referralstore/default_store/"));
	}

	@Test
	public void storeLinksAndHide() throws Exception {
		showStore();
		host.output.clear();
		// The query fields of the dmoanalytics link become a queued ad_action Tap event, and the
		// market link starts a VIEW activity.
		host.run("open https://x.example/dmoanalytics?placement=Top&creative=Ad1&offer=o&message=m",
				"open market://details?id=com.other");
		// a device with no app for store links: the store screen stays
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checking on, the third market link finds no app and is only logged;
		// hideReferralStore then closes the store activity.
		host.run("open market://details?id=com.third", "call hideReferralStore");
		assertTrue(host.has("E/ReferralStore: No app opens market://details?id=com.third"));
		String event = host.lines("queued {\"event\":\"ad_action\"").get(0);
		for (String field : new String[] { "\"offer\":\"o\"", "\"creative\":\"Ad1\"", "\"placement\":\"Top\"", "\"message\":\"m\"", "\"type\":\"Tap\"" }) {
			assertTrue(event, event.contains(field));
		}
		assertTrue(host.has("activity android.intent.action.VIEW data=market://details?id=com.other"));
		assertTrue(host.has("closed " + STORE));
	}
}
