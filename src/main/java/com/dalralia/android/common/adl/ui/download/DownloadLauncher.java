package com.dalralia.android.common.adl.ui.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.util.MediaUtil;

/**
 * Maps a URL or mimetype to one of the type-specific download activities and starts it.
 */
public class DownloadLauncher {

    /**
     * Creates an intent for the activity that is type specific for the
     * document type.
     *
     * @param activity The activity creating the intent.
     * @param url The url for the document.
     * @param filename The filename for the document.
     * @param description The description of the document.
     * @param mimeType The mimetype.
     * @param sourceId The sourceId.
     * @return The intent, or null if the type of the content could not be
     *         determined or is not supported.  This could happen if
     *         the mimetype was not provided and nothing could be determined
     *         from the URL.
     */
    public static Intent createDownloadIntent(Activity activity, 
            String url, String filename, String title, String description,
            String mimeType, String sourceId, int preserve, boolean skipConfirm,
            String extraParams, long modified, int redownloadMode, long expectedSize) 
    {
        Intent intent = null;
        // Throws NullPointerException on a null url; callers must pass a non-null URL.
        url = url.trim();
        // The mimetype guessed from the URL is used only when the caller gives none, so an
        // explicit type always wins.
        if (mimeType == null)
            mimeType = MediaUtil.mimeTypeOf(url);
        
        if (mimeType != null) {
            // Checked before the generic prefixes so a supported document type is routed to the
            // document activity, whatever its major type.
            if (DownloadDocumentActivity.isSupported(mimeType)) {
                intent = new Intent(activity, DownloadDocumentActivity.class);
            } else if (mimeType.startsWith("video/")) {
                intent = new Intent(activity, DownloadVideoActivity.class);
            } else if (mimeType.startsWith("audio/")) {
                intent = new Intent(activity, DownloadAudioActivity.class);
            } else if (mimeType.startsWith("image/")) {
                intent = new Intent(activity, DownloadImageActivity.class);
            } else if (mimeType.startsWith("text/")) {
                // Any text type whose name contains "html" goes to the HTML viewer; all other text
                // types go to the plain text viewer.
                if (mimeType.contains("html")) {
                    intent = new Intent(activity, DownloadHtmlActivity.class);
                } else {
                    intent = new Intent(activity, DownloadTextActivity.class);
                }
            } else {
                // Unsupported types show a toast and return null rather than throwing, so callers
                // must check the result.
                Toast.makeText(activity, 
                        "Could not determine how to download files of type '" +
                         mimeType + "'", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, 
                    "Could not determine the type of the file being downloaded", 
                    Toast.LENGTH_LONG).show();
        }
        
        if (intent != null) {
            intent.putExtra("title", title);
            // The extra key is spelled "descriptiom"; receivers must read that exact key.
            intent.putExtra("descriptiom", description);
            intent.putExtra("url", url);
            intent.putExtra("filename", filename);
            intent.putExtra("mimeType", mimeType);
            intent.putExtra("sourceId", sourceId);
            intent.putExtra("preserve", preserve);
            intent.putExtra("skipConfirm", skipConfirm);
            intent.putExtra("extraParams", extraParams);
            intent.putExtra("modified", modified);
            intent.putExtra("redownloadMode", redownloadMode);
            intent.putExtra("expectedSize", expectedSize);
        }
        
        return intent;
    }
    
    /**
     * Starts an activity that is type specific for the document type.  This
     * should be called when the user wants to start an activity.
     *
     * @param activity The activity starting the download.
     * @param url The url for the document.
     * @param filename The filename for the document.
     * @param description The description of the document.
     * @param trackClick True if the click is to be tracked.
     * @param mimeType The mimetype.
     * @param sourceId The sourceId.
     */
    public static void startDownload(Activity activity, 
            String url, String filename, String title, String description,
            boolean trackClick, String mimeType, String sourceId, int preserve,  boolean skipConfirm,
            String extraParams, long modified, int redownloadMode, long expectedSize,
            int requestCode) {
        // Trimmed here too so the click tracker records the same URL that is put in the intent.
        url = url.trim();
        if (trackClick)
            ClickTracker.getInstance().registerClick("open", title, url);
        
        Intent intent = createDownloadIntent(activity, 
                url, filename, title, description, mimeType, sourceId, preserve,
                skipConfirm, extraParams, modified, redownloadMode, expectedSize);
        // A null intent means the user has already seen a toast, so nothing more is done.
        if (null != intent)
            activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns false for null or blank URLs without guessing a mimetype.
     */
    public static boolean isDownloadable(String url) {
        boolean supported = false;
        if (url != null) {
            url = url.trim();
            if (!url.equals("")) {
                String mimetype = MediaUtil.mimeTypeOf(url);
                supported = isDownloadableType(url, mimetype);
            }
        }
        
        return supported;
    }
    
    /**
     * Keep this in step with the routing in createDownloadIntent, except that HTML text is
     * excluded here although createDownloadIntent can route it.
     */
    public static boolean isDownloadableType(String url, String mimetype) {
        return (url != null &&
                !url.trim().equals("") &&
                mimetype != null && 
                (DownloadDocumentActivity.isSupported(mimetype) ||
                 mimetype.startsWith("video/") ||
                 mimetype.startsWith("audio/") ||
                 mimetype.startsWith("image/") ||
                 (mimetype.startsWith("text/") && !mimetype.contains("html"))));
    }
    
    public static boolean requiresAuth(String url) {
        boolean authRequired = false;
        if (url != null) {
            url = url.trim();
            if (!url.equals("")) {
                String mimetype = MediaUtil.mimeTypeOf(url);
                authRequired = requiresAuthForType(url, mimetype);
            }
        }
        
        return authRequired;
    }
    
    public static boolean requiresAuthForType(String url, String mimetype) {
        boolean authRequired = false;
        if (url != null) {
            url = url.trim();
            if (!url.equals("")) {
                Uri uri = Uri.parse(url);
                authRequired =  (mimetype != null && 
                                 (DownloadDocumentActivity.isSupported(mimetype) ||
                                  (mimetype.startsWith("video/") &&
                                   uri.getUserInfo() != null && 
                                   !uri.getUserInfo().equals(""))));
            }
        }
        
        return authRequired;
    }
}
