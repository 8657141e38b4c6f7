/*
 * Stores download progress as JSON. load fills a caller's CacheMetadata from an existing slice
 * file. save builds the metadata from the slices, total size and quality, then overwrites the file
 * at path. Both methods log failures and swallow them.
 */
package unnamed;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads and writes the ".slice" file: the CacheMetadata of a partial download as JSON.
 */
public class SliceFileStore {

    public static void load(File sliceFile, CacheMetadata metadata) {
        // A missing file leaves metadata untouched, just as a failed read does.
        if (!sliceFile.exists()) {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(sliceFile, "r")) {
            // The whole file is read at once into a buffer sized by its length.
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            CacheMetadata.fromJson(metadata, new JSONObject(new String(bytes, "UTF-8")));
        } catch (Exception e) {
            Logger7.verboseThrowable("load slice file failed " + sliceFile, e);
        }
    }

    public static void save(ArrayList<DownloadSlice> slices, String path, int totalSize, VideoQuality quality) {
        CacheMetadata metadata = new CacheMetadata();
        metadata.slices = slices;
        metadata.fileSize = totalSize;
        metadata.bitrate = quality;
        String json = CacheMetadata.toJson(metadata);
        // A null JSON means nothing is written, so any earlier file at path stays as it was.
        if (json == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger7.verboseThrowable("save slice file failed " + path, e);
        }
    }
}
