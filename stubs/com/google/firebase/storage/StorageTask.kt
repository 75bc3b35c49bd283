// A stand-in for com.google.firebase.storage.StorageTask, because the Cloud Storage SDK can't be had
// here. A transfer that has already run (the copy is local and done when the task is made): progress
// listeners get every snapshot taken during the copy, in order, on the main thread as the SDK delivers
// them; success and failure go through the real gms Task, also on the main thread. A local copy is
// never paused, so pause listeners are never called.
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

abstract class StorageTask<S> internal constructor(private val progress: List<S>, private val outcome: Task<S>) {

    fun addOnPausedListener(listener: OnPausedListener<in S>): StorageTask<S> = this

    fun addOnProgressListener(listener: OnProgressListener<in S>): StorageTask<S> {
        val mainThread = Handler(Looper.getMainLooper())
        for (snapshot in progress) {
            mainThread.post { listener.onProgress(snapshot) }
        }
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in S>): StorageTask<S> {
        outcome.addOnSuccessListener(listener)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): StorageTask<S> {
        outcome.addOnFailureListener(listener)
        return this
    }
}
