/*
 * Converts Enclosure to and from JSON for Moshi. Reading matches keys against a fixed list and
 * records in a bitmask whether length appeared. It then builds the object directly or through the
 * default-argument constructor, which is found by reflection and cached. Writing names all three
 * fields in a fixed order.
 */
package com.ralretia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class EnclosureJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Enclosure>() {
  /**
   * Key order fixes the indices selectName returns: 0 url, 1 type, 2 length.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "type", "length")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "length")

  /**
   * Concurrent first reads may both run the lookup, but each stores the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<Enclosure>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Enclosure").append(')')
    }

  override fun fromJson(reader: JsonReader): Enclosure {
    var url: String? = null
    var type: String? = null
    var length: Long? = null
    // All bits set means every defaultable parameter still needs its default; bit 2 stands for
    // length.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // An explicit JSON null for url or type fails at once, while an absent key fails only
        // after the object ends.
        0 -> {
          // url
          url = stringAdapter.fromJson(reader) ?: throw unexpectedNull("url", "url", reader)
        }
        1 -> {
          // type
          type = stringAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type", reader)
        }
        2 -> {
          // length
          length = nullableLongAdapter.fromJson(reader)
          // The bit is cleared even for a JSON null, so an explicit null length is kept rather
          // than defaulted.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With length read, mask0 is -5, equal to 0xfffffffb, so the plain constructor runs; without
    // it, mask0 stays -1.
    @Suppress("UNCHECKED_CAST")
    return if (mask0 == 0xfffffffb.toInt()) {
      Enclosure(
          url = url ?: throw missingProperty("url", "url", reader),
          type = type ?: throw missingProperty("type", "type", reader),
          length = length
      )
    } else {
      val localConstructor = this.constructorRef ?:
          Enclosure::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask makes length take its declared default; the trailing null fills the marker slot.
      localConstructor.newInstance(
          url ?: throw missingProperty("url", "url", reader),
          type ?: throw missingProperty("type", "type", reader),
          length,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Enclosure?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("length")
    nullableLongAdapter.toJson(writer, value_.length)
    writer.endObject()
  }
}
