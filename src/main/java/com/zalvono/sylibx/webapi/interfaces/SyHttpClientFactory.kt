/*
 * Declares a factory contract that builds a requested SyHttpClient subtype from its Class.
 */
package com.zalvono.sylibx.webapi.interfaces

import com.zalvono.sylibx.syhttp3.SyHttpClient

interface SyHttpClientFactory {

    fun <T : SyHttpClient> create(modelClass: Class<T>): T

}
