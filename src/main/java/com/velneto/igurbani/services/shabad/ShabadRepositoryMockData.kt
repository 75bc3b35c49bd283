/*
 * Implements ShabadRepository with fixed in-memory test data, so callers can run without a
 * database. Each fetch builds DTO objects in place, converts them with toModel and passes the
 * result to the completion callback once, before returning and without suspending. Input uids are
 * ignored, except that fetchShabadMetadata copies shabadUid into the metadata it returns. The
 * private translation fields are built once per instance and shared by every verse that either
 * verse fetch produces.
 */
package com.velneto.igurbani.services.shabad

import com.velneto.igurbani.services.shabad.dtoModels.ShabadMetadataDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadSectionDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadSourceDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadSubsectionDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadVerseDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadWriterDTO
import com.velneto.igurbani.services.shabad.interfaces.IShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.supportingModels.implementations.Translation
import com.velneto.igurbani.supportingModels.implementations.TranslationDtl
import com.velneto.igurbani.supportingModels.implementations.TranslationEnglish
import com.velneto.igurbani.supportingModels.implementations.TranslationPunjabi
import com.velneto.igurbani.supportingModels.implementations.Transliteration
import com.velneto.igurbani.supportingModels.interfaces.ITranslation
import com.velneto.igurbani.supportingModels.interfaces.ITransliteration

/**
 * Nothing here changes after construction, so one instance can serve any number of calls and gives
 * the same answers each time.
 */
class ShabadRepositoryMockData : ShabadRepository {

    //region Private Vars
    private val transliteration = Transliteration("Test English Transliteration")
    /**
     * Each TranslationDtl receives three fixed strings; in both verse fetches the first two feed
     * TranslationEnglish and the other four feed TranslationPunjabi.
     */
    private val sskEnglishTranslation = TranslationDtl("Test SSK English 1", "Test SSK English 2", "Test SSK English 1")
    private val bmsEnglishTranslation = TranslationDtl("Test BMS English 1", "Test BMS English 1", "Test BMS English 1")
    private val sggsDarpanTranslation = TranslationDtl("Test SGGS Darpan 1", "Test SGGS Darpan 2", "Test SGGS Darpan 3")
    private val bmsPunjabiTranslation = TranslationDtl("Test BMS Punjabi 1", "Test BMS Punjabi 1", "Test BMS Punjabi 1")
    private val faridkotTeekaTranslation = TranslationDtl("Test Faridkot Teeka 1", "Test Faridkot Teeka 2", "Test Faridkot Teeka 3")
    private val santHariSinghTranslation = TranslationDtl("Test Sant Hari Singh 1", "Test Sant Hari Singh 2", "Test Sant Hari Singh 3")
    //endregion

    //region Methods
    override suspend fun fetchShabadMetadata(shabadUid: String, completion: (ShabadMetadata) -> Unit) {

        // The source, section and subsection are chained by id: the section takes sourceObj.id and
        // the subsection takes sectionObj.id, so all three ids are 1.
        val sourceObj = ShabadSourceDTO(
            1,
            "Test Source",
            "Test Source"
        )

        val sectionObj = ShabadSectionDTO(
            1,
            sourceObj.id,
            "Test Section",
            "Test Section"
        )

        val subsectionObj = ShabadSubsectionDTO(
            1,
            sectionObj.id,
            "Test Subsection",
            "Test Subsection"
        )

        val writerObj = ShabadWriterDTO(
            1,
            "Test Writer",
            "Test Writer"
        )

        // Only shabadUid comes from the caller; the other strings and the number are fixed, so
        // every call yields the same metadata apart from that uid.
        val mockShabadMetadata = ShabadMetadataDTO(
            "1",
            1,
            shabadUid,
            "Prev",
            "Next",
            sourceObj,
            sectionObj,
            subsectionObj,
            writerObj
        ).toModel()

        // Called directly on the caller's coroutine, so the result is delivered before this
        // function returns.
        completion.invoke(mockShabadMetadata)
    }

    /**
     * shabadUid is not read; any uid, including an empty one, yields the same three verses.
     */
    override suspend fun fetchShabadWithShabadUid(shabadUid: String, completion: (ArrayList<ShabadVerse>) -> Unit) {

        // The parent id 1 is written literally here and happens to match the id of the section
        // built in fetchShabadMetadata.
        val subsectionObj: IShabadSubsection = ShabadSubsectionDTO(
            1,
            1,
            "Test Subsection",
            "Test Subsection"
        )

        val transliterationObj: ITransliteration = transliteration
        // A new Translation is built per call, but it wraps the shared TranslationDtl fields, so
        // all verses point at the same detail objects.
        val translationObj: ITranslation = Translation(
            TranslationEnglish(sskEnglishTranslation, bmsEnglishTranslation),
            TranslationPunjabi(sggsDarpanTranslation, bmsPunjabiTranslation, faridkotTeekaTranslation, santHariSinghTranslation)
        )

        // The three verses share every argument except the Gurmukhi string, including the uid
        // strings, so they cannot be told apart by uid.
        val mockVerseData1 = ShabadVerseDTO(
            2,
            "Test Uid",
            2,
            "Test Shabad Uid",
            1,
            subsectionObj,
            "Test Gurmukhi 1",
            transliterationObj,
            translationObj
        )

        val mockVerseData2 = ShabadVerseDTO(
            2,
            "Test Uid",
            2,
            "Test Shabad Uid",
            1,
            subsectionObj,
            "Test Gurmukhi 2",
            transliterationObj,
            translationObj
        )

        val mockVerseData3 = ShabadVerseDTO(
            2,
            "Test Uid",
            2,
            "Test Shabad Uid",
            1,
            subsectionObj,
            "Test Gurmukhi 3",
            transliterationObj,
            translationObj
        )

        // The callback receives the verses in this order: 1, 2, 3.
        val mockShabad: ArrayList<ShabadVerse> = arrayListOf(mockVerseData1.toModel(), mockVerseData2.toModel(), mockVerseData3.toModel())

        completion.invoke(mockShabad)
    }

    /**
     * Builds the same data as fetchShabadWithShabadUid; verseUid is not read, and each verse
     * carries the same fixed uid strings rather than the one passed in.
     */
    override suspend fun fetchShabadWithVerseUid(verseUid: String, completion: (ArrayList<ShabadVerse>) -> Unit) {
        val subsectionObj: IShabadSubsection = ShabadSubsectionDTO(
            1,
            1,
            "Test Subsection",
            "Test Subsection"
        )

        val transliterationObj: ITransliteration = transliteration
        val translationObj: ITranslation = Translation(
            TranslationEnglish(sskEnglishTranslation, bmsEnglishTranslation),
            TranslationPunjabi(sggsDarpanTranslation, bmsPunjabiTranslation, faridkotTeekaTranslation, santHariSinghTranslation)
        )

        val mockVerseData1 = ShabadVerseDTO(
            2,
            "Test Uid",
            2,
            "Test Shabad Uid",
            1,
            subsectionObj,
            "Test Gurmukhi 1",
            transliterationObj,
            translationObj
        )

        val mockVerseData2 = ShabadVerseDTO(
            2,
            "Test Uid",
            2,
            "Test Shabad Uid",
            1,
            subsectionObj,
            "Test Gurmukhi 2",
            transliterationObj,
            translationObj
        )

        val mockVerseData3 = ShabadVerseDTO(
            2,
            "Test Uid",
            2,
            "Test Shabad Uid",
            1,
            subsectionObj,
            "Test Gurmukhi 3",
            transliterationObj,
            translationObj
        )

        val mockShabad: ArrayList<ShabadVerse> = arrayListOf(mockVerseData1.toModel(), mockVerseData2.toModel(), mockVerseData3.toModel())

        completion.invoke(mockShabad)
    }

    /**
     * Gives the same constant for any verseId, so chaining this with fetchShabadMetadata yields
     * metadata whose shabadUid is that constant.
     */
    override suspend fun mapVerseIdToShabadUid(verseId: Int, completion: (String) -> Unit) {
        completion.invoke("ShabadUid")
    }

    /**
     * Same constant as mapVerseIdToShabadUid, whatever verseUid is given.
     */
    override suspend fun mapVerseUidToShabadUid(verseUid: String, completion: (String) -> Unit) {
        completion.invoke("ShabadUid")
    }
    //endregion
}
