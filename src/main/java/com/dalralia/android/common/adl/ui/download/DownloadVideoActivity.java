package com.dalralia.android.common.adl.ui.download;

/**
 * Downloads a video file and hands it to a player app, as DownloadAudioActivity does with audio.
 */
public class DownloadVideoActivity extends DownloadAudioActivity {

    @Override
    protected String getItemType() {
        // Only this word differs from audio; it changes the player error message.
        return "video";
    }
}
