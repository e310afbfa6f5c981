/*
 * Starts the app the way the launcher does and follows each screen it opens, printing each class
 * name. When no further screen opens, it draws the last one to target/start.png. The server URL is
 * set before the first activity, so its requests go to the local OpenApiServer.
 */
package com.tortavan.etaoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tortavan.etaoke.net.URLManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import openapi.OpenApiServer;

/**
 * The start, as the host does it: the stand-in server comes up, the app's launcher activity is
 * resolved from the manifest's MAIN/LAUNCHER intent and started, each activity the app then starts
 * is started in turn, and a picture of the screen it reaches is saved under target/.
 * Run: mvn test -Dtest=AppStart (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		URLManager.OPEN_API_URL_PRE = OpenApiServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The MAIN/LAUNCHER activity from the manifest; null if the manifest declares none, in
		// which case the loop below never runs.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("started " + activity.getClass().getName());
			// Each screen gets up to 50 rounds of 100 ms, about 5 s, to start another. If none is
			// started, intent stays null and the loop ends with activity set to the last screen.
			for (int i = 0; i < 50 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			}
		}
		View root = activity.getWindow().getDecorView();
		// Uses the size the decor view got from layout; a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; under Maven that is the project
		// folder.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen reached: " + activity.getClass().getName() + ", picture: " + file.getAbsolutePath());
		OpenApiServer.stop();
	}
}
