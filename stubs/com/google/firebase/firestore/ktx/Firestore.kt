// A stand-in for the Kotlin extensions of com.google.firebase.firestore.ktx (firebase-firestore-ktx),
// because the Firestore SDK can't be had here. com.google.firebase.ktx.Firebase itself is the real
// one, from firebase-common.
@file:Suppress("DEPRECATION")

package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.instance

fun firestoreSettings(init: FirebaseFirestoreSettings.Builder.() -> Unit): FirebaseFirestoreSettings =
    FirebaseFirestoreSettings.Builder().apply(init).build()
