package com.ralretia.models

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * A feed the user follows. fetchInterval, createdAt and updatedAt have no defaults, so JSON lacking
 * any of them fails to parse.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class FeedSubscription(
    @Json(name = "id") val id: String,
    @Json(name = "url") val url: String,
    @Json(name = "title") val title: String,
    @Json(name = "category") val category: String? = null,
    @Json(name = "enabled") val enabled: Boolean = true,
    @Json(name = "fetchInterval") val fetchInterval: Long,
    @Json(name = "createdAt") val createdAt: Date,
    @Json(name = "updatedAt") val updatedAt: Date,
    @Json(name = "lastFetchedAt") val lastFetchedAt: Date? = null,
    @Json(name = "nextFetchAt") val nextFetchAt: Date? = null,
    @Json(name = "error") val error: String? = null,
    @Json(name = "httpAuth") val httpAuth: HttpAuth? = null
) : Parcelable
