/*
 * Declares the dispatch settings an implementation exposes (retry count, preload limits, chunk
 * size, timeouts and codec), plus hooks that narrow a UrlBean array by bitrate or by a chosen
 * VideoQuality. The nested PlayerSettings is a plain holder of defaults for codec, rate, retry,
 * mode and timeouts. It also has four BufferSettings groups, for download, connect, play and seek.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;

/**
 * 系统级别的dispatch配置接口，暴露相关配置
 *
 */
public interface DispatchConfig {
    int getMaxRetryCount();

    long getPreLoadTimeout();

    long getPreLoadMaxBytes();

    long getChunkSize();

    void setupNetwork(Context context,
                      ConnectionFactory factory,
                      boolean enableCache,
                      String videoCodec);

    String getVideoCodec();
    
    /**
     * Receives the max bitrate, the default bitrate and the per-URL bitrate list from RateConfig.
     * UrlDispatcher calls it when the last quality's bitrate is -1, and it reads beans[0] after
     * the call.
     */
    void filterBeans(int maxRate,int defaultRate, UrlBean[] beans, int[] bitrates);

    void filterByQuality(VideoQuality quality, UrlBean[] beans);


    long getPreLoadQueueSize();

    long getReadTimeout(boolean isDispatch, int retryCount);

    long getConnectTimeout(boolean isDispatch, int retryCount);


    public static class PlayerSettings {
        /**
         * Per-phase buffering limits. The no-arg constructor keeps every default below; the
         * two-arg one overrides only the timeout range.
         */
        public static class BufferSettings {
            public long timeoutMin = 2000L;
            public long timeoutMax = 2000L;
            public int retryCount = 3;
            public int mode = 0;
            /**
             * 524288 bytes is 512 KiB and 2097152 bytes is 2 MiB.
             */
            public long chunkSize = 524288L;
            public long maxBytes = 2097152L;
            public long interval = 1000L;
            public int threadCount = 5;
            //允许的小时段，如"0-23"，多段以逗号分隔
            public String hours = "0-23";
            public int maxSegments = 300;

            public BufferSettings() {

            }

            public BufferSettings(long timeoutMin, long timeoutMax) {
                this.timeoutMin = timeoutMin;
                this.timeoutMax = timeoutMax;
            }

            /**
             * On first use, expands hours into an explicit list of allowed hour values, then
             * answers by membership. Example: "0-3,22-23" pushes 0 to 3 and 22 to 23, so 2 and 23
             * are allowed and 12 is not. A segment without exactly one dash, or with non-numeric
             * ends, is skipped. Once the list is filled, later changes to hours are not seen.
             */
            public boolean isHourAllowed(int hour) {
                if(allowedHours.isEmpty() && !TextUtils.isEmpty(hours)) {
                    String[] segment = hours.split(",");
                    for (String s : segment) {
                        String[] ss = s.split("-");
                        if(ss.length == 2) {
                            try {
                                int start = Integer.valueOf(ss[0]);
                                int end = Integer.valueOf(ss[1]);
                                for (int i = start; i <= end; i++) {
                                    allowedHours.push(i);
                                }
                            } catch (Throwable e) {

                            }
                        }
                    }
                }
                return allowedHours.contains(hour);
            }

            /**
             * Mode 2 is strict and mode 0 is default; any other value is neither.
             */
            public boolean isStrictMode() {
                return this.mode == 2;
            }

            public boolean isDefaultMode() {
                return this.mode == 0;
            }
            /**
             * Filled by isHourAllowed. While it is empty, the next call parses hours again.
             */
            private volatile LinkedList<Integer> allowedHours = new LinkedList<Integer>();
        }

        //默认编码方式
        public String videoCodec = "H264";
        public int rate = 2;
        public int retry = 5;

        /**
         * Mode 0 reads as direct and 1 as redirect, per the checks below.
         */
        public int mode = 0;

        public boolean enableCache = false;
        public boolean enableDebug = false;
        public long readTimeout = 1200L;
        public long connectTimeout = 1000L;
        public BufferSettings downloadConfig = new BufferSettings();
        /**
         * The connect and seek groups start with a 3000 to 5000 timeout range; the other two keep
         * 2000 to 2000.
         */
        public BufferSettings connectConfig = new BufferSettings(3000L, 5000L);
        public BufferSettings playConfig = new BufferSettings();
        public BufferSettings seekConfig = new BufferSettings(3000, 5000);

        public boolean isDirectMode() {
            return mode == 0;
        }

        public boolean isRedirectMode() {
            return mode == 1;
        }

        public boolean isCodecSupported() {
            return CodecChecker.isSupported(this.videoCodec);
        }

        /**
         * Only codec, rate, retry and mode are printed; timeouts and the buffer groups are left
         * out.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("videoCodec:").append(videoCodec).append(",");
            sb.append("rate:").append(rate).append(",");
            sb.append("retry:").append(retry).append(",");
            sb.append("mode:").append(mode);
            sb.append("}");
            return sb.toString();
        }
    }
}
