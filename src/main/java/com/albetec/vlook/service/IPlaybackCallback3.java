/*
 * Listener that MmsService calls with each MmsPlayer event, minus the player argument.
 */
package com.albetec.vlook.service;

import com.seltalix.media.MmsPlayer;

public interface IPlaybackCallback3 {
    public void onPrepared(MmsPlayer.MediaInfo info);
    public void onBufferingUpdate(int percent);
    public void onCompletion();
    public void onError(int what, int extra);
    public void onBufferingComplete();
}
