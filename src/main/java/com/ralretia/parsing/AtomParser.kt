/*
 * Turns an Atom document into a Feed in one pass of a namespace-aware pull parser. Feed-level
 * values live in local variables, while each entry's fields are gathered in a string-keyed map
 * that exists only between the entry's start and end tags and is turned into a FeedItem by
 * buildFeedItem when the entry closes. Start tags choose which element's text is wanted by setting
 * currentTag and inContent. Text events are stored only while that pair is set, under a key chosen
 * from currentTag, and the matching end tag clears it. A few iTunes elements are instead read at
 * once with readElementText, which moves the parser forward itself.
 */
package com.ralretia.parsing

import com.ralretia.models.Enclosure
import com.ralretia.models.Feed
import com.ralretia.models.FeedItem
import java.io.StringReader
import java.util.Date
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object AtomParser {
    private const val ATOM_NS = "http://www.w3.org/2005/Atom"
    /**
     * Compared with parser.namespace to tell iTunes and Media RSS elements from Atom ones with the
     * same local name.
     */
    private const val ITUNES_NS = "http://www.itunes.com/dtds/podcast-1.0.dtd"
    private const val MEDIA_NS = "http://search.yahoo.com/mrss/"

    /**
     * Every call builds the Feed with an id from generateUuid and the current time as
     * lastFetchedAt, so parsing the same XML twice gives two Feeds with different ids.
     */
    fun parse(xml: String, feedUrl: String): Feed {
        val factory = XmlPullParserFactory.newInstance()
        // Without namespace awareness, the pull parser reports an empty namespace and keeps
        // prefixes in the name, so the iTunes and Media branches would never match.
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()

        parser.setInput(StringReader(xml))

        var feedTitle: String? = null
        var feedLink: String? = null
        var feedSubtitle: String? = null
        var feedUpdated: Date? = null
        var feedGenerator: String? = null

        val items = mutableListOf<FeedItem>()
        // Non-null exactly while inside an entry; the TEXT and link branches use this to choose
        // between entry fields and feed fields.
        var currentItem: MutableMap<String, Any?>? = null
        // Set by a start tag and cleared by the end tag of the same name. Link and category also
        // clear it, because they carry their data in attributes.
        var currentTag: String? = null
        var inContent = false

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val tag = parser.name
                    val namespace = parser.namespace

                    // Branches are tested in order and the first match wins. Plain tag checks
                    // ignore namespace, so any prefixed element named title, id and so on is read
                    // as the Atom one; only the iTunes summary is kept apart.
                    when {
                        tag == "feed" -> {
                            // Root element
                        }
                        tag == "entry" -> {
                            currentItem = mutableMapOf()
                        }
                        tag == "title" -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "link" -> {
                            val href = parser.getAttributeValue(null, "href")
                            val rel = parser.getAttributeValue(null, "rel")

                            if (href != null) {
                                // A link with no rel counts as alternate, and other rel values
                                // such as self are dropped. At feed level a later alternate link
                                // replaces an earlier one.
                                when (rel) {
                                    "alternate", null -> {
                                        if (currentItem != null) {
                                            currentItem["link"] = href
                                        } else {
                                            feedLink = href
                                        }
                                    }
                                    "enclosure" -> {
                                        // A missing type becomes a generic binary type, and a
                                        // missing or non-numeric length becomes null. Outside an
                                        // entry the safe call drops the enclosure.
                                        val type = parser.getAttributeValue(null, "type") ?: "application/octet-stream"
                                        val length = parser.getAttributeValue(null, "length")?.toLongOrNull()
                                        currentItem?.set("enclosure", Enclosure(href, type, length))
                                    }
                                }
                            }
                            currentTag = null
                            inContent = false
                        }
                        tag == "subtitle" -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "summary" && namespace != ITUNES_NS -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "content" -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "updated" || tag == "published" -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "name" -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "uri" -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "id" -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "category" -> {
                            val term = parser.getAttributeValue(null, "term")
                            if (term != null && currentItem != null) {
                                // Terms are appended in document order: the first one creates the
                                // list, so an entry with terms a then b ends with [a, b].
                                // Categories outside an entry are dropped.
                                val cats = currentItem["categories"] as? MutableList<String> ?: mutableListOf()
                                cats.add(term)
                                currentItem["categories"] = cats
                            }
                            currentTag = null
                            inContent = false
                        }
                        tag == "generator" -> {
                            currentTag = tag
                            inContent = true
                        }
                        tag == "summary" && namespace == ITUNES_NS -> {
                            // When currentItem is null, the safe call skips evaluating the
                            // argument as well, so readElementText does not run and the parser is
                            // not advanced.
                            currentItem?.set("itunesSummary", readElementText(parser))
                        }
                        tag == "image" && namespace == ITUNES_NS -> {
                            val href = parser.getAttributeValue(null, "href")
                            if (href != null && currentItem != null) {
                                currentItem["image"] = href
                            }
                        }
                        tag == "duration" && namespace == ITUNES_NS -> {
                            // readElementText consumes events up to the end tag, so the END_TAG
                            // branch below never sees the end of this element.
                            currentItem?.set("duration", readElementText(parser))
                        }
                        tag == "thumbnail" && namespace == MEDIA_NS -> {
                            val url = parser.getAttributeValue(null, "url")
                            if (url != null && currentItem != null) {
                                currentItem["mediaThumbnail"] = url
                            }
                        }
                        tag == "enclosure" && namespace == MEDIA_NS -> {
                            val url = parser.getAttributeValue(null, "url")
                            val type = parser.getAttributeValue(null, "type")
                            val length = parser.getAttributeValue(null, "length")?.toLongOrNull()
                            // Unlike the Atom enclosure link, a Media RSS enclosure needs a type.
                            // Whichever enclosure comes last in the entry replaces the earlier
                            // one.
                            if (url != null && type != null && currentItem != null) {
                                currentItem["enclosure"] = Enclosure(url, type, length)
                            }
                        }
                    }
                }

                XmlPullParser.TEXT -> {
                    // Text that is empty after xmlTrimmed is skipped, so whitespace between tags
                    // never overwrites a value. Each later non-empty text event under the same
                    // currentTag overwrites the earlier one, so text split by nested markup keeps
                    // only its last piece.
                    val text = parser.text?.xmlTrimmed() ?: ""
                    if (text.isNotEmpty() && inContent) {
                        if (currentItem != null) {
                            // Entry dates stay as strings here and are parsed in buildFeedItem; id
                            // is stored as guid, and author name as author.
                            when (currentTag) {
                                "title" -> currentItem["title"] = text
                                "summary" -> currentItem["summary"] = text
                                "content" -> currentItem["content"] = text
                                "updated" -> currentItem["updated"] = text
                                "published" -> currentItem["published"] = text
                                "id" -> currentItem["guid"] = text
                                "name" -> currentItem["author"] = text
                            }
                        } else {
                            // The feed title falls back to id only while no title has been seen,
                            // and a later title still replaces it. A feed with an id of urn:a and
                            // no title is therefore titled urn:a.
                            when (currentTag) {
                                "title" -> feedTitle = text
                                "subtitle" -> feedSubtitle = text
                                "updated" -> feedUpdated = XmlDateParser.parse(text)
                                "generator" -> feedGenerator = text
                                "id" -> if (feedTitle == null) feedTitle = text
                            }
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    val tag = parser.name
                    // The map becomes a FeedItem only at the entry's end, so items keep document
                    // order.
                    if (tag == "entry" && currentItem != null) {
                        items.add(buildFeedItem(currentItem))
                        currentItem = null
                    }
                    // Matching is by local name only, so any end tag with the same name as
                    // currentTag ends the capture.
                    if (tag == currentTag) {
                        currentTag = null
                        inContent = false
                    }
                }
            }
            // After readElementText, this step moves past the end tag it stopped on.
            eventType = parser.next()
        }

        // Description and subtitle both come from the feed's subtitle element.
        return Feed(
            id = generateUuid(),
            title = feedTitle ?: "Untitled Feed",
            link = feedLink,
            description = feedSubtitle,
            subtitle = feedSubtitle,
            updated = feedUpdated,
            generator = feedGenerator,
            items = items,
            rawUrl = feedUrl,
            lastFetchedAt = Date()
        )
    }

    /**
     * Stops at the first end tag, nested or not, and returns the last text event seen, as the pull
     * parser decoded it, trimmed. Returns an empty string if there was no text.
     */
    private fun readElementText(parser: XmlPullParser): String {
        var result = ""
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.TEXT) {
                result = parser.text
            }
            eventType = parser.next()
        }
        return result.xmlTrimmed()
    }

    /**
     * Values of the wrong type count as absent through the safe casts, and the gaps are filled
     * from other fields.
     */
    private fun buildFeedItem(item: Map<String, Any?>): FeedItem {
        val title = item["title"] as? String ?: "Untitled"
        val link = item["link"] as? String
        val summary = item["summary"] as? String
        val content = (item["content"] as? String) ?: summary
        val itunesSummary = item["itunesSummary"] as? String
        val author = item["author"] as? String
        // An entry with no id but with a link uses the link as guid. With neither, it gets
        // whatever generateUuid returns on that parse, so the guid is not stable across fetches.
        val guid = item["guid"] as? String ?: link ?: generateUuid()
        val categories = item["categories"] as? List<String>
        val enclosure = item["enclosure"] as? Enclosure
        val updated = item["updated"] as? String
        val published = item["published"] as? String

        // published falls back to the updated string, so an entry with only updated gets the same
        // date in both fields. Description prefers the Atom summary over the iTunes one, and
        // content falls back to the summary.
        return FeedItem(
            id = generateUuid(),
            title = title,
            link = link,
            description = summary ?: itunesSummary,
            content = content,
            author = author,
            published = XmlDateParser.parse(published ?: updated),
            updated = XmlDateParser.parse(updated),
            categories = categories,
            enclosure = enclosure,
            guid = guid
        )
    }
}
