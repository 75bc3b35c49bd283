/*
 * Models one bani menu entry. It is built from a map or a database cursor row and turned back into
 * a map, a debug string or JSON. Both JSON methods go through toString, which reads backing fields
 * by reflection. dictionary rebuilds its map from the current properties on every call.
 */
package com.velneto.igurbani.gutkaViewer.models

import android.database.Cursor
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaMenu
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

/**
 * A missing or non-Int baniId becomes -1, and missing names stay null.
 */
data class GutkaMenu(override val baniId: Int, override val baniName: String?,override var baniNameGurmukhi: String?): IGutkaMenu {
    constructor(map: Map<String, Any>): this(map["baniId"] as? Int ?: -1, map["baniName"] as? String, map["baniNameGurmukhi"] as? String)

    /**
     * Reads the columns id, name and name_gurmukhi, and a null name in the row becomes "Unknown"
     * rather than null.
     */
    constructor(cursor: Cursor): this(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown", cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown")

    fun toJson(): String {
        // Encodes the toString text as one JSON string, so the result is a quoted, escaped string
        // rather than an object with fields.
        return Gson().toJson(this.toString())
    }

    fun toJsonPretty(): String {
        // Pretty printing changes nothing here because the value is a single string.
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }

    // Lists every member property with the value of its backing field
    override fun toString(): String {
        var s = "["
        for (property in GutkaMenu::class.memberProperties) {
            val field = GutkaMenu::class.java.getDeclaredField(property.name)
            field.isAccessible = true
            // dictionary also has a backing field, so the lambda's own text is listed too.
            s += "${property.name}: ${field.get(this)}, "
            field.isAccessible = false
        }
        // removeSuffix drops the separator after the last entry, so "[baniId: 1, " ends as
        // "[baniId: 1]".
        return "${GutkaMenu::class.simpleName} ${s.removeSuffix(", ") + "]"}"
    }

    /**
     * Runs anew on each call, so it reflects the current baniNameGurmukhi. Passing this map back
     * to the map constructor gives "Unknown" names, not null.
     */
    var dictionary: () -> Map<String, Any> = { mapOf("baniId" to baniId, "baniName" to (baniName ?: "Unknown"), "baniNameGurmukhi" to (baniNameGurmukhi ?: "Unknown")) }
}
