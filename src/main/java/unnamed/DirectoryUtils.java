/*
 * Makes sure a directory exists, creating missing parents. Throws IOException when the path is not
 * a directory and cannot be created, for example when a file already sits there.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public class DirectoryUtils {

    public static void ensureDirectory(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Directory " + directory + " can't be created");
        }
    }
}
