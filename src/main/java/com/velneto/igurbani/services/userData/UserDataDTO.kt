/*
 * Holds one user's stored data record: timestamps are kept as strings, history as a list and
 * favorites as a single root folder. The class serializes through kotlinx.serialization and also
 * implements Java serialization.
 */
package com.velneto.igurbani.services.userData

import com.velneto.igurbani.services.shabadFavorites.ShabadFavoritesFolderDTO
import com.velneto.igurbani.services.shabadHistory.ShabadHistoryItemDTO
import kotlinx.serialization.Serializable

@Serializable
data class UserDataDTO(
    val path: String,
    val userId: String?,
    val userIsAnonymous: Boolean?,

    val createdDate: String?,
    val lastUpdated: String?,
    val lastSynced: String?,

    val schemaVersion: Int,
    val deviceInfo: UserDataDeviceInfoDTO?,

    val shabadHistory: List<ShabadHistoryItemDTO>,
    val shabadFavorites: ShabadFavoritesFolderDTO,
) : java.io.Serializable
