package com.zalvono.sylibx.webapi.retrofitConverter

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD

/**
 * Annotation used by [@Field][Field] fields which its json string value used for api requests would end without double quote(").
 */
@Target(FIELD)
@Retention(RUNTIME)
annotation class NoDoubleQuoteParam
