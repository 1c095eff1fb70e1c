package com.dalralia.android.common;

/**
 * ******* AUTO-GENERATED FILE. DO NOT MODIFY. ********
 */
public final class MimeTypeResourceIds {
    /**
     * Mime types resource id.
     */
    public static final int mimetypes = 0x7F060000;
}
