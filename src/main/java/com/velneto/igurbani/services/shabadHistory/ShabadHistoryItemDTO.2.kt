package com.velneto.igurbani.services.shabadHistory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun ShabadHistoryItemDTO.Companion.createFromModel(shabadHistoryItemModel: ShabadHistoryItem): ShabadHistoryItemDTO {
    //Date Formatter
    val _simpleFormat = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'", Locale.getDefault())
    // The 'Z' is literal text, not an offset, so the zone must be UTC or local time would be
    // written under a UTC label.
    _simpleFormat.timeZone = TimeZone.getTimeZone("UTC")
    val _date = _simpleFormat.format(shabadHistoryItemModel.createdDate)

    val dto = ShabadHistoryItemDTO(
        shabadId = shabadHistoryItemModel.shabadId,
        angId = shabadHistoryItemModel.angId,
        createdDate = _date,
        english = shabadHistoryItemModel.english,
        gurmukhi = shabadHistoryItemModel.gurmukhi,
        raagEnglish = shabadHistoryItemModel.raagEnglish,
        shabadUid = shabadHistoryItemModel.shabadUid,
        verseUid = shabadHistoryItemModel.verseUid,
        mShabadId = shabadHistoryItemModel.shabadId,
        mVerseId = shabadHistoryItemModel.verseId,
        mSourceId = shabadHistoryItemModel.sourceId,
        SID = shabadHistoryItemModel.SID,
        writerEnglish = shabadHistoryItemModel.writerEnglish,
        displayOrder = shabadHistoryItemModel.displayOrder
    )

    return dto
}

fun ShabadHistoryItemDTO.toModel(): ShabadHistoryItem {

    //Date Formatter
    val _simpleFormat = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'", Locale.getDefault())
    // Parsing also reads the text as UTC, matching the writer in createFromModel.
    _simpleFormat.timeZone = TimeZone.getTimeZone("UTC")

    // Absent numbers map to -1 and absent strings to empty text.
    val model = ShabadHistoryItem(
        angId = this.angId ?: -1,
        createdDate = if (this.createdDate != null) _simpleFormat.parse(this.createdDate!!) else Date(),
        english = this.english ?: "",
        gurmukhi = this.gurmukhi ?: "",
        raagEnglish = this.raagEnglish ?: "",
        shabadUid = this.shabadUid ?: "",
        verseUid = this.verseUid ?: "",
        shabadId = this.shabadId ?: -1,
        verseId = this.verseId ?: -1,
        sourceId = this.sourceId ?: "",
        SID = this.SID ?: -1,
        writerEnglish = this.writerEnglish ?: "",
        displayOrder = this.displayOrder ?: -1
    )

    return model
}
