package com.ralretia.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A past search; timestamp is epoch milliseconds.
 */
@Entity(tableName = "search_history")
data class SearchHistoryEntity(
    @PrimaryKey
    val id: String,
    val query: String,
    val timestamp: Long
)
