/*
 * Exposes four Punjabi translation sources, each an ITranslationDtl of nullable text parts.
 */
package com.velneto.igurbani.supportingModels.interfaces

interface ITranslationPunjabi {
    val bhaiManmohanSingh: ITranslationDtl
    val faridkotTeeka: ITranslationDtl
    val santHariSingh: ITranslationDtl
    val sggsDarpan: ITranslationDtl
}
