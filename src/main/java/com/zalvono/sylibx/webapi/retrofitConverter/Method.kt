package com.zalvono.sylibx.webapi.retrofitConverter

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD

/**
 * Annotation used by [@Field][Field] fields which its value would be used as
 * the request method.
 */
@Target(FIELD)
@Retention(RUNTIME)
annotation class Method
