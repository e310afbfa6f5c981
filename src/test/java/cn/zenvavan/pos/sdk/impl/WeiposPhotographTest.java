/*
 * Checks that a picked picture reaches the Photograph result listener only after the camera
 * program has saved it, and that other files in the Pictures directory are left alone. The test
 * first inits WeiposImpl, then opens the Photograph, then attaches the listener. It then sets the
 * running task and files the result depends on, and calls pickImage(true). The listener fires
 * through the main looper, so the test alternates real sleeps with idling that looper. It checks
 * for a result twice: once before the picture file exists and once after.
 */
package cn.zenvavan.pos.sdk.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.Weipos;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeiposPhotographTest {

	@After
	public void tearDown() {
		// Undoes the init this test did, so the next test's init starts from scratch.
		WeiposImpl.as().destroy();
	}

	@Test
	public void pickedPictureIsDeliveredOnceSavedAndTheOtherPhotosStay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WeiposImpl.as().init(app, new Weipos.OnInitListener() {
			public void onInitOk() {
			}

			public void onError(String message) {
			}
		});
		Photograph photograph = WeiposImpl.as().openPhotograph();
		// Slot 0 takes the result code and slot 1 the data; while slot 0 is still null, no result
		// has been delivered.
		final Object[] result = new Object[2];
		photograph.setResultListener(new Photograph.OnResultListener() {
			public void onResult(int code, byte[] data, String err) {
				result[0] = code;
				result[1] = data;
			}
		});
		// the person comes back to this app once the terminal's camera program has saved the picture
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), "Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		// holiday.jpeg is an empty, unrelated picture that already exists; the last assert checks
		// that the pick does not delete it.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		File holiday = new File(pictures, "holiday.jpeg");
		new FileOutputStream(holiday).close();

		photograph.pickImage(true);
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenvavan.camera", camera.getComponent().getPackageName());
		// The default passed here is true, so assertFalse only passes if the launcher explicitly
		// put "camera" as false.
		assertFalse(camera.getBooleanExtra("camera", true));
		// the person is still in the terminal's camera program
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Thirty rounds of 50 ms give the listener about 1.5 s to fire early; the result must stay
		// null while weipassimg.jpeg is absent.
		assertNull(result[0]);
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 0x01, 0x02, (byte) 0xFF, (byte) 0xD9 };
		// The camera program's saved picture appears under this name; only after it exists may a
		// result be delivered.
		FileOutputStream out = new FileOutputStream(new File(pictures, "weipassimg.jpeg"));
		out.write(jpeg);
		out.close();

		// Stops as soon as the listener has set result[0], and gives up after 100 rounds of 50 ms,
		// about 5 s.
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Code 1 comes with exactly the six bytes written to weipassimg.jpeg, and holiday.jpeg is
		// still there.
		assertEquals(1, result[0]);
		assertArrayEquals(jpeg, (byte[]) result[1]);
		assertTrue(holiday.exists());
	}
}
