/*
 * Shows a downloaded text file one line per list row. It reads every line, then binds them to the
 * content ListView through DisabledItemAdapter using the list_item_download_text row layout. Any
 * read or view failure is reported through showError instead.
 */
package com.dalralia.android.common.adl.ui.download;

import android.os.Bundle;
import android.widget.ListView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadTextActivity extends BaseDownloadActivity {
    /**
     * readLine strips line terminators, so an empty file gives an empty list and a trailing
     * newline adds no extra blank line. Closing the BufferedReader also closes the FileReader, so
     * the second close has no further effect. Close errors are ignored so that they cannot hide
     * lines already read.
     */
    private List<String> readLines(File downloadFile) throws IOException {
        List<String> lines = new ArrayList<>();
        FileReader reader = new FileReader(downloadFile);
        try {
            BufferedReader buf = new BufferedReader(reader);
            try {
                String line;
                while ((line = buf.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                try {
                    buf.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return lines;
    }

    @Override
    protected void onFileReady(File downloadFile) {
        try {
            List<String> lines = readLines(downloadFile);
            ListView listView = (ListView) findViewById(ViewIds.content);
            // The adapter receives the lines list as built here, in file order.
            listView.setAdapter(new DisabledItemAdapter(this, this, LayoutResourceIds.list_item_download_text, lines));
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.download_text;
    }

    @Override
    protected String getItemType() {
        return "text file";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
