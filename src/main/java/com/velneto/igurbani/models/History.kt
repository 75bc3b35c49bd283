/*
 * Models a history entry with the same twelve mutable fields and the same three ways to fill them.
 * These are a cursor row with snake_case columns and "Unknown" for null text, a camelCase map that
 * leaves missing text null, or explicit arguments. toString lists the fields by reflection, and
 * both JSON methods wrap that text.
 */
package com.velneto.igurbani.models

import android.database.Cursor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

class History {
    /**
     * -1 is the unset marker for every numeric field, and the map constructor falls back to it.
     */
    var ang: Int = -1
    var english: String? = null
    var gurmukhi: String? = null
    var sectionName: String? = null
    var verseId: Int = -1
    var shabadId: Int = -1
    var sourceId: Int = -1
    var shabadUid: String? = null
    var verseUid: String? = null
    var writerName: String? = null
    var createdDate: String? = null
    var displayOrder: Int = -1

    constructor()

    /**
     * Cursor Constructor
     */
    constructor(cursor: Cursor) {
        // Reads whichever row the cursor is positioned on, so the caller must move it to a row
        // first.
        ang = cursor.getInt(cursor.getColumnIndex("ang"))
        english = cursor.getString(cursor.getColumnIndex("english")) ?: "Unknown"
        gurmukhi = cursor.getString(cursor.getColumnIndex("gurmukhi")) ?: "Unknown"
        sectionName = cursor.getString(cursor.getColumnIndex("section_name")) ?: "Unknown"
        verseId = cursor.getInt(cursor.getColumnIndex("verse_id"))
        shabadId = cursor.getInt(cursor.getColumnIndex( "shabad_id"))
        sourceId = cursor.getInt(cursor.getColumnIndex("source_id"))
        shabadUid = cursor.getString(cursor.getColumnIndex("shabad_uid")) ?: "Unknown"
        verseUid = cursor.getString(cursor.getColumnIndex( "verse_uid")) ?: "Unknown"
        writerName = cursor.getString(cursor.getColumnIndex("writer_name")) ?: "Unknown"
        createdDate = cursor.getString(cursor.getColumnIndex( "created_date")) ?: "Unknown"
        displayOrder = cursor.getInt(cursor.getColumnIndex("display_order"))
    }

    /**
     * Map Constructor
     */
    constructor(map: Map<String, Any?>) {
        // A value that is not exactly Int, such as 7L or 7.0, or a missing key, gives -1 through
        // the safe cast and elvis.
        ang = map["ang"] as? Int ?: -1
        // Missing or non-string values stay null here, whereas the cursor path substitutes
        // "Unknown".
        english = map["english"] as? String
        gurmukhi = map["gurmukhi"] as? String
        sectionName = map["sectionName"] as? String
        verseId = map["verseId"] as? Int ?: -1
        shabadId = map["shabadId"] as? Int ?: -1
        sourceId = map["sourceId"] as? Int ?: -1
        shabadUid = map["shabadUid"] as? String
        verseUid = map["verseUid"] as? String
        writerName = map["writerName"] as? String
        createdDate = map["createdDate"] as? String
        displayOrder = map["displayOrder"] as? Int ?: -1
    }

    constructor(ang: Int,
                english: String?,
                gurmukhi: String?,
                sectionName: String?,
                verseId: Int,
                shabadId: Int,
                sourceId: Int,
                shabadUid: String?,
                verseUid: String?,
                writerName: String?,
                createdDate: String?,
                displayOrder: Int)
    {
        this.ang = ang
        this.english = english
        this.gurmukhi = gurmukhi
        this.sectionName = sectionName
        this.verseId = verseId
        this.shabadId = shabadId
        this.sourceId = sourceId
        this.shabadUid = shabadUid
        this.verseUid = verseUid
        this.writerName = writerName
        this.createdDate = createdDate
        this.displayOrder = displayOrder
    }

    /**
     * Produces a JSON string literal holding the toString text, quotes and escapes included, not a
     * per-field JSON object.
     */
    fun toJson(): String = Gson().toJson(this.toString())

    fun toJsonPretty(): String = GsonBuilder().setPrettyPrinting().create().toJson(this.toString())

    /**
     * Walks every member property, reads its backing field from this instance and joins "name:
     * value" pairs inside brackets after the class name.
     */
    override fun toString(): String {
        var fieldsVal = "["
        with(History::class) {
            val simpleName = this.simpleName
            val members =  this.memberProperties

            for (member in members) {
                val field = this.java.getDeclaredField(member.name)
                field.isAccessible = true
                fieldsVal += "${member.name}: ${field[this@History]}, "
                field.isAccessible = false
            }

            // Removes the trailing separator so the list ends with the last value, for example
            // "displayOrder: 3]".
            fieldsVal = fieldsVal.removeSuffix(", ")
            fieldsVal += "]"

            return "$simpleName $fieldsVal"
        }
    }
}
