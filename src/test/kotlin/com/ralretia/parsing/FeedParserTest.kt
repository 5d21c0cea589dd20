/*
 * Feeds RSS 2.0, RSS 1.0 (RDF) and Atom documents to FeedParser.parse and checks the ParseResult.
 * The checks cover the detected FeedType, channel fields, and each item's fields, including which
 * fallback fills a field the XML lacks. Other tests check that an unknown root or empty input
 * throws UnsupportedFeedType, that parseAsync passes a Result to its callback, and that
 * entity-encoded text is decoded exactly once.
 */
package com.ralretia.parsing

import com.ralretia.models.Enclosure
import java.time.Instant
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/**
 * Builds an expected Date from ISO-8601 text with an explicit offset, so the expected instants do
 * not depend on the local time zone.
 */
fun at(iso: String): Date = Date.from(Instant.parse(iso))

class FeedParserTest {
    // The first item has every field. The second lacks title, guid, pubDate and content:encoded,
    // and has a non-numeric enclosure length, so it exercises the fallbacks.
    private val rss = """<?xml version="1.0" encoding="UTF-8"?>
        <rss version="2.0" xmlns:content="http://purl.org/rss/1.0/modules/content/"
             xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd">
        <channel>
          <title>Example &amp; Co</title>
          <link>https://example.com/</link>
          <description>News</description>
          <language>en-us</language>
          <lastBuildDate>Mon, 01 Jan 2024 10:00:00 GMT</lastBuildDate>
          <generator>Gen 1.0</generator>
          <ttl>60</ttl>
          <item>
            <title>First</title>
            <link>https://example.com/1</link>
            <description>Short one</description>
            <content:encoded><![CDATA[<p>Full one</p>]]></content:encoded>
            <author>a@example.com</author>
            <guid>id-1</guid>
            <pubDate>Tue, 02 Jan 2024 03:04:05 +0000</pubDate>
            <category>Tech</category>
            <category>News</category>
            <enclosure url="https://example.com/1.mp3" type="audio/mpeg" length="1234"/>
          </item>
          <item>
            <link>https://example.com/2</link>
            <description>Second text</description>
            <itunes:summary>Pod summary</itunes:summary>
            <enclosure url="https://example.com/2.mp4" type="video/mp4" length="big"/>
          </item>
        </channel>
        </rss>"""

    @Test
    fun parsesRss2ChannelAndItems() {
        val result = FeedParser.parse(rss, "https://example.com/feed")
        assertEquals(FeedType.RSS, result.feedType)
        val feed = result.feed
        assertEquals("Example & Co", feed.title)
        assertEquals("https://example.com/", feed.link)
        assertEquals("News", feed.description)
        assertEquals("en-us", feed.language)
        assertEquals(at("2024-01-01T10:00:00Z"), feed.lastBuildDate)
        assertEquals("Gen 1.0", feed.generator)
        assertEquals(60, feed.ttl)
        // rawUrl is the url passed to parse, not a value from the XML, and the parser sets
        // lastFetchedAt itself.
        assertEquals("https://example.com/feed", feed.rawUrl)
        assertNotNull(feed.lastFetchedAt)
        assertEquals(2, feed.items.size)

        val first = feed.items[0]
        assertEquals("First", first.title)
        assertEquals("https://example.com/1", first.link)
        assertEquals("Short one", first.description)
        // content comes from content:encoded with the CDATA wrapper removed and the HTML kept as
        // is.
        assertEquals("<p>Full one</p>", first.content)
        assertEquals("a@example.com", first.author)
        assertEquals("id-1", first.guid)
        assertEquals(at("2024-01-02T03:04:05Z"), first.published)
        // RSS gives no separate update date here, so updated equals published.
        assertEquals(first.published, first.updated)
        assertEquals(listOf("Tech", "News"), first.categories)
        assertEquals(Enclosure("https://example.com/1.mp3", "audio/mpeg", 1234L), first.enclosure)

        // No title, guid or content:encoded: the fallbacks apply, and itunes:summary, coming
        // later, replaces the description.
        val second = feed.items[1]
        // A missing title becomes Untitled, and the item's link serves as its guid.
        assertEquals("Untitled", second.title)
        assertEquals("https://example.com/2", second.guid)
        assertEquals("Pod summary", second.description)
        // content falls back to the description, which is the podcast summary here.
        assertEquals("Pod summary", second.content)
        assertNull(second.published)
        assertNull(second.categories)
        // length="big" is not a number, so the enclosure keeps its url and type with a null
        // length.
        assertEquals(Enclosure("https://example.com/2.mp4", "video/mp4", null), second.enclosure)
    }

    @Test
    fun parsesRss1RdfAsRss() {
        // In RSS 1.0 the items sit beside channel under rdf:RDF rather than inside it, and they
        // are still collected.
        val rdf = """<rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#"
                 xmlns="http://purl.org/rss/1.0/">
            <channel rdf:about="https://example.net/">
              <title>RDF Feed</title><link>https://example.net/</link><description>Old style</description>
            </channel>
            <item rdf:about="https://example.net/a"><title>A</title><link>https://example.net/a</link></item>
            <item rdf:about="https://example.net/b"><title>B</title><link>https://example.net/b</link></item>
            </rdf:RDF>"""
        val result = FeedParser.parse(rdf, "https://example.net/rss")
        // An RDF root is reported as FeedType.RSS.
        assertEquals(FeedType.RSS, result.feedType)
        assertEquals("RDF Feed", result.feed.title)
        assertEquals("Old style", result.feed.description)
        assertEquals(listOf("A", "B"), result.feed.items.map { it.title })
        // These items have no guid, so their links stand in, as in RSS 2.0.
        assertEquals(listOf("https://example.net/a", "https://example.net/b"), result.feed.items.map { it.guid })
    }

    @Test
    fun parsesAtomFeedAndEntries() {
        // Entry one has both link rels and full fields. Entry two has only an untyped enclosure
        // link, a summary and updated, so it exercises the Atom fallbacks.
        val atom = """<?xml version="1.0" encoding="utf-8"?>
            <feed xmlns="http://www.w3.org/2005/Atom">
              <title>Atom Feed</title>
              <subtitle>All about it</subtitle>
              <link rel="self" href="https://example.org/feed.xml"/>
              <link href="https://example.org/"/>
              <updated>2024-03-04T05:06:07Z</updated>
              <generator>AtomGen</generator>
              <id>urn:feed</id>
              <entry>
                <id>urn:e1</id>
                <title>Entry one</title>
                <link rel="alternate" href="https://example.org/e1"/>
                <link rel="enclosure" href="https://example.org/e1.mp3" type="audio/mpeg" length="99"/>
                <summary>Sum one</summary>
                <content type="html">&lt;b&gt;Body&lt;/b&gt;</content>
                <published>2024-03-01T00:00:00.500+02:00</published>
                <updated>2024-03-02T00:00:00Z</updated>
                <author><name>Ann</name></author>
                <category term="a"/><category term="b"/>
              </entry>
              <entry>
                <id>urn:e2</id>
                <title>Entry two</title>
                <link rel="enclosure" href="https://example.org/e2.bin"/>
                <summary>Only summary</summary>
                <updated>2024-03-03T00:00:00Z</updated>
              </entry>
            </feed>"""
        val result = FeedParser.parse(atom, "https://example.org/feed.xml")
        assertEquals(FeedType.Atom, result.feedType)
        val feed = result.feed
        assertEquals("Atom Feed", feed.title)
        // feed.link is the link without a rel, not the rel="self" one listed first.
        assertEquals("https://example.org/", feed.link)
        assertEquals("All about it", feed.subtitle)
        assertEquals("All about it", feed.description)
        assertEquals(at("2024-03-04T05:06:07Z"), feed.updated)
        assertEquals("AtomGen", feed.generator)
        assertEquals("https://example.org/feed.xml", feed.rawUrl)

        val first = feed.items[0]
        assertEquals("urn:e1", first.guid)
        assertEquals("Entry one", first.title)
        // link comes from rel=alternate, and the enclosure comes from rel=enclosure with its type
        // and length.
        assertEquals("https://example.org/e1", first.link)
        assertEquals(Enclosure("https://example.org/e1.mp3", "audio/mpeg", 99L), first.enclosure)
        assertEquals("Sum one", first.description)
        assertEquals("<b>Body</b>", first.content)
        // The +02:00 offset is applied and the milliseconds are kept:
        // 2024-03-01T00:00:00.500+02:00 is 2024-02-29T22:00:00.500Z, a leap day.
        assertEquals(at("2024-02-29T22:00:00.500Z"), first.published)
        assertEquals(at("2024-03-02T00:00:00Z"), first.updated)
        assertEquals("Ann", first.author)
        assertEquals(listOf("a", "b"), first.categories)

        // No published, content or type: updated, summary and a generic type stand in.
        val second = feed.items[1]
        // The only link is rel=enclosure, so no article link is set.
        assertNull(second.link)
        assertEquals(Enclosure("https://example.org/e2.bin", "application/octet-stream", null), second.enclosure)
        assertEquals("Only summary", second.content)
        assertEquals(at("2024-03-03T00:00:00Z"), second.published)
    }

    @Test
    fun rejectsUnknownRootAndEmptyInput() {
        for (xml in listOf("<html><body/></html>", "")) {
            try {
                FeedParser.parse(xml, "u")
                fail("parsed: $xml")
            } catch (e: FeedParsingError) {
                // assertSame shows that the error is a single shared object, not a new instance
                // for each failure.
                assertSame(FeedParsingError.UnsupportedFeedType, e)
            }
        }
    }

    @Test
    fun parseAsyncReportsSuccessAndFailure() {
        var good: Result<ParseResult>? = null
        // The callback has already run when parseAsync returns, since good is read right after the
        // call with no wait.
        FeedParser.parseAsync(rss, "u") { good = it }
        assertEquals(2, good!!.getOrThrow().feed.items.size)

        var bad: Result<ParseResult>? = null
        // With its unclosed title, this input gives the callback a failure Result, and no
        // exception escapes parseAsync.
        FeedParser.parseAsync("<rss><channel><title>x</channel></rss>", "u") { bad = it }
        assertTrue(bad!!.isFailure)
    }

    @Test
    fun elementTextIsDecodedOnceAndPodcastSummaryKeptApart() {
        // One decoding pass turns &lt;p&gt;Use &amp;lt;b&amp;gt;&lt;/p&gt; into <p>Use
        // &lt;b&gt;</p>, so a doubly encoded tag stays as encoded text.
        val rssItem = FeedParser.parse(
            """<rss xmlns:content="http://purl.org/rss/1.0/modules/content/"><channel><item>
            <content:encoded>&lt;p&gt;Use &amp;lt;b&amp;gt;&lt;/p&gt;</content:encoded></item></channel></rss>""",
            "u"
        ).feed.items[0]
        assertEquals("<p>Use &lt;b&gt;</p>", rssItem.content)

        val entries = FeedParser.parse(
            """<feed xmlns="http://www.w3.org/2005/Atom" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd">
            <entry><summary>Atom sum</summary><itunes:summary>Pod sum</itunes:summary></entry>
            <entry><itunes:summary>Fish &amp;amp; chips</itunes:summary></entry></feed>""",
            "u"
        ).feed.items
        // In Atom the entry's summary wins over itunes:summary and also fills content.
        assertEquals("Atom sum", entries[0].description)
        assertEquals("Atom sum", entries[0].content)
        // itunes:summary alone fills the description, decoded once, but content stays null.
        assertEquals("Fish &amp; chips", entries[1].description)
        assertNull(entries[1].content)
    }
}
