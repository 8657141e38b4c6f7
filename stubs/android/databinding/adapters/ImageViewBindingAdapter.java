/* Stand-in for android.databinding.adapters.ImageViewBindingAdapter (the data-binding runtime is not
 * served): only setImageDrawable, which the app's bindings call. */
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindingAdapter {

    private ImageViewBindingAdapter() {
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
