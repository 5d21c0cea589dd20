package com.ralretia.parsing

/**
 * Errors that can occur during feed parsing
 */
sealed class FeedParsingError : Exception() {
    /**
     * Neither case carries data, so each is a single shared instance.
     */
    data object UnsupportedFeedType : FeedParsingError()
    data object MalformedXml : FeedParsingError()
}
