package com.dalralia.android.common.adl.ui.download;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Downloads an audio file and hands it to a player app.
 */
public class DownloadAudioActivity extends BaseDownloadActivity {

    @Override
    protected void onFileReady(File downloadFile) {
        // attempt to play the file in a player app
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(downloadFile), mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
            // This screen closes only once a player started; if none is found it stays open to
            // show the error.
            finish();
        } catch (ActivityNotFoundException e) {
            // The item type fills the message, so the video subclass asks for a video player.
            showError("Could not find a " + getItemType() + " player to play this file.");
        }
    }

    @Override
    protected String getItemType() {
        return "audio";
    }
}
