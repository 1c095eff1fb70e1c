/*
 * Loads the message list for a screen in the background and hands it to the list activity. doWork
 * looks up the screen by name and asks the MessageSource for its messages. onComplete then shows
 * the content and gives the messages to the adapter, or switches to the error layout.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

class LoadMessagesTask extends BackgroundTask {

    private MessageSource source;
    private String messageBox;
    private List<MessageItem> messages;

    private String adlScreen;

    public LoadMessagesTask(MessageSource source, String messageBox, String adlScreen) {
        this.source = source;
        this.messageBox = messageBox;
        this.adlScreen = adlScreen;
    }

    @Override
    public void doWork() {
        Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);
        // The messageBox field holds the activity title.
        this.messages = source.loadMessages(screen, messageBox);
    }

    @Override
    public void onComplete(Activity activity) {
        MessagePluginActivity messageActivity = (MessagePluginActivity)activity;

        // The list is shown before the messages are set, so an earlier error layout is replaced by
        // the new rows.
        if (getError() == null) {
            messageActivity.showContent();
            messageActivity.adapter.setMessages(messages);
        } else {
            messageActivity.showErrorMessage(ErrorMessages.messageFor(getError()));
        }

        // The result bar is refreshed in both branches using the adapter's current filter. A query
        // applied before loading ends therefore gets its count recounted against the loaded list.
        messageActivity.showSearchResultBar(messageActivity.adapter.getFilter(), messageActivity.adapter.getCount());
    }

}
