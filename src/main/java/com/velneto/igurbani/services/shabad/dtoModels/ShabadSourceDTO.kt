package com.velneto.igurbani.services.shabad.dtoModels

import android.database.Cursor

import com.velneto.igurbani.services.shabad.interfaces.IShabadSource
import com.velneto.igurbani.services.shabad.models.ShabadSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties
import kotlin.text.removeSuffix

/**
 * The Cursor constructor stores "Unknown" for SQL NULL names, while the map constructor leaves a
 * missing or non-String name as null. A missing or non-Int id becomes -1.
 */
data class ShabadSourceDTO(
    override var id: Int,
    override var name: String?,
    override var nameShort: String?
) : IShabadSource {

    fun toModel() = ShabadSource(
            id = id,
            name = name,
            nameShort = nameShort
        )

    // Properties
    var dictionary: () -> Map<String, Any> = fun(): Map<String, Any> {
        // The map is rebuilt on each call from the current values, with null names reported as
        // "Unknown".
        return mapOf(
            "id" to this.id,
            "name" to (this.name ?: "Unknown"),
            "nameShort" to (this.nameShort ?: "Unknown")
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
        name = dictionary["name"] as? String,
        nameShort = dictionary["nameShort"] as? String
    )

    /**
     * Creates a new object from a [Cursor].
     * @see Cursor
     *
     * @param[cursor] A [Cursor] from a select.
     */
    constructor(cursor: Cursor) : this(
        id = cursor.getInt(cursor.getColumnIndex("id")),
        name = cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        nameShort = cursor.getString(cursor.getColumnIndex("name_short")) ?: "Unknown"
    )

    // Functions

    /**
     * Returns a [String] containing the contents of this class in JSON format.
     *
     * @return [String] in JSON format.
     */
    fun toJson(): String {
        val objectString = toString()
        // The argument is a String, so Gson emits a JSON string literal with the toString text
        // escaped inside quotes.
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
        val className = ShabadSourceDTO::class.simpleName

        var describedClass = "["

        // A property without a backing field declared here makes getDeclaredField throw. The
        // dictionary lambda is printed along with the data fields.
        for (property in ShabadSourceDTO::class.memberProperties) {
            val field = ShabadSourceDTO::class.java.getDeclaredField(property.name)
            field.isAccessible = true
            val value = field.get(this)
            describedClass += "${property.name}: $value, "
            field.isAccessible = false
        }

        describedClass = describedClass.removeSuffix(", ")
        describedClass += "]"

        return "$className $describedClass"
    }
}
