/*
 * Host stand-in (Robolectric): the device's downloads for an app that keeps the legacy SD card
 * (target below Android 10), where a download may go to any folder of it; Robolectric allows only
 * the standard folders.
 */
package host;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@Implements(DownloadManager.Request.class)
public class LegacySdCardDownloads extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request request;

	@Override
	@Implementation
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		File dir = Environment.getExternalStoragePublicDirectory(dirType);
		dir.mkdirs();
		setDestinationFromBase(dir, subPath);
		return request;
	}
}
