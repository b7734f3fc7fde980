/*
 * Host stand-in (Robolectric shadow of com.seltalix.media.MmsPlayer's native side, not the real player):
 * the native libraries libffmpeg, libmmsplayer and libmmsplayer_jni can't be had here, so loading them is
 * skipped and their methods answer as the player device would: prepared after prepareAsync, buffered and
 * playing after start, the media info of a WMA stream, nothing playing after reset or release. Events
 * reach MmsPlayer's own Java code through its postEventFromNative, as the native player posts them.
 */
package host;

import android.content.Context;

import com.seltalix.media.MmsPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = MmsPlayer.class, isInAndroidSdk = false)
public class MmsPlayerDevice {
	private static final int PREPARED = 1, BUFFERING_UPDATE = 3, BUFFERING_COMPLETE = 4;

	@RealObject
	private MmsPlayer player;
	private Object self;
	private int bufferTime;
	private boolean prepared, playing;

	@Implementation
	protected void loadNativeLibraryIfNeeded(Context context) {
	}

	@Implementation
	protected void native_setup(String libraryPath, String filePath, int bufferTimeInSeconds, Object self, int sdk,
			String sn) {
		this.self = self;
		bufferTime = bufferTimeInSeconds;
		ReflectionHelpers.setField(player, "mNativeContext", 1);
	}

	@Implementation
	protected void native_set_buffer_time(int bufferTimeInSeconds) {
		bufferTime = bufferTimeInSeconds;
	}

	@Implementation
	protected void native_set_data_source(String url) {
		prepared = false;
	}

	@Implementation
	protected void native_prepare_async() {
		prepared = true;
		post(PREPARED, 0, 0);
	}

	/** Fills its buffer (bufferTime seconds) and plays. */
	@Implementation
	protected void native_start() {
		if (prepared) {
			playing = true;
			post(BUFFERING_UPDATE, bufferTime, bufferTime);
			post(BUFFERING_COMPLETE, 0, 0);
		}
	}

	@Implementation
	protected boolean native_is_playing() {
		return playing;
	}

	@Implementation
	protected MmsPlayer.MediaInfo native_get_media_info() {
		return new MmsPlayer.MediaInfo("asf", "wmav2", 64000);
	}

	@Implementation
	protected void native_reset() {
		prepared = playing = false;
	}

	@Implementation
	protected void native_release() {
		prepared = playing = false;
		ReflectionHelpers.setField(player, "mNativeContext", 0);
	}

	private void post(int what, int arg1, int arg2) {
		ReflectionHelpers.callStaticMethod(MmsPlayer.class, "postEventFromNative",
				ClassParameter.from(Object.class, self), ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
				ClassParameter.from(Object.class, null));
	}
}
