// A stand-in for com.google.firebase.storage.FirebaseStorage, because the Cloud Storage SDK and its
// server can't be had here. The bucket is a folder on this machine, named by the Java system property
// `firebase.storage.root`; a reference's path is a file path under that folder. The property is read
// at each transfer, so it can be set after the first reference is made.
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor() {
    /** The bucket's root. */
    val reference: StorageReference
        get() = StorageReference("")

    fun getReference(location: String): StorageReference = StorageReference(location.trim('/'))

    companion object {
        internal val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance

        internal fun root(): File = File(
            System.getProperty("firebase.storage.root")
                ?: throw IllegalStateException("The system property firebase.storage.root is not set")
        )
    }
}
