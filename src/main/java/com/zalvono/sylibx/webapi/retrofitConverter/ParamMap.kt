package com.zalvono.sylibx.webapi.retrofitConverter

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD

/**
 * Annotation like [@Param][Param], but for the [@FieldMap][FieldMap] which its keys should be displayed in JSON format.
 */
@Target(FIELD)
@Retention(RUNTIME)
annotation class ParamMap
