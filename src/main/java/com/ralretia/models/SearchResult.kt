package com.ralretia.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.ralretia.converters.DateConverter
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * Unified representation of a search result for both articles and feeds.
 */
@JsonClass(generateAdapter = true)
@Entity(tableName = "search_results")
@TypeConverters(DateConverter::class)
@Parcelize
data class SearchResult(
    @PrimaryKey
    @Json(name = "id")
    val id: String,
    @Json(name = "type")
    val type: SearchResultType,
    @Json(name = "title")
    val title: String,
    @Json(name = "snippet")
    val snippet: String? = null,
    @Json(name = "link")
    val link: String? = null,
    @Json(name = "feedTitle")
    val feedTitle: String? = null,
    @Json(name = "published")
    val published: Date? = null,
    @Json(name = "score")
    val score: Double? = null
) : Parcelable
