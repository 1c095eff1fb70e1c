/*
 * Key for the bitmap map, identifying an entry by its URI together with its options. A null
 * options value only matches another null. The uri must be non-null, because equals and hashCode
 * call methods on it.
 */
package com.dalralia.android.common.ui.imageloader;

/**
 * Unique identifier of a bitmap, using the image URI and other Bitmap creation factors.
 */
class CacheKey {
    
    private String uri;
    private ImageOptions options;

    public CacheKey(String uri, ImageOptions options) {
        this.uri = uri;
        this.options = options;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof CacheKey)) {
            return false;
        }
        
        CacheKey otherKey = (CacheKey) other;
        if (!uri.equals(otherKey.uri)) {
            return false;
        } else {
            // Null options are equal only to null options, which keeps "no options" separate from
            // a default ImageOptions.
            if (options == null) {
                return (otherKey.options == null);
            } else {
                return otherKey.options != null && options.equals(otherKey.options);
            }
        }
    }
    
    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + uri.hashCode();
        // When options are null the hash is 31 * 17 + uri.hashCode(). This stays consistent with
        // equals, since equal keys have null options on both sides.
        if (options != null) {
            hash = 31 * hash + options.hashCode();
        }
        return hash;
    }
}
