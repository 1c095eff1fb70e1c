package com.dalralia.android.common.adl.ui.plugin.message;

/**
 * One message of a message plugin screen. A drawable id of -1 means no local icon, and the icon url
 * is used instead when it is not null.
 */
public interface MessageItem {

    /**
     * -1 when the message has no local icon; getIconUrl is then used if it is not null.
     */
    int getIconResId();

    String getIconUrl();

    String getSenderId();

    String getSenderName();

    String getMessage();

    String getEmail();

    String getPhone();

    String getDate();

    /**
     * True for the user's own messages, which offer no call or e-mail action.
     */
    boolean isFromMe();
}
