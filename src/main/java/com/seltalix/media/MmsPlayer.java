/*
 * Drives a native player from Java. The first instance in a process loads the three native
 * libraries and runs native_init. Each constructor call then hands native_setup the library and
 * files directories, the buffer time, a WeakReference to the player, the SDK level and the sn
 * string. Control calls such as setDataSource, prepareAsync, start, reset and release go straight
 * to native methods. Events return through postEventFromNative, which posts them to an
 * EventHandler on the constructing thread's looper or the main looper, where they reach whichever
 * listeners are set. A wake lock, which only setWakeMode creates, is held from start() until
 * completion, buffering complete, error, reset or release.
 */
package com.seltalix.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import cn.yo2.aquarium.logutils.Slog;

import java.lang.ref.WeakReference;

public class MmsPlayer {
    
    /**
     * Static, so the libraries are loaded and native_init runs once per process rather than once
     * per player.
     */
    private static boolean NATIVE_LIBRARY_LOADED = false;
    
    /**
     * 无效的
     */
    private static final int MEDIA_NOP = 0; // interface test message
    
    /**
     * 已经准备好了
     */
    private static final int MEDIA_PREPARED = 1;
    
    /**
     * 播放完毕
     */
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    
    /**
     * arg1表示当前缓存长度，arg2表示总的缓存长度
     */
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    
    /**
     * 缓冲完成
     */
    private static final int MEDIA_BUFFERING_COMPLETE = 4;
    
    /**
     * 出错
     */
    private static final int MEDIA_ERROR = 100;
    
    
    
    /**
     * These what codes are shared by postEventFromNative, handleMessage and mediaStateString, and
     * must match the what values passed to postEventFromNative.
     */
    private static final int MEDIA_INFO = 200;
    /**
     * Used only to make the event log readable; codes outside the list map to "UNKNOWN MEDIA
     * STATE".
     */
    private static String mediaStateString(int what) {
        String string;
        switch (what) {
            case MEDIA_NOP:
                string = "MEDIA_NOP";
                break;
            case MEDIA_PLAYBACK_COMPLETE:
                string = "MEDIA_PLAYBACK_COMPLETE";
                break;
            case MEDIA_PREPARED:
                string = "MEDIA_PREPARED";
                break;
            case MEDIA_BUFFERING_UPDATE:
                string = "MEDIA_BUFFERING_UPDATE";
                break;
            case MEDIA_BUFFERING_COMPLETE:
                string = "MEDIA_BUFFERING_COMPLETE";
                break;
            case MEDIA_ERROR:
                string = "MEDIA_ERROR";
                break;
            case MEDIA_INFO:
                string = "MEDIA_INFO";
                break;
            default:
                string = "UNKNOWN MEDIA STATE";
        }
        
        return string;
    }
    
    /**
     * No Java code in this class assigns it, and handleMessage discards every event while it is 0.
     */
    private int mNativeContext;
    private EventHandler mEventHandler;
    private PowerManager.WakeLock mWakeLock = null;
    
    private Context mContext;
    
    /**
     * Bounds and default for the buffer time in seconds, enforced by both the constructor and
     * setBufferTime: 3 to 15, with a default of 5.
     */
    public static final int OUTPUT_BUFFER_TIME_IN_SECOND_MIN = 3;
    public static final int OUTPUT_BUFFER_TIME_IN_SECOND_MAX = 15;
    public static final int OUTPUT_BUFFER_TIME_IN_SECOND_DEFAULT = 5;
    private int mBufferTimeInSeconds;
    
    /**
     * 加载so库
     */
    private void loadNativeLibraryIfNeeded(Context context) {
        if (false == NATIVE_LIBRARY_LOADED) {
            String libraryPath;
            
            Slog.d("loadNativeLibraryIfNeeded[true]");
            libraryPath = getLibraryPath(context);
            // System.load needs an absolute path, hence the directory prefix. A failed load throws
            // UnsatisfiedLinkError out of the constructor and leaves the flag false, so a later
            // instance tries again.
            System.load(libraryPath + "/libffmpeg.so");
            System.load(libraryPath + "/libmmsplayer.so");
            System.load(libraryPath + "/libmmsplayer_jni.so");
            // native_init is itself native, so it can only run after the libraries are loaded.
            native_init();
            
            NATIVE_LIBRARY_LOADED = true;
        } else {
            Slog.d("loadNativeLibraryIfNeeded[false]");
        }
    }
    
    /**
     * 得到的适用于不同版本下的libiary目录
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String getLibraryPath(Context context) {
        String nativeLibraryDir;
        PackageManager packageManager;
        String packageName;
        
        packageName = context.getPackageName();
        
        // From Gingerbread on, the directory comes from ApplicationInfo.nativeLibraryDir; on older
        // releases, or if the package lookup fails, the path falls back to
        // /data/data/<package>/lib.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
                nativeLibraryDir = applicationInfo.nativeLibraryDir;
                
                Slog.d("nativeLibraryDir = " + nativeLibraryDir);
                return nativeLibraryDir;
            } catch (PackageManager.NameNotFoundException e) {
                Slog.e("getApplicationInfo not found, " + packageName, e);
            }
        }
        
        nativeLibraryDir = "/data/data/" + packageName + "/lib";
        return nativeLibraryDir;
    }
    
    /**
     * 得到应用程序的files目录
     */
    private String getFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
    
    /**
     * @param context 上下文，用来初始化一些参数，比如wake lock的设置，lib path的设置
     * @param bufferTimeInSeconds 缓冲大小，单位秒
     */
    @SuppressLint("Wakelock")
    public MmsPlayer(Context context, int bufferTimeInSeconds, String sn) {
        // 缓存区大小限制
        if (bufferTimeInSeconds < OUTPUT_BUFFER_TIME_IN_SECOND_MIN) {
            throw new IllegalArgumentException("bufferTimeInSeconds too small, min = " + OUTPUT_BUFFER_TIME_IN_SECOND_MIN);
        }
        if (bufferTimeInSeconds > OUTPUT_BUFFER_TIME_IN_SECOND_MAX) {
            throw new IllegalArgumentException("bufferTimeInSeconds too large, max = " + OUTPUT_BUFFER_TIME_IN_SECOND_MAX);
        }
        
        mContext = context;
        // The libraries must be in place before any native call below, and the range check above
        // runs first, so a bad argument loads nothing.
        loadNativeLibraryIfNeeded(mContext);
        
        Looper looper;
        // Events are delivered on the constructing thread when it has a looper, otherwise on the
        // main thread, so listener callbacks run there.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        
        mBufferTimeInSeconds = bufferTimeInSeconds;
        int sdk = android.os.Build.VERSION.SDK_INT;
        // The player is passed as a WeakReference so it can still be collected;
        // postEventFromNative unwraps it and drops events once it is gone.
        native_setup(getLibraryPath(mContext), getFilePath(mContext), bufferTimeInSeconds, new WeakReference<MmsPlayer>(this), sdk, sn);
    }
    
    // ////////////////////////////////////////////////////////////////////////////
    // Audio Track
    // ////////////////////////////////////////////////////////////////////////////
    private AudioTrack mAudioTrack;
    private int mAudioTrackBufferSize;
    
    /**
     * Releases any previous track, then picks stereo for two or more channels and mono otherwise.
     * It sizes the stream buffer to AudioTrack's minimum for 16-bit PCM and returns that size, or
     * 0 if creation threw.
     */
    private int audioTrackInit(int sampleRate, int channels) {
        int channelConfig;
        
        audioTrackRelease();
        
        channelConfig = (channels >= 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);
        try {
            mAudioTrackBufferSize = AudioTrack.getMinBufferSize(
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
            
            mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                mAudioTrackBufferSize,
                AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            // On failure the size reads 0 and mAudioTrack stays null, because audioTrackRelease
            // cleared it and the assignment never completed.
            mAudioTrackBufferSize = 0;
            Slog.e("audioTrackInit", e);
        }
        
        return mAudioTrackBufferSize;
    }
    
    private void audioTrackSetVolume(float left, float right) {
        if (mAudioTrack != null) {
            mAudioTrack.setStereoVolume(left, right);
        }
    }
    
    /**
     * Starts playback if needed, then writes in slices no larger than the track buffer: 10000
     * bytes with a 4096-byte buffer go out as 4096, 4096 and 1808.
     */
    private void audioTrackWrite(byte[] buffer, int offset, int length) {
        if (mAudioTrack != null) {
            audioTrackStart();
            while (length > 0) {
                int bytesWriten = length;
                if (bytesWriten > mAudioTrackBufferSize) {
                    bytesWriten = mAudioTrackBufferSize;
                }
                mAudioTrack.write(buffer, offset, bytesWriten);
                length -= bytesWriten;
                offset += bytesWriten;
            }
        }
    }
    
    /**
     * Plays only an initialized track that is not already playing, so calling it before every
     * write does not restart output.
     */
    private void audioTrackStart() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    mAudioTrack.play();
                }
            }
        }
    }
    
    private void audioTrackPause() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.pause();
            }
        }
    }
    
    /**
     * Stops only an initialized track but releases any track, then clears the field so later
     * audioTrack* calls do nothing until audioTrackInit runs again.
     */
    private void audioTrackRelease() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
        }
        mAudioTrack = null;
    }
    
    // ////////////////////////////////////////////////////////////////////////////
    // Callbacks
    // ////////////////////////////////////////////////////////////////////////////
    
    public interface OnPreparedListener {
        
        void onPrepared(MmsPlayer mp);
    }
    
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }
    
    /**
     * The listener fields are read by EventHandler on its looper thread and are all cleared by
     * release(); when a listener is null, the event is only logged.
     */
    private OnPreparedListener mOnPreparedListener;
    
    public interface OnErrorListener {
        
        /**
         * extra and sub_extra carry the arg1 and arg2 of the MEDIA_ERROR or MEDIA_INFO message.
         */
        void onError(MmsPlayer mp, int extra, int sub_extra);
    }
    
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
    
    private OnErrorListener mOnErrorListener;
    
    public interface OnInfoListener {
        
        void onInfo(MmsPlayer mp, int extra, int sub_extra);
    }
    
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
    
    private OnInfoListener mOnInfoListener;
    
    public interface OnCompletionListener {
        
        void onCompletion(MmsPlayer mp);
    }
    
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }
    
    private OnCompletionListener mOnCompletionListener;
    
    public interface OnBufferingUpdateListener {
        
        /**
         * percent is arg1 * 100 / arg2 of the buffering message, computed in handleMessage.
         */
        void onBufferingUpdate(MmsPlayer mp, int percent);
    }
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }
    
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    
    public interface OnBufferingCompleteListener {
        
        void onBufferingComplete(MmsPlayer mp);
    }
    
    public void setOnBufferingCompleteListener(OnBufferingCompleteListener listener) {
        mOnBufferingCompleteListener = listener;
    }
    
    private OnBufferingCompleteListener mOnBufferingCompleteListener;
    
    public MmsPlayer(Context context, String sn) {
        this(context, OUTPUT_BUFFER_TIME_IN_SECOND_DEFAULT, sn);
    }
    
    /**
     * Enforces the same 3 to 15 range as the constructor, and updates the Java copy returned by
     * getBufferTime before the native side is told.
     */
    public void setBufferTime(int bufferTimeInSeconds) {
        // 缓存区大小限制
        if (bufferTimeInSeconds < OUTPUT_BUFFER_TIME_IN_SECOND_MIN) {
            throw new IllegalArgumentException("bufferTimeInSeconds too small, min = " + OUTPUT_BUFFER_TIME_IN_SECOND_MIN);
        }
        if (bufferTimeInSeconds > OUTPUT_BUFFER_TIME_IN_SECOND_MAX) {
            throw new IllegalArgumentException("bufferTimeInSeconds too large, max = " + OUTPUT_BUFFER_TIME_IN_SECOND_MAX);
        }
        
        mBufferTimeInSeconds = bufferTimeInSeconds;
        native_set_buffer_time(bufferTimeInSeconds);
    }
    
    public int getBufferTime() {
        return mBufferTimeInSeconds;
    }
    
    @SuppressLint("Wakelock")
    public void setWakeMode(int mode) {
        boolean washeld = false;
        
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }
        
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode, MmsPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }
    
    /**
     * Does nothing until setWakeMode has created a lock. The lock is taken in start() and dropped
     * on reset, release, playback complete, buffering complete and error.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }
    
    public void reset() {
        Slog.i("reset E");
        stayAwake(false);
        native_reset();
        
        // Every queued event from the previous playback is removed, so no stale callbacks fire
        // after reset.
        mEventHandler.removeCallbacksAndMessages(null);
        Slog.i("reset X");
    }
    
    private native void native_reset();
    
    /**
     * 设置播放地址
     */
    public void setDataSource(String url) {
        Slog.i("setDataSource() url: " + url);
        
        if (!url.startsWith("mms://") && !url.startsWith("file://") && !url.startsWith("http://") && !url.startsWith("rtmp://")
            && !url.startsWith("rtsp://")) {
            throw new IllegalArgumentException("url must start with mms:// or file:// or http:// or rtmp:// or rtsp://");
        }
        
        native_set_data_source(url);
    }
    
    /**
     * 异步的方式开始解析
     */
    public void prepareAsync() {
        Slog.i("prepareAsync");
        // Returns without waiting; the later MEDIA_PREPARED event is what reaches onPrepared.
        native_prepare_async();
    }
    
    public void start() {
        Slog.i("start()");
        // The wake lock, if setWakeMode made one, is taken before native playback begins.
        stayAwake(true);
        native_start();
    }
    
    public boolean isPlaying() {
        boolean ret = native_is_playing();
        Slog.i("isPlaying " + ret);
        return ret;
    }
    
    private class EventHandler extends Handler {
        
        private MmsPlayer mMmsPlayer;
        
        public EventHandler(MmsPlayer mp, Looper looper) {
            super(looper);
            mMmsPlayer = mp;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Events still queued after the native context reads 0 are discarded before any
            // listener sees them.
            if (mMmsPlayer.mNativeContext == 0) {
                Slog.e("mmsplayer went away with unhandled events");
                return;
            }
            
            Slog.i("message: " + mediaStateString(msg.what));
            switch (msg.what) {
                case MEDIA_NOP: // interface test message - ignore
                    break;
                    
                case MEDIA_PREPARED:
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mMmsPlayer);
                    }
                    return;
                    
                case MEDIA_PLAYBACK_COMPLETE:
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mMmsPlayer);
                    }
                    // Completion, buffering complete and error each drop the wake lock after their
                    // listener runs.
                    stayAwake(false);
                    return;
                    
                case MEDIA_BUFFERING_UPDATE:
                    if (mOnBufferingUpdateListener != null) {
                        int current = msg.arg1;
                        int total = msg.arg2;
                        // Integer math: arg1 30 and arg2 120 give 25, while an arg2 of 0 throws
                        // ArithmeticException on the handler thread.
                        int percent = current * 100 / total;
                        mOnBufferingUpdateListener.onBufferingUpdate(mMmsPlayer, percent);
                    }
                    return;
                    
                case MEDIA_BUFFERING_COMPLETE:
                    if (mOnBufferingCompleteListener != null) {
                        mOnBufferingCompleteListener.onBufferingComplete(mMmsPlayer);
                    }
                    stayAwake(false);
                    return;
                    
                case MEDIA_ERROR:
                    Slog.e("Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(mMmsPlayer, msg.arg1, msg.arg2);
                    }
                    stayAwake(false);
                    return;
                    
                case MEDIA_INFO:
                    Slog.i("Info (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mMmsPlayer, msg.arg1, msg.arg2);
                    }
                    return;
                    
                default:
                    Slog.w("unhandled message type " + msg.what);
            }
        }
    }
    
    public MediaInfo getMediaInfo() {
        return native_get_media_info();
    }
    
    public void release() {
        Slog.i("release()");
        
        // Listeners are cleared before native_release, so events still queued afterwards reach
        // handleMessage but call nobody; the wake lock object is kept, only released.
        stayAwake(false);
        
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnBufferingCompleteListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        
        native_release();
    }
    
    private static void postEventFromNative(
        Object mediaplayer_ref,
        int what,
        int arg1,
        int arg2,
        Object obj) {
        // Unwraps the WeakReference given to native_setup; the event is dropped if the player was
        // collected or has no EventHandler.
        MmsPlayer mp = (MmsPlayer) ((WeakReference<?>) mediaplayer_ref).get();
        if (mp == null) {
            return;
        }
        
        if (mp.mEventHandler != null) {
            // obtainMessage packs what, arg1, arg2 and obj, and sendMessage queues it on the
            // handler's looper, so listeners run later on that thread.
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(m);
        }
        return;
    }
    
    // ////////////////////////////////////////////////////////////////////////////
    // Native method
    // ////////////////////////////////////////////////////////////////////////////
    private static final native void native_init();
    
    /**
     * Receives the paths and values the constructor computed; MmsPlayer_this is the WeakReference
     * whose type postEventFromNative casts back.
     */
    private final native void native_setup(
        String libraryPath,
        String filePath,
        int bufferTimeInSeconds,
        Object MmsPlayer_this,
        int sdk,
        String sn);
    
    private native void native_release();
    
    private native void native_set_data_source(String url);
    
    private native void native_prepare_async();
    
    private native void native_start();
    
    private native boolean native_is_playing();
    
    private native void native_set_buffer_time(int bufferTimeInSeconds);
    
    private native MediaInfo native_get_media_info();
    
    /**
     * A plain holder for what native_get_media_info reports, with public, mutable fields.
     */
    public static final class MediaInfo {
        
        public MediaInfo(String format, String codec, long bitrate) {
            this.format = format;
            this.codec = codec;
            this.bitrate = bitrate;
        }
        
        /**
         * 视频的文件格式
         */
        public String format;
        
        /**
         * 视频的编码格式
         */
        public String codec;
        
        /**
         * 比特率
         */
        public long bitrate;
        
        @Override
        public String toString() {
            // Renders text such as MediaInfo [format=f, codec=c, bitrate=128000].
            StringBuilder buf = new StringBuilder();
            buf.append("MediaInfo [format=")
                .append(format)
                .append(", codec=")
                .append(codec)
                .append(", bitrate=")
                .append(bitrate)
                .append("]");
            return buf.toString();
        }
    }
}
