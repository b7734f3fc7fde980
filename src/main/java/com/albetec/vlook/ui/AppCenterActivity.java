/*
 * Discovery tab that links to news, the dongmeng feed, maps, radio, voice help, Tencent and Sina
 * Weibo, radio messages and ask-way. On every resume, two background GETs send the stored
 * last-seen times to the server and show the returned counts as badges capped at "99+". The
 * Tencent Weibo entry reuses a stored OAuth token when one exists; otherwise it shows a login
 * dialog whose result returns through onActivityResult with request code 2. The voice entry stops
 * MmsService and then opens a speech recognizer, whose text MainUtil.startActivitys maps to a
 * screen.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.AppManager;
import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.OauthWebView.OAuthV2AuthorizeWebView;
import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.tweibo.UserWeibo;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.OneKeyExit;
import com.albetec.vlook.utils.UIHelper;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.albetec.vlook.utilsVlook.IntentUtils;
import com.albetec.vlook.utilsVlook.MainUtil;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCenterActivity extends BaseActivity {
	/**
	 * Created in initViewtitle and read by pressAgainExit to detect a second Back press within the
	 * OneKeyExit window.
	 */
	private OneKeyExit exit;// 退出函数接口
	private ImageView newsImageView;
	private TextView isNewMessageTv;

	private LinearLayout mDongMentLayout;
	private ImageView dongMengIv;
	private TextView dongMengTv;

	/**
	 * Built on the first LoginTecent call and shown again on later calls.
	 */
	private AlertDialog.Builder Tecentbuilder;
	/**
	 * Set by checkTecentOauth before the login dialog sends it to the authorize web view, and
	 * replaced by the object that onActivityResult receives.
	 */
	private OAuthV2 oAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appcenter);
		this.initViewtitle();
		this.myFindViewById();
		this.myOnClickLisenter();
	}

	@Override
	protected void onResume() {
		// Both badge requests run on every resume, so returning from a sub-screen queries the
		// counts again; their results arrive on the UI thread later.
		this.initXinWenData();
		this.initDongMengData();
		super.onResume();
	}

	@Override
	public void initViewtitle() {
		super.initViewtitle();
		head_title.setText("发现");
		exit = new OneKeyExit();
	}

	private void myFindViewById() {
		newsImageView = (ImageView) findViewById(R.id.appcenter_news_image);
		isNewMessageTv = (TextView) findViewById(R.id.appcenter_news_isnew_tt);
		mDongMentLayout = (LinearLayout) findViewById(R.id.appcenter_layout_news_dongmeng);
		dongMengIv = (ImageView) findViewById(R.id.appcenter_iv_dongmeng_news_image);
		dongMengTv = (TextView) findViewById(R.id.appcenter_tv_dongmeng_news_isnew);
	}

	private void myOnClickLisenter() {
		findViewById(R.id.appcenter_news).setOnClickListener(this);
		findViewById(R.id.appcenter_layout_news_dongmeng).setOnClickListener(
				this);
		findViewById(R.id.appcenter_maps).setOnClickListener(this);
		findViewById(R.id.appcenter_radio).setOnClickListener(this);
		findViewById(R.id.appcenter_speakhelp).setOnClickListener(this);
		findViewById(R.id.appcenter_ttweibo).setOnClickListener(this);
		findViewById(R.id.appcenter_sina).setOnClickListener(this);
		findViewById(R.id.appcenter_message).setOnClickListener(this);
		findViewById(R.id.appcenter_askway).setOnClickListener(this);

	}

	/**
	 * 请求服务器，获取新闻是否有新内容
	 */
	private void initXinWenData() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The timestamp from getSpUtil().getTimeNews() is sent as lasttime.
				String pathString = ConfigUtils.baseurl
						+ "index.php?c=news&m=latest_one"
						+ "&lasttime="
						+ MyApplication.getInstance().getSpUtil()
								.getTimeNews();
				return HttpUtils.httpGet(pathString);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					Map<String, String> map = new HashMap<String, String>();
					// Common.str2mapstr parses the body; an empty map leaves the image and badge
					// as they were. "thumb" supplies the image URL and "count" the number shown.
					map = Common.str2mapstr(result);
					if (!map.isEmpty()) {
						ImageLoader.getInstance().displayImage(
								map.get("thumb"), newsImageView,
								ImageLoaderHelper.getDisplayTalkImageOptions());

						// A count of 0 hides the badge. For example, 150 shows "99+" and 42 shows
						// "42".
						int num = Integer.valueOf(map.get("count"));
						if (num == 0) {
							isNewMessageTv.setVisibility(View.GONE);
						} else {
							isNewMessageTv.setVisibility(View.VISIBLE);
							if (num > 99) {
								isNewMessageTv.setText("99+");
							} else {
								isNewMessageTv.setText(num + "");
							}
						}

						super.onPostExecute(result);
					}
				}
			}
		}.execute();
	}

	/**
	 * 请求服务器，获取动梦是否有新内容
	 */
	private void initDongMengData() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String pathString = ConfigUtils.baseurl
						+ "index.php?c=dm_news&m=latest_news_count"
						+ "&lasttime="
						+ MyApplication.getInstance().getSpUtil()
								.getTimeDongMengNews();
				return HttpUtils.httpGet(pathString);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map = Common.str2map(result);
					if (!map.isEmpty()) {
						// The value is compared with Boolean true, so the entry appears only when
						// the parsed "isuse" is a Boolean true; any other value hides the whole
						// layout.
						if (map.get("isuse").equals(true)) {
							mDongMentLayout.setVisibility(View.VISIBLE);
							dongMengTv.setText(map.get("title").toString());
							// num is parsed from the value's string form, and the same 0 / "99+"
							// rule as for news applies.
							int num = Integer.valueOf(map.get("num")
									.toString());
							if (num == 0) {
								dongMengTv.setVisibility(View.GONE);
							} else {
								dongMengTv.setVisibility(View.VISIBLE);
								if (num > 99) {
									dongMengTv.setText("99+");
								} else {
									dongMengTv.setText(num + "");
								}
							}
						} else {
							mDongMentLayout.setVisibility(View.GONE);
						}

						super.onPostExecute(result);
					}
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.appcenter_news:
			Intent newsIntent = new Intent(AppCenterActivity.this,
					NewsActivity.class);
			startActivity(newsIntent);
			break;

		case R.id.appcenter_layout_news_dongmeng:
			Intent dongmentintent = new Intent(AppCenterActivity.this,
					DongMentActivity.class);
			startActivity(dongmentintent);
			break;
		case R.id.appcenter_radio:
			Intent intent2 = new Intent(AppCenterActivity.this,
					RadioActivity.class);
			startActivity(intent2);
			break;
		case R.id.appcenter_speakhelp:
			Intent intent = new Intent(this, MmsService.class);
			this.stopService(intent);
			startRecognizer();

			break;

		case R.id.appcenter_maps:
			Intent intent3 = new Intent(AppCenterActivity.this,
					MapsActivity.class);
			startActivity(intent3);
			break;
		case R.id.appcenter_askway:
			// Ask-way needs a logged-in user, so an empty uid routes to Login instead.
			if (MyApplication.getInstance().uid.isEmpty()) {
				Intent loginIntent = new Intent(AppCenterActivity.this,
						Login.class);
				startActivity(loginIntent);
			} else {
				Intent askWayIntent = new Intent(AppCenterActivity.this,
						AskWay.class);
				startActivity(askWayIntent);
			}
			break;
		case R.id.appcenter_message:
			Intent messageIntent = new Intent(AppCenterActivity.this,
					RadioMessage.class);
			messageIntent.putExtra("radio", "name_910");
			startActivity(messageIntent);
			break;
		case R.id.appcenter_sina:
			IntentUtils.startActivity(AppCenterActivity.this,
					SinaWeiBoActivity.class);
			break;
		case R.id.appcenter_ttweibo:
			if (checkTecentOauth()) {
				Intent twIntent = new Intent(AppCenterActivity.this,UserWeibo.class);
				twIntent.putExtra("FMID", "weiborx910");
				startActivity(twIntent);
			} else {
				LoginTecent();
			}
			break;
		case R.id.header_upload:
			Intent setting = new Intent(this, SettingActivity.class);
			startActivity(setting);
			break;
		case R.id.goback:
			UIHelper.showHome(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 检测是否已经登录腾讯微博
	 */
	private boolean checkTecentOauth() {
		// oAuth is first reset to a fresh object built with the ConfigUtils credentials, so the
		// login dialog has one to send; a stored token then replaces it.
		oAuth = new OAuthV2(ConfigUtils.redirectUri);
		oAuth.setClientId(ConfigUtils.clientId);
		oAuth.setClientSecret(ConfigUtils.clientSecret);
		boolean isauth = false;
		TokenStore store = new TokenStore();
		if (store.getoauth(this).getAccessToken() != null) {
			oAuth = store.getoauth(this);
			isauth = true;
		}
		return isauth;
	}

	/**
	 * 登录腾讯微博
	 */
	private void LoginTecent() {
		// Because the builder is kept, its confirm listener reads the oAuth field at click time
		// and sends whichever object checkTecentOauth set most recently.
		if (null == Tecentbuilder) {
			Tecentbuilder = new AlertDialog.Builder(AppCenterActivity.this);
			Tecentbuilder.setIcon(R.drawable.tencentweibo_icon);
			Tecentbuilder.setTitle("登录");
			Tecentbuilder.setMessage("您需要登录腾讯微博账号，才能进行浏览、评论、转发微博！");
			Tecentbuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(AppCenterActivity.this,
							OAuthV2AuthorizeWebView.class);// 腾讯微博用户登录Activity
					intent.putExtra("oauth", oAuth);
					startActivityForResult(intent, 02);
				}
			});
			Tecentbuilder.setNegativeButton("取消", null);
			Tecentbuilder.show();
		} else {
			Tecentbuilder.show();
		}
	}

	// 腾讯微博登录返回（同 weibo_main）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the 02 used in LoginTecent. On failure only a toast is shown and
		// this tab stays open, unlike weibo_main, which finishes.
		if (requestCode == 2 && resultCode == 2) {
			// Reads the same "oauth" key under which the authorize screen was given the object.
			oAuth = (OAuthV2) data.getSerializableExtra("oauth");
			if (oAuth.getStatus() == 0) {
				toast("登陆成功");
				Intent twIntent = new Intent(AppCenterActivity.this, UserWeibo.class);
				twIntent.putExtra("FMID", "weiborx910");
				startActivity(twIntent);
			} else {
				toast("登陆失败！");
			}
		}
	}

	// 语音识别
	RecognizerDialogListener recognizeListener = new RecognizerDialogListener() {
		// voiceString gathers text across onResults calls until onEnd; liststrings is loaded once,
		// when the listener is created.
		String voiceString = "";
		List<String[]> liststrings = MainUtil.getVoiceWords();

		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			for (int i = 0; i < results.size(); i++) {
				voiceString += results.get(i).text;
			}

		}

		@Override
		public void onEnd(SpeechError error) {
			if (error != null) {
				LogHelper.w(error.toString());
			} else {
				// A return of 0 from MainUtil.startActivitys means no screen matched the
				// recognized text, which triggers the not-found toast.
				int num = MainUtil.startActivitys(AppCenterActivity.this,
						voiceString);
				if (num == 0) {
					toast("没有找到您要的内容。");
				}

			}
			// Cleared after every end, ready for the next recognition.
			voiceString = "";
		}
	};

	public void startRecognizer() {
		RecognizerDialog isrDialog = new RecognizerDialog(this,
				ConfigUtils.iflyCode);
		// Uses the "sms" engine with vad_bos=2000 as its parameter string, and routes results to
		// recognizeListener.
		isrDialog.setEngine("sms", "vad_bos=2000", null);
		isrDialog.setListener(recognizeListener);
		isrDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: it calls MainTabActivity.selectTab instead of closing this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 MainTabActivity.selectTab();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Exits the whole app through AppManager only when OneKeyExit reports an earlier press in its
	 * window; otherwise it shows a toast and starts the one-second window.
	 */
	private void pressAgainExit() {
		if (exit.isExit()) {
			AppManager.getAppManager().AppExit(this);
		} else {
			Toast.makeText(getApplicationContext(), "再按一次返回键退出微路",
					Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}
}
