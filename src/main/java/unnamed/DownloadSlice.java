/*
 * Tracks one byte range of a source, from sliceStart up to sliceEnd, and runs a background thread
 * that downloads from position toward sliceEnd and appends the bytes to the shared SliceFileCache.
 * Readers register through addReader and releaseReader. readOrWait reports how many bytes at an
 * offset are ready, starts the download thread when needed, and raises requestOffset to wake it.
 * The thread stays at most about 512,000 bytes ahead of the furthest requested offset, sleeping in
 * awaitBuffer until a reader moves ahead or the slice stops. When position reaches sliceEnd, the
 * slice is merged with its neighbour and the cache tries to complete the file.
 */
package unnamed;

import com.danikula.videocache.DispatchRetryException;
import com.danikula.videocache.ProxyCacheException;

import java.io.EOFException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadSlice {

    /**
     * sliceEnd is not set by the constructor: SliceFileCache assigns it, as the next slice's start
     * or as the file size for the last slice.
     */
    volatile int sliceStart;
    volatile int sliceEnd;

    /**
     * Next byte to download; bytes from sliceStart up to position are already in the cache file.
     * It is written by the reader thread and read by request threads, hence volatile.
     */
    volatile int position;



    /**
     * Set by markStopped and stopReader, and cleared only when startReader launches a new thread.
     */
    private volatile boolean stopped;

    /**
     * readerCount counts every registered reader, including preload readers; waitingCount counts
     * only non-preload ones, and while it is above zero readOrWait skips its fast path.
     */
    private AtomicInteger readerCount = new AtomicInteger(0);
    private AtomicInteger waitingCount = new AtomicInteger(0);

    /**
     * Time the last reader left, or -1 when the slice is not idle; shouldStopReading ends the
     * download 1000 ms after this.
     */
    private volatile long idleSince = -1;

    private volatile Thread readerThread;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    /**
     * Highest offset requested so far; it only grows, and hasEnoughBuffered measures the lead of
     * position over it.
     */
    private volatile int requestOffset;

    /**
     * Consecutive download failures, reset to 0 after every successful chunk; at 3, startReader
     * refuses to start and readOrWait throws.
     */
    private volatile int errorCount = 0;
    private int retryCount = 0;

    private SliceFileCache cacheFile;
    private ProxySource source;
    private ConnectionCache connection;


    /**
     * position may already be past sliceStart when resuming, e.g. a complete file of length N is
     * loaded as a slice built with (0, N).
     */
    public DownloadSlice(int sliceStart, int position) {
        this.sliceStart = sliceStart;
        this.position = position;
    }

    /**
     * source must be an HttpUrlSource or the cast throws; connection is its connection cache,
     * queried for data already pending at position.
     */
    public void bind(ProxySource source, SliceFileCache cacheFile) {
        this.source = source;
        this.cacheFile = cacheFile;
        connection = ((HttpUrlSource) source).getConnectionCache();
    }


    public boolean isFinished() {
        return position >= sliceEnd;
    }

    public int getPosition() {
        return position;
    }


    /**
     * Clearing idleSince cancels a pending idle timeout, so a returning reader keeps the thread
     * alive.
     */
    public void addReader(boolean isPreLoadThread) {
        readerCount.incrementAndGet();
        if (!isPreLoadThread) {
            waitingCount.incrementAndGet();
        }
        idleSince = -1;
    }

    /**
     * When the last reader leaves, closeAll stops the thread at once; otherwise the one-second
     * idle timer starts.
     */
    public void releaseReader(boolean closeAll, boolean isPreLoadThread) {
        if (!isPreLoadThread) {
            waitingCount.decrementAndGet();
        }

        int count = readerCount.decrementAndGet();
        if (count <= 0) {
            if (closeAll) {
                stopReader();
            } else if (!stopped) {
                idleSince = System.currentTimeMillis();
            }
        }

    }

    /**
     * With alreadySleep true, used by the thread loop between passes, a slice with no readers
     * stops at once; with false it gets a grace period, e.g. idleSince = t and now = t + 1200
     * gives true.
     */
    private boolean shouldStopReading(boolean alreadySleep) {
        if (stopped) {
            return true;
        }
        if (readerCount.get() <= 0) {
            if (alreadySleep) {
                return true;
            }
            if (idleSince > 0) {
                if (System.currentTimeMillis() - idleSince > 1000L) {
                    return true;
                }
            }
        }

        return false;
    }



    /**
     * Returns size when the whole request is on disk, a smaller positive count when only a prefix
     * is, 0 when the caller should retry, -1 when the slice ended before the source's end, and -2
     * at the source's end. Example: position 1000 with the slice finished, offset 900, size 200,
     * returns 100.
     */
    public synchronized int readOrWait(int offset, int size) throws ProxyCacheException {

        // Raising requestOffset and signalling wakes a thread parked in awaitBuffer so it resumes
        // downloading.
        if (offset > requestOffset) {
            requestOffset = offset;
            signalWaiters();
        }

        if (waitingCount.get() <= 0 && offset + size <= position) {
            // current slice has data to read for this request
            return size;
        } else {
            // Bytes before position are already on disk, so a partial prefix is returned instead
            // of starting a reader.
            if (connection.hasData(position) && offset + size > position && offset < position) {
                // waiting connection has data
                return position - offset;
            }

            // startReader may start nothing; the checks below read position again because the
            // thread may have advanced it.
            startReader();
            if (offset + size <= position) {
                return size;
            } else {
                if (isFinished()) {
                    if (offset < position) {
                        return position - offset;
                    } else {
                        // reach end of reader
                        if (sliceEnd != source.getLength()) {
                            return -1;
                        } else {
                            return -2;
                        }
                    }
                } else if (stopped && offset < position) {
                    return position - offset;
                }

                // After three consecutive failures the cache is marked finished, which notifies
                // the listener only once, and the request fails.
                if (errorCount >= 3) {
                    cacheFile.markFinished();
                    throw new ProxyCacheException("Error reading source " + errorCount + " times");
                }


                // Zero means no bytes are ready yet.
                return 0;
            }
        }
    }

    /**
     * Starts nothing when errors reached 3, the connection already holds data at position, the
     * buffer is far enough ahead, or no reader is registered.
     */
    private void startReader() {
        if (errorCount >= 3) {
            return;
        }

        if (connection.hasData(position)) {
            // connection has data
            return;
        }

        if (hasEnoughBuffered()) {
            return;
        }

        if (readerCount.get() <= 0) {
            return;
        }
        Thread reader = readerThread;
        // A stopped thread that has not exited yet is joined first, so the old loop does not keep
        // advancing position beside a new one.
        if (stopped && reader != null) {
            try {
                long begin = System.currentTimeMillis();
                reader.join();
                Logger7.verbose("wait for Read ProxySource Thread stop " + (System.currentTimeMillis() - begin));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            readerThread = null;
        }
        if (readerThread == null) {
            // stopped must be cleared before start, or the new thread's loop would exit at once.
            stopped = false;
            Logger7.info("start sourceReader");
            readerThread = new Thread(readerTask, "VideoCache: ProxySource reader start from " + requestOffset);
            readerThread.start();
        }
    }

    /**
     * Example: position 700,000 and requestOffset 100,000 give a lead of 600,000 ≥ 512,000, so the
     * thread waits.
     */
    private boolean hasEnoughBuffered() {
        return position - requestOffset >= 512 * 1000 || position >= sliceEnd;
    }

    /**
     * Waits in 500 ms steps so the idle timeout is rechecked even without a signal; readOrWait and
     * stopReader wake it early.
     */
    private void awaitBuffer() {
        lock.lock();
        try {
            while (!stopped && hasEnoughBuffered() && !shouldStopReading(false)) {
                condition.await(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private void signalWaiters() {
        lock.lock();
        try {
            condition.signalAll();

        } finally {
            lock.unlock();
        }
    }

    /**
     * Clamps position to sliceEnd before merging, so the merge compares exact boundaries.
     */
    private boolean finishSlice() {
        if (position >= sliceEnd) {
            position = sliceEnd;
            cacheFile.mergeSlice(this);
            return true;
        }
        return false;
    }


    /**
     * The download loop: each pass opens a fresh connection in readChunks and stops on slice end,
     * stop, idle timeout or pending connection data.
     */
    private Runnable readerTask = new Runnable() {
        @Override
        public void run() {

            Logger7.verbose("Read ProxySource Thread start " + DownloadSlice.this);

            HttpUrlSource tempSource = (HttpUrlSource) source;

            // A non-cacheable source counts one error through onDownloadError and stops without
            // downloading.
            if (!tempSource.isCacheable()) {
                if (tempSource.getStatsListener() != null) {
                    tempSource.getStatsListener().onStart();
                }
                onDownloadError(null, false);
                Logger7.verbose("Read ProxySource Thread stop:0 " + DownloadSlice.this);
                markStopped();
                readerThread = null;
                return;
            }

            // Counts this thread as active in ReaderTracker; isAdjust makes sure the matching
            // decrement happens only once, either when the buffer is ahead or at exit.
            ReaderTracker.getInstance().adjust(1);
            retryCount = 0;
            boolean isAdjust = true;
            while (!stopped) {
                readChunks();

                if (finishSlice() || shouldStopReading(true)) {
                    break;
                }

                if (connection.hasData(position)) {
                    break;
                } else {
                    if (isAdjust && hasEnoughBuffered()) {
                        ReaderTracker.getInstance().adjust(-1);
                        isAdjust = false;
                    }

                    awaitBuffer();
                }
            }


            // Clearing readerThread lets a later startReader launch a new thread.
            readerThread = null;
            idleSince = -1;
            if (isAdjust) {
                ReaderTracker.getInstance().adjust(-1);
            }
            if (position >= sliceEnd) {
                cacheFile.tryComplete();
            }
            Logger7.verbose("Read ProxySource Thread stop:1 " + DownloadSlice.this);
            Logger7.info("stopSourceReader");
        }

        private void markStopped() {
            stopped = true;
        }

        // Opens a copy of the source for the range from position to sliceEnd and reads at most 8
        // KB per call, e.g. 3000 bytes left gives a 3000-byte read. Returns the number of bytes
        // read in this pass.
        private int readChunks() {
            int readSourceErrorCount = 0;
            final HttpUrlSource source = new HttpUrlSource((HttpUrlSource) DownloadSlice.this.source);
            try {
                source.open(position, sliceEnd - position);
                byte[] buffer = new byte[1024 * 8];
                while (true) {
                    int count = sliceEnd - position;
                    count = count < buffer.length ? count : buffer.length;
                    if (count != 0) {
                        int readBytes = source.read(position, buffer, count);

                        if (readBytes == -1 || stopped) {
                            break;
                        }
                        cacheFile.append(position, buffer, readBytes);
                        position += readBytes;
                        errorCount = 0;
                        readSourceErrorCount += readBytes;

                        if (finishSlice() || shouldStopReading(false)) {
                            markStopped();
                            break;
                        }

                    } else {
                        break;
                    }
                }
                Logger7.verbose("download one slice " + readSourceErrorCount + " " + position + " " + stopped);
                // A pass that read nothing without being stopped is reported to the source as an
                // EOF error and ends the loop.
                if (!stopped && readSourceErrorCount == 0) {
                    source.handleError(new EOFException(), position, 1);
                    markStopped();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Stops the loop only when onDownloadError returns true; a DispatchRetryException
                // returns false, so the outer loop opens a new connection and tries again.
                if (onDownloadError(e, source.isCacheable())) {
                    markStopped();
                }
            } finally {
                try {
                    source.close();
                } catch (ProxyCacheException e) {
                    e.printStackTrace();
                }
            }

            return readSourceErrorCount;
        }


    };

    /**
     * Returns false only for DispatchRetryException; any other failure raises errorCount or
     * retryCount according to the network flag and the counters, and returns true.
     */
    private boolean onDownloadError(Throwable e, boolean isNetworkAvaliable) {

        Logger7.info("onDownloadError retryCount " + retryCount + " errorCount " + errorCount +
                ", start = " + sliceStart + " , end " + position + " , canNetWorking "
                + isNetworkAvaliable + " " );

        if (e != null) {
            Logger7.info("onDownloadError " + (requestOffset) + " " + e.getMessage());
            if (e instanceof DispatchRetryException)
                return false;
        }

        if (isNetworkAvaliable) {
            errorCount++;
        } else if (retryCount >= 0) {
            errorCount++;
            retryCount = 0;
        } else if (sliceStart == 0 && position == 0) {
            errorCount++;
        } else {
            retryCount++;
        }

        return true;
    }


    /**
     * Runs only once per stop; the signal lets a thread sleeping in awaitBuffer see the flag
     * promptly.
     */
    public void stopReader() {
        if (!stopped) {
            idleSince = -1;
            stopped = true;
            signalWaiters();
            Logger7.info("stopSourceReader : shutdown");
        }
    }
}
