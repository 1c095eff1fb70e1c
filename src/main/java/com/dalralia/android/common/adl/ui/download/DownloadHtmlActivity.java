/*
 * Shows a downloaded HTML file by reading it fully into a string and starting WebActivity with it
 * as the "html" extra, plus the activity title, then finishing. Any read or launch failure is
 * shown through showError instead.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DownloadHtmlActivity extends BaseDownloadActivity {
    /**
     * Reads in 4096-char chunks until read returns -1, using FileReader's default charset. An
     * empty file gives "". A failure while closing is ignored so it cannot mask the content
     * already read.
     */
    private String readFile(File downloadFile) throws IOException {
        StringBuilder builder = new StringBuilder();
        FileReader reader = new FileReader(downloadFile);
        try {
            char[] buf = new char[4096];
            int r;
            while ((r = reader.read(buf)) >= 0) {
                builder.append(buf, 0, r);
            }
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return builder.toString();
    }

    @Override
    protected void onFileReady(File downloadFile) {
        try {
            // Load the file from storage
            String html = readFile(downloadFile);

            // Start web viewer with the html
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", getTitle());
            intent.putExtra("html", html);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    @Override
    protected String getItemType() {
        return "web page";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
