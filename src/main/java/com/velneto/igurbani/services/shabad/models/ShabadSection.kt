/*
 * Describes one section of a source: its own id, the id of the source it belongs to, and its
 * names. The map constructor, cursor constructor, dictionary, toString and JSON helpers follow the
 * same pattern as ShabadMetadata.
 */
package com.velneto.igurbani.services.shabad.models

import android.database.Cursor
import com.velneto.igurbani.services.shabad.interfaces.IShabadSection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

/**
 *
 *
 */
data class ShabadSection(
    override var id: Int,
    override var sourceId: Int,
    override var name: String?,
    override var nameGurmukhi: String?
) : IShabadSection {

    /**
     * A missing or non-Int id or sourceId becomes -1, and missing names stay null. dictionary
     * later reports those null names as "Unknown".
     */
    constructor(dictionary: Map<String, Any?>) : this(
        dictionary["id"] as? Int ?: -1, // Int
        dictionary["sourceId"] as? Int ?: -1, // Int
        dictionary["name"] as? String, // String
        dictionary["nameGurmukhi"] as? String // String
    )

    /**
     * Reads a row with the columns id, source_id, name and name_gurmukhi, and null names become
     * "Unknown".
     */
    constructor(cursor: Cursor) : this(
        cursor.getInt(cursor.getColumnIndex("id")),
        cursor.getInt(cursor.getColumnIndex("source_id")),
        cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"
    )

    /**
     * Rebuilt on every call from the current vars, with null names reported as "Unknown".
     */
    var dictionary: () -> Map<String, Any> = {
        mapOf(
            "id" to id,
            "sourceId" to sourceId,
            "name" to (name ?: "Unknown"),
            "nameGurmukhi" to (nameGurmukhi ?: "Unknown")
        )
    }

    /**
     *
     *
     * @return String
     */
    fun toJson(): String = Gson().toJson(toString())

    /**
     *
     *
     * @return String
     */
    fun toJsonPretty(): String = GsonBuilder().setPrettyPrinting().create().toJson(toString())

    /**
     *
     *
     * @return String
     */
    override fun toString() = this::class.simpleName + " " + (ShabadSection::class.memberProperties.fold(
        initial = "["
    ) { acc, prop ->
        val field = javaClass.getDeclaredField(prop.name).also { it.isAccessible = true }
        // Gives text such as "ShabadSection [id: 4, sourceId: 1, ...]", and the dictionary lambda
        // appears among the listed properties.
        acc + "${prop.name}: ${field.get(this)}, ".also { field.isAccessible = false }
    }.removeSuffix(", ") + "]")
}
