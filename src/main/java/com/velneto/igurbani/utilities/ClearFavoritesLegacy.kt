/*
 * Empties the view model's legacy favourites list by assigning a new empty list.
 */
package com.velneto.igurbani.utilities

import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel

fun clearFavoritesLegacy(
    favoritesVersesViewModel: FavoritesVersesViewModel
) {
    favoritesVersesViewModel.favoriteVersesLegacy.value = arrayListOf()
}
