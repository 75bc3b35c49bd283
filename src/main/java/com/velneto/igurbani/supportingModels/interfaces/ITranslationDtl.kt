package com.velneto.igurbani.supportingModels.interfaces

// MARK: Translation Models
interface ITranslationDtl {
    /**
     * Each source's text is held as three non-null string fields, all required.
     */
    val first: String
    val second: String
    val third: String
}
