/*
 * Runs one MmsPlayer for streamed audio inside a foreground service. Clients bind and get the
 * service through LocalBinder, register IPlaybackCallback3 listeners, call prepareAsync and, after
 * onPrepared, call start; reset stops playback and drops the foreground notification. The service
 * is the player's listener for all five events and forwards each one to every registered callback
 * in registration order. prepareAsync moves the service to the foreground with a notification that
 * reopens RadioActivity. onStartCommand returns START_STICKY and onUnbind returns true, so later
 * binds go through onRebind.
 */
package com.albetec.vlook.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.albetec.vlook.R;
import com.albetec.vlook.ui.RadioActivity;
import com.seltalix.media.MmsPlayer;

import java.util.ArrayList;
import java.util.List;

public class MmsService extends Service implements
        MmsPlayer.OnPreparedListener,
        MmsPlayer.OnBufferingUpdateListener,
        MmsPlayer.OnBufferingCompleteListener,
        MmsPlayer.OnCompletionListener,
        MmsPlayer.OnErrorListener {
    public static final String ACTION_PLAY             = "cn.yo2.aquarium.mmsplayer.intent.action.PLAY";
    public static final String ACTION_RESET            = "cn.yo2.aquarium.mmsplayer.intent.action.RESET";
    public static final String ACTION_RELEASE          = "cn.yo2.aquarium.mmsplayer.intent.action.RELEASE";
    public static final String ACTION_BUFFERING_COMPLETE
                                                       = "cn.yo2.aquarium.mmsplayer.intent.action.BUFFERING_COMPLETE";
    public static final String ACTION_PLAYBACK_COMPLETE
                                                       = "cn.yo2.aquarium.mmsplayer.intent.action.PLAYBACK_COMPLETE";

    public static final String ACTION_IS_PLAYING       = "cn.yo2.aquarium.mmsplayer.intent.action.IS_PLAYING";
    public static final String ACTION_IS_PLAYING_RESULT= "cn.yo2.aquarium.mmsplayer.intent.action.IS_PLAYING_RESULT";
    public static final String ACTION_BUFFERING_UPDATE = "cn.yo2.aquarium.mmsplayer.intent.action.BUFFERING_UPDATE";
    public static final String ACTION_PREPARED         = "cn.yo2.aquarium.mmsplayer.intent.action.PREPARED";
    public static final String ACTION_ERROR            = "cn.yo2.aquarium.mmsplayer.intent.action.ERROR";

    public static final String EXTRA_NAME              = "cn.yo2.aquarium.mmsplayer.intent.extra.NAME";
    public static final String EXTRA_URL               = "cn.yo2.aquarium.mmsplayer.intent.extra.URL";
    public static final String EXTRA_BUFFERING_PERCENT = "cn.yo2.aquarium.mmsplayer.intent.extra.BUFFERING_PERCENT";
    public static final String EXTRA_IS_PLAYING_RESULT = "cn.yo2.aquarium.mmsplayer.intent.extra.IS_PLAYING_RESULT";

    /**
     * Set by prepareAsync and never cleared by reset, so getUrl and getName report the last stream
     * prepared.
     */
    private String mUrl;
    private String mName;
    
    /**
     * Created in onCreate and released in onDestroy; every public method assumes onCreate has run.
     */
    private MmsPlayer mPlayer;
    
    /**
     * This is a list of callbacks that have been registered with the
     * service.
     */
    private final List<IPlaybackCallback3>         mCallbacks = new ArrayList<IPlaybackCallback3>();

    @Override
    public void onCreate() {
        super.onCreate();
        
        mPlayer = new MmsPlayer(this, 15, getString(R.string.sn));
        mPlayer.setWakeMode(PowerManager.PARTIAL_WAKE_LOCK);

        // Listeners are attached before any prepare, so no event is lost.
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingCompleteListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset comes before release, stopping any stream before the player is freed.
        mPlayer.reset();
        mPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {return mBinder;}

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it is recreated; the intent, possibly null, is
        // ignored here.
        return START_STICKY;
    }
    /**
     * One binder instance shared by all clients; each gets this same service object.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MmsService getService() {
            return MmsService.this;
        }
    }

    /**
     * asynchronously prepare playback; buffer times outside 3..15 fall back to 5
     */
    public void prepareAsync(String url, String name, int bufferTime) {
        // Bounds are inclusive: 3 and 15 are kept, while 2 or 16 become 5.
        if ((bufferTime > 15) || (bufferTime < 3)) {
            bufferTime = 5;
        }
        // mName must be set before showPlayingNotification, which uses it as ticker and text.
        mUrl = url;
        mName = name;
        // Drops any previous stream before the new data source is set.
        mPlayer.reset();
        mPlayer.setBufferTime(bufferTime);
        mPlayer.setDataSource(url);
        // Returns at once; start should wait for the onPrepared callback.
        mPlayer.prepareAsync();
        // The service goes to the foreground at prepare time, before playback begins.
        showPlayingNotification();
    }

    public void start() {
        mPlayer.start();
    }

    public void reset() {
        mPlayer.reset();
        clearPlayingNotification();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean startRecording(String filename) {
        return false;
    }

    public boolean stopRecording() {
        return false;
    }

    
    public boolean isRecording() {
        return false;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void registerCallback(IPlaybackCallback3 cb) {
        // There is no duplicate check: a callback added twice gets each event twice, and
        // unregisterCallback removes one occurrence only.
        mCallbacks.add(cb);
    }

    public void unregisterCallback(IPlaybackCallback3 cb) {
        mCallbacks.remove(cb);
    }

    /** 
     * 缓冲完成事件 
     */
    @Override
    public void onBufferingComplete(MmsPlayer mp) {
        // The size is read once, before the loop starts.
        int N = mCallbacks.size();
        for (int i = 0; i < N; i++) {
            mCallbacks.get(i).onBufferingComplete();
        }
    }

    /** 
     * 播放完毕事件 
     */
    @Override
    public void onCompletion(MmsPlayer mp) {
        int N = mCallbacks.size();
        for (int i = 0; i < N; i++) {
            mCallbacks.get(i).onCompletion();
        }
    }

    /** 
     * 缓存更新事件 
     */
    @Override
    public void onBufferingUpdate(MmsPlayer mp, int percent) {
        int N = mCallbacks.size();
        for (int i = 0; i < N; i++) {
            mCallbacks.get(i).onBufferingUpdate(percent);
        }
    }

    /** 
     * 出错事件 
     */
    @Override
    public void onError(MmsPlayer mp, int what, int extra) {
        int N = mCallbacks.size();
        for (int i = 0; i < N; i++) {
            mCallbacks.get(i).onError(what, extra);
        }
    }

    /**
     * 准备就绪事件
     */
    @Override
    public void onPrepared(MmsPlayer mp) {
        // The media info is read once and the same object goes to every callback.
        MmsPlayer.MediaInfo info = mp.getMediaInfo();
        int N = mCallbacks.size();
        for (int i = 0; i < N; i++) {
            mCallbacks.get(i).onPrepared(info);
        }
    }

    private void showPlayingNotification() {
        Notification notification =
            new Notification(R.drawable.radio_play1,
                             mName,
                             System.currentTimeMillis());

        Intent intent = new Intent(this, RadioActivity.class);
        // NEW_TASK is required when starting an activity from a service context; CLEAR_TOP brings
        // back an existing RadioActivity and removes activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, "Playing...", mName, contentIntent);
        // The app_name resource id doubles as the notification id, so each prepareAsync replaces
        // the earlier notification.
        startForeground(R.string.app_name, notification);
    }

    private void clearPlayingNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
    }
}
