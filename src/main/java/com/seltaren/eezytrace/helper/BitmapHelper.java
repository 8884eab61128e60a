package com.seltaren.eezytrace.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This final class is responsible for bitmap helper functions.
 */
public final class BitmapHelper {

    /**
     * Component used to logging.
     */
    private static final Logger mLogger = Logger.getLogger(BitmapHelper.class);

    /**
     * Method responsible for saving the bitmap in the file.
     *
     * @param imgFile Image File.
     * @param bitmapData Bitmap data.
     * @param orientation The orientation of the picture.
     * @return file information.
     * @throws IOException if the file cannot be written.
     */
    public static File saveBitmap(final File imgFile, final byte[] bitmapData,
                                  final Integer orientation) throws IOException {
        // The rotation is resolved before imgFile is overwritten below. When orientation is null,
        // the EXIF tag is still read from the file's current contents.
        Bitmap imageBitmap = BitmapHelper.getBitmap(bitmapData);
        if (imageBitmap == null) {
            throw new IOException("Unable to decode bitmap data");
        }
        Integer rotation = orientation;
        if (rotation == null) {
            rotation = getOrientationFromExif(imageBitmap, imgFile);
        }
        // A rotation of 0 keeps the decoded bitmap as it is. Any other angle is applied to the
        // pixels, because the JPEG encoded below carries no orientation tag.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(),
                    matrix, true);
        }
        // The bytes are taken before recycle, since a recycled bitmap can no longer be compressed.
        byte[] myBitmaptoByte = BitmapHelper.getBitmapAsByteArray(imageBitmap, true);
        imageBitmap.recycle();

        // The existing file content is replaced by the JPEG at quality 80.
        FileOutputStream fos = new FileOutputStream(imgFile);
        try {
            fos.write(myBitmaptoByte);
        } finally {
            fos.close();
        }
        return imgFile;
    }

    /**
     * Method responsible for rotating the picture of 90 degrees and for saving it.
     *
     * @param imgFile Image File.
     * @return file information.
     * @throws IOException if the EXIF data cannot be read or written.
     */
    public static File rotate90DegreesFile(final File imgFile) throws IOException {
        ExifInterface exif =
                new ExifInterface(imgFile.getAbsolutePath());
        // A missing tag is read as ORIENTATION_UNDEFINED, which the switch treats like NORMAL.
        int mOrientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

        // Each call advances the tag one quarter turn: NORMAL to 90, 90 to 180, 180 to 270, and
        // 270 back to NORMAL. Flip and transpose values match no case and are written back
        // unchanged. Only the tag changes; the pixels are not touched.
        switch (mOrientation) {

            case ExifInterface.ORIENTATION_NORMAL:
                mOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                mOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                mOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                mOrientation = ExifInterface.ORIENTATION_NORMAL;
                break;

            case ExifInterface.ORIENTATION_UNDEFINED:
                mOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
        }
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(mOrientation));
        exif.saveAttributes();

        return imgFile;
    }

    /**
     * Method responsible for return the bitmap form the image file path.
     *
     * @param imgFilePath Image File path.
     * @return bitmap information.
     */
    public static Bitmap getBitmap(final String imgFilePath) {
        File imgFile = new  File(imgFilePath);
        return getBitmap(imgFile);
    }

    /**
     * Method responsible for return a bitmap form the image file.
     *
     * @param imgFile Image File.
     * @return bitmap information.
     */
    public static Bitmap getBitmap(final File imgFile) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. For example, a 4000x3000
        // image takes about 24 MB instead of 48 MB.
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmOptions.inDither = false;
        bmOptions.inPurgeable = true;
        Bitmap imageBitmap = null;
        try {
            // If decoding runs out of memory, it is retried once with inSampleSize 3 to get a
            // smaller image. If both attempts fail, the method returns null.
            imageBitmap = getBitmap(imgFile, bmOptions);
        } catch (OutOfMemoryError e) {
            try {
                bmOptions.inSampleSize = 3;
                imageBitmap = getBitmap(imgFile, bmOptions);
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            }
        }

        return imageBitmap;
    }

    /**
     * Method responsible for return a bitmap for using the image file and the bitmap options object.
     *
     * @param imgFile Image File.
     * @param bmOptions BitmapFactory.Options.
     * @return decoded bitmap.
     */
    private static Bitmap getBitmap(final File imgFile, final BitmapFactory.Options bmOptions) {
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);
    }

    /**
     * Method responsible for get the orientation from the image file and bitmap.
     *
     * @param imageBitmap Bitmap.
     * @param pictureFile Image File.
     * @return orientation.
     */
    private static int getOrientationFromExif(final Bitmap imageBitmap, final File pictureFile) {
        int orientation = getOrientationFromExif(pictureFile);
        // When EXIF gives no rotation but the image is wider than tall, it is turned 90 degrees
        // into portrait. For example, a 4000x3000 image with no tag is rotated. A file whose EXIF
        // cannot be read also lands here with 0.
        if (orientation == 0 && imageBitmap.getWidth() > imageBitmap.getHeight()) {
            orientation = 90;
        }
        return orientation;
    }

    /**
     * Method used for creating drawable from a file to be used in the view.
     *
     * @param context the Context of the view.
     * @param file the File with picture data.
     * @return drawable type information.
     */
    public static Drawable getDrawableDataFile(final Context context, final File file) {
        Drawable drawable = null;
        if (file != null && file.exists()) {
            Matrix matrix = new Matrix();
            // The rotation is baked into the bitmap, so the view does not need to know about the
            // EXIF tag.
            matrix.postRotate(getOrientationFromExif(file));
            Bitmap bitmap = BitmapHelper.getBitmap(file);
            if (bitmap != null) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return drawable;
    }

    /**
     * Method used for reading the rotation angle from the EXIF orientation of the file.
     *
     * @param file the File with picture data.
     * @return the rotate picture orientation degree.
     */
    private static int getOrientationFromExif(final File file) {
        int angle = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            int attribute = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three rotation tags give a non-zero angle. Flip, transpose, undefined and
            // unknown values all give 0.
            switch (attribute) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    angle = 0;
                    break;
                default:
            }
        } catch (IOException e) {
            // A read failure is logged and 0 is returned, so callers treat the image as upright.
            mLogger.error("Unable to get image exif orientation", new PlatformException(
                    CodeException.IO_ERROR, "Unable to get image exif orientation", e));
        }

        return angle;
    }

    /**
     * Method responsible for decoding a bitmap from a byte array.
     *
     * @param bitmapData Bitmap data.
     * @return Bitmap.
     */
    public static Bitmap getBitmap(final byte[] bitmapData) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // This differs from the file decoder in two ways: dithering is on and inPurgeable is not
        // set.
        bmOptions.inDither = true;
        Bitmap imageBitmap = null;
        try {
            // Same single retry with inSampleSize 3 as the file decoder. The method returns null
            // if both attempts run out of memory.
            imageBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, bmOptions);
        } catch (OutOfMemoryError e) {
            try {
                bmOptions.inSampleSize = 3;
                imageBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, bmOptions);
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            }
        }
        return imageBitmap;
    }

    /**
     * Method responsible for returning the bitmap as JPEG bytes, quality 80 if compressed and 100 otherwise.
     *
     * @param bitmap Image Bitmap.
     * @param isCompressed image is compressed
     * @return byte[] information.
     */
    public static byte[] getBitmapAsByteArray(final Bitmap bitmap, final boolean isCompressed) {
        byte[] bitmapData;
        // Quality 80 trades detail for size. Quality 100 keeps the most detail, but the output is
        // still lossy JPEG.
        if (isCompressed) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            bitmapData = stream.toByteArray();
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            bitmapData = stream.toByteArray();
        }
        return bitmapData;
    }

    /**
     * Method responsible for saving the bitmap in the file.
     *
     * @param pictureFile Image File.
     * @param capturedImage Captured bitmap data.
     * @param orientation The orientation of the picture.
     * @return file information.
     * @throws IOException if the file cannot be written.
     */
    public static File saveBitmapWithBitmap(final File pictureFile, final Bitmap capturedImage,
                                            final Integer orientation) throws IOException {
        // The rotation is resolved from the EXIF of pictureFile before that file is overwritten
        // below.
        Integer rotation = orientation;
        Bitmap imageBitmap = capturedImage;
        if (rotation == null) {
            rotation = getOrientationFromExif(capturedImage, pictureFile);
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
                    imageBitmap.getWidth(), imageBitmap.getHeight(),
                    matrix, true);
        }

        // Unlike saveBitmap, the caller's bitmap is not recycled here, so its lifetime stays with
        // the caller.
        byte[] capturedImageToByte = BitmapHelper.getBitmapAsByteArray(imageBitmap, true);
        // The existing file content is replaced by the JPEG at quality 80.
        FileOutputStream fos = new FileOutputStream(pictureFile);
        try {
            fos.write(capturedImageToByte);
        } finally {
            fos.close();
        }
        return pictureFile;
    }
}
