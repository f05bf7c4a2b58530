/*
 * Marks the request field whose first non-null value becomes the form's "api" entry; without one,
 * conversion throws IllegalArgumentException.
 */
package com.zalvono.sylibx.webapi.retrofitConverter

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Runtime retention is needed because the converter reads this annotation by reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ApiName
