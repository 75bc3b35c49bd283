/*
 * Builds a UserData from data held in an older local store. CommonHelper first imports favorites
 * and history into the two view models, and their legacy LiveData values are then converted to the
 * current item types. Each converted item gets a displayOrder equal to its list position, the
 * lists are posted to the view models' current LiveData, and the UserData goes to completion. save
 * and delete only print a message, so this repository is read-only.
 */
package com.velneto.igurbani.services.userData

import android.content.Context
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesItem
import com.velneto.igurbani.services.shabadFavorites.createFromLegacy
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem
import com.velneto.igurbani.services.shabadHistory.createFromLegacy
import com.velneto.igurbani.utilities.AuthManager
import com.velneto.igurbani.utilities.CommonHelper
import com.velneto.igurbani.utilities.DatabaseManager
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel
import java.util.Date
import javax.inject.Inject

class UserDataRepositoryLocalStorageLegacy(): UserDataRepository {

    @Inject
    lateinit var databaseManager: DatabaseManager
    @Inject
    lateinit var historyVersesViewModel: HistoryVersesViewModel
    @Inject
    lateinit var favoritesVersesViewModel: FavoritesVersesViewModel

    /**
     * Reads historyVersesLegacy and favoriteVersesLegacy right after the two import calls return,
     * and uses !! on both. Both LiveData values must therefore be set by that point, or the call
     * throws.
     */
    override suspend fun get(context: Context, completion: suspend (UserData?) -> Unit): Unit {
        CommonHelper.importFavorites(
            context,
            favoritesVersesViewModel,
            databaseManager,
            completion = {

            }
        )
        CommonHelper.importHistory(
            context,
            historyVersesViewModel,
            databaseManager,
            completion = {

            }
        )

        // The user id and anonymous flag come from AuthManager, and a null isAnonymous counts as
        // anonymous. The created and local-sync dates are both now, and remote sync is null. All
        // favorites go into one root folder with id 0 and no subfolders.
        val userData = UserData(
            userId = AuthManager.userId,
            userIsAnonymous = AuthManager.isAnonymous ?: true,
            createdDate = Date(),
            lastRemoteSync = null,
            lastLocalSync = Date(),
            shabadHistory = historyVersesViewModel.historyVersesLegacy.value!!.map { ShabadHistoryItem.createFromLegacy(it) },
            shabadFavorites = ShabadFavoritesFolder(
                0,
                title = "Root",
                folders = arrayListOf(),
                favorites = favoritesVersesViewModel.favoriteVersesLegacy.value!!.map { ShabadFavoritesItem.createFromLegacy(it) } as ArrayList<ShabadFavoritesItem>
            )
        )

        // History and favorites are numbered separately, each starting at 0. For example, the
        // third history item gets displayOrder 2.
        for (index in userData.shabadHistory.indices) {
            userData.shabadHistory[index].displayOrder = index
        }
        for (index in userData.shabadFavorites.favorites.indices) {
            userData.shabadFavorites.favorites[index].displayOrder = index
        }

        // The converted lists are posted to the view models, which take them on the main thread;
        // get runs off it.
        historyVersesViewModel.historyVersesLiveData.postValue(ArrayList(userData.shabadHistory))
        favoritesVersesViewModel.favoritesVersesLiveData.postValue(userData.shabadFavorites)

        completion(userData)
    }

    override suspend fun save(context: Context, item: UserData) {
        println("UserDataRepositoryLocalStorageLegacy: Nothing to save")
    }

    override suspend fun delete(context: Context) {
        println("UserDataRepositoryLocalStorageLegacy: Nothing to delete")
    }
}
