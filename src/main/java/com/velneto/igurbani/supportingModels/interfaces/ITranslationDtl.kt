package com.velneto.igurbani.supportingModels.interfaces

// MARK: Translation Models
interface ITranslationDtl {
    /**
     * Each source's text is held as three string fields, any of which may be null.
     */
    val first: String?
    val second: String?
    val third: String?
}
