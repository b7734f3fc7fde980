/*
 * Checks how the app handles the registration result that the XG push SDK broadcasts. Each case
 * sends the broadcast, lets the main looper run, and reads back the token that the app's SpUtil
 * stored. A successful result stores the token it carries. A failed result must start
 * XGRegisterService, which the test then runs by hand to register again.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albetec.vlook.service.XGRegisterService;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The device's XG push registration, as the XG service reports it to XGMessageReceiver. */
public class TalkPushTest extends TalkBase {

	/**
	 * Builds the same ACTION_PUSH_MESSAGE broadcast the SDK sends, with kind "register" plus an
	 * error code and a token. idle() then lets the receiver handle it before the caller asserts
	 * anything.
	 */
	private static void registered(int error, String token) {
		app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_KIND, "register")
				.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, error).putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
		idle();
	}

	@Test
	public void theTokenIsKeptAndAFailedRegistrationIsRetried() {
		login("1");
		registered(XGPushBaseReceiver.SUCCESS, "token-a");
		assertEquals("token-a", MyApplication.getInstance().getSpUtil().XGTokenId());

		// Error code 2 with a null token stands for any non-success result. Nothing new should be
		// stored; a retry service start should be queued instead.
		registered(2, null);
		Intent retry = shadowOf(app()).getNextStartedService();
		assertEquals(XGRegisterService.class.getName(), retry.getComponent().getClassName());
		// Robolectric only records a started service and does not run it, so the service is built
		// from the captured intent and driven through create and startCommand here.
		Robolectric.buildService(XGRegisterService.class, retry).create().startCommand(0, 1);
		idle();
		// registered again under the user's account (uid 1 as "01")
		assertEquals("vlook-token-01", MyApplication.getInstance().getSpUtil().XGTokenId());
	}
}
