/*
 * Stores and queries the search_history table: reads return Flows ordered newest first by
 * timestamp, and writes are suspend calls that report row ids or affected-row counts. Inserts
 * ignore conflicts rather than overwrite, so an existing entry keeps its stored values.
 */
package com.ralretia.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.ralretia.database.entities.SearchHistoryEntity

import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for SearchHistory operations
 */
@Dao
interface SearchHistoryDao {
    
    @Query("SELECT * FROM search_history ORDER BY timestamp DESC")
    fun getAllSearchHistory(): Flow<List<SearchHistoryEntity>>
    
    @Query("SELECT * FROM search_history WHERE id = :id")
    suspend fun getSearchHistoryById(id: String): SearchHistoryEntity?
    
    @Query("SELECT * FROM search_history WHERE query LIKE '%' || :query || '%' ORDER BY timestamp DESC")
    fun searchHistory(query: String): Flow<List<SearchHistoryEntity>>
    
    /**
     * SQLite treats a negative limit as no limit, so -1 returns every entry, while 0 returns none.
     */
    @Query("SELECT * FROM search_history ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentSearches(limit: Int): Flow<List<SearchHistoryEntity>>
    
    /**
     * On a conflict the existing row is left unchanged and -1 is returned instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSearchHistory(search: SearchHistoryEntity): Long
    
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSearchHistories(searches: List<SearchHistoryEntity>): List<Long>
    
    @Update
    suspend fun updateSearchHistory(search: SearchHistoryEntity): Int
    
    @Delete
    suspend fun deleteSearchHistory(search: SearchHistoryEntity): Int
    
    @Query("DELETE FROM search_history WHERE id = :id")
    suspend fun deleteSearchHistoryById(id: String): Int
    
    @Query("DELETE FROM search_history")
    suspend fun deleteAllSearchHistory(): Int
    
    /**
     * The comparison is strict: with a cutoff of 5000, an entry at 4999 is deleted and one at 5000
     * is kept; the number of deleted rows is returned.
     */
    @Query("DELETE FROM search_history WHERE timestamp < :timestamp")
    suspend fun deleteSearchHistoryOlderThan(timestamp: Long): Int
    
    @Query("SELECT COUNT(*) FROM search_history")
    fun getSearchHistoryCount(): Flow<Int>
}
