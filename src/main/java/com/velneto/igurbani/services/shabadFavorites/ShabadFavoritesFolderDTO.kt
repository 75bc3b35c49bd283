package com.velneto.igurbani.services.shabadFavorites

import kotlinx.serialization.Serializable

/**
 * A serializable mirror of ShabadFavoritesFolder with read-only lists, nesting the same way.
 */
@Serializable
data class ShabadFavoritesFolderDTO(
    var id: Int,
    var title: String?,
    var folders: List<ShabadFavoritesFolderDTO>,
    var favorites: List<ShabadFavoritesItemDTO>
)
