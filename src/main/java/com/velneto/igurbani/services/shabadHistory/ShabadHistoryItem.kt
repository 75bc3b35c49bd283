package com.velneto.igurbani.services.shabadHistory

import java.util.Date

/**
 * Equality and hashing use every field, createdDate too; changing a field inside a HashSet breaks
 * lookup.
 */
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

    companion object
}
