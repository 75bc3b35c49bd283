/*
 * Models a writer record that can be built from a key-value map or from a database cursor row, and
 * turned back into a map or a descriptive string. The cursor constructor swaps null names for
 * "Unknown". The map constructor keeps null names and uses -1 when "id" is not an Int. toJson and
 * toJsonPretty encode the toString text, so the result is a quoted JSON string, not an object.
 */
package com.velneto.igurbani.services.shabad.models

import android.database.Cursor
import com.velneto.igurbani.models.Writer
import com.velneto.igurbani.services.shabad.interfaces.IShabadWriter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

data class ShabadWriter(
    override var id: Int,
    override var name: String?,
    override var nameGurmukhi: String?,

): IShabadWriter {

    /**
     * A lambda rather than a stored map, so each call reads the current var values and fills in
     * "Unknown" for null names at that moment.
     */
    var dictionary: () -> Map<String, Any> = {
        mapOf(
            "id" to id,
            "name" to (name ?: "Unknown"),
            "nameGurmukhi" to (nameGurmukhi ?: "Unknown"),
        )
    }

    constructor(dictionary: Map<String, Any>) : this(
        id = dictionary["id"] as? Int ?: -1,
        name = (dictionary["name"] as? String),
        nameGurmukhi = (dictionary["nameGurmukhi"] as? String)
    )

    constructor(cursor: Cursor) : this(
        id = cursor.getInt(cursor.getColumnIndex("id")),
        name = (cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown"),
        nameGurmukhi = (cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown")
    )

    fun toJson(): String {
        return Gson().toJson(this.toString())
    }

    fun toJsonPretty(): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        return gson.toJson(this.toString())
    }

    // Lists every member property with the value read from its backing field.
    override fun toString(): String {
        var stringDescription = "${Writer::class.simpleName} ["
        ShabadWriter::class.memberProperties.forEach {
            // Each property name must match a declared backing field, or getDeclaredField throws
            // NoSuchFieldException.
            val currentVar = ShabadWriter::class.java.getDeclaredField(it.name).apply {
                isAccessible = true
            }

            val string = ("${it.name}: ${currentVar.get(this)}, ")

            stringDescription += string

            currentVar.isAccessible = false
        }
        // Drops the trailing separator, giving output like "Writer [id: 3, name: A]".
        return stringDescription.removeSuffix(", ") + "]"
    }
}
