/*
 * Converts a favorites folder tree to a serializable DTO tree and back, recursing through every
 * nested subfolder. Going to a DTO renumbers each folder's favorites by list position. Going back
 * to a model can throw ParseException from item conversion.
 */
package com.velneto.igurbani.services.shabadFavorites

import java.text.ParseException
import kotlinx.serialization.Serializable

@Serializable
data class ShabadFavoritesFolderDTO(
    var id: Int,
    var title: String?,
    var folders: List<ShabadFavoritesFolderDTO>,
    var favorites: List<ShabadFavoritesItemDTO>
) {
    /**
     * Empty companion lets createFromModel be called on the type name as an extension.
     */
    companion object
}

fun ShabadFavoritesFolderDTO.Companion.createFromModel(
    shabadFavoritesFolderModel: ShabadFavoritesFolder
) : ShabadFavoritesFolderDTO {
   val dto = ShabadFavoritesFolderDTO(
        id = shabadFavoritesFolderModel.id,
        title = shabadFavoritesFolderModel.title,
        folders = shabadFavoritesFolderModel.folders.map {
            ShabadFavoritesFolderDTO.createFromModel(it)
        },
        favorites = shabadFavoritesFolderModel.favorites.map{
            ShabadFavoritesItemDTO.createFromModel(it)
        }
    )

    // Update the display order of favorites
    for (i in dto.favorites.indices) {
        dto.favorites[i].displayOrder = i
    }

    return dto
}

/**
 * Propagates ParseException from converting any favorite at any depth, which aborts the whole
 * tree.
 */
@Throws(ParseException::class)
fun ShabadFavoritesFolderDTO.toModel() : ShabadFavoritesFolder {
    val model = ShabadFavoritesFolder(
        id = id,
        title = title,
        folders = folders.map{
            it.toModel()
        }.toMutableList() as ArrayList<ShabadFavoritesFolder>,
        favorites = favorites.map {
            it.toModel()
        }.toMutableList() as ArrayList<ShabadFavoritesItem>
    )
    return model
}
