package com.dalralia.android.common.util;

import java.io.IOException;

/**
 * Thrown when the device has no network connectivity.
 */

public class NoNetworkException extends IOException {

}
