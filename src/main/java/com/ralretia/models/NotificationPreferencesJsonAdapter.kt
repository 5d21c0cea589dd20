/*
 * Reads and writes NotificationPreferences as a JSON object with one string id and six booleans.
 * fromJson records in a bitmask which members appeared. When all seven are present, it calls the
 * primary constructor directly. Otherwise it calls Kotlin's default-argument constructor through
 * reflection and passes the mask, so absent members take the data class defaults. That constructor
 * is looked up once and kept in constructorRef. toJson writes all seven members, so its own output
 * takes the direct path when read back.
 */
package com.ralretia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Moshi adapter for NotificationPreferences.
 */
class NotificationPreferencesJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationPreferences>() {
    /**
     * Option indexes 0 to 6 map to bits 0x1 through 0x40 of mask0 in fromJson, so reordering the
     * names here means changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "newArticles",
        "episodeReleases",
        "customAlerts",
        "badgeCount",
        "sound",
        "vibration"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "newArticles")

    /**
     * Volatile so that a constructor stored by one thread is seen by the others. Concurrent first
     * calls may each look it up and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<NotificationPreferences>? = null

    /**
     * Capacity 45 is the length of "GeneratedJsonAdapter(NotificationPreferences)": 21 + 23 + 1
     * characters.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("NotificationPreferences").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificationPreferences {
        var id: String? = null
        // These false values are placeholders. If a member is absent, its mask bit stays set and
        // the constructor uses the default instead.
        var newArticles: Boolean = false
        var episodeReleases: Boolean = false
        var customAlerts: Boolean = false
        var badgeCount: Boolean = false
        var sound: Boolean = false
        var vibration: Boolean = false
        // -1 has every bit set, and each member read clears its own bit, so a set bit means
        // "absent, use the default". A duplicate member overwrites the value and clears the same
        // bit again.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    // A JSON null for any member throws rather than falling back to the default.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    newArticles = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("newArticles", "newArticles", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    episodeReleases = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("episodeReleases", "episodeReleases", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    customAlerts = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("customAlerts", "customAlerts", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    badgeCount = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("badgeCount", "badgeCount", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    sound = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sound", "sound", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    vibration = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("vibration", "vibration", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // Unknown names are skipped together with their values and leave mask0
                    // unchanged.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All seven properties were present, so no defaults are needed
        if (mask0 == 0xFFFFFF80.toInt()) {
            // Clearing the seven low bits of -1 gives 0xFFFFFF80, so here every local holds a read
            // value and id is non-null.
            return NotificationPreferences(
                id = id as String,
                newArticles = newArticles,
                episodeReleases = episodeReleases,
                customAlerts = customAlerts,
                badgeCount = badgeCount,
                sound = sound,
                vibration = vibration
            )
        } else {
            // Example: {"id":"x","sound":false} clears 0x1 and 0x20, which gives mask 0xFFFFFFDE,
            // so the other five booleans take their defaults.
            var constructorRef = this.constructorRef
            if (constructorRef == null) {
                // Kotlin's default-argument constructor takes the seven properties, an Int bitmask
                // of which ones to default, and a marker parameter. This signature must track the
                // data class's property list.
                constructorRef = NotificationPreferences::class.java.getDeclaredConstructor(
                    String::class.java,
                    Boolean::class.javaPrimitiveType!!,
                    Boolean::class.javaPrimitiveType!!,
                    Boolean::class.javaPrimitiveType!!,
                    Boolean::class.javaPrimitiveType!!,
                    Boolean::class.javaPrimitiveType!!,
                    Boolean::class.javaPrimitiveType!!,
                    Int::class.javaPrimitiveType!!,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            }
            // id is null here when it was absent, and because its bit is set the default "default"
            // is used. The trailing null fills the marker parameter.
            return constructorRef.newInstance(
                id,
                newArticles,
                episodeReleases,
                customAlerts,
                badgeCount,
                sound,
                vibration,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: NotificationPreferences?) {
        // A null value throws instead of writing JSON null; wrapping this adapter with nullSafe()
        // handles nulls before this point.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("newArticles")
        booleanAdapter.toJson(writer, value_.newArticles)
        writer.name("episodeReleases")
        booleanAdapter.toJson(writer, value_.episodeReleases)
        writer.name("customAlerts")
        booleanAdapter.toJson(writer, value_.customAlerts)
        writer.name("badgeCount")
        booleanAdapter.toJson(writer, value_.badgeCount)
        writer.name("sound")
        booleanAdapter.toJson(writer, value_.sound)
        writer.name("vibration")
        booleanAdapter.toJson(writer, value_.vibration)
        writer.endObject()
    }
}
