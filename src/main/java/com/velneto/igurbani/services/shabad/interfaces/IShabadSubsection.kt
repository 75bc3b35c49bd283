/*
 * Declares a subsection's id, parent section id and two nullable names.
 */
package com.velneto.igurbani.services.shabad.interfaces

interface IShabadSubsection {
    var id: Int
    var sectionId: Int
    var name: String?
    var nameGurmukhi: String?
}
