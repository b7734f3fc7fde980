/*
 * Binds a list of chat messages, each a map of strings, to rows of a ListView. The current user's
 * messages are drawn on the right and everyone else's on the left. getView compares each message's
 * "uid" with app.uid and reuses rows through a ListItemView holder stored as the view's tag. It
 * then picks audio, image or text content from the lengths of the "audio" and "thumb" values.
 * Click listeners open an image preview or a user profile, or start MediaService with an audio
 * path. The audio listeners share this adapter's animation and icon fields with two static
 * handlers, and on a message whose what is 0 those handlers stop the running animation and put the
 * speaker icon back.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.ui.UserInfo;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkList extends BaseAdapter {
	private MyApplication app;
	/**
	 * Recomputed at the start of every getView call, so it only describes the row currently being
	 * bound.
	 */
	boolean isMyself = false;
	String nickname = "";
	/**
	 * Public and read directly by getCount, getItem and getView, so any outside change must be
	 * followed by notifyDataSetChanged.
	 */
	public List<Map<String, String>> datas;
	private Context context;
	BitmapManager bmpManager;
	/**
	 * Reassigned on every getView call to the holder of the row being bound; it is not a per-row
	 * store.
	 */
	ListItemView listItemView = null;
	public AnimationDrawable animationDrawable, lanimationDrawable,
			ranimationDrawable;
	/**
	 * leftImage and rightImage are the audio icons tapped most recently, which the handlers reset.
	 * The temp fields remember the previous icon so the next tap can restore its static image.
	 */
	public ImageView leftImage, leftImagetemp, rightImage, rightImagetemp;
	/**
	 * Static and replaced by each constructor through initHandler, so they always act on the
	 * fields of the most recently built adapter. Each is made with the no-argument Handler
	 * constructor, which binds it to the looper of the thread that built the adapter.
	 */
	public static Handler leftHandler, rightHandler;

	/**
	 * One intent shared by every audio tap; its "path" extra is overwritten before each
	 * startService call.
	 */
	Intent audioIntent;

	String mside;

	public TalkList(Context context, MyApplication app) {
		this.context = context;
		this.datas = new ArrayList<Map<String, String>>();
		this.app = app;
		bmpManager = new BitmapManager();
		audioIntent = new Intent(this.context, MediaService.class);
		initHandler();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so the caller's later edits show after
	 * notifyDataSetChanged.
	 */
	public TalkList(Context context, List<Map<String, String>> datas,
			MyApplication app) {
		this.context = context;
		this.datas = datas;
		this.app = app;
		bmpManager = new BitmapManager();
		audioIntent = new Intent(this.context, MediaService.class);
		initHandler();
	}

	/**
	 * Appends at the end of the list and refreshes at once, so a new message becomes the last row.
	 */
	public void uploadMsg(Map<String, String> msg) {
		datas.add(msg);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Compares as strings; for example, app.uid 42 becomes "42". Every map needs a "uid"
		// entry, because a missing one makes toString throw NullPointerException.
		isMyself = datas.get(position).get("uid")
				.toString().equals(String.valueOf(app.uid));

		// View lookups happen only when a row is first inflated; later rows reuse the holder saved
		// with setTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.talk_item, null);
			listItemView = new ListItemView();
			listItemView.name = (TextView) convertView
					.findViewById(R.id.talk_username);
			listItemView.left_addtime = (TextView) convertView
					.findViewById(R.id.talk_addtime);
			listItemView.right_addtime = (TextView) convertView
					.findViewById(R.id.talk_addtime_right);
			listItemView.titleleft = (TextView) convertView
					.findViewById(R.id.talk_content);
			listItemView.titleright = (TextView) convertView
					.findViewById(R.id.talk_content_right);
			listItemView.GuestIcon = (ImageView) convertView
					.findViewById(R.id.talk_usericon_left);
			listItemView.MyIcon = (ImageView) convertView
					.findViewById(R.id.talk_usericon_right);
			listItemView.leftImageView = (ImageView) convertView
					.findViewById(R.id.talk_left_image);
			listItemView.rightImageView = (ImageView) convertView
					.findViewById(R.id.talk_right_image);
			listItemView.lefAduio = (ImageView) convertView
					.findViewById(R.id.talk_iv_leftaudio);
			listItemView.rightAduio = (ImageView) convertView
					.findViewById(R.id.talk_iv_rightaudio);
			listItemView.leftAudioTime = (TextView) convertView
					.findViewById(R.id.talk_tv_l_audiotime);
			listItemView.rightAudioTime = (TextView) convertView
					.findViewById(R.id.talk_tv_r_audiotime);
			listItemView.linearLayoutleft = (LinearLayout) convertView
					.findViewById(R.id.talk_left_linear);
			listItemView.linearLayoutleft_content = (LinearLayout) convertView
					.findViewById(R.id.talk_content_left_lin);
			listItemView.linearLayoutright = (LinearLayout) convertView
					.findViewById(R.id.talk_right_linear);
			listItemView.linearLayoutright_content = (LinearLayout) convertView
					.findViewById(R.id.talk_content_right_lin);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, String> info = datas.get(position);
		// A recycled row may have shown either side, so every visibility used here is set again
		// explicitly.
		if (isMyself) {
			listItemView.linearLayoutleft.setVisibility(View.GONE);
			listItemView.linearLayoutright.setVisibility(View.VISIBLE);
			// More than 8 characters counts as audio; for example, null, "" or an 8-character
			// value fall to the else branch. While audio shows, the text content layout is hidden.
			if (info.get("audio") != null && info.get("audio").length() > 8) {
				listItemView.rightAduio.setVisibility(View.VISIBLE);
				listItemView.rightAudioTime.setVisibility(View.VISIBLE);
				listItemView.rightAduio
						.setOnClickListener(new rightAudioOnListener(context,
								ConfigUtils.baseurl + info.get("audio")));
				// Appends a double quote after the duration, so "5" displays as 5".
				listItemView.rightAudioTime.setText(info.get("audio_time") + "\"");
				
				listItemView.linearLayoutright_content.setVisibility(View.GONE);
			} else {
				listItemView.rightAduio.setVisibility(View.GONE);
				listItemView.rightAudioTime.setVisibility(View.GONE);
				listItemView.linearLayoutright_content.setVisibility(View.VISIBLE);
			}
			// "thumb" must be present because toString is called on it. Fewer than 8 characters
			// means a text message, otherwise an image. This check is independent of the audio
			// check above.
			if (info.get("thumb").toString().length() < 8) {
				listItemView.titleright.setVisibility(View.VISIBLE);
				listItemView.rightImageView.setVisibility(View.GONE);
				listItemView.titleright.setText(SwitchExpression(context,
						datas.get(position).get("message").toString()));
			} else {
				listItemView.titleright.setVisibility(View.GONE);
				listItemView.rightImageView.setVisibility(View.VISIBLE);
				bmpManager.loadBitmap(
						ConfigUtils.baseurl + info.get("thumb"),
						listItemView.rightImageView);
				
				// The click hands the same full URL used for the thumbnail to the preview screen.
				listItemView.rightImageView
					.setOnClickListener(new ImageOnClick(context, ConfigUtils.baseurl + info.get("thumb")));
			}
			listItemView.MyIcon
					.setOnClickListener(new userIconOnLister(context, info
							.get("uid")));
			// Longer than 4 characters loads the remote avatar; otherwise the default icon is set,
			// which also clears an avatar left on a recycled row.
			if (info.get("avatar").length() > 4) {
				bmpManager.loadBitmap(
						ConfigUtils.baseurl + info.get("avatar"),
						listItemView.MyIcon);
			} else {
				listItemView.MyIcon.setImageResource(R.drawable.user_icon);
			}
			// When "addtime" is absent the text is cleared, so a recycled view does not keep what
			// it had.
			if (info.get("addtime") != null) {
				listItemView.right_addtime.setText(info.get("addtime"));
			} else {
				listItemView.right_addtime.setText("");
			}
		} else {
			// Unlike the self branch, the left and right blocks are switched inside the two
			// "thumb" branches below rather than up front.
			if (info.get("audio") != null && info.get("audio").length() > 8) {
				listItemView.lefAduio.setVisibility(View.VISIBLE);
				listItemView.leftAudioTime.setVisibility(View.VISIBLE);
				listItemView.lefAduio
						.setOnClickListener(new leftAudioOnListener(context,
								ConfigUtils.baseurl + info.get("audio")));
				listItemView.leftAudioTime.setText(info.get("audio_time") + "\"");
				
				listItemView.linearLayoutleft_content.setVisibility(View.GONE);
			} else {
				listItemView.lefAduio.setVisibility(View.GONE);
				listItemView.leftAudioTime.setVisibility(View.GONE);
				listItemView.linearLayoutleft_content.setVisibility(View.VISIBLE);
			}
			if (info.get("thumb").toString().length() < 8) {
				listItemView.linearLayoutleft.setVisibility(View.VISIBLE);
				listItemView.linearLayoutright.setVisibility(View.GONE);
				listItemView.titleleft.setVisibility(View.VISIBLE);
				listItemView.leftImageView.setVisibility(View.GONE);
				SpannableString sp = new SpannableString(SwitchExpression(context,
						datas.get(position).get("message").toString()));
				// Only other users' text gets auto-linking. The LinkMovementMethod set after the
				// text is what makes the detected links respond to taps.
				listItemView.titleleft.setAutoLinkMask(Linkify.ALL);
				listItemView.titleleft.setText(sp);
				listItemView.titleleft.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {
				listItemView.linearLayoutleft.setVisibility(View.VISIBLE);
				listItemView.linearLayoutright.setVisibility(View.GONE);
				listItemView.titleleft.setVisibility(View.GONE);
				listItemView.leftImageView.setVisibility(View.VISIBLE);
				bmpManager.loadBitmap(ConfigUtils.baseurl+info.get("thumb"),
						listItemView.leftImageView);
				listItemView.leftImageView
				.setOnClickListener(new ImageOnClick(context, ConfigUtils.baseurl+info.get("thumb")));
			}
			// The sender's name is shown only on left rows, and "nickname" must be present for
			// toString to succeed.
			listItemView.name.setText(datas.get(position).get("nickname")
					.toString());
			listItemView.GuestIcon
					.setOnClickListener(new userIconOnLister(context, info
							.get("uid")));
			if (info.get("avatar").length() > 4) {
				bmpManager.loadBitmap(
						ConfigUtils.baseurl + info.get("avatar"),
						listItemView.GuestIcon);
			} else {
				listItemView.GuestIcon.setImageResource(R.drawable.user_icon);
			}
			if (info.get("addtime") != null) {
				listItemView.left_addtime.setText(info.get("addtime"));
			} else {
				listItemView.left_addtime.setText("");
			}
		}
		return convertView;
	}

	static class ListItemView {
		public TextView name;
		public TextView left_addtime, right_addtime, titleleft, titleright,
				leftAudioTime, rightAudioTime;
		public ImageView GuestIcon, MyIcon, lefAduio, rightAduio,
				leftImageView, rightImageView;
		public LinearLayout linearLayoutleft, linearLayoutright, linearLayoutleft_content, linearLayoutright_content;
	}
	
	/**
	 * Opens TrafficTextPreviewImage and passes the full image URL as the "thumb" extra.
	 */
	private class ImageOnClick implements View.OnClickListener{
		String ImageUrl;
		Context context;
		public ImageOnClick(Context context, String ImageUrl){
			this.context = context;
			this.ImageUrl = ImageUrl;
		}
		@Override
		public void onClick(View V) {
			Intent intent = new Intent(context, TrafficTextPreviewImage.class);
			intent.putExtra("thumb", ImageUrl);
			context.startActivity(intent);
		}
	}

	/**
	 * Both handlers act only on what == 0 and ignore every other code. The null checks let them
	 * run safely before any audio has been tapped.
	 */
	private void initHandler() {
		leftHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (lanimationDrawable != null
							&& lanimationDrawable.isRunning())
						lanimationDrawable.stop();
					if (leftImage != null)
						leftImage.setImageResource(R.drawable.audio_icon);
					break;
				default:
					break;
				}
			}
		};
		rightHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (ranimationDrawable != null
							&& ranimationDrawable.isRunning())
						ranimationDrawable.stop();
					if (rightImage != null)
						rightImage.setImageResource(R.drawable.audio_icon_r);
					break;
				default:
					break;
				}
			}
		};
	}

	public class leftAudioOnListener implements View.OnClickListener {
		Context context;
		String path;
		String side;

		public leftAudioOnListener(Context context, String path) {
			this.context = context;
			this.path = path;
		}

		/**
		 * Stops the previous left animation and restores its icon, then starts a fresh animation
		 * on the tapped icon before starting the service. This order ensures at most one left icon
		 * is animating at a time.
		 */
		public void onClick(View V) {
			
			if(lanimationDrawable != null){
				lanimationDrawable.stop();
			}
			if(leftImagetemp != null){
				leftImagetemp.setImageResource(R.drawable.audio_icon);
				leftImagetemp = null;
			}
			lanimationDrawable = (AnimationDrawable) context.getResources()
					.getDrawable(R.drawable.image_animation);
			// The cast holds because this listener is attached only to the lefAduio ImageView.
			leftImage = (ImageView) V;
			leftImage.setImageDrawable(lanimationDrawable);
			// Reads the drawable back from the view, and that drawable is the one started and
			// later stopped by leftHandler.
			lanimationDrawable = (AnimationDrawable) leftImage.getDrawable();
			lanimationDrawable.start();
			audioIntent.putExtra("path", path);
			context.startService(audioIntent);
			// Remembered so the next left tap can put this icon back to audio_icon.
			leftImagetemp = leftImage;
		}

	}

	public class rightAudioOnListener implements View.OnClickListener {
		Context context;
		String path;
		String side;

		public rightAudioOnListener(Context context, String path) {
			this.context = context;
			this.path = path;
		}

		/**
		 * Mirrors the left listener but uses the right-side fields, the R.anim animation and
		 * audio_icon_r, so the two sides animate independently.
		 */
		public void onClick(View V) {
			
			if(ranimationDrawable != null){
				ranimationDrawable.stop();
			}
			if(rightImagetemp != null){
				rightImagetemp.setImageResource(R.drawable.audio_icon_r);
				rightImagetemp = null;
			}
			ranimationDrawable = (AnimationDrawable) context.getResources()
					.getDrawable(R.anim.talk_right_image_animation);
			rightImage = (ImageView) V;
			rightImage.setImageDrawable(ranimationDrawable);
			ranimationDrawable = (AnimationDrawable) rightImage.getDrawable();
			ranimationDrawable.start();
			audioIntent.putExtra("path", path);
			context.startService(audioIntent);
			rightImagetemp = rightImage;
		}

	}

	/**
	 * Opens the UserInfo screen for the uid captured when the row was bound.
	 */
	public class userIconOnLister implements View.OnClickListener {
		Context context;
		String uid = "";

		public userIconOnLister(Context context, String uid) {
			this.uid = uid;
			this.context = context;

		}

		public void onClick(View v) {
			Intent intent = new Intent(context, UserInfo.class);
			intent.putExtra("uid", uid);
			context.startActivity(intent);
		}
	}

	/**
	 * Finds expression codes in the text with a regex and builds the spannable through
	 * ExpressionUtil.getExpressionString.
	 */
	private SpannableString SwitchExpression(Context context, String str) {
		// Matches f000 to f099 and f100 to f107; for example, "f023" and "f105" match but "f108"
		// does not.
		String zhengze = "f0[0-9]{2}|f10[0-7]";
		SpannableString spannableString = ExpressionUtil
				.getExpressionString(context, str, zhengze);
		return spannableString;
	}
}
