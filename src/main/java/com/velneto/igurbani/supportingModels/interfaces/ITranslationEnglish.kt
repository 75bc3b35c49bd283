/*
 * Exposes two English translation sources, each an ITranslationDtl of nullable text parts.
 */
package com.velneto.igurbani.supportingModels.interfaces

interface ITranslationEnglish {
    val bhaiManmohanSingh: ITranslationDtl
    val santSinghKhalsa: ITranslationDtl
}
