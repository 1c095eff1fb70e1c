package com.dalralia.android.common.ui.imageloader;

/**
 * What a loaded image is put into.
 */
public enum LoadOperation {
    LOAD_IMAGE, LOAD_BACKGROUND, LOAD_TAB_IMAGE, LOAD_MENU_IMAGE
}
