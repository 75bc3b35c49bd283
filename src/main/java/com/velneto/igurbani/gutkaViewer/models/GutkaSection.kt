/*
 * Models one bani section, which points to its menu entry through baniMenuId. It is created from a
 * map or a database cursor row and exported as a map, a reflective debug string or JSON. The JSON
 * methods wrap the toString text, and dictionary recomputes its map from the properties at each
 * call.
 */
package com.velneto.igurbani.gutkaViewer.models

import android.database.Cursor
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaSection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

data class GutkaSection(override val baniId: Int, override val baniUid: String?, override val baniMenuId: Int, override val baniName: String?, override val baniNameGurmukhi: String?): IGutkaSection {
    /**
     * A missing or non-Int baniId or baniMenuId falls back to -1, while a missing uid or name
     * stays null.
     */
    constructor(map: Map<String, Any>): this(map["baniId"] as? Int ?: -1, map["baniUid"] as? String, map["baniMenuId"] as? Int ?: -1, map["baniName"] as? String, map["baniNameGurmukhi"] as? String)

    /**
     * Reads the columns id, uid, bani_menu_id, name and name_gurmukhi, and turns null text values
     * into "Unknown".
     */
    constructor(cursor: Cursor): this(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown", cursor.getInt(cursor.getColumnIndex("bani_menu_id")), cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown", cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown")

    fun toJson(): String {
        // The output is the toString text as one JSON string literal, not an object keyed by
        // property.
        return Gson().toJson(this.toString())
    }

    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }

    // Lists every member property with the value of its backing field
    override fun toString(): String {
        var s = "["
        for (property in GutkaSection::class.memberProperties) {
            val field = GutkaSection::class.java.getDeclaredField(property.name)
            field.isAccessible = true
            // dictionary is a member property too, so its lambda text is listed along with the
            // five fields.
            s += "${property.name}: ${field.get(this)}, "
            field.isAccessible = false
        }
        // With the trailing ", " removed, the result reads "GutkaSection [baniId: 3, ...]", with
        // no separator before the bracket.
        return "${GutkaSection::class.simpleName} ${s.removeSuffix(", ") + "]"}"
    }

    /**
     * Both ids pass through unchanged, and a null uid or name becomes "Unknown", so every value in
     * the map is non-null.
     */
    var dictionary: () -> Map<String, Any> = { mapOf("baniId" to baniId, "baniUid" to (baniUid ?: "Unknown"), "baniMenuId" to baniMenuId, "baniName" to (baniName ?: "Unknown"), "baniNameGurmukhi" to (baniNameGurmukhi ?: "Unknown")) }
}
