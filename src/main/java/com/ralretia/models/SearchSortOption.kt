/*
 * Lists the sort orders a search can ask for; each constant carries the same lowercase string as
 * its value property and as the name Moshi reads and writes in JSON.
 */
package com.ralretia.models

import com.squareup.moshi.Json

enum class SearchSortOption(val value: String) {
    @Json(name = "relevance")
    RELEVANCE("relevance"),
    @Json(name = "date_desc")
    DATE_DESC("date_desc"),
    @Json(name = "date_asc")
    DATE_ASC("date_asc"),
    @Json(name = "title_asc")
    TITLE_ASC("title_asc"),
    @Json(name = "title_desc")
    TITLE_DESC("title_desc"),
    @Json(name = "feed_asc")
    FEED_ASC("feed_asc"),
    @Json(name = "feed_desc")
    FEED_DESC("feed_desc")
}
