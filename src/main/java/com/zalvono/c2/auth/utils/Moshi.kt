package com.zalvono.c2.auth.utils

import com.squareup.moshi.Moshi

/**
 * The library's Moshi: it finds the generated adapters of the models by their @JsonClass annotation.
 */
internal val moshi: Moshi by lazy { Moshi.Builder().build() }
