/*
 * Carries one bani menu row between a database Cursor, a key-value map and the GutkaMenu model.
 * Either secondary constructor fills the three IGutkaMenu properties. dictionary builds a new map
 * on each call, toModel copies the values into a GutkaMenu, and toString lists the fields by
 * reflection; toJson and toJsonPretty wrap that text.
 */
package com.velneto.igurbani.gutkaViewer.dtoModels

import android.database.Cursor

import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaMenu
import com.velneto.igurbani.gutkaViewer.models.GutkaMenu
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties

data class GutkaMenuDTO (
    override val baniId: Int,
    override val baniName: String?,
    override var baniNameGurmukhi: String?,

    ): IGutkaMenu {

    /**
     * This is a lambda, so each call reads the current baniNameGurmukhi, which is a var. Null
     * names come out as "Unknown".
     */
    var dictionary: ()->Map<String, Any> = {
        mapOf(
            "baniId" to baniId,
            "baniName" to (baniName ?: "Unknown"),
            "baniNameGurmukhi" to (baniNameGurmukhi ?: "Unknown"),

            )
    }

    /**
     * Reads the id, name and name_gurmukhi columns of the cursor's current row, and a null name
     * becomes "Unknown".
     */
    constructor(cursor: Cursor) : this(
        cursor.getInt(cursor.getColumnIndex("id")),
        cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"
    )

    /**
     * Reverses dictionary: a missing or non-Int baniId gives -1, while missing names stay null
     * rather than "Unknown".
     */
    constructor (map: Map<String, Any>): this(
        map["baniId"] as? Int ?: -1,
        map["baniName"] as? String,
        map["baniNameGurmukhi"] as? String
    )

    fun toJson(): String {
        // Encodes the toString text as a single JSON string literal, not as a JSON object of the
        // fields.
        return Gson().toJson(this.toString())
    }
    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }
    fun toModel(): GutkaMenu {
        return GutkaMenu(
            this.baniId,
            this.baniName,
            this.baniNameGurmukhi
        )
    }

    // Lists every property with the value of its backing field
    override fun toString(): String {
        var properties = "["
        // memberProperties also yields dictionary, so the function object it stores is printed as
        // well. Access is opened only to read each field and closed again afterwards.
        GutkaMenuDTO::class.memberProperties.forEach { kProperty ->
            val javaField = GutkaMenuDTO::class.java.getDeclaredField(kProperty.name)
            javaField.isAccessible = true
            properties += "${kProperty.name}: ${javaField.get(this)}, "
            javaField.isAccessible = false

        }
        properties = properties.removeSuffix(", ") + "]"
        return "${GutkaMenuDTO::class.simpleName} $properties"
    }

}
