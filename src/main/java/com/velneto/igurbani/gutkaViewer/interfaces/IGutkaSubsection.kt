/*
 * Read-only subsection data, tied to a section by baniSectionId, with nullable uids and names.
 */
package com.velneto.igurbani.gutkaViewer.interfaces

interface IGutkaSubsection {

    val baniId: Int
    val baniVerseUid: String?
    val baniUid: String?
    val baniSectionId: Int
    val baniNameGurmukhi: String?
    val baniName: String?
}
