/*
 * Converts InvalidDateStringResponseData to and from a JSON object with two required keys, "val"
 * and "exp". fromJson scans the keys in any order into nullable locals, skips unknown keys, and
 * builds the object only after endObject. toJson always writes "val" and then "exp". A null or
 * absent key throws, so a partially filled instance is never produced.
 */
package com.zalvono.c2.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InvalidDateStringResponseDataJsonAdapter(moshi: Moshi): JsonAdapter<InvalidDateStringResponseData>() {
    /**
     * selectName returns 0 for "val", 1 for "exp" and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("val", "exp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "val")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!,
        emptySet(), "exp")

    override fun toString(): String = "GeneratedJsonAdapter(InvalidDateStringResponseData)"

    override fun fromJson(reader: JsonReader): InvalidDateStringResponseData {
        // The local is named val_ because `val` is a Kotlin keyword; errors below report that name
        // alongside the JSON key "val".
        var val_: String? = null
        var exp: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    val_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("val_", "val",
                        reader)
                // The long adapter rejects JSON null here, so exp can never silently become zero.
                1 ->
                    exp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exp", "exp", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields are required. With neither key present, the error names "val_" first,
        // because of the argument order. A repeated key keeps its last value.
        return InvalidDateStringResponseData(
            `val` = val_ ?: throw Util.missingProperty("val_", "val", reader),
            exp = exp ?: throw Util.missingProperty("exp", "exp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InvalidDateStringResponseData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in fixed order, "val" then "exp", whatever order they were read in.
        writer.name("val")
        stringAdapter.toJson(writer, value_.`val`)
        writer.name("exp")
        longAdapter.toJson(writer, value_.exp)
        writer.endObject()
    }
}
