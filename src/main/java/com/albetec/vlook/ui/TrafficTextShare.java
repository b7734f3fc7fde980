/*
 * Offers share targets for a piece of text handed over in the launching intent, with an optional
 * image path. Each target button passes the text to the matching ShareUtils method and then closes
 * the screen. The auth button starts authorization and leaves the screen open. Cancel, and any
 * touch that no child view consumes, simply finish the activity.
 */
package com.albetec.vlook.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.albetec.vlook.R;
import com.albetec.vlook.utils.StringUtils;
import com.albetec.vlook.utilsVlook.ShareUtils;

public class TrafficTextShare extends BaseActivity{
	ShareUtils shareUtils;
	String sharetext; 
	/**
	 * Starts empty so ShareQQ receives "" rather than null when the intent has no shareImagePath
	 * extra.
	 */
	String shareImage="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharetraffictext);
		initView();
	}
	@Override
	public void initView(){
		findViewById(R.id.share_wechat).setOnClickListener(this);
		findViewById(R.id.share_wechatconments).setOnClickListener(this);
		findViewById(R.id.share_sinaweibo).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_tweibo).setOnClickListener(this);
		findViewById(R.id.share_email).setOnClickListener(this);
		findViewById(R.id.share_oauth).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
		sharetext=getIntent().getStringExtra("sharetext");
		if(getIntent().getStringExtra("shareImagePath")!=null){
			shareImage=getIntent().getStringExtra("shareImagePath");
		}
		// ShareUtils is built with this activity after the extras are read; onClick depends on it
		// being set here.
		shareUtils=new ShareUtils(this);
	}
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.share_wechat:
			shareUtils.ShareWeChat(this.sharetext);
			finish();
			break;
		case R.id.share_wechatconments:
			shareUtils.ShareWeChatMonmonts(sharetext);
			finish();
			break;
		case R.id.share_sinaweibo:
			// Only the Sina Weibo target passes the text through toCaptureString with a limit of
			// 140; the other targets get it unchanged.
			String content =  StringUtils.toCaptureString(sharetext, 140);
			shareUtils.ShareSinaWeiBo(content);
			finish();
			break;
		case R.id.share_qq:
			shareUtils.ShareQQ(sharetext, shareImage);
			finish();
			break;
		case R.id.share_tweibo:
			shareUtils.ShareTencentWeiBo(sharetext);	
			finish();
			break;
		case R.id.share_email://邮件
			shareUtils.ShareEmail(sharetext);
			finish();
			break;
		case R.id.share_oauth://验证
			// This case does not call finish, so the screen stays up while authorization runs.
			shareUtils.getAuth();
			break;
		case R.id.share_cancel:
			finish();
			break;
		}
	}
	/**
	 * Touches that reach the activity itself, such as taps outside the buttons, close the screen
	 * before default handling runs.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	};
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	

}
