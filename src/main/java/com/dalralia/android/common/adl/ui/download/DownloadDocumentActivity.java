/*
 * Opens a downloaded document in an external viewer app. When the base class delivers the file, it
 * sends ACTION_VIEW with the file URI and the inherited mimeType. If no app handles it, the mime
 * type is looked up in a table of exact or prefix-wildcard types, each mapped to a display name
 * and a suggested viewer package. The user is then offered that package on Google Play, or shown
 * an error when no package is known.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class DownloadDocumentActivity extends BaseDownloadActivity {

    /**
     * Entries are searched in order and the first match wins. An entry ending in ".*" matches any
     * type that starts with the text before the '*'. Example:
     * "application/vnd.ms-excel.sheet.macroEnabled.12" matches "application/vnd.ms-excel.*". The
     * bare "application/vnd.ms-excel" needs its own exact entry because the wildcard keeps the
     * trailing dot.
     */
    private static final String[][] mimeTypes = {
            // type, name, viewer package
            {"application/pdf", "PDF", "com.adobe.reader"},
            {"application/vnd.ms-excel", "MS Excel", "cn.wps.moffice_eng"},
            {"application/vnd.ms-excel.*", "MS Excel", "cn.wps.moffice_eng"},
            {"application/vnd.openxmlformats-officedocument.spreadsheetml.*", "MS Excel", "cn.wps.moffice_eng"},
            {"application/vnd.ms-powerpoint", "MS PowerPoint", "cn.wps.moffice_eng"},
            {"application/vnd.ms-powerpoint.*", "MS PowerPoint", "cn.wps.moffice_eng"},
            {"application/vnd.openxmlformats-officedocument.presentationml.*", "MS Powerpoint", "cn.wps.moffice_eng"},
            {"application/msword", "MS Word", "cn.wps.moffice_eng"},
            {"application/vnd.ms-word", "MS Word", "cn.wps.moffice_eng"},
            {"application/vnd.ms-word.*", "MS Word", "cn.wps.moffice_eng"},
            {"application/vnd.openxmlformats-officedocument.wordprocessingml.*", "MS Word", "cn.wps.moffice_eng"},
            {"application/rtf", "RTF", "cn.wps.moffice_eng"},
            {"text/csv", "Spreadsheet", "cn.wps.moffice_eng"},
            {"application/zip", "Zip", "com.winzip.android"}
    };

    public static boolean isSupported(String mimeType) {
        // check the list of mime types
        return mimeType != null && findMimeEntry(mimeType) != null;
    }

    /**
     * Returns the row {type, display name, viewer package}, or null when nothing matches; mimeType
     * must be non-null.
     */
    private static  String[] findMimeEntry(String mimeType) {
        for (String[] mt : mimeTypes) {
            String t = mt[0];
            // && binds tighter than ||, and substring strips only the '*', so the compared prefix
            // ends with the dot.
            if (mimeType.equals(t) || t.endsWith(".*") && mimeType.startsWith(t.substring(0, t.length()-1))) {
                return mt;
            }
        }
        return null;
    }

    private String findViewerPackage() {
        String[] mt = findMimeEntry(mimeType);
        if (mt != null) {
            return mt[2];
        }
        return null;
    }

    @Override
    protected void onFileReady(File downloadFile) {
        // attempt to open the document for viewing
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(downloadFile), mimeType);
        // After the viewer starts, finish removes this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            // offer to install a suggested viewer app for this mime type, if known
            String packageName = findViewerPackage();
            // Yes hands the package name to GooglePlayClickListener and No uses
            // FinishClickListener; with no package known, only an error is shown.
            if (packageName != null && !packageName.equals("")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Cannot display " + getItemType());
                alert.setMessage("Could not find a " + getItemType() + " viewer to display this document.  Download one from Google Play?");
                alert.setPositiveButton("Yes", new GooglePlayClickListener(this, packageName));
                alert.setNegativeButton("No", new FinishClickListener(this));
                AlertDialog dialog = alert.create();
                dialog.show();
            } else {
                showError("Could not find a " + getItemType() + " viewer to display this document.");
            }
        }
    }

    @Override
    protected String getItemType() {
        // Falls back to the raw mime type, so dialog text reads e.g. "Cannot display text/x-foo".
        String[] mt = findMimeEntry(mimeType);
        if (mt != null) {
            return mt[1];
        } else {
            return mimeType;
        }
    }
}
