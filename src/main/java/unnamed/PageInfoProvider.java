package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives each Activity instance a PageInfo that holds its hash code, a resolved page name and its
 * current intent, and reuses it per instance. Both caches hold soft references, so the garbage
 * collector may clear entries and a later call then rebuilds them. Names are resolved per class
 * through a chain gated by bits of flags, and only the annotation and class-name steps are cached
 * per class.
 */
public class PageInfoProvider implements InfoProvider<Activity, PageInfo> {
    private Map<Class<Activity>, SoftReference<CachedName>> softActivityNames =
            new HashMap<>();
    private SparseArray<SoftReference<PageInfo>> softInfoCache = new SparseArray<>();
    /**
     * Bit 1 enables Named.getName, bit 0x10 the Identifier annotation and bit 0x100 the class
     * name. For example, 0x101 tries getName and then the class name.
     */
    private final int flags;

    public PageInfoProvider(int flags) {
        this.flags = flags;
    }

    @Nullable
    private CachedName getCachedName(Class<Activity> clazz) {
        SoftReference<CachedName> softCachedName = softActivityNames.get(clazz);
        if (softCachedName != null) {
            return softCachedName.get();
        }
        return null;
    }

    private void putCachedName(Class<Activity> clazz, CachedName name) {
        SoftReference<CachedName> softCachedName = new SoftReference<>(name);
        softActivityNames.put(clazz, softCachedName);
    }

    @Nullable
    private PageInfo getCachedInfo(int hashCode) {
        SoftReference<PageInfo> softCacheInfo = softInfoCache.get(hashCode);
        if (softCacheInfo != null) {
            return softCacheInfo.get();
        }
        return null;
    }

    private void putCachedInfo(int hashCode, PageInfo info) {
        SoftReference<PageInfo> softCacheInfo = new SoftReference<>(info);
        softInfoCache.put(hashCode, softCacheInfo);
    }

    /**
     * A TypeMarker annotation yields null. Otherwise the order is the Named name (never cached, so
     * it can differ per instance), then the cached class name, the Identifier value and the fully
     * qualified class name. The result is null if no enabled step yields a name.
     */
    @Nullable
    private String resolvePageName(Activity activity) {
        Class<Activity> clazz = (Class<Activity>) activity.getClass();
        TypeMarker typeMarker = clazz.getAnnotation(TypeMarker.class);
        if (typeMarker != null) {
            return null;
        }
        String name = null;
        if ((flags & 1) == 1
                && activity instanceof Named) {
            name = ((Named) activity).getName();
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        CachedName cacheName = getCachedName(clazz);
        if (cacheName != null) {
            return cacheName.name;
        }
        if ((flags & 0x10) == 0x10) {
            Identifier identifier = clazz.getAnnotation(Identifier.class);
            if (identifier != null) {
                name = identifier.value();
                putCachedName(clazz, new CachedName(name));
            }
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if ((flags & 0x100) == 0x100) {
            name = clazz.getName();
            putCachedName(clazz, new CachedName(name));
        }
        return name;
    }

    @NonNull
    @Override
    public PageInfo getPageInfo(Activity activity) {
        // Keyed by hashCode; an entry lasts only as long as its soft reference is kept.
        int hashCode = activity.hashCode();
        PageInfo info = getCachedInfo(hashCode);
        if (info != null) {
            // A cached entry keeps its name but takes the activity's latest intent.
            info.updateIntent(activity.getIntent());
            return info;
        }
        String fullName = resolvePageName(activity);
        info = new PageInfo(hashCode, fullName, activity.getIntent());
        putCachedInfo(hashCode, info);
        return info;
    }

    static class CachedName {
        @Nullable
        String name;

        CachedName(@Nullable String name) {
            this.name = name;
        }
    }
}
