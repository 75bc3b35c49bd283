/*
 * Declares one verse line: its ids, Gurmukhi text, nullable translation and transliteration, line
 * number, subsection, and the owning shabad's id and uid.
 */
package com.velneto.igurbani.services.shabad.interfaces

import com.velneto.igurbani.supportingModels.interfaces.ITranslation
import com.velneto.igurbani.supportingModels.interfaces.ITransliteration

interface IShabadVerse {
    var id: Int
    var gurmukhi: String?
    var uid: String?

    var translation: ITranslation?
    var transliteration: ITransliteration?
    var lineNo: Int

    var subsection: IShabadSubsection
    var shabadId: Int
    var shabadUid: String?
}
