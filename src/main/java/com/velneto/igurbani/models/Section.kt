/*
 * Holds one section: its id, its name and Gurmukhi name, and the id of the source it belongs to.
 * An instance can be built from arguments, from a map or from a cursor row, and it gets the same
 * reflective toString and string-wrapping JSON methods as the other models.
 */
package com.velneto.igurbani.models

import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties

class Section {

    private var sectionId: Int = 0
    var sectionName: String? = null
    private var sectionNameGurmukhi: String? = null

    private var sourceId: Int = 0

    constructor(sectionId: Int, sectionName: String?, sectionNameGurmukhi: String?, sourceId: Int) {

        this.sectionId = sectionId
        this.sectionName = sectionName
        this.sectionNameGurmukhi = sectionNameGurmukhi

        this.sourceId = sourceId

    }

    constructor(map: Map<String, Any>) {

        // The ids fall back to -1 when a key is missing or its value is not an Int; the names fall
        // back to null.
        this.sectionId = map["sectionId"] as? Int ?: -1
        this.sectionName = map["sectionName"] as? String
        this.sectionNameGurmukhi = map["sectionNameGurmukhi"] as? String

        this.sourceId = map["sourceId"] as? Int ?: -1

    }

    constructor(cursor: Cursor) {

        // The cursor must be positioned on a row; the columns are read as id, name, name_gurmukhi
        // and source_id, and null names become "Unknown".
        sectionId = cursor.getInt(cursor.getColumnIndex("id"))
        sectionName = cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown"

        sectionNameGurmukhi =
            cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"

        sourceId = cursor.getInt(cursor.getColumnIndex("source_id"))

    }

    fun toJson(): String {
        // The JSON is the toString text quoted as one string, not an object.
        return Gson().toJson(this.toString())
    }

    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }

    // Lists every property with its current value, read through the backing field
    override fun toString(): String {
        // Gives text like "Section [sectionName: Japji, ...]", with the private fields included
        // and no trailing comma before "]".
        return "${this::class.simpleName} " + this::class.memberProperties.joinToString("", "[") {
            val field = this::class.java.getDeclaredField(it.name)
            field.isAccessible = true
            "${it.name}: ${field.get(this)}, ".also {
                field.isAccessible = false
            }
        }.removeSuffix(", ") + "]"
    }

}
