/*
 * Groups one English and one Punjabi translation set into a single immutable value.
 */
package com.velneto.igurbani.supportingModels.implementations

import com.velneto.igurbani.supportingModels.interfaces.ITranslation

data class Translation (
	override val english: TranslationEnglish,
	override val punjabi: TranslationPunjabi
) : ITranslation
