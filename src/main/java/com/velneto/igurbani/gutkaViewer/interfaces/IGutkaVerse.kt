/*
 * Read-only verse data: an id, a nullable uid and Gurmukhi text, and optional transliteration and
 * translation. It also carries nullable links to the subsection and section the verse belongs to.
 */
package com.velneto.igurbani.gutkaViewer.interfaces

import com.velneto.igurbani.supportingModels.interfaces.ITranslation
import com.velneto.igurbani.supportingModels.interfaces.ITransliteration

interface IGutkaVerse {

    val baniVerseId: Int
    val verseUid: String?
    val gurmukhi: String?
    val transliteration: ITransliteration?
    val translation: ITranslation?
    val gutkaSubsection: IGutkaSubsection?
    val gutkaSection: IGutkaSection?
}
