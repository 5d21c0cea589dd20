package com.ralretia.models

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Preferencias de lectura.
 *
 * Estas preferencias controlan cómo se muestra el contenido leído (tamaño de fuente,
 * interlineado, visibilidad de metadatos, etc.).
 *
 * @property id Identificador lógico (por defecto `default`).
 * @property fontSize Tamaño de fuente aplicado al contenido.
 * @property lineHeight Altura de línea.
 * @property showTableOfContents Si se muestra u oculta tabla de contenidos cuando exista.
 * @property showReadingTime Si se muestra el tiempo de lectura.
 * @property showAuthor Si se muestra el autor.
 * @property showDate Si se muestra la fecha.
 */
@Parcelize
@Entity(tableName = "reading_preferences")
@JsonClass(generateAdapter = true)
data class ReadingPreferences(
    @PrimaryKey val id: String = "default",
    @Json(name = "fontSize") val fontSize: @RawValue FontSize = FontSize.MEDIUM,
    @Json(name = "lineHeight") val lineHeight: @RawValue LineHeight = LineHeight.NORMAL,
    @Json(name = "showTableOfContents") val showTableOfContents: Boolean = false,
    @Json(name = "showReadingTime") val showReadingTime: Boolean = true,
    @Json(name = "showAuthor") val showAuthor: Boolean = true,
    @Json(name = "showDate") val showDate: Boolean = true
) : Parcelable
