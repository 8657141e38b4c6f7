package unnamed;

/**
 * Holder for singleton type {link Core}.
 *
 * @see Analytics
 * @see AnalyticsCore
 * @see Core
 */
public interface CoreHolder {
    Core getCore();

    void setCore(Core core);

    /**
     * Plain holder; has no synchronization.
     */
    class Default implements CoreHolder {
        protected Core core;

        @Override
        public Core getCore() {
            return core;
        }

        @Override
        public void setCore(Core core) {
            this.core = core;
        }
    }
}
