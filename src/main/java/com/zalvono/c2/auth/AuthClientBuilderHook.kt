package com.zalvono.c2.auth

import okhttp3.OkHttpClient

/**
 * A simple interface that provides a callback to configure our request client with additional interceptors.
 */
interface AuthClientBuilderHook {
    /**
     * Called before Auth related interceptors are added to the request client.
     */
    fun beforeAuth(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder

    /**
     * Called after Auth related interceptors are added to the request client.
     */
    fun afterAuth(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder
}
