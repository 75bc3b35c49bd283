/*
 * Converts a legacy Favorites record into a ShabadFavoritesItem, parsing its stored date text and
 * filling defaults for missing values.
 */
package com.velneto.igurbani.services.shabadFavorites

import com.velneto.igurbani.models.Favorites
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun ShabadFavoritesItem.Companion.createFromLegacy(legacyModel: Favorites): ShabadFavoritesItem {

    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    // Stored timestamps are read as UTC, so the parsed Date does not shift with the device's time
    // zone.
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")

    // A null createdDate falls back to the current time, but text that does not match the pattern
    // makes parse throw ParseException.
    val dateValue = legacyModel.createdDate?.let { dateFormat.parse(it) } ?: Date()

    // Null text fields become empty strings, and sID repeats shabadId.
    return ShabadFavoritesItem(
        angId = legacyModel.ang,
        createdDate = dateValue,
        english = legacyModel.english ?: "",
        gurmukhi = legacyModel.gurmukhi ?: "",
        raagEnglish = legacyModel.sectionName ?: "",
        shabadUid = legacyModel.shabadUid ?: "",
        verseUid = legacyModel.verseUid ?: "",
        shabadId = legacyModel.shabadId,
        verseId = legacyModel.verseId,
        sourceId = legacyModel.sourceId.toString(),
        sID = legacyModel.shabadId,
        writerEnglish = legacyModel.writerName ?: "",
        displayOrder = legacyModel.displayOrder
    )
}
