package com.zalvono.sylibx.webapi.retrofitConverter

import com.google.gson.Gson

import java.lang.reflect.Type

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.Field

/**
 * Converter factory for Web API requests/responses in DSM JSON format.
 * [FieldMap] and [Field] fields would be serialized into JSON string,
 * [FieldMap] and [Field] fields stands for api/method would be appended as
 * query parameter.
 */
class DsmApiConverterFactory(val gson: Gson) : ApiConverterFactory(gson) {

    companion object {
        /**
         * Passing no Gson falls back to a default Gson instance.
         */
        fun create(gson: Gson? = null): Converter.Factory = DsmApiConverterFactory(gson ?: Gson())
    }

    override fun stringConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, String>? {
        // Returning null lets Retrofit try the next factory or its built-in toString conversion.
        if (type != String::class.java) {
            return null
        }

        // Only @Field values other than 'api'/'method' are converted here
        annotations.forEach {
            if (it is Field) {
                // 'api' and 'method' get null, so they keep their plain value instead of the JSON
                // string conversion.
                if (it.value != "api" && it.value != "method") {
                    return ApiRequestStringConverter()
                }
            }
        }

        return null
    }
}
