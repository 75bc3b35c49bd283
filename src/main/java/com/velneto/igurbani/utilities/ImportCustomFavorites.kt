/*
 * Starts a favorites import on the IO dispatcher by handing every argument to
 * ImportCustomFavoritesAction, which is then invoked with the launched coroutine's scope.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import android.net.Uri
import com.velneto.igurbani.services.userData.UserDataService
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

suspend fun CommonHelper.importCustomFavorites(context: Context,
                                               filepath: Uri,
                                               completion: suspend (Boolean) -> Unit,
                                               databaseManager: DatabaseManager,
                                               favoritesVersesViewModel: FavoritesVersesViewModel,
                                               userDataService: UserDataService) = coroutineScope {
    // coroutineScope makes this suspend call return only after the launched IO job, and any
    // children started in its scope, complete.
    launch(Dispatchers.IO) {
        ImportCustomFavoritesAction(context, filepath, completion, databaseManager, favoritesVersesViewModel, userDataService).invoke(this)
    }
}
