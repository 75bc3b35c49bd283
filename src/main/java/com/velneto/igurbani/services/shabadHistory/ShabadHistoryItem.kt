/*
 * Defines a mutable shabad-history record and an extension that builds one from a legacy History
 * model. The conversion parses the legacy timestamp, substitutes defaults for missing values, and
 * copies the remaining fields across.
 */
package com.velneto.igurbani.services.shabadHistory

import com.velneto.igurbani.models.History
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class ShabadHistoryItem(
        var angId: Int,
        var createdDate: Date,
        var english: String,
        var gurmukhi: String,
        var raagEnglish: String,
        var shabadUid: String,
        var verseUid: String,
        var shabadId: Int,
        var verseId: Int,
        var sourceId: String,
        var sID: Int,
        var writerEnglish: String,
        var displayOrder: Int){

    /**
     * This empty companion exists so the extension below can be called as
     * ShabadHistoryItem.createFromLegacy.
     */
    companion object
}

fun ShabadHistoryItem.Companion.createFromLegacy(legacyModel: History): ShabadHistoryItem {
    //Date Formatter
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    // Stored timestamps are read as UTC rather than the device's zone.
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")

    // When the legacy createdDate is null, the item takes the current time at conversion instead.
    var date = Date()
    if(legacyModel.createdDate != null) {
        date = dateFormat.parse(legacyModel.createdDate!!)
    }

    // Null text fields become empty strings, sourceId is converted to a String, and sID receives
    // the same value as shabadId.
    val model = ShabadHistoryItem(
        angId = legacyModel.ang,
        createdDate = date,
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

    return model;
}
