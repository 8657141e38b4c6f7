// Stand-in for the MvFilterEffect library's com.renvozo.core.mvFilterEffect.MvFilterParameterJNI:
// the filter model (materials, ids, dark corner) handed to native registration by handle.
package com.renvozo.core.mvFilterEffect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MvFilterParameterJNI {
    private static final Map<Long, MvFilterParameterJNI> LIVE = new ConcurrentHashMap<>();
    private static long nextHandle = 1;
    private final long handle;
    public String plistPath, plistDir;
    public int filterId, childId;
    public boolean dark;

    public MvFilterParameterJNI() {
        synchronized (LIVE) {
            handle = nextHandle++;
        }
        LIVE.put(handle, this);
    }

    public static MvFilterParameterJNI fromHandle(long handle) {
        return LIVE.get(handle);
    }

    public long getInstanceFilterInfo() {
        return handle;
    }

    public void setMvFilterMaterialsPath(String plistPath, String plistDir) {
        this.plistPath = plistPath;
        this.plistDir = plistDir;
    }

    public void setMvFilterFilterID(int filterId, int childId) {
        this.filterId = filterId;
        this.childId = childId;
    }

    public void setMvFilterDark(boolean dark) {
        this.dark = dark;
    }
}
