package com.velneto.igurbani.services.shabadHistory

import kotlinx.serialization.Serializable

/**
 * Supports both kotlinx serialization and java.io.Serializable; only id is non-null, every other
 * field may be null.
 */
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

}
