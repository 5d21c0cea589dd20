/*
 * Converts a nullable list of strings to a JSON array string and back for Room. Each converter
 * instance builds one Moshi adapter for List<String>, and null maps to null in both directions.
 */
package com.ralretia.converters

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Type converter for List<String>, stored as a JSON array
 */
class StringListConverter {
    private val adapter = Moshi.Builder().build().adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java)
    )

    @TypeConverter
    fun fromStringList(value: List<String>?): String? {
        return value?.let { adapter.toJson(it) }
    }

    @TypeConverter
    fun toStringList(value: String?): List<String>? {
        return value?.let { adapter.fromJson(it) }
    }
}
