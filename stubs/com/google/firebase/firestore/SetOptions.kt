// A stand-in for com.google.firebase.firestore.SetOptions, because the Firestore SDK can't be had
// here. The only option the code asks for is merge(): a set() that keeps the fields it does not name.
package com.google.firebase.firestore

class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()

        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}
