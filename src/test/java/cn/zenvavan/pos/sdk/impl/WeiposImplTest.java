/*
 * Checks that device detection depends only on whether one package is installed. Robolectric's
 * package manager starts without it, and installing a bare PackageInfo with that name flips the
 * result.
 */
package cn.zenvavan.pos.sdk.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeiposImplTest {

	@Test
	public void onlyADeviceWithTheTerminalCameraProgramIsAPos() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(WeiposImpl.IsWeiposDevice(app));

		PackageInfo camera = new PackageInfo();
		camera.packageName = "com.zenvavan.camera";
		shadowOf(app.getPackageManager()).installPackage(camera);
		assertTrue(WeiposImpl.IsWeiposDevice(app));
	}
}
