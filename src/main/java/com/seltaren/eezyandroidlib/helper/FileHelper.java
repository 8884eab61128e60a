/*
 * Forwards each call to the app's FileHelper and rethrows its PlatformException as one of the
 * library's exceptions, keeping the code, message and cause, so callers only deal with library
 * types. The class holds only static methods and cannot be instantiated.
 */
package com.seltaren.eezyandroidlib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltaren.eezyandroidlib.exception.CacheException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

import java.io.File;
import java.io.IOException;

/**
 * The library's forms of the file functions of the app's FileHelper, with the library's
 * exceptions.
 */
public final class FileHelper {

    private FileHelper() {
    }

    public static File createDirectory(File parentDirectory, String directory) throws CacheException {
        try {
            return com.seltaren.eezytrace.helper.FileHelper.createDirectory(parentDirectory, directory);
        } catch (com.seltaren.eezytrace.common.exception.PlatformException e) {
            // Directory failures surface as CacheException, whereas the other methods here rethrow
            // as the library's PlatformException.
            throw new CacheException(e.getCodeException(), e.getMessage(), e);
        }
    }

    public static void verifyLogFileSize(File f) throws PlatformException {
        try {
            com.seltaren.eezytrace.helper.FileHelper.verifyLogFileSize(f);
        } catch (com.seltaren.eezytrace.common.exception.PlatformException e) {
            throw new PlatformException(e.getCodeException(), e.getMessage(), e);
        }
    }

    public static File getDocumentFromFS(String documentPath) throws PlatformException {
        try {
            return com.seltaren.eezytrace.helper.FileHelper.getDocumentFromFS(documentPath);
        } catch (com.seltaren.eezytrace.common.exception.PlatformException e) {
            throw new PlatformException(e.getCodeException(), e.getMessage(), e);
        }
    }

    /**
     * Returns the Intent built by the app's helper for the document and activity; any failure is
     * rethrown with the same code and message.
     */
    public static Intent displayDocument(Context context, String documentPath, Class<? extends Activity> activityToOpen) throws PlatformException {
        try {
            return com.seltaren.eezytrace.helper.FileHelper.displayDocument(context, documentPath, activityToOpen);
        } catch (com.seltaren.eezytrace.common.exception.PlatformException e) {
            throw new PlatformException(e.getCodeException(), e.getMessage(), e);
        }
    }

    /**
     * The data file of that name, which an upload sends.
     */
    public static File getToUploadFile(String name) throws PlatformException {
        try {
            return com.seltaren.eezytrace.helper.FileHelper.createDataFile(name);
        } catch (com.seltaren.eezytrace.common.exception.PlatformException | IOException e) {
            // Both failure kinds are reported under code 78 with the file name in the message;
            // this replaces the code of the original exception, which stays as the cause.
            throw new PlatformException(78, "Can't get the data file '" + name + "'", e);
        }
    }
}
