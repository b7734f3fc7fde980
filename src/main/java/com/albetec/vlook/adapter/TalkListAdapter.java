/*
 * Backs a chat message list: each entry is a string map that getView renders on the right when the
 * sender matches the stored uid (or has no sender key) and on the left otherwise, as audio, text
 * or image. The list is filled by appending or prepending maps and calling notifyDataSetChanged.
 * Audio and image taps go to the inner click listeners, which start MediaService or the preview
 * activity. The two static handlers and the shared animation and image fields keep at most one
 * voice bubble animating per side, and tapping one side sends the other side's handler a stop
 * message.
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
import com.albetec.vlook.R;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.utils.ExpressionUtil;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkListAdapter extends BaseAdapter {

    private Context context;                      //运行上下文
    public List<Map<String, String>> datas;             //信息集合
    /**
     * Recomputed at the top of every getView call and read later in the same call, so it carries
     * no meaning between rows.
     */
    boolean isMyself = false;
    String nickname = "";
    public AnimationDrawable animationDrawable, lanimationDrawable, ranimationDrawable;
    public ImageView leftImage, rightImage, rightImagetemp, leftImagetemp;
    String mside;
    // 发送者 uid 的键；群聊（TalkListGroupAdapter）用 "uid"
    String senderKey = "from_uid";
    /**
     * Static, so every construction or re-init through initHandler replaces them, and messages
     * reach the fields of the adapter that created them last.
     */
    public static Handler rightHandler, leftHandler;
    private ImageLoader mImageLoader;
    Intent audioIntent;
    SharePreferenceUtil sharePreferenceUtil;

    /**
     * Starts with an empty list. Items arrive later through the update methods.
     */
    public TalkListAdapter(Context context) {
        this.context = context;
        this.datas = new ArrayList<Map<String, String>>();
        audioIntent = new Intent(context, MediaService.class);
        initHandler();
        sharePreferenceUtil = new SharePreferenceUtil(context, ConfigUtils.Apk);
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later adds and removes here change
     * that same list.
     */
    public TalkListAdapter(Context context, List<Map<String, String>> datas) {
        this.context = context;
        this.datas = datas;
        audioIntent = new Intent(context, MediaService.class);
        initHandler();
        sharePreferenceUtil = new SharePreferenceUtil(context, ConfigUtils.Apk);
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Rebuilds the intent, handlers, preference helper and loader when the intent or the static
     * left handler is null, then appends like updateOneMsg. The new map becomes the last row.
     */
    public void upDataMessage(Map<String, String> msgmap) {
        if (audioIntent == null || leftHandler == null) {
            audioIntent = new Intent(context, MediaService.class);
            initHandler();
            sharePreferenceUtil = new SharePreferenceUtil(context, ConfigUtils.Apk);
            mImageLoader = ImageLoader.getInstance();
        }
        this.datas.add(msgmap);
        this.notifyDataSetChanged();
    }


    //追加信息
    public void updateOneMsg(Map<String, String> msgmap) {
        this.datas.add(msgmap);
        this.notifyDataSetChanged();
    }

    //传入集合列表刷新信息
    public void updataMsg(List<Map<String, String>> datas) {
        // Inserts the whole batch at index 0, so a loaded batch lands above the rows already shown
        // and keeps its own order. For example, current [c, d] plus batch [a, b] gives [a, b, c,
        // d].
        this.datas.addAll(0, datas);
        this.notifyDataSetChanged();
    }

    //删除消息列表中某项
    public void removeMsg(int position) {
        // position is a list index, so it must be within 0..size-1, and every later row moves up
        // by one.
        this.datas.remove(position);
        this.notifyDataSetChanged();
    }

    //获得项数
    @Override
    public int getCount() {
        return datas.size();
    }

    //获得项对象
    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    //获得项ID
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across inserts such as updataMsg.
        return position;
    }

    //获得项界面视图   ------控制消息列表布局
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //显示_____别人-左 / 自己-右
        if (datas.get(position).containsKey(senderKey)) {
            // A row is "mine" when its sender value equals the uid held in preferences. A map with
            // no sender key falls to the else branch below and is also drawn on the right.
            if (datas.get(position).get(senderKey).equals(sharePreferenceUtil.getUid())) {
                isMyself = true;
            } else {
                isMyself = false;
            }
        } else
            isMyself = true;

        ListItemView listItemView = null;
        // View-holder reuse: a fresh row is inflated and its child views are looked up once and
        // stored in the tag. A recycled row takes them back from the tag. Every branch below must
        // therefore set the visibility of each view it depends on, or stale state from an earlier
        // row shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.talk_item, null);
            listItemView = new ListItemView();

            listItemView.name = (TextView) convertView.findViewById(R.id.talk_username);		//用户名称
            listItemView.left_addtime = (TextView) convertView.findViewById(R.id.talk_addtime);
            listItemView.titleleft = (TextView) convertView.findViewById(R.id.talk_content);    //消息-文本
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
            convertView.setTag(listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //获取单项map集合
        Map<String, String> map = datas.get(position);
        if (isMyself) {
            listItemView.linearLayoutleft.setVisibility(View.GONE);
            listItemView.linearLayoutright.setVisibility(View.VISIBLE);
            // An "audio" value longer than 8 characters counts as a voice message. The play icon
            // and duration are shown and the text/image container is hidden. Shorter values,
            // including an empty one, show the container instead. The key must be present, since
            // length() is called on it directly.
            if (map.get("audio").length() > 8) {
                listItemView.rightAduio.setVisibility(View.VISIBLE);
                listItemView.rightAudioTime.setVisibility(View.VISIBLE);
                listItemView.rightAduio.setOnClickListener(new rightAudioOnListener(context, map.get("audio")));
                // Duration is shown with a trailing double quote, e.g. audio_time "5" becomes 5".
                // A missing value shows as the text "null".
                listItemView.rightAudioTime.setText(new StringBuilder(String.valueOf(map.get("audio_time"))).append("\"").toString());
                listItemView.linearLayoutright_content.setVisibility(View.GONE);
            } else {
                listItemView.rightAduio.setVisibility(View.GONE);
                listItemView.rightAudioTime.setVisibility(View.GONE);
                listItemView.linearLayoutright_content.setVisibility(View.VISIBLE);
            }
            // A "thumb" shorter than 8 characters means a text message, and the title goes through
            // SwitchExpression. Otherwise the row shows an image.
            if (map.get("thumb").toString().length() < 8) {
                listItemView.titleright.setVisibility(View.VISIBLE);
                listItemView.rightImageView.setVisibility(View.GONE);
                listItemView.titleright.setText(SwitchExpression(context, datas.get(position).get("title").toString()));
            } else {
                listItemView.titleright.setVisibility(View.GONE);
                listItemView.rightImageView.setVisibility(View.VISIBLE);
                if (map.get("thumb").contains("http")) {
                    mImageLoader.displayImage(map.get("thumb"), listItemView.rightImageView, ImageLoaderHelper.getDisplayTalkImageOptions());
                    listItemView.rightImageView.setOnClickListener(new ImageOnClick(context, map.get("thumb")));
                } else {
                    mImageLoader.displayImage("file://" + map.get("thumb"), listItemView.rightImageView, ImageLoaderHelper.getDisplayTalkImageOptions());
                    listItemView.rightImageView.setOnClickListener(new ImageOnClick(context, "file://" + map.get("thumb")));
                }
            }
            // An avatar value of 5 or more characters is loaded. A shorter or absent value falls
            // back to the bundled user icon, which also clears any avatar left over from a
            // recycled row.
            if (map.containsKey("member_thumb") && map.get("member_thumb").length() > 4)
                mImageLoader.displayImage(map.get("member_thumb"), listItemView.MyIcon, ImageLoaderHelper.getUsericonDisplayImageOptions());
            else
                listItemView.MyIcon.setImageResource(R.drawable.user_icon);
        } else {

            // The left branch applies the same audio test as the right, so the same > 8 length
            // rule decides between voice and content.
            if (map.get("audio").length() > 8) {
                listItemView.lefAduio.setVisibility(View.VISIBLE);
                listItemView.leftAudioTime.setVisibility(View.VISIBLE);
                listItemView.lefAduio.setOnClickListener(new leftAudioOnListener(context, map.get("audio")));
                listItemView.leftAudioTime.setText(new StringBuilder(String.valueOf(map.get("audio_time"))).append("\"").toString());
                listItemView.linearLayoutleft_content.setVisibility(View.GONE);
            } else {
                listItemView.lefAduio.setVisibility(View.GONE);
                listItemView.leftAudioTime.setVisibility(View.GONE);
                listItemView.linearLayoutleft_content.setVisibility(View.VISIBLE);
            }

            // Unlike the right branch, the outer left/right containers are switched here, inside
            // both thumb cases, so they are set whichever case runs.
            if (map.get("thumb").toString().length() < 8) {
                listItemView.linearLayoutleft.setVisibility(View.VISIBLE);
                listItemView.linearLayoutright.setVisibility(View.GONE);
                listItemView.titleleft.setVisibility(View.VISIBLE);
                listItemView.leftImageView.setVisibility(View.GONE);
                listItemView.titleleft.setText(SwitchExpression(context, datas.get(position).get("title").toString()));
            } else {
                listItemView.linearLayoutleft.setVisibility(View.VISIBLE);
                listItemView.linearLayoutright.setVisibility(View.GONE);
                listItemView.titleleft.setVisibility(View.GONE);
                listItemView.leftImageView.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(map.get("thumb"), listItemView.leftImageView, ImageLoaderHelper.getDisplayTalkImageOptions());
                listItemView.leftImageView.setOnClickListener((new ImageOnClick(context, map.get("thumb"))));
            }

            if (map.containsKey("member_thumb") && map.get("member_thumb").length() > 4)
                mImageLoader.displayImage(map.get("member_thumb"), listItemView.GuestIcon, ImageLoaderHelper.getUsericonDisplayImageOptions());
            else
                listItemView.GuestIcon.setImageResource(R.drawable.user_icon);
            // The add time exists only on the left layout. It is reset to empty when missing so a
            // recycled row does not keep an older timestamp.
            if (map.get("addtime") != null)
                listItemView.left_addtime.setText(map.get("addtime"));
            else
                listItemView.left_addtime.setText("");

        }
        return convertView;

    }

    //__________________类成员变量 控制消息列表_______________________________________
    static class ListItemView {
        /**
         * Holds every child view of one inflated row so getView can switch visibility without
         * repeated findViewById calls.
         */
        public ImageView GuestIcon;     //对方图标
        public ImageView MyIcon;        //自身图标
        public TextView name;			//用户名
        public TextView left_addtime;
        public TextView titleleft;      //文本部分-左
        public ImageView leftImageView;       //图像部分-左
        public ImageView lefAduio;
        public TextView leftAudioTime;

        public TextView titleright;
        public ImageView rightImageView;
        public ImageView rightAduio;
        public TextView rightAudioTime;

        public LinearLayout linearLayoutleft;
        public LinearLayout linearLayoutleft_content;
        public LinearLayout linearLayoutright;
        public LinearLayout linearLayoutright_content;

    }

    /**
     * Both handlers react only to what == 0. Each stops its side's running animation and restores
     * the still audio icon on the last tapped view. The click listeners send this message to the
     * opposite side so only one side animates at a time.
     */
    private void initHandler() {
        leftHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The isRunning check skips stop() when nothing is playing. The null
                        // checks cover the case where that side was never tapped.
                        if (lanimationDrawable != null && lanimationDrawable.isRunning())
                            lanimationDrawable.stop();
                        if (leftImage != null) {
                            leftImage.setImageResource(R.drawable.audio_icon);
                        }
                        break;
                }
            }
        };

        rightHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (ranimationDrawable != null && ranimationDrawable.isRunning())
                            ranimationDrawable.stop();
                        if (rightImage != null)
                            rightImage.setImageResource(R.drawable.audio_icon_r);
                        break;
                }
            }
        };
    }


    public class leftAudioOnListener implements View.OnClickListener {
        Context context;
        String side, path;

        public leftAudioOnListener(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        /**
         * The steps run in order. First the right side is told to stop. Then the previous left
         * animation is stopped and its view reset. Then a new animation is started on the tapped
         * view, and finally the shared intent is started with this row's path.
         */
        @Override
        public void onClick(View V) {
            if (rightHandler != null)
                rightHandler.sendEmptyMessage(0);
            if (lanimationDrawable != null) {
                lanimationDrawable.stop();
            }
            if (leftImagetemp != null) {
                leftImagetemp.setImageResource(R.drawable.audio_icon);
                leftImagetemp = null;
            }
            // A new AnimationDrawable is loaded for each tap, set on the tapped view and then read
            // back from the view. start() is therefore called on the instance the view actually
            // holds.
            lanimationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.anim.talk_left_image_animation);
            leftImage = (ImageView) V;
            leftImage.setImageDrawable(lanimationDrawable);
            lanimationDrawable = (AnimationDrawable) leftImage.getDrawable();
            lanimationDrawable.start();
            // audioIntent is shared by all rows, so "path" is overwritten on each tap before the
            // service is started.
            audioIntent.putExtra("path", path);
            context.startService(audioIntent);
            // Remembered so the next left tap can put the still icon back on this view.
            leftImagetemp = leftImage;

        }
    }

    public class rightAudioOnListener implements View.OnClickListener {
        Context context;
        String side, path;

        public rightAudioOnListener(Context context, String path) {
            this.context = context;
            this.path = path;

        }

        @Override
        public void onClick(View V) {
            // Mirror of the left listener. It stops the left side through its handler, then
            // restarts the right-side animation on the tapped view.
            if (leftHandler != null)
                leftHandler.sendEmptyMessage(0);
            if (ranimationDrawable != null) {
                ranimationDrawable.stop();
            }
            if (rightImagetemp != null) {
                rightImagetemp.setImageResource(R.drawable.audio_icon_r);
                rightImagetemp = null;
            }
            ranimationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.anim.talk_right_image_animation);
            rightImage = (ImageView) V;
            rightImage.setImageDrawable(ranimationDrawable);
            ranimationDrawable = (AnimationDrawable) rightImage.getDrawable();
            ranimationDrawable.start();
            audioIntent.putExtra("path", path);
            context.startService(audioIntent);

            // Kept so the next right tap can reset this view's icon to the still right-hand audio
            // image.
            rightImagetemp = rightImage;
        }
    }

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
            intent.putExtra("thumb", ImageUrl);
            context.startActivity(intent);
        }
    }

    private SpannableString SwitchExpression(Context context, String str) {

        // Matches "f0" followed by any two digits (f000 to f099) or f100 to f107. For example,
        // "f012" and "f105" match, but "f108" and "f1000" only partly or not at all. The text and
        // this pattern are passed to ExpressionUtil, and the SpannableString it builds is what the
        // row displays.
        String zhengze = "f0[0-9]{2}|f10[0-7]";

        SpannableString spannableString = ExpressionUtil
                .getExpressionString(context, str, zhengze);

        return spannableString;

    }
}
