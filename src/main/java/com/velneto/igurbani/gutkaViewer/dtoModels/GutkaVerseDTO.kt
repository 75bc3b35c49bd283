/*
 * Holds one verse of a gutka (its section, subsection, Gurmukhi text, transliteration and
 * translations), built directly, from a key-value map or from the current row of a database
 * cursor. The map and cursor constructors both fill gaps with placeholder section, subsection and
 * translation objects, while `dictionary` goes the other way and exports the fields as a map.
 * Conversion methods turn the verse into the `GutkaVerse` model or into the shabad service's verse
 * and metadata DTOs. Text output comes from a reflection-based `toString`, which the JSON methods
 * wrap.
 */
package com.velneto.igurbani.gutkaViewer.dtoModels

import android.database.Cursor
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaSection
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaSubsection
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaVerse
import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaSubsection
import com.velneto.igurbani.gutkaViewer.models.GutkaVerse
import com.velneto.igurbani.services.shabad.dtoModels.ShabadMetadataDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadSectionDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadSourceDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadSubsectionDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadVerseDTO
import com.velneto.igurbani.services.shabad.dtoModels.ShabadWriterDTO
import com.velneto.igurbani.supportingModels.implementations.Translation
import com.velneto.igurbani.supportingModels.implementations.TranslationDtl
import com.velneto.igurbani.supportingModels.implementations.TranslationEnglish
import com.velneto.igurbani.supportingModels.implementations.TranslationPunjabi
import com.velneto.igurbani.supportingModels.implementations.Transliteration
import com.velneto.igurbani.supportingModels.interfaces.ITranslation
import com.velneto.igurbani.supportingModels.interfaces.ITransliteration
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

/**
 * Equality, hashing and `copy` use only the seven constructor properties, so `dictionary`,
 * declared in the body, never affects them.
 */
data class GutkaVerseDTO(
    override val baniVerseId: Int,
    override val verseUid: String?,
    override val gutkaSection: IGutkaSection?,
    override val gutkaSubsection: IGutkaSubsection?,
    override val gurmukhi: String?,
    override val transliteration: ITransliteration?,
    override val translation: ITranslation?
): IGutkaVerse {

    /**
     * A `var` holding a lambda, so the map is rebuilt from the current fields on each call. Null
     * strings become "Unknown" and null objects become zero- or empty-valued placeholders. The map
     * it returns can be passed back to the map constructor.
     */
    var dictionary: () -> Map<String, Any?> = {
        mapOf(
            "baniVerseId" to baniVerseId,
            "verseUid" to (verseUid ?: "Unknown"),
            "gutkaSection" to (gutkaSection ?: GutkaSectionDTO(0, "", 0, "", "")),
            "gutkaSubsection" to (gutkaSubsection ?: GutkaSubsectionDTO(0, "", "", 0, "", "")),
            "gurmukhi" to (gurmukhi ?: "Unknown"),
            "transliteration" to (transliteration ?: Transliteration("")),
            "translation" to (translation ?: Translation(TranslationEnglish(TranslationDtl("", "", ""), TranslationDtl("", "", "")), TranslationPunjabi(TranslationDtl("", "", ""), TranslationDtl("", "", ""), TranslationDtl("","","",), TranslationDtl("", "", ""))))
        )
    }

    /**
     * Each entry is read with a safe cast, so a missing key and a wrong type are treated alike.
     * For example, a `Long` 5 under "baniVerseId" is not an `Int` and yields -1. `verseUid` and
     * `gurmukhi` stay null, but every object field gets a placeholder.
     */
    constructor(dictionary: Map<String, Any?>): this(
        dictionary["baniVerseId"] as? Int ?: -1,
        dictionary["verseUid"] as? String,
        dictionary["gutkaSection"] as? IGutkaSection ?: GutkaSectionDTO(0, "", 0, "", ""),
        dictionary["gutkaSubsection"] as? IGutkaSubsection ?: GutkaSubsectionDTO(0, "", "", 0, "", ""),
        dictionary["gurmukhi"] as? String,
        dictionary["transliteration"] as? ITransliteration ?: Transliteration(""),
        dictionary["translation"] as? ITranslation ?: Translation(TranslationEnglish(TranslationDtl("", "", ""), TranslationDtl("", "", "")), TranslationPunjabi(TranslationDtl("", "", ""), TranslationDtl("", "", ""), TranslationDtl("","","",), TranslationDtl("", "", "")))
        )

    /**
     * The cursor must already sit on a row. Columns are looked up by name on each call. The
     * section and subsection carry only their IDs from the row, with "Unknown" names. The
     * translation holds two English and four Punjabi details: the darpan, faridkot and
     * sant_hari_singh columns fill all three slots of their detail, while the others fill only the
     * first.
     */
    constructor(cursor: Cursor): this(
        cursor.getInt(cursor.getColumnIndex("id")),
        cursor.getString(cursor.getColumnIndex("verse_uid")) ?: "Unknown",
        GutkaSectionDTO(cursor.getInt(cursor.getColumnIndex("bani_section_id")), "Unknown",0, "Unknown", "Unknown"),
        GutkaSubsectionDTO(cursor.getInt(cursor.getColumnIndex("bani_subsection_id")), "Unknown", "Unknown",0, "Unknown", "Unknown"),
        cursor.getString(cursor.getColumnIndex("gurmukhi")) ?: "Unknown",
        Transliteration(cursor.getString(cursor.getColumnIndex("transliteration")) ?: ""),
        Translation(
            TranslationEnglish(
                TranslationDtl(cursor.getString(cursor.getColumnIndex("ssk_english")) ?: "", "", ""),
                TranslationDtl(cursor.getString(cursor.getColumnIndex("bms_english")) ?: "", "", "")
            ),
            TranslationPunjabi(
                TranslationDtl(cursor.getString(cursor.getColumnIndex("sggs_darpan_1")) ?: "", cursor.getString(cursor.getColumnIndex("sggs_darpan_2")) ?: "", cursor.getString(cursor.getColumnIndex("sggs_darpan_3")) ?: ""),
                TranslationDtl(cursor.getString(cursor.getColumnIndex("bms_punjabi")) ?: "", "", ""),
                TranslationDtl(cursor.getString(cursor.getColumnIndex("faridkot_teeka_1")) ?: "", cursor.getString(cursor.getColumnIndex("faridkot_teeka_2")) ?: "", cursor.getString(cursor.getColumnIndex("faridkot_teeka_3")) ?: ""),
                TranslationDtl(cursor.getString(cursor.getColumnIndex("sant_hari_singh_1")) ?: "", cursor.getString(cursor.getColumnIndex("sant_hari_singh_2")) ?: "", cursor.getString(cursor.getColumnIndex("sant_hari_singh_3")) ?: ""),
            )
        )
    )

    // Serializes the toString() representation as a JSON string
    fun toJson(): String {
        // The argument is a `String`, so the output is a quoted JSON string literal with escaped
        // characters, not a JSON object of fields.
        return Gson().toJson(this.toString())
    }

    /**
     * Pretty printing only indents objects and arrays. A single string value prints the same as in
     * `toJson`.
     */
    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }

    /**
     * Null section or subsection IDs become -1 and null names become empty strings, unlike the 0
     * IDs used in the constructor placeholders. `verseUid` and `gurmukhi` pass through and may
     * stay null.
     */
    fun toModel(): GutkaVerse {
        val section = GutkaSection(
            gutkaSection?.baniId ?: -1,
            gutkaSection?.baniUid ?: "",
            gutkaSection?.baniMenuId ?: -1,
            gutkaSection?.baniName ?: "",
            gutkaSection?.baniNameGurmukhi ?: "",
        )

        val subsection = GutkaSubsection(
            gutkaSubsection?.baniId ?: -1,
            gutkaSubsection?.baniUid ?: "",
            gutkaSubsection?.baniVerseUid  ?: "",
            gutkaSubsection?.baniSectionId  ?: -1,
            gutkaSubsection?.baniName  ?: "",
            gutkaSubsection?.baniNameGurmukhi ?: "",
        )

        return GutkaVerse(
            baniVerseId,
            verseUid,
            section,
            subsection,
            gurmukhi,
            transliteration,
            translation
        )
    }

    /**
     * The subsection's second argument is the section's `baniId`, which links it to its parent.
     * The three values after `verseUid` are fixed at 0, empty and 0, because a gutka verse holds
     * no data for them.
     */
    fun toShabadVerseDTO(): ShabadVerseDTO {
        val subsection = ShabadSubsectionDTO(
            gutkaSubsection?.baniId ?: -1,
            gutkaSection?.baniId ?: -1,
            gutkaSubsection?.baniName,
            gutkaSubsection?.baniNameGurmukhi
        )

        return ShabadVerseDTO(
            baniVerseId,
            verseUid,
            0,
            "",
            0,
            subsection,
            gurmukhi,
            transliteration,
            translation
        )
    }

    /**
     * Both the source and the section are built from `gutkaSection`, so they share its ID and
     * names. The writer and the metadata's own scalar fields are fixed zero or empty values.
     */
    fun toShabadMetadataDTO(): ShabadMetadataDTO {
        val source = ShabadSourceDTO(
            gutkaSection?.baniId ?: -1,
            gutkaSection?.baniName,
            gutkaSection?.baniNameGurmukhi
        )

        val section = ShabadSectionDTO(
            gutkaSection?.baniId ?: -1,
            0,
            gutkaSection?.baniName,
            gutkaSection?.baniNameGurmukhi
        )

        val subsection = ShabadSubsectionDTO(
            gutkaSubsection?.baniId ?: -1,
            gutkaSection?.baniId ?: -1,
            gutkaSubsection?.baniName,
            gutkaSubsection?.baniNameGurmukhi
        )

        val writer = ShabadWriterDTO(
            0,
            "",
            "",
        )

        return ShabadMetadataDTO(
            "",
            0,
            "",
            "",
            "",
            source,
            section,
            subsection,
            writer
        )
    }

    // Lists every member property with the value of its backing field
    override fun toString(): String {
        // Replaces the data class's generated `toString`.
        val className: String = GutkaVerseDTO::class.simpleName.toString()
        var properties = className + " ["
        // `memberProperties` includes `dictionary`, so its field prints the lambda object rather
        // than the map.
        GutkaVerseDTO::class.memberProperties.forEach { prop ->
            val javaField = javaClass.getDeclaredField(prop.name)
            // Access is enabled only for the single read and then turned off again on the next
            // lines.
            javaField.isAccessible = true
            properties += "${prop.name}: ${javaField.get(this)}, "
            javaField.isAccessible = false
        }
        // Trims the separator left after the last property. For example, "GutkaVerseDTO
        // [baniVerseId: 5, " becomes "GutkaVerseDTO [baniVerseId: 5]".
        properties = properties.removeSuffix(", ") + "]"
        return properties
    }
}
