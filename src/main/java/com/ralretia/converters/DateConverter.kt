/*
 * Converts between nullable Date and epoch-millisecond Long so Room can store dates; null maps to
 * null both ways.
 */
package com.ralretia.converters

import androidx.room.TypeConverter

import java.util.Date

/**
 * Type converters for Room database
 */
class DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
