package com.ralretia.parsing

import java.util.UUID
import java.util.regex.Pattern

/**
 * Utility functions for XML parsing.
 *
 * Uses regex-based XML parsing (no external dependencies).
 */

/**
 * Returns a version of the string with leading and trailing characters up to and including space removed.
 */
fun String.xmlTrimmed(): String = this.trim { it <= ' ' }

/**
 * Returns null if the trimmed string is empty, otherwise the trimmed string.
 */
fun String.xmlNilIfEmpty(): String? {
    val t = xmlTrimmed()
    return t.ifEmpty { null }
}

/**
 * Decodes common XML entities and strips CDATA wrapper.
 */
fun String.xmlDecoded(): String {
    var s = this
    // CDATA markers are removed wherever they appear, before entity decoding, so entities inside
    // CDATA are decoded as well.
    s = s.replace(Regex("<!\\[CDATA\\[", RegexOption.IGNORE_CASE), "")
    s = s.replace(Regex("\\]\\]>", RegexOption.IGNORE_CASE), "")
    s = s.replace("&lt;", "<")
    s = s.replace("&gt;", ">")
    // &amp; is replaced after &lt; and &gt;, so "&amp;lt;" yields the literal text "&lt;" rather
    // than "<".
    s = s.replace("&amp;", "&")
    s = s.replace("&quot;", "\"")
    s = s.replace("&apos;", "'")
    s = s.replace("&#39;", "'")
    s = s.replace("&#x27;", "'")
    return s
}

/**
 * Parses a Long from an optional trimmed non-empty string.
 */
fun xmlInt64(value: String?): Long? {
    // Blank or whitespace-only input gives null, and so do non-numeric text such as "12abc" and
    // values outside the Long range.
    val s = value?.xmlTrimmed()?.ifEmpty { null } ?: return null
    return s.toLongOrNull()
}

/**
 * Parses an Int from an optional trimmed non-empty string.
 */
fun xmlInt(value: String?): Int? {
    val s = value?.xmlTrimmed()?.ifEmpty { null } ?: return null
    return s.toIntOrNull()
}

/**
 * Extracts the first value of the given XML tag from the input string.
 * Uses regex to find `<tag>...</tag>` content.
 *
 * @param tag The XML tag name (without angle brackets)
 * @param inXml The XML string to search
 * @return The trimmed, entity-decoded content of the first matching tag, or null
 */
fun xmlFirstTagValue(tag: String, inXml: String): String? {
    // The tag is inserted into the regex unescaped, so callers must pass a plain name. Any
    // namespace prefix is accepted, and the prefixes of the open and close tags need not agree.
    // The lazy group stops at the first matching close tag.
    val pattern = Pattern.compile(
        "(?is)<(?:\\w+:)?$tag\\b[^>]*>(.*?)</(?:\\w+:)?${tag}>",
        Pattern.CASE_INSENSITIVE
    )
    val matcher = pattern.matcher(inXml)
    // An empty element gives "" here rather than null.
    return if (matcher.find()) matcher.group(1)?.xmlDecoded()?.xmlTrimmed() else null
}

/**
 * Extracts all values of the given XML tag from the input string.
 *
 * @param tag The XML tag name (without angle brackets)
 * @param inXml The XML string to search
 * @return List of trimmed, entity-decoded content strings for all matching tags
 */
fun xmlAllTagValues(tag: String, inXml: String): List<String> {
    val pattern = Pattern.compile(
        "(?is)<(?:\\w+:)?$tag\\b[^>]*>(.*?)</(?:\\w+:)?${tag}>",
        Pattern.CASE_INSENSITIVE
    )
    val matcher = pattern.matcher(inXml)
    val results = mutableListOf<String>()
    while (matcher.find()) {
        val content = matcher.group(1)?.xmlDecoded()?.xmlTrimmed()
        // Empty values are dropped, unlike xmlFirstTagValue.
        if (content != null && content.isNotEmpty()) {
            results.add(content)
        }
    }
    return results
}

/**
 * Extracts the first block (content between matching open and close tags) for the given tag.
 *
 * @param tag The XML tag name
 * @param inXml The XML string to search
 * @return The inner content of the first matching block, or null
 */
fun xmlFirstBlock(tag: String, inXml: String): String? {
    val pattern = Pattern.compile(
        "(?is)<(?:\\w+:)?$tag\\b[^>]*>(.*?)</(?:\\w+:)?${tag}>",
        Pattern.CASE_INSENSITIVE
    )
    val matcher = pattern.matcher(inXml)
    // The raw inner text is returned undecoded and untrimmed, so it can be searched again for
    // nested tags.
    return if (matcher.find()) matcher.group(1) else null
}

/**
 * Extracts all blocks (content between matching open and close tags) for the given tag.
 *
 * @param tag The XML tag name
 * @param inXml The XML string to search
 * @return List of inner content strings for all matching blocks
 */
fun xmlAllBlocks(tag: String, inXml: String): List<String> {
    val pattern = Pattern.compile(
        "(?is)<(?:\\w+:)?$tag\\b[^>]*>(.*?)</(?:\\w+:)?${tag}>",
        Pattern.CASE_INSENSITIVE
    )
    val matcher = pattern.matcher(inXml)
    val results = mutableListOf<String>()
    while (matcher.find()) {
        val block = matcher.group(1)
        if (block != null) {
            results.add(block)
        }
    }
    return results
}

/**
 * Extracts all tag attribute dictionaries for the given tag (including attribute-only tags).
 *
 * @param tag The XML tag name
 * @param inXml The XML string to search
 * @return List of attribute maps (key to trimmed/decoded value)
 */
fun xmlAllTagAttributes(tag: String, inXml: String): List<Map<String, String>> {
    // A leading "/" is not a word character, so closing tags never match. On a self-closing tag,
    // the captured text keeps the trailing "/".
    val tagPattern = Pattern.compile(
        "(?is)<(?:\\w+:)?$tag\\b([^>]*)/?>",
        Pattern.CASE_INSENSITIVE
    )
    val tagMatcher = tagPattern.matcher(inXml)
    val results = mutableListOf<Map<String, String>>()
    while (tagMatcher.find()) {
        val attrsRaw = tagMatcher.group(1) ?: continue
        results.add(parseXmlAttributes(attrsRaw))
    }
    return results
}

/**
 * Parses XML attribute string into a map of lowercase key-value pairs.
 */
private fun parseXmlAttributes(raw: String): Map<String, String> {
    // Only double-quoted values are read. Keys keep any prefix, as in "xml:lang", and a repeated
    // key keeps its last value.
    val pattern = Pattern.compile("(\\w+(?::\\w+)?)\\s*=\\s*\"([^\"]*)\"")
    val matcher = pattern.matcher(raw)
    val result = mutableMapOf<String, String>()
    while (matcher.find()) {
        val key = matcher.group(1)?.lowercase() ?: continue
        val value = (matcher.group(2) ?: continue).xmlDecoded().xmlTrimmed()
        result[key] = value
    }
    return result
}

/**
 * Generates a random UUID string.
 */
fun generateUuid(): String = UUID.randomUUID().toString()
