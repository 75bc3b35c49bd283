package com.velneto.igurbani.supportingModels.interfaces

// MARK: Transliterate Model
interface ITransliteration {
    /**
     * Only an English transliteration is modelled, as a nullable string.
     */
    val english: String?
}
