/*
 * Names the two feed formats with their lowercase strings; fromString matches case-insensitively,
 * so "RSS" gives RSS, and anything else throws IllegalArgumentException.
 */
package com.ralretia.parsing

/**
 * Type of feed format
 */
sealed class FeedType(val value: String) {
    data object RSS : FeedType("rss")
    data object Atom : FeedType("atom")

    companion object {
        fun fromString(value: String): FeedType {
            return when (value.lowercase()) {
                "rss" -> RSS
                "atom" -> Atom
                else -> throw IllegalArgumentException("Unknown feed type: $value")
            }
        }
    }
}
