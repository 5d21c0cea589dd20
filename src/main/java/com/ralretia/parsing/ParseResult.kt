package com.ralretia.parsing

import com.ralretia.models.Feed

/**
 * Result of parsing a feed
 */
data class ParseResult(
    val feedType: FeedType,
    val feed: Feed,
)
