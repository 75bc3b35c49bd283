package com.velneto.igurbani.services.shabadFavorites

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * id is filled from shabadId, and toModel never reads id, so on DTOs built here the two always
 * match.
 */
fun ShabadFavoritesItemDTO.Companion.createFromModel(shabadFavoritesItemModel: ShabadFavoritesItem): ShabadFavoritesItemDTO {
    // 'Z' is a quoted literal, not a zone pattern, so the suffix is only true because the zone is
    // set to UTC. toModel parses with the same pattern.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")  // Ensure the dates are treated as UTC
    }
    val createdDateString = dateFormat.format(shabadFavoritesItemModel.createdDate)

    return ShabadFavoritesItemDTO(
        angId = shabadFavoritesItemModel.angId,
        createdDate = createdDateString,
        english = shabadFavoritesItemModel.english,
        gurmukhi = shabadFavoritesItemModel.gurmukhi,
        raagEnglish = shabadFavoritesItemModel.raagEnglish,
        shabadUid = shabadFavoritesItemModel.shabadUid,
        verseUid = shabadFavoritesItemModel.verseUid,
        shabadId = shabadFavoritesItemModel.shabadId,
        verseId = shabadFavoritesItemModel.verseId,
        sourceId = shabadFavoritesItemModel.sourceId,
        sID = shabadFavoritesItemModel.sID,
        writerEnglish = shabadFavoritesItemModel.writerEnglish,
        displayOrder = shabadFavoritesItemModel.displayOrder,
        id = shabadFavoritesItemModel.shabadId,
    )
}

fun ShabadFavoritesItemDTO.toModel(): ShabadFavoritesItem {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")  // Ensure the dates are treated as UTC
    }
    // parse throws ParseException if the text doesn't match the pattern. A missing date falls back
    // to the current time instead.
    val createdDateParsed = createdDate?.let { dateFormat.parse(it) } // Parse date only if present

    // Nulls are not preserved: passing this model back through createFromModel gives -1 and ""
    // where the DTO had null.
    return ShabadFavoritesItem(
        angId = angId ?: -1,  // Provide a default value if angId is null
        createdDate = createdDateParsed ?: Date(),  // Provide a default Date if createdDate is null
        english = english ?: "",  // Use an empty string if english is null
        gurmukhi = gurmukhi ?: "",  // Use an empty string if gurmukhi is null
        raagEnglish = raagEnglish ?: "",  // Use an empty string if raagEnglish is null
        shabadUid = shabadUid ?: "",  // Use an empty string if shabadUid is null
        verseUid = verseUid ?: "",  // Use an empty string if verseUid is null
        shabadId = shabadId ?: -1,  // Provide -1 if shabadId is null
        verseId = verseId ?: -1,  // Provide -1 if verseId is null
        sourceId = sourceId ?: "",  // Use an empty string if sourceId is null
        sID = sID ?: -1,  // Provide -1 if sID is null
        writerEnglish = writerEnglish ?: "",  // Use an empty string if writerEnglish is null
        displayOrder = displayOrder ?: -1  // Provide -1 if displayOrder is null
    )
}
