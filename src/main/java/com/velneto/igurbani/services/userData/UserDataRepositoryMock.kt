package com.velneto.igurbani.services.userData

import android.content.Context
import com.velneto.igurbani.utilities.LocalStorageManager

/**
 * get always returns the same mock data, whatever was saved.
 */
class UserDataRepositoryMock: UserDataRepository {

    private val localFilename = "iGurbaniUserData.igb"

    override suspend fun get(context: Context, completion: suspend (UserData?) -> Unit) {
        completion(userDataMockData().toModel())
    }

    /**
     * Writes the mock data rather than item, under the same file name the local storage repository
     * reads.
     */
    override suspend fun save(context: Context, item: UserData) {
        val directory = LocalStorageManager.Directory.DOCUMENTS
        LocalStorageManager.store(
            userDataMockData(),
            directory,
            localFilename,
            context
        )
    }

    override suspend fun delete(context: Context) {

    }

    companion object

}
