/*
 * Formats a duration in milliseconds as minutes and seconds.
 */
package com.albetec.vlook.utilsVlook;

public class MediaUtil {

	// 毫秒转为 mm:ss
	public static String formatTime(int time) {
		// Negatives clamp to 0. 125000 ms gives "02:05", and minutes are not capped, so 3700000 ms
		// gives "61:40".
		int seconds = Math.max(time, 0) / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
