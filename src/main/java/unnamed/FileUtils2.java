/*
 * Deletes a file after renaming it with a timestamp suffix; returns false for null or missing
 * files.
 */
package unnamed;

import java.io.File;

public class FileUtils2 {
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File deleteFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(deleteFile);
        return deleteFile.delete();
    }
}
