/*
 * Shows a downloaded image by decoding the whole file into a Bitmap and setting it on the image
 * view of the download_image layout. No downsampling is done, so the bitmap is decoded at full
 * resolution.
 */
package com.dalralia.android.common.adl.ui.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;

import java.io.File;

public class DownloadImageActivity extends BaseDownloadActivity {
    @Override
    protected void onFileReady(File downloadFile) {
        // BitmapFactory.decodeFile returns null for a file it cannot decode.
        Bitmap bitmap = BitmapFactory.decodeFile(downloadFile.getAbsolutePath());
        ImageView image = (ImageView) findViewById(ViewIds.image);
        image.setImageBitmap(bitmap);
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.download_image;
    }

    @Override
    protected String getItemType() {
        return "image";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
