/*
 * Adapts a completion that needs a non-null favorites folder so that it can be called with
 * nullable history and folder values.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem

internal class ConvertLegacyDataCallback(
    private val completion: suspend (
        ArrayList<ShabadHistoryItem>,
        ShabadFavoritesFolder
    ) -> Unit
) {
    internal suspend operator fun invoke(
        historyItems: List<ShabadHistoryItem>?,
        favoritesFolder: ShabadFavoritesFolder?
    ) {
        // When no folder is given, a new empty folder with id 0 and name "Root" is built on each
        // call, so completion always gets a folder.
        val folder = favoritesFolder
            ?: ShabadFavoritesFolder(0, "Root", arrayListOf(), arrayListOf())
        completion(historyItems as ArrayList<ShabadHistoryItem>, folder)
    }
}
