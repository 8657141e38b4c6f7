/*
 * Refreshes the gid through GidUpdater when a process id is reported and on each start. In debug
 * mode, before that first refresh, a gid found by GidStorage.load is encoded and written to the
 * cloud store under GID_INFO.
 */
package unnamed;

public class GidTrigger implements Startable, Initializer {

    @Override
    public void onProcessId(Callback2<String> callback) {
        SdkContext context = SdkContext.getInstance();
        if (context.isDebugEnabled()) {
            GidInfo info = GidStorage.load(context.getContext(), context.getAppKey());
            if (info != null) {
                String value = info.encode();

                SharedStore store = context.getCloudStore();
                store.putString(PrefKeys.GID_INFO, value);

                Logger2.debug("GidTrigger", "Discover old gid, MigrateGidInfo:%s", info);
            }
        }
        GidUpdater.refresh(SdkContext.getInstance());
    }

    @Override
    public void onStart() {
        GidUpdater.refresh(SdkContext.getInstance());
    }

    @Override
    public void onStop() {
    }

}
