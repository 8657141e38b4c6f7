/*
 * Static helpers for local files: existence and length checks, deletion, creating folders and
 * files, and finding a file's parent folder. Null or empty paths count as absent throughout.
 * Failures show up as return values (-1, null, a fallback path) rather than exceptions; the
 * download interceptor relies on getFileLength and deleteFile to check and discard partial files.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String LOG_TAG = "aag";

    public FileUtils() {
    }

    public static boolean exists2(String path) {
        return !TextUtils.isEmpty(path) ? (new File(path)).exists() : false;
    }

    /**
     * Returns -1 for an empty path, a missing path or a directory, so the result never equals a
     * real byte count.
     */
    public static long getFileLength(String fileName) {
        if(exists2(fileName)) {
            File file = new File(fileName);
            if(file.isFile()) {
                LogUtil.error(LOG_TAG, "length : " + fileName + "/" + file.length());
                return file.length();
            }
        }

        LogUtil.error(LOG_TAG, "length : " + fileName + "/ -1");
        return -1L;
    }

    public static void deleteFile(String fileName) {
        if(fileName != null && fileName.length() > 0) {
            File file = new File(fileName);
            if(file.exists()) {
                file.delete();
                LogUtil.error(LOG_TAG, "delete : " + fileName);
            }
        }

    }

    /**
     * The returned File is not checked after mkdirs, so it may still not exist.
     */
    public static File ensureDirectory(String dirpath) {
        File file = null;
        if(TextUtils.isEmpty(dirpath)) {
            return null;
        } else {
            file = new File(dirpath);
            if(!file.exists()) {
                file.mkdirs();
            }

            return file;
        }
    }

    /**
     * An existing path, whether file or folder, is returned as is. Otherwise the parent is
     * resolved through getParentDirPath, which already creates it. createNewFile then makes the
     * empty file, and an IOException yields null.
     */
    public static File createFile(String pathFileName) {
        if(TextUtils.isEmpty(pathFileName)) {
            return null;
        } else {
            File file = new File(pathFileName);
            if(file.exists()) {
                return file;
            } else if(file.isDirectory()) {
                file.mkdirs();
                return file;
            } else {
                String dirPath = getParentDirPath(pathFileName);
                if((new File(dirPath)).exists()) {
                    try {
                        file.createNewFile();
                        return file;
                    } catch (IOException e) {
                        LogUtil.logThrowable(LOG_TAG, e);
                        return null;
                    }
                } else {
                    if((new File(dirPath)).mkdirs()) {
                        try {
                            file.createNewFile();
                            return file;
                        } catch (IOException e) {
                            LogUtil.logThrowable(LOG_TAG, e);
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Returns the parent with a trailing slash, creating it if needed, or the external storage
     * root plus a slash as a fallback. Example: /a/b/c.txt gives /a/b/, and c.txt has no parent
     * and gives the storage root. For /x the parent is /, the path becomes //, and File normalizes
     * that to /, so the root check also returns the storage root.
     */
    public static String getParentDirPath(String filePath) {
        String sdcardPath = Environment.getExternalStorageDirectory().getPath() + "/";
        String parentDirPath = sdcardPath;
        if(TextUtils.isEmpty(filePath)) {
            return sdcardPath;
        } else {
            File file = new File(filePath);
            String parentStr = file.getParent();
            if(TextUtils.isEmpty(parentStr)) {
                return sdcardPath;
            } else {
                parentDirPath = parentStr + "/";
                if(!exists2(parentDirPath)) {
                    ensureDirectory(parentDirPath);
                }

                file = new File(parentDirPath);

                try {
                    if(file == null || !file.exists() || file.getPath().equals("") || file.getPath().equals("/")) {
                        return sdcardPath;
                    }
                } catch (Exception e) {
                    return sdcardPath;
                }

                return parentDirPath;
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds when recursive; a missing path is ignored.
     */
    public static void reset(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return;
        }
        // File.delete removes only empty folders, so with recursive false a non-empty folder stays
        // in place.
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                reset(child, true);
            }
        }
        file.delete();
    }
}
