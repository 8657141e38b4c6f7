package com.renvozo.wide.framework.db.entity

import java.io.Serializable

/**
 * 通用数据库基类
 *
 */
open class BaseEntity: Serializable
