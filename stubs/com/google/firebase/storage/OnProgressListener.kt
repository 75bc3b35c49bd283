// A stand-in for com.google.firebase.storage.OnProgressListener, because the Cloud Storage SDK can't
// be had here. Told of each step of a transfer.
package com.google.firebase.storage

fun interface OnProgressListener<S> {
    fun onProgress(snapshot: S)
}
