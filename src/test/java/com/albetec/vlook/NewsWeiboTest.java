/*
 * Drives the Tencent Weibo screens under Robolectric: sign-in through the OAuth web page, the
 * station timeline, a post with its comment, repost and picture screens, the case with no token,
 * and the weibo_main gate. The tests use helpers inherited from NewsScreens (openAppCenter, open,
 * started, waitFor, toast) and the fake backend's tables in server.store, which they read to check
 * what the app stored. signedIn writes a token through TokenStore so that screens skip the sign-in
 * dialog. confirm accepts that dialog when no token is saved.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.OauthWebView.OAuthV2AuthorizeWebView;
import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.tweibo.DetialUserweiboinfo;
import com.albetec.vlook.tweibo.Lookimageview;
import com.albetec.vlook.tweibo.PingLunWeiBo;
import com.albetec.vlook.tweibo.UserWeibo;
import com.albetec.vlook.tweibo.weibo_main;
import com.albetec.vlook.tweibo.zhuanboweibo;
import com.albetec.vlook.ui.AppCenterActivity;
import com.albetec.vlook.utils.HttpUtils;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsWeiboTest extends NewsScreens {

	@Test
	public void tencentSignInStoresTheTokenAndOpensTheStationTimeline() throws Exception {
		// Tapping the Tencent Weibo entry while signed out shows the sign-in dialog. Confirming it
		// starts the OAuth page for a result with request code 2, and the test opens that page
		// with the same intent.
		AppCenterActivity center = openAppCenter();
		center.findViewById(R.id.appcenter_ttweibo).performClick();
		confirm();
		IntentForResult request = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(2, request.requestCode);
		OAuthV2AuthorizeWebView login = open(OAuthV2AuthorizeWebView.class, request.intent);

		// the sign-in page sends the browser on to the redirect uri with the token
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// The page's HTML is fetched directly with HttpUtils from the URL the WebView last loaded,
		// and the redirect target is taken from its location.replace("...") call, instead of
		// letting the page run in the WebView.
		Matcher to = Pattern.compile("location.replace\\(\"([^\"]+)\"").matcher(
				HttpUtils.httpGet(shadowOf(web).getLastLoadedUrl()));
		assertTrue(to.find());
		// Giving that URL to the WebViewClient stands for the browser navigating. The client must
		// claim it (return true), finish the page and store a token equal to the one the fake
		// server keeps in oauth_tokens.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to.group(1)));
		assertTrue(login.isFinishing());
		String token = server.store.find("oauth_tokens", null, null).get("access_token").toString();
		assertEquals(token, new TokenStore().getoauth(login).getAccessToken());

		// Robolectric does not deliver activity results on its own, so the sign-in page's result
		// code and intent are fed back to the app center. It then toasts and starts UserWeibo for
		// the station account weiborx910.
		shadowOf(center).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("登陆成功", toast());
		Intent timeline = started(center, UserWeibo.class);
		assertEquals("weiborx910", timeline.getStringExtra("FMID"));
		UserWeibo weibo = open(UserWeibo.class, timeline);
		final ListView list = (ListView) weibo.findViewById(R.id.myweibo_listView1);
		waitFor(() -> list.getAdapter() != null);
		// Four posts load for that account. Row 0 is rendered through the adapter to check its
		// title and source.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("南宁交通910", ((TextView) row.findViewById(R.id.myweibo_title)).getText().toString());
		assertEquals("来自：腾讯微博", ((TextView) row.findViewById(R.id.myweibo_souce)).getText().toString());

		// signed in, the entry goes straight to the timeline
		center.findViewById(R.id.appcenter_ttweibo).performClick();
		// started only passes if the next started activity is UserWeibo, which shows that the
		// saved token made the entry skip the dialog.
		started(center, UserWeibo.class);
	}

	@Test
	public void postShowsItsTextAndPictureAndTakesCommentsAndReposts() throws Exception {
		// A saved token lets the timeline load without any sign-in dialog.
		signedIn();
		UserWeibo weibo = open(UserWeibo.class, timeline());
		final ListView list = (ListView) weibo.findViewById(R.id.myweibo_listView1);
		waitFor(() -> list.getAdapter() != null);
		// Clicking item 0 opens the post's detail. It loads asynchronously, so the test waits for
		// the name before checking the text, source and the picture's drawable.
		list.performItemClick(null, 0, 0);
		DetialUserweiboinfo post = open(DetialUserweiboinfo.class, started(weibo, DetialUserweiboinfo.class));
		waitFor(() -> "南宁交通910".equals(text(post, R.id.detial_name)));
		assertEquals("【路况】民族大道会展路口往东方向车多缓行，请绕行竹溪大道。", text(post, R.id.detial_content));
		assertEquals("来自：腾讯微博", text(post, R.id.detial_souce));
		assertNotNull(((ImageView) post.findViewById(R.id.detial_contentimage)).getDrawable());

		post.findViewById(R.id.detial_pinglun).performClick();
		PingLunWeiBo comment = open(PingLunWeiBo.class, started(post, PingLunWeiBo.class));
		assertEquals("评论", text(comment, R.id.pinglun_title));
		// The first send has an empty box and must toast a failure. The second send, with text,
		// succeeds and closes the screen.
		comment.findViewById(R.id.pinglun_sendweibo).performClick();
		waitFor(() -> "评论失败".equals(toast()));
		((EditText) comment.findViewById(R.id.pinglun_editText1)).setText("已绕行，谢谢提醒");
		comment.findViewById(R.id.pinglun_sendweibo).performClick();
		waitFor(() -> "评论成功".equals(toast()));
		assertTrue(comment.isFinishing());

		post.findViewById(R.id.detial_zhuanbo).performClick();
		zhuanboweibo repost = open(zhuanboweibo.class, started(post, zhuanboweibo.class));
		// The repost screen reuses the comment screen's ids, and only its title differs.
		assertEquals("转播", text(repost, R.id.pinglun_title));
		((EditText) repost.findViewById(R.id.pinglun_editText1)).setText("转给大家");
		repost.findViewById(R.id.pinglun_sendweibo).performClick();
		waitFor(() -> "转播成功".equals(toast()));
		assertTrue(repost.isFinishing());
		// Opening the tester's own timeline (vlook_tester, the openid signedIn saved) shows the
		// repost first, read from the adapter's item map under origtext.
		UserWeibo mine = open(UserWeibo.class, new Intent().putExtra("FMID", "vlook_tester"));
		final ListView myList = (ListView) mine.findViewById(R.id.myweibo_listView1);
		waitFor(() -> myList.getAdapter() != null);
		assertEquals("转给大家", ((java.util.Map<?, ?>) myList.getAdapter().getItem(0)).get("origtext"));

		post.findViewById(R.id.detial_contentimage).performClick();
		Intent look = started(post, Lookimageview.class);
		// startsWith lets the picture URL passed to Lookimageview carry anything after the
		// server's avatar path.
		assertTrue(look.getStringExtra("imageviewpath").startsWith(ConfigUtils.baseurl + "static/avatar.png"));
		Lookimageview image = open(Lookimageview.class, look);
		final ImageView big = (ImageView) image.findViewById(R.id.lookingimageview);
		// The large image is only made visible once loaded. Tapping it closes the viewer.
		waitFor(() -> big.getVisibility() == View.VISIBLE);
		assertNotNull(big.getDrawable());
		big.performClick();
		assertTrue(image.isFinishing());
	}

	@Test
	public void withoutATokenTheTimelineAndAPostAreNotLoaded() throws Exception {
		// No token is saved here, so the timeline load fails with a toast.
		UserWeibo weibo = open(UserWeibo.class, timeline());
		waitFor(() -> "数据加载不成功，请重新加载！".equals(toast()));
		// Clearing the toast makes the next check see the detail screen's own toast rather than
		// the timeline's.
		ShadowToast.reset();
		open(DetialUserweiboinfo.class, new Intent());
		assertEquals("数据加载不成功，请重新加载！", toast());
	}

	@Test
	public void weiboGateOpensTheTimelineWhenSignedInElseAsksToSignIn() throws Exception {
		// With no token, weibo_main asks through the same dialog and starts sign-in with request
		// code 2.
		weibo_main gate = open(weibo_main.class, new Intent());
		confirm();
		IntentForResult request = shadowOf(gate).getNextStartedActivityForResult();
		assertEquals(2, request.requestCode);
		// the gate waits for the sign-in's result, then opens the timeline
		assertFalse(gate.isFinishing());
		// Rather than drive the web page, the test takes the OAuthV2 the gate sent, sets its
		// status to 0 and returns it with result code 2. The gate then toasts and opens UserWeibo.
		OAuthV2 oauth = (OAuthV2) request.intent.getSerializableExtra("oauth");
		oauth.setStatus(0);
		shadowOf(gate).receiveResult(request.intent, 2, new Intent().putExtra("oauth", oauth));
		assertEquals("登陆成功", toast());
		started(gate, UserWeibo.class);

		signedIn();
		// With a saved token, the gate forwards straight to the station timeline and finishes
		// itself.
		gate = open(weibo_main.class, new Intent());
		assertEquals("weiborx910", started(gate, UserWeibo.class).getStringExtra("FMID"));
		assertTrue(gate.isFinishing());
	}

	/**
	 * The intent opening the station account's timeline, shared by two tests.
	 */
	private static Intent timeline() {
		return new Intent(RuntimeEnvironment.getApplication(), UserWeibo.class).putExtra("FMID", "weiborx910");
	}

	/**
	 * Stands for a finished sign-in by saving an access token and openid through the same
	 * TokenStore the app reads.
	 */
	private static void signedIn() {
		OAuthV2 oauth = new TokenStore().getoauth(RuntimeEnvironment.getApplication());
		oauth.setAccessToken("token-of-vlook_tester");
		oauth.setOpenid("vlook_tester");
		new TokenStore().saveoauth(RuntimeEnvironment.getApplication(), oauth);
	}

	/** The user confirms the sign-in dialog. */
	private static void confirm() {
		// The message check makes sure the latest dialog is the sign-in prompt and not some other
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您需要登录腾讯微博账号，才能进行浏览、评论、转发微博！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog buttons hand their click to a Handler, so the main looper is idled to run
		// the listener and record the started sign-in activity before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the text of a TextView found on the given screen.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
