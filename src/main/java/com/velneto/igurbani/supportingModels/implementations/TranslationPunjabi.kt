/*
 * Bundles four Punjabi translation details into one value whose data-class equality compares all
 * four.
 */
package com.velneto.igurbani.supportingModels.implementations

import com.velneto.igurbani.supportingModels.interfaces.ITranslationDtl
import com.velneto.igurbani.supportingModels.interfaces.ITranslationPunjabi

/**
 * Each field takes the interface type, so any ITranslationDtl implementation fits.
 */
data class TranslationPunjabi (
	override val sggsDarpan: ITranslationDtl,
	override val bhaiManmohanSingh: ITranslationDtl,
	override val faridkotTeeka: ITranslationDtl,
	override val santHariSingh: ITranslationDtl
) : ITranslationPunjabi
