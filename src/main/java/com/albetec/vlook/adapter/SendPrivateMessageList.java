/*
 * A ListView adapter that draws a private-message conversation from a list of string maps. A row
 * goes on the right when its "from_uid" equals the application's uid, and on the left otherwise.
 * getView inflates a talk_item row or reuses one through a ListItemView holder, chooses between an
 * audio button and a text bubble, loads avatars through the shared ImageLoader and attaches click
 * listeners. The audio listeners keep one animating icon per side in adapter fields and send the
 * clip URL to MediaService. The static handlers stop those animations when they receive a message
 * whose what is 0.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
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
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class SendPrivateMessageList extends BaseAdapter {
    private Context context;
    /**
     * Static fields that every constructor call overwrites, so messages posted to them reach the
     * handlers of the adapter built most recently.
     */
    public static Handler leftHandler;
    public static Handler rightHandler;
    public AnimationDrawable animationDrawable;
    /**
     * Animation running on the left-side audio icon; each left click replaces it, and both the
     * next click and leftHandler stop it.
     */
    public AnimationDrawable lanimationDrawable;
    /**
     * Last left icon that was clicked, kept so the next left click can restore its static image
     * before animating a different row.
     */
    public ImageView leftImagetemp;
    public AnimationDrawable ranimationDrawable;
    public ImageView rightImagetemp;
    private MyApplication app;
    public List<Map<String, String>> datas;
    /**
     * Shared across rows and recomputed at the start of every getView call, so it only describes
     * the row currently being bound.
     */
    boolean isMyself = false;
    String nickname = "";
    BitmapManager bmpManager;
    Intent audioIntent;
    ListItemView listItemView = null;
    /**
     * Icon that leftHandler resets; it is set only by a left audio click.
     */
    public ImageView leftImage;
    public ImageView rightImage;
    String mside;
    String sendusername;

    /**
     * The list is stored by reference, not copied. A single MediaService intent is built here and
     * reused for every playback, with only its "path" extra changing.
     */
    public SendPrivateMessageList(Context context, List<Map<String, String>> data, MyApplication application, String _sendusername) {
        this.context = context;
        this.datas = data;
        this.app = application;
        bmpManager = new BitmapManager();
        audioIntent = new Intent(context, MediaService.class);
        this.sendusername = _sendusername;
        initHandler();
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Compared as strings, so an app uid of 42 matches a "from_uid" of "42". A row map without
        // "from_uid" throws a NullPointerException here.
        isMyself = datas.get(position).get("from_uid").toString().equals(String.valueOf(app.uid));

        // Rows are recycled, so each branch below sets the visibility of every view it toggles and
        // a reused row keeps no state from the row it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.talk_item, null);
            listItemView = new ListItemView();
            listItemView.name = (TextView) convertView.findViewById(R.id.talk_username);
            listItemView.titleleft = (TextView) convertView.findViewById(R.id.talk_content);
            listItemView.titleright = (TextView) convertView.findViewById(R.id.talk_content_right);
            listItemView.GuestIcon = (ImageView) convertView.findViewById(R.id.talk_usericon_left);
            listItemView.MyIcon = (ImageView) convertView.findViewById(R.id.talk_usericon_right);
            listItemView.leftImageView = (ImageView) convertView.findViewById(R.id.talk_left_image);
            listItemView.rightImageView = (ImageView) convertView.findViewById(R.id.talk_right_image);
            listItemView.lefAduio = (ImageView) convertView.findViewById(R.id.talk_iv_leftaudio);
            listItemView.rightAduio = (ImageView) convertView.findViewById(R.id.talk_iv_rightaudio);
            listItemView.leftAudioTime = (TextView) convertView.findViewById(R.id.talk_tv_l_audiotime);
            listItemView.rightAudioTime = (TextView) convertView.findViewById(R.id.talk_tv_r_audiotime);
            listItemView.linearLayoutleft = (LinearLayout) convertView.findViewById(R.id.talk_left_linear);
            listItemView.linearLayoutleft_content = (LinearLayout) convertView.findViewById(R.id.talk_content_left_lin);
            listItemView.linearLayoutright = (LinearLayout) convertView.findViewById(R.id.talk_right_linear);
            listItemView.linearLayoutright_content = (LinearLayout) convertView.findViewById(R.id.talk_content_right_lin);
            // The holder is stored on the view, so the findViewById lookups run only when a row is
            // first inflated.
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        Map<String, String> data = datas.get(position);
        if (isMyself) {
            listItemView.linearLayoutleft.setVisibility(View.GONE);
            listItemView.linearLayoutright.setVisibility(View.VISIBLE);

            // Audio is assumed only when the value is longer than 8 characters. For example
            // "/a/1.amr" (8 characters) or an empty string counts as no audio. A missing "audio"
            // key throws. The playable URL is ConfigUtils.baseurl followed by this value.
            if (data.get("audio").length() > 8) {
                listItemView.rightAduio.setVisibility(View.VISIBLE);
                listItemView.rightAudioTime.setVisibility(View.VISIBLE);
                listItemView.rightAduio.setOnClickListener(new rightAudioOnListener(context, ConfigUtils.baseurl + data.get("audio")));
                // A double quote is appended to the duration, so an audio_time of "12" shows as
                // 12".
                listItemView.rightAudioTime.setText(data.get("audio_time") + "\"");
                // When the audio button is shown, the text container is hidden even though the
                // title is still set below.
                listItemView.linearLayoutright_content.setVisibility(View.GONE);
            } else {//没有音频   有文本
                listItemView.rightAduio.setVisibility(View.GONE);
                listItemView.rightAudioTime.setVisibility(View.GONE);
                listItemView.linearLayoutright_content.setVisibility(View.VISIBLE);
            }

            listItemView.titleright.setVisibility(View.VISIBLE);
            // The picture slot is hidden in every row this adapter binds.
            listItemView.rightImageView.setVisibility(View.GONE);
            // The title goes through SwitchExpression so that emoticon codes in the text are
            // turned into spans.
            listItemView.titleright.setText(SwitchExpression(context, datas.get(position).get("title").toString()));

            //加载用户头像
            if (data.containsKey("member_thumb") && data.get("member_thumb").length() > 4) {
                ImageLoader.getInstance().displayImage(data.get("member_thumb"), listItemView.MyIcon, ImageLoaderHelper.getUsericonDisplayImageOptions());//加载我的头像
            } else {
                listItemView.MyIcon.setImageResource(R.drawable.user_icon);
            }
            // Tapping the avatar opens the profile for this row's sender uid.
            listItemView.MyIcon.setOnClickListener(new userIconOnLister(context, data.get("from_uid")));
        } else {
            listItemView.linearLayoutleft.setVisibility(View.VISIBLE);
            listItemView.linearLayoutright.setVisibility(View.GONE);

            if (data.get("audio").length() > 8) {
                listItemView.lefAduio.setVisibility(View.VISIBLE);
                listItemView.leftAudioTime.setVisibility(View.VISIBLE);
                listItemView.lefAduio.setOnClickListener(new leftAudioOnListener(context, ConfigUtils.baseurl + data.get("audio")));
                listItemView.leftAudioTime.setText(data.get("audio_time") + "\"");
                listItemView.linearLayoutleft_content.setVisibility(View.GONE);
            } else {
                listItemView.lefAduio.setVisibility(View.GONE);
                listItemView.leftAudioTime.setVisibility(View.GONE);
                listItemView.linearLayoutleft_content.setVisibility(View.VISIBLE);
            }

            listItemView.titleleft.setVisibility(View.VISIBLE);
            listItemView.leftImageView.setVisibility(View.GONE);
            listItemView.titleleft.setText(SwitchExpression(context, datas.get(position).get("title").toString()));
            // Incoming rows all show the sender name passed to the constructor, not a value from
            // the row map.
            listItemView.name.setText(sendusername);

            //加载用户头像
            if (data.containsKey("member_thumb") && data.get("member_thumb").length() > 4) {
                ImageLoader.getInstance().displayImage(data.get("member_thumb"), listItemView.GuestIcon, ImageLoaderHelper.getUsericonDisplayImageOptions());
            } else {
                listItemView.GuestIcon.setImageResource(R.drawable.user_icon);
            }
            listItemView.GuestIcon.setOnClickListener(new userIconOnLister(context, data.get("from_uid")));
        }

        return convertView;
    }

    /**
     * Each Handler is built with the no-argument constructor, so it binds to the Looper of the
     * thread that constructs the adapter. The adapter must therefore be created on a thread that
     * has a Looper, normally the UI thread.
     */
    private void initHandler() {
        leftHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The animation is stopped only if it is still running, but the icon is
                        // reset in either case so the left button always returns to its static
                        // image.
                        if (lanimationDrawable != null && lanimationDrawable.isRunning()) {
                            lanimationDrawable.stop();
                        }
                        if (leftImage != null)
                            leftImage.setImageResource(R.drawable.audio_icon);
                        break;
                }
            }
        };

        rightHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Mirrors the left handler for the outgoing side, restoring the
                        // right-facing static icon.
                        if (ranimationDrawable != null && ranimationDrawable.isRunning())
                            ranimationDrawable.stop();
                        if (rightImage != null)
                            rightImage.setImageResource(R.drawable.audio_icon_r);
                        break;
                }
            }
        };
    }

    /**
     * View holder caching the row's child views so recycled rows skip repeated lookups.
     */
    static class ListItemView {
        public ImageView GuestIcon;
        public ImageView MyIcon;
        public TextView name;
        public TextView titleleft;
        public TextView titleright;
        public ImageView leftImageView;
        public ImageView rightImageView;
        public ImageView lefAduio, rightAduio;
        public TextView leftAudioTime, rightAudioTime;
        public LinearLayout linearLayoutleft, linearLayoutright;
        public LinearLayout linearLayoutleft_content, linearLayoutright_content;
    }

    /**
     * Opens the image preview activity with the URL passed under the "thumb" extra.
     */
    private class ImageOnClick implements View.OnClickListener {
        Context context;
        String ImageUrl;

        public ImageOnClick(Context context, String ImageUrl) {
            this.context = context;
            this.ImageUrl = ImageUrl;

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TrafficTextPreviewImage.class);
            intent.putExtra("thumb", this.ImageUrl);
            context.startActivity(intent);
        }
    }

    public class leftAudioOnListener implements View.OnClickListener {
        String path;
        Context context;
        String side;

        public leftAudioOnListener(Context context, String path) {
            this.context = context;
            this.path = path;
        }


        /**
         * Stops the previous left animation and restores the previous icon before starting a new
         * one, so at most one left icon animates at a time. The right side is tracked separately,
         * so one icon on each side can animate together.
         */
        @Override
        public void onClick(View V) {
            /* 停掉之前的效果 */
            if (lanimationDrawable != null)
                lanimationDrawable.stop();
            if (leftImagetemp != null) {
                leftImagetemp.setImageResource(R.drawable.audio_icon);
                leftImagetemp = null;
            }

            // A fresh drawable is loaded for each click, so no animation state is shared with the
            // icon that was just reset.
            lanimationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.image_animation);

            leftImage = (ImageView) V;
            leftImage.setImageDrawable(lanimationDrawable);
            // The drawable is read back from the view so that start() here and a later stop() act
            // on the object the view actually shows.
            lanimationDrawable = (AnimationDrawable) leftImage.getDrawable();
            lanimationDrawable.start();

            // The shared intent is updated and sent again. Each call delivers the new path to
            // MediaService through startService.
            audioIntent.putExtra("path", path);
            context.startService(audioIntent);

            // Remembered so that the next left click can restore this icon.
            leftImagetemp = leftImage;
        }
    }

    public class rightAudioOnListener implements View.OnClickListener {
        String path;
        Context context;
        String side;

        public rightAudioOnListener(Context context, String path) {
            this.context = context;
            this.path = path;

        }


        @Override
        public void onClick(View V) {
            /* 停掉之前的效果 */
            if (ranimationDrawable != null)
                ranimationDrawable.stop();
            if (rightImagetemp != null) {
                rightImagetemp.setImageResource(R.drawable.audio_icon_r);
                rightImagetemp = null;
            }

            // Loads the right-side frame animation, which is then applied the same way as on the
            // left.
            ranimationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.anim.talk_right_image_animation);

            rightImage = (ImageView) V;
            rightImage.setImageDrawable(ranimationDrawable);
            ranimationDrawable = (AnimationDrawable) rightImage.getDrawable();
            ranimationDrawable.start();

            audioIntent.putExtra("path", path);
            context.startService(audioIntent);
            // Remembered so that the next right click can restore this icon.
            rightImagetemp = rightImage;
        }
    }

    /**
     * Opens the UserInfo screen with the uid as an extra and writes the uid to the error log
     * first.
     */
    public class userIconOnLister implements View.OnClickListener {
        Context context;
        String uid = "";

        public userIconOnLister(Context context, String uid) {
            this.uid = uid;
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(context, UserInfo.class);
            intent.putExtra("uid", uid);
            LogHelper.e("aaa:" + uid);
            context.startActivity(intent);
        }

    }

    /**
     * The pattern matches the codes f000 to f099 through "f0[0-9]{2}" and f100 to f107 through
     * "f10[0-7]". The text and the pattern are passed to ExpressionUtil, which builds the returned
     * spannable.
     */
    private SpannableString SwitchExpression(Context context, String str) {
        String zhengze = "f0[0-9]{2}|f10[0-7]";
        return ExpressionUtil.getExpressionString(context, str, zhengze);
    }

}
