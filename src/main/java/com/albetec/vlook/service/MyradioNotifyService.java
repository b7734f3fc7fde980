/*
 * Shows or updates one ongoing radio notification under the id
 * MyRadioActivity.myradio_notify_flag, built from the extras of each start. onStartCommand sends a
 * start either to showNotification or, when the "close" extra is set, to stopSelf, and onDestroy
 * cancels that same id. The close button in the notification is a PendingIntent that starts this
 * service again with "close" true, so pressing it stops the service and so removes the
 * notification.
 */
package com.albetec.vlook.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.albetec.vlook.R;
import com.albetec.vlook.ui.MyRadioActivity;
import com.albetec.vlook.ui.MyRadioKLActivity;

/**
 * The ongoing MyRadio notification. Each start (extras title, is_play, host_id) updates it; tapping
 * it opens the host's radio screen, its close button or stopping the service removes it.
 */
public class MyradioNotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent there are no extras to read, so the start is ignored.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		if (intent.getBooleanExtra("close", false)) {
			stopSelf();
		} else {
			showNotification(intent.getStringExtra("title"),
					intent.getBooleanExtra("is_play", false), intent.getStringExtra("host_id"));
		}
		return START_NOT_STICKY;
	}

	private void showNotification(String title, boolean is_play, String host_id) {
		Notification notification = new Notification(android.R.drawable.ic_media_play,
				"MyRadio", System.currentTimeMillis());
		Intent intent = new Intent(this, MyRadioKLActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("host_id", host_id);
		// Read by MyRadioKLActivity.firstEnter: no automatic play when opened from here.
		intent.putExtra("is_notify", "1");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so a tap opens the host_id from the latest start.
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.myradio_notification_layout);
		views.setTextViewText(R.id.myradio_notification_layout_title, title);
		// While playing, the button shows the pause image; otherwise it shows the open image.
		views.setImageViewResource(R.id.myradio_notification_layout_open,
				is_play ? R.drawable.news_pause : R.drawable.news_open);
		Intent close = new Intent(this, MyradioNotifyService.class);
		close.putExtra("close", true);
		// This click restarts the service with "close" true, which onStartCommand turns into
		// stopSelf and then the cancel in onDestroy.
		views.setOnClickPendingIntent(R.id.myradio_notification_close,
				PendingIntent.getService(this, 0, close, PendingIntent.FLAG_UPDATE_CURRENT));
		notification.contentView = views;
		// FLAG_NO_CLEAR keeps the clear-all action from removing it, so it is taken away by the
		// cancel in onDestroy.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		// Reusing the same id makes each start replace the earlier notification rather than add a
		// new one.
		getManager().notify(MyRadioActivity.myradio_notify_flag, notification);
	}

	private NotificationManager getManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		getManager().cancel(MyRadioActivity.myradio_notify_flag);
		super.onDestroy();
	}
}
