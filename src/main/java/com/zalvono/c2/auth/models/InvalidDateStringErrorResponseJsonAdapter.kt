/*
 * Reads and writes InvalidDateStringErrorResponse as a JSON object with keys "action", "message"
 * and "data". Each key has its own delegate adapter taken from Moshi at construction, and the
 * nested data object is handled by whatever adapter Moshi supplies for
 * InvalidDateStringResponseData. fromJson collects values into nullable locals while scanning keys
 * in any order, then checks the required ones once the object is closed. "action" and "message"
 * are required and non-null. "data" may be absent or null.
 */
package com.zalvono.c2.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InvalidDateStringErrorResponseJsonAdapter(moshi: Moshi): JsonAdapter<InvalidDateStringErrorResponse>() {
    /**
     * Option indexes match the when branches: "action" is 0, "message" is 1, "data" is 2, and an
     * unknown key is -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "message", "data")

    /**
     * The adapter is asked for the primitive long type, so the value comes back as a non-null Long
     * or fails.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!,
        emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(), "message")

    /**
     * Declared nullable because the data field may legitimately be missing or null.
     */
    private val nullableInvalidDateStringResponseDataAdapter: JsonAdapter<InvalidDateStringResponseData?> = moshi.adapter<InvalidDateStringResponseData?>(
        InvalidDateStringResponseData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(InvalidDateStringErrorResponse)"

    override fun fromJson(reader: JsonReader): InvalidDateStringErrorResponse {
        var action: Long? = null
        var message: String? = null
        var data: InvalidDateStringResponseData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null action is rejected immediately instead of defaulting to zero.
                0 ->
                    action = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action", reader)
                1 ->
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                // No null check here: a JSON null, or an absent key, leaves data as null.
                2 ->
                    data = nullableInvalidDateStringResponseDataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in declaration order, so if both are absent the error names
        // "action". A key seen twice keeps its last value.
        return InvalidDateStringErrorResponse(
            action = action ?: throw Util.missingProperty("action", "action", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader),
            data = data
        )
    }

    override fun toJson(writer: JsonWriter, value_: InvalidDateStringErrorResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        longAdapter.toJson(writer, value_.action)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        // The "data" name is always written. A null value is passed to the nested adapter, and the
        // writer's own null handling decides the output.
        writer.name("data")
        nullableInvalidDateStringResponseDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
