// A stand-in for com.google.firebase.firestore.QuerySnapshot, because the Firestore SDK can't be had
// here. The documents a query found, in the query's order.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(private val documents: List<QueryDocumentSnapshot>) :
    Iterable<QueryDocumentSnapshot> {
    override fun iterator(): Iterator<QueryDocumentSnapshot> = documents.iterator()
}
