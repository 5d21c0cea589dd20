/*
 * Turns a feed's date text into a Date by trying patterns in a fixed order and returning the first
 * success, or null. The two ISO 8601 patterns with XXX offsets go first, then the list of RFC
 * 822-style and other patterns; each formatter is built lazily once and kept in this object.
 */
package com.ralretia.parsing

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object XmlDateParser {
    /**
     * Matches fractional seconds followed by an ISO offset such as +02:00 or Z.
     */
    private val iso8601WithFractional: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).also {
            it.timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    private val iso8601: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).also {
            it.timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * Every format gets UTC. Order matters: the first that parses wins, and the date-only pattern
     * comes last because parse accepts a matching prefix.
     */
    private val dateFormats: List<SimpleDateFormat> by lazy {
        // yyyy-MM-dd is the only pattern without a zone field, so its result is midnight UTC.
        listOf(
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US),
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm Z", Locale.US),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US),
            SimpleDateFormat("yyyy-MM-dd", Locale.US),
        ).onEach {
            it.timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * Input that is null, empty after xmlTrimmed, or matched by no pattern returns null instead of
     * throwing.
     */
    fun parse(value: String?): Date? {
        if (value == null) return null
        val trimmed = value.xmlTrimmed()
        if (trimmed.isEmpty()) return null

        // Each failure's exception is discarded and the next pattern is tried.
        try {
            return iso8601WithFractional.parse(trimmed)
        } catch (e: Exception) {}

        try {
            return iso8601.parse(trimmed)
        } catch (e: Exception) {}

        for (formatter in dateFormats) {
            try {
                return formatter.parse(trimmed)
            } catch (e: Exception) {}
        }

        return null
    }
}
