/*
 * Throws the same uncaught exception on a new thread twice, then counts its occurrences in the log
 * the app's handler returns.
 */
package com.tortavan.etaoke.app;

import static com.tortavan.etaoke.AppRun.app;
import static com.tortavan.etaoke.AppRun.until;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** An uncaught exception is logged once per distinct stack to log.txt, and the process ends. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	private static void crash() throws InterruptedException {
		// Recorded kills are cleared, so each crash waits for its own kill of this process id.
		ShadowProcess.clearKilledProcesses();
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		// join() returns once the thread has died of the exception. The kill may come later, so
		// the test waits for it.
		t.join();
		until(() -> ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aCrashIsLoggedOnceAndEndsTheProcess() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		crash();
		crash();
		String log = EtsUncatchExceptionHandler.getExceptionLog(app());
		// split with limit -1 keeps trailing empty parts, so the number of pieces minus one is the
		// exact count. One occurrence gives 2 pieces, which counts as 1.
		assertEquals(1, log.split("IllegalStateException: boom", -1).length - 1);
	}
}
