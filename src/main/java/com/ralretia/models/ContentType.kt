package com.ralretia.models

import com.squareup.moshi.Json

/**
 * Each object's value string matches its Json name.
 */
sealed class ContentType(val value: String) {
    @Json(name = "article")
    data object ARTICLE : ContentType("article")
    
    @Json(name = "audio")
    data object AUDIO : ContentType("audio")
    
    @Json(name = "video")
    data object VIDEO : ContentType("video")
}
