/*
 * Converts ReadingPreferences to and from a JSON object with seven named fields, using delegate
 * adapters obtained from Moshi once at construction. fromJson walks the object key by key and
 * matches each name against a fixed options table. It collects the values in nullable locals and
 * builds the model only after the whole object is read. toJson writes every field in one fixed
 * order, and a single Boolean adapter serves all four flags.
 */
package com.ralretia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JSON adapter for [ReadingPreferences].
 *
 * Maps each constructor parameter to a JSON property;
 * boolean fields use the primitive [Boolean] adapter type directly.
 */
class ReadingPreferencesJsonAdapter(moshi: Moshi) : JsonAdapter<ReadingPreferences>() {

    /** Options describing how to read each known JSON field name. */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "fontSize",
        "lineHeight",
        "showTableOfContents",
        "showReadingTime",
        "showAuthor",
        "showDate"
    )

    /** Adapter for the [String] `id` field. */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /** Adapter for the [FontSize] `fontSize` field. */
    private val fontSizeAdapter: JsonAdapter<FontSize> = moshi.adapter(FontSize::class.java, emptySet(), "fontSize")

    /** Adapter for the [LineHeight] `lineHeight` field. */
    private val lineHeightAdapter: JsonAdapter<LineHeight> = moshi.adapter(LineHeight::class.java, emptySet(), "lineHeight")

    /** Adapter for the [Boolean] `showTableOfContents` field (primitive boolean). */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "showTableOfContents")

    override fun toString(): String = "GeneratedJsonAdapter(ReadingPreferences)"

    /**
     * Reads a [ReadingPreferences] instance from the JSON stream.
     */
    override fun fromJson(reader: JsonReader): ReadingPreferences {
        // Each local stays null until its key is read, so an absent key can be told apart from a
        // present one; a key repeated in the input overwrites the earlier value.
        var id: String? = null
        var fontSize: FontSize? = null
        var lineHeight: LineHeight? = null
        var showTableOfContents: Boolean? = null
        var showReadingTime: Boolean? = null
        var showAuthor: Boolean? = null
        var showDate: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the name within options, so the branches 0 to 6
            // below must follow the order of the strings in options; reordering one without the
            // other stores values in the wrong fields.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped to leave the reader positioned
                    // at the next key.
                    reader.skipValue()
                }
                // An explicit JSON null is rejected with an error naming the field, unlike an
                // absent key, which falls back to the default below.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> fontSize = fontSizeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fontSize", "fontSize", reader)
                2 -> lineHeight = lineHeightAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lineHeight", "lineHeight", reader)
                3 -> showTableOfContents = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTableOfContents", "showTableOfContents", reader)
                4 -> showReadingTime = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showReadingTime", "showReadingTime", reader)
                5 -> showAuthor = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showAuthor", "showAuthor", reader)
                6 -> showDate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showDate", "showDate", reader)
            }
        }
        reader.endObject()

        // The fallbacks repeat the data class defaults, so {} yields the same object as
        // ReadingPreferences(); for example {"showAuthor":false} gives id "default", MEDIUM,
        // NORMAL, showTableOfContents false and only showAuthor changed from its default.
        return ReadingPreferences(
            id = id ?: "default",
            fontSize = fontSize ?: FontSize.MEDIUM,
            lineHeight = lineHeight ?: LineHeight.NORMAL,
            showTableOfContents = showTableOfContents ?: false,
            showReadingTime = showReadingTime ?: true,
            showAuthor = showAuthor ?: true,
            showDate = showDate ?: true
        )
    }

    /**
     * Writes a [ReadingPreferences] instance to the JSON stream.
     */
    override fun toJson(writer: JsonWriter, value_: ReadingPreferences?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven fields are written on every call, defaults included, in the same order as
        // options.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("fontSize")
        fontSizeAdapter.toJson(writer, value_.fontSize)
        writer.name("lineHeight")
        lineHeightAdapter.toJson(writer, value_.lineHeight)
        writer.name("showTableOfContents")
        booleanAdapter.toJson(writer, value_.showTableOfContents)
        writer.name("showReadingTime")
        booleanAdapter.toJson(writer, value_.showReadingTime)
        writer.name("showAuthor")
        booleanAdapter.toJson(writer, value_.showAuthor)
        writer.name("showDate")
        booleanAdapter.toJson(writer, value_.showDate)
        writer.endObject()
    }
}
