/*
 * Handles callbacks from the Tencent XG push SDK: registration results, notification clicks and
 * pass-through text messages. A successful registration stores the device token in preferences,
 * while a failure starts XGRegisterService. Text messages carry a JSON custom content whose type
 * picks a route. Private and group messages go to the static handler lists when any handler is
 * registered; otherwise they are saved to the message database, and an AsyncTask fetches the
 * message detail from the server and posts a status-bar notification unless the sender is the
 * current user. Myradio messages are only saved.
 */
package com.albetec.vlook.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.model.MessageItem;
import com.albetec.vlook.service.XGRegisterService;
import com.albetec.vlook.ui.TalkActivity;
import com.albetec.vlook.ui.TalkGroupXGActivity;
import com.albetec.vlook.ui.TalkRecentActivity;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.albetec.vlook.utilsVlook.XGPushUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";
    /**
     * Static, so every receiver instance shares it. Entries get group messages in list order, and
     * while the list is non-empty, group messages skip the database and the notification.
     */
    public static ArrayList<XGEventHandler> XGList = new ArrayList<XGMessageReceiver.XGEventHandler>();
    /**
     * Private-message counterpart of XGList with the same rule: any entry here means private
     * messages are neither saved nor notified by this receiver.
     */
    public static ArrayList<XGOneEventHandler> XGOneList = new ArrayList<XGMessageReceiver.XGOneEventHandler>();
    /**
     * Fetched once, when the receiver instance is built. It holds the push token written on
     * registration and the uid that the detail callbacks compare against.
     */
    final SharePreferenceUtil sharePreferenceUtil = MyApplication.getInstance().getSpUtil();
    /**
     * Created on the first notification and reused after that.
     */
    private NotificationManager notificationManager;
    /**
     * Replaced by each talkNotify or talkGroupNotify call, so it only ever holds the latest
     * notification.
     */
    private Notification mTalkNotification;
    private SoundPool mTalkPool, mNoticePool;

    private void show(Context context, String text) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        String content = "通知被展示 ，title:" + notifiShowedRlt.getTitle() + ",content:"
                + notifiShowedRlt.getContent() + ",custom_content:" + notifiShowedRlt.getCustomContent();
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode != XGPushBaseReceiver.SUCCESS) {
            text = "反注册失败" + errorCode;
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
    }

    /**
     * 点击或已删除推送消息时的处理
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Only a click parses the custom content; a deletion (NOTIFACTION_DELETED_TYPE) takes no
        // action beyond the text below.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            text = "通知被打开 :" + message;
            String customContent = message.getCustomContent();
            // Null or empty custom content skips parsing, so no JSONException can come from an
            // absent payload.
            if (customContent != null && customContent.length() != 0) {
                try {
                    JSONObject obj = new JSONObject(customContent);
                    // notice 公告，inout 听吧
                    if (!obj.isNull("type")) {
                        String myvalue = obj.getString("type");
                        if (myvalue.equals("inout")) {
                        } else {
                            if (obj.getString("id") != null) {
                                updateNotify(context, myvalue, obj.getString("id"));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            text = "通知被清除 :" + message;
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // On success the token is written to preferences. On failure XGRegisterService is started
        // from the application context, so the start does not depend on the context that delivered
        // the callback.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            String token = message.getToken();
            sharePreferenceUtil.setXGTokenId(token);
            LogHelper.e(text);
            show(context, text);
        } else {
            Intent intent = new Intent(context.getApplicationContext(), XGRegisterService.class);
            context.getApplicationContext().startService(intent);
            text = message + "信鸽注册失败，错误码：" + errorCode;
            LogHelper.e(text);
            show(context, text);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        String customContent = message.getCustomContent();
        String uid = "", id = "";
        // Both fields default to the empty string. If id parses but uid is missing, id keeps its
        // value and uid stays empty, because the JSONException fires on the second getString. A
        // null customContent makes the JSONObject constructor throw NullPointerException, which is
        // caught here, and the null checks below then skip every branch.
        try {
            JSONObject obj = new JSONObject(customContent);
            id = obj.getString("id");
            uid = obj.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The type is read again through XGPushUtils instead of the parsed obj, so routing works
        // on the raw string even when id or uid failed to parse.
        if (customContent != null && XGPushUtils.getCustomtype(customContent).equals("private")) {
            MessageItem mi = new MessageItem(1, "", System.currentTimeMillis(),
                    XGPushUtils.getCustomtitle(customContent), "", true,
                    1);
            // Private messages go to the XGOneList handlers; with no chat open they are saved as
            // unread under the sender's uid and notified. The return skips the later branches.
            if (XGOneList.size() > 0) {
                for (int i = 0; i < XGOneList.size(); i++) {
                    XGOneList.get(i).onMessageXGOne(customContent);
                }
            } else {
                MyApplication.getInstance().getMessageDB().saveMsg(XGPushUtils.getCustomFromUid(customContent), mi);
                // The parsed id selects which detail record the server returns for the
                // notification.
                getTalkMessage(context, id);
            }
            return;
        } else if (customContent != null && XGPushUtils.getCustomtype(customContent).equals("group")) {
            MessageItem mi = new MessageItem(1, "", System.currentTimeMillis(),
                    XGPushUtils.getCustomtitle(customContent), "", true,
                    1);
            // Group messages go to the XGList handlers when any are registered. Only when none are
            // is the message saved and notified, and only if its uid differs from the current user's.
            if (XGList.size() > 0) {
                for (int i = 0; i < XGList.size(); i++) {
                    XGList.get(i).onMessageXG(customContent);
                }
            } else {
                if (uid != null && !uid.equals(MyApplication.getInstance().uid)) {
                    MyApplication.getInstance().getMessageDB().saveMsg(XGPushUtils.gettCustomTagMessage(customContent), mi);
                    // The static adapter of the recent-chats screen is refreshed only when it has
                    // been set; otherwise only the database changes.
                    if (TalkRecentActivity.adapter != null) {
                        TalkRecentActivity.adapter.notifyDataSetChanged();
                    }
                    // The fetched detail is checked a second time against the uid in preferences,
                    // not against MyApplication's uid used above.
                    getTalkGroupMessage(context, id);
                }
            }
        } else if (customContent != null && XGPushUtils.getCustomtype(customContent).equals("myradio")) {
            // Myradio messages are stored under the key from gettCustomGroupTagMessage with an
            // empty title. No handler is called and no notification is shown.
            MessageItem mi = new MessageItem(1, "", System.currentTimeMillis(),
                    "", "", true, 1);
            MyApplication.getInstance().getMessageDB().saveMsg(XGPushUtils.gettCustomGroupTagMessage(customContent), mi);

        }

    }

    /**
     * Of the click types, only notice has an effect here: it logs the id.
     */
    private void updateNotify(Context context, String type, String id) {
        if (type.equals("notice")) {// 公告
            LogHelper.e(id);
        } else if (type.equals("inout")) {
        } else {
        }
    }

    /**
     * Starts the activity through the application context. That context is not an Activity, so the
     * new-task flag added below is required.
     */
    private void startActivity(Context context, Class c) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), c);
        // 非 Activity 的 Context 启动 Activity 需要此标识
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    private void startActivity(Context context, Class c, String newsId) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), c);
        // 传递 id 到目标界面
        intent.putExtra("news_id", newsId);
        // 非 Activity 的 Context 启动 Activity 需要此标识
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Runs Common.getDetail on a background thread, then in onPostExecute on the main thread posts
     * the notification. The local sharePreferenceUtil shadows the field of the same name, but both
     * come from the same getSpUtil call.
     */
    private void getTalkMessage(final Context context, final String id) {
        final SharePreferenceUtil sharePreferenceUtil = MyApplication.getInstance()
                .getSpUtil();
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... arg0) {
                // The id is appended to the query string as given, so the server receives exactly
                // the text parsed from the push payload.
                Map<String, String> map = Common.getDetail(ConfigUtils.baseurl + "index.php?d=android&c=talk&m=p2p_detail&id=" + id);
                LogHelper.e(map.toString());
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                super.onPostExecute(result);
                // A detail with no uid key posts nothing; a uid equal to the stored one means the
                // user sent the message, which also suppresses the notification.
                if (result.containsKey("uid") && !result.get("uid").equals(sharePreferenceUtil.getUid())) {
                    talkNotify(context, result);
                }
            }
        }.execute();
    }

    /**
     * Uses notification id 1, so a new private-message notification replaces the previous one.
     * Request code 0 with FLAG_UPDATE_CURRENT means the single pending intent takes the latest
     * nickname and from_uid, and tapping opens TalkActivity for that sender.
     */
    private void talkNotify(Context context, Map<String, String> data) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mTalkNotification = new Notification(R.drawable.logo, data.get("nickname"),
                System.currentTimeMillis());
        Intent intent = new Intent(context, TalkActivity.class);
        intent.putExtra("title", data.get("nickname"));
        intent.putExtra("to_uid", data.get("from_uid"));
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mTalkNotification.setLatestEventInfo(context, data.get("nickname"),
                data.get("title"), contentItent);
        // Plain assignment leaves FLAG_AUTO_CANCEL as the only flag, so the notification is
        // removed once tapped.
        mTalkNotification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1, mTalkNotification);// 启动Notification
    }


    /**
     * Group counterpart of getTalkMessage: it queries the group chats_detail endpoint and compares
     * the result with the uid from the field sharePreferenceUtil.
     */
    private void getTalkGroupMessage(final Context context, final String id) {
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... arg0) {
                Map<String, String> map = Common.getDetail(ConfigUtils.baseurl + "index.php?c=groups&m=chats_detail&id=" + id);
                LogHelper.e(map.toString());
                return map;
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                super.onPostExecute(result);
                if (result.containsKey("uid") && !result.get("uid").equals(sharePreferenceUtil.getUid())) {
                    talkGroupNotify(context, result);
                }
            }
        }.execute();
    }

    /**
     * Uses notification id 2, separate from the private one, so one private and one group
     * notification can be shown at once, but each group message replaces the last group
     * notification. Appending "" turns a missing nickname or title into the text "null" instead of
     * passing null.
     */
    private void talkGroupNotify(Context context, Map<String, String> data) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mTalkNotification = new Notification(R.drawable.logo, data.get("nickname") + "", System.currentTimeMillis());
        Intent intent = new Intent(context, TalkGroupXGActivity.class);
        // The server's groupid key is passed on as the group_id extra. The host and tag fields
        // keep their own names.
        intent.putExtra("group_id", data.get("groupid"));
        intent.putExtra("group_tag", data.get("group_tag"));
        intent.putExtra("host_id", data.get("host_id"));
        intent.putExtra("host_name", data.get("host_name"));
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mTalkNotification.setLatestEventInfo(context, data.get("nickname") + "",
                data.get("title") + "", contentItent);
        mTalkNotification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(2, mTalkNotification);// 启动Notification
    }

    /**
     * Within this receiver only onMessageXG is called, with the raw custom-content JSON string as
     * its argument.
     */
    public interface XGEventHandler {

        void onMessageXG(String msg);

        void onNotifyXG(String title, String content);

        void onNetChangeXG(boolean connected);
    }

    /**
     * Within this receiver only onMessageXGOne is called, again with the raw custom-content JSON.
     */
    public interface XGOneEventHandler {

        void onMessageXGOne(String msg);

        void onNotifyXGOne(String title, String content);

        void onNetChangeXGOne(boolean connected);
    }

}
