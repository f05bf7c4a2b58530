/*
 * Wraps text in double quotes, escaping backslashes before quotes so the added escapes aren't
 * doubled.
 */
package com.zalvono.sylibx.webapi.retrofitConverter

import retrofit2.Converter

class ApiRequestStringConverter : Converter<Any, String> {

    override fun convert(value: Any): String {
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    }
}
