/*
 * Holds one verse row as a mutable data object and converts it between a database cursor, a
 * string-keyed map, the ShabadVerse model and text. The cursor constructor reads columns by name,
 * replaces null strings with "Unknown" or an empty string, and builds the subsection and the
 * English and Punjabi translation details from several columns each. The map constructor falls
 * back to -1 for missing or mistyped integers and to an all-empty subsection, while the dictionary
 * lambda goes the other way, filling absent values with "Unknown" or empty translation objects.
 * Both JSON methods serialize the reflective toString output, so each yields a quoted JSON string
 * rather than an object with one key per field.
 */
package com.velneto.igurbani.services.shabad.dtoModels

import android.annotation.SuppressLint
import android.database.Cursor

import com.velneto.igurbani.services.shabad.interfaces.IShabadSubsection
import com.velneto.igurbani.services.shabad.interfaces.IShabadVerse
import com.velneto.igurbani.services.shabad.models.ShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadVerse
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
 * Data Transfer Object for ShabadVerses.
 */
data class ShabadVerseDTO (
    override var id: Int,
    override var uid: String?,
    override var shabadId: Int,
    override var shabadUid: String?,
    override var lineNo: Int,
    override var subsection: IShabadSubsection,
    override var gurmukhi: String?,
    override var transliteration: ITransliteration?,
    override var translation: ITranslation?
): IShabadVerse {
    /***Returns the verse's fields as a dictionary, with placeholders for missing values */
    var dictionary: () -> Map<String,Any> =
        { mapOf("id" to id,
            "uid" to (uid ?: "Unknown"),
            "shabadId" to shabadId,
            "shabadUid" to (shabadUid ?: "Unknown"),
            "lineNo" to lineNo,
            "subsection" to subsection,
            "gurmukhi" to (gurmukhi ?: "Unknown"),
            "transliteration" to (transliteration ?: Transliteration("")),
            "translation" to (translation ?: Translation(
                            TranslationEnglish(
                               TranslationDtl("", "", ""), TranslationDtl("", "", "")),
                            TranslationPunjabi(TranslationDtl("", "", ""), TranslationDtl("", "", ""),
                            TranslationDtl("", "", ""), TranslationDtl("", "", ""))))) }

    /***Alternative CTOR for creating from a dictionary */
    constructor(dictionary: Map<String,Any>): this(
                            dictionary["id"] as? Int ?: -1,
                            dictionary["uid"] as? String,
                            dictionary["shabadId"] as? Int ?: -1,
                            dictionary["shabadUid"] as? String,
                            dictionary["lineNo"] as? Int ?: -1,
                            dictionary["subsection"] as? IShabadSubsection ?: ShabadSubsection(0, 0, "", ""),
                            dictionary["gurmukhi"] as? String,
                            dictionary["transliteration"] as? ITransliteration,
                            dictionary["translation"] as? ITranslation )

    /// ctor to create a ShabadVerseDTO from a SQLite Cursor..
    /// @param cursor Instance of a  cursor with results from the database
    @SuppressLint("Range")
    constructor(cursor: Cursor): this(
            cursor.getInt(cursor.getColumnIndex("id")),
            cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown",
            cursor.getInt(cursor.getColumnIndex("shabad_id")),
            cursor.getString(cursor.getColumnIndex("shabad_uid")) ?: "Unknown",
            cursor.getInt(cursor.getColumnIndex("line")),
            ShabadSubsection
                (
                    cursor.getInt(cursor.getColumnIndex("subsection_id")),
                    cursor.getInt(cursor.getColumnIndex("section_id")),
                    cursor.getString(cursor.getColumnIndex("subsection_name")) ?: "Unknown",
                    cursor.getString(cursor.getColumnIndex("subsection_name_gurmukhi")) ?: "Unknown"),
            cursor.getString(cursor.getColumnIndex("gurmukhi")) ?: "Unknown",
            Transliteration(cursor.getString(cursor.getColumnIndex("transliteration")) ?: ""),
            translation =
            Translation(
                TranslationEnglish(
                    TranslationDtl(cursor.getString(cursor.getColumnIndex("ssk_english")) ?: "", "", ""),
                    TranslationDtl(cursor.getString(cursor.getColumnIndex("bms_english")) ?: "", "", "")),
                TranslationPunjabi(
                    TranslationDtl(
                        cursor.getString(cursor.getColumnIndex("sggs_darpan_1")) ?: "",
                        cursor.getString(cursor.getColumnIndex("sggs_darpan_2")) ?: "",
                        cursor.getString(cursor.getColumnIndex("sggs_darpan_3")) ?: "",
                    ),
                    TranslationDtl(cursor.getString(cursor.getColumnIndex("bms_punjabi")) ?: "", "", ""),
                    TranslationDtl(
                        cursor.getString(cursor.getColumnIndex("faridkot_teeka_1")) ?: "",
                        cursor.getString(cursor.getColumnIndex("faridkot_teeka_2")) ?: "",
                        cursor.getString(cursor.getColumnIndex("faridkot_teeka_3")) ?: "",
                    ),
                    TranslationDtl(
                        cursor.getString(cursor.getColumnIndex("sant_hari_singh_1")) ?: "",
                        cursor.getString(cursor.getColumnIndex("sant_hari_singh_2")) ?: "",
                        cursor.getString(cursor.getColumnIndex("sant_hari_singh_3")) ?: "",
                    ))))

    ///Returns the object as verse Json.
    fun toJson(): String = Gson().toJson(this.toString())

    // Returns the ShabadVerse as formatted Json.
    fun toJsonPretty() : String =
        GsonBuilder().setPrettyPrinting().create().toJson(this.toString())

    // Returns the object as a ShabadVerse.
    fun toModel() = ShabadVerse(
        id,
        uid,
        shabadId,
        shabadUid,
        lineNo,
        subsection,
        gurmukhi,
        transliteration,
        translation)

    ///Outputs the object as a String in flat [name: value, name: value] format.
    override fun toString(): String {
        // Text builds up as name: value pairs after an opening bracket, and each pair is followed
        // by a comma and a space.
        var text = "["
        // memberProperties covers the nine constructor properties and the dictionary property, so
        // ten pairs are written. The dictionary pair prints the stored function object, because
        // its field is read and the lambda is not invoked.
        for (prop in ShabadVerseDTO::class.memberProperties) {
            // Each of these properties has a backing field of the same name declared on this
            // class, which getDeclaredField needs. A property without a backing field would make
            // this call throw NoSuchFieldException.
            val field = this::class.java.getDeclaredField(prop.name)
            // Kotlin backing fields are private, so access must be turned on before get. Without
            // this step, get throws IllegalAccessException.
            field.isAccessible = true
            // Values go through string concatenation, so nulls print as the word null and objects
            // print through their own toString. For example, an absent uid gives "uid: null, ".
            text = text+ prop.name + ": " + field.get(this) + ", "
            // The access flag is turned off again after the read.
            field.isAccessible = false
        }
        // The trailing separator is removed and the class name is added in front, giving for
        // example "ShabadVerseDTO [id: 5, lineNo: 2, ...]".
        return "${ShabadVerseDTO::class.simpleName} " + text.removeSuffix(", ") + "]"
    }
}
