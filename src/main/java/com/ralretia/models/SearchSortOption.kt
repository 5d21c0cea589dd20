package com.ralretia.models

import com.squareup.moshi.Json

sealed class SearchSortOption(val value: String) {
    @Json(name = "relevance")
    data object RELEVANCE : SearchSortOption("relevance")
    @Json(name = "date_desc")
    data object DATE_DESC : SearchSortOption("date_desc")
    @Json(name = "date_asc")
    data object DATE_ASC : SearchSortOption("date_asc")
    @Json(name = "title_asc")
    data object TITLE_ASC : SearchSortOption("title_asc")
    @Json(name = "title_desc")
    data object TITLE_DESC : SearchSortOption("title_desc")
    @Json(name = "feed_asc")
    data object FEED_ASC : SearchSortOption("feed_asc")
    @Json(name = "feed_desc")
    data object FEED_DESC : SearchSortOption("feed_desc")
}
