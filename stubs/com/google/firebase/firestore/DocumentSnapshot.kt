// A stand-in for com.google.firebase.firestore.DocumentSnapshot, because the Firestore SDK can't be
// had here. The fields a document held when it was read; null data when there was no document.
package com.google.firebase.firestore

open class DocumentSnapshot internal constructor(private val fields: Map<String, Any?>?) {
    open val data: Map<String, Any?>?
        get() = fields
}
