// A stand-in for com.google.firebase.firestore.CollectionReference, because the Firestore SDK can't
// be had here. A collection path in the local store; as a Query it matches all its documents.
package com.google.firebase.firestore

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList(), emptyList(), null) {

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, "$path/${documentPath.trim('/')}")
}
