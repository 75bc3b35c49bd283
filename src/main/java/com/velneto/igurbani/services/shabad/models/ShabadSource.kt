/*
 * Models a shabad source that can be built from a database cursor or a string-keyed map, and
 * turned back into a map, reflective text or JSON. dictionary() writes the same keys that the map
 * constructor reads.
 */
package com.velneto.igurbani.services.shabad.models

import android.database.Cursor
import com.velneto.igurbani.services.shabad.interfaces.IShabadSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

data class ShabadSource (
    override var id: Int,
    override var name: String?,
    override var nameShort: String?
): IShabadSource {
    /**
     * This is a function, so each call builds a fresh map from the current fields. Because it is
     * declared in the class body, it is left out of equals and hashCode.
     */
    var dictionary = {
        mapOf(
            "id" to id,
            "name" to (name ?: "Unknown"),
            "nameShort" to (nameShort ?: "Unknown")
        )
    }

    constructor(dictionary: Map<String, Any?>): this(
        id = dictionary["id"] as? Int ?: -1,
        name = dictionary["name"] as? String,
        nameShort = dictionary["nameShort"] as? String
    )

    /**
     * The cursor must sit on a row that has id, name and name_short columns, and null text becomes
     * "Unknown".
     */
    constructor(cursor: Cursor): this(
        id = cursor.getInt(cursor.getColumnIndex("id")),
        name = cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        nameShort = cursor.getString(cursor.getColumnIndex("name_short")) ?: "Unknown"
    )
    fun toJson(): String {
        // Encodes the toString() text as a single quoted JSON string, not as an object with
        // fields.
        return Gson().toJson(toString())
    }

    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(toString())
    }

    override fun toString(): String {
        return ShabadSource::class.simpleName + " " + run {
            var retval = "["
            ShabadSource::class.memberProperties.asSequence().forEach {
                var property = ShabadSource::class.java.getDeclaredField(it.name)
                property.isAccessible = true
                retval += "" + it.name + ": " + property.get(this) + ", "
                property.isAccessible = false
            }
            retval.removeSuffix(", ") + "]"
        }
    }

}
