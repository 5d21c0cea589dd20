package com.ralretia.converters

import androidx.room.TypeConverter
import com.ralretia.models.FeedItem
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date

/**
 * Type converter for List<FeedItem>
 */
class FeedItemListConverter {
    /**
     * The Kotlin reflection factory lets Moshi read and write Kotlin classes, and one instance is
     * reused for every call.
     */
    private val moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    private val adapter = moshi.adapter<List<FeedItem>>(
        Types.newParameterizedType(List::class.java, FeedItem::class.java)
    )

    @TypeConverter
    fun fromFeedItemList(value: List<FeedItem>?): String? {
        return value?.let { adapter.toJson(it) }
    }

    @TypeConverter
    fun toFeedItemList(value: String?): List<FeedItem>? {
        // A null column stays null, and JSON that is not a list of items throws JsonDataException.
        return value?.let { 
            adapter.fromJson(it)
        }
    }
}
