/*
 * Wraps one file on disk. The constructor creates the file and its parent directories if missing;
 * afterwards text is read or written whole, appended through a PrintWriter, or copied from another
 * FileHelper. lastModified records the file's timestamp after writes made through write and
 * copyFrom. watch attaches a FileObserver for MODIFY events: when the timestamp differs, a check
 * is scheduled on TaskScheduler 3000 ms later, rescheduled on each new event, and the listener is
 * told only if the timestamp still differs. Writes through write and copyFrom therefore do not
 * notify the listener by themselves.
 */
package unnamed;

import android.os.FileObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

@WorkerThread
public class FileHelper {
    private final File file;
    private FileObserver observer;
    private OnChangeListener listener;
    private long lastModified;
    /**
     * Runs on TaskScheduler's thread and records the new timestamp before notifying, so one change
     * is reported once.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            final OnChangeListener l = listener;
            if(l != null && file.lastModified() != lastModified) {
                lastModified = file.lastModified();
                l.onChanged(FileHelper.this);
            }
        }
    };

    public FileHelper(@NonNull File parent, @NonNull String child) {
        this(new File(parent, child));
    }

    public FileHelper(@NonNull File file) {
        this.file = file;
        // Creation failures are only logged and the object is still built; for a file that does
        // not exist, File.lastModified gives 0.
        if (!file.exists()) {
            final File dir = file.getParentFile();
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Logger2.error("FileHelper", "Failed mkdirs:" + dir.getAbsolutePath());
                }
            }

            try {
                if (!file.createNewFile()) {
                    Logger2.error("FileHelper", "Failed createNewFile:" + file.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.warn("FileHelper","Failed createNewFile io error:%s %s",
                        file.getAbsolutePath(), e.getMessage());
            }
        }

        this.lastModified = file.lastModified();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public void watch(OnChangeListener listener) {
        // Only the first call installs an observer and listener; later calls are ignored, even
        // with a different listener.
        if(observer != null) return;
        this.listener = listener;
        final FileObserver fileObserver = new FileObserver(file.getAbsolutePath(), FileObserver.MODIFY) {
            @Override
            public void onEvent(int event, @Nullable String path) {
                if(lastModified != file.lastModified()) {
                    // Removing before posting collapses a burst of MODIFY events into one check
                    // 3000 ms after the last event.
                    TaskScheduler.get().remove(checkRunnable);
                    TaskScheduler.get().postDelayed(checkRunnable, 3000);
                }
            }
        };

        fileObserver.startWatching();
        // Kept in a field so the observer stays referenced for as long as this object watches.
        observer = fileObserver;
    }

    public String readText() throws IOException {
        return readText("UTF-8");
    }

    public String readText(String charset) throws IOException {
        return readAndClose(new InputStreamReader(new FileInputStream(file), charset));
    }

    public void writeText(CharSequence text) throws IOException {
        write("UTF-8", text, false);
    }

    public void write(String charset, CharSequence text, boolean append) throws IOException {
        try {
            writeAll(new OutputStreamWriter(new FileOutputStream(file, append), charset), text);
        } finally {
            // Recorded in finally so even a failed write updates the timestamp, which keeps the
            // observer from treating this object's own writes as outside changes.
            lastModified = file.lastModified();
        }
    }

    @Nullable
    public PrintWriter openWriter() {
        try {
            final FileOutputStream fos = new FileOutputStream(file, true);
            final OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            return new PrintWriter(osw, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Overwrites this file with src's content; both streams are closed in finally.
     */
    public void copyFrom(FileHelper src) throws IOException {
        final FileInputStream input = new FileInputStream(src.file);
        final FileOutputStream output = new FileOutputStream(this.file);
        try {
            IoUtil.copy(input, output);
            this.lastModified = this.file.lastModified();
        } finally {
            IoUtil.close(input, output);
        }
    }

    private String readAll(Reader reader) throws IOException {
        // Reads in 4096-char chunks until read returns -1; an empty file gives an empty string.
        final char[] buff = new char[4096];
        final StringBuilder builder = new StringBuilder();
        for (;;) {
            int n = reader.read(buff);
            if(n == -1) {
                break;
            }
            builder.append(buff, 0, n);
        }
        return builder.toString();
    }

    private void writeAll(Writer writer, CharSequence text) throws IOException {
        try {
            writer.append(text);
        } finally {
            IoUtil.close(writer);
        }
    }

    private String readAndClose(Reader reader) throws IOException {
        try {
            return readAll(reader);
        } finally {
            IoUtil.close(reader);
        }
    }

    public interface OnChangeListener {
        void onChanged(FileHelper helper);
    }
}
