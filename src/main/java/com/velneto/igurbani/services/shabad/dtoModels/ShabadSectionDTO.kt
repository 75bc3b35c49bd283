package com.velneto.igurbani.services.shabad.dtoModels

import android.database.Cursor

import com.velneto.igurbani.services.shabad.interfaces.IShabadSection
import com.velneto.igurbani.services.shabad.models.ShabadSection
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties
import kotlin.text.removeSuffix

/**
 * Names read through the Cursor constructor become "Unknown" for SQL NULL. The map constructor
 * keeps a missing name as null, and a non-Int id, such as 5L or 5.0, becomes -1.
 */
data class ShabadSectionDTO(
    override var id: Int,
    override var sourceId: Int,
    override var name: String?,
    override var nameGurmukhi: String?
) : IShabadSection {

    // Promote to model class
    fun toModel() =
        ShabadSection(
            id = id,
            sourceId = sourceId,
            name = name,
            nameGurmukhi = nameGurmukhi
        )

    // Properties
    var dictionary: () -> Map<String, Any> = fun(): Map<String, Any> {
        // The map is rebuilt on every call, so it reflects later changes to the var properties.
        // Null names become "Unknown", so every value is non-null.
        return mapOf(
            "id" to this.id,
            "sourceId" to this.sourceId,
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
        sourceId = dictionary["sourceId"] as? Int ?: -1,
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
        sourceId = cursor.getInt(cursor.getColumnIndex("source_id")),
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
        // Gson is given a String, so the result is a quoted, escaped JSON string literal of the
        // toString text, not a JSON object.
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
        val className = ShabadSectionDTO::class.simpleName

        var describedClass = "["

        // Every member property, including the dictionary lambda, needs a backing field declared
        // in this class, or getDeclaredField throws NoSuchFieldException.
        for (property in ShabadSectionDTO::class.memberProperties) {
            val field = ShabadSectionDTO::class.java.getDeclaredField(property.name)
            field.isAccessible = true
            val value = field.get(this)
            describedClass += "${property.name}: $value, "
            field.isAccessible = false
        }

        // This drops the trailing separator; with no properties the result is "[]".
        describedClass = describedClass.removeSuffix(", ")
        describedClass += "]"

        return "$className $describedClass"
    }
}
