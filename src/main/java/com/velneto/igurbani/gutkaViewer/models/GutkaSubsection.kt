/*
 * Holds one bani subsection record, built from a string-keyed map or a database cursor row, and
 * turned back into a map, reflective text or JSON. The map constructor and the dictionary lambda
 * share keys, so a round trip keeps the values, except that null text fields return as "Unknown"
 * or "".
 */
package com.velneto.igurbani.gutkaViewer.models

import android.database.Cursor
import com.velneto.igurbani.gutkaViewer.interfaces.IGutkaSubsection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

data class GutkaSubsection (

    override val baniId: Int,
    override val baniUid: String?,
    override val baniVerseUid: String?,
    override val baniSectionId: Int,
    override val baniName: String?,
    override val baniNameGurmukhi: String?

) : IGutkaSubsection {
    /**
     * A missing key, or a value of another type, gives a null text field or -1 for an id; for
     * example, a Long baniId fails the Int cast and becomes -1.
     */
    constructor(dictionary: Map<String, Any?>) : this(
        baniId = dictionary["baniId"] as? Int ?: -1,
        baniUid = dictionary["baniUid"] as? String,
        baniVerseUid = dictionary["baniVerseUid"] as? String,
        baniSectionId = dictionary["baniSectionId"] as? Int ?: -1,
        baniName = dictionary["baniName"] as? String,
        baniNameGurmukhi = dictionary["baniNameGurmukhi"] as? String
    )

    /**
     * The cursor must already sit on a row with all six columns, since getColumnIndex gives -1 for
     * a missing one. Null text columns become "Unknown".
     */
    constructor(cursor: Cursor) : this(
        baniId = cursor.getInt(cursor.getColumnIndex("id")),
        baniUid = cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown",
        baniVerseUid = cursor.getString(cursor.getColumnIndex("bani_verses_uid")) ?: "Unknown",
        baniSectionId = cursor.getInt(cursor.getColumnIndex("bani_section_id")),
        baniName = cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown",
        baniNameGurmukhi = cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"
    )

    /**
     * A lambda, so the map is rebuilt from current values on each call. Declared in the body, it
     * is left out of equals, hashCode and copy.
     */
    var dictionary: () -> Map<String, Any?> = {
        mapOf(
            "baniId" to baniId,
            "baniUid" to (baniUid ?: "Unknown"),
            "baniVerseUid" to (baniVerseUid ?: ""),
            "baniSectionId" to baniSectionId,
            "baniName" to (baniName ?: "Unknown"),
            "baniNameGurmukhi" to (baniNameGurmukhi ?: "Unknown")
        )
    }

    /**
     * Encodes the toString text, so the result is one quoted JSON string, not a JSON object.
     */
    fun toJson(): String = Gson().toJson(this.toString())

    fun toJsonPretty(): String = GsonBuilder().setPrettyPrinting().create().toJson(this.toString())


    override fun toString(): String {
        val text= StringBuilder()
        text.append(GutkaSubsection::class.simpleName)

        var properties= StringBuilder("[")
        // The list includes dictionary too, and it prints as the lambda object's default text.
        GutkaSubsection::class.memberProperties.forEach {
            val field = GutkaSubsection::class.java.getDeclaredField(it.name)
            field.isAccessible = true
            properties.append(it.name + ": " + field.get(this) + ", ")
            field.isAccessible = false
        }

        // Remove last comma
        properties = StringBuilder(properties.removeSuffix(", ").toString() + "]")

        text.append(" $properties")
        return text.toString()
    }
}
