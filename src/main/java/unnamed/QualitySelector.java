/*
 * Chooses which of several source URLs to use, keeping a QualityState per source with error, speed
 * and slow-sample counts, while the inherited errorCount totals errors over all sources.
 * recordSpeed feeds download samples and turns repeated slow averages into a speed error. onError
 * counts an error and, when it concerns the current source, calls selectBestIndex to move to
 * another source, or to -1 when none remains. fillQualityInfo then copies the chosen source and
 * its timeouts into a request, and switches are reported through Logger7.dispatchEvent.
 */
package unnamed;

public class QualitySelector extends QualityState
{
    /**
     * Errors a source may reach before it is skipped: the config's max retry count, or 3 when that
     * is not positive.
     */
    private int errorThreshold;
    private UrlBean[] sources;
    private QualityState[] states;
    /**
     * Index of the source in use, or -1 once every source is exhausted.
     */
    private int currentIndex;
    /**
     * Set when a code-3 error leaves no usable source; read and cleared by consumeFailedFlag.
     */
    private boolean allFailed;

    public QualitySelector(UrlBean[] sources)
    {
        this.allFailed = false;
        this.sources = sources;
        this.states = new QualityState[sources.length];
        for (int i = 0; i < this.states.length; i++)
        {
            this.states[i] = new QualityState();
        }
        this.currentIndex = 0;
        this.errorThreshold = ConfigProvider.getConfig().getMaxRetryCount();
        if (this.errorThreshold <= 0)
        {
            this.errorThreshold = 3;
        }
    }

    public int onError(int index, int errorCode)
    {
        // An out-of-range index is ignored and the current choice returned unchanged.
        if (index < 0 || index >= this.states.length)
        {
            return this.currentIndex;
        }

        // error code 3 marks every source as exhausted
        if (errorCode == 3)
        {
            for (int i = 0; i < this.states.length; i++)
            {
                (this.states[i]).errorCount = this.errorThreshold;
                // The total grows by one per source here, e.g. by 3 for three sources.
                this.errorCount++;
            }
        }
        else
        {
            this.states[index].errorCount++;
            this.errorCount++;
        }

        Logger7.error("onError  " + errorCode + " " + this.errorCount);

        // An error from a source not in use is counted but never triggers a switch or an event;
        // this also holds once currentIndex is -1.
        if (this.currentIndex != index)
        {
            return this.currentIndex;
        }

        selectBestIndex(errorCode);

        // No source is below the threshold: event 1002 at level 0 carries the failing index.
        if (this.currentIndex == -1)
        {
            if (errorCode == 3)
            {
                this.allFailed = true;
            }
            Logger7.dispatchEvent(0, 1002, Integer.valueOf(index));
            return this.currentIndex;
        }

        // A switch sends a level-2 event with the new index; staying on the same source sends
        // level 1, except for speed errors (code 2), which stay silent.
        if (this.currentIndex != index)
        {
            Logger7.info("onError index: " + index + " , errorCode : " + errorCode);
            Logger7.dispatchEvent(2, errorCode, Integer.valueOf(this.currentIndex));
        }
        else if (errorCode != 2)
        {
            Logger7.dispatchEvent(1, errorCode, Integer.valueOf(this.currentIndex));
        }

        return this.currentIndex;
    }

    public boolean recordSpeed(int index, int bytes, long duration)
    {
        if (index < 0 || index >= this.states.length)
        {
            return false;
        }

        // addSample returns -1 until its interval has passed, so most calls end at the next check.
        int avg = this.states[index].speedMeter.addSample(bytes, duration);
        if (avg <= 0)
        {
            return true;
        }

        this.states[index].speedLevel = avg;
        // three slow samples in a row count as a speed error
        if (this.states[index].speedLevel < 100)
        {
            this.states[index].slowCount++;
            if (this.states[index].slowCount >= 3)
            {
                // Reset before reporting, so three more slow averages are needed for another speed
                // error; e.g. averages 80, 90 and 70 trigger onError(index, 2).
                this.states[index].slowCount = 0;
                int before = this.currentIndex;
                onError(index, 2);
                // false tells the caller its source was replaced; staying on the same source
                // returns true.
                if (before != this.currentIndex)
                {
                    return false;
                }
            }
        }
        else
        {
            this.states[index].slowCount = 0;
        }
        return true;
    }

    public int fillQualityInfo(ProxyRequest request)
    {
        int index = this.currentIndex;
        // -1 leaves the request untouched.
        if (index < 0)
        {
            Logger7.info("TOP-QUALITY index: " + index);
            return -1;
        }
        request.setIndex(index);
        request.setUrl(this.sources[index].getUrl());
        // Both timeouts are looked up with the current source's error count, so each new error on
        // it can change what is suggested.
        request.setReadTimeout(suggestTimeout(true, index));
        request.setConnectTimeout(suggestTimeout(false, index));
        request.setHost(this.sources[index].getHost());
        request.setQuality(this.sources[index].getQuality());
        Logger7.info("TOP-QUALITY index: " + index + " , url: " + this.sources[index]);
        return index;
    }

    public boolean consumeFailedFlag()
    {
        boolean flag = this.allFailed;
        this.allFailed = false;
        return flag;
    }

    /**
     * flag true asks for the read timeout, false for the connect timeout.
     */
    public int suggestTimeout(boolean flag, int index)
    {
        int timeout = 0;
        if (this.currentIndex >= 0 && this.currentIndex < this.states.length)
        {
            // The error count comes from currentIndex, not from the index argument.
            int errCount = (this.states[this.currentIndex]).errorCount;
            if (flag)
            {
                timeout = (int) ConfigProvider.getConfig().getReadTimeout(true, errCount);
            }
            else
            {
                timeout = (int) ConfigProvider.getConfig().getConnectTimeout(true, errCount);
            }
        }
        if (timeout > 0)
        {
            return timeout;
        }
        // With no configured value: 2000 for any source but the last; for the last, 2000 while an
        // earlier source is still below the threshold, else 10000. E.g. three sources, threshold 3
        // and counts 3 and 3 before index 2 give 10000.
        if (index < this.sources.length - 1)
        {
            return 2000;
        }
        for (int i = 0; i < index; ++i)
        {
            if (this.states[i].errorCount < this.errorThreshold)
            {
                return 2000;
            }
        }
        return 10000;
    }

    private void selectBestIndex(int errorType)
    {
        // Speed error: prefer the first other source with no errors and no measured speed yet.
        if (errorType == 2)
        {
            for (int i = 0; i < this.states.length; ++i)
            {
                if (i != this.currentIndex)
                {
                    QualityState state = this.states[i];
                    if (state.errorCount == 0 && state.speedLevel <= 0)
                    {
                        this.currentIndex = i;
                        return;
                    }
                }
            }
            // Otherwise fall back to source 0 if it is still below the threshold; if not, stay on
            // the slow source.
            if (this.states.length > 0 && this.currentIndex > 0 && this.states[0].errorCount < this.errorThreshold)
            {
                this.currentIndex = 0;
            }
        }
        else
        {
            // Any other error: take the lowest index still below the threshold, which may be the
            // current one; e.g. counts 3, 1, 0 with threshold 3 choose index 1.
            for (int i2 = 0; i2 < this.states.length; ++i2)
            {
                if (this.states[i2].errorCount < this.errorThreshold)
                {
                    this.currentIndex = i2;
                    return;
                }
            }
            this.currentIndex = -1;
        }
    }
}
