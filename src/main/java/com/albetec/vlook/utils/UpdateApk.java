/*
 * Starts DownAPKService from the context given at construction. Each doNewVersionUpdate call
 * delivers another start command to that service.
 */
package com.albetec.vlook.utils;

import android.content.Context;
import android.content.Intent;

import com.albetec.vlook.service.DownAPKService;

/**
 * 新版本更新：下载 ConfigUtils.baseurl + ConfigUtils.apkName 并在下载完后安装，由 DownAPKService 完成。
 */
public class UpdateApk {

	private Context context;

	public UpdateApk(Context context) {
		this.context = context;
	}

	public void doNewVersionUpdate() {
		context.startService(new Intent(context, DownAPKService.class));
	}
}
