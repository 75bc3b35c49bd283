/*
 * Turns a UserDataDTO into the UserData model by parsing its three optional timestamps with one
 * shared formatter and converting the nested history and favorites DTOs through their own toModel
 * extensions.
 */
package com.velneto.igurbani.services.userData

import com.velneto.igurbani.services.shabadFavorites.toModel
import com.velneto.igurbani.services.shabadHistory.toModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun UserDataDTO.toModel(): UserData {

    // The quoted Z is matched as plain text, so UTC has to be set on the formatter. A string that
    // does not fit the pattern makes parse throw ParseException.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    val lastUpdated = this.lastUpdated?.let {
        formatter.parse(it)
    }
    val lastSynced = this.lastSynced?.let {
        formatter.parse(it)
    }
    val createdDate = this.createdDate?.let {
        formatter.parse(it)
    }

    // lastUpdated becomes lastLocalSync and lastSynced becomes lastRemoteSync. A missing
    // userIsAnonymous counts as anonymous.
    return UserData(
        userId = this.userId,
        userIsAnonymous = this.userIsAnonymous ?: true,
        createdDate = createdDate,
        lastLocalSync = lastUpdated,
        lastRemoteSync = lastSynced,
        shabadHistory = this.shabadHistory.map { it.toModel() },
        shabadFavorites = this.shabadFavorites.toModel(),
    )
}
