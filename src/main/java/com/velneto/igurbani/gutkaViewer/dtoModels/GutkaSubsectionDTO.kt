/*
 * Holds one gutka subsection's bani fields and converts them between a string-keyed map, a
 * database cursor row, a GutkaSubsection model and JSON. Both secondary constructors feed the
 * primary one. The dictionary lambda builds a new map on each call. The JSON methods serialize
 * toString, so they produce a quoted JSON string rather than an object.
 */
package com.velneto.igurbani.gutkaViewer.dtoModels

import android.database.Cursor
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaSubsection
import com.velneto.igurbani.gutkaViewer.models.GutkaSubsection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Field
import kotlin.reflect.full.memberProperties

data class GutkaSubsectionDTO(
    override val baniId: Int,
    override val baniUid: String?,
    override val baniVerseUid: String?,
    override val baniSectionId: Int,
    override val baniName: String?,
    override val baniNameGurmukhi: String?

): IGutkaSubsection {

    /**
     * Null uid and name fields become "Unknown" and a null verse uid becomes an empty string, so
     * the map never holds a null value.
     */
    var dictionary: () -> Map <String, Any?> =  {mapOf(
            "baniId" to baniId,
            "baniUid" to (baniUid ?: "Unknown"),
            "baniVerseUid" to (baniVerseUid ?: ""),
            "baniSectionId" to baniSectionId,
            "baniName" to (baniName ?: "Unknown"),
            "baniNameGurmukhi" to (baniNameGurmukhi ?: "Unknown")
        )}

    /**
     * A missing id or section id becomes -1. So does a non-Int one, such as a Double from parsed
     * JSON, because the safe cast fails.
     */
    constructor(
        dictionary: Map <String, Any?>
    ): this(
        dictionary["baniId"] as? Int ?: -1,
        dictionary["baniUid"] as? String,
        dictionary["baniVerseUid"] as? String,
        dictionary["baniSectionId"] as? Int ?: -1 ,
        dictionary["baniName"] as? String ,
        dictionary["baniNameGurmukhi"] as? String
    )

    /**
     * Reads the cursor's current row by column name, and null text columns become "Unknown".
     */
    constructor(
        cursor: Cursor
    ): this(cursor.getInt(cursor.getColumnIndex("id")),
        cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown" ,
        cursor.getString(cursor.getColumnIndex("bani_verses_uid")) ?: "Unknown",
        cursor.getInt(cursor.getColumnIndex("bani_section_id")),
        cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"
    )

    fun toJson() : String {
        return Gson().toJson(this.toString())
    }

    fun toJsonPretty() : String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }

    fun toModel() : GutkaSubsection {
        return GutkaSubsection(baniId, baniUid, baniVerseUid, baniSectionId, baniName, baniNameGurmukhi)
    }

    // Lists every member property with its backing field value via reflection
    override fun toString(): String {
        val className = GutkaSubsectionDTO::class.simpleName
        var properties =""
        // memberProperties also includes dictionary, so its field prints the lambda object, not
        // the map.
        GutkaSubsectionDTO::class.memberProperties.forEach { property ->
            val field: Field = GutkaSubsectionDTO::class.java.getDeclaredField(property.name)
            field.isAccessible = true
            properties += "${property.name}: ${field.get(this)}, "
            field.isAccessible = false
        }
        // Drops the last separator, giving output like "GutkaSubsectionDTO [baniId: 3, baniName:
        // X]".
        properties = properties.removeSuffix(", ")
        properties = "$className [$properties]"
        return properties
    }

}
