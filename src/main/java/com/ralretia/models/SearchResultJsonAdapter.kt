/*
 * Converts a SearchResult to and from a JSON object by walking the reader name by name and handing
 * each value to a per-type adapter taken from the Moshi instance. Reading matches names against a
 * fixed options table and rejects required fields that are null or absent. It records which
 * optional fields appeared in a bit mask, and that mask chooses between the plain constructor and
 * a reflective defaults constructor, which is cached in a volatile field. Writing emits all eight
 * properties in a fixed order.
 */
package com.ralretia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

@Suppress("RedundantVisibilityModifier", "RedundantSemicolon", "unused", "RedundantWith",
    "UNCHECKED_CAST", "RedundantNullCheck", "RedundantIf", "RedundantElvisExpression",
    "RedundantModalityModifier", "RemoveRedundantSetter", "RemoveRedundantGetter")
public class SearchResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SearchResult>() {
  /**
   * Order matters: selectName returns a position in this list, so 0 is id and 7 is score, matching
   * the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "title", "snippet",
      "link", "feedTitle", "published", "score")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val searchResultTypeAdapter: JsonAdapter<SearchResultType> =
      moshi.adapter(SearchResultType::class.java, emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "snippet")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "published")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "score")

  @Volatile
  private var constructorRef: Constructor<SearchResult>? = null

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SearchResult").append(')') }

  public override fun fromJson(reader: JsonReader): SearchResult {
    var id: String? = null
    var type: SearchResultType? = null
    var title: String? = null
    var snippet: String? = null
    var link: String? = null
    var feedTitle: String? = null
    var published: Date? = null
    var score: Double? = null
    // Starts with every bit set. Each optional name found clears its own bit, from bit 3 for
    // snippet up to bit 7 for score, while bits 0–2 for the required fields always stay set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required field fails at once with unexpectedNull; a repeated key
        // simply overwrites the earlier value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> type = searchResultTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        2 -> title = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("title", "title", reader)
        3 -> {
          snippet = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          link = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 4).inv()
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          feedTitle = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 5).inv()
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          published = nullableDateAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 6).inv()
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          score = nullableDoubleAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 7).inv()
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects or arrays included, so the loop
          // resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equals -1 with only bits 3–7 cleared, meaning all five optional names appeared. Example:
    // JSON carrying only snippet and score gives -1 and not 8 and not 128 = 0xffffff77, so the
    // else branch runs.
    if (mask0 == 0xffffff07.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SearchResult(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        snippet = snippet,
        link = link,
        feedTitle = feedTitle,
        published = published,
        score = score
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor so that unset parameters get
      // their default values.
      val localConstructor: Constructor<SearchResult> = this.constructorRef ?:
          SearchResult::class.java.getDeclaredConstructor(String::class.java,
          SearchResultType::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Date::class.java, Double::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Required fields are checked first on both paths; one that never appeared throws
      // missingProperty. The mask goes in as the extra int argument, and the bits still set tell
      // the defaults constructor which parameters take their declared defaults, so in the example
      // above link, feedTitle and published get theirs.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          snippet,
          link,
          feedTitle,
          published,
          score,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SearchResult?) {
    // A null SearchResult is refused here instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All eight names are written every time, null properties included; whether a null value
    // actually appears in the output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    searchResultTypeAdapter.toJson(writer, value_.type)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("snippet")
    nullableStringAdapter.toJson(writer, value_.snippet)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value_.link)
    writer.name("feedTitle")
    nullableStringAdapter.toJson(writer, value_.feedTitle)
    writer.name("published")
    nullableDateAdapter.toJson(writer, value_.published)
    writer.name("score")
    nullableDoubleAdapter.toJson(writer, value_.score)
    writer.endObject()
  }
}
