/*
 * Opens the TrafficTextReport screen for a reported item by copying the item's id, uid, nickname
 * and a title into intent extras, along with a report type string.
 */
package com.albetec.vlook.dao;

import android.content.Context;
import android.content.Intent;

import com.albetec.vlook.ui.TrafficTextReport;

import java.util.Map;

public class ReportMessageDao {
	
	/**
	 * Static, and the caller chooses the report type; the item's title field is sent as
	 * report_title.
	 */
	public static void reportMessageText(Context context,Map<String, String> dataMap,String type){
		Intent intent = new Intent(context,TrafficTextReport.class);
		intent.putExtra("report_id", dataMap.get("id"));
		intent.putExtra("report_uid", dataMap.get("uid"));
		intent.putExtra("report_title", dataMap.get("title"));
		intent.putExtra("reportType", type);
		intent.putExtra("report_nickname", dataMap.get("nickname"));
		context.startActivity(intent);
	}
	
	/**
	 * Instance method: reportType is fixed to "5", and the item's content, not its title, is sent
	 * as report_title.
	 */
	public void reportLiuyanMessageText(Context context,Map<String, String> dataMap){
		Intent intent = new Intent(context,TrafficTextReport.class);
		intent.putExtra("report_id", dataMap.get("id"));
		intent.putExtra("report_uid", dataMap.get("uid"));
		intent.putExtra("report_title", dataMap.get("content"));
		intent.putExtra("reportType", "5");
		intent.putExtra("report_nickname", dataMap.get("nickname"));
		context.startActivity(intent);
	}
}
