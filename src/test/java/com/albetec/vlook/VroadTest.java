package com.albetec.vlook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import vroad.VroadServer;

/** Runs a test in the app under Robolectric against the backend replacement, seeded afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class VroadTest {

	protected VroadServer server;

	@Before
	public void startServer() throws Exception {
		server = VroadServer.start();
		server.reset();
	}

	/** Runs the main looper until the condition holds (background work and the replies it posts). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
