package com.dalralia.android.common.util;

/**
 * Checked exception that carries only a detail message, passed to Exception.
 */
public class ServiceException extends Exception {

    public ServiceException(String detailMessage) {
        super(detailMessage);
    }
}
