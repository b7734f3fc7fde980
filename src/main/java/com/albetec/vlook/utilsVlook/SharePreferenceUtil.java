/*
 * Wraps one private SharedPreferences file, chosen by name at construction, with typed getters and
 * setters for profile data, push ids, notification switches, last-refresh times and the playing
 * radio station. Each setter writes through the one shared editor and commits at once, so every
 * value is saved synchronously on its own. Getters return the stored value or a fixed default.
 */
package com.albetec.vlook.utilsVlook;

import android.content.Context;
import android.content.SharedPreferences;

// 常用偏好设置的公共类
public class SharePreferenceUtil {
	private SharedPreferences sp;
	/**
	 * Created once in the constructor and reused by all setters; each commit writes every change
	 * queued on it so far.
	 */
	private SharedPreferences.Editor editor;
	// 消息提示key值
	public static final String MESSAGE_NOTIFY_KEY = "message_notify";
	// 消息提示音key值
	public static final String MESSAGE_SOUND_KEY = "message_sound";
	// 显示头像key值
	public static final String SHOW_HEAD_KEY = "show_head";

	/**
	 * Plain in-memory fields that no method here reads or writes; getUid and setUid use the stored
	 * "uid" entry instead.
	 */
	public String uid = "", guest = "", nickname = "";// 用户uid、游客identifier,
														// 昵称

	/**
	 * 存储在SharedPreferences中的数据
	 */
	public SharePreferenceUtil(Context context, String name) {
		// MODE_PRIVATE limits the file to this app. Instances built with the same name share the
		// same stored data.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	// 设置用户uid
	public void setUid(String _uid) {
		editor.putString("uid", _uid);
		editor.commit();
	}

	public String getUid() {
		return sp.getString("uid", "");
	}
	
	// 设置百度用户UserId
	public void setBaiduUserId(String _userId) {
		editor.putString("baiduuserId", _userId);
		editor.commit();
	}

	public String getBaiduUserId() {
		return sp.getString("baiduuserId", "");
	}
	
	// 设置百度推送ChannelId
	public void setChannelId(String _ChannelId) {
		editor.putString("ChannelId", _ChannelId);
		editor.commit();
	}

	public String getChannelId() {
		return sp.getString("ChannelId", "");
	}
	
	// 设置XGTokenId
	public void setXGTokenId(String _ChannelId) {
		editor.putString("XGTokenId", _ChannelId);
		editor.commit();
	}

	/**
	 * Reads the key written by setXGTokenId and returns "" when none is stored.
	 */
	public String XGTokenId() {
		return sp.getString("XGTokenId", "");
	}
	
	// 设置真实姓名
	public void setTrueName(String _truename) {
		editor.putString("truename", _truename);
		editor.commit();
	}

	public String getTrueName() {
		return sp.getString("truename", "");
	}

	// 设置昵称
	public void setNick(String _nick) {
		editor.putString("nick", _nick);
		editor.commit();
	}

	public String getNick() {
		// Unlike most getters here, this falls back to placeholder text rather than "" when no
		// nick has been stored.
		return sp.getString("nick", "该同学太懒没有留下东西");
	}

	// 设置个性签名
	public void setSign(String _sign) {
		editor.putString("sign", _sign);
		editor.commit();
	}

	public String getSign() {
		return sp.getString("sign", "个性签名");
	}
	
	// 获取头像
	public String getHeadIcon() {
		return sp.getString("headIcon", "");
	}

	// 设置头像地址
	public void setHeadIcon(String _headIcon) {
		editor.putString("headIcon", _headIcon);
		editor.commit();
	}
	

	// 设置Tag
	public void setTag(String _tag) {
		editor.putString("tag", _tag);
		editor.commit();
	}

	public String getTag() {
		return sp.getString("tag", "");
	}

	// 获取是否消息提示公共方法
	public boolean getMsgNotify() {
		// Notifications default to off, while sound and head display below default to on when
		// never set.
		return sp.getBoolean(MESSAGE_NOTIFY_KEY, false);
	}

	// 设置是否消息提示
	public void setMsgNotify(boolean flag) {
		editor.putBoolean(MESSAGE_NOTIFY_KEY, flag);
		editor.commit();
	}

	// 获取是否保存密码公共方法
	public boolean getSavePassword() {
		return sp.getBoolean("issave", false);
	}

	// 设置是否保存密码
	public void setSavePassword(boolean flag) {
		editor.putBoolean("issave", flag);
		editor.commit();
	}

	// 获取是否消息提示音公共方法
	public boolean getMsgSound() {
		return sp.getBoolean(MESSAGE_SOUND_KEY, true);
	}

	// 设置是否消息提示音
	public void setMsgSound(boolean flag) {
		editor.putBoolean(MESSAGE_SOUND_KEY, flag);
		editor.commit();
	}

	// 获取是否显示头像公共方法
	public boolean getShowHead() {
		return sp.getBoolean(SHOW_HEAD_KEY, true);
	}

	// 设置是否显示头像
	public void setShowHead(boolean flag) {
		editor.putBoolean(SHOW_HEAD_KEY, flag);
		editor.commit();
	}

	// 设置首页选择项
	public void setAppMainSelect(String _error_code) {
		editor.putString("appmainselect", _error_code);
		editor.commit();
	}
	
	// 获取首页选择项
	public String getAppMainSelect() {
		return sp.getString("appmainselect", "");
	}

	// 设置首页选择的街道
	public void setAppMainstreet(String _location) {
		editor.putString("appmainselectstreet", _location);
		editor.commit();
	}
	
	// 获取首页选择的街道
	public String getAppMainSelectstreet() {
		return sp.getString("appmainselectstreet", "");
	}
	
	// 设置上次定位时间
	public void setTimeLoaction(String _time) {
		// Times are stored as the strings given, with no format check.
		editor.putString("time_location", _time);
		editor.commit();
	}

	/**
	 * 获取上次定位时间
	 */
	public String getTimeLoaction() {
		return sp.getString("time_location", "");
	}
	


	// 设置正在播放的电台标题
	public void setMyradioMusicTitle(String _imageres) {
		// Title, image, ID and URL each use their own key, so each is saved separately. They can
		// get out of step if only some of these setters are called.
		editor.putString("myradio_music_title", _imageres);
		editor.commit();
	}
	// 获取正在播放的电台背景图片
	public String getMyradioMusicImage() {
		return sp.getString("myradio_music_image", "");
	}
	

	// 设置正在播放的电台背景图片
	public void setMyradioMusicImage(String _imageres) {
		editor.putString("myradio_music_image", _imageres);
		editor.commit();
	}

	/**
	 * 获取正在播放的电台标题
	 */
	public String getMyradioMusicTitle() {
		return sp.getString("myradio_music_title", "");
	}
	
	// 设置正在播放的电台ID
	public void setMyradioMusicID(String _imageres) {
		editor.putString("myradio_music_id", _imageres);
		editor.commit();
	}
	// 获取正在播放的电台ID
	public String getMyradioMusicTD() {
		// Reads the same "myradio_music_id" key that setMyradioMusicID writes.
		return sp.getString("myradio_music_id", "");
	}
	
	// 设置正在播放的电台地址
	public void setMyradioMusicUrl(String _imageres) {
		editor.putString("myradio_music_url", _imageres);
		editor.commit();
	}

	/**
	 * 获取正在播放的电台地址
	 */
	public String getMyradioMusicUrl() {
		return sp.getString("myradio_music_url", "");
	}
	
	// 设置上次新闻时间
	public void setTimeNews(String _time) {
		editor.putString("time_news", _time);
		editor.commit();
	}

	/**
	 * 获取上次新闻时间
	 */
	public String getTimeNews() {
		return sp.getString("time_news", "");
	}

	// 设置上次DongMeng新闻时间
	public void setTimeDongMengNews(String _time) {
		// Uses a key separate from setTimeNews, so the two times are tracked independently.
		editor.putString("dongmeng_time_news", _time);
		editor.commit();
	}

	/**
	 * 获取上次DongMeng新闻时间
	 */
	public String getTimeDongMengNews() {
		return sp.getString("dongmeng_time_news", "");
	}
}
