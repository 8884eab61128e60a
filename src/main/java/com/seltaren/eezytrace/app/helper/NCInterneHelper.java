/*
 * Manages up to three photos attached to an NCInterne through its file1, file2 and file3 slots.
 * Saving writes the bytes under a folder named after the record UUID, hashes the file, stores a
 * File row and then puts it in the first empty slot. The lookup methods translate between slots,
 * list positions and the tags "photo1" to "photo3". getTagNcInternePhoto produces the tag that
 * deletePhotoNCInterne and getPhotoInPhotoViewNCInterne expect. Each write path sets the user on
 * the NCInterne and saves it with NCInterneDAO.createOrUpdate.
 */
package com.seltaren.eezytrace.app.helper;

import android.webkit.MimeTypeMap;

import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.google.common.io.Files;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Classe Helper for the control of the NCInterne
 *
 */
public class NCInterneHelper {

    /**
     * Shared by all the static methods; only updateNCInterne uses it, to log a failed save.
     */
    private static final Logger mLogger = Logger.getLogger(NCInterneHelper.class);


    /**
     * Method for update NC Interne.
     *
     * @param ncInterne : NCInterne
     * @param user      : User
     * @return NCInterne
     */
    public static NCInterne updateNCInterne(NCInterne ncInterne, User user) {
        // A DatabaseException is logged at debug level and swallowed, so the caller gets the same
        // object back whether or not the save worked.
        try {
            ncInterne.setUser(user);
            NCInterneDAO.getInstance().createOrUpdate(ncInterne);
        } catch (DatabaseException e) {
            mLogger.debug("error during update ncInterne", e);
        }
        return ncInterne;
    }

    /**
     * Method for savePhotoNCInterne
     *
     * @param data       : byte[]
     * @param recordUuid : String
     * @param tablet     : Tablet
     * @param ncInterne  : NCInterne
     * @param user       : User
     * @return NCInterne
     * @throws PlatformException
     */
    public static NCInterne savePhotoNCInterne(final byte[] data, final String recordUuid,
                                               final Tablet tablet, NCInterne ncInterne, User user)
            throws PlatformException {

        // With null data nothing is written and the NCInterne is returned unchanged and unsaved.
        if (data != null) {
            // Fills the first empty slot. For example, if file1 is set and file2 is null, the file
            // is named with "_2.jpg" and goes into file2. If all three slots are taken, no file is
            // created, but the user is still set and the NCInterne saved.
            if (ncInterne.getFile1() == null) {
                // The name follows the pattern "ncInterne_" + uuid + "_1.jpg", so the slot number
                // is part of the file name.
                String fileName = "ncInterne_" + ncInterne.getUuid();
                File photoFile = createDataFileNcInterne(fileName + "_1.jpg", data, recordUuid, tablet);
                ncInterne.setFile1(photoFile);
            } else if (ncInterne.getFile2() == null) {
                String fileName = "ncInterne_" + ncInterne.getUuid();
                File photoFile = createDataFileNcInterne(fileName + "_2.jpg", data, recordUuid, tablet);
                ncInterne.setFile2(photoFile);
            } else if (ncInterne.getFile3() == null) {
                String fileName = "ncInterne_" + ncInterne.getUuid();
                File photoFile = createDataFileNcInterne(fileName + "_3.jpg", data, recordUuid, tablet);
                ncInterne.setFile3(photoFile);
            }

            // Runs after the slot is filled, so the saved NCInterne row points to the File row
            // that createDataFileNcInterne has already saved.
            ncInterne.setUser(user);
            NCInterneDAO.getInstance().createOrUpdate(ncInterne);
        }
        return ncInterne;
    }


    /**
     * Counts the filled slots, from 0 to 3; a null NCInterne gives 0.
     */
    public static int getSizePhotoNCInterne(NCInterne ncinterne) {
        int size = 0;
        if (ncinterne != null) {
            if (ncinterne.getFile1() != null) {
                size++;
            }
            if (ncinterne.getFile2() != null) {
                size++;
            }
            if (ncinterne.getFile3() != null) {
                size++;
            }
        }
        return size;
    }



    /**
     * Method for getListPhotoNcInterne
     *
     * @param ncinterne : NCInterne
     * @return ArrayList<File>
     */
    public static ArrayList<File> getListPhotoNcInterne(NCInterne ncinterne) {
        // Keeps slot order and skips empty slots, so a list index is not always the slot number.
        // For example, with file1 empty and file2 set, file2 is at index 0.
        ArrayList<File> listPhotoNcInterne = new ArrayList<File>();

        if (ncinterne.getFile1() != null) {
            listPhotoNcInterne.add(ncinterne.getFile1());
        }
        if (ncinterne.getFile2() != null) {
            listPhotoNcInterne.add(ncinterne.getFile2());
        }
        if (ncinterne.getFile3() != null) {
            listPhotoNcInterne.add(ncinterne.getFile3());
        }

        return listPhotoNcInterne;
    }

    /**
     * Method for getIndexCurrentRecordNcInterne
     *
     * @param listFile                     : ArrayList<File>
     * @param recordNcInternePhotoNameCurrent : String
     * @return int
     */
    public static int getIndexCurrentRecordNcInterne(ArrayList<File> listFile, String recordNcInternePhotoNameCurrent) {
        // Returns the index of the first file whose name equals the given name, or -1 when none
        // matches or the list is empty.
        int index = -1;
        for (int i = 0; i < listFile.size(); i++) {
            if (recordNcInternePhotoNameCurrent.equals(listFile.get(i).getName())) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * Method for getTagNcInternePhoto
     *
     * @param fileNcInterne : File
     * @param ncInterne     : NCInterne
     * @return String
     */
    public static String getTagNcInternePhoto(File fileNcInterne, NCInterne ncInterne) {
        String result = null;

        // Compares with File.equals and checks slots in order, so the first matching slot decides
        // the tag; it returns null when no slot matches.
        if ((ncInterne.getFile1() != null) && (ncInterne.getFile1().equals(fileNcInterne))) {
            result = "photo1";
        } else if ((ncInterne.getFile2() != null) && (ncInterne.getFile2().equals(fileNcInterne))) {
            result = "photo2";
        } else if ((ncInterne.getFile3() != null) && (ncInterne.getFile3().equals(fileNcInterne))) {
            result = "photo3";
        }

        return result;
    }

    /**
     * Method for delete Photo of NcInterne
     *
     * @param tag       : String
     * @param ncInterne : NCInterne
     * @param user      : User
     * @return : NCInterne
     * @throws PlatformException
     */
    public static NCInterne deletePhotoNCInterne(final String tag, final NCInterne ncInterne,
                                                 final User user) throws PlatformException {
        // A null tag returns the NCInterne unchanged, without opening a transaction or saving.
        if (tag != null) {
            try {
                final ConnectionSource connSource = DatabaseManager.getInstance().getHelper().getConnectionSource();

                // The disk file is deleted inside the transaction, and a rollback restores rows
                // but not the deleted file. A failed NC save rolls back the file row deletion.
                TransactionManager.callInTransaction(connSource, new Callable<NCInterne>() {
                    @Override
                    public NCInterne call() throws Exception {
                        // An unknown tag matches no branch: nothing is deleted, but the user is
                        // still set and the NCInterne saved.
                        File aFile;
                        if ("photo1".equals(tag)) {
                            aFile = FileDAO.getInstance().findById(ncInterne.getFile1().getIdOnTablet());
                            // If no File row is found for the slot's id, the slot is kept and no
                            // disk file is touched.
                            if (aFile != null) {
                                // Order matters: the disk file is deleted using the row's path,
                                // then the row, then the slot is cleared, so the NCInterne saved
                                // below no longer points to a deleted row.
                                FileHelper.deleteDataFile(aFile.getPath());
                                FileDAO.getInstance().delete(aFile);
                                ncInterne.setFile1(null);
                            }
                        } else if ("photo2".equals(tag)) {
                            aFile = FileDAO.getInstance().findById(ncInterne.getFile2().getIdOnTablet());
                            if (aFile != null) {
                                FileHelper.deleteDataFile(aFile.getPath());
                                FileDAO.getInstance().delete(aFile);
                                ncInterne.setFile2(null);
                            }
                        } else if ("photo3".equals(tag)) {
                            aFile = FileDAO.getInstance().findById(ncInterne.getFile3().getIdOnTablet());
                            if (aFile != null) {
                                FileHelper.deleteDataFile(aFile.getPath());
                                FileDAO.getInstance().delete(aFile);
                                ncInterne.setFile3(null);
                            }
                        }
                        ncInterne.setUser(user);
                        NCInterneDAO.getInstance().createOrUpdate(ncInterne);
                        return ncInterne;
                    }
                }
                );
            } catch (SQLException sqle) {
                // Any SQLException from the transaction becomes a DatabaseException with
                // DATABASE_DELETE. On success the mutated argument itself is returned, not the
                // transaction's result.
                throw new DatabaseException(CodeException.DATABASE_DELETE,
                        "Error during delete file of ncInterne", sqle);
            }
        }
        return ncInterne;
    }

    /**
     * Method for getPhotoInPhotoViewNCInterne
     *
     * @return File
     * @throws DatabaseException
     */
    public static File getPhotoInPhotoViewNCInterne(final String tag, final NCInterne ncInterne) throws DatabaseException {
        File aFile = null;
        // A null or unknown tag gives null; otherwise the File row is reloaded by the slot file's
        // id on the tablet.
        if (tag != null) {
            if ("photo1".equals(tag)) {
                aFile = FileDAO.getInstance().findById(ncInterne.getFile1().getIdOnTablet());
            } else if ("photo2".equals(tag)) {
                aFile = FileDAO.getInstance().findById(ncInterne.getFile2().getIdOnTablet());
            } else if ("photo3".equals(tag)) {
                aFile = FileDAO.getInstance().findById(ncInterne.getFile3().getIdOnTablet());
            }
        }
        return aFile;
    }


    /**
     * Method for create File img of NcInterne
     *
     * @throws PlatformException
     */
    public static File createDataFileNcInterne(String fileName, byte[] datas,
                                               String recordUuid,
                                               Tablet tablet) throws PlatformException {
        // The file path is "/" + recordUuid + "/" + fileName, so all photos of one record share a
        // folder. For example, "/abc/ncInterne_u_1.jpg".
        try {
            //Create data file
            String path = "/" + recordUuid + "/" + fileName;
            java.io.File data = FileHelper.createDataFile(path);
            // Guava Files.write stores the raw bytes into the file just created.
            Files.write(datas, data);

            File aFile = new File();

            //Create hash code
            data = FileHelper.getDataFile(path);
            // The hash is stored on the File row along with its name, path, tablet and type.
            String hash = HashHelper.hashFile(HashHelper.EnumHashAlgo.REQUEST_ALGO_HMAC_SHA2, data);
            aFile.setHash(hash);

            //Save File
            aFile.setName(data.getName());
            aFile.setPath(path);
            aFile.setTablet(tablet);
            aFile.setType(EnumTypeFile.NC_INTERNE_PHOTO);

            // The MIME type comes from the name's extension. For example, "ncInterne_u_1.jpg"
            // gives "jpg", which MimeTypeMap maps to "image/jpeg".
            String extension = com.google.common.io.Files.getFileExtension(data.getName());
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            aFile.setMimeType(mimeTypeFromExtension);

            // The File row is saved here, before the caller puts it in a slot and saves the
            // NCInterne.
            FileDAO.getInstance().createOrUpdate(aFile);

            return aFile;
        } catch (IOException e) {
            // An IOException from the write or the hash is wrapped as a PlatformException with
            // IO_ERROR.
            throw new PlatformException(CodeException.IO_ERROR,
                    "Error during read data.", e);
        }
    }



}
