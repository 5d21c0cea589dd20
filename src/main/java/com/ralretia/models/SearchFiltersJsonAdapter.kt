/*
 * Converts SearchFilters to and from a JSON object with seven keys, delegating each field to an
 * adapter obtained from the Moshi instance passed in. Reading records which keys appeared in a bit
 * mask. When all seven keys appear, the primary constructor is called directly; otherwise a
 * reflective constructor that takes the mask fills in the data class defaults for the missing
 * keys. That constructor is looked up once and cached in a volatile field shared by later calls.
 * Writing emits the keys in one fixed order.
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

class SearchFiltersJsonAdapter(moshi: Moshi) : JsonAdapter<SearchFilters>() {
    /**
     * The position of each name here is what selectName returns, so this order must match the
     * numbered branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "dateFrom", "dateTo", "feedIds", "authors", "contentType", "sortOption")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(), "dateFrom")
    /**
     * One adapter serves both feedIds and authors because both fields have the same List<String>
     * type.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "feedIds")
    private val nullableContentTypeAdapter: JsonAdapter<ContentType?> = moshi.adapter(ContentType::class.java, emptySet(), "contentType")
    private val searchSortOptionAdapter: JsonAdapter<SearchSortOption> = moshi.adapter(SearchSortOption::class.java, emptySet(), "sortOption")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("SearchFilters").append(')')
    }

    @Volatile private var constructorRef: Constructor<SearchFilters>? = null
    override fun fromJson(reader: JsonReader): SearchFilters {
        var id: String? = null
        var dateFrom: Date? = null
        var dateTo: Date? = null
        var feedIds: List<String>? = null
        var authors: List<String>? = null
        var contentType: ContentType? = null
        var sortOption: SearchSortOption? = null

        // Each of the seven low bits starts set and is cleared when its key is read. For example,
        // JSON holding only id and sortOption clears 0x1 and 0x40, leaving 0xFFFFFFBE.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // id is non-null in the class, so an explicit JSON null fails here instead of
                    // falling back to the default.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    dateFrom = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    dateTo = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    feedIds = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    authors = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    contentType = nullableContentTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    // As with id, a JSON null for sortOption throws, while an absent key later
                    // takes the default.
                    sortOption = searchSortOptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sortOption", "sortOption", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // An unknown key has its name and value skipped, so extra keys in the input
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0x7f.inv() means all seven low bits were cleared, so every key was present and no
        // defaults are needed.
        return if (mask0 == 0x7f.inv()) {
            // All parameters must be present and have non-default values
            SearchFilters(
                id = id as String,
                dateFrom = dateFrom,
                dateTo = dateTo,
                feedIds = feedIds,
                authors = authors,
                contentType = contentType,
                sortOption = sortOption as SearchSortOption
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor once we know some fields will be
            // absent in the result
            val localConstructor: Constructor<SearchFilters> =
                constructorRef ?: SearchFilters::class.java.getDeclaredConstructor(
                    String::class.java, Date::class.java, Date::class.java, List::class.java,
                    List::class.java, ContentType::class.java, SearchSortOption::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // Set bits in mask0 mark absent keys, whose arguments are replaced by the class
            // defaults. A missing sortOption becomes RELEVANCE, and a missing id becomes
            // "default".
            localConstructor.newInstance(
                id,
                dateFrom,
                dateTo,
                feedIds,
                authors,
                contentType,
                sortOption,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * This adapter accepts only non-null values, so a null value throws.
     */
    override fun toJson(writer: JsonWriter, value_: SearchFilters?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("dateFrom")
        nullableDateAdapter.toJson(writer, value_.dateFrom)
        writer.name("dateTo")
        nullableDateAdapter.toJson(writer, value_.dateTo)
        writer.name("feedIds")
        nullableListOfStringAdapter.toJson(writer, value_.feedIds)
        writer.name("authors")
        nullableListOfStringAdapter.toJson(writer, value_.authors)
        writer.name("contentType")
        nullableContentTypeAdapter.toJson(writer, value_.contentType)
        writer.name("sortOption")
        searchSortOptionAdapter.toJson(writer, value_.sortOption)
        writer.endObject()
    }
}
