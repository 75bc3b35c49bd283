// A stand-in for com.google.firebase.auth.FirebaseAuth, because the Firebase Auth SDK and its server
// can't be had here. Anonymous sign-in makes a user with a newly generated uid (or keeps the user
// already signed in), held in memory for the life of the process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        if (currentUser == null) {
            currentUser = FirebaseUser(newUid(), true)
        }
        return Tasks.forResult(AuthResult())
    }

    private fun newUid(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        return (1..28).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }

    companion object {
        private val random = SecureRandom()
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
