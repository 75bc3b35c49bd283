/*
 * Groups one user's identity, sync timestamps, shabad history and favorites folder in a mutable
 * holder with no behavior of its own.
 */
package com.velneto.igurbani.services.userData

import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolder
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItem
import java.util.Date

class UserData(
    var userId: String?,
    var userIsAnonymous: Boolean = true,
    var createdDate: Date?,
    var lastLocalSync: Date?,
    var lastRemoteSync: Date?,
    var shabadHistory: List<ShabadHistoryItem>,
    var shabadFavorites: ShabadFavoritesFolder
) {
}
