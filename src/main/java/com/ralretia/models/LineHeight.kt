package com.ralretia.models

import com.squareup.moshi.Json

/**
 * Article line height.
 */
sealed class LineHeight(val value: String) {
    /**
     * Each JSON name equals the object's value string; keep them matching.
     */
    @Json(name = "normal")
    data object NORMAL : LineHeight("normal")

    @Json(name = "relaxed")
    data object RELAXED : LineHeight("relaxed")

    @Json(name = "loose")
    data object LOOSE : LineHeight("loose")
}
