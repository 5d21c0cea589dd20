/*
 * Holds the notification switches as one Room row keyed by id, which defaults to "default". Each
 * Json name matches its Kotlin property name, and Parcelize makes instances Parcelable.
 */
package com.ralretia.models

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

/**
 * Every property has a default, so callers and JSON may omit any of them.
 */
@Parcelize
@Entity(tableName = "notification_preferences")
@JsonClass(generateAdapter = true)
data class NotificationPreferences(
    @PrimaryKey
    val id: String = "default",
    @Json(name = "newArticles")
    val newArticles: Boolean = true,
    @Json(name = "episodeReleases")
    val episodeReleases: Boolean = true,
    @Json(name = "customAlerts")
    val customAlerts: Boolean = false,
    @Json(name = "badgeCount")
    val badgeCount: Boolean = true,
    @Json(name = "sound")
    val sound: Boolean = true,
    @Json(name = "vibration")
    val vibration: Boolean = true
) : Parcelable
