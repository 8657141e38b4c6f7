/* Stand-in for SmartRefreshLayout's SpinnerStyle (not served): only the value this app uses. */
package com.scwang.smartrefresh.layout.constant;

/** How the header moves while pulled; only Translate (header and content move together). */
public enum SpinnerStyle {
    Translate
}
