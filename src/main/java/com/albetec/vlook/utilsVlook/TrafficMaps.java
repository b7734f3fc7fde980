/*
 * Turns "longitude,latitude" text into Baidu GeoPoint objects in micro-degrees and measures the
 * distance between points with DistanceUtil. str2point parses one coordinate and str2points parses
 * a space-separated path. getClickLineId runs each line's "path" through str2points and picks the
 * line whose vertex is nearest the tapped point. addDistance and addMapDistance run both ends
 * through str2point and render the gap as metres or kilometres.
 */
package com.albetec.vlook.utilsVlook;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.albetec.vlook.utils.LogHelper;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 道路交通地图工具类
 */
public class TrafficMaps {

	/**
	 * 根据坐标字符串生成坐标组
	 * 
	 * @param string
	 *            string类型的坐标数据,使用空格分隔,使用","号分隔经纬度
	 * @return 传入的坐标数据,不足两个坐标时返回null
	 */
	public static GeoPoint[] str2points(String string) {
		GeoPoint[] pts = null;
		String keys = string.trim();
		String[] pairs = keys.split(" ");
		// A lone coordinate gives null rather than a one-point array. A token without a comma,
		// including the empty token left by two spaces in a row, throws
		// ArrayIndexOutOfBoundsException.
		if (pairs.length > 1) {
			pts = new GeoPoint[pairs.length];
			for (int i = 0; i < pairs.length; i++) {
				String[] points = pairs[i].split(",");
				double lg, gd;
				// The second field (latitude) goes first into GeoPoint, and scaling by 1E6 then
				// casting truncates, so "120.5,30.25" becomes GeoPoint(30250000, 120500000).
				lg = Double.parseDouble(points[1]) * 1E6;
				gd = Double.parseDouble(points[0]) * 1E6;
				pts[i] = new GeoPoint((int) lg, (int) gd);
			}
		}
		return pts;
	}

	public static GeoPoint str2point(String string) {
		GeoPoint pt = new GeoPoint(22829952, 108346630);

		// Text shorter than three characters keeps the fixed default point instead of being
		// parsed.
		if (string.length() < 3) {
		} else {

			String[] points = string.split(",");
			double lg, gd;
			lg = Double.parseDouble(points[1]) * 1E6;
			gd = Double.parseDouble(points[0]) * 1E6;
			pt = new GeoPoint((int) lg, (int) gd);
		}
		return pt;
	}

	/**
	 * 查找距离点击位置最近(150米以内)的线路id
	 * 
	 * @param sourcePoint
	 * @param lineData
	 * @return
	 */
	public static String getClickLineId(GeoPoint sourcePoint, List<Map<String, String>> lineData) {
		GeoPoint startPoint = str2point("108.346630,22.829952");
		GeoPoint endPoint = str2point("108.345630,22.829952");
		LogHelper.w(DistanceUtil.getDistance(startPoint, endPoint) + "米");
		// Only vertices strictly closer than 150 metres count, and each hit lowers the bar; if
		// none qualifies, the result is the empty string.
		double shortestDistance = 150;
		double tempdistance = 0;
		String returnId = "";
		for (Map<String, String> mapTemp : lineData) {
			GeoPoint[] pts = str2points(mapTemp.get("path"));
			if (pts == null) {
				continue;
			}
			for (GeoPoint point : pts) {
				// Every vertex of every line is tested, so the id belongs to the single closest
				// vertex overall; when two distances are equal, the first one found wins.
				if ((tempdistance = DistanceUtil.getDistance(sourcePoint, point)) < shortestDistance) {
					shortestDistance = tempdistance;
					returnId = mapTemp.get("id");
				}
			}
		}
		return returnId;
	}

	/**
	 * 列表添加距离
	 * 
	 * @param Mylonglat
	 * @param lineData
	 * @return
	 */

	public static List<Map<String, String>> addDistance(String Mylonglat, List<Map<String, String>> lineData) {
		// Null or empty input returns the list untouched.
		if (Mylonglat == null || lineData == null || Mylonglat.isEmpty() || lineData.isEmpty()) {
		} else {
			GeoPoint startPoint = TrafficMaps.str2point(Mylonglat);
			DecimalFormat df = new DecimalFormat("#.#");
			for (int i = 0; i < lineData.size(); i++) {
				Map<String, String> mapTemp = lineData.get(i);
				if (!mapTemp.get("longlat").isEmpty()) {
					GeoPoint endPoing = TrafficMaps.str2point(mapTemp.get("longlat"));
					// The distance is truncated to whole metres: 999 gives "999米", and 1234 gives
					// "1.2千米" through the #.# pattern.
					int tempdistance = (int) DistanceUtil.getDistance(startPoint, endPoing);
					String distance = tempdistance + "米";
					if (tempdistance >= 1000) {
						distance = df.format(tempdistance / 1000.0) + "千米";
					}
					if (distance.equals("米")) {
						mapTemp.put("distance", "未知");
					} else {
						mapTemp.put("distance", distance);
					}
					// The map is updated in place, so anyone holding the list sees the new
					// "distance" key.
					lineData.set(i, mapTemp);
				}
			}
		}
		return lineData;
	}

	/**
	 * 地图上添加距离
	 */

	public static String addMapDistance(String Mylonglat, String longlat) {
		String distance;

		// Uses the same formatting as addDistance but returns the text, with "未知" for null or
		// empty coordinates.
		if (Mylonglat == null || longlat == null) {
			distance = "未知";
		} else {
			if (Mylonglat.isEmpty() || longlat.isEmpty()) {
				distance = "未知";
			} else {
				GeoPoint startPoint = TrafficMaps.str2point(Mylonglat);
				DecimalFormat df = new DecimalFormat("#.#");

				GeoPoint endPoing = TrafficMaps.str2point(longlat);
				int tempdistance = (int) DistanceUtil.getDistance(startPoint, endPoing);
				distance = tempdistance + "米";
				if (tempdistance >= 1000) {
					distance = df.format(tempdistance / 1000.0) + "千米";
				}
				if (distance.equals("米")) {
					distance = "未知" + "距离";
				}

			}
		}
		return distance;
	}
}
