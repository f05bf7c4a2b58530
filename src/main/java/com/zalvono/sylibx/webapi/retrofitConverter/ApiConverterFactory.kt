package com.zalvono.sylibx.webapi.retrofitConverter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

/**
 * A [converter][Converter.Factory] which uses Gson to decode responses and encodes
 * request bodies as forms.
 *
 *
 * This converter assumes that it can handle all response types.
 */
open class ApiConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?
    ): Converter<ResponseBody, *> {
        // Every response type is decoded with Gson; a null type throws NullPointerException rather
        // than deferring to another factory.
        val adapter = gson.getAdapter(TypeToken.get(type!!))
        return GsonResponseBodyConverter(gson, adapter)
    }

    override fun requestBodyConverter(
        type: Type?, parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?, retrofit: Retrofit?
    ): Converter<*, RequestBody> {
        // Ignores type and annotations: every request body goes through the reflective form
        // encoding.
        return ApiRequestBodyConverter<Any>(this.gson)
    }

    inner class GsonResponseBodyConverter<T>(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<ResponseBody, T> {

        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T {
            // use closes the body even when parsing throws.
            value.use { body ->
                return adapter.read(gson.newJsonReader(body.charStream()))
            }
        }
    }

    companion object {

        /**
         * Create an instance using the given [Gson], or a default one when none is given.
         */
        fun create(gson: Gson? = null): Converter.Factory = ApiConverterFactory(gson ?: Gson())
    }
}
