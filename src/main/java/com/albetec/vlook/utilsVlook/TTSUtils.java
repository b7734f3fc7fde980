/*
 * Reads text aloud with an iFlytek SynthesizerPlayer set to the xiaoyan voice at full volume.
 * loadRead plays one piece and reports state to the caller's handler: 0 while playing, and 1 when
 * playback stops, pauses or ends. Long text goes through speakUsefulText, which reads fixed-length
 * segments with loadLongRead; the end of each segment posts to handler_userful, which calls
 * speakUsefulText again for the next one. ISOPEN is static, so it holds the latest state change
 * from any instance.
 */
package com.albetec.vlook.utilsVlook;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.albetec.vlook.ConfigUtils;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

/**
 * 功能描述：用于封装语音阅读
 *
 */
public class TTSUtils {
	Context		context;
	private	Handler	handler;
	SynthesizerPlayer	player	=	null;
	public	static	boolean ISOPEN	=	false;
	private	int	speak_min_length;
	private	String	speak_content;
	/**
	 * Index of the next full segment for speakUsefulText; it must be 0 for a reading to start from
	 * the beginning.
	 */
	public	int	open_position = 0;
	public TTSUtils(Context	_context,Handler	handler)	{
		context	=	_context;
		player = SynthesizerPlayer.createSynthesizerPlayer(context,ConfigUtils.iflyCode);
		player.setVoiceName("xiaoyan");
		player.setVolume(100);
		this.handler= handler;

	}
	public TTSUtils(Context	_context)	{
		context	=	_context;
		player = SynthesizerPlayer.createSynthesizerPlayer(context,ConfigUtils.iflyCode);
		player.setVoiceName("xiaoyan");
		player.setVolume(100);

	}
	/**
	 * player is always null here because its field initializer runs first, so a player is always
	 * created. When content is longer than min_count, min_count must be positive, or the division
	 * in speakUsefulText throws.
	 */
	public TTSUtils(Context	_context,int	min_count,String content)	{
		context	=	_context;
		if(player == null)	{
			player = SynthesizerPlayer.createSynthesizerPlayer(context,ConfigUtils.iflyCode);
			player.setVoiceName("xiaoyan");
			player.setVolume(100);

		}
		speak_min_length= min_count;
		speak_content	= content;
	}


	/**
	 * Creates the player if needed and then plays through synbgListener, so the caller's handler,
	 * when present, receives 0 and 1.
	 */
	public void loadRead(String param)	{
		if(player== null)	{
			player = SynthesizerPlayer.createSynthesizerPlayer(context,ConfigUtils.iflyCode);
			player.setVoiceName("xiaoyan");
			player.setVolume(100);
			player.playText(param, null, synbgListener);
		}	else	{
			player.playText(param, null, synbgListener);
		}

	}
	/**
	 * Like loadRead, but it plays through synbgListener_usrful, which never notifies the caller's
	 * handler and starts the next segment when one ends.
	 */
	public void loadLongRead(String param)	{
		if(player== null)	{
			player = SynthesizerPlayer.createSynthesizerPlayer(context,ConfigUtils.iflyCode);
			player.setVoiceName("xiaoyan");
			player.setVolume(100);
			player.playText(param, null, synbgListener_usrful);
		}	else	{
			player.playText(param, null, synbgListener_usrful);
		}

	}
	/**
	 * Posts 1 before destroying; player must be non-null here, because destory is called without a
	 * check.
	 */
	public	void	onDestory()	{
		if(player != null)	{
			ISOPEN	= false;
		}
		if(handler != null)	{
			handler.sendEmptyMessage(1);
		}
		player.destory();
	}
	public	void	onPause()	{
		if(player != null)	{
			ISOPEN	= false;
			if(handler != null)	{
				handler.sendEmptyMessage(1);
			}
			player.pause();
		}
	}
	public	void	onResume()	{
		if(player != null)	{

			player.resume();
		}
	}
	/**
	 * Clears ISOPEN and notifies the handler even when there is no player; open_position keeps its
	 * value.
	 */
	public	void	cancel()	{
		ISOPEN	= false;
		if(handler != null)	{
			handler.sendEmptyMessage(1);
		}
		if(player != null)	{

			player.cancel();
		}
	}
	SynthesizerPlayerListener	synbgListener	=	new	SynthesizerPlayerListener()	{

		@Override
		public void onBufferPercent(int arg0, int arg1, int arg2) {

		}

		@Override
		public void onEnd(SpeechError arg0) {
			ISOPEN	= false;
			if(handler != null)	{
				handler.sendEmptyMessage(1);
			}

		}

		@Override
		public void onPlayBegin() {
			ISOPEN	= true;
			if(handler != null)	{
				handler.sendEmptyMessage(0);
			}

		}

		@Override
		public void onPlayPaused() {
			ISOPEN	= false;
			if(handler != null)	{
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onPlayPercent(int arg0, int arg1, int arg2) {

		}

		@Override
		public void onPlayResumed() {
			ISOPEN	= true;
			if(handler != null)	{
				handler.sendEmptyMessage(0);
			}

		}

	};
	/**
	 * Created on the constructing thread, so each follow-up segment is started from that thread's
	 * Looper.
	 */
	Handler  handler_userful	=	new	Handler()	{
		@Override
		public	void	handleMessage(Message msg)	{
			super.handleMessage(msg);
			switch(msg.what)	{
			case 1:
				speakUsefulText();
				break;
			}
		}
	};
	SynthesizerPlayerListener	synbgListener_usrful	=	new	SynthesizerPlayerListener()	{

		@Override
		public void onBufferPercent(int arg0, int arg1, int arg2) {

		}

		@Override
		public void onEnd(SpeechError arg0) {
			ISOPEN	= false;
			if(handler_userful != null)	{
				handler_userful.sendEmptyMessage(1);
			}

		}

		@Override
		public void onPlayBegin() {
			ISOPEN	= true;

		}

		@Override
		public void onPlayPaused() {
			ISOPEN	= false;
		}

		@Override
		public void onPlayPercent(int arg0, int arg1, int arg2) {

		}

		@Override
		public void onPlayResumed() {
			ISOPEN	= true;

		}

	};
	// 分段朗读长文本：每段结束后通过handler_userful继续读下一段
	public	void	speakUsefulText()	{
		// Null content reads nothing, and content no longer than the segment length is read whole
		// through loadRead, with no chaining.
		if(speak_content != null)	{
			if(speak_content.length() > speak_min_length)	{
				// Integer division already truncates, so num is the number of full segments.
				int num = (int) Math.floor(speak_content.length() / speak_min_length);
				int	remainder_num = Math.round(speak_content.length() % speak_min_length);
				// Example with length 25 and min 10: num is 2 and the remainder is 5. The first
				// call reads [0,10). The second reads [10,20); the third, when that ends, reads
				// [20,25) and resets open_position. The last segment goes through loadRead, whose
				// listener does not chain, so reading stops there.
				if(num > open_position)	{
					loadLongRead(speak_content.substring(open_position * speak_min_length,open_position * speak_min_length+speak_min_length));
					open_position++;
				}
				// With no remainder, the call after the last full segment reads nothing and resets
				// open_position.
				else if( remainder_num > 0 && num <= open_position)	{
					loadRead(speak_content.substring(speak_min_length * num,speak_min_length * num + remainder_num)+"");
					open_position	= 0;
				}	else	{
					open_position	= 0;
				}

			}	else	{
				loadRead(speak_content);
			}
		}
	}
}
