/*
 * Runnable posted by checkAppVersion that shows dialog 2, the app update prompt, on the home
 * activity.
 */
package com.dalralia.android.common.adl.ui.home;

class ShowDialogTask implements Runnable {
    final HomeDialogManager owner;
    ShowDialogTask(HomeDialogManager outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.activity.showDialog(2);
    }
}
