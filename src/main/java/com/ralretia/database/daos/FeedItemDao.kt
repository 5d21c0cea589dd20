/*
 * Reads and writes the feed_items table: list and count queries return Flows that emit again
 * whenever the table changes, while lookups, inserts, updates and deletes are suspend calls. Date
 * arguments go through DateConverter, so published is compared and sorted as epoch milliseconds.
 */
package com.ralretia.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.ralretia.database.entities.FeedItemEntity

import java.util.Date

import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for FeedItem operations
 */
@Dao
interface FeedItemDao {
    
    @Query("SELECT * FROM feed_items WHERE subscriptionId = :subscriptionId ORDER BY published DESC")
    fun getItemsBySubscription(subscriptionId: String): Flow<List<FeedItemEntity>>
    
    /**
     * Room expands the list into one bind parameter per id; an empty list gives IN (), which
     * matches no rows, so the Flow emits an empty list.
     */
    @Query("SELECT * FROM feed_items WHERE subscriptionId IN (:subscriptionIds) ORDER BY published DESC")
    fun getItemsBySubscriptions(subscriptionIds: List<String>): Flow<List<FeedItemEntity>>
    
    @Query("SELECT * FROM feed_items WHERE id = :id")
    suspend fun getItemById(id: String): FeedItemEntity?
    
    @Query("SELECT * FROM feed_items WHERE isRead = 0 ORDER BY published DESC")
    fun getUnreadItems(): Flow<List<FeedItemEntity>>
    
    @Query("SELECT * FROM feed_items WHERE isStarred = 1 ORDER BY published DESC")
    fun getStarredItems(): Flow<List<FeedItemEntity>>
    
    /**
     * The comparison is strict: for a date of 1000 ms, an item published at 1000 is left out and
     * one at 1001 is returned.
     */
    @Query("SELECT * FROM feed_items WHERE published > :date ORDER BY published DESC")
    fun getItemsAfterDate(date: Date): Flow<List<FeedItemEntity>>
    
    @Query("SELECT * FROM feed_items WHERE subscriptionId = :subscriptionId AND published > :date ORDER BY published DESC")
    fun getSubscriptionItemsAfterDate(subscriptionId: String, date: Date): Flow<List<FeedItemEntity>>
    
    /**
     * REPLACE deletes any row with the same primary key and inserts the new one, so re-inserting a
     * fetched item overwrites its isRead and isStarred values with those in the entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: FeedItemEntity): Long
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<FeedItemEntity>): List<Long>
    
    @Update
    suspend fun updateItem(item: FeedItemEntity): Int
    
    @Delete
    suspend fun deleteItem(item: FeedItemEntity): Int
    
    @Query("DELETE FROM feed_items WHERE id = :id")
    suspend fun deleteItemById(id: String): Int
    
    @Query("DELETE FROM feed_items WHERE subscriptionId = :subscriptionId")
    suspend fun deleteItemsBySubscription(subscriptionId: String): Int
    
    /**
     * Each mark call returns the number of rows changed: 1 for an existing id, 0 for an unknown
     * one.
     */
    @Query("UPDATE feed_items SET isRead = 1 WHERE id = :id")
    suspend fun markAsRead(id: String): Int
    
    @Query("UPDATE feed_items SET isRead = 0 WHERE id = :id")
    suspend fun markAsUnread(id: String): Int
    
    @Query("UPDATE feed_items SET isStarred = 1 WHERE id = :id")
    suspend fun markAsStarred(id: String): Int
    
    @Query("UPDATE feed_items SET isStarred = 0 WHERE id = :id")
    suspend fun markAsUnstarred(id: String): Int
    
    @Query("UPDATE feed_items SET isRead = 1 WHERE subscriptionId = :subscriptionId")
    suspend fun markAllAsRead(subscriptionId: String): Int
    
    /**
     * offset counts rows to skip, so the third page of 20 rows uses limit 20 and offset 40.
     */
    @Query("SELECT * FROM feed_items WHERE subscriptionId = :subscriptionId LIMIT :limit OFFSET :offset")
    suspend fun getItemsPaginated(subscriptionId: String, limit: Int, offset: Int): List<FeedItemEntity>
    
    /**
     * COUNT always yields one row, so the Flow emits 0 when the subscription has no unread items
     * or no items at all.
     */
    @Query("SELECT COUNT(*) FROM feed_items WHERE subscriptionId = :subscriptionId AND isRead = 0")
    fun getUnreadCount(subscriptionId: String): Flow<Int>
    
    @Query("SELECT COUNT(*) FROM feed_items WHERE isRead = 0")
    fun getTotalUnreadCount(): Flow<Int>
}
