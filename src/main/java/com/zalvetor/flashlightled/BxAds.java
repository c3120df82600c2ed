/*
 * Manages banner ads, interstitial triggers and analytics for one host activity, with all state
 * held in static fields. Init stores the activity and loads settings from the default
 * SharedPreferences. It then counts the launch, checks Wi-Fi and starts a background request to
 * the ads server. It also builds AdMob, StartApp and Facebook banner views, which are added hidden
 * over the activity's content. The server reply is parsed into preference writes and live field
 * updates, so later launches start from what the server sent. Game hooks such as OnDie and OnWin
 * count events and call DisplayInterstitial every N-th time; every view change is posted through
 * runOnUiThread, so Init must run before any other call.
 */
package com.zalvetor.flashlightled;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.crossPromotion.CrossPromotionManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class BxAds
{
	// Banner sizes
	private static final int BANNER_AD_WIDTH=320;
	private static final int BANNER_AD_HEIGHT=50;
	private static final int MED_BANNER_WIDTH=480;
	private static final int MED_BANNER_HEIGHT=60;
	private static final int IAB_LEADERBOARD_WIDTH=728;
	private static final int IAB_LEADERBOARD_HEIGHT=90;
	/**
	 * Created in Init; the background server task and OnExit both call it, so neither works before
	 * Init.
	 */
	static CrossPromotionManager _crossPromotionManager;
	// Parameters for Ads
	static Activity _mainActivity;
	/**
	 * Fallback AdMob unit id used only when the "admob_bannerid" preference is missing; InitAdmob
	 * replaces it with the stored value.
	 */
	static String _admobBannerId="YOUR_ADMOB_BANNER_ID";
	static String _mmediaBannerId="YOUR_MMEDIA_BANNER_ID";
	static String _fBBannerId="YOUR_FB_BANNER_ID";
	static String _flurryKey="";
	static String _analyticsId="YOUR_ANALYTICS_ID";
	/**
	 * Copied from _testMode in Init; when true, each P1/P2/P3 decision made from the server reply
	 * is announced in a message box.
	 */
	static boolean _testP1Connection=false;
	/**
	 * List of interstitial provider names, each ending in '#', which DisplayInterstitial splits on
	 * '#'; the server's "dip" entry replaces it.
	 */
	static String  _fullScreenAdsDisplayPriority="admob#";
	/**
	 * Same format, used instead of the field above when CheckWiFiConnection found a connected
	 * Wi-Fi network; copied from the normal list when the server sends no "dipwifi".
	 */
	static String  _fullScreenAdsDisplayPriorityWiFi="admob#";
	static boolean _isConnectedToWiFi=false;
	static int _showBanner=1;
	static int _showBannerInGame=1;
	/**
	 * 0 pins the AdMob banner to the bottom and the StartApp and Facebook banners to the top; any
	 * other value swaps both edges.
	 */
	static int _adMobBannerOnTop=0;
	/**
	 * Only the value 1 counts as enabled; SetAdsEnabled stores -1 to disable, and every check
	 * compares against 1.
	 */
	static int _adsEnabled=1;
	static boolean _tjoyConnected=false;
	static boolean _tapJoyInitialized=false;
	/**
	 * Tracks the last request made through ShowBanner while ads were enabled; IsBannerShowing also
	 * checks _adsEnabled.
	 */
	static boolean _showingBanner=false;
	static int _p2Chartboost=1;
	static int _p3Flurry=1;
	static int _notificationServiceInterval=60;
	static int _adOnExit=0;
	static boolean _adShowingOnExit=false;
	/**
	 * When 0, ShowInterstitialOnLaunch skips the very first launch and then stores 1 here.
	 */
	static int _showInterstitialOnFirstLaunch=1;
	/**
	 * Persisted launch counter set by RegisterLaunch; 1 means first launch, which sends the
	 * analytics "First Launch" event and allows the country request.
	 */
	static int _launchCount=0;
	
	public static String  _startappAppID="YOUR_STARTAPP_APP_ID";	
	public static Banner  _startAppBanner = null;
	
	/**
	 * Stays null until InitFBBanners finds a non-empty id; every Facebook helper below checks for
	 * null first.
	 */
	private static FBBanner			_fBBanner = null;
	
	static com.google.android.gms.ads.AdView _admobView=null;	
	static Location _currentLocation=null;
	
	// Analytics
	private static boolean		_analyticsAvailable=false;
	private static Tracker      _analyticsTracker=null;
	
	// Starting times
	static int _adRepeatWin=0;
	static int _adRepeatDie=0;
	static int _adRepeatCustomEvent=0;
	static int _adRepeatPlay=0;
	static int _adEnabledOnLaunch=1;
	/**
	 * Set only when ConnectToAdsServer parses the whole reply without an exception.
	 */
	static boolean _requestCompleted=false;
	static boolean _testMode=false;
	/**
	 * Set once per process, either by a "dipwifi" entry or by the fallback copy at the end of
	 * ConnectToAdsServer; it guards that copy.
	 */
	static boolean _dipwifiSetted=false;
	/**
	 * Three states: -1 undecided, 0 off, 1 on. Stored as "use_p1", and only an undecided value is
	 * rolled again from the server reply, so a decision sticks across launches.
	 */
	static int _useP1=-1;
	// Ordre priority per asks
	static String _bannerAdsDisplayPriority="mmedia#mobfox#";
	static int _useP2=-1;
	static int _useP3=-1;
	/**
	 * Counters start at zero each process and are never persisted, so repeat intervals restart on
	 * every launch.
	 */
	static int _countOnDie=0;
	static int _countOnWin=0;
	static int _countOnCustomEvent=0;	
	/**
	 * Runs the ads-server request and then the cross-promotion request on a background thread,
	 * keeping the blocking network reads off the UI thread; the returned 1 is ignored.
	 */
	private static final class AsyncRequest extends AsyncTask <Context, Integer, Long>
	{
		protected void onProgressUpdate(Integer... progress)
		{
		}
		protected void onPostExecute(Long result) 
		{
		}
		@Override
		protected Long doInBackground(Context... params) 
		{
			
			BxAds.ConnectToAdsServer();
			BxAds.ConnectToCrossPromotionServer();
			return 1L;
		}
	}
	
	/**
	 * Starts the StartApp SDK on the UI thread with its splash and automatic interstitials turned
	 * off, then builds the banner.
	 */
	public static void InitStartapp()
	{
		_mainActivity.runOnUiThread(new Runnable() {
			public void run() {
					StartAppSDK.init(_mainActivity, _startappAppID,false);
					StartAppAd.disableSplash();
					StartAppAd.disableAutoInterstitial();
					InitStartappBanner();
				}
			});
	}
	
	/**
	 * Puts the StartApp banner in its own RelativeLayout, added over the activity's content at the
	 * edge opposite the AdMob banner. runOnUiThread runs at once when already on the UI thread, so
	 * the nested calls from InitStartapp happen in place.
	 */
	public static void InitStartappBanner()
	{
		_mainActivity.runOnUiThread(new Runnable() {
			
		        public void run() {
		        	RelativeLayout mainLayout = new RelativeLayout(_mainActivity);

		        	_startAppBanner = new Banner(_mainActivity, new BannerListener() {
		        		public void onReceiveAd(View banner) 
		        		{
		        		}

		        		public void onFailedToReceiveAd(View banner) 
		        		{
		        		}

		        		public void onClick(View banner) 
		        		{
		        			
		        		}
		        	});
		        	
		        	RelativeLayout.LayoutParams bannerParameters =
		        			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        	
		        	bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        	
		        	if (_adMobBannerOnTop==0)
		        	{
		        	bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        	}
		        	else
		        	{
		        		bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        	}
		        	
		        	mainLayout.addView(_startAppBanner, bannerParameters);
		        	// for a floating banner
		        	_mainActivity.addContentView(mainLayout, bannerParameters);
		        	// Starts hidden; ShowBanner decides later whether StartApp or Facebook is
		        	// shown.
		        	HideStartappBanner();
		        
		        }
		    });
	}
	
	/**
	 * Needs _startAppBanner already built by InitStartappBanner's runnable, because the field is
	 * null before that.
	 */
	public static void ShowStartappBanner()
	{
		_mainActivity.runOnUiThread(new Runnable() {
			
	        public void run() 
	        {
	        	_startAppBanner.showBanner();
	        }
	    });
	}
	
	public static void HideStartappBanner()
	{
		_mainActivity.runOnUiThread(new Runnable() {
			
	        public void run() 
	        {
	        	_startAppBanner.hideBanner();
	        }
	    });
	}
	
	
	/**
	 * Reads the id from "fb_banner_id", falling back to _fBBannerId. With an empty id no banner is
	 * built, so IsFBBannerAvailable returns 0 and ShowBanner falls back to StartApp.
	 */
	private static void InitFBBanners()
	{
		String bannerId=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("fb_banner_id", BxAds._fBBannerId);

		_mainActivity.runOnUiThread(new Runnable() {
			public void run() {

				if ((!"".equals(bannerId))&&(bannerId!=null))
				{
					if (_adMobBannerOnTop==0)
					{
						BxAds._fBBanner=new BxAds.FBBanner(bannerId,RelativeLayout.ALIGN_PARENT_TOP);
					}
					else
					{
						BxAds._fBBanner=new BxAds.FBBanner(bannerId,RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
				}
			}
		});
	}

	
	/**
	 * Wraps one Facebook AdView whose listener tracks whether an ad is loaded. _available starts
	 * false, becomes true in onAdLoaded and goes back to false in onError.
	 */
	private static class FBBanner
	{
		private com.facebook.ads.AdView _adView=null;
		private boolean _available=false;
		
		public com.facebook.ads.AdView getAdView() {
			return _adView;
		}

		public void setAdView(com.facebook.ads.AdView adView) {
			_adView = adView;
		}

		public boolean isAvailable() {
			return _available;
		}

		public void setAvailable(boolean available) {
			this._available = available;
		}

		public FBBanner(String bannerId,int bannerPosition)
		{
			Log.i("BXADS","FB BANNER CREATE");
			_adView=new com.facebook.ads.AdView(BxAds._mainActivity, bannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
			_available=false;
			RelativeLayout rl = new RelativeLayout(BxAds._mainActivity);
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lay.addRule(bannerPosition);
			rl.addView(_adView,lay);
			// The wrapper goes over the activity content as an extra view, placed by the
			// bannerPosition rule passed in (ALIGN_PARENT_TOP or ALIGN_PARENT_BOTTOM).
			BxAds._mainActivity.addContentView(rl,lay);
			_adView.loadAd();
			_adView.setAdListener(new AdListener() {
				
				@Override
				public void onAdClicked(Ad arg0) {
					
				}
				
				@Override
				public void onLoggingImpression(Ad arg0) {
					
				}
				
				@Override
				public void onAdLoaded(Ad arg0) {
					_available=true;
					
				}
				
				@Override
				public void onError(Ad arg0, AdError arg1) {
					_available=false;
					
				}
			});
			// Stays GONE until Show is called, even after an ad loads.
			_adView.setVisibility(View.GONE);
		}
		
		public void Hide()
		{
			_adView.setVisibility(View.GONE);
		}
		
		public void Show()
		{
			_adView.setVisibility(View.VISIBLE);
		}
		
		public void Destroy()
		{
			_adView.destroy();
		}
		
		
	}
	
	 /**
	  * Returns 1 only when a banner exists and its last load succeeded, so ShowBanner can pick
	  * between Facebook and StartApp.
	  */
	 static int IsFBBannerAvailable()
	 {
		 if ((_fBBanner==null)||(!_fBBanner.isAvailable()))
		    return 0;
		 else
			 return 1;
	 }
	 
	 /**
	  * Posts a hide and then a show; both runnables run in order on the UI thread, so the banner
	  * ends up visible only if an ad is loaded at that moment.
	  */
	 static void ShowFBBanner()
	 {
		 	HideFBBanners();
		 	
			_mainActivity.runOnUiThread(new Runnable() {
				public void run() {

					if ((_fBBanner!=null)&&(_fBBanner.isAvailable()))
					{
						_fBBanner.Show();
					}
				}
			});
		
	 }
	 
	 static void HideFBBanners()
	 {
		 _mainActivity.runOnUiThread(new Runnable() {
				public void run() {

					if (_fBBanner!=null)
					{
						_fBBanner.Hide();
					}
				
				}
			});
	 }
	 
	 /**
	  * Runs on the caller's thread, not through runOnUiThread like the other helpers.
	  */
	 static void DestroyFB()
	 {
		 if (_fBBanner!=null)
		 {
			 _fBBanner.Destroy();
		 }
	 }
	
	// Make AdMob
	static void InitAdmob()
	{	

			// Stores the preference id in _admobBannerId so ReallocAdmobBanner reuses it. With an
			// empty id nothing is built and _admobView stays null.
			String bannerId=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("admob_bannerid", BxAds._admobBannerId);

			if ((!"".equals(bannerId))&&(bannerId!=null))
			{
				_admobBannerId=bannerId;
				_mainActivity.runOnUiThread(new Runnable() {
					public void run() 
					{
						_admobView=new com.google.android.gms.ads.AdView(_mainActivity);
						_admobView.setAdUnitId(_admobBannerId);
						_admobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
						RelativeLayout rl = new RelativeLayout(_mainActivity);
						// Para Banner Vertical
						RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						// AdMob uses the opposite edge from StartApp and Facebook for the same
						// _adMobBannerOnTop value.
						if (_adMobBannerOnTop==0)
						{
							lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						}
						else
						{
							lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						}
				
						rl.addView(_admobView,lay);
						_mainActivity.addContentView(rl,lay);
						AdRequest adRequest = new AdRequest.Builder().build();
						_admobView.loadAd(adRequest);
						// Loaded hidden; ShowAdmobBanner makes it visible.
						_admobView.setVisibility(com.google.android.gms.ads.AdView.GONE);
						
					}
				});
			}
	}

	/**
	 * Expects _admobView already built by InitAdmob, since it calls setVisibility on it directly.
	 */
	static void ShowAdmobBanner(final boolean visible)
	{

		_mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (visible)
				{
					_admobView.setVisibility(com.google.android.gms.ads.AdView.VISIBLE);
				}
				else
				{
					_admobView.setVisibility(com.google.android.gms.ads.AdView.GONE);
				}
				
			}
		});
	}

	/**
	 * Requests a fresh ad into the existing view, or does nothing when no AdMob view was ever
	 * built.
	 */
	static void RefreshAdmobBanner()
	{	
		_mainActivity.runOnUiThread(new Runnable() {
			public void run() {

				if (_admobView!=null)
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					_admobView.loadAd(adRequest);
				}
			}
		});
	}

	/**
	 * Builds a new AdView inside newActivity and replaces _admobView, while _mainActivity still
	 * points at the old activity for preferences and later posts. The view is not set to GONE, so
	 * it shows as soon as an ad loads.
	 */
	private static void ReallocAdmobBanner(final Activity newActivity)
	{
		_mainActivity.runOnUiThread(new Runnable() {
			public void run() 
			{
				_admobView=new com.google.android.gms.ads.AdView(newActivity);
				_admobView.setAdUnitId(_admobBannerId);
				_admobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
				
				RelativeLayout rl = new RelativeLayout(newActivity);
				// Para Banner Vertical
				RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				if  (_adMobBannerOnTop==0)
				{
					lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				else
				{
					lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				rl.addView(_admobView,lay);
				newActivity.addContentView(rl,lay);
				AdRequest adRequest = new AdRequest.Builder().build();
				_admobView.loadAd(adRequest);				
			}
		});		
	}
	
	/**
	 * Reads "google_analytics_id", falling back to _analyticsId. Must run after RegisterLaunch,
	 * because a launch count of 1 sends the first-launch event here; Init keeps that order.
	 */
	private static void InitGoogleAnalytics()
	{

		// Get tracker.
		String analyticsId=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("google_analytics_id", BxAds._analyticsId);

		if ((analyticsId==null)||(analyticsId==""))
			return;

		// Gets an instance of Google Analytics.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(_mainActivity);
		// Initializing Google Analytics.
		_analyticsTracker = analytics.newTracker(analyticsId);
		_analyticsAvailable=true;
		
		if (_launchCount==1)
		{
			SendGoogleAnalyticsEvent("Main","Launch","First Launch","First Launch");
		}
	}
	
	/**
	 * Sends a screen view and then an event under aScreen, and clears the screen name afterwards
	 * so later hits do not inherit it. Does nothing when analytics was never set up.
	 */
	private static void SendGoogleAnalyticsEvent(String aScreen,String aCategory,String aAction, String aLabel)
	{
			// Controla que Google Analytics esté OK.	
			if ((_analyticsAvailable)&&(_analyticsTracker!=null))
			{
				_analyticsTracker.setScreenName(aScreen);
				_analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
				_analyticsTracker.send(new HitBuilders.EventBuilder()
			      .setCategory(aCategory)
			      .setAction(aAction)
			      .setLabel(aLabel)
			      .build());
			_analyticsTracker.setScreenName(null);
			}
	}
	
	/**
	 * Flushes queued hits and drops the tracker; the null check in SendGoogleAnalyticsEvent then
	 * blocks any further sends.
	 */
	private static void DestroyGoogleAnalytics()
	{
		if ((_analyticsAvailable)&&(_analyticsTracker!=null))
		{
		 	GoogleAnalytics.getInstance(_mainActivity).dispatchLocalHits();		 	
			_analyticsTracker=null;
		}

	}
	
	/**
	 * Reloads the static settings from the default preferences, using the current field values as
	 * defaults and the caller's counts for the repeat intervals. Values written by an earlier
	 * server reply therefore take effect from the next launch. Then starts any of P1/P2/P3 already
	 * stored as 1.
	 */
	public static void LoadBxSettings(int countShowOnWin,int countShowOnDie,int countShowOnPlay,int countShowOnCustomEvent)
	{
		// Load Settings
		_showBannerInGame=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("show_banner_ingame", BxAds._showBannerInGame);
		// The key spelling must match the one ConnectToAdsServer writes, or server priorities
		// would never be read back.
		_fullScreenAdsDisplayPriority=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("diplay_interstitial_priority", BxAds._fullScreenAdsDisplayPriority);
		_fullScreenAdsDisplayPriorityWiFi=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("diplay_interstitial_priority_wifi", BxAds._fullScreenAdsDisplayPriorityWiFi);
		_adRepeatDie=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("ad_repeat_die", countShowOnDie);
		_adRepeatWin=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("ad_repeat_win", countShowOnWin);
		_adRepeatPlay=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("ad_repeat_play", countShowOnPlay);
		_adRepeatCustomEvent=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("ad_repeat_custom_event", countShowOnCustomEvent);	
		_adEnabledOnLaunch=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("ad_enabled_onlaunch", BxAds._adEnabledOnLaunch);
		// -1 (undecided) by default, which leaves the choice to the server reply.
		_useP1=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("use_p1", -1);
		_useP2=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("use_p2", -1);
		_useP3=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("use_p3", -1);
		_adsEnabled=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("enable_ads", BxAds._adsEnabled);	
		_notificationServiceInterval=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("notification_interval", _notificationServiceInterval);
		_adMobBannerOnTop=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("admob_banner_on_top", BxAds._adMobBannerOnTop);
		_showBanner=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("banner_enabled", BxAds._showBanner);	
		_adOnExit=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("ad_on_exit", BxAds._adOnExit);
		_showInterstitialOnFirstLaunch=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("show_interstitial_on_first", BxAds._showInterstitialOnFirstLaunch);
		_p2Chartboost=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("p2_chartboost", BxAds._p2Chartboost);	
		_p3Flurry=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("p3_flurry", BxAds._p3Flurry);	
		
		if (_useP1==1)
		{
			InitP1();
		}
		
		if (_useP2==1)
		{
			InitP2();
		}
		
		if (_useP3==1)
		{
			InitP3();
		}
		

	}
	
	static void InitP1()
	{
	}
	
	static void InitP2()
	{
		if (_p2Chartboost==1)
		{
		}
	}
	
	static void InitP3()
	{
		if (_p3Flurry==1)
		{
		}
	}
	
	/**
	 * Starts the background request only when a network is up; any exception from execute is
	 * dropped, and the request is then skipped for this launch.
	 */
	public static void ConnectToBxServer()
	{
		if (isNetworkAvailable())
		{	
			try
			{ 
				new AsyncRequest().execute(_mainActivity); 
			}
			catch (Exception e){}
		}
		
	}
	
	static boolean isNetworkAvailable() 
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager) 
	      _mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Counts a network still connecting as available.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Resets and rescans every network on each call; the result chooses which interstitial
	 * priority list DisplayInterstitial uses.
	 */
	static void CheckWiFiConnection()
	{
		_isConnectedToWiFi=false;
		ConnectivityManager connectivityManager = (ConnectivityManager) _mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) 
		{
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
		    if (ni.isConnected())		     
		    	_isConnectedToWiFi=true;
		}

	}
		
	/**
	 * Runs on the AsyncRequest thread. It fetches a reply whose tokens are separated by '#', where
	 * each keyword is followed by its arguments as the next tokens. A first pass handles
	 * IPCOUNTRY, p2_chartboost and p3_flurry, and a second pass handles SETPROP, SETSTRINGPROP, P1
	 * to P3, dip, dipwifi and rewardhours. Any exception ends parsing at that point and skips the
	 * completion flag, but the Wi-Fi priority fallback after the catch still runs.
	 */
	static void ConnectToAdsServer()
	{
		int ii;
		int jj;
		String name;
		int value;
		
		String countryCode=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("country_code", "not_setted");
		String getCountryCode="N";
		
		// Asks for the country only while none is stored and on the first launch; for example, a
		// missing key with _launchCount 1 sends getcountry=Y.
		if ((countryCode.compareToIgnoreCase("not_setted")==0)&&(_launchCount<=1))
		{
			getCountryCode="Y";
		}
		
		try 
		{
			// The server host comes from a separate private preferences file named "BxAds", not
			// from the default preferences used everywhere else.
			String surl="http://"+_mainActivity.getSharedPreferences("BxAds", Context.MODE_PRIVATE).getString("ads_server", "203.0.113.10")+"/web_services/RequestInfo.aspx?package="+_mainActivity.getPackageName()+"&getcountry="+getCountryCode;
			
		   URL url = new URL(surl);
		   URLConnection ucon = url.openConnection();
		   InputStream is = ucon.getInputStream();
		   BufferedInputStream bis = new BufferedInputStream(is);

		   ByteArrayBuffer baf = new ByteArrayBuffer(50);
		   int current = 0;
		   // Reads one byte at a time into a buffer that grows from 50 bytes; the bytes are
		   // decoded with the platform default charset.
		   while((current = bis.read()) != -1){
			   baf.append(current);
		   }
		   bis.close();

		   String html = new String(baf.toByteArray());
		   
		   // A reply not starting with 257 means the server had a problem
		   if ((html.substring(0,3).compareTo("257")!=0)&&(_useP1==-1))
		   {
			   if ((System.currentTimeMillis()%100)<=30)
			   {
				   if (_testP1Connection)
				   {
					   ShowMsgBox("P1","Enabled because problem, saved in settings");
				   }
				   SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				   editor.putInt("use_p1", 1);
				   editor.commit();
				   _useP1=1;
				   InitP1();
			   }
			   else
			   {
				   if (_testP1Connection)
				   {
					   ShowMsgBox("P1","Disabled because problem, saved in Settings");
				   }
				   SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				   editor.putInt("use_p1", 0);
				   editor.commit();
				   _useP1=0;
			   }
		   } 
		   
		   // Example: "257#dip#2#admob#x" splits into five tokens, and the "dip" handler below
		   // turns them into "admob#x#".
		   String[] lines=html.split("#");
		   
		   for (ii=0;ii<lines.length;ii++)
		   {
			   if (lines[ii]!=null)
			   {
				   	// The next token is the country; anything longer than 2 characters is stored
				   	// as "none".
				   	if (lines[ii].compareToIgnoreCase("IPCOUNTRY")==0)
				   	{
				   		// Each handler advances ii past its arguments, so the following checks in
				   		// the same iteration test the argument token. A keyword at the very end of
				   		// the reply runs ii past the array and throws.
				   		ii++;
						countryCode=lines[ii];
						SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
						if (countryCode.length()>2)
							countryCode="none";
						editor.putString("country_code", countryCode);
						editor.commit();	
				   	}
				   
				   	// P2
				   	if (lines[ii].compareToIgnoreCase("p2_chartboost")==0)
				   	{
				   		ii++;
				   		// A non-numeric value makes parseInt throw, which skips the rest of the
				   		// reply through the outer catch.
				   		_p2Chartboost=Integer.parseInt(lines[ii]);
						SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
						editor.putInt("p2_chartboost", _p2Chartboost);
						editor.commit();		
				   	}
				   	
				   	// P3
				   	if (lines[ii].compareToIgnoreCase("p3_flurry")==0)
				   	{
				   		ii++;
				   		_p3Flurry=Integer.parseInt(lines[ii]);
						SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
						editor.putInt("p3_flurry", _p3Flurry);
						editor.commit();		
				   	}

			   }
		   }


		// Mira los valores enteros
		for (ii=0;ii<lines.length;ii++)
		{
			// The second pass restarts at token 0, so first-pass tokens are scanned again but
			// match none of these keywords unless an argument happens to equal one.
			if (lines[ii]!=null)
			{
	
		   // SETPROP name value persists any int preference by name, so it also feeds
		   // GetServerVariable and the next LoadBxSettings. Known names also update the live field
		   // at once.
		   if (lines[ii].compareToIgnoreCase("SETPROP")==0)
		   {
			   	ii++;
				name=lines[ii];
				ii++;
				value=Integer.parseInt(lines[ii]);
				SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				editor.putInt(name, value);
				editor.commit();
				if (name.compareToIgnoreCase("ad_repeat_die")==0)
				{
					_adRepeatDie=value;
				}
				
				if (name.compareToIgnoreCase("ad_repeat_win")==0)
				{
					_adRepeatWin=value;
				}
				
				if (name.compareToIgnoreCase("ad_repeat_play")==0)
				{
					_adRepeatPlay=value;
				}
				
				if (name.compareToIgnoreCase("ad_repeat_custom_event")==0)
				{
					_adRepeatCustomEvent=value;
				}
				
				if (name.compareToIgnoreCase("ad_enabled_onlaunch")==0)
				{
					_adEnabledOnLaunch=value;
				}
				
				if (name.compareToIgnoreCase("show_banner_ingame")==0)
				{
					_showBannerInGame=value;
				}
				
				if (name.compareToIgnoreCase("enable_ads")==0)
				{
					_adsEnabled=value;
				}		
				
				if (name.compareToIgnoreCase("notification_interval")==0)
				{
					_notificationServiceInterval=value;
				}				
				
				if (name.compareToIgnoreCase("admob_banner_on_top")==0)
				{
					_adMobBannerOnTop=value;
				}		
				
				if (name.compareToIgnoreCase("banner_enabled")==0)
				{
					_showBanner=value;
				}		

				if (name.compareToIgnoreCase("ad_on_exit")==0)
				{
					_adOnExit=value;
				}	
				
				if (name.compareToIgnoreCase("show_interstitial_on_first")==0)
				{
					_showInterstitialOnFirstLaunch=value;
				}				
		   }

		   // Only persisted, with no live field; keys such as "admob_bannerid" or "fb_banner_id"
		   // take effect when the Init methods read them on a later launch.
		   if (lines[ii].compareToIgnoreCase("SETSTRINGPROP")==0)
		   {
			   	ii++;
				name=lines[ii];
				ii++;
				String valueS=lines[ii];
				SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				editor.putString(name, valueS);
				editor.commit();						
		   }				
		   
		   	// P1
		   	if (lines[ii].compareToIgnoreCase("P1")==0)
		   	{
		   		// The argument is a threshold on the current millis modulo 100. With 25,
		   		// remainders 0 to 25 enable P1, about 26 runs in 100; 100 or more always enables
		   		// it and a negative value never does. The roll happens only while P1 is -1, and
		   		// the result is stored.
		   		ii++;
		   		int value2=Integer.parseInt(lines[ii]);
		   		{
		   			if ((_useP1==-1))
		   			{
		   				if ((System.currentTimeMillis()%100)<=value2)  
		   				{
		   					if (_testP1Connection)
		   					{
		   						ShowMsgBox("P1","Enabled, saved in settings");
		   					}
		   					SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		   					editor.putInt("use_p1", 1);
		   					editor.commit();
		   					_useP1=1;
		   					InitP1();
		   				}
		   				else
		   				{
		   					if (_testP1Connection)
		   					{
		   						ShowMsgBox("P1","Disabled Saved in Settings");
		   					}
		   					SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		   					editor.putInt("use_p1", 0);
		   					editor.commit();
		   					_useP1=0;		   					
		   				}
		   			}
		   		}
		   	}
		   	
		   	// P2
		   	if (lines[ii].compareToIgnoreCase("P2")==0)
		   	{
		   		// Same rule as P1 applied to P2, with the result stored as "use_p2".
		   		ii++;
		   		int value2=Integer.parseInt(lines[ii]);
		   		{
		   			if ((_useP2==-1))
		   			{
		   				if ((System.currentTimeMillis()%100)<=value2)  
		   				{
		   					if (_testP1Connection)
		   					{
		   						ShowMsgBox("P2","Enabled, saved in settings");
		   					}
		   					SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		   					editor.putInt("use_p2", 1);
		   					editor.commit();
		   					_useP2=1;
		   					InitP2();
		   				}
		   				else
		   				{
		   					if (_testP1Connection)
		   					{
		   						ShowMsgBox("P2","Disabled Saved in Settings");
		   					}
		   					SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		   					editor.putInt("use_p2", 0);
		   					editor.commit();
		   					_useP2=0;		   					
		   				}
		   			}
		   		}
		   	}			   	
		   	
		   	// P3
		   	if (lines[ii].compareToIgnoreCase("P3")==0)
		   	{
		   		// Same rule again, for P3 and "use_p3".
		   		ii++;
		   		int value2=Integer.parseInt(lines[ii]);
		   		{
		   			if ((_useP3==-1))
		   			{
		   				if ((System.currentTimeMillis()%100)<=value2)  
		   				{
		   					if (_testP1Connection)
		   					{
		   						ShowMsgBox("P3","Enabled, saved in settings");
		   					}
		   					SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		   					editor.putInt("use_p3", 1);
		   					editor.commit();
		   					_useP3=1;
		   					InitP3();
		   				}
		   				else
		   				{
		   					if (_testP1Connection)
		   					{
		   						ShowMsgBox("P3","Disabled Saved in Settings");
		   					}
		   					SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		   					editor.putInt("use_p3", 0);
		   					editor.commit();
		   					_useP3=0;		   					
		   				}
		   			}
		   		}
		   	}			   	
		   
		   
		   	// Mediators: Priority
		   	if (lines[ii].compareToIgnoreCase("dip")==0)
		   	{
		   		// The count is followed by that many names, each joined with a '#' terminator;
		   		// "dip#2#a#b" gives "a#b#", and a count of 0 stores an empty list.
		   		ii++;
		   		int value2=Integer.parseInt(lines[ii]);		   		
		   		String cad="";
		   		for (jj=0;jj<value2;jj++)
		   		{
		   			ii++;
		   			cad=cad+lines[ii]+"#";
		   		}
		   		
				SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				editor.putString("diplay_interstitial_priority", cad);
				editor.commit();			   		
				_fullScreenAdsDisplayPriority=cad;
		   		
		   	}		
		   	
		   	// Mediators: Priority wifi
		   	if (lines[ii].compareToIgnoreCase("dipwifi")==0)
		   	{
		   		// Same format as "dip", for the Wi-Fi list; it also marks _dipwifiSetted so the
		   		// fallback below does not overwrite it.
		   		ii++;
		   		int value2=Integer.parseInt(lines[ii]);		   		
		   		String cad="";
		   		for (jj=0;jj<value2;jj++)
		   		{
		   			ii++;
		   			cad=cad+lines[ii]+"#";
		   		}
		   		
				SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				editor.putString("diplay_interstitial_priority_wifi", cad);
				editor.commit();			   		
				_fullScreenAdsDisplayPriorityWiFi=cad;		   		
				_dipwifiSetted=true;
		   	}		
		   	
		   	// Reward repeat hours
		   	if (lines[ii].compareToIgnoreCase("rewardhours")==0)
		   	{
		   		// Stored as "NR_repeatHours" and not read anywhere in this class.
		   		ii++;
		   		int value2=Integer.parseInt(lines[ii]);

				SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				editor.putInt("NR_repeatHours", value2);
				editor.commit();			   		
		   	}				   	
		   	
		   
	
			}
		} // for
		
		
		// Any of P1/P2/P3 still -1 after the reply is started anyway, but nothing is stored, so a
		// later reply can still decide it.
		_requestCompleted=true;
		// Si no se ha creado según la configuracion de Advertistement, crealas de todas formas para tenerlas como por si hay que usarla
		if (_useP1==-1)
		{
			
			if (_testP1Connection)
			{
				ShowMsgBox("P1","Enabled because no info in server");
			}
			
			InitP1();
		
		}
		
		if (_useP2==-1)
		{
			if (_testP1Connection)
			{
					ShowMsgBox("P2","Enabled because no info in server");
			}
			InitP2();
		
		}
		
		if (_useP3==-1)
		{
			if (_testP1Connection)
			{
					ShowMsgBox("P3","Enabled because no info in server");
			}
			InitP3();
		}
		
		   } 
		   catch (Exception e) 
		   {
			 
		   }	
		
		// Runs even after a failed request: with no "dipwifi" entry, the Wi-Fi list becomes a copy
		// of the normal list and is saved.
		if (!_dipwifiSetted)
		{
			_fullScreenAdsDisplayPriorityWiFi=_fullScreenAdsDisplayPriority;
			SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
			editor.putString("diplay_interstitial_priority_wifi", _fullScreenAdsDisplayPriorityWiFi);
			editor.commit();
			_dipwifiSetted=true;		
		}
		
		if (_p2Chartboost!=1)
		{
		}	
		
		if (_p3Flurry!=1)
		{
		}
	}	
	
	/**
	 * Runs after ConnectToAdsServer on the same background thread. If the package lookup fails,
	 * the empty package name and version 1 are still sent.
	 */
	static void ConnectToCrossPromotionServer()
	{
		String packageName="";
		int versionCode=1;	
		
		try
		{
			packageName=_mainActivity.getPackageName();
			versionCode=_mainActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		}
		catch (Exception e)
		{
			
		}
		
		_crossPromotionManager.StartRequest("http://crosspromo.example/googleplay/connection_service.asp",packageName,1,versionCode);
		
		
	}
	
	/**
	 * Builds the dialog on the UI thread, so the background parser and timer threads can call it.
	 */
	public static void ShowMsgBox(final String title,final String msg)
	{
		_mainActivity.runOnUiThread(new Runnable() {
		
		        public void run() {

					AlertDialog.Builder builder = new AlertDialog.Builder(_mainActivity);
					builder.setTitle(title);
					builder.setMessage(msg);
					builder.setPositiveButton("Ok", null);
					Dialog dialog = builder.create();
					dialog.show();
		        }
		    });
	}	
	
	/**
	 * place labels the trigger. In test mode a message box names it instead of any provider.
	 * Otherwise the Wi-Fi or normal priority list is split on '#'; String.split drops the trailing
	 * empty token, so "admob#" gives just ["admob"].
	 */
	static void DisplayInterstitial(String place)
	{
		if (_adsEnabled==1)
		{
		
		if (_testMode)
		{
			ShowMsgBox("TEST INTERSTITIAL",place);			
		}
		else
		{ 
			
		
			String[] providers;
			if (_isConnectedToWiFi)
			{
				providers=_fullScreenAdsDisplayPriorityWiFi.split("#");
			}
			else
			{
				providers=_fullScreenAdsDisplayPriority.split("#");
			}

			
			
		}			 
		
		}
	}
	
	/**
	 * Read, increment and store, so the first launch gives 1. Must run before InitGoogleAnalytics
	 * and the server request, which both read _launchCount.
	 */
	static void RegisterLaunch()
	{
		_launchCount=PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("launch_count", 0);
		_launchCount++;
		
		SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		editor.putInt("launch_count", _launchCount);
		editor.commit();
	}
	
	static void ShowInterstitialOnLaunch()
	{
		// On the first launch with the flag at 0 the interstitial is skipped; any later launch,
		// with _launchCount above 1, always passes.
		if  ((_showInterstitialOnFirstLaunch==1)||(_launchCount>1))
		{
			final Timer timer=new Timer();
			TimerTask tarea=new TimerTask() 
				{
				@Override
				public void run()
				{
				try
				{
					if (_adEnabledOnLaunch==1)
					{
						BxAds.DisplayInterstitial("applaunch");
					}			
					timer.cancel();
				}
				catch (Exception e){}
				// Also cancels when the try threw, so the periodic timer never fires a second
				// time; the attempt runs on the Timer thread, 10 s after scheduling.
				timer.cancel();
				}
				};

				timer.schedule(tarea, 10000,10000);
		}
		else
		{
			_showInterstitialOnFirstLaunch=1;
			SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
			editor.putInt("show_interstitial_on_first", _showInterstitialOnFirstLaunch);
			editor.commit();	
		}
		
	
	}
	
	
	/**
	 * Does nothing while ads are disabled. AdMob follows show directly; of the other two, Facebook
	 * is preferred when an ad is loaded and StartApp is used otherwise, while hiding hides both.
	 */
	static void ShowBanner(boolean show)
	{
		
		if (_adsEnabled==1)
		{
			if (show)
			{
				_showingBanner=true;
			}
			else
			{
				_showingBanner=false;
			}
			
			ShowAdmobBanner(show);
			
			if (_showingBanner)
			{
				if (IsFBBannerAvailable()==1)
				{
					ShowFBBanner();
				}
				else
				{
					ShowStartappBanner();
				}
			}
			else
			{
				HideFBBanners();
				HideStartappBanner();
			}
		}
	}

	/**
	 * Only the AdMob banner is moved to the new activity; the StartApp and Facebook views stay on
	 * the old one.
	 */
	public static void ReallocBanner(Activity newActivity)
	{
		ReallocAdmobBanner(newActivity);
	}
	
	/**
	 * The order matters: settings load first because the banner builders read _adMobBannerOnTop,
	 * and a later server change to it only affects views built after that. The cross-promotion
	 * manager must exist before ConnectToBxServer starts the background task that uses it.
	 */
	public static void Init(Activity mainActivity,int countShowOnWin,int countShowOnDie,int countShowOnPlay,int countShowOnCustomEvent,boolean testMode)
	{

		_mainActivity=mainActivity;
		_testMode=testMode;
		_testP1Connection=_testMode;

		// Keep the screen on
		_mainActivity.runOnUiThread(new Runnable() {
			public void run() {
					mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		
		_crossPromotionManager=new CrossPromotionManager(_mainActivity);
		
		LoadBxSettings(countShowOnWin,countShowOnDie,countShowOnPlay,countShowOnCustomEvent);
		RegisterLaunch();
		// First thing is check wifi connection
		CheckWiFiConnection();
		ConnectToBxServer();
		InitAdmob();
		InitStartapp();
		InitFBBanners();
		InitGoogleAnalytics();
		
		final Timer timer=new Timer();
		TimerTask tarea=new TimerTask() 
			{
			@Override
			public void run()
			{
			try
			{
					BxAds.ShowBanner(true);
				
				timer.cancel();
			}
			catch (Exception e){}
			timer.cancel();
			}
			};

			// First and only run comes after 3 s, because the task cancels its own timer; it turns
			// banners on through ShowBanner(true).
			timer.schedule(tarea, 3000,3000);
			
			InitNotificationsService();
			
	}
	
	/**
	 * Only analytics and the Facebook banner are released here.
	 */
	public static void OnDestroy() 
	{
		DestroyGoogleAnalytics();
		DestroyFB();
	}
	
	public static void SaveEvent(String screen,String event,String action,String label)	
	{
		SendGoogleAnalyticsEvent(screen,event,action,label);
	}
	
	static void InitNotificationsService()
	{
		
	}
	
	
	/**
	 * Stays false for the whole process if the request failed or the reply could not be parsed to
	 * the end.
	 */
	public static boolean IsServerRequestCompleted()
	{
		return _requestCompleted;
	}
	
	/**
	 * Reads any int preference, including names the server sent through SETPROP.
	 */
	public static int GetServerVariable(String name,int defaultvalue)
	{
		return PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt(name, defaultvalue);
	}
	
	public static void SetTestCommands(String commands) 
	{ 
		
	}	
	
	/**
	 * ShowBanner runs before the flag changes. When disabling, this first call still sees 1 and
	 * hides the banners; when enabling from -1 it does nothing, and the second ShowBanner(true)
	 * after the flag is set shows them.
	 */
	public static void SetAdsEnabled(boolean enabled)
	{
		ShowBanner(enabled);
		
		SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		
		if (enabled)
		{
			_adsEnabled=1;
			editor.putInt("enable_ads", _adsEnabled);
			ShowBanner(true);
		}
		else
		{
			_adsEnabled=-1;
			editor.putInt("enable_ads", _adsEnabled);			
		}
		editor.commit();
	}
	
	public static boolean IsAdsEnabled() 
	{ 
		return (_adsEnabled==1); 
	}

	public static boolean IsP1Available() 
	{ 
		return _tapJoyInitialized;
	}
	
	public static boolean IsP2Available() 
	{ 
		return false;
		
	}
	
	public static boolean IsBannerShowing()
	{
		return (_adsEnabled==1)&&(_showingBanner);
	}
	
	
	// ------------ Events to control interstitials ---------
	
	public static void OnDie(int world,int level)
	{
		// The combined play counter (wins plus deaths) is checked first, and the death interval
		// only when that did not fire, so one call shows at most one interstitial. With play 5 and
		// die 2, the second death with no wins gives 2%5≠0 and 2%2==0, so the death rule fires.
		_countOnDie++;
		if ((_adRepeatPlay!=0)&&(((_countOnWin+_countOnDie)%_adRepeatPlay)==0)) // voy death tambien, en el contador de juegos
		{
			DisplayInterstitial("ondie");
		}
		else
		if ((_adRepeatDie!=0)&&(_countOnDie%_adRepeatDie)==0)
			DisplayInterstitial("ondie");
	}
	
	public static void OnWin(int world,int level) 
	{ 
		_countOnWin++;
		// Mirrors OnDie: the combined counter takes priority over the win interval.
		if ((_adRepeatPlay!=0)&&(((_countOnWin+_countOnDie)%_adRepeatPlay)==0)) // voy win tambien, en el contador de juegos
		{
			DisplayInterstitial("onwin");
		}
		else		
		if ((_adRepeatWin!=0)&&(_countOnWin%_adRepeatWin)==0)
			DisplayInterstitial("onwin");

	}
	
	public static void OnCustomEvent() 
	{ 
		_countOnCustomEvent++;
		// With an interval of 3, the 3rd, 6th and later multiples trigger an interstitial.
		if ((_adRepeatCustomEvent!=0)&&(_countOnCustomEvent%_adRepeatCustomEvent)==0)
		{
			DisplayInterstitial("oncustomevent");
		}
	}
	
	/**
	 * Alternates on every OnInsideGame call, starting with show.
	 */
	static boolean _showBannerNextInsideGame=true;
	public static void OnInsideGame() 
	{ 
		ShowBanner(_showBannerNextInsideGame);
		_showBannerNextInsideGame=!_showBannerNextInsideGame;
	}	
	
	public static void OnCustomPlace(String place,String parameter)
	{

		
	}
	
	public static void OnPuchaseItem(String itemCode)
	{
		
		
	}
	
	public static void OnMoreGames()
	{
		// Ignores all repeat counters; only _adsEnabled and test mode limit it.
		DisplayInterstitial("moregames");
	}
	
	// ------------ Place Events -----------
	public static void EnterCustomPlace(String place)
	{
	}
	
	public static void ExitCustomPlace(String place)
	{
	}

	public static void EnterPause()
	{
		
	}
	
	public static void ExitPause()
	{
		
		
	}
	
	public static void EnterInGame()
	{
		// Hides banners on entering play only when in-game banners are turned off; ExitInGame
		// shows them again under the same condition.
		if (_showBannerInGame!=1)
		{
			ShowBanner(false);
		}
	}
	
	public static void ExitInGame()
	{

		if (_showBannerInGame!=1)
		{
			ShowBanner(true);
		}
	}
	
	// CrossPromotion
	public static void OnExit()
    {
        // Needs Init to have created the manager first.
        _crossPromotionManager.BeforeExit();
    }	

}
