/*
 * Loads the favourites backup from Documents/iGurbani, moving it there from plain Documents when
 * only the old location has it. It then parses the file as JSON and passes it to
 * CommonHelper.jsonObjectToFavorites, which reports the outcome through completion. Any exception,
 * including a malformed file, is printed and reported as false.
 */
package com.velneto.igurbani.utilities

import android.content.Context

import com.velneto.igurbani.GlobalVariables
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel

import java.io.File

import org.json.JSONObject

// MARK: - Import Favorites
suspend fun importFavoritesBody(
    context: Context,
    completion: suspend (Boolean) -> Unit,
    databaseManager: DatabaseManager,
    favoritesVersesViewModel: FavoritesVersesViewModel
) {
    try {
        (context.applicationContext as GlobalVariables).setiGFavoritesFile("iGurbaniFavorites.igb")

        val root = Utils.getAbsoluteDir(context, "Documents/iGurbani")
        var iGFile = File(root, "iGurbaniFavorites.igb")

        if (!iGFile.exists()) {

            if (!iGFile.parentFile!!.exists()) {
                iGFile.parentFile!!.mkdirs()
            }

            val oldRoot = Utils.getAbsoluteDir(context, "Documents")
            val oldIgbFile = File(oldRoot, "iGurbaniFavorites.igb")

            // A file found in the old Documents folder is moved into the new folder, and the empty
            // callback ignores the move's result.
            if (oldIgbFile.exists()) {
                Utils.moveFile(
                    "iGurbaniFavorites.igb",
                    oldRoot,
                    root,
                    { }
                )
            }

            // The path is checked again after the move, and if the file is still absent the import
            // ends with completion(false).
            iGFile = File(root, "iGurbaniFavorites.igb")

            if (!iGFile.exists()) {
                completion(false)
                return
            }
        }

        // read text from file
        var fullJsonString: String = ""
        iGFile.forEachLine {
            fullJsonString += it
        }

        val mJson = JSONObject(fullJsonString)

        CommonHelper.jsonObjectToFavorites(mJson, databaseManager, favoritesVersesViewModel, { completion(it) })
    }
    catch (e: Exception) {
        e.printStackTrace()
        completion(false)
    }

}
