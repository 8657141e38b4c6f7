package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File checks and copies on paths.
 */
public final class FileCheckUtil {
    private FileCheckUtil() {
    }

    public static boolean exists(String path) {
        // A null path counts as missing.
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /**
     * A file that exists and is not empty.
     */
    public static boolean isValidFile(String path) {
        // False for directories, missing paths and zero-length files.
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    public static boolean isValid(String path) {
        return isValidFile(path);
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when the directory was already there. False when a plain file holds the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && delete(file);
    }

    /**
     * Deletes what a directory holds, and the directory itself when deleteSelf.
     */
    public static boolean deleteFile(File file, boolean deleteSelf) {
        // A missing file reports failure, even when deleteSelf is false.
        if (file == null || !file.exists()) {
            return false;
        }
        boolean result = true;
        // This is null for a plain file, so only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // It keeps going after a failed child, but any failure makes the whole result
                // false.
                result &= delete(child);
            }
        }
        // The directory is removed even when a child failed; its own delete then fails because it
        // is not empty.
        return deleteSelf ? file.delete() && result : result;
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean delete(File file) {
        return deleteFile(file, true);
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try (InputStream in = new FileInputStream(srcPath)) {
            return copy(in, destPath);
        } catch (IOException e) {
            LogUtil.logThrowable(e);
            return false;
        }
    }

    public static boolean copyFromAssets(Context context, String assetName, String destPath) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return copy(in, destPath);
        } catch (IOException e) {
            LogUtil.logThrowable(e);
            return false;
        }
    }

    private static boolean copy(InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null) {
            // The result is ignored: if the folder cannot be made, opening the output throws and
            // the caller returns false.
            createDirectory(parent.getPath());
        }
        // An existing destination is truncated and overwritten.
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    /** Writes content to path, creating its folder; false when that fails. */
    public static boolean writeFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void saveObject(Object object, String path) {
        // A failure is only logged; the caller is not told, and a partial file may stay behind.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        } catch (IOException e) {
            LogUtil.logThrowable(e);
        }
    }

    /**
     * Unlike saveObject, failures reach the caller.
     */
    public static Object readObject(String path) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        }
    }
}
