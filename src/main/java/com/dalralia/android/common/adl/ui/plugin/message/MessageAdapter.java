/*
 * Backs the message list. It keeps the full list from setMessages and a derived visibleMessages
 * list, which applyFilter rebuilds whenever the messages or the filter change. getCount, getItem
 * and getView all read the visible list, so a position always refers to a filtered row. Each row
 * shows the sender icon, "name (id)", the message text and the date.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class MessageAdapter extends BaseAdapter {

    /**
     * Supplies the image loader used for icons given by URL.
     */
    final MessagePluginActivity activity;

    private LayoutInflater inflater;

    private String filter;
    private List<MessageItem> messages;
    /**
     * Always a list newly built by applyFilter, so filtering never changes the list passed to
     * setMessages.
     */
    private List<MessageItem> visibleMessages;

    public MessageAdapter(MessagePluginActivity activity, Context context) {
        super();
        this.activity = activity;

        inflater = LayoutInflater.from(context);
        visibleMessages = new ArrayList<MessageItem>();
        // There are no messages yet, so the visible list is empty and getCount is 0 until
        // setMessages is called.
        applyFilter(null);
    }

    private void applyFilter(final String filter) {
        List<MessageItem> filteredMessages = new ArrayList<MessageItem>();

        // A null message list leaves the visible list empty whatever the filter is.
        if (messages != null) {
            // A null or empty filter keeps every message. Otherwise the trimmed filter is matched,
            // through StringUtils.contains, against the sender id, the sender name and the message
            // text; for example " bob" is matched as "bob".
            if (filter != null && filter.length() > 0) {
                String localFilter = filter.trim();

                for (MessageItem message : this.messages) {
                    if (StringUtils.contains(message.getSenderId(), localFilter) ||
                        StringUtils.contains(message.getSenderName(), localFilter) ||
                        StringUtils.contains(message.getMessage(), localFilter)) {
                        filteredMessages.add(message);
                    }
                }
            } else {
                for (MessageItem message : this.messages) {
                    filteredMessages.add(message);
                }
            }
        }

        this.visibleMessages = filteredMessages;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Stores the raw query, which getFilter returns for the result bar, then rebuilds and redraws
     * the list.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        applyFilter(filter);
        notifyDataSetChanged();
    }

    /**
     * Applies the current filter to the new list, so a search still in force stays applied after a
     * reload.
     */
    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
        applyFilter(this.filter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleMessages.size();
    }

    @Override
    public Object getItem(int position) {
        // A position out of range returns null instead of throwing, and callers that cast the
        // result get a null MessageItem.
        return (position >= 0 && position < visibleMessages.size() ? visibleMessages.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in the filtered list, so it changes with the filter.
        // MessagePluginActivity casts it back to a position to look the item up again.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when none is passed in.
        if (view == null) {
            view = inflater.inflate(LayoutResourceIds.list_item_message_plugin, parent, false);
        }

        MessageItem message = visibleMessages.get(position);

        ImageView image = (ImageView)view.findViewById(ViewIds.icon);
        // -1 means no resource icon; a URL icon is loaded through the activity's image loader.
        if (message.getIconResId() != -1) {
            image.setImageResource(message.getIconResId());
        } else if (message.getIconUrl() != null) {
            activity.getImageLoader().displayImage(image, message.getIconUrl());
        }

        // For example, name "Ann" and id "555" display as "Ann (555)".
        String sender = message.getSenderName() + " (" + message.getSenderId() + ")";
        ((TextView)view.findViewById(ViewIds.sender)).setText(sender);
        ((TextView)view.findViewById(ViewIds.message)).setText(message.getMessage());
        ((TextView)view.findViewById(ViewIds.date)).setText(message.getDate());

        return view;
    }

}
