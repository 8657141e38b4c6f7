package com.renvozo.library.media.model.mv;

/**
 * The MV being edited: its ordered metadata (clips).
 */
public class MVInfo extends BaseMVInfo {
}
