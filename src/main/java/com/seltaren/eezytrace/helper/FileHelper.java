package com.seltaren.eezytrace.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.common.exception.CacheException;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class FileHelper {
	private static final Logger mLogger = Logger.getLogger(FileHelper.class);

	private static final String GED_DIRECTORY = "ged";
	private static final String PDF_DIRECTORY = "pdf";
	private static final String CAPTURE_DIRECTORY = "captures";
	private static final String DATAS_DIRECTORY = "datas";
	private static final String ICONS_DIRECTORY = "icons";
	private static final String PRINTER_TEMPLATE_DIRECTORY = "printertemplate";
	private static final String PHOTO_NAME_CAPTURED = "capture_photo_";
	private static final String AUDIO_NAME_CAPTURED = "capture_audio.mp3";
	public static final String PHOTO_EXTENSION = ".jpg";
	public static final String AUDIO_EXTENSION = ".mp3";
    public static final String PDF_MIME_TYPE = "application/pdf";
    public static final String VIDEO_MP4_MIME_TYPE = "video/mp4";


	/**
	 * Create a storage directory
	 * 
	 * @param appliCacheDirectory parent directory
	 * @param dirCache name of the directory to create
	 * @return the directory
	 * @throws CacheException if the directory can't be created
	 */
	public static File createDirectory(File appliCacheDirectory, String dirCache) throws CacheException {
		// The mkdirs result is only logged. The isDirectory check below decides success, so an
		// existing plain file with this name also raises code 91.
		File dirFile = new File(appliCacheDirectory, dirCache);
		if (!dirFile.exists()) {
			boolean result = dirFile.mkdirs();
			if (mLogger != null) {
				mLogger.debug("Create Storage Directory : " + result);
				mLogger.debug("Environment External Storage : " + Environment.getExternalStorageDirectory().getPath());
				mLogger.debug("Environment External Storage State: " + Environment.getExternalStorageState());
				mLogger.debug("Storage Directory Readable: " + dirFile.getAbsolutePath() + " " + String.valueOf(dirFile.canRead()));
				mLogger.debug("Storage Directory Writable: " + dirFile.getAbsolutePath() + " " + String.valueOf(dirFile.canWrite()));
			}
		}
		if (!dirFile.isDirectory()) {
			throw new CacheException(CodeException.CACHE_CREATION_ERROR, "Impossible to create directory of cache.");
		}
		return dirFile;
	}

	/**
	 * Returns the default directory of Eezy on the external storage. Create it
	 * if not exists
	 * 
	 * @return the app directory
	 */
	public static File getExternalDirectory() {
		// Only the last path segment is created, with mkdir, and its result is ignored. Callers
		// get the folder even if it could not be made.
		File eezyFolder = new File(Environment.getExternalStorageDirectory(), MultiProductFlavorsHelper.getDirectory());
		if (!eezyFolder.exists()) {
			eezyFolder.mkdir();
		}
		return eezyFolder;
	}

	/**
	 * Returns the GED directory, if not exists rename old PDF directory
	 * 
	 * @return Specific GED directory
	 */
	public static File getGedDirectory() {
		// Check if ged directory exists
		File gedFolder = new File(getExternalDirectory(), GED_DIRECTORY);
		// When there is no ged folder but an older pdf folder exists, the pdf folder is renamed so
		// documents downloaded earlier keep their relative paths. The renameTo and mkdir results
		// are ignored, so gedFolder is returned either way.
		if (!gedFolder.exists()) {
			// If not exists, the user has to migrate. Check if old pdf folder
			// exists
			File pdfFolder = new File(getExternalDirectory(), PDF_DIRECTORY);
			if (!pdfFolder.exists()) {
				// Create specific directory
				gedFolder.mkdir();
			} else {
				pdfFolder.renameTo(gedFolder);
			}
		}
		return gedFolder;
	}

	/**
	 * Returns the data directory
	 * 
	 * @return the file of datas
	 */
	private static File getDatasDirectory() {
		File imgFolder = new File(getExternalDirectory(), DATAS_DIRECTORY);
		if (!imgFolder.exists()) {
			imgFolder.mkdir();
		}
		return imgFolder;
	}

	/**
	 * create data file
	 * 
	 * @return the file
	 * @throws IOException 
	 */
	public static File createDataFile(String filename) throws PlatformException, IOException {
		File file = new File(getDatasDirectory(), filename);
		// Guava creates any missing parent directories, so filename may contain subfolders. The
		// data file itself is not created.
		Files.createParentDirs(file);
		return file;
	}

	/**
	 * Delete a file of the data directory
	 * 
	 * @param filename
	 * @return true if the file existed and was deleted
	 * @throws PlatformException
	 */
	public static boolean deleteDataFile(String filename) throws PlatformException {
		File data = new File(getDatasDirectory(), filename);
		// Returns false both when the file is absent and when the delete fails.
		return data.exists() ? data.delete() : false;
	}

	/**
	 * Returns the data file
	 * 
	 * @param dataFilePath
	 * @return the file, null if it doesn't exist
	 */
	public static File getDataFile(String dataFilePath) {
		File data = new File(getDatasDirectory(), dataFilePath);
		if (!data.exists()) {
			data = null;
		}
		return data;
	}

	/**
	 * Returns the capture directory
	 * 
	 * @return the file of captures
	 */
	private static File getCaptureDirectory() {
		File imgFolder = new File(getExternalDirectory(), CAPTURE_DIRECTORY);
		if (!imgFolder.exists()) {
			imgFolder.mkdir();
		}
		return imgFolder;
	}

	/**
	 * The File is returned whether or not it exists. getDrawableIcon returns null for a missing
	 * icon.
	 */
	public static File getIcon(String nameIcon) {
		return new File(getIconsDirectory(), nameIcon);
	}

	public static Drawable getDrawableIcon(String nameIcon) {
		File iconFile = FileHelper.getIcon(nameIcon);
		Drawable icon = null;
		if (iconFile.exists()) {
			icon = Drawable.createFromPath(iconFile.getAbsolutePath());
		}
		return icon;
	}

	/**
	 * Get a file from the captured directory
	 * 
	 * @param number
	 * @return the captured photo file
	 */
	public static File getPhotoCaptured(Integer number) {
		StringBuilder name = new StringBuilder(PHOTO_NAME_CAPTURED);
		// A null number gives "capture_photo_.jpg" and 3 gives "capture_photo_3.jpg", so each
		// index maps to its own file.
		if (number != null) {
			name.append(Integer.toString(number));
		}
		name.append(PHOTO_EXTENSION);
		return new File(getCaptureDirectory(), name.toString());
	}

	/**
	 * Every call returns the same fixed path in the captures folder.
	 */
	public static File getAudioCaptured() {
		String name = AUDIO_NAME_CAPTURED;
		return new File(getCaptureDirectory(), name);
	}

	public static String getAudioCapturedPath() {
		return getAudioCaptured().getAbsolutePath();
	}

	/**
	 * Method to return the file of a downloaded node.
	 *
	 * @param node
	 *            Node informations
	 * @return Retrieve the document downloaded for display, null if not downloaded.
	 * @throws PlatformException
	 */
	public static File getNode(Node node) throws PlatformException {
		File docFile = null;

		if (!isExternalStorageReadable()) {
			throw new PlatformException(CodeException.CACHE_EXTERNAL_STORAGE_NOT_WRITABLE, "External Storage is not writable.");
		}
		// A node without a downloaded path yields null rather than an exception. The node itself
		// must not be null.
		if (null != node.getDownloadedPath()) {
			String pathDocument = node.getDownloadedPath();
			docFile = new File(FileHelper.getGedDirectory(), pathDocument);
		}

		return docFile;
	}

	/**
	 * Method to get the intent displaying a PDF document.
	 *
	 * @param context
	 *            Context
	 * @param node
	 *            Node
	 * @throws PlatformException
	 */
	public static Intent displayPDF(Context context, Node node) throws PlatformException {

		if (!FileHelper.isExternalStorageReadable()) {
			throw new PlatformException(CodeException.CACHE_EXTERNAL_STORAGE_NOT_READABLE, "External Storage is not readable.");
		}

		// Check if document is real in filesystem
		File file = FileHelper.getNode(node);

		// A null file means the node has no downloaded path. A non-file means that path no longer
		// points to a regular file. Both raise code 72 and log the node's downloaded and active
		// flags.
		if (file == null || !file.isFile()) {
			PlatformException p = new PlatformException(CodeException.FILE_READ_ERROR,
					context.getString(R.string.ged_document_not_in_filesystem));
			mLogger.error("File (name: " + node.getTitle() + ",id: " + node.getId() + ") is not in storage while it is downloaded ("
					+ node.isDownloaded() + ") and active (" + node.isActive() + ")", p);
			throw p;
		} else {
			// It exists then return it
			Uri uri = Uri.fromFile(file);

            PackageManager packageManager = context.getPackageManager();
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            testIntent.setDataAndType(uri, PDF_MIME_TYPE);

            // The probe uses the real file URI with the PDF type. An intent is built only when at
            // least one default activity answers; otherwise code 73 is thrown.
            List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                Intent intent = null;
                // Both IntentHelper variants receive the plain file path from the URI, not the URI
                // itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent = IntentHelper.getDisplayPDFNativeIntent(context, uri.getPath());
                } else {
                    intent = IntentHelper.getDisplayPDFIntent(context, uri.getPath());
                }
                return intent;
            } else {
                PlatformException p = new PlatformException(CodeException.NO_PDF_READER, context.getString(R.string.no_pdf_reader));
                mLogger.error("No application to read pdf.", p);
                throw p;
            }
		}
	}

	public static Intent displayNodeFile(Activity context, Node node) throws PlatformException {
		Intent intent = null;
		// Only a PDF node yields an intent. A null node, a video, or an unhandled type all return
		// null, and the unhandled case also shows a toast.
		if (node != null){
			if (node.getMimeType() != null && node.getMimeType().equals("video/mp4")) {
				FileHelper.displayVideo(context, node);
			} else if (node.getMimeType() != null && node.getMimeType().equals("application/pdf")) {
				intent = FileHelper.displayPDF(context, node);
			} else {
				Toast.makeText(context, context.getString(R.string.error_mimetype_not_managed), Toast.LENGTH_LONG).show();
			}
		}
		return intent;
	}

	/**
	 * Method to display video documents screen.
	 */
	public static void displayVideo(Activity context, Node node) throws PlatformException {

		if (!FileHelper.isExternalStorageReadable()) {
			throw new PlatformException(CodeException.CACHE_EXTERNAL_STORAGE_NOT_READABLE, "External Storage is not readable.");
		}

		// Check if document is real in filesystem
		File file = FileHelper.getNode(node);

		if (file == null || !file.isFile()) {
			PlatformException p = new PlatformException(CodeException.FILE_READ_ERROR,
					context.getString(R.string.ged_document_not_in_filesystem));
			mLogger.error("File (name: " + node.getTitle() + ",id: " + node.getId() + ") is not in storage while it is downloaded ("
					+ node.isDownloaded() + ") and active (" + node.isActive() + ")", p);
			throw p;
		} else {
			PackageManager packageManager = context.getPackageManager();
			Intent testIntent = new Intent(Intent.ACTION_VIEW);
			// The video probe sets only the node's MIME type, with no data URI.
			testIntent.setType(node.getMimeType());
			List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				Uri uri = Uri.fromFile(file);
				IntentHelper.getDisplayVideoIntent(context, uri.getPath());

			} else {
				PlatformException p = new PlatformException(CodeException.NO_VIDEO_READER, context.getString(R.string.no_video_reader));
				mLogger.error("No application to read video.", p);
				throw p;
			}
		}
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/* Checks if external storage is available to at least read */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// MEDIA_MOUNTED_READ_ONLY counts as readable here but not as writable in
		// isExternalStorageWritable.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Check the size of the logger file
	 * Clear it if it's higher than the maximal allowed size
	 * @param f
	 * @throws PlatformException
	 */
	public static void verifyLogFileSize(File f) throws PlatformException{
		// Integer division counts whole megabytes only. With a limit of 2, a 3,145,727-byte file
		// gives 2 and is kept, while 3,145,728 bytes gives 3 and is cleared.
		long fileSizeInMB = f.length()/1048576;
		int maxSize = EezyTraceApplication.getInstance().getMaxLogFileSize();
		if(fileSizeInMB>maxSize){
			PrintWriter writer;
			try {
				// Opening a PrintWriter on the file truncates it to zero length, so the empty
				// print only precedes the close. A FileNotFoundException is reported as code 71.
				writer = new PrintWriter(f);
				writer.print("");
				writer.close();
			} catch (FileNotFoundException e) {
				throw new PlatformException(CodeException.FILE_CLEAR_ERROR, "Can't clear the log file");
			}
		}
	}

    private static File getDirectory(String directory) {
        // Check if directory exists
        File pdfFolder = new File(getExternalDirectory(), directory);
        if (!pdfFolder.exists()) {
            pdfFolder.mkdir();
        }
        return pdfFolder;
    }

    public static File getIconsDirectory() {
        return getDirectory(ICONS_DIRECTORY);
    }


    public static File getPrinterTemplateDirectory() {
        return getDirectory(PRINTER_TEMPLATE_DIRECTORY);
    }

    /**
     * move a file from a source to a destination
     * @param directory destination directory
     * @param fileName destination file name
     * @param file source file
     * @return the moved file
     * @throws PlatformException
     */
    public static File createFileOnFS(String directory, String fileName, File file) throws PlatformException {
        if (!FileHelper.isExternalStorageWritable()) {
            throw new PlatformException(CodeException.CACHE_EXTERNAL_STORAGE_NOT_WRITABLE, "External Storage is not writable.");
        } else {
            try {
                // The destination is resolved before the source is moved. Guava's move renames
                // when it can and otherwise copies then deletes. Any failure, including the move's
                // IOException, becomes code 70.
                File newFile = createFileOnFS(directory, fileName);
                Files.move(file, newFile);
                return newFile;
            } catch (Exception e) {
                throw new PlatformException(CodeException.FILE_CREATION_ERROR, "Error during create file on filesystem", e);
            }
        }
    }

    /**
     * Create a file at a specific location
     * @param directory
     * @param fileName
     * @return the file
     * @throws PlatformException
     */
    public static File createFileOnFS(String directory, String fileName) throws PlatformException {

        if (!FileHelper.isExternalStorageWritable()) {
            throw new PlatformException(CodeException.CACHE_EXTERNAL_STORAGE_NOT_WRITABLE, "External Storage is not writable.");
        } else {
            try {
                // Check if directory exists
                File aFolder = new File(getExternalDirectory(), directory);
                if (!aFolder.exists()) {
                    aFolder.mkdir();
                }
                // Only the folder is made on disk. The returned File is a path that is not
                // created.
                return new File(aFolder, fileName);
            } catch (Exception e) {
                throw new PlatformException(CodeException.FILE_CREATION_ERROR, "Error during create file on filesystem", e);
            }
        }
    }

    /**
     * Get the file depending of its path
     * @param documentPath
     * @return the file, null if it doesn't exist
     * @throws PlatformException
     */
    public static File getDocumentFromFS(String documentPath) throws PlatformException {
        File docFile = null;

        if (!isExternalStorageReadable()) {
            throw new PlatformException(CodeException.CACHE_EXTERNAL_STORAGE_NOT_WRITABLE, "External Storage is not writable.");
        } else {
            if (null != documentPath) {
                // documentPath is taken as relative to the ged directory. A path that does not
                // exist yields null below.
                docFile = new File(FileHelper.getGedDirectory() + File.separator + documentPath);
            }
        }
        if (docFile != null && !docFile.exists()) {
            docFile = null;
        }
        return docFile;
    }

    /**
     * Display the new pdf activity
     * @param context
     * @param documentPath
     * @param activityToOpen
     * @return the intent opening the activity
     * @throws PlatformException
     */
    public static Intent displayDocument(Context context, String documentPath, Class<? extends Activity> activityToOpen) throws PlatformException{

        if (!isExternalStorageReadable()) {
            throw new PlatformException(CodeException.CACHE_EXTERNAL_STORAGE_NOT_READABLE, "External Storage is not readable.");
        } else {

            // Check if document is real in filesystem
            File file = getDocumentFromFS(documentPath);

            if (file == null || !file.isFile()) {
                PlatformException p = new PlatformException(CodeException.FILE_READ_ERROR,
                        context.getString(R.string.no_pdf_file_to_display));
                mLogger.error("File (name: " + documentPath + ") is not in storage while it is downloaded ", p);
                throw p;
            } else {
                PackageManager packageManager = context.getPackageManager();
                Intent testIntent = new Intent(Intent.ACTION_VIEW);
                // The returned intent opens activityToOpen inside the app. It is still only built
                // when some activity on the device handles the PDF type.
                testIntent.setType(PDF_MIME_TYPE);
                List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    Uri uri = Uri.fromFile(file);
                    Intent intent = getDisplayDocumentsIntent(context, activityToOpen, uri.getPath());
                    if (intent == null) {
                        Toast.makeText(context, context.getResources().getString(R.string.pdf_file_not_found), Toast.LENGTH_LONG).show();
                        mLogger.debug(context, "something went wrong while getting the intent to display the PDF file");
                    }
                    return intent;

                } else {
                    PlatformException p = new PlatformException(CodeException.NO_PDF_READER, context.getString(R.string.pdf_file_not_found));
                    mLogger.error("No application to read pdf.", p);
                    throw p;
                }
            }
        }
    }

    /**
     * Get the intent to display a pdf
     * @param context
     * @param activityToOpen
     * @param pdfPath
     * @return the intent
     */
    public static Intent getDisplayDocumentsIntent(Context context, Class<? extends Activity> activityToOpen, String pdfPath) {
        Intent intent = new Intent(context, activityToOpen);
        // The receiving activity must read the path from the "PDF" extra.
        intent.putExtra("PDF", pdfPath);
        return intent;
    }

    /**
     * Allows to retrieve the name of the file without its extension
     *
     * @param templateName
     * @return String: file name without extension
     */
    @NonNull
    public static String getNameOfFileWithoutExtension(String templateName) {
        // pos > 0 leaves names starting with a dot unchanged: ".config" stays as is. Only the last
        // extension is removed: "report.v2.pdf" becomes "report.v2".
        int pos = templateName.lastIndexOf(".");
        if (pos > 0) {
            templateName = templateName.substring(0, pos);
        }
        return templateName;
    }

    /**
     * Allows to retrieve the name of the template using its path on the server
     * @param printerTemplate
     * @return name of the template
     */
    @NonNull
    public static String getNameOftemplateFromServerPath(PrinterTemplate printerTemplate) {
        String fullPath = printerTemplate.getTemplateServerFilePath();
        String name = null;
        if (fullPath != null) {
            // With no slash, lastIndexOf gives -1 and the whole path is returned. A null server
            // path returns null.
            int lastIndex = fullPath.lastIndexOf("/");
            name = fullPath.substring(lastIndex + 1);
        }
        return name;
    }

}
