/*
 * Robolectric tests of MainActivity's flashlight: its start screen, and the on/off button driving
 * camera "0"'s torch through camera2, read back with Phone.torch. They also cover the seek bar
 * switching between a steady light and a strobe, the Camera flash-mode path when SDK_INT is 22,
 * and the full-brightness white screen used without flash or camera. The back key and the
 * lifecycle are tested too. The light is switched off the main thread, so tests poll with waitFor
 * and sleep long enough for the light loop to run before checking that a later stop still reaches
 * it. Each test sets the device up through Phone before the activity is created.
 */
package com.zalvetor.flashlightled;

import static com.zalvetor.flashlightled.Phone.torch;
import static com.zalvetor.flashlightled.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The drawable resource id the button's image was inflated from, comparable with
	 * R.drawable.btn_on and btn_off.
	 */
	static int shown(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	static MainActivity startOnPhone(boolean camera, boolean flash) {
		Phone.device(camera, flash, Phone.NO_ADS_SERVER);
		return Phone.start(new Intent()).get();
	}

	@Test
	public void startShowsTheMainScreen() {
		MainActivity activity = startOnPhone(true, true);

		assertTrue(activity.findViewById(R.id.entornoflash) instanceof RelativeLayout);
		// The light starts off, with the button's shadow shown and the light's shadow hidden.
		assertEquals(R.drawable.btn_off, shown(activity.findViewById(R.id.btnonoff)));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivsombra).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sombrabtnonoff).getVisibility());
		SeekBar seekBar = activity.findViewById(R.id.seekBar);
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		assertEquals(80, seekBar.getMax());
		assertEquals(0, seekBar.getProgress());
	}

	@Test
	public void buttonSwitchesTheTorchOnAndOff() throws Exception {
		Phone.device(true, true, Phone.NO_ADS_SERVER);
		// A second flash camera, added before start so the activity can see both; the last
		// assertion checks it is off too.
		Phone.addCamera("1", true);
		MainActivity activity = Phone.start(new Intent()).get();
		ImageButton button = activity.findViewById(R.id.btnonoff);

		button.performClick();
		waitFor("torch on", () -> torch());
		assertEquals(R.drawable.btn_on, shown(button));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivsombra).getVisibility());
		Thread.sleep(2000); // long enough for the steady loop to be compiled: it must still see the stop

		button.performClick();
		waitFor("torch off", () -> !torch());
		assertEquals(R.drawable.btn_off, shown(button));
		// The wait and second check catch a light loop that relights the torch after the stop was
		// first seen.
		Thread.sleep(300);
		assertFalse(torch());
		assertFalse("the second flash camera", torch("1"));
	}

	@Test
	public void seekBarSetsTheStrobePeriod() throws Exception {
		MainActivity activity = startOnPhone(true, true);
		ImageButton button = activity.findViewById(R.id.btnonoff);
		SeekBar seekBar = activity.findViewById(R.id.seekBar);
		// The listener is called directly with fromUser true, so the bar's own progress stays 0
		// and only frequency changes.
		SeekBar.OnSeekBarChangeListener user = shadowOf(seekBar).getOnSeekBarChangeListener();
		button.performClick();
		waitFor("steady torch", () -> torch());
		Thread.sleep(2000);

		// Progress 6 gives a frequency of 104 and 80 gives 30.
		user.onProgressChanged(seekBar, 6, true);
		assertEquals(104.0, activity.frequency, 0);
		user.onProgressChanged(seekBar, 80, true);
		assertEquals(30.0, activity.frequency, 0);
		// At 80 the torch must be seen going off and then on again, so it is blinking.
		waitFor("torch off in the strobe", () -> !torch());
		waitFor("torch on in the strobe", () -> torch());

		// Progress 5 gives 0, the steady light.
		user.onProgressChanged(seekBar, 5, true);
		assertEquals(0.0, activity.frequency, 0);
		// After 200 ms for the strobe to end, twenty samples 10 ms apart must all find the torch
		// on.
		Thread.sleep(200);
		for (int i = 0; i < 20; i++, Thread.sleep(10))
			assertTrue("steady light", torch());

		// Stopping while strobing must leave the torch off, checked again after 300 ms.
		user.onProgressChanged(seekBar, 80, true);
		button.performClick();
		waitFor("torch off", () -> !torch());
		Thread.sleep(300);
		assertFalse(torch());

		// Starts strobing at 6, moves to steady and stops at once; 800 ms later the torch must be
		// off, so the move to steady must not relight it after the stop.
		user.onProgressChanged(seekBar, 6, true);
		button.performClick();
		waitFor("strobe on", () -> torch());
		user.onProgressChanged(seekBar, 0, true);
		button.performClick();
		Thread.sleep(800);
		assertFalse("off after a stop just after moving to steady", torch());
	}

	@Test
	public void android5DrivesTheCameraFlashMode() throws Exception {
		MainActivity activity = startOnPhone(true, true);
		ImageButton button = activity.findViewById(R.id.btnonoff);
		// Forces the SDK 22 path, which the test checks through activity.cam's flash mode; the
		// finally restores SDK_INT, a static that would otherwise carry into later tests in this
		// JVM.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			button.performClick();
			// cam may still be null on the first polls, hence the null check before reading its
			// parameters.
			waitFor("flash mode torch", () -> activity.cam != null && "torch".equals(activity.cam.getParameters().getFlashMode()));
			assertEquals(R.drawable.btn_on, shown(button));

			button.performClick();
			waitFor("flash mode off", () -> "off".equals(activity.cam.getParameters().getFlashMode()));
			Thread.sleep(300);
			assertEquals("off", activity.cam.getParameters().getFlashMode());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void withoutFlashTheButtonGivesAWhiteScreen() {
		MainActivity activity = startOnPhone(true, false);
		// Without flash, start shows this dialog and hides the seek bar.
		assertEquals("Your device doesn't support flash light!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekBar).getVisibility());
		ImageButton button = activity.findViewById(R.id.btnonoff);
		View screen = activity.findViewById(R.id.entornoflash);

		// The button gives the white screen instead: button hidden, white background, window
		// brightness 1 (full) and a toast.
		button.performClick();
		assertEquals(View.INVISIBLE, button.getVisibility());
		assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
		assertEquals("Tap to turn off the flashlight", ShadowToast.getTextOfLatestToast());

		// The touch down alone changes nothing; the up leaves the white screen and shows the off
		// button again.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, button.getVisibility());
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(R.drawable.btn_off, shown(button));

		// Back from the white screen returns to the main screen with estado 0 instead of
		// finishing.
		button.performClick();
		activity.onBackPressed();
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(0, activity.estado);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutCameraTheButtonGivesAWhiteScreen() {
		MainActivity activity = startOnPhone(false, false);
		// Without a camera, start shows this toast.
		assertEquals("NO camera on this device", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btnonoff).performClick();
		// estado 1 marks the white screen.
		assertEquals(1, activity.estado);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnonoff).getVisibility());
	}

	@Test
	public void backOnTheNormalScreenFinishes() {
		MainActivity activity = startOnPhone(true, true);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingStopsTheLightAndComingBackStartsIt() throws Exception {
		Phone.device(true, true, Phone.NO_ADS_SERVER);
		ActivityController<MainActivity> controller = Phone.start(new Intent());
		ImageButton button = controller.get().findViewById(R.id.btnonoff);
		button.performClick();
		waitFor("torch on", () -> torch());

		// Leaving must switch the torch off and release cam.
		controller.pause().stop();
		waitFor("torch off while away", () -> !torch());
		assertNull(controller.get().cam);

		// Coming back relights the torch, since it was on when the activity left.
		controller.restart().start().resume();
		waitFor("torch on again", () -> torch());
		button.performClick();
		waitFor("torch off", () -> !torch());
	}

	@Test
	public void startedFromTheWidgetTheButtonWorks() throws Exception {
		Phone.device(true, true, Phone.NO_ADS_SERVER);
		// Started with the widget extra, the button must still switch the torch both ways.
		ImageButton button = Phone.start(new Intent().putExtra("widget", true)).get().findViewById(R.id.btnonoff);

		button.performClick();
		waitFor("torch on", () -> torch());
		button.performClick();
		waitFor("torch off", () -> !torch());
	}
}
