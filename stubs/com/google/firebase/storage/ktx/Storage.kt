// A stand-in for the Kotlin extensions of com.google.firebase.storage.ktx (firebase-storage-ktx),
// because the Cloud Storage SDK can't be had here. com.google.firebase.ktx.Firebase itself is the
// real one, from firebase-common.
@file:Suppress("DEPRECATION")

package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata

val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage.instance

fun storageMetadata(init: StorageMetadata.Builder.() -> Unit): StorageMetadata =
    StorageMetadata.Builder().apply(init).build()
