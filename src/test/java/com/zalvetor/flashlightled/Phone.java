/*
 * Test helpers that set up the device and start MainActivity on it. device prepares the
 * Robolectric package manager, camera manager, network infos, BxAds preferences and BxAds statics,
 * and start creates MainActivity through setup. torch reads the shadow camera manager, and waitFor
 * polls a condition while running the main looper. device must be called before start, because the
 * activity reads all of this while it is created.
 */
package com.zalvetor.flashlightled;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: the device a test runs on, and MainActivity started on it as the launcher starts it. */
final class Phone {
	/** A loopback address where no ads server listens, so no test reaches the address in the code. */
	static final String NO_ADS_SERVER = "127.0.0.1:1";

	/**
	 * The current test's application, so preferences and system services set here belong to that
	 * test.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sets the device's camera features, adds camera "0" when it has one, and points BxAds at adsServer. */
	static void device(boolean camera, boolean flash, String adsServer) {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		// Only camera "0"; tests add more through addCamera.
		if (camera)
			addCamera("0", flash);
		// Robolectric's network infos lack the type name that a device's always have.
		for (NetworkInfo info : connectivity().getAllNetworkInfo())
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		// Written to the preferences file named BxAds and committed synchronously, so the address
		// is there before start.
		app().getSharedPreferences("BxAds", Context.MODE_PRIVATE).edit().putString("ads_server", adsServer).commit();
		// BxAds keeps its state in statics, which outlive one test's application.
		BxAds._adsEnabled = 1;
		BxAds._showBannerInGame = 1;
		// False, so waiting on IsServerRequestCompleted waits for this test's request rather than
		// an earlier one's.
		BxAds._requestCompleted = false;
		BxAds._dipwifiSetted = false;
		// True, so the first OnInsideGame call shows the banner.
		BxAds._showBannerNextInsideGame = true;
		// Interstitial counters start at zero so each test's repeat counts are exact.
		BxAds._countOnDie = BxAds._countOnWin = BxAds._countOnCustomEvent = 0;
	}

	static void addCamera(String id, boolean flash) {
		// The characteristics report flash available only when flash is true.
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
		shadowOf(cameraManager()).addCamera(id, characteristics);
	}

	static ActivityController<MainActivity> start(Intent intent) {
		// setup takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static CameraManager cameraManager() {
		return (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
	}

	static boolean torch() {
		return torch("0");
	}

	/** Torch mode of the camera; false before anything has set it. */
	static boolean torch(String id) {
		try {
			// The shadow throws NullPointerException for an id whose torch mode was never set,
			// which counts as off.
			return shadowOf(cameraManager()).getTorchMode(id);
		} catch (NullPointerException notSetYet) {
			return false;
		}
	}

	/** Waits up to five seconds for the condition, running what is posted to the main thread meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The condition is checked first, so a true one returns at once; otherwise each round
		// idles the main looper, fails with an AssertionError naming what once 5000 ms have
		// passed, then sleeps 10 ms.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
		}
	}
}
