/*
 * Checks the model classes against Android Parcel and against a Moshi instance that writes Date as
 * RFC 3339 text. The models list holds one filled-in value of each class, and each value must
 * round-trip through JSON and through a Parcel. Further tests probe parsing: absent keys take
 * defaults, unknown keys are skipped, explicit nulls in nullable keys stay null, and missing or
 * null required keys throw JsonDataException.
 */
package com.ralretia.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    /**
     * JSON has no date type, so dates go through the RFC 3339 adapter; 1970-01-01T00:00:01Z reads
     * back as Date(1000).
     */
    private val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).build()

    private val enclosure = Enclosure("https://e.x/a.mp3", "audio/mpeg", 42L)
    private val item = FeedItem(
        "i1", "Item", "https://e.x/1", "desc", "content", "ann", Date(1000), Date(2000),
        listOf("a", "b"), enclosure, "g1", "Sub"
    )
    private val auth = HttpAuth("u", "p")
    private val filters = SearchFilters("f", Date(1), Date(2), listOf("f1"), listOf("ann"), ContentType.AUDIO, SearchSortOption.DATE_DESC)
    private val reading = ReadingPreferences("r", FontSize.XLARGE, LineHeight.LOOSE, true, false, false, false)
    /**
     * Fields are filled in, so any field that JSON or Parcel drops makes the round trip unequal.
     */
    private val models: List<Parcelable> = listOf(
        enclosure,
        item,
        Feed("f1", "Feed", "https://e.x", "d", "s", "en", Date(3000), Date(4000), "gen", 60, listOf(item), "https://e.x/rss", Date(5000), Date(6000)),
        auth,
        FeedSubscription("s1", "https://e.x/rss", "Sub", "news", false, 900L, Date(1), Date(2), Date(3), Date(4), "err", auth),
        filters,
        SearchResult("r1", SearchResultType.FEED, "T", "snip", "l", "ft", Date(7), 0.5),
        NotificationPreferences("n", false, false, true, false, false, false),
        reading
    )

    private fun <T> read(type: Class<T>, json: String): T? = moshi.adapter(type).fromJson(json)

    /**
     * Adapters are looked up from the value's runtime class, so one helper pair serves every
     * model.
     */
    private fun json(value: Any): String = moshi.adapter(value.javaClass).toJson(value)

    @Test
    fun everyModelRoundTripsThroughJson() {
        for (value in models) {
            assertEquals(value, read(value.javaClass, json(value)))
        }
        // Enum values are written in lower case, such as ContentType.AUDIO as "audio", so these
        // checks look at the raw JSON text.
        assertTrue(json(filters).contains("\"contentType\":\"audio\",\"sortOption\":\"date_desc\""))
        assertTrue(json(reading).contains("\"fontSize\":\"xlarge\",\"lineHeight\":\"loose\""))
        // models[6] is the SearchResult, whose FEED type is written as "feed".
        assertTrue(json(models[6]).contains("\"type\":\"feed\""))
    }

    @Test
    fun absentKeysTakeDefaultsAndUnknownKeysAreSkipped() {
        val dates = "\"createdAt\":\"1970-01-01T00:00:00Z\",\"updatedAt\":\"1970-01-01T00:00:01Z\""
        // Only the required keys are given, plus an unknown x holding an array and an object. x is
        // skipped and the other fields take their constructor defaults.
        assertEquals(
            FeedSubscription("s", "u", "t", fetchInterval = 5, createdAt = Date(0), updatedAt = Date(1000)),
            read(FeedSubscription::class.java, "{\"id\":\"s\",\"url\":\"u\",\"title\":\"t\",\"fetchInterval\":5,$dates,\"x\":[1,{}]}")
        )
        assertEquals(Feed("f", "T", rawUrl = "u"), read(Feed::class.java, "{\"id\":\"f\",\"title\":\"T\",\"rawUrl\":\"u\",\"x\":1}"))
        // Key order does not matter: title comes before id here.
        assertEquals(FeedItem("i", "T", link = "l"), read(FeedItem::class.java, "{\"title\":\"T\",\"id\":\"i\",\"link\":\"l\"}"))
        assertEquals(Enclosure("u", "t"), read(Enclosure::class.java, "{\"url\":\"u\",\"type\":\"t\"}"))
        assertEquals(SearchResult("r", SearchResultType.ARTICLE, "T"), read(SearchResult::class.java, "{\"id\":\"r\",\"type\":\"article\",\"title\":\"T\"}"))
        assertEquals(NotificationPreferences(sound = false), read(NotificationPreferences::class.java, "{\"sound\":false,\"x\":null}"))
        assertEquals(ReadingPreferences(fontSize = FontSize.SMALL), read(ReadingPreferences::class.java, "{\"fontSize\":\"small\"}"))
        assertEquals(SearchFilters(sortOption = SearchSortOption.DATE_ASC), read(SearchFilters::class.java, "{\"sortOption\":\"date_asc\"}"))
    }

    @Test
    fun explicitNullsInDefaultedKeysStayNull() {
        // Each nullable key is sent as an explicit null, and parsing accepts it and sets that
        // field to null.
        assertEquals(
            FeedSubscription("s", "u", "t", null, true, 5, Date(0), Date(1000)),
            read(
                FeedSubscription::class.java,
                "{\"id\":\"s\",\"url\":\"u\",\"title\":\"t\",\"category\":null,\"enabled\":true,\"fetchInterval\":5,\"createdAt\":\"1970-01-01T00:00:00Z\"," +
                    "\"updatedAt\":\"1970-01-01T00:00:01Z\",\"lastFetchedAt\":null,\"nextFetchAt\":null,\"error\":null,\"httpAuth\":null}"
            )
        )
        assertEquals(
            SearchFilters("f", null, null, null, null, null, SearchSortOption.TITLE_ASC),
            read(SearchFilters::class.java, "{\"id\":\"f\",\"dateFrom\":null,\"dateTo\":null,\"feedIds\":null,\"authors\":null,\"contentType\":null,\"sortOption\":\"title_asc\"}")
        )
        assertEquals(Enclosure("u", "t", null), read(Enclosure::class.java, "{\"url\":\"u\",\"type\":\"t\",\"length\":null}"))
    }

    @Test
    fun missingOrNullRequiredKeysThrow() {
        // Each case drops or nulls a value the type needs. The first lacks fetchInterval, the
        // second nulls the non-null enabled, Enclosure lacks url, and HttpAuth lacks a password or
        // has a null one.
        val cases = listOf(
            FeedSubscription::class.java to "{\"id\":\"s\",\"url\":\"u\",\"title\":\"t\",\"createdAt\":\"1970-01-01T00:00:00Z\",\"updatedAt\":\"1970-01-01T00:00:00Z\"}",
            FeedSubscription::class.java to "{\"id\":\"s\",\"url\":\"u\",\"title\":\"t\",\"enabled\":null}",
            Feed::class.java to "{\"id\":\"f\",\"title\":\"T\"}",
            Feed::class.java to "{\"id\":\"f\",\"title\":\"T\",\"rawUrl\":\"u\",\"items\":null}",
            FeedItem::class.java to "{\"id\":\"i\"}",
            FeedItem::class.java to "{\"id\":null,\"title\":\"T\"}",
            Enclosure::class.java to "{\"type\":\"t\"}",
            HttpAuth::class.java to "{\"username\":\"u\"}",
            HttpAuth::class.java to "{\"username\":\"u\",\"password\":null}",
            SearchResult::class.java to "{\"id\":\"r\",\"title\":\"T\"}",
            NotificationPreferences::class.java to "{\"sound\":null}",
            ReadingPreferences::class.java to "{\"fontSize\":null}",
            SearchFilters::class.java to "{\"sortOption\":null}"
        )
        for ((type, json) in cases) {
            try {
                read(type, json)
                // Reaching this line means parsing succeeded, which fails the test; the expected
                // path is the JsonDataException catch.
                fail("read ${type.simpleName} from $json")
            } catch (expected: JsonDataException) {
            }
        }
    }

    @Test
    fun everyModelRoundTripsThroughParcel() {
        for (value in models) {
            // writeParcelable records the value's class with its data. The position is then
            // rewound to 0 so the read starts at the written bytes, and recycle returns the parcel
            // to the pool.
            val parcel = Parcel.obtain()
            parcel.writeParcelable(value, 0)
            parcel.setDataPosition(0)
            assertEquals(value, parcel.readParcelable(value.javaClass.classLoader, value.javaClass))
            parcel.recycle()
        }
    }
}
