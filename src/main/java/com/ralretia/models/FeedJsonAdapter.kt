/*
 * Converts Feed objects to and from JSON with Moshi, handing each field to a typed child adapter
 * built once from the given Moshi instance. Reading walks the object by name index, gathers values
 * into locals and records in a bitmask which defaulted fields appeared. It then builds Feed with
 * its plain constructor, or through a constructor found by reflection that takes the mask when any
 * defaulted field was absent. Writing emits all fourteen properties in a fixed order. The options
 * order, the branch indices and the mask bit positions must stay in step.
 */
package com.ralretia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class FeedJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Feed>() {
    /**
     * selectName returns a position in this list, so the order must match the branches in fromJson
     * and the constructor parameter order, which also fixes each mask bit number.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "title",
            "link",
            "description",
            "subtitle",
            "language",
            "lastBuildDate",
            "updated",
            "generator",
            "ttl",
            "items",
            "rawUrl",
            "lastFetchedAt",
            "nextFetchAt",
        )

    /**
     * Shared by id, title and rawUrl; it can still return null, so each caller throws on a null
     * result.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "link")
    private val nullableDateAdapter: JsonAdapter<Date?> =
        moshi.adapter(Date::class.java, emptySet(), "lastBuildDate")
    /**
     * The boxed Integer type lets a JSON null be read and stored.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "ttl")
    private val listOfFeedItemAdapter: JsonAdapter<List<FeedItem>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FeedItem::class.java),
            emptySet(),
            "items",
        )

    /**
     * Caches the mask-taking constructor after its first lookup; volatile so other threads see it,
     * and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Feed>? = null

    /**
     * The capacity 26 is the exact length of "GeneratedJsonAdapter(Feed)": 21 + 4 + 1 characters.
     */
    override fun toString(): String =
        buildString(26) {
            append("GeneratedJsonAdapter(").append("Feed").append(')')
        }

    override fun fromJson(reader: JsonReader): Feed {
        var id: String? = null
        var title: String? = null
        var link: String? = null
        var description: String? = null
        var subtitle: String? = null
        var language: String? = null
        var lastBuildDate: Date? = null
        var updated: Date? = null
        var generator: String? = null
        var ttl: Int? = null
        var items: List<FeedItem>? = null
        var rawUrl: String? = null
        var lastFetchedAt: Date? = null
        var nextFetchAt: Date? = null
        // A cleared bit marks a defaulted parameter that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Gives the name's index in options, or -1 if it is unknown; a repeated name
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key's name and value are both skipped, so extra JSON fields are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // Required fields have no mask bit; an explicit JSON null fails here, while an
                // absent key fails later at construction.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> {
                    // An explicit null still clears bit 2, so null is passed on and replaces
                    // Feed's default for link.
                    link = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FFFB.toInt()
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FFF7.toInt()
                }
                4 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FFEF.toInt()
                }
                5 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FFDF.toInt()
                }
                6 -> {
                    lastBuildDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FFBF.toInt()
                }
                7 -> {
                    updated = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FF7F.toInt()
                }
                8 -> {
                    generator = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FEFF.toInt()
                }
                9 -> {
                    ttl = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FDFF.toInt()
                }
                10 -> {
                    // Null is rejected here, so a cleared bit 10 guarantees that items is
                    // non-null.
                    items = listOfFeedItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items", reader)
                    mask0 = mask0 and 0xFFFF_FBFF.toInt()
                }
                // Like id and title, rawUrl is required and never touches the mask.
                11 -> rawUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rawUrl", "rawUrl", reader)
                12 -> {
                    lastFetchedAt = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_EFFF.toInt()
                }
                13 -> {
                    nextFetchAt = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_DFFF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFF_C803 leaves set only bits 0, 1, 11, 14 and 15, none of which is ever cleared, so
        // equality means all eleven defaulted fields were read. Example: a feed lacking only ttl
        // keeps bit 9 set, giving 0xFFFF_CA03, and takes the else branch.
        if (mask0 == 0xFFFF_C803.toInt()) {
            // Every defaulted field was present, so items!! cannot fail, because a null items
            // value was already rejected while reading.
            return Feed(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                link = link,
                description = description,
                subtitle = subtitle,
                language = language,
                lastBuildDate = lastBuildDate,
                updated = updated,
                generator = generator,
                ttl = ttl,
                items = items!!,
                rawUrl = rawUrl ?: throw Util.missingProperty("rawUrl", "rawUrl", reader),
                lastFetchedAt = lastFetchedAt,
                nextFetchAt = nextFetchAt,
            )
        } else {
            // Finds the constructor that takes the fourteen values plus an Int mask and a marker;
            // a set bit makes Feed use its own default for that parameter.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?: Feed::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                String::class.java, String::class.java,
                String::class.java, String::class.java,
                Date::class.java, Date::class.java,
                String::class.java, Int::class.javaObjectType,
                List::class.java, String::class.java,
                Date::class.java, Date::class.java,
                Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The mask goes in as the Int argument with null for the marker; required fields still
            // throw missingProperty when absent.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                link,
                description,
                subtitle,
                language,
                lastBuildDate,
                updated,
                generator,
                ttl,
                items,
                rawUrl ?: throw Util.missingProperty("rawUrl", "rawUrl", reader),
                lastFetchedAt,
                nextFetchAt,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Feed?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, nulls included; whether null pairs reach the output depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("lastBuildDate")
        nullableDateAdapter.toJson(writer, value_.lastBuildDate)
        writer.name("updated")
        nullableDateAdapter.toJson(writer, value_.updated)
        writer.name("generator")
        nullableStringAdapter.toJson(writer, value_.generator)
        writer.name("ttl")
        nullableIntAdapter.toJson(writer, value_.ttl)
        writer.name("items")
        listOfFeedItemAdapter.toJson(writer, value_.items)
        writer.name("rawUrl")
        stringAdapter.toJson(writer, value_.rawUrl)
        writer.name("lastFetchedAt")
        nullableDateAdapter.toJson(writer, value_.lastFetchedAt)
        writer.name("nextFetchAt")
        nullableDateAdapter.toJson(writer, value_.nextFetchAt)
        writer.endObject()
    }
}
