/*
 * Holds one shabad's page (ang), numeric id, uid, the uids of its previous and next shabads, and
 * its source, section, subsection and writer. It can be built from a key/value map or from one row
 * of a joined database cursor. The dictionary lambda produces a map whose keys match the ones the
 * map constructor reads, so the two can convert back and forth. toString lists every member
 * property through reflection. toJson and toJsonPretty pass that text to Gson, so the result is
 * one JSON string value, not an object with separate fields.
 */
package com.velneto.igurbani.services.shabad.models

import android.database.Cursor
import com.velneto.igurbani.services.shabad.interfaces.IShabadMetadata
import com.velneto.igurbani.services.shabad.interfaces.IShabadSection
import com.velneto.igurbani.services.shabad.interfaces.IShabadSource
import com.velneto.igurbani.services.shabad.interfaces.IShabadSubsection
import com.velneto.igurbani.services.shabad.interfaces.IShabadWriter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

/**
 *
 *
 */
data class ShabadMetadata(
    override var ang: String?,
    override var shabadId: Int,
    override var shabadUid: String?,
    override var prevShabadUid: String?,
    override var nextShabadUid: String?,
    override var source: IShabadSource,
    override var section: IShabadSection,
    override var subsection: IShabadSubsection,
    override var writer: IShabadWriter
) : IShabadMetadata {

    /**
     * Each value is read with a safe cast, so a missing key and a value of the wrong type are
     * handled the same way. Text fields become null, and shabadId becomes -1; for example, a Long
     * 5L fails the Int cast and gives -1. Nested parts fall back to placeholder objects with id 0
     * and empty text. source and subsection accept any implementation of their interface, but
     * section and writer accept only ShabadSection and ShabadWriter. A map produced by dictionary
     * always holds those concrete types for section and writer.
     */
    constructor(dictionary: Map<String, Any?>) : this(
        dictionary["ang"] as? String, // String
        dictionary["shabadId"] as? Int ?: -1, // Int
        dictionary["shabadUid"] as? String, // String
        dictionary["prevShabadUid"] as? String, // String
        dictionary["nextShabadUid"] as? String, // String
        dictionary["source"] as? IShabadSource ?: ShabadSource(0, "", ""), // ShabadSource
        dictionary["section"] as? ShabadSection ?: ShabadSection(0, 0, "", ""), // ShabadSection
        dictionary["subsection"] as? IShabadSubsection ?: ShabadSubsection(0, 0, "", ""), // ShabadSubsection
        dictionary["writer"] as? ShabadWriter ?: ShabadWriter(0, "", "") // ShabadWriter
    )

    /**
     * Expects a joined row with these exact column names. source_id and section_id are each read
     * twice, to set the parent ids of section and subsection. Null text becomes "Unknown"; a null
     * prev_uid or next_uid (no neighbour) becomes "".
     */
    constructor(cursor: Cursor) : this(
        cursor.getString(cursor.getColumnIndex("ang")) ?: "Unknown",
        cursor.getInt(cursor.getColumnIndex("id")),
        cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown",
        cursor.getString(cursor.getColumnIndex("prev_uid")) ?: "",
        cursor.getString(cursor.getColumnIndex("next_uid")) ?: "",
        ShabadSource(
            cursor.getInt(cursor.getColumnIndex("source_id")),
            cursor.getString(cursor.getColumnIndex("source_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("source_name_short")) ?: "Unknown"
        ),
        ShabadSection(
            cursor.getInt(cursor.getColumnIndex("section_id")),
            cursor.getInt(cursor.getColumnIndex("source_id")),
            cursor.getString(cursor.getColumnIndex("section_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("section_name_gurmukhi")) ?: "Unknown"
        ),
        ShabadSubsection(
            cursor.getInt(cursor.getColumnIndex("subsection_id")),
            cursor.getInt(cursor.getColumnIndex("section_id")),
            cursor.getString(cursor.getColumnIndex("subsection_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("subsection_name_gurmukhi")) ?: "Unknown"
        ),
        ShabadWriter(
            cursor.getInt(cursor.getColumnIndex("writer_id")),
            cursor.getString(cursor.getColumnIndex("writer_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("writer_name_gurmukhi")) ?: "Unknown"
        )
    )

    /**
     * Rebuilt on every call, so it reflects later changes to the vars. Null prev and next uids map
     * to "" rather than "Unknown", as in the row constructor.
     */
    var dictionary: () -> Map<String, Any> = {
        mapOf(
            "ang" to (ang ?: "Unknown"),
            "shabadId" to shabadId,
            "shabadUid" to (shabadUid ?: "Unknown"),
            "prevShabadUid" to (prevShabadUid  ?: ""),
            "nextShabadUid" to (nextShabadUid  ?: ""),
            "source" to source,
            "section" to (section as? ShabadSection ?: ShabadSection(0, 0, "", "")),
            "subsection" to subsection,
            "writer" to (writer as? ShabadWriter ?: ShabadWriter(0, "", ""))
        )
    }

    /**
     *
     *
     * @return String
     */
    fun toJson(): String = Gson().toJson(toString())

    /**
     *
     *
     * @return String
     */
    fun toJsonPretty(): String = GsonBuilder().setPrettyPrinting().create().toJson(toString())

    /**
     *
     *
     * @return String
     */
    override fun toString() = this::class.simpleName + " " + (ShabadMetadata::class.memberProperties.fold(
        initial = "["
    ) { acc, prop ->
        val field = javaClass.getDeclaredField(prop.name).also { it.isAccessible = true }
        // The fold starts from "[" and adds "name: value, " for each property, reading the value
        // straight from its backing field with access opened for that moment. The trailing ", " is
        // then dropped and "]" is appended. The dictionary property is included too, so its lambda
        // object appears in the text.
        acc + "${prop.name}: ${field.get(this)}, ".also { field.isAccessible = false }
    }.removeSuffix(", ") + "]")
}
