package unnamed;

import android.media.MediaExtractor;

import java.io.IOException;
import java.util.Map;

/** The media tools' file data source: a media file (with request headers, if any). */
public class FileDataSource {
    private final String path;
    private final Map<String, String> headers;

    public FileDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    void open(MediaExtractor extractor) throws IOException {
        // This is the path-with-headers form, so the headers go with a network request; a null map
        // sends none.
        extractor.setDataSource(path, headers);
    }
}
