/*
 * Starts UploadHelper when the shared SdkContext has debug enabled and isOtherProcess is false.
 */
package unnamed;

public class UploadTrigger implements Initializer {

    @Override
    public void onProcessId(Callback2<String> callback) {
        SdkContext context = SdkContext.getInstance();
        if (context.isDebugEnabled() && !context.isOtherProcess()) {
            UploadHelper.start(context);
        }
    }

}
