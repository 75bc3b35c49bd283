/*
 * Converts shabad history entries between this serializable object with nullable fields and the
 * ShabadHistoryItem model. createFromModel writes the model's date as a UTC timestamp string with
 * milliseconds and a literal Z, and toModel reads it back with the same pattern, so the two
 * patterns must stay identical for dates to round-trip.
 */
package com.velneto.igurbani.services.shabadHistory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable

@Serializable
data class ShabadHistoryItemDTO(
    val id: Int,
    val angId: Int?,
    val createdDate: String?,
    val english: String?,
    val gurmukhi: String?,
    val raagEnglish: String?,
    val shabadUid: String?,
    val verseUid: String?,
    val shabadId: Int?,
    val verseId: Int?,
    val sourceId: String?,
    val sID: Int?,
    val writerEnglish: String?,
    val displayOrder: Int?
): java.io.Serializable {
    /**
     * The empty companion lets createFromModel be called as ShabadHistoryItemDTO.createFromModel.
     */
    companion object
}

fun ShabadHistoryItemDTO.Companion.createFromModel(shabadHistoryItemModel: ShabadHistoryItem): ShabadHistoryItemDTO {
    //Date Formatter
    val dateFormat = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'", Locale.getDefault())
    // Without UTC the device zone would be used while Z is still appended, so 10:00 at UTC+5:30
    // becomes 04:30:00.000Z only because of this line.
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val date = dateFormat.format(shabadHistoryItemModel.createdDate)

    // id is filled from shabadId, so DTOs built here always have equal id and shabadId.
    val dto = ShabadHistoryItemDTO(
        id = shabadHistoryItemModel.shabadId,
        shabadId = shabadHistoryItemModel.shabadId,
        angId = shabadHistoryItemModel.angId,
        createdDate = date,
        english = shabadHistoryItemModel.english,
        gurmukhi = shabadHistoryItemModel.gurmukhi,
        raagEnglish = shabadHistoryItemModel.raagEnglish,
        shabadUid = shabadHistoryItemModel.shabadUid,
        verseUid = shabadHistoryItemModel.verseUid,
        verseId = shabadHistoryItemModel.verseId,
        sourceId = shabadHistoryItemModel.sourceId,
        sID = shabadHistoryItemModel.sID,
        writerEnglish = shabadHistoryItemModel.writerEnglish,
        displayOrder = shabadHistoryItemModel.displayOrder
    )

    return dto
}

fun ShabadHistoryItemDTO.toModel(): ShabadHistoryItem {

    //Date Formatter
    val dateFormat = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'", Locale.getDefault())
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")

    // Missing numbers become -1 and missing text becomes an empty string; a null date becomes the
    // current time, while a date string not matching the pattern makes parse throw ParseException.
    val model = ShabadHistoryItem(
        angId = this.angId ?: -1,
        createdDate = if (this.createdDate != null) dateFormat.parse(this.createdDate!!) else Date(),
        english = this.english ?: "",
        gurmukhi = this.gurmukhi ?: "",
        raagEnglish = this.raagEnglish ?: "",
        shabadUid = this.shabadUid ?: "",
        verseUid = this.verseUid ?: "",
        shabadId = this.shabadId ?: -1,
        verseId = this.verseId ?: -1,
        sourceId = this.sourceId ?: "",
        sID = this.sID ?: -1,
        writerEnglish = this.writerEnglish ?: "",
        displayOrder = this.displayOrder ?: -1
    )

    return model
}
