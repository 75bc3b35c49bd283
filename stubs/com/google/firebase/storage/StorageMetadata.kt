// A stand-in for com.google.firebase.storage.StorageMetadata, because the Cloud Storage SDK can't be
// had here. What is known of a stored object: its size, and the content type given at upload.
package com.google.firebase.storage

class StorageMetadata internal constructor(val sizeBytes: Long, val contentType: String?) {
    class Builder {
        var contentType: String? = null

        fun build(): StorageMetadata = StorageMetadata(0, contentType)
    }
}
