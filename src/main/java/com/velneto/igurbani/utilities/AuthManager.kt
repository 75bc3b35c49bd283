/*
 * Signs in anonymously with Firebase Authentication and caches the result in process-wide
 * singleton fields. isLoggedIn, userId and isAnonymous stay false, null and null until a
 * successful signInAnonymous callback sets them.
 */
package com.velneto.igurbani.utilities

import android.util.Log

import com.google.firebase.auth.FirebaseAuth

object AuthManager {

    var isLoggedIn: Boolean = false
    private var TAG = "AuthManager"
    var userId: String? = null
    var isAnonymous: Boolean? = null
    fun signInAnonymous(completion: (loginSuccess: Boolean) -> Unit) {
        val auth = FirebaseAuth.getInstance()
        auth.signInAnonymously().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Completion is only reported when a current user is available
                auth.currentUser?.run {
                    // The qualifier is needed because inside run the bare isAnonymous refers to
                    // the FirebaseUser's property.
                    AuthManager.isAnonymous = isAnonymous
                    userId = uid
                    isLoggedIn = true
                    Log.i(TAG, "User: $uid")
                    completion(true)
                }
            } else {
                Log.e(TAG, "${task.exception}")
                completion(false)
            }
        }
    }
}
