/*
 * Core used when the app has no debug signature: debug mode is off, the ready hook does nothing,
 * and it keeps the base class's null state listener.
 */
package unnamed;

final class ReleaseAnalytics extends AnalyticsCore {
    ReleaseAnalytics(Analytics.Builder builder) {
        super(builder);
    }

    @Override
    void configure(SdkContext.Builder builder) {
        builder.setDebugEnabled(false);
    }

    @Override
    void onCoreReady(SdkContext core) {
    }

    @Override
    protected boolean isDebug() {
        return false;
    }

}
