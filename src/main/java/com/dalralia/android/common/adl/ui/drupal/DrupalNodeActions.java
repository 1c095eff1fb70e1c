/*
 * Carries out user actions on a DrupalNode for a host Activity: opening or downloading it, rating,
 * sharing, sending feedback, adding it to the binder and removing its download. Each of these
 * actions first passes checkAccess and otherwise does nothing. Network work runs as a LoadNodeTask
 * or SaveRatingTask through startTask, and the finished task calls back into openNode or
 * onRatingAccepted here. Rating uses dialog id 1001: rate stores the node, createDialog and
 * prepareDialog build and reset the dialog, and submitRating saves for the stored node, which
 * saveState and restoreState keep across recreation.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.activity.BaseTabActivity;
import com.dalralia.android.common.adl.ui.binder.BinderItem;
import com.dalralia.android.common.adl.ui.binder.BinderStorage;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.download.DownloadLauncher;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.xmlrpc.RpcValue;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;

public class DrupalNodeActions
{
    static final String logTag = LogUtil.tagFor(DrupalNodeActions.class);

    private Activity activity;
    /**
     * Node being rated; set by rate, read by submitRating, and kept by saveState and restoreState.
     */
    private DrupalNode node;
    private NodeChangeListener listener;
    private Screen adlHelper;
    
    public DrupalNodeActions(Activity activity, Screen adlHelper)
    {
        this.activity = activity;
        this.adlHelper = adlHelper;
    }

    /**
     * Clears the stars each time dialog 1001 is prepared, so an earlier choice does not carry
     * over.
     */
    private void resetRating(Dialog dialog)
    {
        RatingBar ratingBar = (RatingBar) dialog.findViewById(ViewIds.ratingBar);
        ratingBar.setRating(0);
    }

    /**
     * Only the three base activity types can run tasks; any other host throws
     * IllegalStateException.
     */
    private void startTask(BackgroundTask task, String message)
    {
        if (activity instanceof BaseActivity)
        {
            ((BaseActivity) activity).runTask(task, message);
        }
        else if (activity instanceof BaseListActivity)
        {
            ((BaseListActivity) activity).runTask(task, message);
        }
        else if (activity instanceof BaseTabActivity)
        {
            ((BaseTabActivity) activity).runTask(task, message);
        }
        else
        {
            throw new IllegalStateException("Cannot start task from activity " + activity);
        }
    }

    /**
     * Called when a LoadNodeTask completes. With download set, the body is the download URL and
     * the title its name; otherwise the body is opened as a URL through the activity router.
     */
    final void openNode(DrupalNode node, boolean finishOnDone, boolean download)
    {
        if (listener != null)
        {
            listener.onNodeChanged(node);
        }

        if (download)
        {
            String url = node.getBody();
            String name = node.getTitle();
            String cms = adlHelper.getName();
            // lastModified becomes the latest of the created, published and changed times, at
            // least 0; for example created 1000 ms, no published date and changed 3000 ms give
            // 3000.
            long lastModified = 0;

            Date created = node.getCreated();

            if (created != null)
            {
                lastModified = Math.max(0, created.getTime());
            }

            Date published = node.getPublished();

            if (published != null)
            {
                lastModified = Math.max(lastModified, published.getTime());
            }

            Date changed = node.getChanged();

            if (changed != null)
            {
                lastModified = Math.max(lastModified, changed.getTime());
            }

            DownloadLauncher.startDownload(activity, url, null, name, cms, true, null, "cms", 0, true, null,
                    lastModified, 4, 0L, -1);
        }
        else
        {
            AdlApplication.getInstance().getActivityRouter().openUrl(activity, node.getBody(), node.getTitle());
        }

        if (finishOnDone)
        {
            activity.finish();
        }
    }

    // Lets the rating dialog's submit listener reach the private submitRating
    static void onSubmitRating(DrupalNodeActions actions, Dialog dialog)
    {
        actions.submitRating(dialog);
    }

    /**
     * Stars are scaled by 20 and truncated after adding 0.5, giving a 0-100 whole number: 3.5
     * stars gives 70.5 and then 70. The string goes to SaveRatingTask with the node stored by
     * rate.
     */
    private void submitRating(Dialog dialog)
    {
        RatingBar ratingBar = (RatingBar) dialog.findViewById(ViewIds.ratingBar);
        String rating = "" + (int) (ratingBar.getRating() * 20 + 0.5);

        dialog.dismiss();

        startTask(new SaveRatingTask(adlHelper, node, rating), "Saving");
    }

    /**
     * True when the license feature for this screen is granted; callers skip their action
     * otherwise.
     */
    private boolean checkAccess()
    {
        return AdlApplication.getInstance().checkLicenseFeature(activity, adlHelper);
    }

    /**
     * Wires the two buttons: submit dismisses the dialog and saves the rating, cancel only cancels
     * the dialog.
     */
    private Dialog createRatingDialog()
    {
        Dialog dialog = new Dialog(activity);

        dialog.setContentView(LayoutResourceIds.rate_drupal_node);
        dialog.setTitle("Choose a rating");

        Button button = (Button) dialog.findViewById(ViewIds.submitButton);
        button.setOnClickListener(new SubmitClickListener(this, dialog));

        button = (Button) dialog.findViewById(ViewIds.cancelButton);
        button.setOnClickListener(new CancelClickListener(this, dialog));

        return dialog;
    }

    /**
     * Looks for the node's nid in the comma-separated "drupalnidsrated" profile string, trimming
     * each entry, so "12, 40" matches nid 40; no stored string means nothing was rated.
     */
    private boolean hasRated(DrupalNode node)
    {
        String nidsString = AdlApplication.getInstance().getProfile().getString("drupalnidsrated", null);

        if (nidsString != null)
        {
            String[] nids = nidsString.split(",");

            for (String nid : nids)
            {
                if (node.getNid().equals(nid.trim()))
                {
                    return true;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }

    final void onRatingAccepted(DrupalNode node)
    {
        if (listener != null)
        {
            listener.onNodeChanged(node);
        }

        Toast.makeText(activity, "Your rating has been accepted.", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Answers only id 1001, the id rate passes to showDialog; every other id gives null.
     */
    public Dialog createDialog(int id)
    {
        switch (id)
        {
        case 1001:
            return createRatingDialog();
        }

        return null;
    }
    
    public void onPause()
    {}
    
    protected void prepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
        case 1001:
            resetRating(dialog);
            break;
        }
    }
    
    /**
     * Saves the node held for rating as the XML of its entity under "drupalNode", the key
     * restoreState reads.
     */
    public void saveState(Bundle outState)
    {
        if (node != null)
        {
            outState.putString("drupalNode", node.toEntity().toXml());
        }
    }

    /**
     * Starts a LoadNodeTask that records a page view and then opens the node in place rather than
     * downloading it.
     */
    public void loadNode(DrupalNode node, boolean finishOnDone)
    {
        if (checkAccess())
        {
            startTask(new LoadNodeTask(adlHelper, node, null, finishOnDone, false), "Loading");
        }
    }

    public void setListener(NodeChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * True only when the body URL needs no authentication and the node has not been downloaded.
     */
    public boolean canView(DrupalNode node)
    {
        if (!DownloadLauncher.requiresAuth(node.getBody()) && !isDownloaded(node))
        {
            return true;
        }

        return false;
    }
    
    public void onResume()
    {}
    
    /**
     * Rebuilds the held node from that XML; with no saved entry the field is left unchanged.
     */
    public void restoreState(Bundle savedInstanceState)
    {
        String nodeEntity = savedInstanceState.getString("drupalNode");

        if (nodeEntity != null)
        {
            node = new DrupalNode(RpcValue.parse(nodeEntity));
        }
    }

    public void loadNodeAndDownload(DrupalNode node, boolean finishOnDone)
    {
        if (checkAccess())
        {
            startTask(new LoadNodeTask(adlHelper, node, null, finishOnDone, true), "Loading");
        }
    }

    public boolean isDownloaded(DrupalNode node)
    {
        return DownloadController.getInstance().getDefaultStatus(node.getBody()) == 1;
    }
    
    public boolean isDownloadable(DrupalNode node)
    {
        return DownloadLauncher.isDownloadable(node.getBody());
    }

    public boolean isAvailableOffline(DrupalNode node)
    {
        return isDownloaded(node);
    }

    /**
     * Any exception from the access check, the delete or the listener is shown as a long toast
     * instead of propagating.
     */
    public void removeDownload(DrupalNode node)
    {
        try
        {
            if (checkAccess())
            {
                DownloadController.getInstance().delete(node.getBody());

                if (listener != null)
                {
                    listener.onNodeChanged(node);
                }
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(activity, ErrorMessages.messageFor(ex), Toast.LENGTH_LONG).show();
        }
    }

    public boolean canRate(DrupalNode node)
    {
        return true;
    }

    /**
     * Repeat ratings are refused using the profile list kept by SaveRatingTask; otherwise the node
     * is stored for submitRating before the dialog opens.
     */
    public void rate(DrupalNode node)
    {
        if (checkAccess())
        {
            if (hasRated(node))
            {
                Toast.makeText(activity, "You have already posted a rating for this content", Toast.LENGTH_LONG).show();
            }
            else
            {
                this.node = node;
                activity.showDialog(1001);
            }
        }
    }

    public boolean isNonSecure(DrupalNode node)
    {
        return !node.isSecureDocument();
    }

    /**
     * The mail text depends on isVideo; the body URL is also passed to sendEmail as its own
     * argument.
     */
    public void share(DrupalNode node)
    {
        if (checkAccess())
        {
            String body = null;

            if (node.isVideo())
            {
                body = "Please click on the following link to play the video.\n" + node.getBody();
            }
            else
            {
                body = "Please click on the following link to view the document.\n" + node.getBody();
            }

            AdlApplication.getInstance().getActivityRouter().sendEmail(activity, node.getTitle(), body, node.getBody());
        }
    }

    public boolean hasFeedbackUrl(DrupalNode node)
    {
        String feedbackUrl = adlHelper.getParam("feedback-url");

        return (feedbackUrl != null && !feedbackUrl.equals(""));
    }

    /**
     * Appends the title, profile email and mobile as info, email and phone query parameters, each
     * URL-encoded as UTF-8, so a title "A&B" becomes info=A%26B; a null title is sent empty. The
     * page opens in WebActivity titled Feedback.
     */
    public void sendFeedback(DrupalNode node)
    {
        try
        {
            if (checkAccess())
            {
                String title = node.getTitle() == null ? "" : node.getTitle();
                String email = AdlApplication.getInstance().getProfile().getString("email", "");
                String mobile = AdlApplication.getInstance().getProfile().getString("mobile", "");

                String feedbackUrl = adlHelper.getParam("feedback-url");
                feedbackUrl += "?info=" + URLEncoder.encode(title, "utf-8") + "&email="
                        + URLEncoder.encode(email, "utf-8") + "&phone=" + URLEncoder.encode(mobile, "utf-8");

                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", feedbackUrl);
                intent.putExtra("title", "Feedback");
                activity.startActivity(intent);
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            // Every Java platform must support UTF-8, so this wrapping is not expected to run.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Only the exact property value "1" hides the binder; a missing or any other value leaves it
     * enabled.
     */
    public boolean isBinderEnabled(DrupalNode node)
    {
        String hideBinder = AdlApplication.getInstance().getConfigProvider().getProperty("hide-binder");

        return !(hideBinder != null && hideBinder.equals("1"));
    }

    /**
     * A JSONException reaches the caller, and the success toast shows only after addItem returns.
     */
    public void addToBinder(DrupalNode node) throws JSONException
    {
        if (checkAccess())
        {
            BinderItem item = new BinderItem(node.getTitle(), node.getBody(), node.getIconUrl(), node.getSummary(),
                    node.isSecureDocument(), null, null);
            BinderStorage.addItem(item);
            Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT).show();
        }
    }
}
