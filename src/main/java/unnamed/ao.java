/*
 * Abstract RecyclerView adapter that forwards list submission, item lookup, item count and
 * current-list queries to a helper built in the constructor from this adapter and a DiffUtil item
 * callback. The helper's b_3 field holds an inner listener that relays to the overridable b hook.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public abstract class ao<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final ag<T> a;

    private final ag.a<T> b
            = new ag.a<T>() {

        @Override
        public void a(@Nullable an<T> currentList) {
            ao.this.b(currentList);
        }
    };

    protected ao(@NonNull DiffUtil.ItemCallback<T> itemCallback) {
        a = new ag<>(this, itemCallback);
        a.b_3 = b;
    }

    public void a(an<T> currentList) {
        a.a(currentList);
    }

    @Nullable
    protected T a(int position) {
        return a.a(position);
    }

    @Override
    public int getItemCount() {
        return a.a();
    }

    @Nullable
    public an<T> a() {
        return a.b();
    }

    /**
     * Empty by default; subclasses override it to react whenever the helper invokes the listener
     * stored in b_3.
     */
    public void b(@Nullable an<T> currentList) {
    }
}
