package unnamed;

/**
 * The gid (device id given by the analytics server) as the SDK's parts see it.
 */
public interface GidApi {

    interface GidResult {
        String getGid();

        int getStatus();
    }

    interface GidProvider {
        /**
         * The result carries both the gid and a status code.
         */
        GidResult getGidInfo(SdkContext context, boolean needsUpdate);
    }

    interface GidListener {
        void onGidChanged(GidResult result);
    }
}
