/*
 * Models one verse of a gutka bani, built either from a database cursor row or from a key-value
 * map, and able to convert itself into the shabad services' ShabadVerse and ShabadMetadata. The
 * dictionary lambda and the map constructor mirror each other, putting empty placeholder section,
 * subsection, transliteration and translation objects where values are absent. toString lists the
 * class's properties by reflection, and both JSON methods encode that text. Each conversion reads
 * only the constructor properties, so calls need no particular order.
 */
package com.velneto.igurbani.gutkaViewer.models

import android.database.Cursor
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaSection
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaSubsection
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaVerse
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadSection
import com.velneto.igurbani.services.shabad.models.ShabadSource
import com.velneto.igurbani.services.shabad.models.ShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadVerse
import com.velneto.igurbani.services.shabad.models.ShabadWriter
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

data class GutkaVerse(
    override val baniVerseId: Int,
    override val verseUid: String?,
    override val gutkaSection: IGutkaSection?,
    override val gutkaSubsection: IGutkaSubsection?,
    override val gurmukhi: String?,
    override val transliteration: ITransliteration?,
    override val translation: ITranslation?
): IGutkaVerse {

    /**
     * Rebuilt on every call, so it reflects the current properties; because it is declared in the
     * body rather than the primary constructor, the data class equals, hashCode and copy ignore
     * it. A null verseUid comes back as "Unknown", so passing the result to the map constructor
     * yields "Unknown" rather than null.
     */
    var dictionary: () -> Map<String, Any?> = { mapOf(
        "baniVerseId" to baniVerseId,
        "verseUid" to (verseUid ?: "Unknown"),
        "gutkaSection" to (gutkaSection ?: GutkaSection(0, "", 0, "", "")),
        "gutkaSubsection" to (gutkaSubsection ?: GutkaSubsection(0, "", "", 0, "", "")),
        "gurmukhi" to (gurmukhi ?: "Unknown"),
        "transliteration" to (transliteration ?: Transliteration("")),
        "translation" to (translation ?: Translation(
            TranslationEnglish(TranslationDtl("", "", ""), TranslationDtl("", "", "")),
            TranslationPunjabi(TranslationDtl("", "", ""), TranslationDtl("", "", ""), TranslationDtl("", "", ""), TranslationDtl("", "", ""))
        ))
    ) }

    /**
     * Each entry is read with a safe cast, so a missing key and a value of the wrong type behave
     * alike. For example, a map whose "baniVerseId" holds the string "7" gives -1. verseUid and
     * gurmukhi stay null when absent, while the object-typed fields get empty placeholders.
     */
    constructor(dictionary: Map<String, Any?>): this(
        dictionary["baniVerseId"] as? Int ?: -1,
        dictionary["verseUid"] as? String,
        dictionary["gutkaSection"] as? IGutkaSection ?: GutkaSection(0, "", 0, "", ""),
        dictionary["gutkaSubsection"] as? IGutkaSubsection ?: GutkaSubsection(0, "", "", 0, "", ""),
        dictionary["gurmukhi"] as? String,
        dictionary["transliteration"] as? ITransliteration ?: Transliteration(""),
        dictionary["translation"] as? ITranslation ?: Translation(
            TranslationEnglish(TranslationDtl("", "", ""), TranslationDtl("", "", "")),
            TranslationPunjabi(TranslationDtl("", "", ""), TranslationDtl("", "", ""), TranslationDtl("", "", ""), TranslationDtl("", "", ""))
        )
    )

    /**
     * Encodes the toString text as a single JSON string literal, quoted and escaped, not as a JSON
     * object with one member per field.
     */
    fun toJson(): String {
        return Gson().toJson(toString())
    }

    /**
     * Same as toJson but through a pretty-printing Gson; for a single string value the output is
     * the same quoted literal.
     */
    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(toString())
    }

    /**
     * The subsection takes its own id from gutkaSubsection and its parent id from gutkaSection,
     * each falling back to -1 when that object is null. Transliteration and translation are passed
     * through as the same references.
     */
    fun toShabadVerse(): ShabadVerse {
        return ShabadVerse(
            baniVerseId,
            verseUid,
            0,
            "",
            0,
            ShabadSubsection(gutkaSubsection?.baniId ?: -1, gutkaSection?.baniId ?: -1, gutkaSubsection?.baniName, gutkaSubsection?.baniNameGurmukhi),
            gurmukhi,
            transliteration,
            translation
        )
    }

    /**
     * Source and section are both filled from gutkaSection, and the writer and leading fields are
     * fixed placeholders.
     */
    fun toShabadMetadata(): ShabadMetadata {
        return ShabadMetadata(
            "",
            0,
            "",
            "",
            "",
            ShabadSource(gutkaSection?.baniId ?: -1, gutkaSection?.baniName, gutkaSection?.baniNameGurmukhi),
            ShabadSection(gutkaSection?.baniId ?: -1, 0, gutkaSection?.baniName, gutkaSection?.baniNameGurmukhi),
            ShabadSubsection(gutkaSubsection?.baniId ?: -1, gutkaSection?.baniId ?: -1, gutkaSubsection?.baniName, gutkaSubsection?.baniNameGurmukhi),
            ShabadWriter(0, "", "")
        )
    }

    /**
     * Replaces the data class's generated toString, which would list only constructor properties.
     */
    override fun toString(): String {

        val className = GutkaVerse::class.simpleName
        var properties: String = "["

        // memberProperties also includes the body property dictionary, so its lambda object's own
        // text appears in the output as well.
        GutkaVerse::class.memberProperties.forEach { p ->
            val field = GutkaVerse::class.java.getDeclaredField(p.name)
            // Backing fields are private, so access is opened only for the read and closed again
            // right after.
            field.isAccessible = true
            properties += "${p.name}: ${field.get(this)}, "
            field.isAccessible = false
        }
        // Drops the separator left by the last property, so "[a: 1, b: 2, " becomes "[a: 1, b: 2]"
        // after the next line.
        properties = properties.removeSuffix(", ")
        properties += "]"

        return "$className $properties"

    }

    /**
     * The query must supply every named column, and bani_uid, verse_uid and bani_section_id are
     * each read twice to fill both the verse and its section or subsection. In the sant_hari_singh
     * columns, the full double GWA marker is removed before the single-sided ones so that its
     * pieces are not left behind. In the second column, "a+++NEWLINE+++b" becomes "a<br><br>b" and
     * then "a<br>b". The final replace is a single non-overlapping pass, so four breaks in a row
     * shrink to two, not one.
     */
    constructor(cursor: Cursor): this(
        cursor.getInt(cursor.getColumnIndex("id")),
        cursor.getString(cursor.getColumnIndex("verse_uid")) ?: "Unknown",
        GutkaSection(
            cursor.getInt(cursor.getColumnIndex("bani_section_id")),
            cursor.getString(cursor.getColumnIndex("bani_uid")) ?: "Unknown",
            cursor.getInt(cursor.getColumnIndex("bani_menu_id")),
            cursor.getString(cursor.getColumnIndex("bani_section_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("bani_section_name_gurmukhi")) ?: "Unknown"
        ),
        GutkaSubsection(
            cursor.getInt(cursor.getColumnIndex("bani_subsection_id")),
            cursor.getString(cursor.getColumnIndex("bani_uid")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("verse_uid")) ?: "Unknown",
            cursor.getInt(cursor.getColumnIndex("bani_section_id")),
            cursor.getString(cursor.getColumnIndex("bani_subection_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("bani_subection_name_gurmukhi")) ?: "Unknown"
        ),
        cursor.getString(cursor.getColumnIndex("gurmukhi")) ?: "Unknown",
        Transliteration(cursor.getString(cursor.getColumnIndex("transliteration")) ?: ""),
        Translation(
            TranslationEnglish(
                TranslationDtl(cursor.getString(cursor.getColumnIndex("ssk_english")) ?: "", "", ""),
                TranslationDtl(cursor.getString(cursor.getColumnIndex("bms_english")) ?: "", "", ""),
            ),
            TranslationPunjabi(
                TranslationDtl(cursor.getString(cursor.getColumnIndex("sggs_darpan_1")) ?: "", cursor.getString(cursor.getColumnIndex("sggs_darpan_2")) ?:  "", cursor.getString(cursor.getColumnIndex("sggs_darpan_3")) ?: ""),
                TranslationDtl(cursor.getString(cursor.getColumnIndex("bms_punjabi")) ?: "", "", ""),
                TranslationDtl(cursor.getString(cursor.getColumnIndex("faridkot_teeka_1")) ?: "", cursor.getString(cursor.getColumnIndex("faridkot_teeka_2")) ?: "", cursor.getString(cursor.getColumnIndex("faridkot_teeka_3")) ?: ""),
                // Source text carries newline and GWA markers that are turned into HTML breaks or removed
                TranslationDtl(
                    (cursor.getString(cursor.getColumnIndex("sant_hari_singh_1")) ?: "").replace("+++NEWLINE+++", "<br>").replace("++++GWA++++ ++++GWA++++", "").replace("++++GWA ", "").replace(" GWA++++", "").replace("<br><br>", "<br>"),
                    (cursor.getString(cursor.getColumnIndex("sant_hari_singh_2")) ?: "").replace("+++NEWLINE+++", "<br><br>").replace("++++GWA++++ ++++GWA++++", "").replace("++++GWA ", "").replace(" GWA++++", "").replace("<br><br>", "<br>"),
                    (cursor.getString(cursor.getColumnIndex("sant_hari_singh_3")) ?: "").replace("+++NEWLINE+++", "<br><br>").replace("++++GWA++++ ++++GWA++++", "").replace("++++GWA ", "").replace(" GWA++++", "").replace("<br><br>", "<br>")
                ),
            )
        )
    )
}
