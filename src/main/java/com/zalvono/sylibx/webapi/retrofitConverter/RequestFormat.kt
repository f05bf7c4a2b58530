package com.zalvono.sylibx.webapi.retrofitConverter

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD

/**
 * Annotation for [@Field][Field] fields which its format value would be
 * parsed for the request bodies.
 */
@Target(FIELD)
@Retention(RUNTIME)
annotation class RequestFormat(val format: String = "") {

    /**
     * This constant has to be given explicitly; the annotation's default format is not JSON.
     */
    companion object {
        /**
         * Indicate that the request would be parsed as JSON format.
         */
        const val FORMAT_JSON = "JSON"
    }
}
