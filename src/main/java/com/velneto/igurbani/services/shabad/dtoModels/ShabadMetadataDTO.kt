package com.velneto.igurbani.services.shabad.dtoModels

import android.database.Cursor
import com.velneto.igurbani.services.shabad.interfaces.IShabadMetadata
import com.velneto.igurbani.services.shabad.interfaces.IShabadSection
import com.velneto.igurbani.services.shabad.interfaces.IShabadSource
import com.velneto.igurbani.services.shabad.interfaces.IShabadSubsection
import com.velneto.igurbani.services.shabad.interfaces.IShabadWriter
import com.velneto.igurbani.services.shabad.models.ShabadMetadata
import com.velneto.igurbani.services.shabad.models.ShabadSection
import com.velneto.igurbani.services.shabad.models.ShabadSource
import com.velneto.igurbani.services.shabad.models.ShabadSubsection
import com.velneto.igurbani.services.shabad.models.ShabadWriter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.full.memberProperties

/**
 * ShabadMetadataDTO creates a data transfer object (DTO) for shabad metadata.
 *
 * @property ang shabad ang
 * @property shabadId shabad id
 * @property shabadUid shabad unique id
 * @property prevShabadUid uid for previous shabad
 * @property nextShabadUid uid for next shabad
 * @property source shabad source
 * @property section shabad section
 * @property subsection shabad subsection
 * @property writer shabad writer
 */
data class ShabadMetadataDTO(
    override var ang: String?,
    override var shabadId: Int,
    override var shabadUid: String?,
    override var prevShabadUid: String?,
    override var nextShabadUid: String?,
    override var source: IShabadSource,
    override var section: IShabadSection,
    override var subsection: IShabadSubsection,
    override var writer: IShabadWriter
) : IShabadMetadata {

    /**
     * Dictionary of the metadata values
     */
    var dictionary: () -> Map<String, Any> = {
        mapOf(
            "ang" to (ang ?: "Unknown"),
            "shabadId" to shabadId,
            "shabadUid" to (shabadUid ?: "Unknown"),
            "prevShabadUid" to (prevShabadUid ?: ""),
            "nextShabadUid" to (nextShabadUid ?: ""),
            "source" to (source),
            "section" to ((section) as? ShabadSection ?: ShabadSection(0, 0,"", "")),
            "subsection" to subsection,
            "writer" to ((writer) as? ShabadWriter ?: ShabadWriter(0, "",""))
        )
    }

    /**
     * Create a dto from a dictionary.
     *
     * @param dictionary shabad metadata dictionary
     */
    constructor(dictionary: Map<String, Any?>) : this(
        dictionary["ang"] as? String,
        dictionary["shabadId"] as? Int ?: -1,
        dictionary["shabadUid"] as? String,
        dictionary["prevShabadUid"] as? String,
        dictionary["nextShabadUid"] as? String,
        dictionary["source"] as? IShabadSource ?: ShabadSource(0, "", ""),
        dictionary["section"] as? ShabadSection ?: ShabadSection(0, 0,"", ""),
        dictionary["subsection"] as? IShabadSubsection ?: ShabadSubsection(0, 0,"", ""),
        dictionary["writer"] as? ShabadWriter ?: ShabadWriter(0, "", "")
    )

    /**
     * Create a dto from database result cursor.
     *
     * @param cursor database result cursor
     */
    constructor(cursor: Cursor) : this(
        cursor.getString(cursor.getColumnIndex("ang")) ?: "Unknown",
        cursor.getInt(cursor.getColumnIndex("id")),
        cursor.getString(cursor.getColumnIndex("uid")) ?: "Unknown",
        cursor.getString(cursor.getColumnIndex("prev_uid")) ?: "",
        cursor.getString(cursor.getColumnIndex("next_uid")) ?: "",
        ShabadSource(
            cursor.getInt(cursor.getColumnIndex("source_id")),
            cursor.getString(cursor.getColumnIndex("source_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("source_name_short")) ?: "Unknown"
        ),
        ShabadSection(
            cursor.getInt(cursor.getColumnIndex("section_id")),
            cursor.getInt(cursor.getColumnIndex("source_id")),
            cursor.getString(cursor.getColumnIndex("section_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("section_name_gurmukhi")) ?: "Unknown"
        ),
        ShabadSubsection(
            cursor.getInt(cursor.getColumnIndex("subsection_id")),
            cursor.getInt(cursor.getColumnIndex("section_id")),
            cursor.getString(cursor.getColumnIndex("subsection_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("subsection_name_gurmukhi")) ?: "Unknown"
        ),
        ShabadWriter(
            cursor.getInt(cursor.getColumnIndex("writer_id")),
            cursor.getString(cursor.getColumnIndex("writer_name")) ?: "Unknown",
            cursor.getString(cursor.getColumnIndex("writer_name_gurmukhi")) ?: "Unknown"
        )
    )

    /**
     * Print shabad metadata as a json string
     *
     * @return String json object
     */
    fun toJson(): String {
        // Gson is handed the String from toString(), so the result is a single quoted JSON string
        // with escaped characters, not a JSON object with one key per property.
        val string = this.toString()
        val gson = Gson()
        return gson.toJson(string)
    }

    /**
     * Print shabad as a pretty json string
     *
     * @return String json object
     */
    fun toJsonPretty(): String {
        // Same input as toJson; pretty printing has no nested structure to indent in a lone string
        // value.
        val string = this.toString()
        val gson = GsonBuilder().setPrettyPrinting().create()
        return gson.toJson(string)
    }

    /**
     * Convert metadata dto to a metadata model.
     *
     * @return ShabadMetadata
     */
    fun toModel(): ShabadMetadata {
        // Values pass across unchanged; nulls stay null here, unlike the "Unknown" defaults
        // applied by dictionary and the cursor constructor.
        return ShabadMetadata(
            ang = this.ang,
            shabadId = this.shabadId,
            shabadUid = this.shabadUid,
            prevShabadUid = this.prevShabadUid,
            nextShabadUid = this.nextShabadUid,
            source = this.source,
            section = this.section,
            subsection = this.subsection,
            writer = this.writer
        )
    }

    /**
     * Builds a bracketed "name: value" list by reading each member property's backing field
     * through reflection, so getters are bypassed and the lambda held in dictionary is printed
     * too.
     */
    override fun toString(): String {
        var string = "["
        for (property in this::class.memberProperties) {
            // Every member property needs a backing field declared in this class; adding a
            // property with only a custom getter would make getDeclaredField throw
            // NoSuchFieldException here, which also breaks toJson and toJsonPretty.
            val field = this::class.java.getDeclaredField(property.name)
            // Backing fields are private, so access is opened for the read and closed again
            // afterwards.
            field.isAccessible = true
            val value = field.get(this)
            string += "${property.name}: $value, "
            field.isAccessible = false
        }

        // removeSuffix drops the separator after the last entry, so "[ang: 1, shabadId: 2, "
        // becomes "[ang: 1, shabadId: 2]".
        return "${ShabadMetadataDTO::class.simpleName} ${string.removeSuffix(", ") + "]"}"
    }

    /**
     * Objects are considered equal when all of their properties are equivalent.
     *
     * @param other class to compare the model to
     * @return bool equivalents or not
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any other IShabadMetadata implementation, including ShabadMetadata, compares unequal
        // even with identical values.
        if (other !is ShabadMetadataDTO) return false

        // Only the nine constructor properties take part; dictionary is left out.
        if (ang != other.ang) return false
        if (shabadId != other.shabadId) return false
        if (shabadUid != other.shabadUid) return false
        if (prevShabadUid != other.prevShabadUid) return false
        if (nextShabadUid != other.nextShabadUid) return false
        // The nested values are compared with their own equals.
        if (source != other.source) return false
        if (section != other.section) return false
        if (subsection != other.subsection) return false
        if (writer != other.writer) return false

        return true
    }

    /**
     * Create a hash value from the models properties.
     *
     * @return int hash
     */
    override fun hashCode(): Int {
        // Must cover the same properties as equals so equal objects hash alike; a null string adds
        // 0, and each step is result * 31 plus the next hash.
        var result = ang?.hashCode() ?: 0
        result = 31 * result + shabadId.hashCode()
        result = 31 * result + (shabadUid?.hashCode() ?: 0)
        result = 31 * result + (prevShabadUid?.hashCode() ?: 0)
        result = 31 * result + (nextShabadUid?.hashCode() ?: 0)
        result = 31 * result + source.hashCode()
        result = 31 * result + section.hashCode()
        result = 31 * result + subsection.hashCode()
        result = 31 * result + writer.hashCode()
        return result
    }
}
