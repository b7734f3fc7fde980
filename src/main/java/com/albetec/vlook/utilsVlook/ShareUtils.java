/*
 * Wraps ShareSDK so screens can share a traffic text to WeChat, WeChat Moments, Sina Weibo,
 * Tencent Weibo, QQ and email, and can authorize or clear Weibo accounts. Each share method fills
 * a platform-specific ShareParams, attaches a listener and calls share, or hands off to showShare
 * for the one-key UI. The listeners only post integer codes to handler, which turns them into
 * toasts on the thread that created the object. The two dialog builders keep their Dialog in a
 * field so that button clicks can dismiss it after starting a share or an authorization.
 */
package com.albetec.vlook.utilsVlook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;

import java.util.HashMap;

public class ShareUtils {
	/**
	 * Used for platform lookups, toasts and the getAuth dialog; the instance built by getInstance
	 * holds the application context.
	 */
	Context context;
	/**
	 * Filled lazily by getInstance, which returns nothing, so callers reach the shared object
	 * through this field.
	 */
	static ShareUtils	mShareUtils;
	Dialog	shareDialog;
	Dialog	ShareWeChatDialog;
	private static HashMap<String, Object>	reqMap;

	public ShareUtils(Context _context) {
		// initSDK runs on every construction, before any platform is looked up through this
		// object.
		ShareSDK.initSDK(_context);
		context = _context;
	}
	/**
	 * Creates the shared instance once and leaves it unchanged on later calls; because
	 * construction also builds handler, the first call must run on a thread that has a Looper.
	 */
	public	static	void	getInstance()	{
		if(mShareUtils == null)	{
			mShareUtils = new ShareUtils(MyApplication.getInstance().getApplicationContext());
		}
	}
	/**
	 * Sends the text to a WeChat chat under a fixed title prefix; results go to
	 * WeChatShareCallback rather than listener.
	 */
	public	void	ShareWeChat(String traffictitle)	{
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.shareType = 1;
		sp.title = "微路分享： ";
		sp.text = traffictitle;
	
		Platform  platform = ShareSDK.getPlatform(Wechat.NAME);
		platform.setPlatformActionListener(new WeChatShareCallback());
		platform.share(sp);
	}
	//朋友圈分享
	public	void	ShareWeChatMonmonts(String traffictitle)	{
		// Same parameters as ShareWeChat but for Moments, and here the platform is looked up
		// through the stored context.
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = "微路分享： ";
		sp.text = traffictitle+ "";
		sp.shareType =1;
		Platform platform = ShareSDK.getPlatform(context, WechatMoments.NAME);
		platform.setPlatformActionListener(new WeChatShareCallback());
		platform.share(sp);
	}

	//新浪微博分享
	public	void	ShareSinaWeiBo(String traffictitle)	{
		// Goes through the one-key UI in silent mode with Sina Weibo as the fixed target; results
		// reach handler through listener.
		showShare(true, SinaWeibo.NAME, traffictitle);
	}
	//新浪微博分享
	public	void	ShareSinaWeiBoNoInterface(String traffictitle, String imagepath)	{
		// Shares straight to Sina Weibo without the one-key UI; the image is attached only when
		// the path is neither null nor empty.
		SinaWeibo.ShareParams    sp = new SinaWeibo.ShareParams();
		sp.setTitle("路况分享：");
		sp.setText(traffictitle);
		if(imagepath != null && !imagepath.equals("")) {

			sp.setImagePath(imagepath);
		}
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new listener());
		weibo.share(sp);
	}
	//腾讯微博分享
	public	void	ShareTencentWeiBo(String traffictitle)	{
		// Same route as ShareSinaWeiBo, with Tencent Weibo as the fixed target.
		showShare(true, TencentWeibo.NAME, traffictitle);
	}
	//QQ分享
	public	void	ShareQQ(String text, String imagePath)	{

		// The text argument goes into titleUrl and imagePath into imageUrl; no text field is set
		// on these parameters.
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.title = "路况分享";
		sp.titleUrl = text;

		sp.imageUrl = imagePath;

		Platform  platform = ShareSDK.getPlatform(context, QQ.NAME);
		platform.setPlatformActionListener(new listener());
		platform.share(sp);
	}
	//EMail分享
	public	void	ShareEmail(String traffictitle)	{
		// Only the text is filled in before the parameters are handed to the Email platform.
		Platform.ShareParams sp = new TencentWeibo.ShareParams();
		sp.text = traffictitle;
		Platform platform = ShareSDK.getPlatform(context,Email.NAME);
		platform.setPlatformActionListener(new listener());
		platform.share(sp);
	}
	/**
	 * Result listener shared by the direct shares and showShare: an error posts 0, success posts 1
	 * and cancel posts 2, and handler shows a toast only for 0 and 1.
	 */
	public class listener	implements	PlatformActionListener	{


		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			handler.sendEmptyMessage(0);

			arg2.printStackTrace();

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			handler.sendEmptyMessage(1);


		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			handler.sendEmptyMessage(2);
		}


	}

	// 在showShare方法中执行分享
	private void showShare(boolean silent, String platform, String traffictitle) {
		// Configures one share session: the notification icon and text, the body, the silent flag
		// and, only when platform is non-null, a fixed target. Both callers pass true and a
		// platform name.
		final OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo, "路况分享！");
		// text是分享文本
		oks.setText(traffictitle);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setCallback(new listener());

			oks.show(context);

	}

	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so SDK callbacks
	 * end up showing their toasts on that thread. Codes 1 and 4 both mean success, 5 has its own
	 * message, and 2 and 3 match no case, so cancels show nothing.
	 */
	public	Handler  handler	=	new	Handler()	{
		@Override
		public	void	handleMessage(Message msg)	{
			super.handleMessage(msg);
			switch(msg.what)	{
			case	0:
				Toast.makeText(context, "分享失败",Toast.LENGTH_LONG).show();
				break;
			case	1:
				Toast.makeText(context, "分享成功",Toast.LENGTH_LONG).show();
				break;
			case	4:
				Toast.makeText(context, "分享成功",Toast.LENGTH_LONG).show();
				break;
			case	5:
				Toast.makeText(context, "目前您的微信版本过低或未安装微信，需要安装微信才能使用", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};





	/**
	 * Listener for the two WeChat shares: success posts 4, cancel posts 3, and errors post
	 * nothing, so a failed WeChat share shows no toast.
	 */
	public class WeChatShareCallback implements PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int action,HashMap<String, Object> arg2) {
			//分享成功
			handler.sendEmptyMessage(4);

		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
			handler.sendEmptyMessage(3);

		}



	}
	/**
	 * Builds a dialog with three rows: authorize Sina Weibo, authorize Tencent Weibo, and clear
	 * both accounts. Each click ends by dismissing shareDialog, which this method reassigns on
	 * every call.
	 */
	public	void	getAuth()	{
		shareDialog = new Dialog(context,R.style.MyDialogStyle);
		shareDialog.setCanceledOnTouchOutside(true);
		TextView textView = new TextView(context);
		textView.setText("新浪微博授权");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		textView.setGravity(Gravity.CENTER);
		Drawable drawable = context.getResources().getDrawable(R.drawable.logo_sinaweibo);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable,null,null,null);
		textView.setCompoundDrawablePadding(6);
		textView.setBackgroundResource(R.drawable.traffictext_share_bg);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
				// authorize starts the SDK login flow for the platform, and the dialog closes at
				// once without waiting for the result.
				sina.authorize();
				shareDialog.dismiss();

			}
		});

		TextView textView1 = new TextView(context);
		textView1.setText("腾讯微博授权");
		textView1.setTextColor(Color.WHITE);
		textView1.setTextSize(20);
		textView1.setGravity(Gravity.CENTER);
		Drawable drawable1 = context.getResources().getDrawable(R.drawable.logo_tencentweibo);
		drawable1.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		textView1.setCompoundDrawables(drawable1,null,null,null);
		textView1.setCompoundDrawablePadding(6);
		textView1.setBackgroundResource(R.drawable.traffictext_share_bg);
		textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Platform tecentWeibo = ShareSDK.getPlatform(context, TencentWeibo.NAME);
				tecentWeibo.authorize();
				shareDialog.dismiss();
			}
		});

		TextView textView2 = new TextView(context);
		textView2.setText("取消授权！");
		textView2.setTextColor(Color.WHITE);
		textView2.setTextSize(20);
		textView2.setGravity(Gravity.CENTER);
		textView2.setBackgroundResource(R.drawable.traffictext_share_bg);
		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// removeAccount runs only for platforms that report a valid authorization, and the
				// success toast is shown either way.
				Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
				if(sina.isValid()) {
					sina.removeAccount();
				}
				Platform tecentWeibo = ShareSDK.getPlatform(context, TencentWeibo.NAME);
				if(tecentWeibo.isValid()) {
					tecentWeibo.removeAccount();
				}
				Toast.makeText(context, "清除授权信息成功！", Toast.LENGTH_LONG).show();
				shareDialog.dismiss();

			}
		});

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(textView);
		linearLayout.addView(textView1);
		linearLayout.addView(textView2);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.title_back);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));



		shareDialog.setContentView(linearLayout);
		shareDialog.show();

	}
	/**
	 * Shows a translucent popup with WeChat and Moments buttons, aligned with the top edge of view
	 * on the screen. The context parameter hides the field inside this method, so the dialog and
	 * its views use the caller's context.
	 */
	public	void	shareWechatDialog(final	String traffictitle,final Context  context,View view)		{
		ShareWeChatDialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
		ShareWeChatDialog.setCanceledOnTouchOutside(true);
		int[]   location = new int[2];
		// getLocationOnScreen fills x then y. Only y is used, and the TOP|LEFT gravity below keeps
		// the popup at the left edge.
		view.getLocationOnScreen(location);
		int	y = location[1];
		TextView textView = new TextView(context);
		textView.setText("给微信");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		Drawable drawable = context.getResources().getDrawable(R.drawable.traffictext_wechat_icon);
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable,null,null,null);
		textView.setBackgroundResource(R.drawable.traffictext_share_bg);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShareWeChat(traffictitle);
				ShareWeChatDialog.dismiss();

			}
		});

		TextView textView1 = new TextView(context);
		textView1.setText("给朋友圈");
		textView1.setTextColor(Color.WHITE);
		textView1.setTextSize(20);

		Drawable drawable1 = context.getResources().getDrawable(R.drawable.traffictext_wechatmon_icon);
		drawable1.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		textView1.setCompoundDrawables(drawable1,null,null,null);
		textView1.setBackgroundResource(R.drawable.traffictext_share_bg);
		textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareWeChatMonmonts(traffictitle);
				ShareWeChatDialog.dismiss();
			}
		});

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(textView);
		linearLayout.addView(textView1);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// A touch on the row itself dismisses the popup, and returning false leaves the event
		// unconsumed.
		linearLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ShareWeChatDialog.dismiss();
				return false;
			}
		});

		Window windows = ShareWeChatDialog.getWindow();
		windows.setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams layoutParams = windows.getAttributes();
		layoutParams.y = y ;
		// The height of 200 is in pixels, not density-independent units.
		layoutParams.height = 200;
		windows.setAttributes(layoutParams);
		ShareWeChatDialog.setContentView(linearLayout);
		ShareWeChatDialog.show();
	}
}
