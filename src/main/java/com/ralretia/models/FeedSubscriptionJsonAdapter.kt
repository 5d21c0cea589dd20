/*
 * Converts FeedSubscription objects to and from JSON objects through Moshi. The constructor
 * fetches one delegate adapter per property type from the given Moshi, so Date and HttpAuth
 * adapters must be available there. fromJson matches names by their position in options, checks
 * required values, and records which defaulted properties were present in a bit mask. toJson
 * writes all twelve properties in that same order. When a defaulted property is absent, fromJson
 * builds the object through a constructor found by reflection and caches it in constructorRef for
 * later calls.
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

class FeedSubscriptionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<FeedSubscription>() {
  /**
   * selectName returns an index into this list, so the order here must match the when branches in
   * fromJson; a name not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "title", "category",
      "enabled", "fetchInterval", "createdAt", "updatedAt", "lastFetchedAt", "nextFetchAt", "error",
      "httpAuth")

  /**
   * One adapter serves id, url and title, which are all non-null strings; category and error share
   * the nullable adapter below.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "category")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enabled")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "fetchInterval")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "createdAt")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "lastFetchedAt")

  private val nullableHttpAuthAdapter: JsonAdapter<HttpAuth?> = moshi.adapter(HttpAuth::class.java,
      emptySet(), "httpAuth")

  @Volatile
  private var constructorRef: Constructor<FeedSubscription>? = null

  /**
   * A capacity of 38 is the exact length of GeneratedJsonAdapter(FeedSubscription): 21 + 16 + 1
   * characters.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FeedSubscription").append(')')
  }

  override fun fromJson(reader: JsonReader): FeedSubscription {
    var id: String? = null
    var url: String? = null
    var title: String? = null
    var category: String? = null
    var enabled: Boolean = false
    var fetchInterval: Long? = null
    var createdAt: Date? = null
    var updatedAt: Date? = null
    var lastFetchedAt: Date? = null
    var nextFetchAt: Date? = null
    var error: String? = null
    var httpAuth: HttpAuth? = null
    // Every bit starts set, and reading a defaulted property clears its bit. The bit's position is
    // that parameter's constructor index: category 3 (8), enabled 4 (16), lastFetchedAt 8 (256),
    // nextFetchAt 9 (512), error 10 (1024) and httpAuth 11 (2048).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = stringAdapter.fromJson(reader)
          // A JSON null for a required property fails here with unexpectedNull, while an absent
          // one fails later with missingProperty.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          url = stringAdapter.fromJson(reader)
          if (url == null) {
            throw Util.unexpectedNull("url", "url", reader)
          }
        }
        2 -> {
          title = stringAdapter.fromJson(reader)
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        3 -> {
          category = nullableStringAdapter.fromJson(reader)
          // An explicit null still clears the bit, so null is passed to the constructor instead of
          // the default.
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          // A null value throws because enabled is non-null. The initial false only matters when
          // the bit stays set, and then the constructor's default replaces it.
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled",
              reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          fetchInterval = longAdapter.fromJson(reader)
          if (fetchInterval == null) {
            throw Util.unexpectedNull("fetchInterval", "fetchInterval", reader)
          }
        }
        6 -> {
          createdAt = dateAdapter.fromJson(reader)
          if (createdAt == null) {
            throw Util.unexpectedNull("createdAt", "createdAt", reader)
          }
        }
        7 -> {
          updatedAt = dateAdapter.fromJson(reader)
          if (updatedAt == null) {
            throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
          }
        }
        8 -> {
          lastFetchedAt = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and (256.inv())
        }
        9 -> {
          nextFetchAt = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and (512.inv())
        }
        10 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1024.inv())
        }
        11 -> {
          httpAuth = nullableHttpAuthAdapter.fromJson(reader)
          mask0 = mask0 and (2048.inv())
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // -3865 is -1 with all six default bits cleared (8+16+256+512+1024+2048 = 3864), so every
    // defaulted property was present and the primary constructor runs without reflection.
    if (mask0 == -3865) {
      @Suppress("UNCHECKED_CAST")
      return FeedSubscription(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        category = category,
        enabled = enabled,
        fetchInterval = fetchInterval ?: throw Util.missingProperty("fetchInterval", "fetchInterval", reader),
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
        lastFetchedAt = lastFetchedAt,
        nextFetchAt = nextFetchAt,
        error = error,
        httpAuth = httpAuth
      )
    } else {
      // Otherwise the defaults constructor gets the twelve values, then the mask, whose set bits
      // make it substitute defaults, then a marker argument. For example, if only error is absent,
      // mask0 is -1 - 2840 = -2841, leaving bit 1024 set so error takes its default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FeedSubscription> = this.constructorRef ?:
          FeedSubscription::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.java, Long::class.java,
          Date::class.java, Date::class.java, Date::class.java, Date::class.java, String::class.java,
          HttpAuth::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Required properties are checked again here, so a missing id throws missingProperty before
      // newInstance runs.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          url ?: throw Util.missingProperty("url", "url", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          category,
          enabled,
          fetchInterval ?: throw Util.missingProperty("fetchInterval", "fetchInterval", reader),
          createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
          updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
          lastFetchedAt,
          nextFetchAt,
          error,
          httpAuth,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: FeedSubscription?) {
    // A null root value is rejected; wrapping this adapter with nullSafe() writes JSON null
    // instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Nullable properties go through the nullable adapters, so their null values are handed to the
    // writer as null.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.name("fetchInterval")
    longAdapter.toJson(writer, value_.fetchInterval)
    writer.name("createdAt")
    dateAdapter.toJson(writer, value_.createdAt)
    writer.name("updatedAt")
    dateAdapter.toJson(writer, value_.updatedAt)
    writer.name("lastFetchedAt")
    nullableDateAdapter.toJson(writer, value_.lastFetchedAt)
    writer.name("nextFetchAt")
    nullableDateAdapter.toJson(writer, value_.nextFetchAt)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("httpAuth")
    nullableHttpAuthAdapter.toJson(writer, value_.httpAuth)
    writer.endObject()
  }
}
