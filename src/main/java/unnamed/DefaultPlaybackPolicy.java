/*
 * Supplies the playback policy's shader factory as a native handle created through the
 * filter-effect JNI layer.
 */
package unnamed;

import com.renvozo.core.mvFilterEffect.MvFilterEffectJNI;

public class DefaultPlaybackPolicy extends PlaybackPolicy {
    @Override // unnamed.PlaybackPolicy
    public long createShaderFactory() {
        return MvFilterEffectJNI.CreateShaderFactory();
    }
}
