package com.velneto.igurbani.services.shabad.dtoModels

import android.database.Cursor

import com.velneto.igurbani.services.shabad.interfaces.IShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadSubsection
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties
import kotlin.text.removeSuffix

/**
 * Names read through the Cursor constructor become "Unknown" for SQL NULL. In the map constructor,
 * `as? Int` yields -1 for other number types, e.g. 5L or 5.0, and for a missing key.
 */
data class ShabadSubsectionDTO(
    override var id: Int,
    override var sectionId: Int,
    override var name: String?,
    override var nameGurmukhi: String?
) : IShabadSubsection {

    // Promote to model class
    fun toModel() =
        ShabadSubsection(
            id = id,
            sectionId = sectionId,
            name = name,
            nameGurmukhi = nameGurmukhi
        )

    // Properties
    var dictionary: () -> Map<String, Any> = fun(): Map<String, Any> {
        // The map is rebuilt on every call, so it follows later changes to the vars. Null names
        // are reported as "Unknown", so all values are non-null.
        return mapOf(
            "id" to this.id,
            "sectionId" to this.sectionId,
            "name" to (this.name ?: "Unknown"),
            "nameGurmukhi" to (this.nameGurmukhi ?: "Unknown")
        )
    }

    // Alternate Initializers

    /**
     * Creates a new object from [dictionary].
     *
     * @param[dictionary] A map of properties as a [Map].
     */
    constructor(dictionary: Map<String, Any?>) : this(
        id = dictionary["id"] as? Int ?: -1,
        sectionId = dictionary["sectionId"] as? Int ?: -1,
        name = dictionary["name"] as? String,
        nameGurmukhi = dictionary["nameGurmukhi"] as? String
    )

    /**
     * Creates a new object from a [Cursor].
     * @see Cursor
     *
     * @param[cursor] A [Cursor] from a select.
     */
    constructor(cursor: Cursor) : this(
        id = cursor.getInt(cursor.getColumnIndex("id")),
        sectionId = cursor.getInt(cursor.getColumnIndex("section_id")),
        name = cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        nameGurmukhi = cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"
    )

    // Functions

    /**
     * Returns a [String] containing the contents of this class in JSON format.
     *
     * @return [String] in JSON format.
     */
    fun toJson(): String {
        val objectString = toString()
        // Serializing a String makes Gson return a quoted JSON string of the toString text, not a
        // JSON object.
        return Gson().toJson(objectString)
    }

    /**
     * Returns a [String] containing the contents of this class in Pretty JSON format.
     *
     * @return [String] in Pretty JSON format.
     */
    fun toJsonPretty(): String {
        val objectString = toString()
        return GsonBuilder().setPrettyPrinting().create().toJson(objectString)
    }

    override fun toString(): String {
        val className = ShabadSubsectionDTO::class.simpleName

        var describedClass = "["

        // Each member property, the dictionary lambda included, must have a backing field declared
        // in this class, or getDeclaredField throws NoSuchFieldException.
        for (property in ShabadSubsectionDTO::class.memberProperties) {
            val field = ShabadSubsectionDTO::class.java.getDeclaredField(property.name)
            field.isAccessible = true
            val value = field.get(this)
            describedClass += "${property.name}: $value, "
            field.isAccessible = false
        }

        // This strips the final ", "; with no properties the text is "[]".
        describedClass = describedClass.removeSuffix(", ")
        describedClass += "]"

        return "$className $describedClass"
    }
}
