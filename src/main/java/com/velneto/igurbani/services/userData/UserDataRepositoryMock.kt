/*
 * Serves fixed sample data through the UserDataRepository interface. get passes the converted
 * sample DTO to completion, save writes that same sample to the shared user-data file whatever
 * item it receives, and delete does nothing. The sample is assembled from top-level values: one
 * history item and a root favorites folder holding one favorite. These are combined by an
 * extension function on the empty companion object.
 */
package com.velneto.igurbani.services.userData

import android.content.Context
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolderDTO
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesItemDTO
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItemDTO
import com.velneto.igurbani.utilities.LocalStorageManager

class UserDataRepositoryMock: UserDataRepository {

    /**
     * Matches the local-storage repository's file name and directory, so save here replaces the
     * file that repository reads.
     */
    private val localFilename = "iGurbaniUserData.igb"

    override suspend fun get(context: Context, completion: suspend (UserData?) -> Unit) {
        completion(userDataMockData().toModel())
    }

    /**
     * The item argument is not used; the stored content is always the sample DTO.
     */
    override suspend fun save(context: Context, item: UserData) {
        val directory = LocalStorageManager.Directory.DOCUMENTS
        LocalStorageManager.store(
            userDataMockData(),
            directory,
            localFilename,
            context
        )
    }

    override suspend fun delete(context: Context) {

    }

    /**
     * Left empty; userDataMockData below is declared as an extension on it, which lets get and
     * save call it without a qualifier.
     */
    companion object

}

/**
 * Shares shabadId and verseId with the history item below; the two differ only in verseUid.
 */
public val shabadFavoritesItemMockData: ShabadFavoritesItemDTO = ShabadFavoritesItemDTO(
    id = 123,
    angId = 123,
    createdDate = "2012-04-26T18:25:43.511Z",
    english = "Jin ke chole",
    gurmukhi = "ijn ky coly",
    raagEnglish = "raagEnglish",
    shabadUid = "egs3",
    verseUid = "abdf",
    shabadId = 123,
    verseId = 552,
    sourceId = "1",
    sID = 123,
    writerEnglish = "writerEnglish",
    displayOrder = 0
)
/**
 * Matches the favorite above field for field except verseUid, and is the only entry in the sample
 * history.
 */
public val shabadHistoryItemMockData: ShabadHistoryItemDTO = ShabadHistoryItemDTO(
    id = 123,
    angId = 123,
    createdDate = "2012-04-26T18:25:43.511Z",
    english = "Jin ke chole",
    gurmukhi = "ijn ky coly",
    raagEnglish = "raagEnglish",
    shabadUid = "egs3",
    verseUid = "acel",
    shabadId = 123,
    verseId = 552,
    sourceId = "1",
    sID = 123,
    writerEnglish = "writerEnglish",
    displayOrder = 0
)
/**
 * Has the same root-folder shape the legacy repository builds: id 0, title Root and no subfolders.
 */
public val shabadFavoritesMockData: ShabadFavoritesFolderDTO = ShabadFavoritesFolderDTO(
    id = 0,
    title = "Root",
    folders = arrayListOf(),
    favorites = arrayListOf(shabadFavoritesItemMockData)
)

/**
 * Builds a new DTO on each call, but every DTO it returns shares the same top-level history item
 * and favorites folder objects. A change to those lists through one DTO is therefore seen through
 * every other.
 */
public fun UserDataRepositoryMock.Companion.userDataMockData(): UserDataDTO =  UserDataDTO(
    path = "gs://userdata.example/users/USERID/iGurbaniUserData.igb",
    userId = "USERID",
    userIsAnonymous = true,
    createdDate = "2012-04-24T18:25:43.511Z",
    lastUpdated = "2012-04-25T18:25:43.511Z",
    lastSynced = "2012-04-23T18:25:43.511Z",
    schemaVersion = 1,
    deviceInfo = UserDataDeviceInfoDTO(
        deviceId = "12345",
        appVersion = "3.3.5",
        model = "Pixel 4a",
        modelDescription = "Google",
        os = "Android",
        osVersion = "11.0.0",
        countryCode = "CA",
        ipAddress = "0.0.0.0"
    ),
    shabadHistory = arrayListOf(shabadHistoryItemMockData),
    shabadFavorites = shabadFavoritesMockData
)
