/*
 * Manages one cached resource on disk: a ".download" data file written at random offsets by
 * DownloadSlice threads, a ".slice" file saving which ranges exist, and the final file once every
 * byte is present. The constructor restores this state, learns the source length, and opens the
 * data file read-only when complete or read-write otherwise. getSlice finds or creates the slice
 * covering a requested offset, slices append bytes and report progress, and mergeSlice joins a
 * finished slice with the one after it. flush saves the slice list or, once one slice covers the
 * whole length, drops the suffix and reopens the file read-only.
 */
package unnamed;

import com.danikula.videocache.DispatchRetryException;
import com.danikula.videocache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SliceFileCache {

    private final FileCacheManager cache;
    public File cacheFile;
    /**
     * Set once by markFinished, so onFinished reaches the listener only once.
     */
    private volatile boolean stopped;

    private int fileSize;

    /**
     * Kept sorted by sliceStart; each slice's sliceEnd is the next slice's start, or fileSize for
     * the last one. Lookup, merge, progress and stop walk it under lock.
     */
    private ArrayList<DownloadSlice> mSlices;
    private String sliceFilePath;
    private CacheStatus progress;
    private CacheCallback listener;
    private final Object lock = new Object();

    private ProxySource source;
    private VideoQuality sourceInfo = new VideoQuality();
    /**
     * getSlice reuses a slice only when the requested offset lies within 512 KiB past its
     * downloaded position.
     */
    private static int sliceSize = 512 * 1024;
    private  RandomAccessFile randomAccessFile;
    /**
     * metaFile names the final file; if it exists the resource is treated as complete. Throws
     * ProxyCacheException when the source length is not positive.
     */
    public SliceFileCache(File metaFile, FileCacheManager cache, ProxySource source) throws ProxyCacheException {
        try {
            if (cache == null) {
                throw new NullPointerException();
            }

            notifyInitialProgress(source);
            this.cache = cache;
            DirectoryUtils.ensureDirectory(metaFile.getParentFile());
            boolean isFileIntialization = metaFile.exists();
            this.source = source;
            this.sourceInfo.codec = "H264";
            this.sourceInfo.bitrate = -1;
            initSlices(metaFile, isFileIntialization);

            if (fileSize <= 0) {
                throw new ProxyCacheException("Error using file " + metaFile + " invalid fileSize");
            }

            // When metaFile exists, initSlices always builds one slice, so existence alone decides
            // completion.
            boolean isCompleted = isFileIntialization && mSlices.size() > 0;
            notifyCacheStatus(isCompleted);
            cacheFile = isCompleted ? metaFile : new File(metaFile.getParentFile(), metaFile.getName() + ".download");

            randomAccessFile = new RandomAccessFile(cacheFile, isCompleted ? "r" : "rw");

        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + metaFile + " as disc cache", e);
        }
    }

    /**
     * A complete file becomes one slice from 0 whose position is the file length. Otherwise the
     * slice list is loaded from ".slice" only when ".download" has bytes, and it is kept only if
     * the saved size equals source length plus download length, the sum flush writes. Example:
     * length 10,000,000 and download 4,000,000 expect 14,000,000; any other value clears the list.
     */
    private void initSlices(File metaFile, boolean isFileIntialization) throws ProxyCacheException {

        ((HttpUrlSource)source).setBitrate(sourceInfo);
        if (isFileIntialization) {
            fileSize = source.getLength();
            mSlices = new ArrayList<DownloadSlice>();
            mSlices.add(new DownloadSlice(0, (int) metaFile.length()));
        } else {

            File sliceFile = new File(metaFile.getParentFile(), metaFile.getName() + ".slice");
            int downloadFileSize = (int) new File(metaFile.getParentFile(), metaFile.getName() + ".download").length();
            sliceFilePath = sliceFile.getAbsolutePath();
            CacheMetadata sliceInfo = null;
            if (downloadFileSize > 0) {
                sliceInfo = new CacheMetadata();
                sliceInfo.bitrate = sourceInfo;
                sliceInfo.slices = new ArrayList<>();
                SliceFileStore.load(sliceFile, sliceInfo);
                mSlices = sliceInfo.slices;
            } else {
                mSlices = new ArrayList<>();
            }

            if (mSlices.size() > 0) {
                if (sourceInfo.bitrate == -1) {
                    sourceInfo.bitrate = 0;
                }
            }

            if (mSlices.size() == 0) {
                ((HttpUrlSource)source).resetLength();
                ConnectionCache connection = ((HttpUrlSource)source).getConnectionCache();
                // Opening one byte at the connection offset makes the source learn its length; the
                // loop retries only on DispatchRetryException, and other failures propagate.
                while (true) {
                    try {
                        ((HttpUrlSource) source).open(connection.getOffset(), 1);
                        break;
                    } catch (DispatchRetryException ex) {
                    }
                }
            }


            fileSize = source.getLength();
            if (sliceInfo != null) {
                if (fileSize + downloadFileSize != sliceInfo.fileSize) {
                    Logger7.verbose("init slice list : fileSize error " + fileSize + " " + downloadFileSize + " " + sliceInfo.fileSize);
                    mSlices.clear();
                }
            }

            if (mSlices.size() == 0 && sliceFile.exists()) {
                FileUtils2.deleteFile(sliceFile);
            }

            Logger7.verbose("init slice list " + sourceInfo.codec + " " + sourceInfo.bitrate);
        }
        // Example: slices starting at 0 and 2,000,000 with fileSize 5,000,000 end at 2,000,000 and
        // 5,000,000.
        for (int i = 0; i < mSlices.size(); i++) {
            DownloadSlice slice = mSlices.get(i);
            if (i == mSlices.size() - 1) {
                slice.sliceEnd = fileSize;
            } else {
                slice.sliceEnd = mSlices.get(i + 1).sliceStart;
            }
        }
    }



    private void notifyCacheStatus(boolean isCompleted) {
        if (source instanceof HttpUrlSource && ((HttpUrlSource) source).getStatsListener() != null) {
            // 0: nothing cached, 1: partially cached, 2: fully cached
            int status = 0;
            if (isCompleted) {
                status = 2;
            } else if (mSlices.size() > 0) {
                status = 1;
            }
            ((HttpUrlSource) source).getStatsListener().onProgress(fileSize, status);
        }
    }

    private void notifyInitialProgress(ProxySource source) {
        if (source instanceof HttpUrlSource && ((HttpUrlSource) source).getStatsListener() != null) {
            ((HttpUrlSource) source).getStatsListener().onProgress(-1,
                    -1);
        }
    }

    /**
     * Resets progress, then replays ranges already on disk through notifyProgress so the listener
     * starts with the current state.
     */
    public void startCaching(CacheCallback callback, String id) {
        this.listener = callback;
        if (progress == null) {
            progress = new CacheStatus();
        }
        progress.reset();
        progress.setFile(cacheFile);
        progress.setUrl(id);
        progress.setCompleted(isCompleted());
        notifyProgress(progress);
    }

    public synchronized int getLength() throws ProxyCacheException {
        try {
            return (int) randomAccessFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading length of file " + cacheFile, e);
        }
    }

    /**
     * RandomAccessFile.read may return fewer bytes than asked, or -1 past the end of the file.
     */
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            randomAccessFile.seek(offset);
            return randomAccessFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException(String.format("Error reading %d bytes with offset %d from file[%d bytes] to buffer[%d bytes]",
                    length, offset, getLength(), buffer.length), e);
        }

    }

    /**
     * Writes are refused once the file is complete, since it is then open read-only; the listener
     * is told only when progress.updateRange returns true.
     */
    public synchronized void append(int offset, byte[] buffer, int length) throws ProxyCacheException {
        try {
            if (isCompleted()) {
                throw new ProxyCacheException("Error append cache: cache file " + cacheFile + " is completed!");
            }
            randomAccessFile.seek(offset);
            randomAccessFile.write(buffer, 0, length);

            if (listener != null && progress.updateRange(toPercent(offset), toPercent(offset + length))) {
                listener.onCacheStatus(progress);
            }
        } catch (IOException e) {
            throw new ProxyCacheException(String.format("Error writing %d bytes to %s from buffer with size %d",
                    length, randomAccessFile, buffer.length), e);
        }
    }


    /**
     * Stops every slice thread, then saves or completes the file before closing it and releasing
     * it in the cache manager.
     */
    public synchronized void close() throws ProxyCacheException {


        try {
            closeSlices();
            flush();
            randomAccessFile.close();
            cache.release(cacheFile);
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + cacheFile, e);
        }
    }

    public synchronized void flush() throws ProxyCacheException {

        if (isCompleted()) {
            return;
        }

        if (mSlices == null || mSlices.isEmpty()) {
            return;
        }
        if (!isFullyDownloaded()) {
            if (cacheFile.length() > 0) {
                // Saves fileSize plus the download length, the sum initSlices checks on the next
                // load.
                SliceFileStore.save(mSlices, sliceFilePath, fileSize + (int) cacheFile.length(), sourceInfo);
            }
        } else {
            completeFile();
        }
    }

    /**
     * Deletes the slice metadata, renames the data file without ".download", and reopens it
     * read-only; when the rename fails it throws and cacheFile keeps the partial name.
     */
    private void completeFile() throws ProxyCacheException {

        FileUtils2.deleteFile(new File(sliceFilePath));



        String name = cacheFile.getName().substring(0, cacheFile.getName().length() - ".download".length());
        File completedFile = new File(cacheFile.getParentFile(), name);
        boolean renamed = cacheFile.renameTo(completedFile);

        Logger7.verbose("performComplete " + completedFile.getName() + " " + completedFile.exists());
        if (!renamed) {
            Logger7.warn("performComplete renamed failed : " + completedFile.getName() + " " + completedFile.exists());
            throw new ProxyCacheException("Error renaming file " + cacheFile + " to " + completedFile + " for completion!");
        }

        cacheFile = completedFile;
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            randomAccessFile = new RandomAccessFile(cacheFile, "r");
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + cacheFile + " as disc cache", e);
        }

        if (listener != null) {
            progress.setCompleted(true);
            listener.onCacheStatus(progress);
        }
    }


    /**
     * Called from slice threads after a slice ends; failures are swallowed so the thread exits
     * normally.
     */
    public synchronized void tryComplete() {
        if (isCompleted()) {
            return;
        }

        if (mSlices == null || mSlices.isEmpty()) {
            return;
        }
        if (!isFullyDownloaded()) {
            return;
        }

        Logger7.verbose("tryComplete isCompleted");

        try {
            completeFile();
        } catch (Exception e) {
        }
    }


    /**
     * Completion is decided only by the file name suffix.
     */
    public synchronized boolean isCompleted() {
        return !isPartialFile(cacheFile);
    }

    private boolean isPartialFile(File file) {
        return file.getName().endsWith(".download");
    }


    /**
     * Example: slices at 0 (position 100,000) and 2,000,000 with offset 700,000: since 700,000 >
     * 100,000 + 524,288, a new slice starts at 700,000 ending at 2,000,000 and the first slice's
     * end is cut to 700,000. Offset 500,000 would reuse the first slice. An offset before every
     * slice inserts at index 0, ending at the old first start.
     */
    public DownloadSlice getSlice(int offset) {
        if (mSlices == null) {
            return null;
        }
        synchronized (lock) {
            int sliceIndex = findSliceIndex(offset);
            DownloadSlice slice = null;
            DownloadSlice nextSlice = null;
            if (sliceIndex != -1) {
                slice = mSlices.get(sliceIndex);
                if (sliceIndex + 1 < mSlices.size()) {
                    nextSlice = mSlices.get(sliceIndex + 1);
                }
            } else if (!mSlices.isEmpty()) {
                nextSlice = mSlices.get(0);
            }
            if (slice == null || slice.position + sliceSize < offset) {

                DownloadSlice newSlice = new DownloadSlice(offset, offset);
                newSlice.sliceEnd = nextSlice == null ? fileSize : (nextSlice.sliceStart);
                if (slice != null) {
                    slice.sliceEnd = offset;
                }
                mSlices.add(sliceIndex + 1, newSlice);
                slice = newSlice;
            }

            // Binding on every call makes sure the slice has the source and connection cache
            // before its reader starts.
            slice.bind(source, this);

            return slice;
        }
    }

    /**
     * Binary search for the slice with the last start not above offset; -1 for an empty list or an
     * offset before the first slice. Example: starts 0, 1000, 5000 and offset 3000 give index 1.
     */
    private int findSliceIndex(int offset) {
        synchronized (lock) {

            if (mSlices == null || mSlices.isEmpty()) {
                return -1;
            }

            int first = 0;
            int last = mSlices.size() - 1;
            while (first <= last) {
                int current = (first + last) / 2;
                DownloadSlice slice = mSlices.get(current);
                DownloadSlice nextSlice = current + 1 < mSlices.size() ? mSlices.get(current + 1) : null;
                if (slice.sliceStart <= offset && (nextSlice == null || nextSlice.sliceStart > offset)) {
                    return current;
                }
                if (offset < slice.sliceStart) {
                    last = current - 1;
                } else {
                    first = current + 1;
                }
            }

            return -1;
        }

    }

    /**
     * Needs a non-empty list. With several slices this always returns false, so only merging down
     * to one slice from 0 that reaches fileSize counts as fully downloaded.
     */
    private boolean isFullyDownloaded() {
        if (fileSize <= 0) {
            return false;
        }
        synchronized (lock) {
            DownloadSlice last = mSlices.get(0);
            if (mSlices.size() > 1) {
                for (int i = 1; i < mSlices.size(); i++) {
                    DownloadSlice slice = mSlices.get(i);
                    if (last.position != slice.sliceStart) {
                        return false;
                    }

                    if (i == mSlices.size() - 1 && slice.position != fileSize) {
                        return false;
                    }
                    last = slice;
                }
                return false;
            } else {
                return last.sliceStart == 0 && last.getPosition() >= fileSize;
            }
        }
    }

    /**
     * Example: a finished slice from 0 whose position is 1000, followed by a slice starting at
     * 1000: the follower's start becomes 0 and the finished slice is removed; this repeats while
     * the next start matches.
     */
    public void mergeSlice(DownloadSlice slice) {
        synchronized (lock) {
            int idx = mSlices.indexOf(slice);
            idx++;
            while (idx < mSlices.size()) {
                DownloadSlice nextSlice = mSlices.get(idx);
                if (nextSlice.sliceStart == slice.position) {
                    nextSlice.sliceStart = slice.sliceStart;
                    mSlices.remove(idx - 1);
                    slice = nextSlice;
                } else {
                    break;
                }
            }
        }
    }


    private void closeSlices() {
        synchronized (lock) {
            for (int i = 0; i < mSlices.size(); i++) {
                DownloadSlice slice = mSlices.get(i);
                slice.stopReader();
            }
        }
    }

    /**
     * Adds each slice's downloaded range as percentages; the listener is called whenever at least
     * one slice exists, even if none added a range.
     */
    public void notifyProgress(CacheStatus progress) {
        if (fileSize <= 0) {
            return;
        }

        synchronized (lock) {
            boolean updated = false;
            for (int i = 0; i < mSlices.size(); i++) {
                DownloadSlice slice = mSlices.get(i);
                if (slice.sliceStart < slice.position) {
                    progress.addRange(toPercent(slice.sliceStart), toPercent(slice.position));
                }
                updated = true;
            }

            if (updated && listener != null) {
                listener.onCacheStatus(progress);
            }
        }

    }

    /**
     * Example: fileSize 2,000,000 and index 500,000 give 25; float division avoids int overflow of
     * index times 100.
     */
    private int toPercent(int index) {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) ((index / (float) fileSize) * 100);
    }


    public void markFinished() {
        if (!stopped) {
            stopped = true;
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

}
