package com.velneto.igurbani.services.userData

import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolderDTO
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesItemDTO
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItemDTO

/**
 * Shares shabadId and lineId with the history item below; the two differ only in verseUnicode.
 */
public val shabadFavoritesItemMockData: ShabadFavoritesItemDTO = ShabadFavoritesItemDTO(
    shabadId = 123,
    lineId = 552,
    dateMod = "2012-04-26T18:25:43.511Z",
    fakeUnicode = "Jin ke chole",
    fakeGurmukhi = "ijn ky coly",
    raag = "raagEnglish",
    verseUnicode = "abdf",
    verseGurmukhi = "egs3",
    verseAng = 11,
    ang = 123,
    viewId = "1",
    folderId = 11,
    writerNameEnglish = "writerEnglish",
    sourceId = 1
)
public val shabadHistoryItemMockData: ShabadHistoryItemDTO = ShabadHistoryItemDTO(
    shabadId = 123,
    lineId = 552,
    dateMod = "2012-04-26T18:25:43.511Z",
    fakeUnicode = "Jin ke chole",
    fakeGurmukhi = "ijn ky coly",
    raag = "raagEnglish",
    verseUnicode = "acel",
    verseGurmukhi = "egs3",
    verseAng = 11,
    ang = 123,
    viewId = "1",
    folderId = 11,
    writerNameEnglish = "writerEnglish",
    sourceId = 1
)
/**
 * These top-level values are built once, so every caller gets the same item and folder instances.
 */
public val shabadFavoritesMockData: ShabadFavoritesFolderDTO = ShabadFavoritesFolderDTO(
    id = 0,
    folderName = "Root",
    folders = arrayListOf(),
    shabads = arrayListOf(shabadFavoritesItemMockData)
)

/**
 * Declared on the companion, so it is called on the class name. Each call builds a new DTO and
 * history list, but the items and folder inside are shared, so mutating them carries into later
 * calls.
 */
public fun UserDataRepositoryMock.Companion.userDataMockData(): UserDataDTO =  UserDataDTO(
    userUid="gs://userdata.example/users/USERID/iGurbaniUserData.igb",
    userDataVersion = "12345",
    userConsent = true,
    agreementDate = "2012-04-23T18:25:43.511Z",
    dateCreated = "2012-04-24T18:25:43.511Z",
    dateModified = "2012-04-25T18:25:43.511Z",
    gameCompleted = 1,
    deviceInfo = UserDataDeviceInfoDTO(
        deviceId = "12345",
        appVersion = "3.3.5",
        deviceName = "Google",
        modelName = "Pixel 4a",
        osName = "Android",
        osVersion = "11.0.0",
        country = "CA",
        timezone = "0.0.0.0"
    ),
    historyItems = arrayListOf(shabadHistoryItemMockData),
    shabadFavorites = shabadFavoritesMockData
)
