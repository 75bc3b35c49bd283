// A stand-in for com.google.firebase.storage.OnPausedListener, because the Cloud Storage SDK can't be
// had here. Told when a transfer pauses.
package com.google.firebase.storage

fun interface OnPausedListener<S> {
    fun onPaused(snapshot: S)
}
