/*
 * Robolectric tests of the static BxAds ad layer as MainActivity starts it. Each test resets the
 * device and BxAds's statics through Phone, starts the activity, then calls BxAds's static
 * methods. It then checks the window's views, the default shared preferences, shown dialogs,
 * analytics hits and the cross-promotion object. Tests that need server settings first run
 * adsServer, which records each query in requests and answers with reply, so reply must be set
 * before the call that makes a request. Later work is awaited with waitFor or afterBannerTimer,
 * which both idle the main looper so posted callbacks run on the test thread.
 */
package com.zalvetor.flashlightled;

import static com.zalvetor.flashlightled.Phone.app;
import static com.zalvetor.flashlightled.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.ads.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BxAdsTest {
	/**
	 * Set only by adsServer, so it stays null in tests that never start one; stopServer checks for
	 * that.
	 */
	private HttpServer server;
	/**
	 * The server's handler thread adds queries while the test thread reads and compares them, so a
	 * copy-on-write list keeps both sides consistent without locking.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Read on the handler thread and changed by tests between requests, hence volatile; the
	 * default is a bare "257" with no settings after it.
	 */
	private volatile String reply = "257";

	/** An ads server on loopback that keeps each request's query and answers with reply. */
	private String adsServer() throws Exception {
		// Port 0 lets the system pick a free port and backlog 0 takes its default; the returned
		// "host:port" has no scheme, the form Phone.device stores as ads_server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/web_services/RequestInfo.aspx", exchange -> {
			// Only the query string is kept, e.g.
			// "package=com.zalvetor.flashlightled&getcountry=Y", which tests compare whole.
			requests.add(exchange.getRequestURI().getQuery());
			byte[] body = reply.getBytes();
			// The length is known before writing, so the reply goes out with a fixed
			// Content-Length; close then ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * BxAds's stored values are read from the application's default preferences, while Phone
	 * writes ads_server to the separate file named BxAds.
	 */
	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * A phone with camera and flash pointed at adsServer, then MainActivity taken through setup
	 * (create, start, resume, visible).
	 */
	private static MainActivity start(String adsServer) {
		Phone.device(true, true, adsServer);
		return Phone.start(new Intent()).get();
	}

	/**
	 * Depth first, root before its children; subclasses of type match too, and a view that is not
	 * a ViewGroup ends its branch.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/**
	 * Dialogs in the order Robolectric recorded them shown, as "title: message"; each is cast to
	 * AlertDialog, so any other kind of dialog would throw ClassCastException.
	 */
	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			messages.add(shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
		return messages;
	}

	/** Waits out BxAds's 3 s banner timer and runs what it posts. */
	private static void afterBannerTimer() throws InterruptedException {
		// The sleep covers the 3 s timer with 300 ms to spare; idle then runs, on this thread,
		// whatever the timer posted to the main looper.
		Thread.sleep(3300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initLoadsSettingsAsksTheServerAndSetsUpTheBanners() throws Exception {
		String adsServer = adsServer();
		Phone.device(true, true, adsServer);
		// Wi-Fi must read as connected before the activity starts, because the test expects Init
		// to have recorded it in _isConnectedToWiFi.
		shadowOf(Phone.connectivity().getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(true);
		MainActivity activity = Phone.start(new Intent()).get();

		// A fresh preferences file, so this first start counts exactly one launch.
		assertEquals(1, settings().getInt("launch_count", 0));
		assertTrue(BxAds._isConnectedToWiFi);
		// The settings request finishes asynchronously; waitFor polls until BxAds reports it done.
		waitFor("settings request", () -> BxAds.IsServerRequestCompleted());
		// Exactly one request, asking for the country on this first start.
		assertEquals(Arrays.asList("package=com.zalvetor.flashlightled&getcountry=Y"), requests);
		View content = activity.getWindow().getDecorView();
		assertEquals(2, views(content, com.google.android.gms.ads.AdView.class).size()); // Init's and ReallocBanner's
		assertEquals(1, views(content, Banner.class).size());
		assertEquals(1, views(content, com.facebook.ads.AdView.class).size());
		assertEquals(1, GoogleAnalytics.getInstance(activity).getTrackers().size());
		// Start is expected to set the keep-screen-on window flag.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void reallocBannerPutsTheSettingsAdmobBannerIntoTheActivity() {
		// No server listens at this address, so only the admob_bannerid written before start can
		// name the banner's unit.
		Phone.device(true, true, Phone.NO_ADS_SERVER);
		settings().edit().putString("admob_bannerid", "unit-from-settings").commit();
		Phone.start(new Intent());
		// A second, plain activity that the banner must move into.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();

		BxAds.ReallocBanner(other);
		List<com.google.android.gms.ads.AdView> banners = views(other.getWindow().getDecorView(), com.google.android.gms.ads.AdView.class);
		assertEquals(1, banners.size());
		// The very AdView object BxAds holds, not a new one, is expected in the other activity.
		assertSame(BxAds._admobView, banners.get(0));
		assertEquals("unit-from-settings", banners.get(0).getAdUnitId());
	}

	@Test
	public void serverSettingsAreAppliedAndKept() throws Exception {
		String adsServer = adsServer();
		// Tokens follow "257", separated by '#'; the assertions trace them: P2 100 gives use_p2 1,
		// P3 -1 gives use_p3 0 and no use_p1, each "dip" list is stored with a trailing '#', and
		// rewardhours 5 lands in NR_repeatHours. The ads_server entry names port 1, where nothing
		// listens.
		reply = "257#IPCOUNTRY#AR#p2_chartboost#0#p3_flurry#0#SETPROP#ad_repeat_die#2#SETSTRINGPROP#fb_banner_id#fb-unit#SETSTRINGPROP#ads_server#127.0.0.1:1"
				+ "#P2#100#P3#-1#dip#2#admob#startapp#dipwifi#1#startapp#rewardhours#5";
		start(adsServer);
		waitFor("settings request", () -> BxAds.IsServerRequestCompleted());

		assertEquals("AR", settings().getString("country_code", null));
		assertEquals(0, settings().getInt("p2_chartboost", 1));
		assertEquals(0, settings().getInt("p3_flurry", 1));
		assertEquals(2, BxAds.GetServerVariable("ad_repeat_die", 0));
		assertEquals(2, BxAds._adRepeatDie);
		assertEquals("fb-unit", settings().getString("fb_banner_id", null));
		assertEquals(1, settings().getInt("use_p2", -1));
		assertEquals(0, settings().getInt("use_p3", -1));
		assertFalse(settings().contains("use_p1"));
		assertEquals("admob#startapp#", settings().getString("diplay_interstitial_priority", null));
		assertEquals("startapp#", settings().getString("diplay_interstitial_priority_wifi", null));
		assertEquals(5, settings().getInt("NR_repeatHours", 0));

		// A reply that does not start with 257 is a problem on the server: P1 is decided and kept.
		reply = "500";
		// The request count is asserted right after this call, so ConnectToAdsServer is expected
		// to finish its request before it returns.
		BxAds.ConnectToAdsServer();
		assertEquals("a reply does not move the ads server", 2, requests.size());
		// Either value passes; the test only checks that use_p1 was stored.
		assertTrue(settings().getInt("use_p1", -1) == 0 || settings().getInt("use_p1", -1) == 1);
	}

	@Test
	public void bannersFollowTheAdsSwitchAndTheGame() throws Exception {
		Phone.device(true, true, Phone.NO_ADS_SERVER);
		// Zero means EnterInGame must hide the banner.
		settings().edit().putInt("show_banner_ingame", 0).commit();
		Phone.start(new Intent());
		// The banners only become visible once BxAds's timer has fired.
		afterBannerTimer();
		assertEquals(View.VISIBLE, BxAds._startAppBanner.getVisibility());
		assertEquals(View.VISIBLE, BxAds._admobView.getVisibility());
		assertTrue(BxAds.IsBannerShowing());

		BxAds.SetAdsEnabled(false);
		assertEquals(View.GONE, BxAds._startAppBanner.getVisibility());
		assertEquals(View.GONE, BxAds._admobView.getVisibility());
		assertFalse(BxAds.IsAdsEnabled());
		assertFalse(BxAds.IsBannerShowing());
		// Disabling is stored as -1, not 0, in enable_ads.
		assertEquals(-1, settings().getInt("enable_ads", 1));

		BxAds.SetAdsEnabled(true);
		assertEquals(View.VISIBLE, BxAds._startAppBanner.getVisibility());
		assertTrue(BxAds.IsBannerShowing());

		BxAds.EnterInGame();
		assertEquals(View.GONE, BxAds._startAppBanner.getVisibility());
		BxAds.ExitInGame();
		assertEquals(View.VISIBLE, BxAds._startAppBanner.getVisibility());

		// OnInsideGame alternates, starting with showing because Phone.device set
		// _showBannerNextInsideGame to true.
		BxAds.OnInsideGame();
		assertTrue(BxAds.IsBannerShowing());
		BxAds.OnInsideGame();
		assertFalse(BxAds.IsBannerShowing());
	}

	@Test
	public void interstitialsShowAtTheirRepeatCounts() {
		MainActivity activity = start(Phone.NO_ADS_SERVER);
		// Init runs again with explicit counts over what start set up; the event counters were
		// zeroed by Phone.device.
		BxAds.Init(activity, 2, 3, 0, 2, true);

		BxAds.OnDie(1, 1);
		BxAds.OnDie(1, 1);
		BxAds.OnDie(1, 1);
		BxAds.OnWin(1, 1);
		BxAds.OnWin(1, 1);
		BxAds.OnCustomEvent();
		BxAds.OnCustomEvent();
		BxAds.OnMoreGames();
		BxAds.LoadBxSettings(0, 0, 4, 0); // one interstitial every 4 games, won or lost: 5 played so far
		// With 5 games counted, these calls make games 6, 7 and 8; only the eighth, a multiple of
		// 4, is expected to show one, named after the call that reached it (OnDie).
		BxAds.OnWin(1, 1);
		BxAds.OnWin(1, 1);
		BxAds.OnDie(1, 1);
		// With ads disabled, OnMoreGames must add no dialog, so the list ends at the fifth.
		BxAds.SetAdsEnabled(false);
		BxAds.OnMoreGames();

		// Each interstitial is a dialog titled TEST INTERSTITIAL whose message names the event
		// that triggered it.
		assertEquals(Arrays.asList("TEST INTERSTITIAL: ondie", "TEST INTERSTITIAL: onwin", "TEST INTERSTITIAL: oncustomevent",
				"TEST INTERSTITIAL: moregames", "TEST INTERSTITIAL: ondie"), shownMessages());
	}

	@Test
	public void analyticsGetsTheEventsUntilDestroyed() {
		MainActivity activity = start(Phone.NO_ADS_SERVER);
		// The one tracker created during start.
		Tracker tracker = GoogleAnalytics.getInstance(activity).getTrackers().get(0);
		BxAds.SaveEvent("Settings", "Light", "Strobe", "80");

		// A copy, since dispatching later clears tracker.hits in place.
		List<Map<String, String>> hits = new ArrayList<>(tracker.hits);
		// Hit 0 goes unchecked; hit 1 is the first-launch event, and SaveEvent adds a screenview
		// for its screen name, then the event itself sent from that screen.
		assertEquals(4, hits.size());
		assertEquals("First Launch", hits.get(1).get("action"));
		assertEquals("Settings", hits.get(2).get("screen"));
		assertEquals("screenview", hits.get(2).get("type"));
		assertEquals(Arrays.asList("event", "Light", "Strobe", "80", "Settings"), Arrays.asList(hits.get(3).get("type"),
				hits.get(3).get("category"), hits.get(3).get("action"), hits.get(3).get("label"), hits.get(3).get("screen")));

		// OnDestroy is expected to dispatch every waiting hit, and a SaveEvent after it to add
		// none.
		BxAds.OnDestroy();
		BxAds.SaveEvent("Settings", "Light", "Strobe", "80");
		assertEquals(hits, tracker.dispatched);
		assertTrue(tracker.hits.isEmpty());
	}

	@Test
	public void msgBoxShowsTitleAndMessage() {
		start(Phone.NO_ADS_SERVER);
		BxAds.ShowMsgBox("Title", "Message");
		assertEquals(Arrays.asList("Title: Message"), shownMessages());
	}

	@Test
	public void crossPromotionGetsTheAppAndHearsOfItsExit() throws Exception {
		MainActivity activity = start(Phone.NO_ADS_SERVER);
		// The request may land after start returns, so the test waits until StartRequest has
		// stored a package name.
		waitFor("cross-promotion request", () -> BxAds._crossPromotionManager.packageName != null);
		assertEquals("com.zalvetor.flashlightled", BxAds._crossPromotionManager.packageName);
		// The version code the app passed along with its package.
		assertEquals(1, BxAds._crossPromotionManager.versionCode);
		assertFalse(BxAds._crossPromotionManager.exiting);

		// OnExit is expected to reach BeforeExit.
		BxAds.OnExit();
		assertTrue(BxAds._crossPromotionManager.exiting);
	}
}
