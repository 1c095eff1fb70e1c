/*
 * Polls in the background for the home screen's notification badge and update prompts, and shares
 * its results through fields of the owning HomeDialogManager. Once a session is ready and a config
 * provider exists, each round checks notifications while the device is connected, then the app
 * version, then the cache marker, but only if the version check did not report a prompt. A
 * notifications dialog is posted only when neither update check returned true. All view changes go
 * through the home activity's UI thread, and rounds repeat about every five minutes until
 * requestStop.
 */
package com.dalralia.android.common.adl.ui.home;

import android.widget.ImageButton;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Acl;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.feed.Feed;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.XmlFeedParser;
import com.dalralia.android.common.util.FonePageReader;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.List;

class NotificationUpdateThread extends Thread {

   final HomeDialogManager owner;
   /**
    * Volatile so a stop requested from another thread is seen by this loop without locking.
    */
   private volatile boolean stopRequested;

   NotificationUpdateThread(HomeDialogManager owner) {
      super();
      this.owner = owner;
   }

   // The feed XML is carried inside an HTML comment of the notifications page.
   private Feed parseFeed(String data) {
      // Takes the text between the first "<!--" and the last "-->", so "<p><!-- <rss>..</rss>
      // --></p>" yields "<rss>..</rss>"; missing markers, text without "<rss" or "<feed", or a
      // parse failure all give null.
      int m1 = data.indexOf("<!--");
      int m2 = data.lastIndexOf("-->");

      if (m1 >= 0 && m2 >= 0) {
         data = data.substring(m1 + 4, m2).trim();
         boolean seemsFeed = data.indexOf("<rss") >= 0 || data.indexOf("<feed") >= 0;

         if (seemsFeed) {
            try {
               return XmlFeedParser.parse(data);
            } catch (Exception e) {
               LogUtil.verboseWithCause(HomeDialogManager.logTag, "Unable to parse notification RSS feed", e);
            }
         }
      }

      return null;
   }

   private boolean checkAppVersion() throws IOException {
      String url = AdlApplication.getInstance().getSettings().getInfo("DalraliaAppVersion");
      String data = HomeDialogManager.fetchContent(url, true);
      return owner.checkAppVersion(data, false);
   }

   private boolean checkCacheFlush() throws IOException {
      String url = AdlApplication.getInstance().getSettings().getInfo("DalraliaCacheUpdateCheckURL");
      String data = HomeDialogManager.fetchContent(url, true);
      boolean raiseDialog = true;

      if (data == null || data.equals("")) {
         LogUtil.warning(HomeDialogManager.logTag, "Cache flush check done");
         return false;
      }

      // Split on "|": "2.3|Please refresh" sets the latest version to "2.3" and the message to
      // "Please refresh"; a single term leaves the message empty.
      List<String> terms = StringUtils.split(data, "|", true);

      if (terms.size() > 0) {
         owner.adlLatestVersion = terms.get(0);
         owner.adlMessage = "";

         if (terms.size() >= 2) {
            owner.adlMessage = terms.get(1);
         }
      } else {
         LogUtil.warning(HomeDialogManager.logTag, "Cache flush check done");
         return false;
      }

      String rawLastCacheFlush = AdlApplication.getInstance().getProfile().getString("lastCacheFlush", "");
      String rawUpdateDialogShown = AdlApplication.getInstance().getProfile().getString("dialogAdlUpdatedLastShownVersion", "");

      // The update dialog (type 3) is skipped when the latest version matches either the last
      // flushed version or the version whose dialog was last shown; the return value tells run
      // whether it was posted.
      if ((rawLastCacheFlush != null && rawLastCacheFlush.equals(owner.adlLatestVersion))
            || (rawUpdateDialogShown != null && rawUpdateDialogShown.equals(owner.adlLatestVersion))) {
         raiseDialog = false;
      }

      if (raiseDialog) {
         owner.activity.runOnUiThread(new HomeDialogRunnable(this, 3));
      }

      return raiseDialog;
   }

   /**
    * Returns whether any visible item is newer than the last dialog enquiry time, which drives the
    * dialog in run; owner.hasNewNotifications is compared with the last viewed time instead and
    * drives only the icon.
    */
   private boolean checkNotifications() throws IOException {
      String rawUrl = AdlApplication.getInstance().getConfigProvider().getProperty("notifications");
      ImageButton button = (ImageButton) owner.activity.findViewById(ViewIds.notificationButton);
      boolean hasNewNotifications = false;

      if (rawUrl == null || rawUrl.equals("") || button == null) {
         return false;
      }

      try {
         FonePageReader page = FonePageReader.open(AdlApplication.getInstance().getAccountName(), rawUrl);
         // Both timestamps are keyed per URL and default to 0, so every dated item counts as new
         // the first time.
         // ViewNotificationsActivity stores the last viewed time as text.
         long lastviewed = Long.parseLong(AdlApplication.getInstance().getProfile().getString("notificationslastviewed." + rawUrl, "0"));
         long lastDialogShown = AdlApplication.getInstance().getProfile().getLong("notificationslastenquired." + rawUrl, 0L);
         Feed feed = this.parseFeed(page.getContent());

         if (feed != null) {
            int unviewed = 0;
            int unenquired = 0;

            for (FeedItem item : feed.getItems()) {
               Acl acl = new Acl(item.getFirstTermByScheme("http://www.dalralia.com/acl"));

               if (AdlApplication.getInstance().getUserData().isVisibleTo(acl)) {
                  // With lastviewed 1000, lastDialogShown 2000 and an item created at 1500, the
                  // item counts as unviewed but not as unenquired, so the icon turns on without a
                  // dialog.
                  if (item.getCreatedDate() == null || lastviewed < item.getCreatedDate().getTime()) {
                     unviewed += 1;
                  }

                  if (item.getCreatedDate() == null || lastDialogShown < item.getCreatedDate().getTime()) {
                     unenquired += 1;
                  }
               }
            }

            owner.hasNewNotifications = unviewed > 0;
            hasNewNotifications = unenquired > 0;
         } else {
            owner.hasNewNotifications = lastviewed < page.getLastModified().getTime();
            hasNewNotifications = lastDialogShown < page.getLastModified().getTime();
         }

         owner.activity.runOnUiThread(new NotificationIconUpdater(this, button));
      } catch (HttpStatusException e) {
         // A 404 is treated as no notifications and returns false; other HTTP errors reach run,
         // which logs them.
         if (e.getStatusCode() != 404) {
            throw e;
         }
      }

      return hasNewNotifications;
   }

   public void requestStop() {
      stopRequested = true;
   }

   @Override
   public void run() {
      if (!AdlApplication.getInstance().isSessionReady() || AdlApplication.getInstance().getConfigProvider() == null) {
         return;
      }

      while (!stopRequested) {
         try {
            if (MediaUtil.isConnected()) {
               boolean notificationsRaised = this.checkNotifications();
               boolean updateRaised = this.checkAppVersion();

               // checkNotifications runs first so the icon refreshes every round, but its dialog
               // (type 1) is posted only if neither update check returned true.
               if (!updateRaised) {
                  updateRaised = checkCacheFlush();
               }

               if (!updateRaised && notificationsRaised) {
                  if (stopRequested) {
                     break;
                  }
                  owner.activity.runOnUiThread(new HomeDialogRunnable(this, 1));
               }
            }
         } catch (Exception e) {
            LogUtil.verboseWithCause(HomeDialogManager.logTag, "Error checking for updates", e);
         }

         // Waits in 300 one-second steps, about five minutes, so a stop request ends the wait
         // within a second; an interrupt only shortens the current step.
         for (int i = 0; i < 300; i++) {
            if (stopRequested) break;
            try { Thread.sleep(1000); } catch (InterruptedException e) {}
         }
      }
   }
}
