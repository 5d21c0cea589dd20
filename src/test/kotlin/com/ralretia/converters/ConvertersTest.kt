/*
 * Checks that the date, string-list and feed-item-list converters each turn a value into its
 * stored form and back unchanged. It also checks that null passes through as null in both
 * directions.
 */
package com.ralretia.converters

import com.ralretia.models.Enclosure
import com.ralretia.models.FeedItem
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConvertersTest {
    @Test
    fun dateConverterRoundTripsAndKeepsNull() {
        val converter = DateConverter()
        assertEquals(Date(1234), converter.fromTimestamp(converter.dateToTimestamp(Date(1234))))
        assertNull(converter.fromTimestamp(null))
        assertNull(converter.dateToTimestamp(null))
    }

    @Test
    fun stringListConverterRoundTripsAndKeepsNull() {
        val converter = StringListConverter()
        // The second element holds quotes and a comma and the third is empty, so an equal result
        // shows the JSON form escapes them rather than splitting on commas.
        val list = listOf("a", "b \"quoted\", c", "")
        assertEquals(list, converter.toStringList(converter.fromStringList(list)))
        assertEquals(emptyList<String>(), converter.toStringList(converter.fromStringList(emptyList())))
        assertNull(converter.fromStringList(null))
        assertNull(converter.toStringList(null))
    }

    @Test
    fun feedItemListConverterReadsBackFeedItems() {
        val converter = FeedItemListConverter()
        val items = listOf(
            FeedItem(
                "1", "One", "https://e.x/1", "d", "c", "ann", Date(1_700_000_000_123), Date(1_700_000_100_000),
                listOf("a", "b"), Enclosure("https://e.x/1.mp3", "audio/mpeg", 7L), "g1", "Sub"
            ),
            FeedItem("2", "Two")
        )
        val back = converter.toFeedItemList(converter.fromFeedItemList(items))
        assertEquals(items, back)
        // Checks the milliseconds directly: a published time of 1_700_000_000_123 must come back
        // with its 123 ms intact.
        assertEquals(Date(1_700_000_000_123), back!![0].published)
        assertNull(converter.fromFeedItemList(null))
        assertNull(converter.toFeedItemList(null))
    }
}
