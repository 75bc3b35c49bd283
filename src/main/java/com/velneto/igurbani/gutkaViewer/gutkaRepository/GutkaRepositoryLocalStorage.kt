/*
 * Reads gutka data from local storage and hands each result to a callback: section headers come
 * from a bundled JSON asset, verses from a JSON file under the app's databases directory, and an
 * HTML asset's URL is found by section number. The two JSON readers take the same path. Each reads
 * the whole file into one string, lets Gson decode it into an array of untyped maps, and keeps
 * only the rows whose id field matches the argument. Each kept row becomes a DTO and then a model.
 * Missing files and undecodable JSON end in an empty array rather than an exception, and the HTML
 * lookup answers null when no matching .html name is found. No data is kept between calls; each
 * method fetches the application context afresh.
 */
package com.velneto.igurbani.gutkaViewer.gutkaRepository

import android.util.Log
import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.gutkaViewer.dtoModels.GutkaSectionDTO
import com.velneto.igurbani.gutkaViewer.dtoModels.GutkaSubsectionDTO
import com.velneto.igurbani.gutkaViewer.dtoModels.GutkaVerseDTO
import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaVerse
import com.velneto.igurbani.supportingModels.implementations.Translation
import com.velneto.igurbani.supportingModels.implementations.TranslationDtl
import com.velneto.igurbani.supportingModels.implementations.TranslationEnglish
import com.velneto.igurbani.supportingModels.implementations.TranslationPunjabi
import com.velneto.igurbani.supportingModels.implementations.Transliteration
import com.google.gson.Gson
import java.io.File
import java.net.URL

class GutkaRepositoryLocalStorage: GutkaRepository {

    val tag = "GutkaRepoLocalStorage"

    override fun getGutkaSections(
        baniMenuId: Int,
        completion: (Array<GutkaSection>) -> Unit
    ) {
        // The repository is built without a Context, so it reaches one through the app-wide holder
        // on every call.
        val context = GlobalVariables.getAppContext().applicationContext
        var gutkaSections: ArrayList<GutkaSection> = arrayListOf()

        try {
            val assetManager = context.assets

            // Lists the names in the Gutka asset folder, so the JSON file is only opened when it
            // is listed there.
            val dirFiles = assetManager.list("Gutka")

            // Both a null listing and a listing without bani-sections.json answer with an empty
            // array and skip the rest of the method.
            if (dirFiles != null && !dirFiles.contains("bani-sections.json")){
                completion(arrayOf())
                return
            }
            else if(dirFiles == null){
                completion(arrayOf())
                return
            }

            val inputStream = assetManager.open("Gutka/bani-sections.json")
            var jsonFile = ""
            // forEachLine strips line endings, so the lines are joined with nothing between them;
            // valid JSON only has line breaks between tokens that punctuation already separates.
            inputStream.bufferedReader().forEachLine { jsonFile += it }
            // Malformed JSON is logged and becomes null here instead of reaching the outer catch,
            // so the caller gets an empty array.
            val decoded: Any? = try {
                Gson().fromJson(jsonFile, Array<Any>::class.java)
            } catch (e: Throwable) {
                Log.e(tag, "GetGutkaSections Error: ${e.localizedMessage}")
                null
            }
            // The safe cast yields null when decoding failed or gave no array, and Gson also
            // returns null for an empty file; the forEach below then does nothing and an empty
            // array is returned.
            val anyList: Array<Any?>? = decoded as? Array<Any?>

            // Gson turns each JSON object into a map, so array entries that are not objects fail
            // the cast and are skipped.
            anyList?.forEach { any ->
                val map = any as? Map<String, Any?>
                if (map != null) {
                    // Gson decodes JSON numbers as Double
                    val baniId = (map["bani_menu_id"] as? Double)?.toInt() ?: -1

                    // Rows lacking a numeric bani_menu_id read as -1, so they are returned only
                    // when baniMenuId is -1.
                    if (baniId == baniMenuId){
                        // Missing string fields stay null here, whereas getBaniVerses substitutes
                        // "Unknown" for them.
                        val dto = GutkaSectionDTO(
                            baniId = (map["id"] as? Double)?.toInt() ?: -1,
                            baniUid = map["uid"] as? String,
                            baniMenuId = baniId,
                            baniName = map["name"] as? String,
                            baniNameGurmukhi = map["name_gurmukhi"] as? String
                        )
                        gutkaSections.add(dto.toModel())
                    }
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.e(tag, "GetBaniVerses Error: ${e.localizedMessage}")
        }

        // Also reached after a caught exception, so the caller then receives whatever sections
        // were collected before the failure.
        completion(gutkaSections.toTypedArray())
    }

    /**
     * Reads the bani-sections file from the databases directory, not the asset of the same name,
     * and builds one verse for each row whose id equals baniSectionId.
     */
    override fun getBaniVerses(
        baniSectionId: Int,
        completion: (Array<GutkaVerse>) -> Unit
    ) {
        val context = GlobalVariables.getAppContext().applicationContext
        var gutkaVerses: ArrayList<GutkaVerse> = arrayListOf()

        try {
            // The parent of a name in the databases directory is that directory (getDatabasePath("")
            // throws), so the file sits at databases/json-files/bani-sections/bani-sections.json.
            val filePath = context.getDatabasePath("json-files").parentFile!!.absolutePath

            //Get the file
            val file = File(filePath, "json-files/bani-sections/bani-sections.json")

            // A missing file gives the same empty array as a section with no matching rows.
            if (!file.exists()){
                completion(arrayOf())
                return
            }

            var jsonFile = ""
            file.forEachLine { line ->
                jsonFile +=
                    line
            }

            // Decoding failures are logged and treated as no rows, so the outer catch only sees
            // errors raised while reading the file or building the models.
            val decoded: Any? = try {
                Gson().fromJson(jsonFile, Array<Any>::class.java)
            } catch (e: Throwable) {
                Log.e(tag, "GetBaniVerses Error: ${e.localizedMessage}")
                null
            }
            val anyList: Array<Any?>? = decoded as? Array<Any?>

            anyList?.forEach { any ->
                val map = any as? Map<String, Any?>
                // Only the rows of the requested section; a row without a numeric id counts as -1.
                if (map != null && ((map["id"] as? Double)?.toInt() ?: -1) == baniSectionId) {

                    // Gson decodes JSON numbers as Double
                    val sectionDTO = GutkaSectionDTO(
                        baniId = (map["id"] as? Double)?.toInt() ?: -1,
                        baniUid = map["bani_uid"] as? String ?: "Unknown",
                        baniMenuId = (map["bani_menu_id"] as? Double)?.toInt() ?: -1,
                        baniName = map["bani_section_name"] as? String ?: "Unknown",
                        baniNameGurmukhi = map["bani_name_gurmukhi"] as? String ?: "Unknown"
                    )

                    // The subsection reuses the row's id and names, and takes its section id from
                    // sectionDTO.baniId so the two always agree.
                    val subsectionDTO = GutkaSubsectionDTO(
                        baniId = (map["id"] as? Double)?.toInt() ?: -1,
                        baniUid = map["bani_uid"] as? String ?: "Unknown",
                        baniVerseUid = map["verse_uid"] as? String ?: "Unknown",
                        baniSectionId = sectionDTO.baniId,
                        baniName = map["bani_section_name"] as? String ?: "Unknown",
                        baniNameGurmukhi = map["bani_name_gurmukhi"] as? String ?: "Unknown"
                    )

                    val transliteration = Transliteration(
                        map["transliteration"] as? String ?: "Unknown"
                    )

                    // Single-text sources fill only the first of the three TranslationDtl slots
                    // and leave the other two empty; the Darpan and Faridkot sources fill all
                    // three from their _1, _2 and _3 keys.
                    val sskEnglishTranslation = TranslationDtl(
                        map["ssk_english"] as? String ?: "Unknown",
                        "",
                        ""
                    )

                    val bmsEnglishTranslation = TranslationDtl(
                        map["bms_english"] as? String ?: "Unknown",
                        "",
                        ""
                    )

                    val bmsPunjabiTranslation = TranslationDtl(
                        map["bms_punjabi"] as? String ?: "Unknown",
                        "",
                        ""
                    )

                    val sggsDarpanTranslation = TranslationDtl(
                        map["sggs_darpan_1"] as? String ?: "Unknown",
                        map["sggs_darpan_2"] as? String ?: "Unknown",
                        map["sggs_darpan_3"] as? String ?: "Unknown"
                    )

                    val faridkotTeekaTranslation = TranslationDtl(
                        map["faridkot_teeka_1"] as? String ?: "Unknown",
                        map["faridkot_teeka_2"] as? String ?: "Unknown",
                        map["faridkot_teeka_3"] as? String ?: "Unknown"
                    )

                    // A missing Sant Hari Singh part becomes an empty string, not "Unknown". The
                    // replacement order matters. The paired GWA marker has no space touching
                    // either GWA, so the two later single-marker patterns would not remove it.
                    // Newline markers become breaks, and the final step collapses each double
                    // break. For example, part 2 "a+++NEWLINE+++b" becomes "a<br><br>b" and then
                    // "a<br>b", the same result part 1 gives directly.
                    val santHariSinghTranslation = TranslationDtl(
                        (map["sant_hari_singh_1"] as? String ?: "")
                            .replace("+++NEWLINE+++", "<br>")
                            .replace("++++GWA++++ ++++GWA++++", "")
                            .replace("++++GWA ", "")
                            .replace(" GWA++++", "")
                            .replace("<br><br>", "<br>"),

                        (map["sant_hari_singh_2"] as? String ?: "")
                            .replace("+++NEWLINE+++", "<br><br>")
                            .replace("++++GWA++++ ++++GWA++++", "")
                            .replace("++++GWA ", "")
                            .replace(" GWA++++", "")
                            .replace("<br><br>", "<br>"),

                        (map["sant_hari_singh_3"] as? String ?: "")
                            .replace("+++NEWLINE+++", "<br><br>")
                            .replace("++++GWA++++ ++++GWA++++", "")
                            .replace("++++GWA ", "")
                            .replace(" GWA++++", "")
                            .replace("<br><br>", "<br>")
                    )

                    // Groups the two English sources and the four Punjabi sources into the
                    // Translation that the verse carries.
                    val translationEnglish = TranslationEnglish(
                        sskEnglishTranslation,
                        bmsEnglishTranslation
                    )

                    val translationPunjabi = TranslationPunjabi(
                        sggsDarpanTranslation,
                        bmsPunjabiTranslation,
                        faridkotTeekaTranslation,
                        santHariSinghTranslation
                    )

                    val translationModel = Translation(translationEnglish, translationPunjabi)

                    // The verse id reuses the row id that the filter matched, so every verse from
                    // one call has baniVerseId equal to baniSectionId; with 5, all verses carry id
                    // 5.
                    val dto = GutkaVerseDTO(
                        baniVerseId = (map["id"] as? Double)?.toInt() ?: -1,
                        verseUid = map["verse_uid"] as? String,
                        gutkaSection = sectionDTO,
                        gutkaSubsection = subsectionDTO,
                        gurmukhi = map["gurmukhi"] as? String,
                        transliteration = transliteration,
                        translation = translationModel
                    )

                    gutkaVerses.add(dto.toModel())
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.e(tag, "GetBaniVerses Error: ${e.localizedMessage}")
        }

        // Also reached after a caught exception, so the caller then gets the verses built before
        // the failure.
        completion(gutkaVerses.toTypedArray())
    }

    override fun getHTMLFileURL(
        baniSectionId: Int,
        completion: (URL?) -> Unit
    ) {
        val context = GlobalVariables.getAppContext().applicationContext
        // The listing can be null, in which case no name is searched and the lookup below answers
        // null.
        val fileList = context.assets.list("Gutka")

        var file: String = ""

        if (fileList != null) {
            // Pads the id to at least three digits, so 7 becomes "007", 123 stays "123" and 1234
            // stays "1234".
            val section = baniSectionId.toString().padStart(3,'0')
            // Takes the first asset name that contains the padded number anywhere. This is a
            // substring match, so "012" also matches a name containing "0120", and a first match
            // that is not HTML ends the lookup with null.
            file = fileList.filter { item ->
                item.contains(section)
            }.firstOrNull() ?: ""
        }

        // Covers both no match, where file is still the empty string, and a matched name that
        // lacks ".html".
        if (!file.contains(".html")){
            completion(null)
            return
        }

        // File.toURI makes the relative android_asset path absolute against the process's working
        // directory before it becomes a URL.
        val fileUrl = File("android_asset/Gutka/$file").toURI().toURL()

        completion(fileUrl)
    }


}
