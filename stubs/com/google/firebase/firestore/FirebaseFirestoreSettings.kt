// A stand-in for com.google.firebase.firestore.FirebaseFirestoreSettings, because the Firestore SDK
// can't be had here. The client settings, built with its Builder (see ktx.firestoreSettings).
package com.google.firebase.firestore

class FirebaseFirestoreSettings internal constructor(val isPersistenceEnabled: Boolean) {
    class Builder {
        var isPersistenceEnabled: Boolean = true

        fun build(): FirebaseFirestoreSettings = FirebaseFirestoreSettings(isPersistenceEnabled)
    }
}
