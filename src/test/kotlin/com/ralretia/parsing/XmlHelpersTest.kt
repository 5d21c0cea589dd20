/*
 * Checks FeedType.fromString, XmlDateParser, and the string-based helpers that take tag values,
 * raw blocks and attributes out of markup. It also covers entity decoding, trimming and number
 * parsing.
 */
package com.ralretia.parsing

import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class XmlHelpersTest {
    @Test
    fun feedTypeFromStringIgnoresCaseAndRejectsOthers() {
        // Case is ignored, and an unknown name throws IllegalArgumentException carrying that name.
        assertEquals(FeedType.RSS, FeedType.fromString("RSS"))
        assertEquals(FeedType.Atom, FeedType.fromString("aToM"))
        try {
            FeedType.fromString("json")
            throw AssertionError("accepted json")
        } catch (e: IllegalArgumentException) {
            assertEquals("Unknown feed type: json", e.message)
        }
    }

    @Test
    fun dateParserReadsRfc822AndIso8601() {
        assertEquals(at("2024-01-01T10:00:00Z"), XmlDateParser.parse("Mon, 01 Jan 2024 10:00:00 GMT"))
        // Surrounding spaces are trimmed and the +0200 offset is subtracted, so 10:00 becomes
        // 08:00Z; seconds may be left out.
        assertEquals(at("2024-01-01T08:00:00Z"), XmlDateParser.parse(" Mon, 01 Jan 2024 10:00:00 +0200 "))
        assertEquals(at("2024-01-01T10:00:00Z"), XmlDateParser.parse("Mon, 01 Jan 2024 10:00 GMT"))
        assertEquals(at("2024-03-01T22:00:00.250Z"), XmlDateParser.parse("2024-03-02T00:00:00.250+02:00"))
        assertEquals(at("2024-03-02T00:00:00Z"), XmlDateParser.parse("2024-03-02T00:00:00Z"))
        // The offset may lack its colon, so +0100 moves midnight back to 23:00Z the day before,
        // and a bare date means midnight UTC.
        assertEquals(at("2024-03-01T23:00:00Z"), XmlDateParser.parse("2024-03-02T00:00:00+0100"))
        assertEquals(at("2024-03-02T00:00:00Z"), XmlDateParser.parse("2024-03-02"))
        assertNull(XmlDateParser.parse(null))
        assertNull(XmlDateParser.parse("  "))
        assertNull(XmlDateParser.parse("next tuesday"))
    }

    @Test
    fun tagValuesAreDecodedAndTrimmed() {
        // A prefixed tag such as dc:title matches by its local name, and the first match wins even
        // with attributes; the value is decoded and trimmed.
        assertEquals("A & B", xmlFirstTagValue("title", "<x><dc:title lang=\"en\"> A &amp; B </dc:title><title>2</title></x>"))
        assertEquals("x < y", xmlFirstTagValue("t", "<T><![CDATA[ x < y ]]></T>"))
        assertEquals("", xmlFirstTagValue("t", "<t></t>"))
        // <tx> is not <t>, and the self-closing <t/> gives no value, so the result is null.
        assertNull(xmlFirstTagValue("t", "<tx>1</tx><t/>"))
        // Blank values are left out of the list.
        assertEquals(listOf("a", "b"), xmlAllTagValues("c", "<c>a</c><c> </c><x:c>b</x:c>"))
    }

    @Test
    fun blocksKeepTheirRawInnerText() {
        // Blocks come back undecoded and untrimmed, inner markup included, and an empty block
        // gives an empty string.
        assertEquals(" <b>x &amp; y</b> ", xmlFirstBlock("item", "<item id=\"1\"> <b>x &amp; y</b> </item><item>2</item>"))
        assertNull(xmlFirstBlock("item", "<entry>1</entry>"))
        assertEquals(listOf("1", "", " 3 "), xmlAllBlocks("item", "<item>1</item><item></item><rdf:item> 3 </rdf:item>"))
    }

    @Test
    fun tagAttributesAreLowercasedAndDecoded() {
        val attrs = xmlAllTagAttributes(
            "enclosure",
            "<enclosure URL=\"a?b=1&amp;c=2\" type=\" audio/mpeg \"/><media:enclosure xml:lang=\"en\"></enclosure>"
        )
        // Attribute names are lowercased, values are decoded and trimmed, and prefixed tags match
        // too.
        assertEquals(listOf(mapOf("url" to "a?b=1&c=2", "type" to "audio/mpeg"), mapOf("xml:lang" to "en")), attrs)
    }

    @Test
    fun stringHelpers() {
        // Decoding runs once, so &amp;lt; becomes &lt; rather than <.
        assertEquals("&lt; <> \"'''", "&amp;lt; &lt;&gt; &quot;&apos;&#39;&#x27;".xmlDecoded())
        assertEquals("a", "\t a \n".xmlTrimmed())
        assertEquals("a", " a ".xmlNilIfEmpty())
        assertNull(" \n".xmlNilIfEmpty())
        assertEquals(42L, xmlInt64(" 42 "))
        assertNull(xmlInt64(" "))
        // Trailing text and values past Long's range give null, not a partial number; xmlInt
        // likewise rejects 3000000000, which is past Int's range.
        assertNull(xmlInt64("12abc"))
        assertNull(xmlInt64("99999999999999999999"))
        assertEquals(-7, xmlInt("-7"))
        assertNull(xmlInt(null))
        assertNull(xmlInt("3000000000"))
        val id = generateUuid()
        assertEquals(id, UUID.fromString(id).toString())
        assertNotEquals(id, generateUuid())
    }
}
