// A stand-in for com.google.firebase.storage.FileDownloadTask, because the Cloud Storage SDK can't be
// had here. A download of an object into a local file (see StorageReference.getFile).
package com.google.firebase.storage

import com.google.android.gms.tasks.Task

class FileDownloadTask internal constructor(progress: List<TaskSnapshot>, outcome: Task<TaskSnapshot>) :
    StorageTask<FileDownloadTask.TaskSnapshot>(progress, outcome) {

    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)
}
