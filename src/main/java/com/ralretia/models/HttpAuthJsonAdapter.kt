/*
 * Converts HttpAuth to and from a JSON object with string members "username" and "password".
 * fromJson reads the members in any order into locals and builds HttpAuth once the object ends.
 * Unknown members are skipped. A JSON null for either member throws while reading, and a member
 * left absent throws when the object is built. toJson writes both members in a fixed order and
 * rejects a null value.
 */
package com.ralretia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for HttpAuth.
 */
class HttpAuthJsonAdapter(moshi: Moshi) : JsonAdapter<HttpAuth>() {
    /**
     * Index 0 matches "username" and index 1 matches "password", and the when branches in fromJson
     * rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")

    /**
     * Capacity 30 is the exact length of "GeneratedJsonAdapter(HttpAuth)": 21 + 8 + 1 characters.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("HttpAuth").append(')')
    }

    override fun fromJson(reader: JsonReader): HttpAuth {
        var username: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> username = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("username", "username", reader)
                1 -> password = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("password", "password", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HttpAuth(
            username = username ?: throw Util.missingProperty("username", "username", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HttpAuth?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
