/*
 * Parses one '|'-separated community post record into the fields a message list displays. It
 * normalises the record's timestamp and marks whether the post came from the current user's mobile
 * number. The getters return only what the constructor stored, the icon is always the local person
 * drawable, and no icon URL is given.
 */
package com.dalralia.android.common.adl.ui.community;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.plugin.message.MessageItem;
import com.dalralia.android.common.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommunityMessage implements MessageItem {
  
  private static final String LOG_TAG = LogUtil.tagFor(CommunityMessage.class);
  
  private String phone;
  
  private String senderName;
  
  private String email;
  
  private String date;
  
  private String senderId;
  
  private String message;
  
  /**
   * True when the record's phone equals the user's mobile exactly, so if both are empty strings
   * the post still counts as the user's.
   */
  private boolean fromMe;

  /**
   * The data must have at least six '|'-separated fields, in the order phone (the poster's mobile),
   * senderName, email, message (the story text), date, senderId. Fewer fields throw
   * ArrayIndexOutOfBoundsException. The userMobile must be non-null.
   */
  public CommunityMessage(String data, String userMobile) {
    
    // String.split drops trailing empty strings, so a record whose last fields are empty yields
    // fewer parts and fails the index reads below.
    String[] parts = data.split("[|]");
    this.phone = parts[0];
    this.senderName = parts[1];
    this.email = parts[2];
    this.message = parts[3];
    String date = parts[4];
    this.senderId = parts[5];
    this.fromMe = userMobile.equals(phone);
    try {
      // The input pattern accepts one-digit minutes and the output pads them, so "3:7 PM" comes
      // out as "3:07 PM". Text that does not parse is kept as received.
      Date parsedDate = new SimpleDateFormat("MMMM d, yyyy, h:m aa").parse(date);
      this.date = new SimpleDateFormat("MMMM d, yyyy, h:mm aa").format(parsedDate);
    } catch (ParseException e) {
      LogUtil.verboseWithCause(LOG_TAG, "Error parsing date string: " + date, e);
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
    return senderName;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public String getPhone() {
    return phone;
  }

  @Override
  public String getSenderId() {
    return senderId;
  }

  @Override
  public String getDate() {
    return date;
  }

  @Override
  public boolean isFromMe() {
    return fromMe;
  }

}
