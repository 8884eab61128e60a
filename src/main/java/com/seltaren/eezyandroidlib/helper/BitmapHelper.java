package com.seltaren.eezyandroidlib.helper;

import android.graphics.Bitmap;

import java.io.File;

/**
 * The library's forms of the bitmap functions of the app's BitmapHelper.
 */
public final class BitmapHelper {

    private BitmapHelper() {
    }

    public static Bitmap getBitmap(final String imgFilePath) {
        return com.seltaren.eezytrace.helper.BitmapHelper.getBitmap(imgFilePath);
    }

    public static Bitmap getBitmap(final byte[] bitmapData) {
        return com.seltaren.eezytrace.helper.BitmapHelper.getBitmap(bitmapData);
    }

    /**
     * JPEG bytes of the bitmap, compressed.
     */
    public static byte[] getBitmapAsByteArray(final Bitmap bitmap) {
        return com.seltaren.eezytrace.helper.BitmapHelper.getBitmapAsByteArray(bitmap, true);
    }

    /**
     * The image of the file scaled down, keeping its ratio, to fit maxWidth and maxHeight; a
     * bound of -1 (or less than 1) is no bound. A smaller image is returned as it is.
     */
    public static Bitmap getScaledBitmap(final File imgFile, final int maxWidth, final int maxHeight) {
        Bitmap bitmap = com.seltaren.eezytrace.helper.BitmapHelper.getBitmap(imgFile);
        if (bitmap == null) {
            return null;
        }
        float ratio = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            ratio = (float) maxWidth / bitmap.getWidth();
        }
        if (maxHeight > 0 && bitmap.getHeight() * ratio > maxHeight) {
            ratio = (float) maxHeight / bitmap.getHeight();
        }
        if (ratio < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        return bitmap;
    }
}
