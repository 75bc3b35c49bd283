/*
 * Keeps a user's data as a JSON file in Firebase Cloud Storage under a per-user path. save uploads
 * an existing local documents file to users/<uid>/<filename>; get downloads that path, parses it
 * with Gson into a DTO, converts it to the model and tags it with the user's id and anonymity.
 * Both need a signed-in Firebase user, and get hands back its result only through a callback
 * launched on an IO-dispatched scope.
 */
package com.velneto.igurbani.services.userData

import android.content.Context
import android.net.Uri
import com.velneto.igurbani.utilities.LocalStorageManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.ktx.storageMetadata
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserDataRepositoryFirebaseStorage : UserDataRepository {

    /**
     * One name serves as both the local documents file and the last segment of the cloud path.
     */
    private val localFilename = "iGurbaniUserData.igb"

    override suspend fun save(
        context: Context,
        item: UserData
    ) {
        val currentUser = FirebaseAuth.getInstance().currentUser ?: return
        val uid = currentUser.uid

        // With no local file there is nothing to upload, so save returns without touching storage.
        if (!LocalStorageManager.fileExists(localFilename, LocalStorageManager.Directory.DOCUMENTS, context)) return

        // Build local file URI
        val path = LocalStorageManager.getFileURI(localFilename, LocalStorageManager.Directory.DOCUMENTS, context)
        val file = Uri.fromFile(File(path))

        // Save into the user's folder in cloud storage
        val storage = FirebaseStorage.getInstance().reference
        val fileRef = storage.child("users/$uid/$localFilename")
        // putFile runs asynchronously, so save returns before the upload finishes.
        val uploadTask = fileRef.putFile(
            file,
            storageMetadata {
                contentType = "application/json"
            }
        )

        // Register upload listeners
        uploadTask.addOnPausedListener {
        }.addOnProgressListener {
        }.addOnSuccessListener {

        }.addOnFailureListener {
            // when a failure occured
        }
    }

    /**
     * Firebase listeners run outside coroutines, so this scope is what lets them call the
     * suspending onCompleted.
     */
    internal val coroutineScope = CoroutineScope(Dispatchers.IO)

    override suspend fun get(
        context: Context,
        onCompleted: suspend (data: UserData?) -> Unit
    ) {

        val auth = FirebaseAuth.getInstance()
        // With no signed-in user, null is reported so the caller still gets an answer.
        val currentUser = auth.currentUser ?: run {
            onCompleted(null)
            return
        }
        val uid = currentUser.uid

        val storage = FirebaseStorage.getInstance().reference

        val fileRef = storage.child("users/$uid/${localFilename}")

        // Caps the download at 1024 × 1024 = 1,048,576 bytes; a larger file fails and yields null.
        fileRef.getBytes(1024L * 1024L).addOnSuccessListener { bytes ->

            try {
                val stringContent = String(bytes, Charsets.UTF_8)

                val gsonBuilder = GsonBuilder()
                val gson = gsonBuilder.create()

                val dto: UserDataDTO = gson.fromJson(stringContent, UserDataDTO::class.java)

                val data = dto.toModel()
                data.userId = uid
                // A user signed out before the response arrives counts as anonymous.
                data.userIsAnonymous = auth.currentUser?.isAnonymous ?: true

                coroutineScope.launch { onCompleted(data) }

            }  catch (jsonSyntaxError: com.google.gson.JsonSyntaxException) {
                jsonSyntaxError.printStackTrace()
                // Malformed JSON reports null rather than throwing.
                coroutineScope.launch { onCompleted(null) }
            }  catch (ioException: IOException) {
                ioException.printStackTrace()
                coroutineScope.launch { onCompleted(null) }
            }

        }.addOnFailureListener {
            it.stackTrace
            coroutineScope.launch { onCompleted(null) }
        }

    }

    override suspend fun delete(context: Context) {
    }
}
