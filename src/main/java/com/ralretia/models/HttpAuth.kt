package com.ralretia.models

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * HTTP authentication credentials for feed subscriptions.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class HttpAuth(
  @Json(name = "username") val username: String,
  @Json(name = "password") val password: String,
) : Parcelable
