// Stand-in for libmtmvcore's touch callback (MTTouchInterface).
package com.renvozo.mtmvcore.application.media;

/**
 * Stands in for libmtmvcore's touch callback that MTVFXView hands to its native effect view.
 */
public interface MTTouchInterface {
}
