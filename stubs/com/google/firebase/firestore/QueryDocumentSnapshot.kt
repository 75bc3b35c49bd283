// A stand-in for com.google.firebase.firestore.QueryDocumentSnapshot, because the Firestore SDK can't
// be had here. A document found by a query, so its data is never null.
package com.google.firebase.firestore

class QueryDocumentSnapshot internal constructor(private val fields: Map<String, Any?>) : DocumentSnapshot(fields) {
    override val data: Map<String, Any?>
        get() = fields
}
