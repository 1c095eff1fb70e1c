/*
 * Decodes image bytes from a disk cache into Bitmaps, applies optional rotation, shadow, tint and
 * reflection, and keeps the results in an in-memory map keyed by URI and options. getBitmap and
 * getCachedBitmap check the map first, then the disk cache through loadCachedImage, and getBitmap
 * falls back to fetchImage. Every path ends in decodeBitmap, which sizes the decode to the screen
 * from metrics. registerDiskCache must have run first, because both disk paths look the cache up
 * by the name it registers. The map is shared across threads and is only touched inside
 * synchronized blocks on itself.
 */
package com.dalralia.android.common.ui.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.dalralia.android.common.util.DiskCache;
import com.dalralia.android.common.util.ResourceCache;

import java.io.IOException;
import java.util.WeakHashMap;

/**
 * A BitmapCache loads Bitmaps and returns them from cache if they've already
 * been loaded.
 */
public class BitmapCache {

    /**
     * Maps a URI plus options to its processed Bitmap, so the same URI with different options gets
     * its own entry; guarded by synchronizing on the map itself.
     */
    private WeakHashMap<CacheKey, Bitmap> bitmapsByKey;
    /**
     * Screen size used by decodeBitmap to pick a sample size.
     */
    private DisplayMetrics metrics;

    public BitmapCache(DisplayMetrics displayMetrics) {
        bitmapsByKey = new WeakHashMap<CacheKey, Bitmap>();

        this.metrics = displayMetrics;
    }

    /**
     * Decodes in two passes, bounds first and then pixels, then runs the enabled option stages in
     * a fixed order. Each stage draws its input into a new bitmap and then recycles the input, so
     * the returned bitmap is the only one still alive.
     */
    private Bitmap decodeBitmap(byte[] data, ImageOptions options) {

        // First decode the image just to get the size information
        BitmapFactory.Options justDecodeBoundOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        justDecodeBoundOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, justDecodeBoundOptions);

        // Now determine if we need to downscale the image.
        long screenPixelCount = metrics.widthPixels * metrics.heightPixels;
        long actualPixelCount = justDecodeBoundOptions.outHeight * justDecodeBoundOptions.outWidth;
        int sampleSize = 1;
        // Example: on a 1080x1920 screen (2,073,600 pixels), a 4000x3000 image (12,000,000) gives
        // a ratio of about 5.79, a square root of about 2.41, and a sample size of 2. Images no
        // larger than the screen keep 1.
        if (actualPixelCount > screenPixelCount) {
            // Calculate a sample size that won't load significantly more pixels than will actually
            // be displayed.  Take the square root of the ratio so that the exponential scaling per
            // sample size doesn't cause a disproportionately large sample size.
            sampleSize = (int) Math.sqrt(actualPixelCount / (float) screenPixelCount);
        }

        // Now finally go and decode the image at the given sample size, with no scaling.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        // A null result means the bytes could not be decoded, so no options are applied.
        if (bitmap == null) {
            return null;
        }

        // ensure the bitmap has standard density
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        
        // Null options skip every stage. Otherwise the order is rotate, shadow, tint, reflection,
        // so each stage works on the result of the stages before it.
        if (options != null) {
            if (options.getRotation() != 0) {
                // Any non-zero rotation turns the image by 90 degrees
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The rotated copy is complete at this point, so the source can be released.
                bitmap.recycle();
                bitmap = rotated;
            }

            if (options.isShowShadow()) {
                // Adds a 10 pixel margin on each axis so the blurred shadow has room outside the
                // image.
                Bitmap shadowImg = Bitmap.createBitmap(bitmap.getWidth() + 10,
                        bitmap.getHeight() + 10, Bitmap.Config.ARGB_8888);
                shadowImg.setDensity(bitmap.getDensity());
                Canvas c = new Canvas(shadowImg);

                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint ptBlur = new Paint();
                ptBlur.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
                int[] offsetXY = new int[2];

                // extractAlpha returns a blurred alpha mask and writes into offsetXY where that
                // mask sits relative to the original image.
                Bitmap blurredAlpha = bitmap.extractAlpha(ptBlur, offsetXY);

                Paint shadowPaint = new Paint();
                shadowPaint.setColor(Color.BLACK);

                // The alpha-only mask takes its colour from the paint, so it is drawn as a black
                // shadow.
                c.drawBitmap(blurredAlpha, 0, 0, shadowPaint);
                blurredAlpha.recycle();

                // Drawing at the negated offset lines the original up with its shadow, which was
                // drawn at the origin.
                c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);
                bitmap.recycle();
                bitmap = shadowImg;
            }
            if (options.isChangeColor()) {
                Paint p = new Paint();
                // SRC_ATOP replaces the colour of visible pixels and keeps their alpha, so the
                // shape is tinted but transparent areas stay transparent.
                ColorFilter filter = new PorterDuffColorFilter(
                        options.getColor(), PorterDuff.Mode.SRC_ATOP);
                p.setColorFilter(filter);
                Bitmap bitmap_tmp = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap_tmp.setDensity(bitmap.getDensity());
                Canvas c = new Canvas(bitmap_tmp);
                c.drawBitmap(bitmap, 0, 0, p);
                bitmap.recycle();
                bitmap = bitmap_tmp;
            }
            if (options.isShowReflection()) {

                int reflectionGap = 5;
                Matrix matrix = new Matrix();
                matrix.preScale(1, -1);

                // Takes the lower half, flipped vertically. Example: for a height of 101 it starts
                // at row 50 and is 51 rows tall.
                Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0,
                        bitmap.getHeight() / 2, bitmap.getWidth(),
                        (bitmap.getHeight() - bitmap.getHeight() / 2), matrix,
                        false);

                // Height is the original, plus the reflection, plus the gap. In that example this
                // is 101 + 51 + 5 = 157.
                Bitmap bitmapWithReflection = Bitmap.createBitmap(
                        bitmap.getWidth(),
                        (bitmap.getHeight() + reflectionImage.getHeight())
                                + reflectionGap, Bitmap.Config.ARGB_8888);
                bitmapWithReflection.setDensity(bitmap.getDensity());

                Canvas canvas = new Canvas(bitmapWithReflection);
                canvas.drawBitmap(bitmap, 0, 0, null);

                canvas.drawBitmap(reflectionImage, 0, bitmap.getHeight()
                        + reflectionGap, null);
                reflectionImage.recycle();

                Paint paint = new Paint();
                LinearGradient shader = new LinearGradient(0, bitmap
                        .getHeight()
                        + reflectionGap, 0, bitmapWithReflection.getHeight(),
                        0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                // DST_IN keeps the drawn reflection only as far as the gradient's alpha allows,
                // fading it from 0x70 to fully transparent at the bottom edge.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                canvas.drawRect(0, bitmap.getHeight() + reflectionGap,
                        bitmapWithReflection.getWidth(), bitmapWithReflection
                                .getHeight(), paint);
                bitmap.recycle();

                bitmap = bitmapWithReflection;
            }
        }

        return bitmap;
    }

    /**
     * fetchImage and loadCachedImage look up the cache by this same name and cast it to DiskCache.
     */
    public static void registerDiskCache(Context context) {
        ResourceCache.register(new DiskCache(context, "bitmap",
                context.getCacheDir(),
                5 * 1024 * 1024,
                86400 * 7 * 1000,
                512 * 1024,
                false,
                1));
    }

    /**
     * Uses fetch rather than load. getBitmap calls it only after the memory map and load have both
     * come back empty.
     */
    private Bitmap fetchImage(String imageUri, ImageOptions options) {
        DiskCache diskCache = (DiskCache)
                ResourceCache.findByName("bitmap");
        byte[] data = diskCache.fetch(imageUri);
        return decodeBitmap(data, options);
    }

    /**
     * Returns null when the disk cache has no bytes for the URI, which lets getCachedBitmap report
     * a miss.
     */
    private Bitmap loadCachedImage(String imageUri, ImageOptions options) {
        DiskCache diskCache = (DiskCache)
                ResourceCache.findByName("bitmap");
        byte[] data = diskCache.load(imageUri);
        if (data != null) {
            return decodeBitmap(data, options);
        }
        return null;
    }

    /**
     * Gets a Bitmap for the given image URI, fetching it if it is not cached.
     *
     * @param imageUri resource path
     * @return the image
     */
    public Bitmap getBitmap(String imageUri, ImageOptions options) throws IOException {
        // The memory map and load are checked before fetch is tried.
        Bitmap bitmap = getCachedBitmap(imageUri, options);
        if (bitmap == null) {
            bitmap = fetchImage(imageUri, options);

            // Add the bitmap to the cache
            synchronized (bitmapsByKey) {
                CacheKey key = new CacheKey(imageUri, options);
                bitmapsByKey.put(key, bitmap);
            }
        }
        return bitmap;
    }
    
    /**
     * Makes sure that any references to bitmaps currently held in memory are cleared.
     */
    public void clearMemory() {
        // Only the in-memory map is cleared; the disk cache is left untouched.
        synchronized (bitmapsByKey) {
            bitmapsByKey.clear();
        }
    }

    /**
     * Returns null on a miss in both the map and the disk cache. It never calls fetch.
     */
    public Bitmap getCachedBitmap(String imageUri, ImageOptions options) {
        CacheKey key = new CacheKey(imageUri, options);
        Bitmap bitmap = null;
        synchronized (bitmapsByKey) {
            bitmap = bitmapsByKey.get(key);
        }
        // On a map miss it tries the disk cache and, on success, stores the decoded result so
        // later calls find it in memory.
        if (bitmap == null) {
            bitmap = loadCachedImage(imageUri, options);
            if (bitmap != null) {
                synchronized (bitmapsByKey) {
                    CacheKey newKey = new CacheKey(imageUri, options);
                    bitmapsByKey.put(newKey, bitmap);
                }
            }
        }

        return bitmap;
    }

}
