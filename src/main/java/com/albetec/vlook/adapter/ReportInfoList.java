/*
 * Binds a list of traffic report rows, each a map of string fields, to reportinfo_item views and
 * attaches a click action to each part of the row. getView reuses a ListItemView holder kept in
 * the view tag and fills it from the row map: avatar, text, traffic state, thumbnail and audio
 * icon. The listeners open the user, image-preview and map screens, start MediaService playback,
 * or confirm and send a delete request. Audio state is shared across rows through the image,
 * imagetemp and animationDrawable fields: a click animates the tapped icon and resets the previous
 * one, and the static handler resets it on message 0. Deletion runs an HTTP GET on an AsyncTask
 * and, on an "ok" reply, removes the matching row from datas.
 */
package com.albetec.vlook.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.ReportInfo;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.ui.UserInfo;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.ExpressionUtil;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utilsVlook.ShareUtils;
import com.albetec.vlook.utilsVlook.TrafficMaps;

import java.util.List;
import java.util.Map;

public class ReportInfoList extends BaseAdapter {

    public Context context;
    /**
     * Backing rows, kept by reference. The avatar, typename, thumb and audio values of every row
     * must be non-null, because getView reads their length or calls isEmpty on them directly.
     */
    public List<Map<String, String>> datas;
    /**
     * Audio icon that is currently showing the playback animation. imageaudioonListener sets it,
     * and handler message 0 restores the static icon on it.
     */
    public ImageView image;
    /**
     * Icon of the previous audio click, kept so the next click can restore it before animating
     * another row.
     */
    public ImageView imagetemp;
    String Listid = "";
    /**
     * Holder of the row bound most recently; every getView call overwrites it.
     */
    public ListItemView listItemView = null;

    BitmapManager bmpManager = new BitmapManager();

    Intent intent;
    Intent broadintent;
    MyApplication app;

    /**
     * Placeholder passed to bmpManager while a thumbnail loads.
     */
    Bitmap defaultbitmap;

    /**
     * A single Intent reused for every playback; each audio click overwrites its "path" extra
     * before calling startService.
     */
    Intent audioIntent;
    //音频文件的图标
    public AnimationDrawable animationDrawable;

    public int count = 8;


    // 处理音频播放完成后，音频图标的显示问题。
    public static Handler handler;

    /**
     * Replaces the static handler, so messages go to the adapter built most recently. The
     * animation drawable and the placeholder bitmap are loaded once here and not for each row.
     */
    public ReportInfoList(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.datas = data;
        app = MyApplication.getInstance();

        audioIntent = new Intent(context, MediaService.class);
        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.image_animation);
        context.getResources().getDrawable(R.drawable.without);
        defaultbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.without);

        // Only what == 0 is handled: it stops the shared animation and puts the static audio icon
        // back. Any other code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                        // image stays null until the first audio click, so there may be nothing to
                        // reset.
                        if (image != null)
                            image.setImageResource(R.drawable.audio_icon);
                        break;
                }
            }
        };

    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A ListItemView is inflated and stored as the tag only when convertView is null. Recycled
     * views keep the state of earlier rows, so the thumb and audio visibility are set in both
     * branches for every row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.reportinfo_item, null);
            listItemView = new ListItemView();
            listItemView.icon = (ImageView) convertView.findViewById(R.id.reportinfo_icon);
            listItemView.name = (TextView) convertView.findViewById(R.id.reportinfo_name);
            listItemView.time = (TextView) convertView.findViewById(R.id.reportinfo_time);

            listItemView.content = (TextView) convertView.findViewById(R.id.reportinfo_textcontent);

            listItemView.thumb = (ImageView) convertView.findViewById(R.id.reportinfo_imagecontent);

            listItemView.audio = (ImageView) convertView.findViewById(R.id.reportinfo_image_audio);


            listItemView.audio_time = (TextView) convertView.findViewById(R.id.reportinfo_audio_time);

            // 地图的标志
            listItemView.maps = (ImageView) convertView.findViewById(R.id.reportinfo_maps);
            listItemView.roadstate = (TextView) convertView.findViewById(R.id.reportinfo_roadstate);

            //官方icon
            listItemView.OfficialIcon = (ImageView) convertView.findViewById(R.id.reportinfo_official);

            listItemView.distance = (TextView) convertView.findViewById(R.id.distance);

            listItemView.PingLun = (TextView) convertView.findViewById(R.id.reportinfo_PL);
            listItemView.delete = (TextView) convertView.findViewById(R.id.reportinfo_delete);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Map<String, String> data = datas.get(position);

        // An avatar path longer than four characters is loaded from baseurl. Shorter values fall
        // back to the bundled icon; for example "" shows user_icon1.
        if (data.get("avatar").length() > 4) {
            bmpManager.loadBitmap(ConfigUtils.baseurl + data.get("avatar"), listItemView.icon);

        } else {
            listItemView.icon.setImageResource(R.drawable.user_icon1);
        }

        listItemView.icon.setOnClickListener(new userIconOnLister(context, data.get("uid")));
        listItemView.name.setText(data.get("nickname"));
        listItemView.time.setText(data.get("addtime"));

        if (data.get("distance") != null)
            listItemView.distance.setText(data.get("distance"));

        /**
         * 解析表情
         */
        listItemView.content.setText(SwitchExpression(context, data.get("title")));

        /**
         * 对路况信息的标识
         */
        if (!data.get("typename").isEmpty()) {
            String typename = data.get("typename");
        }
        // The four known state labels become colored HTML, which Html.fromHtml renders. Any other
        // non-empty label is shown as plain text.
        String roadstateText = SetTrafficTextState(data.get("typename"));
        listItemView.roadstate.setText(Html.fromHtml(roadstateText));

        listItemView.PingLun.setText("评论 | " + data.get("comments") + " 条");

        // Overrides any server distance set above with a value computed from app.longlat and the
        // row's longlat.
        listItemView.distance.setText(TrafficMaps.addMapDistance(app.longlat, data.get("longlat")));

        // A thumb shorter than eight characters hides the image. Otherwise the full URL is loaded,
        // and the same URL goes to the preview screen on click.
        if (data.get("thumb").length() < 8) {
            listItemView.thumb.setVisibility(View.GONE);
        } else {
            listItemView.thumb.setVisibility(View.VISIBLE);
            String path = ConfigUtils.baseurl + data.get("thumb");
            bmpManager.loadBitmap(path, listItemView.thumb, defaultbitmap);
            listItemView.thumb.setOnClickListener(new ImageOnClickListener(context, path));

        }

        // An audio path shorter than eight characters hides both the icon and its duration.
        // Otherwise the duration gets a double quote appended, so "12" shows as 12".
        if (data.get("audio").length() < 8) {
            listItemView.audio.setVisibility(View.GONE);
            listItemView.audio_time.setVisibility(View.GONE);
        } else {
            listItemView.audio.setVisibility(View.VISIBLE);
            String path = ConfigUtils.baseurl + data.get("audio");
            listItemView.audio.setOnClickListener(new imageaudioonListener(context, path));
            // Puts the static icon back because a recycled view may still hold the animation
            // drawable of another row.
            listItemView.audio.setImageResource(R.drawable.audio_icon);
            listItemView.audio_time.setVisibility(View.VISIBLE);
            listItemView.audio_time.setText(data.get("audio_time") + "\"");
        }


        listItemView.maps.setOnClickListener(new mapsonclickListener(context, data.get("longlat")));

        // Captures the row index at bind time. The entry is later removed from datas by its id.
        listItemView.delete.setOnClickListener(new deleteOnClickListener(position, data.get("id")));

        return convertView;
    }

    /****
     * 解析表情文字
     */
    private SpannableString SwitchExpression(Context context, String msg) {
        // The pattern matches the tokens f000 through f099 and f100 through f107, which
        // ExpressionUtil.getExpressionString uses against msg to build the spannable.
        String zhengze = "f0[0-9]{2}|f10[0-7]";
        SpannableString spannableString = ExpressionUtil
                .getExpressionString(context, msg, zhengze);
        return spannableString;
    }

    /***
     * 解析路况信息
     */
    public String SetTrafficTextState(String _text) {
        String text = _text;
        // An empty label comes back empty and an unknown label comes back unchanged. A null label
        // would throw on isEmpty.
        if (!text.isEmpty()) {

            if (text.equals("畅通"))
                text = "<font color=\"#02ae0a\">畅通  | 来自微路客户端</font>";
            else if (text.equals("缓行"))
                text = "<font color=\"#ff6600\">缓行  | 来自微路客户端</font>";
            else if (text.equals("拥堵"))
                text = "<font color=\"#ff0000\">拥堵  | 来自微路客户端</font>";
            else if (text.equals("事故"))
                text = "<font color=\"#666666\">事故  | 来自微路客户端</font>";

        }
        return text;
    }

    /**
     * Builds a comment line colored by traffic state. A null argument gives "", an empty label
     * gives the empty label, a known label wraps the comment in its font color, and any other
     * label gives uncolored text with a full-width colon.
     */
    public String SetTrafficTextStatePL(String _text, String data) {

        String text;
        if (_text != null && data != null) {
            text = _text;
            if (!text.isEmpty()) {
                if (text.equals("畅通"))
                    text = "<font color=\"#02ae0a\">　评论 :" + data + "</font>";
                else if (text.equals("缓行"))
                    text = "<font color=\"#ff6600\">　评论 :" + data + "</font>";
                else if (text.equals("拥堵"))
                    text = "<font color=\"#ff0000\">　评论 :" + data + "</font>";
                else if (text.equals("事故"))
                    text = "<font color=\"#666666\">　评论 :" + data + "</font>";
                else
                    text = "　评论 ：" + data;
            }
        } else {
            text = "";
        }

        return text;
    }


    /**
     * Opens TrafficTextPreviewImage with the full image URL in the "thumb" extra.
     */
    private class ImageOnClickListener implements View.OnClickListener {
        Context context;
        String path = "";

        public ImageOnClickListener(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(context, TrafficTextPreviewImage.class);
            intent.putExtra("thumb", path);
            context.startActivity(intent);

        }

    }

    /**
     * 处理播放音频图标的显示问题
     */
    public class imageaudioonListener implements View.OnClickListener {

        Context context;
        String path = "";

        public imageaudioonListener(Context context, String path) {
            this.context = context;
            this.path = path;

        }

        @Override
        public void onClick(View V) {

            // Stops the shared animation and restores the earlier row's icon first, so the
            // previous row stops animating before the new one starts.
            animationDrawable.stop();
            if (imagetemp != null) {
                imagetemp.setImageResource(R.drawable.audio_icon);
                imagetemp = null;
            }

            // Fresh drawable for each click, so a new animation does not reuse the instance that
            // was just stopped.
            animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.image_animation);

            image = (ImageView) V;
            image.setImageDrawable(animationDrawable);
            // Read back from the view so that animationDrawable is the instance this view draws,
            // which the handler and the next click will stop.
            animationDrawable = (AnimationDrawable) image.getDrawable();
            animationDrawable.start();

            audioIntent.putExtra("path", path);
            // MediaService is started with this row's full audio URL in the "path" extra.
            context.startService(audioIntent);


            // Remembered so the next audio click can restore this icon.
            imagetemp = image;
        }

    }

    /**
     * 地图标识
     */
    private class mapsonclickListener implements View.OnClickListener {
        Context context;
        String longlat = "";

        public mapsonclickListener(Context context, String loglat) {
            this.context = context;
            this.longlat = loglat;
        }

        /**
         * Opens MapsActivity with the row's raw longlat string as the "longlat" extra.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MapsActivity.class);
            intent.putExtra("longlat", longlat);
            context.startActivity(intent);
        }

    }

    /**
     * Row view holder stored as the view tag, so findViewById runs only when a row view is first
     * inflated.
     */
    public class ListItemView {
        public ImageView icon;
        public TextView name;
        public TextView time;
        public TextView distance;
        public TextView content;

        public ImageView thumb;

        public ImageView audio;
        public TextView audio_time;
        public ImageView OfficialIcon;
        // 地图标识
        public ImageView maps;
        public TextView roadstate;
        public ListView pingLunListView;
        public TextView PingLun;
        public TextView ZhuanFa;
        public TextView MyLocation;

        public TextView delete;

    }

    private class ZFonClickListener implements View.OnClickListener {
        String text = "";

        public ZFonClickListener(String _text) {
            this.text = _text;
        }

        /**
         * Passes the stored text and the clicked view to ShareUtils.shareWechatDialog.
         */
        @Override
        public void onClick(View v) {
            ShareUtils share = new ShareUtils(context);
            share.shareWechatDialog(text, context, v);

        }

    }

    /**
     * 用户图标点击事件
     */
    public class userIconOnLister implements View.OnClickListener {
        Context context;
        String uid = "";

        public userIconOnLister(Context context, String uid) {
            this.uid = uid;
            this.context = context;
        }

        /**
         * Opens UserInfo for the uid captured when the row was bound.
         */
        @Override
        public void onClick(View arg0) {

            Intent intent = new Intent(context, UserInfo.class);
            intent.putExtra("uid", uid);
            context.startActivity(intent);

        }

    }

    public class deleteOnClickListener implements View.OnClickListener {
        int position = 0;
        String id = "";

        public deleteOnClickListener(int _position, String _id) {
            position = _position;
            id = _id;
        }

        /**
         * Nothing is sent until the user confirms. The neutral button has a null listener and only
         * dismisses the dialog.
         */
        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(context).
                    setTitle("删除")
                    .setIcon(android.R.drawable.ic_delete)
                    .setMessage("是否要删除这条路况信息！")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is appended as it is; for example id 57 gives baseurl
                                    // + index.php?c=map&m=delete_report&id=57.
                                    final String path = ConfigUtils.baseurl + "index.php?c=map&m=delete_report&id=" + id;
                                    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                                        @Override
                                        protected void onPostExecute(String result) {
                                            // A null result shows no toast and leaves datas
                                            // unchanged.
                                            if (result != null) {

                                                String errorCode = "ok";
                                                // Only the exact response "ok" counts as success.
                                                // The row is removed by matching its id, and the
                                                // list is refreshed through ReportInfo.adapter.
                                                if (errorCode.equals(result)) {
                                                    // Stops at the first row whose id matches. If no row
                                                    // matches, the list is still refreshed and the
                                                    // success toast is shown.
                                                    for (int i = 0; i < datas.size(); i++) {
                                                        if (TextUtils.equals(id, datas.get(i).get("id"))) {
                                                            datas.remove(i);
                                                            break;
                                                        }
                                                    }
                                                    ReportInfo.adapter.notifyDataSetChanged();
                                                    Toast.makeText(context, "删除成功！", Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(context, "删除失败！", Toast.LENGTH_LONG).show();
                                                }
                                                super.onPostExecute(result);
                                            }
                                        }

                                        @Override
                                        protected String doInBackground(Void... params) {
                                            // Runs off the UI thread. The response string is then
                                            // passed to onPostExecute on the UI thread.
                                            String response = HttpUtils.httpGet(path);
                                            return response;
                                        }
                                    };
                                    task.execute();

                                }
                            }
                    )
                    .setNeutralButton("取消", null)
                    .show();

        }

    }

}
