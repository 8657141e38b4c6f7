/* Stand-in for SmartRefreshLayout's RefreshKernel (not served): the app only receives it in RefreshHeader.onInitialized. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
