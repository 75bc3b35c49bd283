/*
 * Pairs two English translation details in one immutable value.
 */
package com.velneto.igurbani.supportingModels.implementations

import com.velneto.igurbani.supportingModels.interfaces.ITranslationDtl
import com.velneto.igurbani.supportingModels.interfaces.ITranslationEnglish

/**
 * Both fields take the interface type, so any ITranslationDtl fits, not only TranslationDtl.
 */
data class TranslationEnglish (
	override val santSinghKhalsa: ITranslationDtl,
	override val bhaiManmohanSingh: ITranslationDtl
) : ITranslationEnglish
