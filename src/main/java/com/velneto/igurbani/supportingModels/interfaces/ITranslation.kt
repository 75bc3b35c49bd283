/*
 * Pairs one English and one Punjabi translation container, typed as the concrete implementation
 * classes rather than as interfaces.
 */
package com.velneto.igurbani.supportingModels.interfaces

import com.velneto.igurbani.supportingModels.implementations.TranslationEnglish
import com.velneto.igurbani.supportingModels.implementations.TranslationPunjabi

interface ITranslation {
    val english: TranslationEnglish
    val punjabi: TranslationPunjabi
}
