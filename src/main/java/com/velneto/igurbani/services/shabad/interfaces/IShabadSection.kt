/*
 * Declares a section's id, owning source id, and English and Gurmukhi names.
 */
package com.velneto.igurbani.services.shabad.interfaces

interface IShabadSection {
    var id: Int
    var sourceId: Int
    var name: String?
    var nameGurmukhi: String?
}
