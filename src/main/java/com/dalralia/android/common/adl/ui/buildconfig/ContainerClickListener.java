/*
 * Handles clicks on container views by either refusing the click with a toast or opening
 * EditContainerActivity for the clicked container. A click is refused while some preselected
 * container is still empty and the clicked one is not preselected, or when the clicked container
 * carries a power tag but holds no items. Otherwise the editor receives the container's name, the
 * current configuration as XML, the container path and whether the view is selectable, and its
 * result comes back to the given activity under the stored request code.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class ContainerClickListener
        implements View.OnClickListener {
    final ContainerLayout container;
    final Activity activity;
    final int requestCode;

    /**
     * @param activity
     *            activity that receives the edit result
     */
    ContainerClickListener(ContainerLayout container, Activity activity, int requestCode) {
        this.container = container;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        // Find the container being clicked on
        ContainerView containerView = (ContainerView) v;
        ContainerView preselected = this.container.getPreselectedContainerView();
        // Any preselected container passes this check, even when it is not the empty one returned
        // above, so the user can still fill preselected containers in any order.
        if (!containerView.getModel().isPreselected() && preselected != null) {
            // The preselected container needs to be filled up prior to
            // focussing on the other containers
            Toast.makeText(v.getContext(), "Please populate preselected container before continuing to others.",
                    Toast.LENGTH_SHORT).show();
            preselected.requestFocus();
            return;
        }

        if (containerView.getModel().hasPowerTag() && !containerView.getModel().hasItems()) {
            // The text comes from the spec property ERROR_POWER_ADD, with the inline message as
            // the fallback when the spec does not define it.
            String errorMsg = this.container.config.getSpec().getPropOrDefault(
                    "ERROR_POWER_ADD",
                    "Cannot add a power module directly.  To auto-add appropriate power modules, please tap on ADD POWER button");
            Toast.makeText(v.getContext(), errorMsg, Toast.LENGTH_LONG).show();
            return;
        }

        // Open the container editor
        Intent intent = new Intent(v.getContext(), EditContainerActivity.class);
        // Pass the title
        intent.putExtra("title", containerView.getModel().getSpecContainer().getName());
        // Pass an updated configXml
        intent.putExtra("configXml", this.container.config.toXml());
        intent.putExtra("containerPath", containerView.getModel().getConfigContainer().getPath());
        intent.putExtra("editable", containerView.isSelectable());
        // The editor's result is delivered to this activity's onActivityResult, tagged with
        // requestCode so the activity can tell it apart from other results.
        this.activity.startActivityForResult(intent, this.requestCode);
    }
};
