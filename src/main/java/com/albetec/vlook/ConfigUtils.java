/*
 * Holds app-wide constants: the server root that request paths are appended to, the preferences
 * file name, the SD-card cache folder and the file names kept in it, and the Tencent Weibo OAuth
 * settings that TokenStore reads.
 */
package com.albetec.vlook;

import android.os.Environment;

/**
 * 全局配置
 */
public final class ConfigUtils {

	// 服务器根地址，以"/"结尾；系统属性 vlook.baseurl 可指向别的服务器
	public static final String baseurl = System.getProperty("vlook.baseurl", "http://127.0.0.1:8910/vroad/");
	// SharedPreferences 文件名
	public static final String Apk = "vlook";
	// SD卡上的缓存目录（相对SD卡根目录）
	public static final String cachePath = "/vlook/";
	/**
	 * Built once when the class loads from the external storage root plus cachePath, so it ends in
	 * a slash and file names such as avatar can be appended directly.
	 */
	public static final String SDcardPath = Environment.getExternalStorageDirectory().getPath() + cachePath;
	public static final String apkName = "vlook.apk";
	// 讯飞语音
	public static final String iflyCode = "appid=vlook";
	// 腾讯微博 OAuth2
	public static final String redirectUri = "http://www.baidu.com";
	public static final String clientId = "YOUR_CLIENT_ID";
	public static final String clientSecret = "YOUR_CLIENT_SECRET";
	// 拍照、相册图片及头像文件名（在 SDcardPath 下）
	public static final String cameraimagepath = "camera.jpg";
	public static final String pickimagepath = "pick.jpg";
	public static final String avatar = "avatar.jpg";
	public static final String avatar_three_party = "avatar_three_party.jpg";
}
