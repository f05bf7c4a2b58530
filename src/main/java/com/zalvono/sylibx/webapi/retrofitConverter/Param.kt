package com.zalvono.sylibx.webapi.retrofitConverter

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD

/**
 * Annotation used by [@Field][Field] fields which their request params names would be appeared in JSON format to keep upper case format.
 */
@Target(FIELD)
@Retention(RUNTIME)
annotation class Param
