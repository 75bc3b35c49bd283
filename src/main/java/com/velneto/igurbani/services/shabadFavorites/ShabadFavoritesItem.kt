/*
 * Holds one favorited verse as a mutable record: its text, identifiers, ang, source, writer,
 * creation date and display position.
 */
package com.velneto.igurbani.services.shabadFavorites

import java.util.Date

/**
 * As a data class, equality and hashCode cover all thirteen fields, so copies differing only in
 * displayOrder or createdDate compare unequal.
 */
data class ShabadFavoritesItem(
    var angId : Int,
    var createdDate : Date,
    var english : String,
    var gurmukhi : String,
    var raagEnglish : String,
    var shabadUid : String,
    var verseUid : String,
    var shabadId : Int,
    var verseId : Int,
    var sourceId : String,
    var sID : Int,
    var writerEnglish : String,
    var displayOrder: Int
) {
    companion object
}
