/*
 * Plain pair of a string and a long, without JSON mapping annotations.
 */
package com.zalvono.c2.auth.models

data class InvalidDateStringInfo(
    val timeVar: String,
    val expiredAt: Long
)
