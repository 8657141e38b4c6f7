/* Stand-in for android.databinding.ViewDataBinding (the data-binding runtime is not served): only the
 * members the app's hand-written binding classes and their callers use. */
package android.databinding;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {

    /**
     * Layouts pulled in with include. No binding in this app has any (all pass null), so
     * mapBindings does not descend into included bindings.
     */
    protected static class IncludedLayouts {
    }

    private static final String ROOT_TAG_PREFIX = "layout";
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Root view to its binding (see setRootTag); weak both ways so neither is kept alive by this map. */
    private static final Map<View, WeakReference<ViewDataBinding>> BINDINGS = new WeakHashMap<>();

    private final View root;
    private final FieldListener[] fieldListeners;
    private boolean pendingRebind;
    private boolean executing;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                pendingRebind = false;
            }
            // This runs even while the root is detached. From API 19 the library waits until the
            // root is attached to a window again.
            executePendingBindings();
        }
    };

    /**
     * @param localFieldCount number of observable slots used with updateRegistration
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.fieldListeners = new FieldListener[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    /** Whether a variable or observed field changed since the last executeBindings. */
    public abstract boolean hasPendingBindings();

    /** Marks everything dirty and schedules a rebind. */
    public abstract void invalidateAll();

    /** Pushes the dirty values into the views. */
    protected abstract void executeBindings();

    /** Called when an observable registered in slot localFieldId changes; true means rebind. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Applies pending changes now, on the calling (main) thread. */
    public void executePendingBindings() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    /** Schedules executePendingBindings on the main thread; several requests make one rebind. */
    protected void requestRebind() {
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // This is a plain main-thread Handler post. On API 16 and up the library waits for the
        // next Choreographer frame instead.
        MAIN.post(rebindRunnable);
    }

    /**
     * Observes observable in slot localFieldId (replacing what that slot observed before; null
     * just stops observing). Returns whether the registration changed.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        FieldListener existing = fieldListeners[localFieldId];
        if (observable == null) {
            return unregister(localFieldId);
        }
        if (existing != null && existing.target == observable) {
            return false;
        }
        unregister(localFieldId);
        FieldListener listener = new FieldListener(this, localFieldId, observable);
        fieldListeners[localFieldId] = listener;
        observable.addOnPropertyChangedCallback(listener);
        return true;
    }

    private boolean unregister(int localFieldId) {
        FieldListener listener = fieldListeners[localFieldId];
        if (listener == null) {
            return false;
        }
        listener.target.removeOnPropertyChangedCallback(listener);
        fieldListeners[localFieldId] = null;
        return true;
    }

    /** Holds the binding weakly, so a long-lived ObservableField does not keep the views alive. */
    private static final class FieldListener extends Observable.OnPropertyChangedCallback {
        private final WeakReference<ViewDataBinding> binding;
        private final int localFieldId;
        final Observable target;

        FieldListener(ViewDataBinding binding, int localFieldId, Observable target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding owner = binding.get();
            if (owner == null) {
                target.removeOnPropertyChangedCallback(this);
                return;
            }
            if (owner.onFieldChange(localFieldId, sender, propertyId)) {
                owner.requestRebind();
            }
        }
    }

    /** Records this binding as the one for view, so DataBindingUtil.bind(view) returns it again. */
    protected void setRootTag(View view) {
        synchronized (BINDINGS) {
            // The library stores the binding in the view's own tag rather than in a shared map.
            BINDINGS.put(view, new WeakReference<>(this));
        }
    }

    /** The binding set up on view, or null. */
    static ViewDataBinding getBinding(View view) {
        synchronized (BINDINGS) {
            WeakReference<ViewDataBinding> ref = BINDINGS.get(view);
            return ref == null ? null : ref.get();
        }
    }

    /**
     * Walks the tree under root and returns the views by binding index: the root by its tag
     * "layout/<name>_<n>", views tagged "binding_<n>" by n, and untagged views by their id through
     * viewsWithIds. A root without any tag (a plain layout prepared by hand) is put in slot 0,
     * where every generated binding expects its root.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        if (numBindings > 0 && bindings[0] == null && root.getTag() == null) {
            bindings[0] = root;
        }
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tagObj = view.getTag();
        String tag = tagObj instanceof String ? (String) tagObj : null;
        boolean bound = false;
        if (tag != null && isRoot && tag.startsWith(ROOT_TAG_PREFIX)) {
            int index = parseIndex(tag, tag.lastIndexOf('_') + 1);
            if (index >= 0) {
                setSlot(bindings, index, view);
                bound = true;
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            int index = parseIndex(tag, BINDING_TAG_PREFIX.length());
            if (index >= 0) {
                setSlot(bindings, index, view);
                bound = true;
            }
        }
        if (!bound && viewsWithIds != null) {
            int id = view.getId();
            if (id != View.NO_ID) {
                int index = viewsWithIds.get(id, -1);
                if (index >= 0) {
                    setSlot(bindings, index, view);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static void setSlot(Object[] bindings, int index, View view) {
        if (index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
    }

    /** The decimal number from start to the end of s, or -1. */
    private static int parseIndex(String s, int start) {
        if (start <= 0 || start >= s.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        // Context.getDrawable needs API 21. The library falls back to Resources.getDrawable on
        // older releases.
        return view.getContext().getDrawable(resourceId);
    }

    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }
}
