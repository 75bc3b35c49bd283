/*
 * Holds one favorite shabad entry that both kotlinx and Java can serialize; every field except id
 * may be null, and only displayOrder can change.
 */
package com.velneto.igurbani.services.shabadFavorites

import kotlinx.serialization.Serializable

@Serializable
class ShabadFavoritesItemDTO(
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
    var displayOrder: Int?
): java.io.Serializable {
    /**
     * Empty, but lets extension factories such as createFromModel be called on the type itself.
     */
    companion object
}
