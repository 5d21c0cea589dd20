package com.ralretia.models

import com.squareup.moshi.Json

/**
 * Article line height.
 */
enum class LineHeight(val value: String) {
    /**
     * Each JSON name equals the constant's value string; keep them matching.
     */
    @Json(name = "normal")
    NORMAL("normal"),

    @Json(name = "relaxed")
    RELAXED("relaxed"),

    @Json(name = "loose")
    LOOSE("loose")
}
