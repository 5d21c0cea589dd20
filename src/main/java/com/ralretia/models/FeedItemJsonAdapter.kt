/*
 * Converts FeedItem objects to and from JSON objects with Moshi, handing each property to a
 * smaller adapter for its type (string, date, string list or Enclosure). fromJson reads keys in
 * any order into locals and records in mask0 which optional keys it saw. It then builds the item
 * in one of two ways. If every optional key was present, it calls the plain constructor. Otherwise
 * it calls the defaults constructor through reflection, and caches that constructor in
 * constructorRef. toJson writes all twelve properties in a fixed order.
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

@Suppress("unused")
class FeedItemJsonAdapter(moshi: Moshi) : JsonAdapter<FeedItem>() {
    /**
     * Each name's position in this list is the index that selectName returns, so the order must
     * match the `when` branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "title",
            "link",
            "description",
            "content",
            "author",
            "published",
            "updated",
            "categories",
            "enclosure",
            "guid",
            "subscriptionTitle",
        )

    /**
     * The last argument is only the property name used in error messages; the adapter is shared by
     * id and title, which must never be null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "link")
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(), "published")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "categories",
        )
    private val nullableEnclosureAdapter: JsonAdapter<Enclosure?> = moshi.adapter(Enclosure::class.java, emptySet(), "enclosure")

    @Volatile
    private var constructorRef: Constructor<FeedItem>? = null

    override fun toString(): String {
        val builder = StringBuilder(30)
        builder.append("GeneratedJsonAdapter(").append("FeedItem").append(')')
        return builder.toString()
    }

    override fun fromJson(reader: JsonReader): FeedItem {
        var id: String? = null
        var title: String? = null
        var link: String? = null
        var description: String? = null
        var content: String? = null
        var author: String? = null
        var published: Date? = null
        var updated: Date? = null
        var categories: List<String>? = null
        var enclosure: Enclosure? = null
        var guid: String? = null
        var subscriptionTitle: String? = null
        // Every bit starts set; branches 2 to 11 each clear bits 2 to 11 in turn. Bits 0 and 1 (id
        // and title) and bits 12 and up are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears more than once, its last value wins. An explicit JSON null for an
            // optional key still counts as present.
            when (reader.selectName(options)) {
                0 -> {
                    id =
                        stringAdapter.fromJson(
                            reader,
                        ) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                // A null id or title throws at once, but a missing one is only caught after
                // endObject.
                1 ->
                    title =
                        stringAdapter.fromJson(
                            reader,
                        ) ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> {
                    link = nullableStringAdapter.fromJson(reader)
                    // This clears bit 2 only, for example turning -1 into 0xFFFFFFFB.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    author = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    published = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    updated = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    categories = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    enclosure = nullableEnclosureAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    guid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    subscriptionTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFF7FF.toInt()
                }
                -1 -> {
                    // Names not in options are dropped together with their whole value, including
                    // nested objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This equals -1 with exactly bits 2 to 11 cleared, which is true only when all ten
        // optional keys appeared, so the plain constructor gets every value.
        if (mask0 == 0xFFFFF003.toInt()) {
            return FeedItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                link = link,
                description = description,
                content = content,
                author = author,
                published = published,
                updated = updated,
                categories = categories,
                enclosure = enclosure,
                guid = guid,
                subscriptionTitle = subscriptionTitle,
            )
        }
        // This is Kotlin's defaults constructor: the declared parameters, then an int mask, then a
        // marker. Any set bit in the mask makes that parameter take its default.
        val localConstructor: Constructor<FeedItem> =
            constructorRef ?: FeedItem::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Date::class.java,
                Date::class.java,
                List::class.java,
                Enclosure::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // Example: with only id, title and link present, mask0 is 0xFFFFFFFB. Bits 3 to 11 stay
        // set, so description through subscriptionTitle take their defaults, which are null.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            link,
            description,
            content,
            author,
            published,
            updated,
            categories,
            enclosure,
            guid,
            subscriptionTitle,
            mask0,
            null,
        )
    }

    /**
     * The writer's own serializeNulls setting decides whether null optional properties and their
     * names are left out.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: FeedItem?,
    ) {
        // A null FeedItem is rejected here, not written as JSON null. Callers that need null
        // support must wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value_.content)
        writer.name("author")
        nullableStringAdapter.toJson(writer, value_.author)
        writer.name("published")
        nullableDateAdapter.toJson(writer, value_.published)
        writer.name("updated")
        nullableDateAdapter.toJson(writer, value_.updated)
        writer.name("categories")
        nullableListOfStringAdapter.toJson(writer, value_.categories)
        writer.name("enclosure")
        nullableEnclosureAdapter.toJson(writer, value_.enclosure)
        writer.name("guid")
        nullableStringAdapter.toJson(writer, value_.guid)
        writer.name("subscriptionTitle")
        nullableStringAdapter.toJson(writer, value_.subscriptionTitle)
        writer.endObject()
    }
}
