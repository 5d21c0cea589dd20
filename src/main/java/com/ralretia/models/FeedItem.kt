package com.ralretia.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.ralretia.converters.DateConverter
import com.ralretia.converters.StringListConverter
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * Represents a feed item.
 * Stored with Room and serialized with Moshi JSON.
 */
@JsonClass(generateAdapter = true)
@Parcelize
@Entity(tableName = "feed_items")
@TypeConverters(DateConverter::class, StringListConverter::class)
data class FeedItem(
    @PrimaryKey
    val id: String,
    
    @Json(name = "title")
    val title: String,
    
    @Json(name = "link")
    val link: String? = null,
    
    @Json(name = "description")
    val description: String? = null,
    
    @Json(name = "content")
    val content: String? = null,
    
    @Json(name = "author")
    val author: String? = null,
    
    @Json(name = "published")
    val published: Date? = null,
    
    @Json(name = "updated")
    val updated: Date? = null,
    
    @Json(name = "categories")
    val categories: List<String>? = null,
    
    @Json(name = "enclosure")
    val enclosure: Enclosure? = null,
    
    @Json(name = "guid")
    val guid: String? = null,
    
    @Json(name = "subscriptionTitle")
    val subscriptionTitle: String? = null
) : Parcelable
