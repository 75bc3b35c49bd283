// A stand-in for com.google.firebase.firestore.FirebaseFirestore, because the Firestore SDK and its
// server can't be had here. A small document store in memory: documents keyed by their full path
// ("collection/doc/collection/doc"), each a map of fields. At first use it loads the JSON file named
// by the Java system property `firestore.data` (an object from document path to an object of
// fields); with the property unset the store starts empty. Writes stay in memory.
// Numbers are kept as Firestore returns them: whole numbers as Long, others as Double.
package com.google.firebase.firestore

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class FirebaseFirestore private constructor() {
    private val documents = HashMap<String, Map<String, Any?>>()

    /** Kept as given. The persistence flag changes nothing here: this store is already local. */
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    init {
        val dataFile = System.getProperty("firestore.data")
        if (dataFile != null) {
            val root = JSONObject(File(dataFile).readText())
            for (path in root.keys()) {
                @Suppress("UNCHECKED_CAST")
                documents[path.trim('/')] = normalize(root.getJSONObject(path)) as Map<String, Any?>
            }
        }
    }

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPath.trim('/'))

    /** The fields of the document at [path], or null when there is none. */
    @Synchronized
    internal fun read(path: String): Map<String, Any?>? = documents[path]?.let { LinkedHashMap(it) }

    /** The documents directly in the collection at [collectionPath], as (id, fields), by id. */
    @Synchronized
    internal fun readCollection(collectionPath: String): List<Pair<String, Map<String, Any?>>> {
        val prefix = "$collectionPath/"
        return documents.entries
            .filter { it.key.startsWith(prefix) && !it.key.substring(prefix.length).contains('/') }
            .map { it.key.substring(prefix.length) to LinkedHashMap(it.value) }
            .sortedBy { it.first }
    }

    /** Merges [fields] into the document at [path], creating it if needed. */
    @Synchronized
    internal fun merge(path: String, fields: Map<String, Any?>) {
        val target = LinkedHashMap(documents[path] ?: emptyMap())
        mergeInto(target, fields)
        documents[path] = target
    }

    private fun mergeInto(target: MutableMap<String, Any?>, fields: Map<String, Any?>) {
        for ((key, value) in fields) {
            val old = target[key]
            if (value is Map<*, *> && old is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                val inner = LinkedHashMap(old as Map<String, Any?>)
                @Suppress("UNCHECKED_CAST")
                mergeInto(inner, value as Map<String, Any?>)
                target[key] = inner
            } else {
                target[key] = value
            }
        }
    }

    companion object {
        internal val instance: FirebaseFirestore by lazy { FirebaseFirestore() }

        /** Turns JSON and Kotlin values into the forms Firestore hands back. */
        internal fun normalize(value: Any?): Any? = when {
            value == null || value === JSONObject.NULL -> null
            value is Int || value is Long || value is Short || value is Byte -> (value as Number).toLong()
            value is Float || value is Double -> (value as Number).toDouble()
            value is JSONObject -> LinkedHashMap<String, Any?>().also { map ->
                for (key in value.keys()) map[key] = normalize(value.get(key))
            }
            value is JSONArray -> (0 until value.length()).map { normalize(value.get(it)) }
            value is Map<*, *> -> LinkedHashMap<String, Any?>().also { map ->
                for ((key, item) in value) map[key.toString()] = normalize(item)
            }
            value is List<*> -> value.map { normalize(it) }
            else -> value
        }

        /** Firestore's order across types (null, booleans, numbers, strings, the rest), then by value. */
        internal fun compare(a: Any?, b: Any?): Int {
            val byType = rank(a).compareTo(rank(b))
            if (byType != 0) return byType
            return when (a) {
                is Boolean -> a.compareTo(b as Boolean)
                is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
                is Number -> a.toDouble().compareTo((b as Number).toDouble())
                is String -> a.compareTo(b as String)
                else -> 0
            }
        }

        internal fun isEqual(a: Any?, b: Any?): Boolean =
            if (a is Number && b is Number) compare(a, b) == 0 else a == b

        private fun rank(value: Any?): Int = when (value) {
            null -> 0
            is Boolean -> 1
            is Number -> 2
            is String -> 3
            else -> 4
        }
    }
}
