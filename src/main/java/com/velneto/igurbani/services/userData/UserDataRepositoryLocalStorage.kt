/*
 * Keeps user data in one file in the documents directory through LocalStorageManager: save writes
 * it, get reads it back and delete removes it. save turns the UserData model into a UserDataDTO on
 * the IO dispatcher, writing dates as UTC timestamp strings and adding a device description. get
 * reads the DTO, converts it with toModel and hands the result to the completion callback. A
 * missing user id is stored as an "Anonymous-" id and read back as a null id with the anonymous
 * flag set, so save and get must agree on that prefix.
 */
package com.velneto.igurbani.services.userData

import android.content.Context
import android.os.Build
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolderDTO
import com.velneto.igurbani.services.shabadFavorites.createFromModel
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItemDTO
import com.velneto.igurbani.services.shabadHistory.createFromModel
import com.velneto.igurbani.utilities.LocalStorageManager
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserDataRepositoryLocalStorage(): UserDataRepository {

    /**
     * get, save and delete all use this file name, and the mock repository writes under the same
     * name.
     */
    internal val localFilename = "iGurbaniUserData.igb"
    @Inject
    lateinit var historyVersesViewModel: HistoryVersesViewModel
    @Inject
    lateinit var favoritesVersesViewModel: FavoritesVersesViewModel

    /**
     * Passes null to completion when the file is absent; otherwise it passes the stored DTO
     * converted to a UserData. Unlike save, it does not switch to Dispatchers.IO, so the file read
     * runs on the caller's dispatcher.
     */
    override suspend fun get(context: Context, completion: suspend (UserData?) -> Unit): Unit {
        val directory = LocalStorageManager.Directory.DOCUMENTS
        val fileExists = LocalStorageManager.fileExists(
            localFilename,
            directory,
            context
        )
        if(fileExists) {
            val userData = LocalStorageManager.retrieve(
                localFilename,
                directory,
                UserDataDTO::class.java,
                context
            ).toModel()

            // A stored id starting with "Anonymous" (save writes "Anonymous-<uuid>" for a missing
            // id) is read back as no id with the anonymous flag set.
            if(userData.userId!== null && userData.userId!!.startsWith("Anonymous")) {
                userData.userId = null
                userData.userIsAnonymous = true
            }

            completion(userData)
        } else {
            completion(null)
        }
    }

    override suspend fun save(context: Context, item: UserData) {
        withContext(Dispatchers.IO) {
            val directory = LocalStorageManager.Directory.DOCUMENTS
            // Produces strings such as 2012-04-26T18:25:43.511Z. The zone is set to UTC so that
            // the literal Z suffix is accurate. A new formatter is built on each call because
            // SimpleDateFormat keeps mutable state.
            val dateTimeFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }

            // Each save of an item without a user id makes a new random id, so the stored id
            // changes on every save until a real id is set.
            val itemUserID = item.userId ?: "Anonymous-${UUID.randomUUID()}"
            // Null dates stay null in the DTO instead of being formatted.
            val itemLastLocalSync = item.lastLocalSync?.let { dateTimeFormatter.format(it) }
            val itemLastRemoteSync = item.lastRemoteSync?.let { dateTimeFormatter.format(it) }
            val itemCreatedDate = item.createdDate?.let { dateTimeFormatter.format(it) }

            // lastRemoteSync is written as lastSynced and lastLocalSync as lastUpdated. The schema
            // version is fixed at 1, and the device info is fixed text apart from the model and OS
            // version.
            val userData = UserDataDTO(
                "gs://",
                userId = itemUserID,
                userIsAnonymous = item.userIsAnonymous,
                createdDate = itemCreatedDate,
                lastSynced = itemLastRemoteSync,
                lastUpdated = itemLastLocalSync,
                schemaVersion = 1,
                deviceInfo = UserDataDeviceInfoDTO(
                    modelDescription = "Unknown Android",
                    appVersion = "4.1.5",
                    model = "${Build.MANUFACTURER} ${Build.MODEL}",
                    deviceId = "NotSet",
                    os = "Android",
                    osVersion = Build.VERSION.RELEASE,
                    countryCode = "",
                    ipAddress = "0.0.0.0"
                ),
                shabadHistory = item.shabadHistory.map { ShabadHistoryItemDTO.createFromModel(it) },
                shabadFavorites = ShabadFavoritesFolderDTO.createFromModel(item.shabadFavorites)
            )

            // Overwrites the single file that get reads and delete removes.
            LocalStorageManager.store(
                userData,
                directory,
                localFilename,
                context
            )
        }
    }

    override suspend fun delete(context: Context) {
        val directory = LocalStorageManager.Directory.DOCUMENTS
        LocalStorageManager.remove(
            localFilename,
            directory,
            context
        )
    }
}
