/*
 * Lists four font sizes; each maps to JSON as the same lowercase string it stores in value.
 */
package com.ralretia.models

import com.squareup.moshi.Json

enum class FontSize(
  val value: String,
) {
  @Json(name = "small")
  SMALL(value = "small"),

  @Json(name = "medium")
  MEDIUM(value = "medium"),

  @Json(name = "large")
  LARGE(value = "large"),

  @Json(name = "xlarge")
  XLARGE(value = "xlarge")
}
