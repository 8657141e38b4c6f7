/*
 * Thin cache over UrlBeanStore keyed by source URL. load wraps the stored, unexpired beans in a
 * DispatchBean, save writes a bean's urls under its source, and remove deletes them.
 */
package unnamed;

import android.content.Context;

/**
 * 读取短时间相同请求dispatch的dispatchBean缓存，默认的缓存时间与dispatchbean中的ttl相关
 */
public class DispatchCache {
    private UrlBeanStore store;

    public DispatchCache(Context context){
        store = new UrlBeanStore(context);
    }

    public DispatchBean load(String key) {
        UrlBean[] urlBeans = store.loadBeans(key);
        if (urlBeans == null)
            return null;
        return new DispatchBean(key, urlBeans);
    }

    public void save(DispatchBean result) {
        store.saveBeans(result.getSource(), result.getUrls());
    }

    public void remove(String key) {
        // A null key is ignored rather than passed to the store.
        if (key != null) {
            store.deleteBeans(key);
        }
    }

    public void close() {
        store.close();
    }
}
