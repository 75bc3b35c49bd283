/*
 * Publishes loaded favorites to the view model. The list goes into the legacy value, the main
 * favorites value becomes an empty root folder with id 0, and completion receives true.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.models.Favorites
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel

suspend fun notifyFavoritesLoaded(
    favoritesVersesViewModel: FavoritesVersesViewModel,
    favoritesArrayList: ArrayList<Favorites>, completion: suspend (Boolean) -> Unit
) {
    favoritesVersesViewModel.favoriteVersesLegacy.value = favoritesArrayList
    favoritesVersesViewModel.favoritesVersesLiveData.value =
        ShabadFavoritesFolder(0, "Root", ArrayList(), ArrayList())
    completion(true)
}
