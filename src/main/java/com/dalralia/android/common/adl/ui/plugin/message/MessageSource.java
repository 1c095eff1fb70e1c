/*
 * Loads the messages for a screen and a named message box; LoadMessagesTask calls it off the UI
 * thread.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import com.dalralia.android.common.adl.Screen;

import java.util.List;

public interface MessageSource {

    List<MessageItem> loadMessages(Screen screen, String messageBox);

}
