/*
 * Describes one feed as a single immutable value that serves three roles: a Room row in the
 * "feeds" table, a Moshi JSON object through a generated adapter, and a Parcelable that can travel
 * in Android bundles. The registered type converters let Room store the Date fields and the nested
 * item list in the same row.
 */
package com.ralretia.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.ralretia.converters.DateConverter
import com.ralretia.converters.FeedItemListConverter
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * Only id, title and rawUrl lack defaults, so those are the only values a caller or JSON source
 * must supply. Each Json name equals its property name, and id is the row key, so saving a Feed
 * with an existing id targets the same row.
 */
@Parcelize
@Entity(tableName = "feeds")
@TypeConverters(DateConverter::class, FeedItemListConverter::class)
@JsonClass(generateAdapter = true)
data class Feed(
    @PrimaryKey val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "link") val link: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "language") val language: String? = null,
    @Json(name = "lastBuildDate") val lastBuildDate: Date? = null,
    @Json(name = "updated") val updated: Date? = null,
    @Json(name = "generator") val generator: String? = null,
    @Json(name = "ttl") val ttl: Int? = null,
    @Json(name = "items") val items: List<FeedItem> = emptyList(),
    @Json(name = "rawUrl") val rawUrl: String,
    @Json(name = "lastFetchedAt") val lastFetchedAt: Date? = null,
    @Json(name = "nextFetchAt") val nextFetchAt: Date? = null
) : Parcelable
