/*
 * Turns any request object into a URL-encoded form body by reading its fields through reflection.
 * The api, method and version values come from fields marked ApiName, Method and Version, and all
 * three are required. Each Param, NoDoubleQuoteParam and ParamMap field then adds form pairs in
 * the order getDeclaredFields lists them. String Param values are quoted by
 * ApiRequestStringConverter. The built form is wrapped so that its content type names UTF-8.
 */
package com.zalvono.sylibx.webapi.retrofitConverter

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.Converter
import java.io.IOException
import java.lang.reflect.Field

class ApiRequestBodyConverter<T : Any>(private val gson: Gson) : Converter<T, RequestBody> {

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val cls = value.javaClass
        val fields = cls.declaredFields
        // All three lookups finish before any pair is built, so a missing or null ApiName, Method
        // or Version throws IllegalArgumentException before any param is read.
        val method = method(value, fields)
        val version = version(value, fields)
        val builder = FormBody.Builder()
        // addEncoded sends these values as given, while add below percent-encodes.
        builder.addEncoded("api", api(value, fields))
        builder.addEncoded("method", method)
        builder.addEncoded("version", version)
        for (f in fields) {
            if (f.getAnnotation(Param::class.java) != null) {
                try {
                    f.isAccessible = true
                    // The form name is the SerializedName value when present, or else the field
                    // name; a null value leaves the pair out entirely.
                    var name = f.name
                    val serializedName = f.getAnnotation(SerializedName::class.java)
                    if (serializedName != null) {
                        name = serializedName.value
                    }
                    val paramValue = f.get(value)
                    if (paramValue != null) {
                        var content = paramValue.toString()
                        // Only fields declared as String are quoted: a String holding abc is sent
                        // as "abc" with the quotes, while Int or Boolean values stay bare.
                        if (f.type == String::class.java) {
                            content = ApiRequestStringConverter().convert(content)
                        }
                        // add percent-encodes name and value.
                        builder.add(name, content)
                    }
                } catch (e: IllegalAccessException) {
                    // An inaccessible field is logged and skipped, and the remaining fields are
                    // still sent.
                    e.printStackTrace()
                }

            }
            // The naming and null rules match Param, but the value is always sent as its plain
            // toString, unquoted.
            if (f.getAnnotation(NoDoubleQuoteParam::class.java) != null) {
                try {
                    f.isAccessible = true
                    var name = f.name
                    val serializedName = f.getAnnotation(SerializedName::class.java)
                    if (serializedName != null) {
                        name = serializedName.value
                    }
                    val paramValue = f.get(value)
                    if (paramValue != null) {
                        val content = paramValue.toString()
                        builder.add(name, content)
                    }
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
            // Each map entry becomes its own pair named by its key; the field's own name is not
            // sent.
            if (f.getAnnotation(ParamMap::class.java) != null) {
                try {
                    f.isAccessible = true
                    @Suppress("UNCHECKED_CAST")
                    val map = f.get(value) as Map<String, String>
                    for (entry in map.entries) {
                        builder.add(entry.key, entry.value)
                    }
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
        }

        val body = builder.build()
        // Only contentType differs from the built form; length and bytes are passed through to it.
        return object : RequestBody() {
            override fun contentType(): MediaType? {
                return MEDIA_TYPE
            }

            @Throws(IOException::class)
            override fun contentLength(): Long {
                return body.contentLength()
            }

            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                body.writeTo(sink)
            }
        }
    }

    // Returns the first non-null value of a field carrying the given annotation
    private fun getByParam(value: T, fields: Array<Field>, annotation: Class<out Annotation>): String {
        for (field in fields) {
            if (field.getAnnotation(annotation) != null) {
                try {
                    field.isAccessible = true
                    val fieldValue = field.get(value)
                    if (fieldValue != null) {
                        return fieldValue.toString()
                    }
                } catch (e: IllegalAccessException) {
                    // Unlike the param loops, an access failure is rethrown here because these
                    // three values are required.
                    throw IllegalArgumentException(e)
                }
            }
        }
        throw IllegalArgumentException("No @" + annotation.name + " provided")
    }

    private fun api(value: T, fields: Array<Field>): String {
        return getByParam(value, fields, ApiName::class.java)
    }

    private fun method(value: T, fields: Array<Field>): String {
        return getByParam(value, fields, Method::class.java)
    }

    private fun version(value: T, fields: Array<Field>): String {
        return getByParam(value, fields, Version::class.java)
    }

    companion object {
        /**
         * Parsed once on first use; toMediaTypeOrNull yields null if the string cannot be parsed.
         */
        private val MEDIA_TYPE: MediaType? by lazy { "application/x-www-form-urlencoded; charset=UTF-8".toMediaTypeOrNull() }
    }
}
