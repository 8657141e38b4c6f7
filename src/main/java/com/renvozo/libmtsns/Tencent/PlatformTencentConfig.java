package com.renvozo.libmtsns.Tencent;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

/** QQ's settings: only the ones every platform has (Name, AppKey = QQ app id). */
public class PlatformTencentConfig extends PlatformConfig {
}
