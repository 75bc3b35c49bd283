/*
 * Fulfils the repository contract with fixed, hard-coded values that ignore the ids passed in. No
 * asset or file is read. Each method builds its answer and calls its completion once, at once, on
 * the calling thread.
 */
package com.velneto.igurbani.gutkaViewer.gutkaRepository

import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaSubsection
import com.velneto.igurbani.gutkaViewer.models.GutkaVerse
import com.velneto.igurbani.supportingModels.implementations.Translation
import com.velneto.igurbani.supportingModels.implementations.TranslationDtl
import com.velneto.igurbani.supportingModels.implementations.TranslationEnglish
import com.velneto.igurbani.supportingModels.implementations.TranslationPunjabi
import com.velneto.igurbani.supportingModels.implementations.Transliteration
import java.io.File
import java.net.URL

class GutkaRepositoryMockData: GutkaRepository {

    override fun getGutkaSections(
        baniMenuId: Int,
        completion: (Array<GutkaSection>) -> Unit
    ) {
        // The same three sections come back for any baniMenuId; they differ only in their name
        // strings.
        completion(
            arrayOf(
                GutkaSection(
                    1,
                    "Test1",
                    1,
                    "Test1",
                    "tYst1"
                ),
                GutkaSection(
                    1,
                    "Test2",
                    1,
                    "Test2",
                    "tYst2"
                ),
                GutkaSection(
                    1,
                    "Test3",
                    1,
                    "Test3",
                    "tYst3"
                )
            )
        )
    }

    override fun getBaniVerses(
        baniSectionId: Int,
        completion: (Array<GutkaVerse>) -> Unit
    ) {

        // Any baniSectionId yields this single verse with id 1 and uid "TEST", built from the
        // section, subsection and translations below.
        val gutkaSection = GutkaSection(
            1,
            "Test",
            1,
            "Test Gutka Section",
            "Test Gutka Section"
        )

        val gutkaSubsection = GutkaSubsection(
            1,
            "Test",
            "Test",
            1,
            "Test Gutka Subsection",
            "Test Gutka Subsection"
        )

        val transliteration = Transliteration("Test English Transliteration")

        val sskEnglish = TranslationDtl("Test SSK English 1", "Test SSK English 2", "Test SSK English 1")

        val bmsEnglish = TranslationDtl("Test BMS English 1", "Test BMS English 1", "Test BMS English 1")

        val sggsDarpan = TranslationDtl("Test SGGS Darpan 1", "Test SGGS Darpan 2", "Test SGGS Darpan 3")

        val bmsPunjabi = TranslationDtl("Test BMS Punjabi 1", "Test BMS Punjabi 1", "Test BMS Punjabi 1")

        val faridkotTeeka = TranslationDtl("Test Faridkot Teeka 1", "Test Faridkot Teeka 2", "Test Faridkot Teeka 3")

        val santHariSingh = TranslationDtl("Test Sant Hari Singh 1", "Test Sant Hari Singh 2", "Test Sant Hari Singh 3")

        // The translations are nested the same way as in the local-storage repository, with the
        // English and Punjabi groups wrapped in one Translation.
        val translationEnglish = TranslationEnglish(sskEnglish, bmsEnglish)
        val translationPunjabi = TranslationPunjabi(sggsDarpan, bmsPunjabi, faridkotTeeka, santHariSingh)
        val translation = Translation(translationEnglish, translationPunjabi)

        val verse = GutkaVerse(
            baniVerseId = 1,
            verseUid = "TEST",
            gutkaSection = gutkaSection,
            gutkaSubsection = gutkaSubsection,
            gurmukhi = "Test Gurmukhi",
            transliteration = transliteration,
            translation = translation
        )

        completion(arrayOf(verse))

    }

    override fun getHTMLFileURL(baniSectionId: Int, completion: (URL?) -> Unit) {
        // Built from a relative path that need not exist, so this version always returns a URL and
        // never the null that the local-storage lookup can give.
        val fileUrl = File("test-path").toURI().toURL()
        completion(fileUrl)
    }

}
