// A stand-in for com.google.firebase.auth.FirebaseUser, because the Firebase Auth SDK can't be had
// here. The signed-in user: its uid and whether it signed in anonymously.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String, val isAnonymous: Boolean)
