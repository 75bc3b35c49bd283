/*
 * Models one verse line of a shabad, built from a database cursor row, from a key-value map, or
 * directly from its fields, and turned back into a map, a reflective text dump or a JSON string.
 * The cursor constructor reads named columns, substitutes "Unknown" or empty text for null
 * columns, and nests the translation columns into English and Punjabi TranslationDtl groups, each
 * holding up to three parts. The map constructor and the dictionary lambda form a round trip;
 * defaults only appear where a value is null, missing or of the wrong type.
 */
package com.velneto.igurbani.services.shabad.models

import android.database.Cursor
import com.velneto.igurbani.services.shabad.interfaces.IShabadSubsection
import com.velneto.igurbani.services.shabad.interfaces.IShabadVerse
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
 * For the Sant Hari Singh columns, the cursor constructor turns each "+++NEWLINE+++" into one <br>
 * in the first part but into <br><br> in the second and third. It strips the GWA markers and then
 * makes a single non-overlapping pass replacing <br><br> with <br>, so two adjacent newline
 * markers in the second part become <br><br><br><br> and then <br><br>.
 */
data class ShabadVerse(

    override var id: Int,

    override var uid: String?,

    override var shabadId: Int,

    override var shabadUid: String?,

    override var lineNo: Int,

    override var subsection: IShabadSubsection,

    override var gurmukhi: String?,

    override var transliteration: ITransliteration?,

    override var translation: ITranslation?

) : IShabadVerse {

    //<editor-fold desc="Properties">

    var dictionary: () -> Map<String, Any?> = {

        mapOf(
            "id" to this.id,
            "uid" to (this.uid ?: "Unknown"),
            "shabadId" to this.shabadId,
            "shabadUid" to (this.shabadUid ?: "Unknown"),
            "lineNo" to this.lineNo,
            "subsection" to this.subsection,
            "gurmukhi" to (this.gurmukhi ?: "Unknown"),
            "transliteration" to (this.transliteration ?: Transliteration("")),
            "translation" to (this.translation
                ?: Translation(TranslationEnglish(TranslationDtl("", "", ""), TranslationDtl("", "", "")),
                TranslationPunjabi(TranslationDtl("", "", ""), TranslationDtl("", "", ""), TranslationDtl("", "", ""), TranslationDtl("", "", "")))))

    }

    //</editor-fold>

    //<editor-fold desc="Initializer">

    constructor(dictionary: Map<String, Any?>) : this(

        dictionary["id"] as? Int ?: -1,
        dictionary["uid"] as? String,
        dictionary["shabadId"] as? Int ?: -1,
        dictionary["shabadUid"] as? String,
        dictionary["lineNo"] as? Int ?: -1,
        dictionary["subsection"] as? IShabadSubsection ?: ShabadSubsection(0, 0, "", ""),
        dictionary["gurmukhi"] as? String,
        dictionary["transliteration"] as? ITransliteration,
        dictionary["translation"] as? ITranslation

    )

    //</editor-fold>

    //<editor-fold desc="Public">

    fun toJson(): String {

        // The JSON is built from the reflective text below, not from the fields themselves, so
        // both JSON methods repeat the reflection on every call.
        val json = this@ShabadVerse.toString()
        // Gson receives a plain String, so the result is one quoted and escaped JSON string value
        // such as "ShabadVerse [id: 3, ...]", not a JSON object with one key per field.
        return Gson().toJson(json)

    }

    /**
     * Uses the same text as toJson; pretty printing has no visible effect because the output is a
     * single string value, not an object.
     */
    fun toJsonPretty(): String {

        // Rebuilds the text by reflection, exactly as toJson does.
        val json = this@ShabadVerse.toString()
        return GsonBuilder().setPrettyPrinting().create().toJson(json)

    }

    //</editor-fold>

    //<editor-fold desc="Public Overriden">

    override fun toString(): String {

        // The StringBuffer is the receiver inside this block, so the later call to toString()
        // reads the buffer and does not call this method again.
        with(StringBuffer()) {

            // simpleName yields "ShabadVerse", so every dump starts with "ShabadVerse [".
            append("${ShabadVerse::class.simpleName} [")

            // Lists every member property with the value of its backing field
            for (property in ShabadVerse::class.memberProperties) {

                // Each member property must have a backing field with the same name in this class;
                // a computed property added later would make getDeclaredField throw
                // NoSuchFieldException. The dictionary property is included and prints as a
                // function object.
                with(ShabadVerse::class.java.getDeclaredField(property.name)) {

                    // Opens the private backing field for reading, so the stored value is read
                    // directly without going through a getter.
                    isAccessible = true
                    // Inside this block, this is the Field, and get reads it from the enclosing
                    // verse; a null field prints as "null" because no defaults are applied here.
                    append("${property.name}: ${this.get(this@ShabadVerse)}, ")
                    // Closes the field again after the read, so access stays open only for the
                    // duration of that read.
                    isAccessible = false

                }

            }

            // Drops the trailing separator and closes the bracket, for example "ShabadVerse [id:
            // 3, lineNo: 7, " becomes "ShabadVerse [id: 3, lineNo: 7]". With no properties the
            // text is "ShabadVerse [", which has no suffix to remove, and becomes "ShabadVerse
            // []".
            return toString().removeSuffix(", ").let { result ->

                "$result]"

            }

        }

    }

    //</editor-fold>

    //<editor-fold desc="Constructors">

    constructor(cursor: Cursor) : this (

        id = cursor.getInt(cursor.getColumnIndex("id")),
        uid = cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown",
        shabadId = cursor.getInt(cursor.getColumnIndex("shabad_id")),
        shabadUid = cursor.getString(cursor.getColumnIndex("shabad_uid")) ?: "Unknown",
        lineNo = cursor.getInt(cursor.getColumnIndex("line")),
        subsection = ShabadSubsection(
            cursor.getInt(cursor.getColumnIndex("subsection_id")),
            cursor.getInt(cursor.getColumnIndex("section_id")),
            cursor.getString(cursor.getColumnIndex("subsection_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("subsection_name_gurmukhi")) ?: "Unknown"),
        gurmukhi = cursor.getString(cursor.getColumnIndex("gurmukhi")) ?: "Unknown",
        transliteration = Transliteration(cursor.getString(cursor.getColumnIndex("transliteration")) ?: ""),
        translation = Translation (

            // English Sources

            english = TranslationEnglish(

                santSinghKhalsa = TranslationDtl (

                    first = cursor.getString(cursor.getColumnIndex("ssk_english")) ?: "",
                    second = "",
                    third = ""

                ),

                bhaiManmohanSingh = TranslationDtl (

                    first = cursor.getString(cursor.getColumnIndex("bms_english")) ?: "",
                    second = "",
                    third = ""

                )

            ),

            // Punjabi Sources

            punjabi = TranslationPunjabi(

                sggsDarpan = TranslationDtl (

                    first = cursor.getString(cursor.getColumnIndex("sggs_darpan_1")) ?: "",
                    second = cursor.getString(cursor.getColumnIndex("sggs_darpan_2")) ?: "",
                    third = cursor.getString(cursor.getColumnIndex("sggs_darpan_3")) ?: ""

                ),

                bhaiManmohanSingh = TranslationDtl (

                    first = cursor.getString(cursor.getColumnIndex("bms_punjabi")) ?: "",
                    second = "",
                    third = ""

                ),

                faridkotTeeka = TranslationDtl (

                    first = cursor.getString(cursor.getColumnIndex("faridkot_teeka_1")) ?: "",
                    second = cursor.getString(cursor.getColumnIndex("faridkot_teeka_2")) ?: "",
                    third = cursor.getString(cursor.getColumnIndex("faridkot_teeka_3")) ?: ""

                ),

                santHariSingh = TranslationDtl (

                    first = (cursor.getString(cursor.getColumnIndex("sant_hari_singh_1")) ?: "")
                        .replace("+++NEWLINE+++", "<br>")
                        .replace("++++GWA++++ ++++GWA++++", "")
                        .replace("++++GWA ", "")
                        .replace(" GWA++++", "")
                        .replace("<br><br>", "<br>"),

                    second = (cursor.getString(cursor.getColumnIndex("sant_hari_singh_2")) ?: "")
                        .replace("+++NEWLINE+++", "<br><br>")
                        .replace("++++GWA++++ ++++GWA++++", "")
                        .replace("++++GWA ", "")
                        .replace(" GWA++++", "")
                        .replace("<br><br>", "<br>"),

                    third = (cursor.getString(cursor.getColumnIndex("sant_hari_singh_3")) ?: "")
                        .replace("+++NEWLINE+++", "<br><br>")
                        .replace("++++GWA++++ ++++GWA++++", "")
                        .replace("++++GWA ", "")
                        .replace(" GWA++++", "")
                        .replace("<br><br>", "<br>")

                )

            )

        )

    )

    //</editor-fold>

}
