// Stand-in for the GL engine's EGL display and context.
package unnamed;

/**
 * Stands in for the GL engine's EGL display and context, built to share a holder's context. EGL
 * does nothing under Robolectric, so it only keeps what it was built with.
 */
public class EglCore {
    private EglContextHolder sharedContext;

    private EglCore(EglContextHolder sharedContext) {
        this.sharedContext = sharedContext;
    }

    public void release() {
        sharedContext = null;
    }

    public static class Builder {
        private EglContextHolder contextHolder;

        public Builder setContextHolder(EglContextHolder contextHolder) {
            this.contextHolder = contextHolder;
            return this;
        }

        public EglCore build() {
            return new EglCore(contextHolder);
        }
    }
}
