/*
 * Holds three nullable translation strings, so any one of them may be absent.
 */
package com.velneto.igurbani.supportingModels.implementations

import com.velneto.igurbani.supportingModels.interfaces.ITranslationDtl

data class TranslationDtl (
	override val first: String?,
	override val second: String?,
	override val third: String?
) : ITranslationDtl
