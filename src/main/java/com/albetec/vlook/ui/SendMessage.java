/*
 * Composes a private message with text, a hold-to-record voice clip, or both, and posts it. The
 * send_audio button's touch listener drives recording: press starts the recorder, dragging far
 * enough vertically switches to a cancel prompt, and release stops it. Release then deletes the
 * clip if it is too short or cancelled, or else keeps its path and rounded duration. send() reads
 * that shared state (audiofiletemppath, AudioTime) together with the text field and the to_uid
 * extra. It posts them to the message_save endpoint on an AsyncTask and closes the screen only
 * when the server answers "ok".
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SendMessage extends BaseActivity {

    /**
     * RECODE_STATE is static, so its value is shared by every SendMessage instance and survives
     * after one finishes. RECORD_ING and RECODE_ED are the states it moves between.
     */
    static int RECODE_STATE = 0;
    static int RECORD_ING = 1;
    static int RECODE_ED = 2;
    Button SendAudio;
    AudioUtils audioUtils;
    /**
     * opentime and closetime are wall-clock milliseconds taken on press and release; their
     * difference gates the minimum length and gives AudioTime.
     */
    long opentime;
    long closetime;
    int AudioTime;
    /**
     * Holds the recorded file path, or "" when there is no clip; send() treats it as the sign that
     * audio exists.
     */
    String audiofiletemppath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_message);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.sendButton).setOnClickListener(this);
        SendAudio = (Button) findViewById(R.id.send_audio);
        SendAudio.setOnTouchListener(onTouchListener);
        this.audioUtils = new AudioUtils(this);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        boolean ISCANCEL = false;
        // 按下时的Y坐标，供滑动时比较
        int Y1 = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A guest is sent to Login on press, and the rest of the gesture is ignored, so
            // nothing is recorded without a uid.
            if (MyApplication.getInstance().uid.isEmpty()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(SendMessage.this, Login.class);
                    startActivity(intent);
                }
            } else {
                int Y2 = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps the press position so later MOVE events can measure vertical drag
                        // from it.
                        Y1 = (int) Math.abs(event.getY());
                        audioUtils.ShowAudiopopupWindow(SendAudio);
                        SendAudio
                                .setBackgroundResource(R.drawable.audio_open);
                        opentime = System.currentTimeMillis();
                        // Keeps a second press from starting a new recorder while one is already
                        // running.
                        if (RECODE_STATE != RECORD_ING) {
                            RECODE_STATE = RECORD_ING;
                            audiofiletemppath = AudioUtils.StartAudiorecorder();
                            ISCANCEL = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (RECODE_STATE == RECORD_ING) {
                            Y2 = (int) Math.abs(event.getY());
                            // More than 80 px of vertical drag swaps to the cancel popup. For
                            // example, pressing at y=300 and moving to y=210 gives 90, which
                            // cancels, while y=230 gives 70, which keeps recording. ISCANCEL is
                            // only changed when a popup is newly shown.
                            if (Math.abs(Y1 - Y2) > 80) {
                                audioUtils.DismissAudioPopupWindow();
                                if (!audioUtils.cancelPopupWindow
                                        .isShowing()) {
                                    audioUtils
                                            .ShowCancelPopupWindow(SendAudio);
                                    ISCANCEL = true;
                                }
                            } else {
                                audioUtils.DismissCancelPopupWindow();
                                if (!audioUtils.audioPopupWindow
                                        .isShowing()) {
                                    audioUtils
                                            .ShowAudiopopupWindow(SendAudio);
                                    ISCANCEL = false;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Cleared first so a discarded or cancelled clip never sends a duration
                        // left over from an earlier one.
                        AudioTime = 0;
                        audioUtils.DismissAudioPopupWindow();
                        audioUtils.DismissCancelPopupWindow();
                        SendAudio
                                .setBackgroundResource(R.drawable.audio_close);
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            AudioUtils.stopAudiorecorder();
                        }
                        closetime = System.currentTimeMillis();
                        // Presses shorter than one second delete the file and clear the path, so
                        // send() will not attach it.
                        if (closetime - opentime < 1000) {

                            Toast.makeText(SendMessage.this, "录音时间小于1S，请重新录制！",
                                    Toast.LENGTH_LONG).show();
                            File file = new File(audiofiletemppath);
                            if (file.exists()) {
                                file.delete();
                                audiofiletemppath = "";
                            }
                            break;
                        }
                        // Releasing while the cancel popup was shown throws the clip away the same
                        // way.
                        if (ISCANCEL) {
                            toast("滑动取消录音！");
                            File file = new File(audiofiletemppath);
                            if (file.exists()) {
                                file.delete();
                                audiofiletemppath = "";
                            }
                            break;
                        }
                        // AudioTime is in whole seconds. The division is done in float, so it
                        // rounds to the nearest second: a 2700 ms press gives 3.
                        AudioTime = Math.round((closetime - opentime) / 1000f);
                        // Only a kept clip reaches here, and the button switches to the drawable
                        // that shows a clip is waiting to be sent.
                        SendAudio.setBackgroundResource(R.drawable.audio_exist);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        audioUtils.DismissAudioPopupWindow();
                        audioUtils.DismissCancelPopupWindow();
                        SendAudio
                                .setBackgroundResource(R.drawable.audio_close);
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            // On a system cancel, AudioUtils.cancelAudiorecorder is given the
                            // path, and the path is then cleared, so no clip is left for send().
                            AudioUtils.cancelAudiorecorder(audiofiletemppath);
                            audiofiletemppath = "";
                        }
                        break;

                }

            }
            // Returning false lets the Button's own touch handling run too; since a Button is
            // clickable it takes the gesture, so MOVE and UP still reach this listener.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                overridePendingTransition(R.anim.activity_push_down_in, R.anim
                        .activity_push_down_out);
                break;
            case R.id.sendButton:
                send();
                break;

            default:
                break;
        }
    }

    private void send() {
        if (!app.isNetworkConnected()) {
            toast("请先连接网络");
            return;
        } else {
            final EditText contentText = (EditText) findViewById(R.id.contentText);
            // At least one of text or a recorded clip is needed; with neither, a hint is shown and
            // nothing is posted.
            if ("".equals(contentText.getText().toString())
                    && audiofiletemppath.isEmpty()) {
                Toast.makeText(this, R.string.send_message_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle extra = getIntent().getExtras();
            // The starting Intent must carry a to_uid extra, since the request is built from it.
            final String to_uid = extra.getString("to_uid");
            new AsyncTask<String, Void, String>() {
                protected String doInBackground(String... params) {
                    String url = ConfigUtils.baseurl + "index.php?c=api&m=message_save";
                    Map<String, File> files = new HashMap<String, File>();
                    // An empty path means no clip, so the audio part is added only when a real
                    // path is stored.
                    if (audiofiletemppath.length() > 4) {
                        files.put("audio", new File(audiofiletemppath));
                    }
                    RequestParams requestParams = new RequestParams();
                    if (files.containsKey("audio")) {
                        requestParams.addBodyParameter("audio", files.get("audio"));
                    }
                    Map<String, String> maps = new HashMap<String, String>();
                    requestParams.addBodyParameter("from_uid", String.valueOf(app.uid));
                    requestParams.addBodyParameter("to_uid", to_uid);
                    requestParams.addBodyParameter("title", contentText
                            .getText().toString());
                    // audio_time is sent only with a nonzero duration, that is, only after a kept
                    // recording.
                    if (AudioTime != 0) {
                        requestParams.addBodyParameter("audio_time", String.valueOf(AudioTime));
                    }
                    // Runs on the background thread; the text field is read here at send time, not
                    // when the button was pressed.
                    String response = HttpUtils.httpPost(url, requestParams);
                    return response;
                }

                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Only an exact "ok" body counts as success and closes the screen; any other
                    // answer keeps the screen open so the user can retry.
                    if (result.equals("ok")) {
                        toast("私信发送成功！");
                        finish();
                        overridePendingTransition(R.anim.activity_push_down_in, R.anim.activity_push_down_out);
                    } else
                        toast("私信发送失败！");
                }
            }.execute();
        }
    }
}
