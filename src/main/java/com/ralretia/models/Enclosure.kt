/*
 * Describes an attachment by url, type and optional length, converted to JSON by Moshi and
 * passable as a Parcelable.
 */
package com.ralretia.models

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class Enclosure(
    @Json(name = "url") val url: String,
    @Json(name = "type") val type: String,
    @Json(name = "length") val length: Long? = null
) : Parcelable
