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
import kotlinx.parcelize.RawValue

/**
 * Filters and sort order for a search
 */
@Parcelize
@Entity(tableName = "search_filters")
@TypeConverters(DateConverter::class, StringListConverter::class)
@JsonClass(generateAdapter = true)
data class SearchFilters(
    @PrimaryKey
    val id: String = "default",
    @Json(name = "dateFrom") val dateFrom: Date? = null,
    @Json(name = "dateTo") val dateTo: Date? = null,
    @Json(name = "feedIds") val feedIds: List<String>? = null,
    @Json(name = "authors") val authors: List<String>? = null,
    @Json(name = "contentType") val contentType: @RawValue ContentType? = null,
    @Json(name = "sortOption") val sortOption: @RawValue SearchSortOption = SearchSortOption.RELEVANCE
) : Parcelable
