package com.ralretia.models

import com.squareup.moshi.Json

/**
 * Type of search result.
 */
enum class SearchResultType {
    /**
     * Wire values are lowercase; renaming constants leaves the JSON unchanged.
     */
    @Json(name = "article")
    ARTICLE,

    @Json(name = "feed")
    FEED
}
