/*
 * Fetches a JSON playback strategy from a server on a background AsyncTask, parses it into a
 * PlayerSettings held in currentStrategy, and then answers timeout, chunk and preload queries from
 * one of four BufferSettings. The choice depends on the p2p flag and on whether the current hour
 * is allowed by the in-range settings. It also picks one video bitrate for a set of URL beans by
 * parsing each bitrate key and running an ordered chain of selection rules. setupNetwork must run
 * first, because appContext is set there and both getParams and the request task's default factory
 * read it. Until a response parses, every query sees the default PlayerSettings.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BitrateStrategy implements DispatchConfig {
    private Context appContext;
    private LinkedList<SelectionRule> rules;
    /**
     * Holds defaults until parseStrategy succeeds. It is then swapped for a whole new object and
     * never edited in place, so a failed or empty fetch leaves the previous values.
     */
    private PlayerSettings currentStrategy = new PlayerSettings();
    /**
     * Sent to the server as the ab_codes query parameter.
     */
    private String abCodes = "";

    @Override
    public void setupNetwork(Context context, ConnectionFactory conFactory, boolean p2pEnabled, String abCodes) {
        // The order is required: the context and AB codes must be stored before the request task
        // is built, since that task reads both.
        appContext = context.getApplicationContext();
        updateAbCodes(abCodes);
        requestStrategy(conFactory, p2pEnabled);
    }

    /**
     * Returns whether the codes changed. Case is ignored, so "a" to "A" counts as no change, and
     * empty to empty is also no change. The literal string "null" is ignored and keeps the old
     * codes.
     */
    private boolean updateAbCodes(String codes) {
        if ("null".equals(codes)) {
            return false;
        }
        boolean z = true;
        if (TextUtils.isEmpty(abCodes) && TextUtils.isEmpty(codes)) {
            z = false;
        } else if (abCodes != null) {
            z = !abCodes.equalsIgnoreCase(codes);
        }
        abCodes = codes;
        return z;
    }

    /**
     * From API 11 the task goes to the shared thread pool rather than the serial default executor.
     * If submission throws, the error is logged and currentStrategy keeps its current values.
     */
    private void requestStrategy(ConnectionFactory conFactory, boolean p2pEnabled) {
        StrategyRequestTask requestTask = new StrategyRequestTask(conFactory);
        String strategyUrl = CodecChecker.getStrategyUrl(p2pEnabled);
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{strategyUrl});
            } else {
                requestTask.execute(new String[]{strategyUrl});
            }
        } catch (Throwable th) {
            Logger7.errorThrowable("StrategyImpl", "Put request task into task fail.", th);
        }
    }

    @Override
    public String getVideoCodec() {
        return currentStrategy.videoCodec;
    }

    @Override
    public long getChunkSize() {
        return getSpeedRate(true);
    }

    public long getSpeedRate(boolean p2p) {
        return selectSettings(p2p).maxBytes;
    }

    @Override
    public int getMaxRetryCount() {
        return selectSettings(true).retryCount;
    }

    @Override
    public long getReadTimeout(boolean p2p, int numRetry) {
        PlayerSettings.BufferSettings bufferSettings = selectSettings(p2p);
        // The read timeout starts from timeoutMax, which parseNetwork fills from "SocketTimeout".
        // The connect timeout below starts from timeoutMin, filled from "ConnectTimeout".
        return adjustTimeout(bufferSettings, bufferSettings.timeoutMax, numRetry);
    }

    @Override
    public long getConnectTimeout(boolean p2p, int numRetry) {
        PlayerSettings.BufferSettings bufferSettings = selectSettings(p2p);
        return adjustTimeout(bufferSettings, bufferSettings.timeoutMin, numRetry);
    }

    /**
     * The first attempt (numRetry 0) returns the base value with no clamping. For a retry in
     * non-default mode, strict mode halves the value per retry and any other mode multiplies it by
     * 1.5 per retry. Every retry result is then clamped to 1000..20000 ms. Example with base 8000
     * and 2 retries: non-strict gives 18000 and strict gives 2000. With 4 strict retries the value
     * is 500, which is raised to 1000.
     */
    protected long adjustTimeout(PlayerSettings.BufferSettings bufferSettings, long minTimeout, int numRetry) {
        if (numRetry == 0) {
            return minTimeout;
        }
        if (!bufferSettings.isDefaultMode()) {
            if (bufferSettings.isStrictMode()) {
                minTimeout = (long) (((double) minTimeout) * Math.pow(0.5d, (double) numRetry));
            } else {
                minTimeout = (long) (((double) minTimeout) * Math.pow(1.5d, (double) numRetry));
            }
        }
        if (minTimeout < 1000) {
            return 1000L;
        }
        if (minTimeout > 20000) {
            return 20000L;
        }
        return minTimeout;
    }

    private PlayerSettings.BufferSettings selectSettings(boolean p2p) {
        return pickSettings(p2p, isInTimeRange(p2p));
    }

    /**
     * The hour (0-23) is always checked against the in-range settings for the same p2p flag
     * (playConfig or seekConfig), even when the out-of-range settings end up being used.
     */
    private boolean isInTimeRange(boolean p2p) {
        int hour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
        return pickSettings(p2p, true).isHourAllowed(hour);
    }

    /**
     * In range, p2p maps to playConfig (JSON "high") and non-p2p to seekConfig ("high-normal").
     * Out of range, p2p maps to downloadConfig ("default") and non-p2p to connectConfig
     * ("default-normal").
     */
    private PlayerSettings.BufferSettings pickSettings(boolean p2p, boolean inRange) {
        if (inRange) {
            return p2p ? currentStrategy.playConfig : currentStrategy.seekConfig;
        }
        return p2p ? currentStrategy.downloadConfig : currentStrategy.connectConfig;
    }

    /**
     * All three preload values come from the p2p settings for the current hour.
     */
    @Override
    public long getPreLoadMaxBytes() {
        return selectSettings(true).chunkSize;
    }

    @Override
    public long getPreLoadTimeout() {
        return selectSettings(true).interval;
    }

    @Override
    public long getPreLoadQueueSize() {
        return selectSettings(true).threadCount;
    }

    /**
     * Uses a fixed 3 s read and 5 s connect timeout. Any status other than 200 gives "", which
     * parseStrategy treats as no update.
     */
    protected String fetchStrategy(ConnectionFactory conFactory, String url) {
        String fullUrl = buildUrl(url, getParams());
        HttpFetcher.RequestConfig reqConfig = new HttpFetcher.RequestConfig(fullUrl);
        reqConfig.setReadTimeout(3000);
        reqConfig.setConnectTimeout(5000);
        HttpResponse resp = HttpFetcher.fetch(conFactory, reqConfig);
        return resp.getStatusCode() == 200 ? resp.getBody() : "";
    }

    /**
     * Produces url?k1=v1&k2=v2 with URL-encoded values. Pair order follows HashMap iteration and
     * is not fixed.
     */
    private String buildUrl(String url, Map<String, String> map) {
        StringBuilder sb = new StringBuilder(url);
        if (map != null && map.size() > 0) {
            sb.append("?");
            boolean z = true;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!z) {
                    sb.append("&");
                } else {
                    z = false;
                }
                try {
                    sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
                } catch (Throwable th) {
                }
            }
        }
        String result = sb.toString();
        Logger7.verbose("StrategyImpl", "Strategy full url: " + result);
        return result;
    }

    /**
     * Needs appContext from setupNetwork. String.valueOf turns a null abCodes into the text
     * "null".
     */
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app", appContext.getPackageName());
        params.put("os_version", DeviceInfo3.getOsName() + "-" + DeviceInfo3.getOsVersion());
        params.put("model", DeviceInfo3.getModel());
        params.put("product", DeviceInfo3.getProduct());
        params.put("sdk_version", "1.10.0");
        params.put("app_version", DeviceInfo3.getAppVersion(appContext));
        params.put("ab_codes", String.valueOf(abCodes));
        Logger7.logWithCaller("strategy_properties", params);
        return params;
    }

    @Override
    public void filterBeans(int speedKbs, int h265Errors, UrlBean[] urls, int[] codecErrors) {
        selectVideoUrls(speedKbs, h265Errors, currentStrategy, urls, codecErrors);
    }

    /**
     * For each bean, collects every bitrate with both codecs allowed; a bean with none gets a null
     * URL. Each candidate that matches the requested bitrate and codec is applied in turn. The
     * loop stops once the resulting path equals quality.url; otherwise the last match applied
     * stays. quality must be non-null.
     */
    @Override
    public void filterByQuality(VideoQuality quality, UrlBean[] urls) {
        if (urls == null || urls.length <= 0) {
            return;
        }

        for (UrlBean urlBean : urls) {
            LinkedList<VideoQuality> qualities = this.collectBitrates(urlBean, true, true, new AtomicInteger());
            if (qualities == null || qualities.size() == 0) {
                urlBean.setUrl(null);
            } else {
                for (VideoQuality candidate : qualities) {
                    if (candidate.bitrate != quality.bitrate || !quality.codec.equals(candidate.codec)) {
                        continue;
                    }

                    this.applyBitrateUrl(urlBean, candidate);
                    String path = JsonUtils.extractPath(urlBean.getUrl());
                    if (!TextUtils.isEmpty(path) && path.equals(quality.url)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Built once under the lock. filterBitrates stops at the first rule that returns true, so
     * order matters. NearestBitrateRule always returns true and must stay last.
     */
    private synchronized List<SelectionRule> getRules() {
        if (this.rules == null) {
            this.rules = new LinkedList<>();
            this.rules.add(new H265PriorityRule());
            this.rules.add(new H264FallbackRule());
            this.rules.add(new NearestBitrateRule());
        }

        return this.rules;
    }

    /**
     * Index 1 is the H264 count and index 0 is used for any other codec name. A null array, or one
     * shorter than 2, counts as 0.
     */
    private int getCodecRate(int[] codecErrors, String rate) {
        int vRateVal = 0;
        if (codecErrors != null && codecErrors.length >= 2) {
            if ("H264".equals(rate)) {
                vRateVal = codecErrors[1];
            } else {
                vRateVal = codecErrors[0];
            }
        }

        return vRateVal;
    }

    /**
     * H265 is allowed only when the strategy supports it, h265Err does not exceed strategy.retry
     * and rates[0] is 0. H264 is allowed only when rates[1] is 0. The bitrate is chosen once, from
     * the first bean, and applied to every bean.
     */
    public void selectVideoUrls(int speedKB, int h265Err, PlayerSettings strategy, UrlBean[] sourceUrls, int[] rates) {
        Logger7.verbose(new StringBuilder().append("speedKbs:").append(speedKB).append(" H265Error:").append(h265Err).append(" strategy:").append(strategy).toString());
        if (sourceUrls == null || sourceUrls.length <= 0) {
            Logger7.warn("StrategyImpl", "urls is null or empty!");
            return;
        }

        boolean h265Enabled;
        if (!strategy.isCodecSupported()) {
            h265Enabled = false;
        } else if (h265Err > strategy.retry) {
            h265Enabled = false;
        } else if (this.getCodecRate(rates, "H265") >= 1) {
            h265Enabled = false;
        } else {
            h265Enabled = true;
        }

        boolean h264Enabled;
        if (this.getCodecRate(rates, "H264") < 1) {
            h264Enabled = true;
        } else {
            h264Enabled = false;
        }

        // Converts KB/s to bytes per second, e.g. 500 becomes 512000.
        long speedB = speedKB * 1024;
        VideoQuality bestQuality = null;
        boolean hasStartedSelection = false;

        for (int i = 0; i < sourceUrls.length; ++i) {
            UrlBean urlBean = sourceUrls[i];
            if (!hasStartedSelection) {
                VideoQuality[] qualities = this.filterBitrates(h265Enabled, h264Enabled, strategy, speedB, urlBean);
                if (qualities == null) {
                    Logger7.verbose("StrategyImpl", "Parse bitrate fail!");
                } else if (qualities.length == 0) {
                    Logger7.verbose("StrategyImpl", "Network speed higher than max bitrate and we not support H265!");
                } else {
                    bestQuality = qualities[0];
                }

                hasStartedSelection = true;
            }

            // After the first pass hasStartedSelection is always true, so this only tests
            // bestQuality. Beans get the same VideoQuality instance, so its url ends up holding
            // the last bean's URL.
            if (!hasStartedSelection || bestQuality != null) {
                this.applyBitrateUrl(urlBean, bestQuality);
            } else {
                urlBean.setQuality(((VideoQuality) null));
            }
        }
    }

    /**
     * Looks up the file name by the raw map key (quality.name) and adds a '/' only when the prefix
     * lacks one, e.g. "cdn/v" + "x.mp4" gives "cdn/v/x.mp4". quality must be non-null. Its url
     * field is overwritten here, and a missing or empty entry sets a null quality instead.
     */
    private void applyBitrateUrl(UrlBean urlBean, VideoQuality quality) {
        HashMap<String, String> bitrateUrlMap = urlBean.getBitrates();
        if (bitrateUrlMap == null) {
            urlBean.setQuality(null);
            return;
        }
        String filename = bitrateUrlMap.get(quality.name);
        if (filename == null || filename.isEmpty()) {
            urlBean.setQuality(null);
            return;
        }

        String urlPrefix = urlBean.getUrlPrefix();
        if (!urlBean.getUrlPrefix().endsWith("/")) {
            urlPrefix = urlPrefix + "/";
        }
        filename = urlPrefix + filename;
        Logger7.verbose("StrategyImpl", "Best bitrate video : " + filename);
        quality.url = filename;
        urlBean.setQuality(quality);
        urlBean.setUrl(filename);
    }

    /**
     * Returns null when no key parses or passes the codec filter. It returns the list as a rule
     * left it, best first. A rule that cleared the list yields an empty array, which
     * selectVideoUrls treats as no choice.
     */
    protected VideoQuality[] filterBitrates(boolean allowH265, boolean allowH264, PlayerSettings strategy, long speedBytes, UrlBean video) {
        AtomicInteger h265Count = new AtomicInteger(0);
        LinkedList<VideoQuality> qualityList = collectBitrates(video, allowH265, allowH264, h265Count);
        if (qualityList == null || qualityList.isEmpty()) {
            return null;
        }

        // This counts as true only when H265 is allowed and at least one H265 entry was collected.
        boolean hasH265 = allowH265 && h265Count.get() > 0;
        List<SelectionRule> selectionRules = getRules();
        Iterator<SelectionRule> iterator = selectionRules.iterator();

        while (iterator.hasNext()) {
            SelectionRule rule = iterator.next();
            if (rule.select(qualityList, speedBytes, strategy, hasH265)) {
                return qualityList.toArray(new VideoQuality[qualityList.size()]);
            }
        }

        return null;
    }

    /**
     * The codec match ignores case. When bitrates tie, the earlier entry is kept.
     */
    private VideoQuality findBestByCodec(List<VideoQuality> qualities, String targetCodec) {
        VideoQuality best = null;

        for (VideoQuality quality : qualities) {
            if (targetCodec.equalsIgnoreCase(quality.codec)) {
                if (best == null || quality.bitrate > best.bitrate) {
                    best = quality;
                }
            }
        }

        return best;
    }

    /**
     * SpeedRate, Strategy, VideoCoding and H265Retry are required: a missing one throws, the whole
     * parse is dropped and currentStrategy stays unchanged. Optional sections keep the
     * PlayerSettings defaults. An empty or null body returns null without a parse.
     */
    protected PlayerSettings parseStrategy(String body) {
        PlayerSettings strategy = null;

        if (body != null && !body.isEmpty()) {
            try {
                Logger7.verbose("StrategyImpl", "strategy response: " + body);
                strategy = new PlayerSettings();

                JSONObject json = new JSONObject(body);
                strategy.rate = json.getInt("SpeedRate");
                // rate is later a divisor in NearestBitrateRule, so values below 1 become 1.
                if (strategy.rate < 1) {
                    strategy.rate = 1;
                }

                strategy.mode = json.getInt("Strategy");
                if (strategy.mode != 1 && strategy.mode != 0) {
                    strategy.mode = 0;
                }

                strategy.videoCodec = json.getString("VideoCoding");
                if (TextUtils.isEmpty(strategy.videoCodec)) {
                    strategy.videoCodec = "H264";
                }

                strategy.retry = json.getInt("H265Retry");
                strategy.enableDebug = json.optBoolean("H265HardDecoding", false);
                strategy.enableCache = json.optBoolean("H264HardDecoding", false);

                JSONObject chaosJson = json.optJSONObject("ChaosNetwork");
                if (chaosJson != null) {
                    strategy.readTimeout = chaosJson.optLong("ConnectTimeout", strategy.readTimeout);
                    strategy.connectTimeout = chaosJson.optLong("SocketTimeout", strategy.connectTimeout);
                }

                JSONObject networkJson = json.optJSONObject("Network");
                if (networkJson != null) {
                    JSONObject normalJson = networkJson.optJSONObject("default");
                    if (normalJson != null) {
                        strategy.downloadConfig = parseNetwork(normalJson);
                    }

                    JSONObject chaosNet = networkJson.optJSONObject("high");
                    if (chaosNet != null) {
                        strategy.playConfig = parseNetwork(chaosNet);
                    }

                    JSONObject normalPreviewJson = networkJson.optJSONObject("default-normal");
                    if (normalPreviewJson != null) {
                        strategy.connectConfig = parseNetwork(normalPreviewJson);
                    }

                    JSONObject chaosNormalPreviewJson = networkJson.optJSONObject("high-normal");
                    if (chaosNormalPreviewJson != null) {
                        strategy.seekConfig = parseNetwork(chaosNormalPreviewJson);
                    }
                }
            } catch (Throwable th) {
                Logger7.errorThrowable("StrategyImpl", "Parse strategy error!", th);
                strategy = null;
            }
        }

        if (strategy != null) {
            currentStrategy = strategy;
        }

        return strategy;
    }

    /**
     * Each missing key keeps the BufferSettings default. RetryStrategy values outside 0..2 fall
     * back to 0.
     */
    private PlayerSettings.BufferSettings parseNetwork(JSONObject jsonObject) {
        PlayerSettings.BufferSettings networkSpeedRate = new PlayerSettings.BufferSettings();
        networkSpeedRate.maxSegments = jsonObject.optInt("BufferFrames", networkSpeedRate.maxSegments);
        networkSpeedRate.maxBytes = jsonObject.optLong("BytesDownloadOnce", networkSpeedRate.maxBytes);
        networkSpeedRate.timeoutMin = jsonObject.optLong("ConnectTimeout", networkSpeedRate.timeoutMin);
        networkSpeedRate.timeoutMax = jsonObject.optLong("SocketTimeout", networkSpeedRate.timeoutMax);
        networkSpeedRate.retryCount = jsonObject.optInt("Retry", networkSpeedRate.retryCount);
        networkSpeedRate.mode = jsonObject.optInt("RetryStrategy", networkSpeedRate.mode);
        networkSpeedRate.hours = jsonObject.optString("TimeRange", networkSpeedRate.hours);
        if (networkSpeedRate.mode != 2 && networkSpeedRate.mode != 1 && networkSpeedRate.mode != 0) {
            networkSpeedRate.mode = 0;
        }
        networkSpeedRate.chunkSize = jsonObject.optLong("PreDownloadBytes", networkSpeedRate.chunkSize);
        networkSpeedRate.threadCount = jsonObject.optInt("PreDownloadQueue", networkSpeedRate.threadCount);
        networkSpeedRate.interval = jsonObject.optLong("PreDownloadTimeout", networkSpeedRate.interval);
        return networkSpeedRate;
    }

    /**
     * Keys look like "<bitrate>-<codec>", e.g. "800-H265" gives bitrate 800 and codec H265; extra
     * parts after the second are ignored. Keys with fewer than two parts or a non-integer first
     * part are logged and skipped. The third argument gates H265 entries and counts each one kept;
     * the fourth gates every other codec. Never returns null.
     */
    private LinkedList<VideoQuality> collectBitrates(UrlBean video, boolean isExoPlayer, boolean enableSoftwareDecoder, AtomicInteger h265Enabled) {
        HashMap<String, String> bitrateMap = video.getBitrates();
        LinkedList<VideoQuality> list = new LinkedList<VideoQuality>();

        if (bitrateMap == null || bitrateMap.isEmpty()) {
            return list;
        }

        Iterator<String> keys = bitrateMap.keySet().iterator();

        // The inner do-while keeps reading keys until one parses and breaks out to the codec
        // filter. The method returns only when the keys run out.
        while (true) {
            while (true) {
                String key;
                VideoQuality quality;
                do {
                    if (!keys.hasNext()) {
                        return list;
                    }

                    key = keys.next();
                    quality = new VideoQuality();
                    quality.name = key;
                    String[] parts = key.split("-");
                    if (parts.length < 2) {
                        Logger7.verbose("StrategyImpl", "Could not parse video bitrate! bitrateKey: " + key);
                        continue;
                    }

                    try {
                        quality.bitrate = Integer.valueOf(parts[0]);
                        quality.codec = parts[1];
                        break;
                    } catch (Throwable th) {
                        Logger7.verbose("StrategyImpl", "Could not parse video bitrate! bitrateKey: " + key);
                    }
                } while (true);

                boolean isH265 = CodecChecker.isH265(quality.codec);
                if (isH265) {
                    if (!isExoPlayer) {
                        continue;
                    }
                    h265Enabled.getAndIncrement();
                } else if (!enableSoftwareDecoder) {
                    continue;
                }

                list.add(quality);
                continue;
            }
        }
    }

    /**
     * Applies only in redirect mode with no usable H265. If the highest H264 bitrate is at most
     * speedBytes (e.g. 800 against 512000), it clears the list so that no bitrate is chosen.
     */
    class H264FallbackRule implements SelectionRule {
        private H264FallbackRule() {
        }

        @Override
        public boolean select(LinkedList<VideoQuality> qualities, long speedBytes, PlayerSettings strategy, boolean hasH265) {
            if (strategy.isRedirectMode() && !hasH265) {
                VideoQuality best = findBestByCodec(qualities, "H264");
                if (best != null && best.bitrate <= speedBytes) {
                    qualities.clear();
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Applies only when the speed is zero or negative in redirect mode. Without H265 it clears the
     * list. Otherwise it sorts H265 first, compared exactly and case-sensitively, then by bitrate
     * from highest to lowest.
     */
    class H265PriorityRule implements SelectionRule {
        private H265PriorityRule() {
        }

        @Override
        public boolean select(LinkedList<VideoQuality> qualities, long speedBytes, PlayerSettings strategy, boolean hasH265) {
            if (speedBytes <= 0L && strategy.isRedirectMode()) {
                if (!hasH265) {
                    qualities.clear();
                } else {
                    Collections.sort(qualities, new Comparator<VideoQuality>() {
                        @Override
                        public int compare(VideoQuality q1, VideoQuality q2) {
                            if (!q1.codec.equals(q2.codec)) {
                                return "H265".equals(q1.codec) ? -1 : 1;
                            } else {
                                return q1.bitrate > q2.bitrate ? -1 : 1;
                            }
                        }
                    });
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The final rule, since it always returns true, and a list of zero or one entry is left as is.
     * The target is speed divided by rate, e.g. 512000 / 2 = 256000. Entries are sorted H265
     * first, then by distance to the target. In direct mode, when one bitrate is above the target
     * and one below, the one below wins. For target 1000, 1050 beats 900 normally, but 900 wins in
     * direct mode.
     */
    class NearestBitrateRule implements SelectionRule {
        private NearestBitrateRule() {
        }

        @Override
        public boolean select(LinkedList<VideoQuality> qualities, long speedBytes, PlayerSettings strategy, boolean hasH265) {
            if (qualities.size() <= 1) {
                return true;
            }

            final long target = speedBytes / strategy.rate;
            Collections.sort(qualities, new Comparator<VideoQuality>() {
                @Override
                public int compare(VideoQuality q1, VideoQuality q2) {
                    if (!q1.codec.equals(q2.codec)) {
                        return "H265".equalsIgnoreCase(q1.codec) ? -1 : 1;
                    }

                    long d1 = target - q1.bitrate;
                    long d2 = target - q2.bitrate;

                    if (!strategy.isDirectMode() || (d1 <= 0 || d2 >= 0) && (d1 >= 0 || d2 <= 0)) {
                        return Math.abs(d1) - Math.abs(d2) <= 0 ? -1 : 1;
                    } else {
                        return d1 > 0 ? -1 : 1;
                    }
                }
            });

            return true;
        }
    }

    /**
     * Returning true ends the chain. A rule may reorder or clear the list, and the first element
     * left becomes the choice.
     */
    interface SelectionRule {
        boolean select(LinkedList<VideoQuality> qualities, long speedBytes, PlayerSettings strategy, boolean hasH265);
    }

    class StrategyRequestTask extends AsyncTask<String, Void, String> {
        private ConnectionFactory factory;

        /**
         * A null factory is replaced by a DefaultConnectionFactory on appContext, so setupNetwork
         * must have set it.
         */
        public StrategyRequestTask(ConnectionFactory conFactory) {
            factory = conFactory;
            if (factory == null) {
                factory = new DefaultConnectionFactory(appContext);
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            String body;
            try {
                if (urls == null || urls.length == 0) {
                    throw new Exception("Couldn't find strategy url!");
                }
                String strategyUrl = urls[0];
                body = fetchStrategy(factory, strategyUrl);
            } catch (Throwable th) {
                Logger7.errorThrowable("StrategyImpl", "Request strategy fail.", th);
                body = "";
            }

            parseStrategy(body == null ? "" : body);
            return body;
        }
    }
}
