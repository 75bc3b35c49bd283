/*
 * Carries one bani section row, with its uid and parent menu id, between a database Cursor, a
 * key-value map and the GutkaSection model. Both secondary constructors produce the five
 * IGutkaSection properties. dictionary maps them back under the same keys the map constructor
 * reads, toModel copies them into a GutkaSection, and toString walks the declared fields by
 * reflection for logging and for the JSON helpers.
 */
package com.velneto.igurbani.gutkaViewer.dtoModels

import android.database.Cursor

import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaSection
import com.velneto.igurbani.gutkaViewer.models.GutkaSection
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties

data class GutkaSectionDTO (
    override val baniId: Int,
    override val baniUid: String?,
    override val baniMenuId: Int,
    override val baniName: String?,
    override val baniNameGurmukhi: String?

): IGutkaSection {
    /**
     * Rebuilt on each call. Null uid and names become "Unknown", so a DTO built from a map without
     * those keys returns "Unknown" rather than null.
     */
    var dictionary: ()->Map<String, Any?> = {
        mapOf(
            "baniId" to baniId,
            "baniUid" to (baniUid ?: "Unknown"),
            "baniMenuId" to baniMenuId,
            "baniName" to (baniName ?: "Unknown"),
            "baniNameGurmukhi" to (baniNameGurmukhi ?: "Unknown")
        )
    }

    /**
     * A missing or non-Int baniId or baniMenuId gives -1. A boxed Long such as 4L also fails the
     * Int cast and gives -1.
     */
    constructor (map: Map<String, Any>): this(
        map["baniId"] as? Int ?: -1,
        map["baniUid"] as? String,
        map["baniMenuId"] as? Int ?: -1,
        map["baniName"] as? String,
        map["baniNameGurmukhi"] as? String
        )

    /**
     * Reads the current row only, so the caller must have moved the cursor onto a row first. Null
     * text columns are stored as "Unknown", while the integer columns are passed through as read.
     */
    constructor(cursor: Cursor) : this(
        cursor.getInt(cursor.getColumnIndex("id")),
        cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown",
        cursor.getInt(cursor.getColumnIndex("bani_menu_id")),
        cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"
    )

    fun toJson(): String {
        // Produces a quoted JSON string containing the toString text, not an object with one
        // member per field.
        return Gson().toJson(this.toString())
    }
    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }
    fun toModel(): GutkaSection {
        return GutkaSection(
            this.baniId,
            this.baniUid,
            this.baniMenuId,
            this.baniName,
            this.baniNameGurmukhi,
        )
    }
    // Lists every property with the value of its backing field
    override fun toString(): String {
        var properties = "["
        // The fields listed include the dictionary lambda. Accessibility is turned on only while
        // each backing field is read and then turned off again. The trailing ", " is then removed
        // before the closing bracket is added.
        GutkaSectionDTO::class.memberProperties.forEach { kProperty ->
            val javaField = GutkaSectionDTO::class.java.getDeclaredField(kProperty.name)
            javaField.isAccessible = true
            properties += "${kProperty.name}: ${javaField.get(this)}, "
            javaField.isAccessible = false

        }
        properties = properties.removeSuffix(", ") + "]"
        return "${GutkaSectionDTO::class.simpleName} $properties"
    }
}
