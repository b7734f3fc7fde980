/*
 * Stops the player, media and MMS background services from the given activity.
 */
package com.albetec.vlook.data;

import android.app.Activity;
import android.content.Intent;

import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.service.PlayerService;

public class CloseServiceData {
	/**
	 * Each service gets its own explicit intent, and stopService is called on all three whether or
	 * not each one is running.
	 */
	public static void closeVideo(Activity activity)
	{
		Intent myradio = new Intent(activity, PlayerService.class);
		Intent media = new Intent(activity, MediaService.class);
		Intent radio = new Intent(activity, MmsService.class);
	    activity.stopService(myradio);
	    activity.stopService(media);
	    activity.stopService(radio);
	}
}
