// A stand-in for com.google.firebase.storage.StorageReference, because the Cloud Storage SDK and its
// server can't be had here. An object path in the bucket folder (see FirebaseStorage); transfers copy
// the file for real, and anything that goes wrong reaches the task's failure listeners.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val path: String) {

    fun child(pathString: String): StorageReference {
        val child = pathString.trim('/')
        return StorageReference(if (path.isEmpty()) child else "$path/$child")
    }

    val metadata: Task<StorageMetadata>
        get() = attempt { StorageMetadata(existingFile().length(), null) }

    fun getFile(destinationFile: File): FileDownloadTask = try {
        val source = existingFile()
        val progress = copyWithProgress(source, destinationFile) { done, total -> FileDownloadTask.TaskSnapshot(done, total) }
        FileDownloadTask(progress, Tasks.forResult(progress.last()))
    } catch (e: Exception) {
        FileDownloadTask(emptyList(), Tasks.forException(e))
    }

    /** Stores the file at [uri] under this path. The content type is not kept: nothing reads it back. */
    fun putFile(uri: Uri, metadata: StorageMetadata): UploadTask = try {
        val target = file()
        target.parentFile?.mkdirs()
        val progress = copyWithProgress(File(uri.path!!), target) { done, total -> UploadTask.TaskSnapshot(done, total) }
        UploadTask(progress, Tasks.forResult(progress.last()))
    } catch (e: Exception) {
        UploadTask(emptyList(), Tasks.forException(e))
    }

    /** The object's bytes; fails when it is larger than [maxDownloadSizeBytes]. */
    fun getBytes(maxDownloadSizeBytes: Long): Task<ByteArray> = attempt {
        val source = existingFile()
        if (source.length() > maxDownloadSizeBytes) {
            throw IndexOutOfBoundsException("$path is ${source.length()} bytes, more than the $maxDownloadSizeBytes allowed")
        }
        source.readBytes()
    }

    private fun file(): File = File(FirebaseStorage.root(), path)

    private fun existingFile(): File {
        val file = file()
        if (!file.isFile) throw FileNotFoundException("Object does not exist at location: $path")
        return file
    }

    private fun <T> attempt(work: () -> T): Task<T> = try {
        Tasks.forResult(work())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /** Copies [source] to [target], taking a snapshot after each block; the last one is the whole file. */
    private fun <S> copyWithProgress(source: File, target: File, snapshot: (Long, Long) -> S): List<S> {
        val total = source.length()
        val progress = ArrayList<S>()
        var done = 0L
        source.inputStream().use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(1024 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    progress.add(snapshot(done, total))
                }
            }
        }
        if (progress.isEmpty()) progress.add(snapshot(0, total))
        return progress
    }
}
