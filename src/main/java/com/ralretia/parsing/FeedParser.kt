/*
 * Chooses RSS or Atom parsing from the document's root element and returns the result tagged with
 * the type that was detected. detectFeedType runs its own pull parser and stops at the first start
 * tag, so the string is read once for detection and again in full by the chosen parser. parseAsync
 * wraps the same call in a Result.
 */
package com.ralretia.parsing

import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object FeedParser {
    /**
     * Errors from detection or from the chosen parser propagate to the caller.
     */
    fun parse(xml: String, feedUrl: String): ParseResult {
        return when (detectFeedType(xml)) {
            FeedType.RSS -> ParseResult(FeedType.RSS, RSSParser.parse(xml, feedUrl))
            FeedType.Atom -> ParseResult(FeedType.Atom, AtomParser.parse(xml, feedUrl))
        }
    }

    /**
     * Parsing runs on the calling thread, and the callback is invoked before this returns. Any
     * Exception from parsing, including XML syntax errors, arrives as a failure; one thrown by the
     * callback itself goes to the caller.
     */
    fun parseAsync(xml: String, feedUrl: String, callback: (Result<ParseResult>) -> Unit) {
        val result = try {
            Result.success(parse(xml, feedUrl))
        } catch (e: Exception) {
            Result.failure(e)
        }
        callback(result)
    }

    /**
     * rss and RDF mean RSS and feed means Atom, compared case-insensitively on the local name, so
     * rdf:RDF matches. Any other root name, or a document with no start tag, throws
     * FeedParsingError.UnsupportedFeedType.
     */
    private fun detectFeedType(xml: String): FeedType {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()

        parser.setInput(StringReader(xml))

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                val tag = parser.name
                return when {
                    tag.equals("rss", ignoreCase = true) -> FeedType.RSS
                    tag.equals("feed", ignoreCase = true) -> FeedType.Atom
                    tag.equals("RDF", ignoreCase = true) -> FeedType.RSS
                    else -> {
                        // Root element must at least carry a namespace
                        val ns = parser.namespace
                        if (ns != null && ns.isNotEmpty()) {
                            when {
                                tag.equals("rss", ignoreCase = true) -> FeedType.RSS
                                tag.equals("feed", ignoreCase = true) -> FeedType.Atom
                                else -> throw FeedParsingError.UnsupportedFeedType
                            }
                        } else {
                            throw FeedParsingError.UnsupportedFeedType
                        }
                    }
                }
            }
            eventType = parser.next()
        }

        throw FeedParsingError.UnsupportedFeedType
    }
}
