package com.ralretia.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase

import com.ralretia.converters.DateConverter
import com.ralretia.converters.FeedItemListConverter
import com.ralretia.converters.StringListConverter
import com.ralretia.database.daos.FeedItemDao
import com.ralretia.database.daos.SearchHistoryDao
import com.ralretia.database.daos.SubscriptionDao
import com.ralretia.database.entities.FeedItemEntity
import com.ralretia.database.entities.SearchHistoryEntity
import com.ralretia.database.entities.SubscriptionEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Room database for RSS Super application
 */
@Database(
    entities = [
        SubscriptionEntity::class,
        FeedItemEntity::class,
        SearchHistoryEntity::class
    ],
    version = 1,
    exportSchema = true
)
/**
 * These converters apply to every entity and DAO query in this database, for example Date
 * parameters in FeedItemDao.
 */
@TypeConverters(
    DateConverter::class,
    StringListConverter::class,
    FeedItemListConverter::class
)
abstract class RssDatabase : RoomDatabase() {
    
    abstract fun subscriptionDao(): SubscriptionDao
    abstract fun feedItemDao(): FeedItemDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    
    companion object {
        /**
         * Volatile makes the write inside synchronized visible to threads that take the lock-free
         * read.
         */
        @Volatile
        private var INSTANCE: RssDatabase? = null
        
        fun getDatabase(context: Context): RssDatabase {
            // The fast path reads the volatile INSTANCE without locking, and a caller that finds
            // it null takes the lock and builds the database unless another caller did first.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding on to an Activity or
                // other short-lived context.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    RssDatabase::class.java,
                    "rss_database"
                )
                .addCallback(DatabaseCallback())
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
    
    /**
     * Database callback for schema initialization
     */
    private class DatabaseCallback : RoomDatabase.Callback() {
        /**
         * This runs only when the database file is first created, and the table is created on the
         * IO dispatcher only if INSTANCE is already set.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            INSTANCE?.let {
                CoroutineScope(Dispatchers.IO).launch {
                    // Create FTS table after database creation
                    createFTSVirtualTable(db)
                }
            }
        }
        
        /**
         * This runs on every open, so IF NOT EXISTS turns repeat calls into a no-op.
         */
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            // Ensure FTS table exists
            createFTSVirtualTable(db)
        }
        
        /**
         * This is an FTS4 table with external content: the text is read from feed_items, so the
         * column names must match columns there.
         */
        private fun createFTSVirtualTable(db: SupportSQLiteDatabase) {
            db.execSQL("""
                CREATE VIRTUAL TABLE IF NOT EXISTS feed_items_fts USING fts4(
                    title,
                    description,
                    content,
                    author,
                    content='feed_items'
                )
            """.trimIndent())
        }
    }
}
