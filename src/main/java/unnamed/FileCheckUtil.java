package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File deletion and writing.
 */
public class FileCheckUtil {

    public static boolean deleteFile(File file) {
        return deleteFile(file, false);
    }

    /** With recursive, a folder goes with everything in it. */
    public static boolean deleteFile(File file, boolean recursive) {
        File[] children = recursive ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        return file.delete();
    }

    /** Writes content to path, creating its folder; false when that fails. */
    public static boolean writeFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
