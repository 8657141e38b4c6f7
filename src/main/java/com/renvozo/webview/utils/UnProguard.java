package com.renvozo.webview.utils;

/**
 * Marks a model whose field names are read from page JSON, so they must keep their names.
 */
public interface UnProguard {
}
