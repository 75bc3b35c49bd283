/*
 * Models a subsection tied to a section by sectionId, built from a database cursor or a
 * string-keyed map and rendered back as a map, reflective text or JSON. The cursor path and
 * dictionary() both turn null names into "Unknown", while the map constructor keeps them null. A
 * round trip through dictionary() therefore replaces null names with "Unknown".
 */
package com.velneto.igurbani.services.shabad.models

import android.database.Cursor
import com.velneto.igurbani.services.shabad.interfaces.IShabadSubsection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

data class ShabadSubsection (
    override var id: Int,
    override var sectionId: Int,
    override var name: String?,
    override var nameGurmukhi: String?
): IShabadSubsection {
    var dictionary = {
        mapOf(
            "id" to id,
            "sectionId" to sectionId,
            "name" to (name ?: "Unknown"),
            "nameGurmukhi" to (nameGurmukhi ?: "Unknown")
        )
    }
    /**
     * Reads the keys that dictionary writes. A missing or non-Int id or sectionId, including a
     * Long or Double, becomes -1.
     */
    constructor(dictionary: Map<String, Any?>): this(
        id = dictionary["id"] as? Int ?: -1,
        sectionId = dictionary["sectionId"] as? Int ?: -1,
        name = dictionary["name"] as? String,
        nameGurmukhi = dictionary["nameGurmukhi"] as? String
    )

    /**
     * Needs the cursor positioned on a row that has id, section_id, name and name_gurmukhi
     * columns.
     */
    constructor(cursor: Cursor): this(
        id = cursor.getInt(cursor.getColumnIndex("id")),
        sectionId = cursor.getInt(cursor.getColumnIndex("section_id")),
        name = cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        nameGurmukhi = cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"
    )

    fun toJson(): String {
        return Gson().toJson(toString())
    }

    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(toString())
    }

    /**
     * Reads each property's backing field by reflection. For example, id 4, sectionId 2 and a null
     * name give entries such as id: 4 and name: null inside brackets after the class name. Unlike
     * dictionary, nulls print as null here.
     */
    override fun toString(): String {
        return ShabadSubsection::class.simpleName + " " + run {
            var retval = "["
            ShabadSubsection::class.memberProperties.asSequence().forEach {
                var property = ShabadSubsection::class.java.getDeclaredField(it.name)
                property.isAccessible = true
                retval += "" + it.name + ": " + property.get(this) + ", "
                property.isAccessible = false
            }
            retval.removeSuffix(", ") + "]"
        }
    }
}
