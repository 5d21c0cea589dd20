package com.ralretia.models

import com.squareup.moshi.Json

sealed class FontSize(
  val value: String,
) {
  @Json(name = "small")
  data object SMALL : FontSize(value = "small")

  @Json(name = "medium")
  data object MEDIUM : FontSize(value = "medium")

  @Json(name = "large")
  data object LARGE : FontSize(value = "large")

  @Json(name = "xlarge")
  data object XLARGE : FontSize(value = "xlarge")
}
