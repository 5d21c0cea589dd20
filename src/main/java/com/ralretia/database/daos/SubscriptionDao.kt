/*
 * Reads and writes the subscriptions table, with Flows for lists and counts and suspend calls for
 * lookups, writes and fetch-state updates. Recording a fetch time also clears error, while errors
 * and next-fetch times are each set on their own by id.
 */
package com.ralretia.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.ralretia.database.entities.SubscriptionEntity

import java.util.Date

import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for Subscription operations
 */
@Dao
interface SubscriptionDao {
    
    @Query("SELECT * FROM subscriptions ORDER BY title ASC")
    fun getAllSubscriptions(): Flow<List<SubscriptionEntity>>
    
    @Query("SELECT * FROM subscriptions WHERE id = :id")
    suspend fun getSubscriptionById(id: String): SubscriptionEntity?
    
    @Query("SELECT * FROM subscriptions WHERE url = :url")
    suspend fun getSubscriptionByUrl(url: String): SubscriptionEntity?
    
    @Query("SELECT * FROM subscriptions WHERE enabled = 1 ORDER BY title ASC")
    fun getEnabledSubscriptions(): Flow<List<SubscriptionEntity>>
    
    @Query("SELECT * FROM subscriptions WHERE category = :category ORDER BY title ASC")
    fun getSubscriptionsByCategory(category: String): Flow<List<SubscriptionEntity>>
    
    /**
     * REPLACE deletes any row with the same primary key before inserting the new one and returns
     * the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubscription(subscription: SubscriptionEntity): Long
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubscriptions(subscriptions: List<SubscriptionEntity>): List<Long>
    
    @Update
    suspend fun updateSubscription(subscription: SubscriptionEntity): Int
    
    @Delete
    suspend fun deleteSubscription(subscription: SubscriptionEntity): Int
    
    @Query("DELETE FROM subscriptions WHERE id = :id")
    suspend fun deleteSubscriptionById(id: String): Int
    
    @Query("SELECT COUNT(*) FROM subscriptions")
    fun getSubscriptionCount(): Flow<Int>
    
    /**
     * Setting lastFetchedAt also sets error to NULL, so a successful fetch clears an earlier
     * failure without a separate updateError call; nothing is returned, so an unknown id changes
     * no row without the caller being told.
     */
    @Query("UPDATE subscriptions SET lastFetchedAt = :lastFetchedAt, error = NULL WHERE id = :id")
    suspend fun updateLastFetchedAt(id: String, lastFetchedAt: Date)
    
    /**
     * Passing null clears the stored error; lastFetchedAt and nextFetchAt are left as they are.
     */
    @Query("UPDATE subscriptions SET error = :error WHERE id = :id")
    suspend fun updateError(id: String, error: String?)
    
    /**
     * nextFetchAt is stored as epoch milliseconds through DateConverter; error and lastFetchedAt
     * are not touched.
     */
    @Query("UPDATE subscriptions SET nextFetchAt = :nextFetchAt WHERE id = :id")
    suspend fun updateNextFetchAt(id: String, nextFetchAt: Date)
}
