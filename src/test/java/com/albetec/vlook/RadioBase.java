package com.albetec.vlook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albetec.vlook.service.PlayerService;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.ui.RadioActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import vroad.VroadServer;

/**
 * Steps the radio tests share. Robolectric only records startService/stopService, so the host here runs
 * the services the app starts (runServices); it is told each programme file's length (2 s) for the
 * MediaPlayer; and a member can be logged in as Login leaves it.
 */
public abstract class RadioBase extends VroadTest {
	protected static final int LENGTH = 2000;
	protected ShadowApplication host;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Map<String, VroadServer.Api> failing = new HashMap<String, VroadServer.Api>();
	private int startId;

	@Before
	public void setUpHost() {
		host = shadowOf(RuntimeEnvironment.getApplication());
		for (Map<String, Object> audio : server.store.table("audios")) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VroadServer.BASE + audio.get("path")),
					new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		}
		// what outlives one run of the app in these classes
		MyApplication.myradio_music_is_open = false;
		MyApplication.host_id = "";
		MyRadioKLActivity.music_rank = 0;
		ReflectionHelpers.setStaticField(RadioActivity.class, "currentRadioIndex", -1);
		ReflectionHelpers.setStaticField(RadioActivity.class, "radio_name", "");
	}

	@After
	public void restoreCalls() {
		ReflectionHelpers.<Map<String, VroadServer.Api>>getField(server, "apis").putAll(failing);
	}

	/** The server answers this call with an error until the test ends. */
	protected void failCall(String c, String m) {
		Map<String, VroadServer.Api> apis = ReflectionHelpers.getField(server, "apis");
		failing.put(c + "." + m, apis.put(c + "." + m, r -> {
			throw new IllegalStateException("down");
		}));
	}

	protected void login(String uid) {
		RuntimeEnvironment.getApplication().getSharedPreferences(ConfigUtils.Apk, 0).edit().putString("uid", uid).commit();
		MyApplication.getInstance().uid = uid;
	}

	/** The running service of that class, created on first use; bindService hands out its binder. */
	@SuppressWarnings("unchecked")
	protected <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		if (controller == null) {
			controller = Robolectric.buildService(type).create();
			services.put(type.getName(), controller);
			host.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), type),
					controller.get().onBind(new Intent()));
		}
		return (T) controller.get();
	}

	/** PlayerService's MediaPlayer. */
	protected MediaPlayer player() {
		return ReflectionHelpers.getField(service(PlayerService.class), "mediaPlayer");
	}

	/** Whether PlayerService's MediaPlayer has that programme's file. */
	protected boolean playing(String id) {
		return DataSource.toDataSource(VroadServer.BASE + "radio/audio_" + id + ".wav").equals(shadowOf(player()).getDataSource());
	}

	/** Delivers the service starts and stops the app has asked for since the last call. */
	protected void runServices() throws Exception {
		Intent intent;
		while ((intent = host.getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(className(intent));
			if (controller != null) {
				controller.destroy();
			}
		}
		while ((intent = host.getNextStartedService()) != null) {
			service(Class.forName(className(intent)).asSubclass(Service.class));
			services.get(className(intent)).withIntent(intent).startCommand(0, ++startId);
		}
	}

	private static String className(Intent intent) {
		return intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}

	/** waitFor, running the started services too. */
	protected void settle(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			runServices();
			return condition.call();
		});
	}

	/** Lets time pass on the device (players advance, timers fire). */
	protected void elapse(long millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		runServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
