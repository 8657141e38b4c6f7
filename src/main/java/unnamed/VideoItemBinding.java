/*
 * Data binding for one video list item: the constructor maps the frame, thumbnail and duration
 * views. executeBindings loads the thumbnail path and sets the duration text from the bound
 * VideoEntity. setVideoEntity and invalidateAll only set dirty bits and request a rebind. The
 * entity is a plain object, not an observable, so edits to it appear only after another
 * setVideoEntity or invalidateAll.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.wide.framework.component.video.VideoEntity;

public class VideoItemBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final ImageView thumbnailView;
    @NonNull
    public final TextView durationView;
    @NonNull
    private final FrameLayout container;
    @Nullable
    private VideoEntity videoEntity;
    private long dirtyFlags = -1;

    public VideoItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.thumbnailView = (ImageView) bindings[1];
        this.thumbnailView.setTag(null);
        this.durationView = (TextView) bindings[2];
        this.durationView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 forces a full pass and 0x1 is set by setVideoEntity; both fall inside the 0x3
            // mask that executeBindings tests.
            this.dirtyFlags = 0x2L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a setVideoEntity made during the view
            // update schedules another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String durationText = null;
        VideoEntity videoEntity = this.videoEntity;
        String thumbPath = null;

        if ((dirtyFlags & 0x3L) != 0) {



            // With a null entity both values stay null and are still passed on to the image loader
            // and the text setter.
            if (videoEntity != null) {
                // read videoEntity.thumbPath
                thumbPath = videoEntity.getThumbPath();
                // read videoEntity.durationText
                durationText = videoEntity.getDurationText();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            VideoAlbumAdapter.loadImage(this.thumbnailView, thumbPath);
            TextViewBindingAdapter.setText(this.durationView, durationText);
        }
    }
    public void setVideoEntity(@Nullable VideoEntity videoEntity) {
        this.videoEntity = videoEntity;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(19);
        super.requestRebind();
    }
}
