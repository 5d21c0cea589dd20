/*
 * Defines the Room row for a feed subscription, kept unique by url, and converts its two
 * credential columns to and from an HttpAuth value.
 */
package com.ralretia.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.ralretia.models.HttpAuth
import java.util.Date

@Entity(
    tableName = "subscriptions",
    indices = [Index(value = ["url"], unique = true)]
)
data class SubscriptionEntity(
    @PrimaryKey
    val id: String,
    val url: String,
    val title: String,
    val category: String? = null,
    val enabled: Boolean = true,
    val fetchInterval: Long = 3600000L, // 1 hour in milliseconds
    val createdAt: Date,
    val updatedAt: Date,
    val lastFetchedAt: Date? = null,
    val nextFetchAt: Date? = null,
    val error: String? = null,
    // HTTP auth fields (stored as separate columns)
    val httpAuthUsername: String? = null,
    val httpAuthPassword: String? = null
) {
    /**
     * Yields credentials only when both columns are set; a username without a password gives null.
     */
    fun toHttpAuth(): HttpAuth? {
        return if (httpAuthUsername != null && httpAuthPassword != null) {
            HttpAuth(httpAuthUsername, httpAuthPassword)
        } else {
            null
        }
    }

    /**
     * Returns a changed copy instead of mutating this row; passing null clears both columns.
     */
    fun fromHttpAuth(auth: HttpAuth?): SubscriptionEntity {
        return copy(
            httpAuthUsername = auth?.username,
            httpAuthPassword = auth?.password
        )
    }
}
