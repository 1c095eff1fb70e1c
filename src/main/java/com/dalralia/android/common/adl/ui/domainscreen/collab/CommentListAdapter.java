package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.DateUtils;
import com.dalralia.android.common.util.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a list of existing comments.
 */
class CommentListAdapter extends BaseAdapter {
    /**
     * Every comment flattened depth-first, each reply directly after its parent and tagged with
     * indentLevel.
     */
    private List<JSONObject> allComments;
    /**
     * The subset of allComments that matches the filter; the list the adapter shows.
     */
    private List<JSONObject> visibleComments;
    private String filter;
    private LayoutInflater inflater;
    private DateFormat timeFormat;
    private DateFormat dateFormat;
    private TimeZone timeZone;
    final CollabViewCommentsActivity activity;

    /**
     * Constructs the comment list adapter.
     */
    public CommentListAdapter(CollabViewCommentsActivity activity, Context context) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        this.dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
        // Published dates are parsed as UTC, then formatted in the device's default zone.
        this.timeZone = TimeZone.getTimeZone("UTC");
        this.visibleComments = new ArrayList<JSONObject>();
        // allComments is still null here, so this only leaves the visible list empty.
        applyFilter(null);
    }

    /**
     * Removes whitespace from the start and end of a character sequence.
     */
    private CharSequence trim(CharSequence text) {
        // Used on text from Html.fromHtml, which can carry leading and trailing whitespace such as
        // paragraph breaks.
        int start = 0;
        int end = text.length();

        while (start < end) {
            if (!Character.isWhitespace(text.charAt(start))) {
                break;
            }
            start++;
        }

        while (end > start) {
            if (!Character.isWhitespace(text.charAt(end-1))) {
                break;
            }
            end--;
        }

        return text.subSequence(start, end);
    }

    /**
     * Builds a tree version of comments, ordered by date, for the given section of the JSON input.
     *
     * @param comments    Array of comments.
     * @param indentLevel The indentation level of comments within the array.
     * @return A list of comments, with indentLevel attributes added.
     */
    private List<JSONObject> buildTree(JSONArray comments, int indentLevel) throws JSONException {
        JSONObject[] commentArray = new JSONObject[comments.length()];
        for (int i=0; i<commentArray.length; i++) {
            commentArray[i] = comments.getJSONObject(i);
        }
        // Sorts each level newest first; replies are sorted within their own level.
        Arrays.sort(commentArray, new PublishedDateComparator(this));
        List<JSONObject> commentList = new ArrayList<JSONObject>();
        for (JSONObject comment : commentArray) {
            // Writes indentLevel into the comment JSON itself, which getView reads back.
            comment.put("indentLevel", indentLevel);
            commentList.add(comment);
            // getJSONArray throws if a comment has no "comments" array, so every comment must
            // carry one, even empty.
            JSONArray replies = comment.getJSONArray("comments");
            if (replies.length() > 0) {
                for (JSONObject reply : buildTree(replies, indentLevel + 1)) {
                    commentList.add(reply);
                }
            }
        }
        return commentList;
    }

    /**
     * Applies the current filter.
     */
    private void applyFilter(String newFilter) {
        List<JSONObject> newVisibles = new ArrayList<JSONObject>();
        if (allComments != null) {
            // A null or empty filter shows every comment.
            if (newFilter == null || newFilter.length() <= 0) {
                for (JSONObject comment : allComments) {
                    newVisibles.add(comment);
                }
            } else {
                // Only the filter is trimmed; it is matched against the raw body, including HTML
                // markup.
                newFilter = newFilter.trim();
                for (JSONObject comment : allComments) {
                    String body = comment.optString("body", "");
                    // A reply is matched on its own body, so it can appear without its parent and
                    // vice versa.
                    if (StringUtils.contains(body, newFilter)) {
                        newVisibles.add(comment);
                    }
                }
            }
        }
        visibleComments = newVisibles;
    }

    /**
     * Formats a date, but instead of showing full date/time for all items, shows just the time
     * for items that happened today, and shows just the date for older items.
     */
    private String formatDate(String dateText) {
        if (dateText != null) {
            try {
                Calendar now = Calendar.getInstance();
                Calendar then = DateUtils.parse(dateText, timeZone);
                // Same day and year means today: show only the time; any other day shows only the
                // date.
                if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    dateText = timeFormat.format(then.getTime());
                } else {
                    dateText = dateFormat.format(then.getTime());
                }
            } catch (Exception e) {
                // Ignore exception, return original value.
            }
        }
        return dateText;
    }

    /**
     * Returns the active comment filter.
     */
    public String getFilter() {
        return filter;
    }

    /**
     * Sets the filter for comments and rerenders the view.
     */
    public void setFilter(String newFilter) {
        this.filter = newFilter;
        applyFilter(newFilter);
        this.notifyDataSetChanged();
    }

    /**
     * Sets the comment feed data and rerenders the view.
     */
    public void setData(JSONObject cf) throws JSONException {
        // Replies are rebuilt from "lists"; the stored filter is then reapplied so the search
        // stays in force after a reload.
        this.allComments = buildTree(cf.getJSONArray("lists"), 0);
        applyFilter(this.filter);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleComments.size();
    }

    @Override
    public Object getItem(int index) {
        return visibleComments.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position in the visible list, so it changes when the filter changes.
        return index;
    }

    @Override
    public View getView(int index, View reuseView, ViewGroup parentView) {
        View commentView = (reuseView != null
                            ? reuseView
                            : inflater.inflate(LayoutResourceIds.list_item_collab_comment, parentView, false));

        JSONObject comment = visibleComments.get(index);

        // Set the indent bar size.
        View indentBar = commentView.findViewById(ViewIds.indentBar);
        int indentLevel = comment.optInt("indentLevel", 0);
        // Max indent before we stop indenting further: 4
        if (indentLevel > 4) {
            indentLevel = 4;
        }
        // Width is 1dp + 10dp for each indent level
        float commentWidthInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 + indentLevel*10, activity.getResources().getDisplayMetrics());

        // Adds 0.5 before the cast so the pixel width is rounded rather than truncated.
        indentBar.getLayoutParams().width = (int)(commentWidthInPx + 0.5f);


        TextView bodyView = (TextView) commentView.findViewById(ViewIds.body);
        String body = comment.optString("body");
        String mimeType = comment.optString("bodyType");
        // Only "text/html" bodies are rendered as HTML; anything else is shown as plain text.
        if (mimeType != null && mimeType.equals("text/html")) {
            bodyView.setText(trim(Html.fromHtml(body)));
        } else {
            bodyView.setText(body);
        }
        ((TextView) commentView.findViewById(ViewIds.date)).setText(formatDate(comment.optString("published", "")));
        TextView authorView = (TextView) commentView.findViewById(ViewIds.author);
        JSONObject author = comment.optJSONObject("author");
        if (author != null) {
            authorView.setText(author.optString("userId",""));
        } else {
            authorView.setText("");
        }

        return commentView;
    }
}
