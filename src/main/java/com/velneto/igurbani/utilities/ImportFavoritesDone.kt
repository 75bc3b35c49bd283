/*
 * Forwards the import result unchanged to the given suspend completion callback.
 */
package com.velneto.igurbani.utilities

internal suspend fun importFavoritesDone(success: Boolean, completion: suspend (Boolean) -> Unit) {
    completion(success)
}
