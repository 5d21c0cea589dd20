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
        .add(com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory())
        .build()

    private val adapter = moshi.adapter(List::class.java)

    @TypeConverter
    fun fromFeedItemList(value: List<com.ralretia.models.FeedItem>?): String? {
        return value?.let { adapter.toJson(it) }
    }

    @TypeConverter
    fun toFeedItemList(value: String?): List<com.ralretia.models.FeedItem>? {
        // A null column stays null, and as? gives null instead of throwing when the parsed JSON is
        // not a list.
        return value?.let { 
            @Suppress("UNCHECKED_CAST")
            adapter.fromJson(it) as? List<com.ralretia.models.FeedItem>
        }
    }
}
