/*
 * Wraps a single English transliteration string, which may be null.
 */
package com.velneto.igurbani.supportingModels.implementations

import com.velneto.igurbani.supportingModels.interfaces.ITransliteration

data class Transliteration (
	override val english: String?
) : ITransliteration
