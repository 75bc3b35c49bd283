/*
 * Holds one writer's id, name and Gurmukhi name. It can be built from arguments, from a map or
 * from a cursor row, and it uses the same reflective toString and string-wrapping JSON methods as
 * the other models.
 */
package com.velneto.igurbani.models

import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.reflect.full.memberProperties

class Writer {

    private var writerId: Int = 0
    var writerName: String? = null
    private var writerNameGurmukhi: String? = null

    constructor(writerId: Int, writerName: String?, writerNameGurmukhi: String?) {

        this.writerId = writerId
        this.writerName = writerName
        this.writerNameGurmukhi = writerNameGurmukhi

    }

    constructor(map: Map<String, Any>) {

        // A missing writerId, or one stored as a type other than Int, gives -1; the missing names
        // give null.
        this.writerId = map["writerId"] as? Int ?: -1
        this.writerName = map["writerName"] as? String
        this.writerNameGurmukhi = map["writerNameGurmukhi"] as? String

    }

    constructor(cursor: Cursor) {

        // The cursor must be positioned on a row; the columns are id, name and name_gurmukhi, and
        // null names become "Unknown".
        writerId = cursor.getInt(cursor.getColumnIndex("id"))
        writerName = cursor.getString(cursor.getColumnIndex("name")) ?: "Unknown"

        writerNameGurmukhi =
            cursor.getString(cursor.getColumnIndex("name_gurmukhi")) ?: "Unknown"

    }

    /**
     * The JSON is the toString text encoded as a single JSON string.
     */
    fun toJson(): String {
        return Gson().toJson(this.toString())
    }

    fun toJsonPretty(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this.toString())
    }

    // Lists every property with its current value, read through the backing field
    override fun toString(): String {
        // Every entry ends in ", ", and removeSuffix drops only the final one before "]" is
        // appended.
        return "${this::class.simpleName} " + this::class.memberProperties.joinToString("", "[") {
            val field = this::class.java.getDeclaredField(it.name)
            field.isAccessible = true
            "${it.name}: ${field.get(this)}, ".also {
                field.isAccessible = false
            }
        }.removeSuffix(", ") + "]"
    }

}
