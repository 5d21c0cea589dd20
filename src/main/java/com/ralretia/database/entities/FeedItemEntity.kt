package com.ralretia.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A stored feed item; feed_items_fts reads title, description, content and author from this table.
 */
@Entity(tableName = "feed_items")
data class FeedItemEntity(
    @PrimaryKey
    val id: String,
    val subscriptionId: String,
    val title: String,
    val description: String? = null,
    val content: String? = null,
    val author: String? = null,
    val published: Date? = null,
    val isRead: Boolean = false,
    val isStarred: Boolean = false
)
