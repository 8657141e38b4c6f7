package com.renvozo.wide.framework.db.entity

/**
 * 通用数据外层基类
 *
 */
class BaseResponse<T>(val meta: MetaData, val response: T) : BaseEntity()
