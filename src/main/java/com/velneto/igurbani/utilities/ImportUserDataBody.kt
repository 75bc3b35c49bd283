/*
 * Passes the given history list and favourites root folder to completion unchanged, and suspends
 * only while completion runs.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem

import java.util.ArrayList

suspend fun importUserDataBody(
    shabadHistoryArray: ArrayList<ShabadHistoryItem>,
    shabadFavoritesRootFolder: ShabadFavoritesFolder,
    completion: suspend (ArrayList<ShabadHistoryItem>, ShabadFavoritesFolder) -> Unit
) {

    completion(shabadHistoryArray, shabadFavoritesRootFolder)

}
