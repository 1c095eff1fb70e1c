package com.dalralia.android.common.adl.ui.community;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.plugin.message.MessageItem;
import com.dalralia.android.common.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One community post, built from a single pipe-separated record.
 */
public class CommunityMessage implements MessageItem {
  
  private static final String LOG_TAG = LogUtil.tagFor(CommunityMessage.class);
  
  private String author;
  
  private String avatar;
  
  private String region;
  
  private String date;
  
  private String id;
  
  private String category;
  
  private boolean own;

  /**
   * The data must have at least six '|'-separated fields, in the order author (the poster's mobile,
   * given as the phone), avatar (the sender name), region (the e-mail), category (the story text),
   * date, id (the sender id). Fewer fields throw ArrayIndexOutOfBoundsException. The account must be
   * non-null.
   */
  public CommunityMessage(String data, String account) {
    
    String[] parts = data.split("[|]");
    this.author = parts[0];
    this.avatar = parts[1];
    this.region = parts[2];
    this.category = parts[3];
    String date = parts[4];
    this.id = parts[5];
    this.own = account.equals(author);
    try {
      // Parsing accepts unpadded minutes and formatting pads them, so "May 3, 2012, 4:5 PM"
      // becomes "May 3, 2012, 4:05 PM".
      Date parsedDate = new SimpleDateFormat("MMMM d, yyyy, h:m aa").parse(date);
      this.date = new SimpleDateFormat("MMMM d, yyyy, h:mm aa").format(parsedDate);
    } catch (ParseException e) {
      LogUtil.verboseWithCause(LOG_TAG, "Error parsing date string: " + date, e);
      // An unparseable date is kept exactly as received.
      this.date = date;
    }
  }

  @Override
  public int getIconResId() {
    return DrawableIds.personicon;
  }

  @Override
  public String getIconUrl() {
    return null;
  }

  @Override
  public String getSenderName() {
    return avatar;
  }

  @Override
  public String getMessage() {
    return category;
  }

  @Override
  public String getEmail() {
    return region;
  }

  @Override
  public String getPhone() {
    return author;
  }

  @Override
  public String getSenderId() {
    return id;
  }

  @Override
  public String getDate() {
    return date;
  }

  @Override
  public boolean isFromMe() {
    return own;
  }

}
