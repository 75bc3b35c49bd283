/*
 * Holds one verse with the ids and names of its shabad, source, section, sub-section and writer,
 * plus its Gurmukhi text, transliteration and translations. An instance is filled in one of three
 * ways: from explicit arguments, from a loosely typed map, or from the current row of a database
 * cursor. toString builds its text by reflection over every property, including the private ones.
 * toJson and toJsonPretty both serialise that text rather than the fields themselves.
 */
package com.velneto.igurbani.models

import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties

class SearchVerse {

    var sourceId: Int = 0
    var sourceName: String? = null

    private var sectionId: Int = 0
    var sectionName: String? = null

    private var subSectionId: Int = 0
    private var subSectionName: String? = null

    private var writerId: Int = 0
    var writerName: String? = null

    var verseId: Int = 0
    var verseUid: String? = null

    var ang: Int = 0

    private var lineNo: Int = 0

    var shabadId: Int = 0
    var shabadUid: String? = null

    var gurmukhi: String? = null
    var transliteration: String? = null

    var translationEnglish: String? = null

    private var translationPunjabi: String? = null

    constructor(verseId: Int, verseUid: String?, ang: Int, lineNo: Int, shabadId: Int,
                shabadUid: String?, sourceId: Int, sourceName: String?, sectionId: Int,
                sectionName: String?, subSectionId: Int, subSectionName: String?, writerId: Int,
                writerName: String?, gurmukhi: String?, transliteration: String?,
                translationEnglish: String?, translationPunjabi: String?) {

        this.verseId = verseId
        this.verseUid = verseUid

        this.ang = ang
        this.lineNo = lineNo

        this.shabadId = shabadId
        this.shabadUid = shabadUid

        this.sourceId = sourceId
        this.sourceName = sourceName

        this.sectionId = sectionId
        this.sectionName = sectionName

        this.subSectionId = subSectionId
        this.subSectionName = subSectionName

        this.writerId = writerId
        this.writerName = writerName

        this.gurmukhi = gurmukhi

        this.transliteration = transliteration
        this.translationEnglish = translationEnglish
        this.translationPunjabi = translationPunjabi

    }

    constructor(map: Map<String, Any>) {

        // An Int key that is missing or not boxed as an Int falls back to -1, so a map holding
        // "ang" as the Long 5L gives ang = -1; String keys that are missing or hold another type
        // fall back to null.
        this.verseId = map["verseId"] as? Int ?: -1
        this.verseUid = map["verseUid"] as? String

        this.ang = map["ang"] as? Int ?: -1
        this.lineNo = map["lineNo"] as? Int ?: -1

        this.shabadId = map["shabadId"] as? Int ?: -1
        this.shabadUid = map["shabadUid"] as? String

        this.sourceId = map["sourceId"] as? Int ?: -1
        this.sourceName = map["sourceName"] as? String

        this.sectionId = map["sectionId"] as? Int ?: -1
        this.sectionName = map["sectionName"] as? String

        this.subSectionId = map["subSectionId"] as? Int ?: -1
        this.subSectionName = map["subSectionName"] as? String

        this.writerId = map["writerId"] as? Int ?: -1
        this.writerName = map["writerName"] as? String

        this.gurmukhi = map["gurmukhi"] as? String

        this.transliteration = map["transliteration"] as? String
        this.translationEnglish = map["translationEnglish"] as? String
        this.translationPunjabi = map["translationPunjabi"] as? String

    }

    constructor(cursor: Cursor) {

        // The values come from the cursor's current row by column name, so the cursor must already
        // be positioned on a row; null text columns become "Unknown", while sourceName,
        // subSectionName and translationPunjabi are not read here and keep their null defaults.
        verseId = cursor.getInt(cursor.getColumnIndex("id"))
        verseUid = cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown"

        ang = cursor.getInt(cursor.getColumnIndex("ang"))
        lineNo = cursor.getInt(cursor.getColumnIndex("line"))

        shabadId = cursor.getInt(cursor.getColumnIndex("shabad_id"))
        shabadUid = cursor.getString(cursor.getColumnIndex("shabad_uid")) ?: "Unknown"

        sourceId = cursor.getInt(cursor.getColumnIndex("source_id"))

        sectionId = cursor.getInt(cursor.getColumnIndex("section_id"))
        sectionName = cursor.getString(cursor.getColumnIndex("section_name")) ?: "Unknown"

        subSectionId = cursor.getInt(cursor.getColumnIndex("subsection_id"))

        writerId = cursor.getInt(cursor.getColumnIndex("writer_id"))
        writerName = cursor.getString(cursor.getColumnIndex("writer_name")) ?: "Unknown"

        gurmukhi = cursor.getString(cursor.getColumnIndex("gurmukhi")) ?: "Unknown"
        transliteration =
            cursor.getString(cursor.getColumnIndex("transliteration")) ?: "Unknown"


        // The English translation comes from the ssk_english column, not from a column named after
        // the property.
        translationEnglish = cursor.getString(cursor.getColumnIndex("ssk_english")) ?: "Unknown"

    }

    fun toJson(): String {
        // Gson is handed the toString text, not the object, so the result is one quoted JSON
        // string, such as "\"SearchVerse [ang: 12, ...]\"", rather than a JSON object with fields.
        return Gson().toJson(this.toString())
    }

    fun toJsonPretty(): String {
        // This takes the same input as toJson; because the value is a single string, pretty
        // printing adds no indentation.
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }

    // Lists every property with its current value, read through the backing field
    override fun toString(): String {
        // memberProperties needs the full kotlin-reflect library at runtime and also returns the
        // private properties, so private ids appear in the text; joinToString has no separator and
        // a "[" prefix, every entry ends in ", ", and removeSuffix strips only the last one.
        return "${this::class.simpleName} " + this::class.memberProperties.joinToString("", "[") {
            // This lookup works because each property here has a backing field of the same name;
            // access is switched on to read private fields and switched back off once the value
            // has been put into the text.
            val field = this::class.java.getDeclaredField(it.name)
            field.isAccessible = true
            "${it.name}: ${field.get(this)}, ".also {
                field.isAccessible = false
            }
        }.removeSuffix(", ") + "]"
    }

}
