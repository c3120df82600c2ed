/*
 * Runs the app to take a picture rather than to check anything: the server thread answers BxAds's
 * settings request while the test thread keeps idling the main looper, then the laid-out decor
 * view is drawn into a bitmap. NATIVE graphics mode makes drawing produce real pixels, and the
 * qualifiers give a 360x640 dp screen at xhdpi, a density of 2. Paths are relative to the working
 * directory.
 */
package com.zalvetor.flashlightled;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import adsserver.AdsServer;

/**
 * The app's start, not a test (`mvn test -Dtest=Start`): a phone with a camera and a flash, the ads server
 * stand-in on 127.0.0.1, MainActivity started as the launcher starts it and run for a few seconds, then a
 * picture of the screen in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		// Serves the settings files in that folder on a free loopback port.
		HttpServer adsServer = AdsServer.start(new File("stubs/adsserver"));
		Phone.device(true, true, "127.0.0.1:" + adsServer.getAddress().getPort());
		MainActivity activity = Phone.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
		// Four seconds of idling every 50 ms lets posted work, such as handling the settings reply
		// and the banner timer, run on this thread.
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen written to " + png.getAbsolutePath());
		adsServer.stop(0);
	}
}
