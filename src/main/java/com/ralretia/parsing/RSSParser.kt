/*
 * Turns an RSS document string into a Feed by walking pull-parser events once, up to END_DOCUMENT.
 * Channel fields live in local variables. An open item collects its values in a string-keyed map,
 * which buildFeedItem turns into a FeedItem when the item closes. currentTag records which
 * recognized element is open, so the next TEXT event knows where to go, and whether currentItem is
 * null decides between channel and item fields. iTunes and content elements are read in one go by
 * readElementText rather than through TEXT events, and malformed XML surfaces as the pull parser's
 * exception from next().
 */
package com.ralretia.parsing

import com.ralretia.models.Enclosure
import com.ralretia.models.Feed
import com.ralretia.models.FeedItem
import java.io.StringReader
import java.util.Date
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object RSSParser {
    /**
     * These URIs are compared as exact strings with parser.namespace, so a prefix bound to any
     * other URI is not treated as iTunes or content.
     */
    private val ITUNES_NS = "http://www.itunes.com/dtds/podcast-1.0.dtd"
    private val CONTENT_NS = "http://purl.org/rss/1.0/modules/content/"

    fun parse(
        xml: String,
        feedUrl: String,
    ): Feed {
        // A fresh factory and parser are built on every call, so parse keeps no state between
        // calls.
        val factory = XmlPullParserFactory.newInstance()
        // Needed so parser.name is the local name, for example "summary" for itunes:summary, and
        // parser.namespace holds the URI checked below; without it the namespaced branches never
        // match.
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var title: String? = null
        var link: String? = null
        var description: String? = null
        var language: String? = null
        var lastBuildDate: Date? = null
        var generator: String? = null
        var ttl: Int? = null
        // Non-null only between an item's start and end tags; its values are String, Enclosure or
        // MutableList<String>, stored under the keys that buildFeedItem reads.
        var currentItem: MutableMap<String, Any>? = null
        val items = mutableListOf<FeedItem>()
        // Set when a recognized element starts and cleared by every END_TAG, whichever element it
        // closes, so text is only captured before the next end tag.
        var currentTag: String? = null

        var eventType = parser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val tagName = parser.name
                    val namespace = parser.namespace

                    when {
                        tagName == "channel" -> { /* Channel start */ }
                        tagName == "item" -> {
                            // A second item start before the first one closes replaces the
                            // unfinished map, and its values are lost.
                            currentItem = mutableMapOf()
                        }
                        // Tags are matched by local name only, so these names count in any
                        // namespace; enclosure sets currentTag, but no TEXT case uses it, and its
                        // data comes from the attributes read below.
                        tagName == "title" || tagName == "description" || tagName == "link" ||
                            tagName == "author" || tagName == "guid" || tagName == "pubDate" || tagName == "category" ||
                            tagName == "enclosure" -> {
                            currentTag = tagName
                        }
                        // language, lastBuildDate, generator and ttl are stored only by the
                        // channel branch of TEXT, so their text inside an item is ignored.
                        tagName == "language" -> {
                            currentTag = tagName
                        }
                        tagName == "lastBuildDate" -> {
                            currentTag = tagName
                        }
                        tagName == "generator" -> {
                            currentTag = tagName
                        }
                        tagName == "ttl" -> {
                            currentTag = tagName
                        }
                        // Consumes the whole element and is used only outside an item, where it
                        // shares description with the plain channel description, so whichever
                        // comes last wins.
                        tagName == "subtitle" && namespace == ITUNES_NS -> {
                            if (currentItem == null) {
                                description = readElementText(parser)
                            }
                        }
                        // Writes the same key as a plain item description, so whichever of the two
                        // appears later in the item wins.
                        tagName == "summary" && namespace == ITUNES_NS -> {
                            currentItem?.let { it["description"] = readElementText(parser) }
                        }
                        tagName == "duration" && namespace == ITUNES_NS -> {
                            currentItem?.let { it["duration"] = readElementText(parser) }
                        }
                        // The image URL comes from the href attribute; it is dropped outside an
                        // item or when href is missing.
                        tagName == "image" && namespace == ITUNES_NS -> {
                            val href = parser.getAttributeValue(null, "href")
                            if (href != null) {
                                currentItem?.let { it["image"] = href }
                            }
                        }
                        // Stored under content, which buildFeedItem prefers over description.
                        tagName == "encoded" && namespace == CONTENT_NS -> {
                            currentItem?.let { it["content"] = readElementText(parser) }
                        }
                    }

                    // Runs after the when, on the same start tag. url and type are both required,
                    // and a missing or non-numeric length becomes null: length="abc" still keeps
                    // the enclosure, with length null. A later enclosure in the same item replaces
                    // an earlier one.
                    if (tagName == "enclosure" && currentItem != null) {
                        val url = parser.getAttributeValue(null, "url")
                        val type = parser.getAttributeValue(null, "type")
                        val length = parser.getAttributeValue(null, "length")?.toLongOrNull()
                        if (url != null && type != null) {
                            currentItem["enclosure"] = Enclosure(url, type, length)
                        }
                    }
                }

                XmlPullParser.TEXT -> {
                    // Text that is null, or empty after xmlTrimmed, is skipped and so never
                    // overwrites a value already stored.
                    val text = parser.text?.xmlTrimmed() ?: ""
                    if (text.isNotEmpty()) {
                        if (currentItem != null) {
                            // Each TEXT chunk replaces the key's previous value, except
                            // categories, which accumulate in document order.
                            when (currentTag) {
                                "title" -> currentItem["title"] = text
                                "link" -> currentItem["link"] = text
                                "description" -> currentItem["description"] = text
                                "author" -> currentItem["author"] = text
                                "guid" -> currentItem["guid"] = text
                                "pubDate" -> currentItem["pubDate"] = text
                                "category" -> {
                                    // Only this branch writes "categories", always as a
                                    // MutableList<String>, so the unchecked cast holds.
                                    @Suppress("UNCHECKED_CAST")
                                    val cats = (currentItem["categories"] as? MutableList<String>) ?: mutableListOf()
                                    cats.add(text)
                                    currentItem["categories"] = cats
                                }
                            }
                        } else {
                            when (currentTag) {
                                "title" -> title = text
                                "link" -> link = text
                                "description" -> description = text
                                "language" -> language = text
                                "lastBuildDate" -> lastBuildDate = XmlDateParser.parse(text)
                                "generator" -> generator = text
                                "ttl" -> ttl = text.toIntOrNull()
                            }
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    val tagName = parser.name
                    when (tagName) {
                        "item" -> {
                            // The null check keeps a stray </item> with no open item from adding
                            // anything; after an item is added, a null currentItem sends later
                            // text back to the channel fields.
                            if (currentItem != null) {
                                items.add(buildFeedItem(currentItem))
                                currentItem = null
                            }
                        }
                    }
                    currentTag = null
                }
            }

            eventType = parser.next()
        }

        // The feed id is random on every parse and lastFetchedAt is the time of parsing.
        return Feed(
            id = generateUuid(),
            title = title ?: "Untitled Feed",
            link = link,
            description = description,
            language = language,
            lastBuildDate = lastBuildDate,
            generator = generator,
            ttl = ttl,
            items = items,
            rawUrl = feedUrl,
            lastFetchedAt = Date(),
        )
    }

    /**
     * Expects the parser on a START_TAG and stops at the first END_TAG, keeping only the last TEXT
     * chunk as the pull parser decoded it. It leaves the parser on that END_TAG, so the caller's
     * next() steps past it and the main loop never handles it.
     */
    private fun readElementText(parser: XmlPullParser): String {
        // Starts empty, so an element with no text, such as <itunes:duration/>, yields "", and
        // that empty string is still stored.
        var result = ""
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_TAG) {
            when (eventType) {
                XmlPullParser.TEXT -> result = parser.text
            }
            eventType = parser.next()
        }
        return result.xmlTrimmed()
    }

    private fun buildFeedItem(item: Map<String, Any>): FeedItem {
        // Missing or non-String values fall back: title becomes "Untitled", while link,
        // description and author stay null.
        val title = item["title"] as? String ?: "Untitled"
        val link = item["link"] as? String
        val description = item["description"] as? String
        // With no content:encoded, content copies description: description "Hi" gives content
        // "Hi", and if both are missing content stays null.
        val content = item["content"] as? String ?: description
        val author = item["author"] as? String
        // Fallback chain is guid, then link, then a fresh UUID, so an item with neither gets a
        // different guid on each parse.
        val guid = item["guid"] as? String ?: link ?: generateUuid()

        @Suppress("UNCHECKED_CAST")
        val categories = item["categories"] as? List<String>
        val enclosure = item["enclosure"] as? Enclosure
        // Null when the text is missing or matches no known format; updated repeats this value.
        val pubDate = XmlDateParser.parse(item["pubDate"] as? String)

        // id comes from generateUuid on every call, unlike guid, which repeats across parses
        // whenever the feed supplies a guid or link.
        return FeedItem(
            id = generateUuid(),
            title = title,
            link = link,
            description = description,
            content = content,
            author = author,
            published = pubDate,
            updated = pubDate,
            categories = categories,
            enclosure = enclosure,
            guid = guid,
        )
    }
}
