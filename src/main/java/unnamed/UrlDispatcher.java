/*
 * Turns a proxy request URL into a ProxyRequest pointing at a dispatched play address. The source
 * address comes from the request's url query parameter. A dispatch first tries the shared
 * DispatchCache; otherwise it fetches the dispatch response over HTTP, retrying once through a
 * redirect on 403, and caches the result. A QualitySelector built from the resulting UrlBeans
 * fills in the request's quality and later receives speed samples and errors by index. Each
 * instance keeps its dispatch result and a failure flag that, once set, stays set.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.DispatchFailedException;

/**
 * 根据请求链接dispatch出播放地址
 *
 */
public class UrlDispatcher {
    private Context appContext;
    private String requestUrl;
    private String sourceUrl;
    private boolean dispatchFailed = false;

    private DispatchBean dispatchBean;
    private QualitySelector redispatcher;
    /**
     * One cache per process, created by the first obtainCache call; the context passed in later
     * calls is ignored.
     */
    private static volatile DispatchCache cache;

    public UrlDispatcher(Context context, String requestUrl) {
        this.appContext = context.getApplicationContext();
        parseUrl(requestUrl);
    }

    private void parseUrl(String url) {
        this.requestUrl = url;
        Uri uri = Uri.parse(requestUrl);
        sourceUrl = uri.getQueryParameter("url");
    }

    public static DispatchCache obtainCache(Context context){
        if (cache == null){
            synchronized (UrlDispatcher.class){
                if (cache == null){
                    cache = new DispatchCache(context);
                }
            }
        }
        return cache;
    }

    private DispatchCache getCache(){
        return obtainCache(appContext);
    }

    /**
     * dispatch出播放地址
     *
     * @return proxyRequest
     */
    public synchronized ProxyRequest dispatch(ConnectionFactory connectionFactory, StatsReporter reporter,
                                 VideoQuality lastQuality) throws DispatchFailedException {
        ProxyRequest client = new ProxyRequest(requestUrl,null);
        // With no url parameter there is nothing to dispatch, so the client keeps the original
        // request URL.
        if (TextUtils.isEmpty(sourceUrl)) {
            //获取不到播放地址时返回原请求
            Logger7.dispatchEvent(0, 1000, requestUrl);
            return client;
        }

        // lastQuality must not be null. A bitrate of 0 or -1 keeps sourceUrl as the client's url.
        // Any positive bitrate, such as 2000, clears it, so only the selector can supply one.
        boolean consumeQuality =lastQuality.bitrate>0;
        //清晰档位不大于0时，使用原始sourceurl进行dispatch
        client.setUrl(consumeQuality ? null : sourceUrl);
        // Dispatch proceeds only while no earlier attempt has failed and the network is usable.
        if (!this.dispatchFailed && connectionFactory.isNetworkUsable()) {
            // A failure flagged by the selector forces a fresh dispatch. The redirector's address
            // replaces requestUrl and sourceUrl, and the held bean is dropped so it gets reloaded.
            // If no redirect URL comes back, the client is returned as it stands.
            if (this.redispatcher != null && this.redispatcher.consumeFailedFlag()) {
                String newUrl = redispatchUrl(sourceUrl, findRedirector(requestUrl));
                Logger7.error("renew dispatchurl from redispatch " + newUrl);
                if (TextUtils.isEmpty(newUrl)) {
                    return client;
                }
                this.dispatchBean = null;
            }
            RedirectorRegistry.init(appContext, connectionFactory);
            // Records whether this call loads a new bean, so filtering runs once per loaded result
            // rather than on every reuse.
            boolean attach = dispatchBean == null;
            dispatchBean = loadDispatchBean(connectionFactory, reporter, requestUrl, sourceUrl);
            if (dispatchBean != null && redispatcher != null) {
                if (attach) {
                    filterUrlBeans(requestUrl, dispatchBean.getUrls(), reporter, lastQuality);
                }
                // A negative result marks this dispatcher failed and evicts the cached beans for
                // the source, so a later dispatcher fetches fresh ones.
                if (redispatcher.fillQualityInfo(client) < 0) {
                    dispatchFailed = true;
                    getCache().remove(sourceUrl);
                    Logger7.dispatchEvent(0, 1002, requestUrl);
                    return client;
                }
                Logger7.verbose(client.toString());
                Logger7.logWithCaller("", client);
                return client;
            }
            // With no bean or no selector the flag is set and never cleared, so every later
            // dispatch on this instance returns the client without trying again.
            dispatchFailed = true;
        }
        return client;
    }

    /**
     * Without a selector every request is allowed. Otherwise the selector judges the measured
     * speed for the bean at the client's index.
     */
    public synchronized boolean allowRequest(ProxyRequest client, int contentLength, long duration) {
        if (redispatcher == null) return true;
        return redispatcher.recordSpeed(client.getIndex(), contentLength, duration);
    }

    private String buildRequestUrl(String rawUrl) {
        String requestUrl = rawUrl + "&video_coding=" + ConfigProvider.getConfig().getVideoCodec();
        Logger7.verbose("build request url : codec = "+ConfigProvider.getConfig().getVideoCodec());
        return requestUrl;
    }

    /**
     * Tries the in-memory bean first, then the persisted cache, then the network. A bean from the
     * cache or the network also rebuilds the QualitySelector. A null from the network path returns
     * early and leaves the previous selector in place.
     */
    private DispatchBean loadDispatchBean(ConnectionFactory connect, StatsReporter reporter, String requestUrl, String sourceUrl){
        if (dispatchBean != null) return dispatchBean;

        DispatchBean dispatchBean = getCache().load(sourceUrl);

        if (dispatchBean != null) {
            Logger7.info("DispatchBean from DB : " + dispatchBean.toString());
            reportStatus(reporter, 3, -1);
        }

        // Deletes any leftover rows for the source, such as expired ones, before fetching, so the
        // fresh save does not sit beside them.
        if (dispatchBean == null) {
            this.getCache().remove(sourceUrl);
            HttpResponse response = null;
            String url = buildRequestUrl(requestUrl);
            boolean retry = false;
            //第一次请求失败，redirect一次后重请求
            for (int i = 0; i < 2; ++i) {
                retry = false;
                // The timeouts are the fixed values 1200 and 1000, not taken from DispatchConfig's
                // timeout getters.
                HttpFetcher.RequestConfig config = new HttpFetcher.RequestConfig(url);
                config.setReadTimeout(1200);
                config.setConnectTimeout(1000);
                response = HttpFetcher.fetch(connect, config);
                //判断response是否正确返回
                if ((response.getStatusCode() == 200 || response.getStatusCode() == 206)
                        && !TextUtils.isEmpty(response.getBody())) {
                    reportStatus(reporter, 1, response.getContentLength());
                    break;
                }
                Logger7.error("DispatchBean request error : "
                        + response.getStatusCode() + " " + response.getBody());
                RedirectResolver redirector = findRedirector(requestUrl);
                if (response.getStatusCode() == 403
                        && redirector != null
                        && i == 0) {
                    //code＝403时使用redirect url重请求一次
                    String redirectUrl = redispatchUrl(sourceUrl, redirector);
                    // redispatchUrl has already parsed the redirect into the fields, so sourceUrl
                    // is refreshed from the field and the request URL is rebuilt with the codec.
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        retry = true;
                        sourceUrl = this.sourceUrl;
                        url = buildRequestUrl(redirectUrl);
                    }
                }
                if (!retry) {
                    Logger7.dispatchEvent(0, 1001, response.getStatusCode());
                    reportError(reporter, response.getStatusCode());
                    reportStatus(reporter, 2, response.getContentLength());
                    return null;
                }
            }
            // The response is parsed under the possibly redirected sourceUrl, which must be a key
            // in the response JSON. A missing key gives null, and nothing is cached.
            dispatchBean = DispatchBean.parseJson(response.getBody(), sourceUrl);
            if (dispatchBean != null) {
                Logger7.info("DispatchBean from server : " + dispatchBean.toString() + " " + response.getBody());
                getCache().save(dispatchBean);
            }
        }

        if (dispatchBean != null) {
            redispatcher = new QualitySelector(dispatchBean.getUrls());
        }
        this.dispatchBean = dispatchBean;
        Logger7.logWithCaller("", dispatchBean);
        return dispatchBean;
    }

    /**
     * requestUrl and sourceUrl change only when the redirector yields a non-empty URL.
     */
    private String redispatchUrl(String url, RedirectResolver redirector) {
        String redirect = redirectUrl(url, redirector);
        if (!TextUtils.isEmpty(redirect)) {
            parseUrl(redirect);
        }
        return redirect;
    }

    /**
     * The query is stripped before resolving. Returns null when no redirector is given.
     */
    public static String redirectUrl(String sourceUrl, RedirectResolver redirector) {
        String redirectUrl = null;
        if (redirector != null) {
            sourceUrl = JsonUtils.stripQuery(sourceUrl);
            RedirectResult redirectResult = redirector.resolve(new RedirectRequest(sourceUrl));
            redirectUrl = redirectResult.getUrl();
        }
        return redirectUrl;
    }

    /**
     * A bitrate of 0 skips filtering. -1 asks DispatchConfig to choose by the RateConfig limits
     * and per-URL list; any other value filters to that exact quality. Afterwards the first bean
     * is checked. If a specific bitrate was asked for and that bean has no URL, or a path that
     * differs from the quality's sample url, the result is dropped and DispatchFailedException is
     * thrown.
     */
    private void filterUrlBeans(String key, UrlBean[] urlBeans,
                                StatsReporter reporter, VideoQuality tempQuality) throws DispatchFailedException {
        int mbps = tempQuality.bitrate;
        if (mbps == 0) {
            //原始档，直接返回！
            return;
        }
        DispatchConfig config = ConfigProvider.getConfig();
        RateConfig rateConfig = ConfigProvider.getRateConfig();

        Logger7.verbose("filter urlBeans start " + tempQuality.codec + " " + tempQuality.bitrate + " " + tempQuality.url);

        if (mbps == -1) {
            config.filterBeans(rateConfig.getMaxBitrate(), rateConfig.getDefaultBitrate(), urlBeans, rateConfig.getBitratesFor(key));
        } else {
            config.filterByQuality(tempQuality, urlBeans);
        }

        if (urlBeans.length > 0) {
            UrlBean urlBean = urlBeans[0];
            if(urlBean!=null){
                String serviceUrl = JsonUtils.extractPath(urlBean.getUrl());
                // Example: with bitrate 2000, extractPath of the bean url giving /v/480.mp4 while
                // the quality url is /v/720.mp4 reports key 2000-H264 and fails. A null extracted
                // path with a non-null url passes.
                if ((urlBean.getUrl() == null || (serviceUrl != null && !serviceUrl.equals(tempQuality.url)))
                        &&  tempQuality.bitrate != -1) {
                    if (reporter != null) {
                        reporter.onUrl(tempQuality.getKey());
                    }
                    Logger7.error("Not found bitrate file " + serviceUrl);
                    this.dispatchBean = null;
                    throw new DispatchFailedException("Not found bitrate file");
                }
                // A quality attached to the chosen bean is reported as a codec and key pair.
                VideoQuality quality = urlBean.getQuality();
                if (quality != null && reporter != null) {
                    String realUrl = quality.getKey();
                    reporter.onPair(quality.codec, realUrl);
                }
            }
        }
    }

    private void reportStatus(StatsReporter reporter, int status, int length) {
        if (reporter != null) {
            reporter.onEvent(status, length);
        }
    }

    private void reportError(StatsReporter reporter, int responseCode) {
        if (reporter != null) {
            // Only a 403 triggers onEnd; other codes report nothing here.
            if (responseCode == 403) {
                reporter.onEnd();
            }
        }
    }

    /**
     * Returns the selector's verdict for an error on the client's bean, or -1 when no dispatch
     * result exists yet.
     */
    public synchronized int getRequestStatus(ProxyRequest client, int errCode) {
        if (redispatcher != null){
            return redispatcher.onError(client.getIndex(), errCode);
        }
        return -1;
    }


    /**
     * The registry lookup may give null, which redirectUrl and the 403 retry treat as no redirect.
     */
    public static RedirectResolver findRedirector(String url){
        return RedirectorRegistry.getInstance().find(url);
    }
}
