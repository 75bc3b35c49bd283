/*
 * Reads a JSON document from a content Uri and imports it as favorites. The text is read in full,
 * parsed into a JSONObject and passed to CommonHelper.jsonObjectToFavorites, which fills the view
 * model's legacy favorites. Those favorites are then run through convertLegacyData, and the
 * resulting folder is posted to favoritesVersesLiveData. completion gets false on a read, parse or
 * conversion failure and true only after a successful post.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import android.net.Uri
import com.velneto.igurbani.services.userData.UserDataService
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class ImportCustomFavoritesAction(
    private val context: Context,
    private val filepath: Uri,
    private val completion: suspend (Boolean) -> Unit,
    private val databaseManager: DatabaseManager,
    private val favoritesVersesViewModel: FavoritesVersesViewModel,
    private val userDataService: UserDataService
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val feedString = StringBuilder()
        try {
            val inputStream = context.contentResolver.openInputStream(filepath)
            BufferedReader(InputStreamReader(inputStream!!, Charsets.UTF_8)).use { br ->
                var line: String?
                while (br.readLine().also { line = it } != null) {
                    feedString.append(line)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A read failure, including a null stream, reports false.
            completion(false)
            return
        }
        // Exceptions thrown while converting are caught below and also reported as false.
        try {
            val jsonObject: JSONObject = try {
                JSONObject(feedString.toString())
            } catch (e: Exception) {
                completion(false)
                return
            }

            CommonHelper.jsonObjectToFavorites(
                jsonObject,
                databaseManager,
                favoritesVersesViewModel
            ) { result ->
                if (result) {
                    // On success completion is called only after the converted folder is posted.
                    val favoriteLegacy =
                        favoritesVersesViewModel.favoriteVersesLegacy.value
                            ?: arrayListOf()
                    // History is passed as null so that only favorites are converted. The legacy
                    // list falls back to empty when the view model holds none.
                    CommonHelper.convertLegacyData(
                        userDataService,
                        null,
                        favoriteLegacy
                    ) { _, favoritesFolder ->
                        favoritesVersesViewModel.favoritesVersesLiveData.postValue(favoritesFolder)
                        completion(true)
                    }
                } else {
                    // The favorites helper reporting failure also ends with false, and nothing is
                    // posted.
                    completion(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            completion(false)
        }
    }
}
