/*
 * Holds the upload and token retry counts, which default to 3, and three token timeouts, which
 * default to 10000. The nested Builder writes straight into the private fields of the one
 * GlobalConfig it owns. Its a() returns that same object, not a copy, so builder calls made after
 * a() still change the config already handed out.
 */
package com.renvozo.mtuploader;

/**
 * The uploader's settings, built as GlobalConfig.a().b(uploadRetries).a(tokenRetries)
 * .a(tokenConnectMs).b(tokenReadMs).c(tokenWriteMs).a() and set with UploadManager.setConfig.
 */
public class GlobalConfig {
    private int uploadRetryCount = 3;
    private int tokenRetryCount = 3;
    private long tokenConnectTimeOut = 10000;
    private long tokenSocketReadTimeOut = 10000;
    private long tokenSocketWriteTimeOut = 10000;

    public static Builder a() {
        return new Builder();
    }

    /** How many times a failed send to the channel is tried again. */
    public int getUploadRetryCount() {
        return uploadRetryCount;
    }

    /** How many times a token request that got no answer is tried again. */
    public int getTokenRetryCount() {
        return tokenRetryCount;
    }

    public long getTokenConnectTimeOut() {
        return tokenConnectTimeOut;
    }

    public long getTokenSocketReadTimeOut() {
        return tokenSocketReadTimeOut;
    }

    public long getTokenSocketWriteTimeOut() {
        return tokenSocketWriteTimeOut;
    }

    public static class Builder {
        private final GlobalConfig config = new GlobalConfig();

        /**
         * The overload is chosen by argument type. b(2) sets the upload retries, while b(2000L)
         * sets the read timeout instead.
         */
        public Builder b(int uploadRetryCount) {
            config.uploadRetryCount = uploadRetryCount;
            return this;
        }

        /**
         * An int goes here and a long goes to a(long). Writing a(15000) without the L sets the
         * token retry count to 15000 and leaves the connect timeout at 10000.
         */
        public Builder a(int tokenRetryCount) {
            config.tokenRetryCount = tokenRetryCount;
            return this;
        }

        public Builder a(long tokenConnectTimeOut) {
            config.tokenConnectTimeOut = tokenConnectTimeOut;
            return this;
        }

        public Builder b(long tokenSocketReadTimeOut) {
            config.tokenSocketReadTimeOut = tokenSocketReadTimeOut;
            return this;
        }

        public Builder c(long tokenSocketWriteTimeOut) {
            config.tokenSocketWriteTimeOut = tokenSocketWriteTimeOut;
            return this;
        }

        /**
         * Returns the builder's own config instance, so calling it twice yields the same object.
         */
        public GlobalConfig a() {
            return config;
        }
    }
}
