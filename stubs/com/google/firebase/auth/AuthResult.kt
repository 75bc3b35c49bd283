// A stand-in for com.google.firebase.auth.AuthResult, because the Firebase Auth SDK can't be had
// here. The result type of a sign-in task; the code reads the user from FirebaseAuth.currentUser,
// never from this result, so it carries nothing.
package com.google.firebase.auth

class AuthResult internal constructor()
