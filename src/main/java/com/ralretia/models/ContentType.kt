package com.ralretia.models

import com.squareup.moshi.Json

/**
 * Each constant's value string matches its Json name.
 */
enum class ContentType(val value: String) {
    @Json(name = "article")
    ARTICLE("article"),
    
    @Json(name = "audio")
    AUDIO("audio"),
    
    @Json(name = "video")
    VIDEO("video")
}
