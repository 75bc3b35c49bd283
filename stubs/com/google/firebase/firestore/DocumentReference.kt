// A stand-in for com.google.firebase.firestore.DocumentReference, because the Firestore SDK and its
// server can't be had here. A document path in the local store: read it, write it, or go down to a
// sub-collection.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, "$path/${collectionPath.trim('/')}")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(firestore.read(path)))

    /** Writes [data] into the document; with SetOptions.merge() the fields not named stay. */
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        firestore.merge(path, FirebaseFirestore.normalize(data) as Map<String, Any?>)
        return Tasks.forResult(null)
    }
}
