/*
 * Converts CPT2ErrorResponse to and from a JSON object whose only required key is "description".
 * fromJson walks the object's keys, matches each against the prepared options, and reads a
 * matching value through the string adapter taken from the Moshi instance at construction. toJson
 * writes that same key back. Both directions throw rather than accept or produce a response
 * without a description.
 */
package com.zalvono.c2.auth.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CPT2ErrorResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CPT2ErrorResponse>() {

    /**
     * Built once so selectName can match names quickly: it returns 0 for "description" and -1 for
     * any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "description"
    )

    override fun toString(): String = "GeneratedJsonAdapter(CPT2ErrorResponse)"

    override fun fromJson(reader: JsonReader): CPT2ErrorResponse {
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val result = reader.selectName(options)
            when (result) {
                0 -> {
                    // A JSON null throws here at once, rather than passing and then being reported
                    // as a missing key at the end.
                    description = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("description", "description", reader)
                }

                -1 -> {
                    // The unknown key's name and its value must both be consumed, or the next
                    // hasNext/selectName would start in the wrong place.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key throws a missing-property error. If "description" appears twice, the later
        // value overwrites the earlier one.
        return CPT2ErrorResponse(
            description = description ?: throw Util.missingProperty(
                "description", "description", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: CPT2ErrorResponse?) {
        if (value_ == null) {
            // A null response cannot be written directly; callers wanting null output must wrap
            // this adapter as the message says.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
