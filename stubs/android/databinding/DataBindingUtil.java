/* Stand-in for android.databinding.DataBindingUtil (the data-binding runtime is not served): only
 * setContentView, inflate and bind, which the app calls.
 *
 * There is no generated DataBinderMapper (and no mapper class in the app), so the binding class is
 * found by naming convention: the layout name - from the root view's tag "layout/<name>_0" that
 * binding layouts carry, else from the resource entry name of the layout id - turned to CamelCase
 * plus "Binding" (item_comment_community -> ItemCommentCommunityBinding), looked up first in the
 * package "unnamed", where the app keeps its binding classes, then in "<app package>.databinding",
 * where generated ones would be. The class is built with its (DataBindingComponent, View)
 * constructor, which every binding class of the app has; the component is null. */
package android.databinding;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DataBindingUtil {

    private static final String APP_BINDING_PACKAGE = "unnamed";

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        boolean attach = attachToParent && parent != null;
        int childrenBefore = attach ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        View root = view;
        if (attach) {
            int added = parent.getChildCount() - childrenBefore;
            if (added != 1) {
                // The library binds the several roots a merge layout adds as one binding. This
                // stub accepts only a single root.
                throw new IllegalArgumentException("Only layouts with a single root view can be bound ("
                        + added + " views were added)");
            }
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bindLayout(root, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            throw new IllegalStateException("setContentView(" + layoutId + ") added no content view");
        }
        // Only the last child of the content frame is bound. The library binds all added children
        // together when there are several.
        return bindLayout(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    /** The binding already made for root, or a new one chosen from root's "layout/<name>_0" tag. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        String name = layoutNameFromTag((String) tag);
        if (name == null) {
            throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
        }
        return create(root, name);
    }

    private static <T extends ViewDataBinding> T bindLayout(View root, int layoutId) {
        Object tag = root.getTag();
        String name = tag instanceof String ? layoutNameFromTag((String) tag) : null;
        if (name == null) {
            Resources resources = root.getResources();
            name = resources.getResourceEntryName(layoutId);
        }
        return create(root, name);
    }

    /** "layout/item_x_0" or "layout-land/item_x_0" -> "item_x"; null if tag is not like that. */
    private static String layoutNameFromTag(String tag) {
        if (!tag.startsWith("layout")) {
            return null;
        }
        int slash = tag.indexOf('/');
        int underscore = tag.lastIndexOf('_');
        if (slash < 0 || underscore <= slash + 1) {
            return null;
        }
        return tag.substring(slash + 1, underscore);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T create(View root, String layoutName) {
        String simpleName = bindingClassName(layoutName);
        String[] candidates = {
                APP_BINDING_PACKAGE + "." + simpleName,
                root.getContext().getPackageName() + ".databinding." + simpleName,
        };
        for (String candidate : candidates) {
            Class<?> type;
            try {
                type = Class.forName(candidate, true, DataBindingUtil.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (!ViewDataBinding.class.isAssignableFrom(type)) {
                continue;
            }
            try {
                Constructor<?> constructor = type.getConstructor(DataBindingComponent.class, View.class);
                return (T) constructor.newInstance(null, root);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(candidate + " needs a public (DataBindingComponent, View) constructor", e);
            }
        }
        throw new IllegalArgumentException("No binding class for layout '" + layoutName + "': tried "
                + candidates[0] + " and " + candidates[1]);
    }

    /** item_comment_community -> ItemCommentCommunityBinding */
    private static String bindingClassName(String layoutName) {
        StringBuilder name = new StringBuilder();
        boolean upper = true;
        for (int i = 0; i < layoutName.length(); i++) {
            char c = layoutName.charAt(i);
            if (c == '_') {
                upper = true;
            } else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return name.append("Binding").toString();
    }
}
