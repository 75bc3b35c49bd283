/*
 * Carries one writer's id and names between three forms: a string-keyed map, a database cursor
 * row, and the ShabadWriter model. It also builds a reflection-based text form, which the JSON
 * methods encode. Both secondary constructors delegate to the primary one.
 */
package com.velneto.igurbani.services.shabad.dtoModels

import android.database.Cursor

import com.velneto.igurbani.models.Writer
import com.velneto.igurbani.services.shabad.interfaces.IShabadWriter
import com.velneto.igurbani.services.shabad.models.ShabadWriter
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties

/**
 * The properties are mutable vars, so the dictionary lambda reads their current values each time
 * it is invoked, with null names shown as "Unknown".
 */
data class ShabadWriterDTO(
    override var id: Int,
    override var name: String?,
    override var nameGurmukhi: String?
) : IShabadWriter {

    // DICTIONARY

    var dictionary = {
        mapOf(
            "id" to id,
            "name" to (name ?: "Unknown"),
            "nameGurmukhi" to (nameGurmukhi ?: "Unknown")
        )
    }

    /**
     * A missing or non-Int id falls to -1; for example, 3.0 stored as a Double fails the Int cast.
     * Missing names stay null here, while the cursor constructor substitutes "Unknown".
     */
    constructor(dictionary: Map<String, Any?>) : this(
        id = dictionary["id"] as? Int ?: -1,
        name = dictionary["name"] as? String,
        nameGurmukhi = dictionary["nameGurmukhi"] as? String
    )

    // MODEL

    fun toModel(): ShabadWriter {
        return ShabadWriter(
            id,
            name,
            nameGurmukhi
        )
    }

    // DATABASE

    constructor(cursor: Cursor) : this (
        id = cursor.getInt(cursor.getColumnIndex("id")),
        name = cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        nameGurmukhi = cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"
    )

    // JSON

    fun toJson(): String {
        // Gson receives the toString() text, so the result is one quoted JSON string rather than
        // an object with fields.
        return Gson().toJson(this.toString())
    }

    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }

    // Lists every member property with its backing field value, e.g. "Writer [id: 1, name: ...]"
    override fun toString(): String {
        val classProperties = this::class.memberProperties

        var output = "["

        for(property in classProperties) {
            // Reads each backing field directly, bypassing getters; id, name, nameGurmukhi and
            // dictionary all have one.
            val javaField = this.javaClass.getDeclaredField(property.name)
            javaField.isAccessible = true

            val propertyName = property.name
            val propertyValue = javaField.get(this)

            val formattedProperty = "${propertyName}: ${propertyValue}, "
            // Restores the accessibility flag after each read.
            javaField.isAccessible = false

            output += formattedProperty
        }

        // Drops the separator after the last property; with no properties the result is just "[]".
        output = output.removeSuffix(", ")
        output += "]"

        // The label comes from Writer, not this class, so every result starts with "Writer".
        val preface = Writer::class.simpleName

        return "$preface $output"
    }

}
