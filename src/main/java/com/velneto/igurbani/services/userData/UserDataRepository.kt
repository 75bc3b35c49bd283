/*
 * Defines suspend operations to save, read and delete a UserData record through a Context.
 */
package com.velneto.igurbani.services.userData

import android.content.Context

interface UserDataRepository {
    suspend fun save(context: Context, item: UserData)
    /**
     * The result arrives through the completion callback, possibly null, rather than as a return
     * value.
     */
    suspend fun get(context: Context, completion: suspend (UserData?) -> Unit)
    suspend fun delete(context: Context)
}
