/*
 * Mutable tree of favorites, where folders nest subfolders and items.
 */
package com.velneto.igurbani.services.shabadFavorites

data class ShabadFavoritesFolder(
    var id: Int,
    var title: String?,
    var folders: ArrayList<ShabadFavoritesFolder>,
    var favorites: ArrayList<ShabadFavoritesItem>
)
