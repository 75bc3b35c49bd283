// A stand-in for com.google.firebase.storage.UploadTask, because the Cloud Storage SDK can't be had
// here. An upload of a local file into the bucket (see StorageReference.putFile).
package com.google.firebase.storage

import com.google.android.gms.tasks.Task

class UploadTask internal constructor(progress: List<TaskSnapshot>, outcome: Task<TaskSnapshot>) :
    StorageTask<UploadTask.TaskSnapshot>(progress, outcome) {

    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)
}
