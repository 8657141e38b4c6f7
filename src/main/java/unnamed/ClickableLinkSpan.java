/*
 * Clickable text span that draws in a fixed color with no underline, shadow or background tint,
 * and passes each tap to a listener along with the span itself.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableLinkSpan extends ClickableSpan {
    private int textColor;
    private OnSpanClickListener listener;

    public ClickableLinkSpan(int textColor, OnSpanClickListener listener) {
        this.textColor = textColor;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.clearShadowLayer();
        ds.setUnderlineText(false);
        // A zero background color means no background is painted behind the span.
        ds.bgColor = 0;
    }

    @Override
    public void onClick(View view) {
        // With a null listener the span still gets its styling but does nothing when tapped.
        if (listener != null) {
            listener.onSpanClick(view, this);
        }
    }

    public interface OnSpanClickListener<T extends ClickableLinkSpan> {
        void onSpanClick(View view, T span);
    }
}
