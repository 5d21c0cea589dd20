/*
 * Exercises the Room database under Robolectric through its subscription, feed-item and
 * search-history DAOs. Each test writes rows, then reads them back through queries and Flows,
 * checking sort order, filters, insert conflicts and the row counts that update and delete calls
 * return. All tests share the single instance from getDatabase, so the After hook empties every
 * table between tests.
 */
package com.ralretia.database

import com.ralretia.database.entities.FeedItemEntity
import com.ralretia.database.entities.SearchHistoryEntity
import com.ralretia.database.entities.SubscriptionEntity
import com.ralretia.models.HttpAuth
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RssDatabaseTest {
    /**
     * getDatabase hands back the same instance on later calls, as the first test asserts.
     */
    private val db = RssDatabase.getDatabase(RuntimeEnvironment.getApplication())

    @After
    fun clear() = runBlocking(Dispatchers.IO) { db.clearAllTables() }

    private fun sub(id: String, title: String, category: String? = null, enabled: Boolean = true) =
        SubscriptionEntity(id, "https://$id.example/feed", title, category, enabled, createdAt = Date(1), updatedAt = Date(2))

    /**
     * A null published leaves the item undated, which the date-filtered queries below depend on.
     */
    private fun item(id: String, sub: String, published: Long?) =
        FeedItemEntity(id, sub, "T$id", "d", "c", "a", published?.let { Date(it) })

    @Test
    fun opensOneDatabaseWithFtsTable() = runBlocking {
        assertSame(db, RssDatabase.getDatabase(RuntimeEnvironment.getApplication()))
        assertEquals(0, db.subscriptionDao().getSubscriptionCount().first())
        assertEquals("rss_database", db.openHelper.databaseName)
        // Finding feed_items_fts in sqlite_master shows the full-text table is created along with
        // the database.
        db.query("SELECT name FROM sqlite_master WHERE name = ?", arrayOf("feed_items_fts")).use {
            assertTrue(it.moveToFirst())
        }
    }

    @Test
    fun subscriptionQueries() = runBlocking {
        val dao = db.subscriptionDao()
        dao.insertSubscription(sub("b", "Beta", "news"))
        dao.insertSubscriptions(listOf(sub("a", "alpha", "news", enabled = false), sub("c", "Alpha")))
        assertEquals("Beta", dao.getSubscriptionById("b")?.title)
        assertEquals("c", dao.getSubscriptionByUrl("https://c.example/feed")?.id)
        assertNull(dao.getSubscriptionById("zz"))
        // The order c, b, a matches the titles Alpha, Beta, alpha sorted by byte value, where
        // uppercase comes before lowercase; a is missing from enabled, and c is missing from news.
        assertEquals(listOf("c", "b", "a"), dao.getAllSubscriptions().first().map { it.id })
        assertEquals(listOf("c", "b"), dao.getEnabledSubscriptions().first().map { it.id })
        assertEquals(listOf("b", "a"), dao.getSubscriptionsByCategory("news").first().map { it.id })

        // Inserting an existing id replaces the whole row, so b's title becomes Zed.
        dao.insertSubscription(sub("b", "Zed"))
        assertEquals("Zed", dao.getSubscriptionById("b")?.title)
        // updateSubscription returns the number of rows changed: 1 for a, and 0 for q, which was
        // never inserted.
        assertEquals(1, dao.updateSubscription(sub("a", "Aa").copy(error = "e")))
        assertEquals(0, dao.updateSubscription(sub("q", "Q")))

        // error was set to "e" just above, yet it reads null after these two calls, so one of them
        // clears it. updateError then sets it without touching lastFetchedAt.
        dao.updateNextFetchAt("a", Date(50))
        dao.updateLastFetchedAt("a", Date(40))
        var a = dao.getSubscriptionById("a")!!
        assertEquals(Date(40), a.lastFetchedAt)
        assertEquals(Date(50), a.nextFetchAt)
        assertNull(a.error)
        dao.updateError("a", "timeout")
        a = dao.getSubscriptionById("a")!!
        assertEquals("timeout", a.error)
        assertEquals(Date(40), a.lastFetchedAt)

        // fromHttpAuth copies the credentials onto the entity and toHttpAuth rebuilds them. A
        // username without a password gives null, and fromHttpAuth(null) clears the password.
        val auth = HttpAuth("user", "pw")
        dao.updateSubscription(a.fromHttpAuth(auth))
        assertEquals(auth, dao.getSubscriptionById("a")!!.toHttpAuth())
        assertNull(a.toHttpAuth())
        assertNull(a.copy(httpAuthUsername = "user").toHttpAuth())
        assertNull(a.fromHttpAuth(auth).fromHttpAuth(null).httpAuthPassword)

        assertEquals(3, dao.getSubscriptionCount().first())
        // Deleting b a second time matches nothing and returns 0, leaving only c.
        assertEquals(1, dao.deleteSubscription(a))
        assertEquals(1, dao.deleteSubscriptionById("b"))
        assertEquals(0, dao.deleteSubscriptionById("b"))
        assertEquals(1, dao.getSubscriptionCount().first())
    }

    @Test
    fun feedItemQueries() = runBlocking {
        val dao = db.feedItemDao()
        // Items 1 and 2 belong to s1 with published 100 and 300, item 3 to s2 at 200, and item 4
        // to s3 with no date.
        dao.insertItem(item("1", "s1", 100))
        dao.insertItems(listOf(item("2", "s1", 300), item("3", "s2", 200), item("4", "s3", null)))
        // Lists come newest first, so s1 and s2 together give 2 (300), 3 (200), 1 (100); an empty
        // id list gives an empty result.
        assertEquals(listOf("2", "1"), dao.getItemsBySubscription("s1").first().map { it.id })
        assertEquals(listOf("2", "3", "1"), dao.getItemsBySubscriptions(listOf("s1", "s2")).first().map { it.id })
        assertEquals(emptyList<FeedItemEntity>(), dao.getItemsBySubscriptions(emptyList()).first())
        assertEquals(item("3", "s2", 200), dao.getItemById("3"))
        // The cutoff is exclusive: item 1, published exactly at 100, is left out, and undated item
        // 4 never matches.
        assertEquals(listOf("2", "3"), dao.getItemsAfterDate(Date(100)).first().map { it.id })
        assertEquals(listOf("2"), dao.getSubscriptionItemsAfterDate("s1", Date(100)).first().map { it.id })

        assertEquals(1, dao.markAsRead("1"))
        assertEquals(0, dao.markAsRead("nope"))
        assertEquals(1, dao.markAsStarred("3"))
        assertEquals(listOf("2", "3", "4"), dao.getUnreadItems().first().map { it.id })
        assertEquals(listOf("3"), dao.getStarredItems().first().map { it.id })
        // With 1 read, only 2 is unread in s1, while 2, 3 and 4 are unread overall.
        assertEquals(1, dao.getUnreadCount("s1").first())
        assertEquals(3, dao.getTotalUnreadCount().first())
        assertEquals(1, dao.markAsUnread("1"))
        assertEquals(1, dao.markAsUnstarred("3"))
        assertEquals(emptyList<FeedItemEntity>(), dao.getStarredItems().first())
        // Both s1 rows change because 1 was just marked unread again.
        assertEquals(2, dao.markAllAsRead("s1"))
        assertEquals(0, dao.getUnreadCount("s1").first())

        // Re-inserting item 1 replaces the row, so its read flag drops back to the default false.
        dao.insertItem(item("1", "s1", 100))
        assertEquals(false, dao.getItemById("1")!!.isRead)
        assertEquals(1, dao.updateItem(item("1", "s1", 100).copy(isStarred = true)))
        assertEquals(true, dao.getItemById("1")!!.isStarred)

        // Items 5 to 9 bring s1 to seven rows. Pages of two at offsets 0, 2, 4 and 6 hold 2, 2, 2
        // and 1 items, and no item appears twice.
        dao.insertItems((5..9).map { item("$it", "s1", it.toLong()) })
        assertEquals(7, dao.getItemsPaginated("s1", 100, 0).size)
        val pages = (0..3).map { dao.getItemsPaginated("s1", 2, it * 2).map { e -> e.id } }
        assertEquals(listOf(2, 2, 2, 1), pages.map { it.size })
        assertEquals(7, pages.flatten().toSet().size)

        assertEquals(1, dao.deleteItem(item("3", "s2", 200)))
        assertEquals(1, dao.deleteItemById("4"))
        assertEquals(7, dao.deleteItemsBySubscription("s1"))
        assertNull(dao.getItemById("1"))
    }

    @Test
    fun searchHistoryQueries() = runBlocking {
        val dao = db.searchHistoryDao()
        // Insert returns the new row id, or -1 when the id already exists, in which case the old
        // row is kept rather than replaced.
        assertTrue(dao.insertSearchHistory(SearchHistoryEntity("1", "kotlin flow", 100)) > 0)
        assertEquals(-1L, dao.insertSearchHistory(SearchHistoryEntity("1", "other", 999)))
        assertEquals("kotlin flow", dao.getSearchHistoryById("1")?.query)
        // Only the duplicate id 1 in the batch gets -1; ids 2 and 3 are inserted.
        val ids = dao.insertSearchHistories(listOf(SearchHistoryEntity("2", "room", 200), SearchHistoryEntity("1", "x", 1), SearchHistoryEntity("3", "Flowers", 300)))
        assertEquals(-1L, ids[1])
        assertEquals(listOf("3", "2", "1"), dao.getAllSearchHistory().first().map { it.id })
        // Matching ignores case, so "Flowers" matches "flow", and results stay newest first.
        assertEquals(listOf("3", "1"), dao.searchHistory("flow").first().map { it.id })
        assertEquals(listOf("3", "2"), dao.getRecentSearches(2).first().map { it.id })
        // A negative limit returns every row.
        assertEquals(3, dao.getRecentSearches(-1).first().size)

        assertEquals(1, dao.updateSearchHistory(SearchHistoryEntity("2", "rooms", 250)))
        assertEquals("rooms", dao.getSearchHistoryById("2")?.query)
        // The cutoff is exclusive: only 1 (timestamp 100) is removed, while 2, just updated to
        // 250, stays.
        assertEquals(1, dao.deleteSearchHistoryOlderThan(250))
        assertEquals(listOf("3", "2"), dao.getAllSearchHistory().first().map { it.id })
        assertEquals(1, dao.deleteSearchHistory(SearchHistoryEntity("2", "rooms", 250)))
        assertEquals(0, dao.deleteSearchHistoryById("2"))
        assertEquals(1, dao.getSearchHistoryCount().first())
        assertEquals(1, dao.deleteAllSearchHistory())
        assertEquals(0, dao.getSearchHistoryCount().first())
    }
}
