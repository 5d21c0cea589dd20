package com.ralretia.converters

import androidx.room.TypeConverter

/**
 * Type converter for List<FeedItem>
 */
class FeedItemListConverter {
    /**
     * The Kotlin reflection factory lets Moshi read and write Kotlin classes, and one instance is
     * reused for every call.
     */
    private val moshi = com.squareup.moshi.Moshi.Builder()
        .add(java.util.Date::class.java, com.squareup.moshi.adapters.Rfc3339DateJsonAdapter())
        .add(com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory())
        .build()

    private val adapter = moshi.adapter<List<com.ralretia.models.FeedItem>>(
        com.squareup.moshi.Types.newParameterizedType(List::class.java, com.ralretia.models.FeedItem::class.java)
    )

    @TypeConverter
    fun fromFeedItemList(value: List<com.ralretia.models.FeedItem>?): String? {
        return value?.let { adapter.toJson(it) }
    }

    @TypeConverter
    fun toFeedItemList(value: String?): List<com.ralretia.models.FeedItem>? {
        // A null column stays null, and JSON that is not a list of items throws JsonDataException.
        return value?.let { 
            adapter.fromJson(it)
        }
    }
}
