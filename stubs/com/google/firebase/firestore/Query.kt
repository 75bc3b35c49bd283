// A stand-in for com.google.firebase.firestore.Query, because the Firestore SDK and its server can't
// be had here. A query over the documents directly in one collection of the local store: equality
// filters, orderings and a limit, answered at get() as Firestore answers them (documents lacking an
// ordered or filtered field are left out; ties and unordered results go by document id).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>>,
    private val orderings: List<Pair<String, Direction>>,
    private val limit: Long?
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, path, filters + (field to FirebaseFirestore.normalize(value)), orderings, limit)

    fun orderBy(field: String, direction: Direction): Query =
        Query(firestore, path, filters, orderings + (field to direction), limit)

    fun limit(limit: Long): Query = Query(firestore, path, filters, orderings, limit)

    fun get(): Task<QuerySnapshot> {
        var found = firestore.readCollection(path).filter { (_, fields) ->
            filters.all { (field, value) -> fields.containsKey(field) && FirebaseFirestore.isEqual(fields[field], value) } &&
                orderings.all { (field, _) -> fields.containsKey(field) }
        }
        if (orderings.isNotEmpty()) {
            found = found.sortedWith { a, b ->
                orderings.asSequence().map { (field, direction) ->
                    val order = FirebaseFirestore.compare(a.second[field], b.second[field])
                    if (direction == Direction.DESCENDING) -order else order
                }.firstOrNull { it != 0 } ?: 0
            }
        }
        if (limit != null) {
            found = found.take(limit.toInt())
        }
        return Tasks.forResult(QuerySnapshot(found.map { QueryDocumentSnapshot(it.second) }))
    }
}
