/*
 * Converts LoginResponse to and from JSON with Moshi. It maps the redirect_to key to redirectTo
 * and hands the string value to Moshi's String adapter.
 */
package com.zalvono.c2.auth.api.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class LoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponse>() {
    /**
     * selectName returns 0 when the key is redirect_to and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "redirect_to"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "redirectTo"
    )

    override fun toString(): String = "GeneratedJsonAdapter(LoginResponse)"

    override fun fromJson(reader: JsonReader): LoginResponse {
        reader.beginObject()
        var redirectTo: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for redirect_to throws here. If the key appears twice, the
                // last value wins.
                0 -> redirectTo = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "redirectTo", "redirect_to",
                        reader
                    )
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // response do no harm.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Throws if the object ended without a redirect_to key.
        return LoginResponse(
            redirectTo = redirectTo
                ?: throw Util.missingProperty("redirectTo", "redirect_to", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
        // A null value is rejected here; wrap the adapter with nullSafe() to write nullable
        // values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("redirect_to")
        stringAdapter.toJson(writer, value_.redirectTo)
        writer.endObject()
    }
}
