package com.priravan.pictalk.listener;

import android.widget.Button;

import com.priravan.pictalk.data.SoundList;

/**
 * onPlay has two overloads: one takes a SoundList, the other a list position and its play button.
 * The download callbacks carry no data.
 */
public interface SoundListener {
    public void onGetSoundGroupComplete();
    public void onGetSoundGroupFailure();
    public void onGetSoundListComplete();
    public void onGetSoundListFailure();
    public void onPlay(SoundList soundList);
    public void onPlay(int position, Button btnPlay);
    public void onSelectSound(int position);
    public void SoundDownloadComplete();
    public void SelectSoundDownloadComplete();
    public void SoundDataDownloadComplete();
    public void SelectSoundDataDownloadComplete();
    public void sendSoundDataComplete();
    public void sendSoundDataFailure();
}
